package com.span.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.chat.emoticon.EmoticonTable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the outside span helper: shows emoticon codes in a text as their images.
 */
public class SpanHelper {

    // Each match of regex (case-insensitive, like BattleController.matchesPattern) is an emoticon
    // code "fNNN"; NNN picks EmoticonTable.emoticonIds[NNN] and an ImageSpan covers the code.
    // Codes past the table stay text. A match whose tail is not a number throws
    // NumberFormatException.
    public static SpannableString buildSpannable(Context context, String text, String regex) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group().substring(1));
            if (index < EmoticonTable.emoticonIds.length) {
                spannable.setSpan(new ImageSpan(context, EmoticonTable.emoticonIds[index]),
                        matcher.start(), matcher.end(), 33);
            }
        }
        return spannable;
    }
}
