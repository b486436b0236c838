package com.chat.emoticon;

import com.dranoto.sg.google.R;

/**
 * Replacement for the outside emoticon table of the chat dialog. Emoticon i is the code
 * "f0NN" (what Config.emoticonPattern matches) drawn with R.drawable.fNNN. In the input box an
 * emoticon is its code (symbolKeys); a chat line carries it bracketed (symbolValues), as in
 * emoticonTexts.
 */
public class EmoticonTable {
    public static int[] emoticonIds = {
            R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
            R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007,
            R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011,
            R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015,
            R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019,
            R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023};
    // The grid shows the emoticons themselves.
    public static int[] gridImageIds = emoticonIds;
    public static String[] emoticonTexts = new String[emoticonIds.length];
    public static String[] symbolKeys = new String[emoticonIds.length];
    public static String[] symbolValues = new String[emoticonIds.length];

    static {
        for (int i = 0; i < emoticonIds.length; i++) {
            symbolKeys[i] = "f" + String.valueOf(1000 + i).substring(1);
            symbolValues[i] = "[" + symbolKeys[i] + "]";
            emoticonTexts[i] = symbolValues[i];
        }
    }
}
