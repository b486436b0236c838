package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.model.Rect;
import com.span.util.SpanHelper;

import java.io.UnsupportedEncodingException;

/**
 * 游戏画布类
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback,

        Runnable {

    /**
     * Read once when the class is loaded; later changes to Config.offsetX are not seen here.
     */
    public static float scaleX = Config.offsetX;

    public static float scaleY = Config.offsetY;

    public BattleController state;

    SurfaceHolder holder;

    public boolean running, paused;

    public int enw = Config.density;

    Bitmap buffer = null;

    /**
     * Draws the chat panel. Choosing a tab clears that tab's bit in state.flags (tab 0 uses bit 8,
     * tab 1 bit 1, tab 4 bit 2, tab 5 bit 4). The matching label is therefore never drawn red in
     * the same frame, because clearing happens before the labels are coloured.
     */
    private void drawCards(Canvas g) {

        int c2 = Color.rgb(255, 255, 255);

        int c3 = Color.rgb(255, 255, 0);

        Rect clip = new Rect(0, 0, enw, 320);

        Rect cd2 = new Rect(5, 0, 210, 320);




        drawImage(g, 56, 0, 236, 0);

        drawImage(g, 56, 120, 236, Palette.C_8);
        drawImage(g, 58, 116, 237, 0);

        // the selected tab clears its own highlight bit
        switch (state.chatState) {

            case 0:

                drawImageAt(g, 59, 206, 239, 0);

                if ((state.flags & 8) != 0) {

                    state.flags -= 8;

                }

                break;

            case 1:

                drawImageAt(g, 59, 118, 239, 0);

                if ((state.flags & 1) != 0) {

                    state.flags -= 1;

                }

                break;

            case 4:

                drawImageAt(g, 59, 147, 239, 0);

                if ((state.flags & 2) != 0) {

                    state.flags -= 2;

                }

                break;

            case 5:

                drawImageAt(g, 59, 176, 239, 0);

                if ((state.flags & 4) != 0) {

                    state.flags -= 4;

                }

                break;

        }

        if (state.inputType == 1) {

            drawImageAt(g, 257, 0, 238, 0);

        }

        int c1 = (state.flags & 1) != 0 ? Color.rgb(255, 0, 0)

                : Color.rgb(255, 255, 255);

        drawByteText(g, LogicConstants.ENCODED_TEXT_72, 132, 241, clip, c1);

        c1 = (state.flags & 2) != 0 ? Color.rgb(255, 0, 0)

                : Color.rgb(255, 255, 255);

        drawByteText(g, LogicConstants.ENCODED_TEXT_73, 160, 241, clip, c1);

        c1 = (state.flags & 4) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(
                255, 255, 255);

        drawByteText(g, LogicConstants.ENCODED_TEXT_74, 189, 241, clip, c1);

        c1 = (state.flags & 8) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(
                255, 255, 255);

        drawByteText(g, LogicConstants.ENCODED_TEXT_75, 219, 241, clip, c1);




        int n = 240;

        int n1 = n + 18;

        c1 = Color.rgb(255, 255, 255);

        if (state.inputType == 1 && state.chatState != 0) {

            drawImageAt(g, 60, 212, n1 + 24, 0);

        }

        int n2 = 0;




        // Rows start at y 258 and the loop stops once the next row would begin at or below y 320.
        // For example, after 62 units of text (n2 = 62) no further entry is drawn, even if
        // chatCount has more.
        for (int i = 0; i < state.chatCount && n2 + 258 < 320; i++) {

            if (state.chatEntries[i].channel == state.chatState && state.chatEntries[i].status > 0

                    && state.chatEntries[i].message != null) {

                // This joined buffer is used only to count wrapped lines at width 190 for the row
                // height. The three parts are drawn separately below.
                byte[] b = new byte[state.chatEntries[i].prefix.length
                        + state.chatEntries[i].sender.length + state.chatEntries[i].message.length];

                int offset = 0;

                offset += BattleController.copyBytes(b, state.chatEntries[i].prefix, offset,

                        state.chatEntries[i].prefix.length);

                offset += BattleController.copyBytes(b, state.chatEntries[i].sender, offset,

                        state.chatEntries[i].sender.length);

                offset += BattleController.copyBytes(b, state.chatEntries[i].message, offset,

                        state.chatEntries[i].message.length);

                drawByteText(g, state.chatEntries[i].prefix, 3, n2 + 258, clip, c1);

                drawByteText(g, state.chatEntries[i].sender, 35, n2 + 258, clip, c3);

                int linecount = BattleController.textLength(state.chatEntries[i].sender);

                byte[] finalText = null;

                // The text stays empty when the message cannot be decoded. The branch below then
                // falls back to the raw message bytes.
                String text = "";

                try {

                    if (state.chatEntries[i].message != null) {

                        text = new String(state.chatEntries[i].message, "gb2312");

                    }

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                }

                try {

                    // The message is left-padded by the sender's text length plus 43, or plus 37
                    // when sound is off. This lets it start after the prefix and sender that share
                    // its first line. An empty sender or message skips the padding.
                    if (text.length() > 0 && linecount > 0) {

                        String pLeftStr = "";

                        if (Config.SOUND_ON) {

                            pLeftStr = padLeft(text, linecount + 43, 6);

                        } else {

                            pLeftStr = padLeft(text, linecount + 43 - 6, 6);

                        }

                        finalText = pLeftStr.getBytes("gb2312");

                    } else {

                        finalText = state.chatEntries[i].message;

                    }

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                }

                drawText(g, finalText, 5, n2 + 258, cd2, c1);

                // Each wrapped line advances 13 units. For example, an entry that wraps to 3 lines
                // moves the next entry down by 39.
                n2 += BattleController.countLinesGb(b, 190) * 13;

            }

        }

    }

    /**
     * Decodes the bytes as GB2312, restores symbols and draws them wrapped to clip.width scaled by
     * scaleX. Null or empty text draws nothing. Any exception is swallowed, so that text is
     * dropped for this frame.
     */
    private void drawText(Canvas g, byte[] str, int x, int y, Rect clip,
                          int ccc) {

        TextPaint paint = new TextPaint();

        try {

            if (str != null) {

                float textSize = 12;

                String s = new String(str, "gb2312");

                s = BattleController.restoreSymbols(s);

                if (s == null || s.equals("")) {

                    return;

                }

                // These tests run in order, and a later match overrides an earlier one. With
                // scaleX 1.5 the size is 15. At exactly 2 it is 22, or 23 on Android 4.x and 5.x.
                // Above 2 up to 2.5 it is 26 or 28, below 3 it is 28, and from 3 up it is 35.
                if (Game_Canvas.scaleX > 1.3) {

                    textSize = 15;

                }

                if (Game_Canvas.scaleX == 2) {

                    textSize = 22;

                    if (android.os.Build.VERSION.RELEASE
                            .indexOf("4.") == 0

                            || android.os.Build.VERSION.RELEASE
                            .indexOf("5.") == 0) {

                        textSize = 23;

                    }

                }

                if (Game_Canvas.scaleX > 2 && Game_Canvas.scaleX <= 2.5) {

                    textSize = 26;

                    if (android.os.Build.VERSION.RELEASE
                            .indexOf("4.") == 0

                            || android.os.Build.VERSION.RELEASE
                            .indexOf("5.") == 0) {

                        textSize = 28;

                    }

                }

                if (Game_Canvas.scaleX > 2.5 && Game_Canvas.scaleX < 3) {

                    textSize = 28;

                }

                if (Game_Canvas.scaleX >= 3) {

                    textSize = 35;

                }

                // Config.LEVEL replaces every size chosen from scaleX: 70 from level 3, 50 for
                // levels 1 and 2. At level 0 the scaled size is kept unless pageIndex is 240 and
                // the width is at least 1080.
                if (Config.LEVEL >= 3) {

                    textSize = 70;

                } else if (Config.LEVEL > 0) {

                    textSize = 50;

                } else {

                    if (Config.pageIndex == 240

                            && Config.width >= 1080) {

                        textSize = 60;

                    }

                }

                // The translate below is undone by restore, so the next call starts from the
                // unshifted canvas.
                g.save();

                paint.setColor(ccc);

                paint.setTextSize(textSize);

                paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                Layout ytl = null;

                // Text matching the account pattern is laid out from a spannable and drawn 6 units
                // above y. Plain text is drawn 3 units above y.
                if (BattleController.matchesPattern(s,

                        Config.ACCOUNT_PATTERN)) {

                    SpannableString spanned = null;

                    try {

                        spanned = SpanHelper.buildSpannable(

                                getContext(),

                                s, Config.ACCOUNT_PATTERN);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    } catch (SecurityException e) {

                        e.printStackTrace();

                    } catch (IllegalArgumentException e) {

                        e.printStackTrace();

                    }

                    ytl = new DynamicLayout(spanned, paint,

                            (int) (clip.width * scaleX),

                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,

                            true);

                    g.translate((int) (x * scaleX), (int) ((y - 3 - 3) * Game_Canvas.scaleY));

                } else {

                    ytl = new StaticLayout(s, paint,

                            (int) (clip.width * scaleX),

                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,

                            true);

                    g.translate((int) (x * scaleX), (int) ((y - 3) * scaleY));

                }

                ytl.draw(g);

                g.restore();

            }

        } catch (Exception e) {

        }

    }

    /**
     * Shows a notice in a black strip at the top. Below 10 it stays red; otherwise it is red every
     * 4th frame and yellow in between. Every call decrements noticeCounter.
     */
    private void drawCountdown(Canvas g) {

        int c = 0;

        if (state.noticeCounter < 10) {

            c = Color.rgb(250, 0, 0);

        } else {

            if (state.noticeCounter % 4 == 0) {

                c = Color.rgb(250, 0, 0);

            } else {

                c = Color.rgb(250, 250, 0);

            }

        }

        Rect clip = new Rect(0, 0, 240, 20);

        fillRect(g, 0, 0, 240, 20, 0, 0, 0);

        drawByteText(g, LogicConstants.ENCODED_TEXT_196, 2, 4, clip, c);

        state.noticeCounter--;

    }

    /**
     * Shows the timer strip. Below 10 the text is white; from 10 up it alternates red and yellow
     * by parity. Every call decrements phase.
     */
    private void drawTimer(Canvas g) {

        // 计时器
        int c = 0;

        if (state.phase < 10) {

            c = Color.rgb(250, 250, 250);

        } else {

            if (state.phase % 2 != 0) {

                c = Color.rgb(250, 0, 0);

            } else {

                c = Color.rgb(250, 250, 0);

            }

        }

        Rect cd = new Rect(0, 208, 240, 25);

        fillRect(g, 0, 208, 240, 28, 0, 0, 0);

        drawByteText(g, state.encodedText170, 6, 217, cd, c);

        state.phase--;

    }

    private void drawMenu(Canvas g) {

        int c = Color.rgb(255, 255, 255);

        int cty = 0;

        int ctx = 0;

        Rect clp = new Rect(0, 0, enw, 320);

        drawDimRect(g, clp, c);

        // A negative delayCounter slides the panel in. Each frame it rises by (30 - value) / 5,
        // always at least 6, and is clamped to 0. From -100 it goes -74, -54, -38, -25, -14, -6,
        // then 1, which clamps to 0.
        if (state.delayCounter < 0) {

            state.delayCounter += (30 - state.delayCounter) / 5;

            if (state.delayCounter > 0) {

                state.delayCounter = 0;

            }

            drawImage(g, 9, 107, 153, 0);

            drawStateIcon(g);

        }

        // The cursor / 2 % 2 tests used below blink a selection between white and grey every 2
        // ticks.
        switch (state.currentTab) {

            case 1:

                cty = 29;

                // Skills fill two columns: even slots at x 176, odd slots at x 203. The list ends
                // at the first slot whose id is 0, with at most 12 slots.
                for (int i = 0; i < 12; i++) {

                    if (state.skillSlots[i].id == 0) {

                        break;

                    }

                    if (i % 2 != 0) {

                        ctx = 203;

                    } else {

                        ctx = 176;

                    }

                    if (state.screenKind == 0

                            && state.skillSlots[i].kind == 2

                            && state.skillSlots[i].enabled != 0) {

                        if ((state.cursor / 3) % 2 != 0) {

                            drawImageSprite(g, 69, ctx - 1, cty - 1, 4, 15, 0, 0,

                                    0);

                        } else {

                            drawImageSprite(g, 69, ctx - 1, cty - 1, 4, 15, 0, 4,

                                    0);

                        }

                    }

                    // actionType 0 to 9 highlights that skill's name. actionType 10 and up
                    // highlights slot actionType - 10, with a label chosen by its kind.
                    if (state.busy2 && state.actionType >= 0) {

                        if (state.actionType < 10 && i == state.actionType) {

                            drawByteText(g, state.skillSlots[i].name,

                                    115, cty + 1, clp, state.cursor / 2

                                            % 2 != 0 ? c : Color

                                            .rgb(100, 100, 100));

                        } else if (state.actionType >= 10

                                && state.actionType == i + 10) {

                            if (state.skillSlots[i].kind == 1) {

                                drawByteText(g,

                                        LogicConstants.ENCODED_TEXT_85, ctx

                                                + 5, cty, clp, state.cursor

                                                / 2 % 2 != 0 ? c : Color

                                                .rgb(100, 100, 100));

                            } else if (state.skillSlots[i].kind == 2) {

                                drawByteText(g,

                                        LogicConstants.ENCODED_TEXT_86, ctx

                                                + 5, cty, clp, state.cursor

                                                / 2 % 2 != 0 ? c : Color

                                                .rgb(100, 100, 100));

                            }

                        }

                    }

                    cty += state.scrollStep;

                }

                break;

            case 2:


                if (state.busy2 == false || state.actionType < 0) {

                    break;

                }

                // Items sit two per row. For actionType 5 the x is 172 and the y is 2 * scrollStep
                // + 29.
                ctx = 110;

                if (state.actionType % 2 != 0) {

                    ctx += 62;

                }

                int mty = (state.actionType / 2) * state.scrollStep;

                mty += 29;

                drawByteText(g, state.itemSlots[state.actionType].name,

                        ctx + 23, mty + 5, clp, state.cursor / 2 % 2 != 0

                                ? c : Color.rgb(100, 100, 100));

                break;

            case 3:

                if (state.busy2 && state.actionType >= 0) {

                    // Only entries with a nonzero flag take a row and an index, in the fixed order
                    // type4, type3, type1, type2, type9. So actionType counts only the entries
                    // present.
                    int cnt = 0;

                    cty = 30;

                    ctx = 170;

                    if (state.inventory.type4Flag != 0) {

                        if (state.actionType == cnt++) {

                            drawByteText(g,

                                    state.inventory.type4Label, ctx,

                                    cty + 3, clp,

                                    state.cursor / 2 % 2 != 0 ? c

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type3Flag != 0) {

                        if (state.actionType == cnt++) {

                            drawByteText(g,

                                    state.inventory.type3Label,

                                    ctx, cty + 3, clp,

                                    state.cursor / 2 % 2 != 0 ? c

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type1Flag != 0) {

                        if (state.actionType == cnt++) {

                            drawByteText(g,

                                    state.inventory.type1Label,

                                    ctx, cty + 3, clp,

                                    state.cursor / 2 % 2 != 0 ? c

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type2Flag != 0) {

                        if (state.actionType == cnt++) {

                            drawByteText(g,

                                    state.inventory.type2Label, ctx,

                                    cty + 3, clp,

                                    state.cursor / 2 % 2 != 0 ? c

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type9Flag != 0) {

                        if (state.actionType == cnt++) {

                            drawByteText(g,

                                    state.inventory.type9Label,

                                    ctx - 20, cty + 3, clp,

                                    state.cursor / 2 % 2 != 0 ? c

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        cty += state.scrollStep;

                    }

                }

                // The pointer sprite switches between frame offsets 22 and 0 every 5 ticks.
                int action = state.cursor / 5 % 2 == 0 ? 22 : 0;

                // The pointer uses its own slot numbers: 4 for type4, 2 for type3, 1 for type1 and
                // 3 for type2. type9 never receives the pointer.
                if (state.pointerSlot > 0) {

                    cty = 30;

                    if (state.inventory.type4Flag != 0) {

                        if (state.pointerSlot == 4) {

                            drawImageSprite(g, 239,

                                    150 + 67, cty + 15,

                                    22, 22, 0, action,

                                    0);

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type3Flag != 0) {

                        if (state.pointerSlot == 2) {

                            drawImageSprite(g, 239,

                                    150 + 67, cty + 15,

                                    22, 22, 0, action,

                                    0);

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type1Flag != 0) {

                        if (state.pointerSlot == 1) {

                            drawImageSprite(g, 239,

                                    150 + 67, cty + 15,

                                    22, 22, 0, action,

                                    0);

                        }

                        cty += state.scrollStep;

                    }

                    if (state.inventory.type2Flag != 0) {

                        if (state.pointerSlot == 3) {

                            drawImageSprite(g, 239,

                                    150 + 67, cty + 15,

                                    22, 22, 0, action,

                                    0);

                        }

                        cty += state.scrollStep;

                    }

                }

                if (state.screenKind == 0

                        && LogicConstants.pendingShort == 0

                        && state.inventory.markerFlag != 0

                        && state.iconLeft != null) {

                    short actx = 0;

                    short acty = 0;

                    // A selected entry uses the mark of its bag type, but only if that type's flag
                    // is set. With no selection the general mark is used. A mark left at 0,0 is
                    // not drawn.
                    if (state.actionType >= 0) {

                        switch (state.bagTypes[state.actionType]) {

                            case 9:

                                if (state.inventory.type9Flag != 0) {

                                    actx = state.inventory.type9MarkX;

                                    acty = state.inventory.type9MarkY;

                                }

                                break;

                            case 3:

                                if (state.inventory.type3Flag != 0) {

                                    actx = state.inventory.type3MarkX;

                                    acty = state.inventory.type3MarkY;

                                }

                                break;

                            case 4:

                                if (state.inventory.type4Flag != 0) {

                                    actx = state.inventory.type4MarkX;

                                    acty = state.inventory.type4MarkY;

                                }

                                break;

                            case 2:

                                if (state.inventory.type2Flag != 0) {

                                    actx = state.inventory.type2MarkX;

                                    acty = state.inventory.type2MarkY;

                                }

                                break;

                            case 1:

                                if (state.inventory.type1Flag != 0) {

                                    actx = state.inventory.type1MarkX;

                                    acty = state.inventory.type1MarkY;

                                }

                                break;

                        }

                    } else {

                        actx = state.inventory.markX;

                        acty = state.inventory.markY;

                    }

                    if (actx != 0 || acty != 0) {

                        // The marker cycles through frames at 0, 11 and 22, changing every 4
                        // ticks.
                        drawImageSprite(g, 146, actx - 2, acty + 88, 11,

                                11, 0, state.cursor / 4 % 3 * 11, 0);

                    }

                }

                break;

            case 4:

                if (state.busy2 == false || state.actionType < 0) {

                    break;

                }

                // Reuses mty from the case 2 declaration, which shares this switch block's scope.
                // Pets sit three per row at x 112, 156 and 200. For example, actionType 4 is row 1
                // at x 156.
                mty = state.actionType / 3;

                mty = state.scrollStep * mty + 29;

                ctx = 112;

                if (state.actionType % 3 == 1) {

                    ctx += 44;

                }

                if (state.actionType % 3 == 2) {

                    ctx += 88;

                }

                drawByteText(g, state.petSlots[state.actionType].name,

                        ctx, mty + 3, clp, state.cursor / 2 % 2 != 0

                                ? c : Color.rgb(100, 100, 100));

                break;

        }

        // The highlights below appear only while busy2 is set. actionType -5 takes priority over
        // the selectedIndex cases.
        if (!state.busy2) {

            return;

        }

        if (state.actionType == -5) {

            drawByteText(g, state.encodedText114, 178,

                    217, clp, state.cursor / 2 % 2 != 0 ? c

                            : Color.rgb(160, 171, 255));

        } else if (state.selectedIndex == -3) {

            drawByteText(g, state.menuState2.label, 38, 30, clp,

                    state.cursor / 2 % 2 != 0 ? c : Color.rgb(

                            150, 150, 150));

        } else if (state.selectedIndex == -6) {

            if (state.cursor / 2 % 2 != 0) {

                strokeRect(g, 3, 66, 100, 28, 255, 246, 0);

            } else {

                strokeRect(g, 3, 66, 100, 28, 155, 155, 155);

            }

        } else if (state.selectedIndex == -8) {

            fillRect(g, 44, 131, 51, 13, 120, 0, 0);

            // Dark top and left edges with light bottom and right edges give the red box a
            // bevelled look.
            drawLine(g, 43, 130, 43, 143, 10, 10, 10);
            drawLine(g, 43, 130, 95, 130, 10, 10, 10);
            drawLine(g, 95, 131, 95, 144, 240, 100, 100);
            drawLine(g, 43, 144, 95, 144, 240, 100, 100);

            drawByteText(g, LogicConstants.ENCODED_TEXT_46, 47,

                    133, clp, state.cursor / 2 % 2 != 0 ? c

                            : Color.rgb(200, 200, 0));

        }

    }



}
