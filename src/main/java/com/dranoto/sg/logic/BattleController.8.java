package com.dranoto.sg.logic;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.ConfigStore;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BattleController
{
    public static String lastMessage = "";
    private static Hashtable imageCache = new Hashtable<>(1);
    public static boolean changed = false;
    public static boolean paused = false;
    public static boolean isReady = false;
    public static boolean enabled = true;
    public static String currentTitle = "";
    public static Bitmap backdrop = null;
    public static String serverUrl = "http://game-server.example/sanguo_main/StartSF";
    public static String pendingUrl = null;
    public static boolean dirty2 = false;
    public short selectedIndex;
    public int itemA;
    public int itemB;
    public int itemC;
    public int itemD;
    public int itemE;
    public int itemF;
    public String gameTag;
    public byte actionFlagAb;
    public int frameCount;
    public int menuState;
    public int posY;
    public int counterAo;
    public int inputType;
    public int currentTab;
    public int cursor;
    public int drawPhase;
    public short cursorAu;
    public boolean needRedraw;
    public boolean needsUpdate;
    public int argBa;
    public int argBb;
    public int argBc;
    public short altCodeBd;
    public int altArgBe;
    public int altArgBf;
    public int altArgBg;
    public int altArgBh;
    public int altArgBi;
    public boolean busy2;
    public byte actionType;
    public byte dataBuffer[];
    public byte screenKind;
    public short minCode;
    public byte flags;
    public byte choiceBt;
    public byte actionFlag;
    public short codeBx;
    public int argBy;
    public int argBz;
    public short iconId;
    public byte chatState;
    public String iconName;
    public Bitmap iconBitmap;
    public String imageName;
    public Bitmap iconLeft;
    public short cursorCx;
    public boolean atEnd;
    public int listSize;
    public String titleText = "";
    public String subtitleText = "";
    public boolean flagOn = true;
    public String userName = "";
    public String bodyText = "";
    public Bitmap bitmapCache[] = new Bitmap[303];
    public String currentKey = null;
    public int pageAC = 1;
    public int scrollY = 0;
    public byte battleType = 0;
    public short lastSelected = 0;
    public byte errorBc = 0;
    public short hitX = 0;
    public short hitY = 0;
    public short hitWidth = 0;
    public short hitHeight = 0;
    public int frameIndex = 0;
    public GameController sender;
    Game_Canvas gameCanvas;

    final void clearPendingState()
    {
        if(!busy2)
        {
            byte kind = screenKind;
        }
    }

    // Swipe handling: delta is the fling distance, point the touch position
    final void onFling(PointF delta, PointF point)
    {
        // Gestures are ignored while busy or while a dialog is shown. A horizontal fling needs
        // more than 50 pixels and must dominate the vertical movement; a vertical fling needs 80.
        if(!busy2 && screenKind == 0)
        {
            if(inputType == 1)
            {
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x)
                {
                    // Screen bands by y: up to 208 moves as a key press, 235 to 319 cycles the
                    // chat channel, and 320 and below that pages the shortcut bar. A fling between
                    // 208 and 235 does nothing.
                    if(point.y <= 208.0F)
                    {
                        onKeyPressed(21);
                        Config.gestureCode = 1;
                    }
                    if(point.y >= 235.0F && point.y < 320.0F)
                    {
                        // Right swipes cycle 0 to 5 to 4 to 1 and back to 0. The left-swipe branch
                        // walks the same ring in reverse. Other values are left as they are.
                        byte state = chatState;
                        if(state == 0)
                            chatState = 5;
                        else
                        if(state == 5)
                            chatState = 4;
                        else
                        if(state == 4)
                            chatState = 1;
                        else
                        if(state == 1)
                            chatState = 0;
                        needsUpdate = true;
                        Config.gestureCode = 11;
                    }
                    if(point.y >= 320.0F)
                    {
                        // pageAC wraps within 1 to 3 in both directions. Config.gestureCode
                        // records which gesture fired.
                        pageAC--;
                        if(pageAC <= 0)
                            pageAC = 3;
                        Config.gestureCode = 12;
                    }
                }
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y <= 208.0F)
                    {
                        onKeyPressed(22);
                        Config.gestureCode = 2;
                    }
                    if(point.y >= 235.0F && point.y < 320.0F)
                    {
                        byte state = chatState;
                        if(state == 0)
                            chatState = 1;
                        else
                        if(state == 5)
                            chatState = 0;
                        else
                        if(state == 4)
                            chatState = 5;
                        else
                        if(state == 1)
                            chatState = 4;
                        needsUpdate = true;
                        Config.gestureCode = 21;
                    }
                    if(point.y >= 320.0F)
                    {
                        pageAC++;
                        if(pageAC > 3)
                            pageAC = 1;
                        Config.gestureCode = 22;
                    }
                }
                if(delta.y < -80.0F && Math.abs(delta.y) > Math.abs(delta.x))
                    returnToMenu();
            } else
            if(inputType == 65)
            {
                if(delta.y >= 80.0F && Math.abs(delta.y) > Math.abs(delta.x))
                    onSwipeUp();
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x)
                {
                    if(point.y >= 320.0F)
                    {
                        pageAC--;
                        if(pageAC <= 0)
                            pageAC = 3;
                        Config.gestureCode = 12;
                    } else
                    {
                        onKeyPressed(21);
                        Config.gestureCode = 1;
                    }
                }
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y >= 320.0F)
                    {
                        pageAC++;
                        if(pageAC > 3)
                            pageAC = 1;
                        Config.gestureCode = 22;
                    } else
                    {
                        onKeyPressed(22);
                        Config.gestureCode = 2;
                    }
                }
            } else
            if(inputType == 110 || inputType == 310)
            {
                // The visible page is captured before onKeyPressed changes it, so backBitmap holds
                // the page being left. Paging forward requires atEnd to be false, and paging back
                // requires cursorCx > 0.
                if(delta.y < -80.0F && Math.abs(delta.y) > Math.abs(delta.x) && !atEnd)
                {
                    gameCanvas.backBitmap = Bitmap.createBitmap(gameCanvas.buffer, (int)(20.0F * Game_Canvas.widthScale), (int)(37.0F * Game_Canvas.heightScale),
                            Config.width - (int)(47.0F * Game_Canvas.widthScale), (int)(253.0F * Game_Canvas.heightScale));
                    onKeyPressed(22);
                    Config.gestureCode = 4;
                } else
                if(delta.y >= 80.0F && Math.abs(delta.y) > Math.abs(delta.x) && cursorCx > 0)
                {
                    gameCanvas.backBitmap = Bitmap.createBitmap(gameCanvas.buffer, (int)(20.0F * Game_Canvas.widthScale), (int)(37.0F * Game_Canvas.heightScale),
                            Config.width - (int)(47.0F * Game_Canvas.widthScale), (int)(253.0F * Game_Canvas.heightScale));
                    onKeyPressed(21);
                    Config.gestureCode = 3;
                } else
                if(delta.x < -50.0F && Math.abs(delta.y) < Math.abs(delta.x))
                {
                    if(point.y >= 320.0F)
                    {
                        pageAC++;
                        if(pageAC > 3)
                            pageAC = 1;
                        Config.gestureCode = 22;
                    }
                } else
                if(delta.x > 50.0F && Math.abs(delta.y) < delta.x && point.y >= 320.0F)
                {
                    pageAC--;
                    if(pageAC <= 0)
                        pageAC = 3;
                    Config.gestureCode = 12;
                }
            }
        }
    }

    private void onSwipeUp()
    {
        // An upward swipe from the main screen returns to input type 1 with the cursor reset.
        setInputType(1);
        cursorAu = 0;
    }

    final void onTouch(int x, int y)
    {
        // The first touch only raises actionFlagAb from 0. It never resets it.
        if(actionFlagAb == 0)
            actionFlagAb = 1;
        if(!busy2)
        {
            if(screenKind != 0)
            {
                if(scrollY >= minCode)
                {
                    // Row of dialog buttons
                    int buttonTop = 150 - scrollY / 2 + minCode - 35;
                    if(y >= buttonTop)
                    {
                        buttonTop += 26;
                        if(y < buttonTop)
                        {
                            if(screenKind == 9)
                            {
                                if(x >= 40 && x <= 105)
                                {
                                    onAnimationEnd();
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    sender.dispatchCommand(itemA, itemB, itemC, itemD, itemE, itemF, "", "", "", 1);
                                    actionFlag = 1;
                                    choiceBt = 1;
                                }
                                return;
                            }
                            if(screenKind == 1)
                            {
                                if(x >= 89 && x <= 154)
                                    onAnimationEnd();
                                return;
                            }
                            if(screenKind == 5)
                            {
                                if(x >= 89 && x <= 154)
                                {
                                    // If codeBx is zero or negative, there is no follow-up command
                                    // and the button only closes the dialog.
                                    if(codeBx > 0)
                                    {
                                        sender.dispatchCommand(codeBx, argBy, argBz, argBa, argBb, argBc, "", "", "", 1);
                                        actionFlag = 1;
                                        choiceBt = 1;
                                        return;
                                    }
                                    onAnimationEnd();
                                }
                                return;
                            }
                            if(screenKind == 2)
                            {
                                if(x >= 40 && x <= 105)
                                {
                                    onAnimationEnd();
                                    choiceBt = 0;
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    // Leaving targeting mode clears the battle buffer before the
                                    // command is sent, so the command is not sent with stale
                                    // target data.
                                    if(battleType == 2)
                                    {
                                        dataBuffer = LogicConstants.emptyBytes;
                                        battleType = 0;
                                        frameIndex = 0;
                                    }
                                    sender.dispatchCommand(codeBx, argBy, argBz, argBa, argBb, argBc, "", "", "", 1);
                                    actionFlag = 1;
                                    choiceBt = 1;
                                }
                                return;
                            }
                            if(screenKind == 3)
                            {
                                if(x >= 40 && x <= 105)
                                {
                                    sender.dispatchCommand(altCodeBd, altArgBe, altArgBf, altArgBg, altArgBh, altArgBi, "", "", "", 1);
                                    actionFlag = 1;
                                    choiceBt = 0;
                                    return;
                                }
                                if(x > 136 && x < 201)
                                {
                                    sender.dispatchCommand(codeBx, argBy, argBz, argBa, argBb, argBc, "", "", "", 1);
                                    actionFlag = 1;
                                    choiceBt = 1;
                                    return;
                                }
                            }
                            // A touch inside the band that misses every button is swallowed and
                            // does not close the dialog.
                            return;
                        }
                    }
                    // Outside the band, only these input types close dialog kinds 0 to 2. Kinds 3
                    // and up require a button.
                    if((inputType == 1 || inputType == 95) && screenKind < 3)
                        onAnimationEnd();
                }
            } else
            if(LogicConstants.pendingShort == 1)
            {
                LogicConstants.pendingShort = 0;
                needRedraw = true;
                needsUpdate = true;
            } else
            {
                if(inputType == 1 && battleType == 2)
                {
                    // Only the highlighted target accepts touches
                    if(currentTab != lastSelected)
                    {
                        if(y <= 176 || y >= 210)
                        {
                            errorBc = 10;
                            return;
                        }
                        if((x >= 60 || lastSelected != 1) && (x < 60 || x >= 120 || lastSelected != 2)
                                && (x < 120 || x >= 180 || lastSelected != 3) && (x < 180 || lastSelected != 4))
                        {
                            errorBc = 10;
                            return;
                        }
                    } else
                    if(x < hitX || y < hitY || x > hitX + hitWidth || y >= hitY + hitHeight)
                    {
                        errorBc = 10;
                        return;
                    }
                } else
                if(inputType == 1 && battleType == 1 && currentTab == lastSelected)
                {
                    battleType = 0;
                    needRedraw = true;
                }
                // On tall screens the strip from 321 to 335 is inert, and touches there never
                // reach the per-screen handlers below.
                if(gameCanvas.screenHeight >= 400 && y > 320 && inputType != 20)
                {
                    // Bottom shortcut bar on tall screens
                    if((inputType == 1 || inputType == 110 || inputType == 310 || inputType == 65) && y > 335)
                    {
                        int fifthCommand;
                        int thirdCommand;
                        int secondCommand;
                        int fourthCommand;
                        int firstCommand;
                        // pageAC selects one of three command sets. Any value outside 1 to 3 falls
                        // back to the page 1 set.
                        if(pageAC == 1)
                        {
                            fifthCommand = 1120;
                            thirdCommand = 1160;
                            secondCommand = 1192;
                            fourthCommand = 1521;
                            firstCommand = 1000;
                        } else
                        if(pageAC == 2)
                        {
                            fifthCommand = 1150;
                            thirdCommand = 4199;
                            secondCommand = 2072;
                            fourthCommand = 1170;
                            firstCommand = 1055;
                        } else
                        if(pageAC == 3)
                        {
                            fifthCommand = 1;
                            thirdCommand = 90;
                            secondCommand = 1227;
                            fourthCommand = 96;
                            firstCommand = 1204;
                        } else
                        {
                            fifthCommand = 1120;
                            thirdCommand = 1160;
                            secondCommand = 1192;
                            fourthCommand = 1521;
                            firstCommand = 1000;
                        }
                        // Five slots 48 pixels wide. The first slot includes x = 48, and
                        // everything from 192 onward is the fifth slot. selectedIndex -41 to -45
                        // tags which slot sent the command.
                        if(x <= 48)
                        {
                            sender.dispatchCommand(firstCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -41;
                            actionType = -1;
                        } else
                        if(x < 96)
                        {
                            sender.dispatchCommand(secondCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -42;
                            actionType = -1;
                        } else
                        if(x < 144)
                        {
                            sender.dispatchCommand(thirdCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -43;
                            actionType = -1;
                        } else
                        if(x < 192)
                        {
                            sender.dispatchCommand(fourthCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -44;
                            actionType = -1;
                        } else
                        if(fifthCommand == 1)
                        {
                            loadScriptPair(LogicConstants.encodedText61, LogicConstants.encodedText62, 9090, 0, 1);
                        } else
                        {
                            sender.dispatchCommand(fifthCommand, 0, 0, 0, 0, 0, "", "", "", 1);
                            selectedIndex = -45;
                            actionType = -1;
                        }
                        Game_Canvas.noOp();
                    }
                } else
                {
                    switch(inputType)
                    {
                    case 0:
                        setInputType(20);
                        actionType = 0;
                        cursor = 0;
                        cursorAu = 0;
                        break;

                    case 1:
                        handleTouchUp(x, y);
                        break;

                    case 2:
                        onTouchMain(x, y);
                        break;

                    case 6:
                        onTouchMode(x, y);
                        break;

                    case 7:
                        sendNotice();
                        break;

                    case 9:
                        onTouchLogin(x, y);
                        break;

                    case 12:
                        onTouchSelect(x, y);
                        break;

                    case 20:
                        // This sends the entered name and body text to the activity as message 80.
                        // The same touch then falls through to the first menu row below, because y
                        // is at most 50.
                        if(Config.scaleX >= 400 && Config.debugFlag && y <= 50 && x > 130)
                        {
                            Message message = new Message();
                            message.what = 80;
                            Bundle bundle = new Bundle();
                            bundle.putString("username", userName);
                            bundle.putString("userpass", bodyText);
                            message.setData(bundle);
                            LwsgActivity.messageHandler.sendMessage(message);
                        }
                        // Menu rows are 21 pixels tall and end at 232, 253, 274 and 295. The row
                        // index becomes actionType.
                        if(y <= 232)
                        {
                            actionType = 0;
                            needRedraw = true;
                            dispatchStage();
                            break;
                        }
                        if(y <= 253)
                        {
                            actionType = 1;
                            needRedraw = true;
                            dispatchStage();
                            break;
                        }
                        if(y <= 274)
                        {
                            actionType = 2;
                            needRedraw = true;
                            dispatchStage();
                            break;
                        }
                        if(y <= 295)
                        {
                            actionType = 3;
                            needRedraw = true;
                            dispatchStage();
                            break;
                        }
                        // Both 25-pixel cells from x = 70 to 119 toggle the sound.
                        if(Config.musicOn && Config.scaleX >= 400 && y > 315 && y <= 350 && x >= 70)
                        {
                            needRedraw = true;
                            actionType = 0;
                            if(x >= 70 && x < 95)
                            {
                                toggleSound();
                                break;
                            }
                            if(x >= 95 && x < 120)
                                toggleSound();
                        }
                        break;

                    case 30:
                        handleItemTouch(x, y);
                        break;

                    case 50:
                        handleSetupTouch(x, y);
                        break;

                    case 60:
                        handlePurchaseTouch(x, y);
                        break;

                    case 65:
                        handleMainTouch(x, y);
                        break;

                    case 95:
                        onTouch2(x, y);
                        break;

                    case 110:
                    case 310:
                        handleTap(x, y);
                        break;

                    case 198:
                        onTouchGrid(x, y);
                        break;

                    case 205:
                        handleListTouch(x, y);
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * index must be non-negative and the slot is only cleared. The Bitmap itself is not recycled
     * here.
     */
    public final void recycleBitmap(int index)
    {
        if(index < bitmapCache.length && bitmapCache[index] != null)
            bitmapCache[index] = null;
    }

    public static int measureText(byte text[])
    {
        return measureTextWidth(text);
    }

    // Wide (two-byte) characters count 12 pixels, single-byte ones 8
    private static int measureTextWidth(byte text[])
    {
        int index = 0;
        if(text != null && text.length != 0)
        {
            int width = 0;
            while(text.length > index)
            {
                int charWidth;
                if((text[index] & 0x80) != 0)
                {
                    index += 2;
                    charWidth = Config.largeFont ? 12 : 12;
                } else
                {
                    index++;
                    charWidth = Config.largeFont ? 8 : 8;
                }
                width += charWidth;
            }
            return width;
        }
        return 0;
    }

    public static int countLinesA(byte text[])
    {
        return measureTextWidth(text);
    }

    public static int countLinesB(byte text[])
    {
        // 170 is the default wrap width. Null text counts as one line.
        return text != null ? countLinesWithin(text, 170) : 1;
    }

    public static int countLines(byte text[], int maxWidth)
    {
        return text != null ? countLinesWithin(text, maxWidth) : 1;
    }

    public static int countLinesGb(byte text[], int maxWidth)
    {
        int lines = 1;
        try
        {
            if(text != null)
            {
                // Each match of Config.accountPattern is replaced by a single wide character, so
                // it is counted as one 12-pixel glyph instead of by its own length. The pattern is
                // compiled with flag 2, which is Pattern.CASE_INSENSITIVE.
                String s = restoreSymbols(new String(text, "gb2312"));
                Matcher matcher = Pattern.compile(Config.accountPattern, 2).matcher(s);
                while(matcher.find())
                    s = s.replaceFirst(Config.accountPattern, "\u56FE");
                return countLinesWithin(s.getBytes("gb2312"), maxWidth);
            }
        }
        catch(UnsupportedEncodingException uee)
        {
            uee.printStackTrace();
        }
        // Returns 1 for null text or when GB2312 is unavailable.
        return lines;
    }

    // Counts wrapped lines of GB2312 text, skipping line-break control sequences
    private static int countLinesWithin(byte text[], int maxWidth)
    {
        int lines = 1;
        int pos = 0;
        int lineWidth = 0;
        try
        {
            while(text.length - 2 > pos)
            {
                if(text[pos] == 13 && text[pos + 1] == 13 && text[pos + 2] == 10)
                {
                    pos += 3;
                } else
                {
                    if(text[pos] == 13 && text[pos + 1] == 10)
                    {
                        pos += 2;
                        continue;
                    }
                    if(text[pos] == 10 && text[pos + 1] == 13)
                    {
                        pos += 2;
                    } else
                    {
                        if(text[pos] == 9 && text[pos + 1] == 32)
                        {
                            pos += 2;
                            continue;
                        }
                        if(text[pos] == 13)
                        {
                            pos++;
                            continue;
                        }
                        // A character that does not fit starts a new line without advancing pos,
                        // so the same character is measured again on the fresh line. With maxWidth
                        // 170, fourteen wide characters fill 168 pixels and the fifteenth opens
                        // line 2.
                        if((text[pos] & 0x80) != 0)
                        {
                            if(lineWidth + 12 <= maxWidth)
                            {
                                pos += 2;
                                lineWidth += 12;
                                continue;
                            }
                            lines++;
                            lineWidth = 0;
                            continue;
                        }
                        if(lineWidth + 8 <= maxWidth)
                        {
                            pos++;
                            lineWidth += 8;
                            continue;
                        }
                    }
                }
                lines++;
                lineWidth = 0;
            }
            if(lineWidth + 0 > maxWidth)
                return lines + 1;
            return lines;
        }
        catch(Exception exception) { }
        return lines;
    }

    public final Bitmap loadImage(String name, int width, int height)
    {
        Bitmap bitmap;
        // Names shorter than four characters are rejected. The first two characters choose the
        // pack: a_ and i_ go to sg_item, b_, h_ and f_ go to sg_fight, n_ goes to sg_head, and
        // anything else goes to sg_other.
        if(name != null && name.length() >= 4)
        {
            String packName = "sg_other";
            String prefix = name.substring(0, 2);
            if(!prefix.equals("a_") && !prefix.equals("i_"))
            {
                if(!prefix.equals("b_") && !prefix.equals("h_") && !prefix.equals("f_"))
                {
                    if(prefix.equals("n_") || prefix.equals("nz_"))
                        packName = "sg_head";
                } else
                {
                    packName = "sg_fight";
                }
            } else
            {
                packName = "sg_item";
            }
            ConfigStore pack = getPackFile(packName);
            byte data[] = pack.readBytes(name);
            // A missing image is remembered in cachedNames, but only while that table holds fewer
            // than 5 entries.
            if(data == null)
            {
                GameController controller = sender;
                if(controller.commandSender.cachedNames.size() < 5)
                    controller.commandSender.cachedNames.put(name, name);
                bitmap = null;
            } else
            {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            // A stored image of the wrong size is dropped from the pack
            if(bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height))
            {
                try
                {
                    pack.discard(name);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                bitmap = null;
            }
        } else
        {
            bitmap = null;
        }
        return bitmap;
    }

    public final void refreshImages()
    {
        switch(inputType)
        {
        // Sizes requested here must match what the pack stores, or loadImage drops the entry:
        // 99x75 for inputType 1 and 50x50 elsewhere.
        case 1:
            if(imageName != null)
                iconLeft = loadImage(imageName, 99, 75);
            if(currentTab == 3)
                needRedraw = true;
            break;

        case 50:
            loadIcons();
            needRedraw = true;
            needsUpdate = true;
            break;

        case 110:
        case 310:
            if(imageName != null && imageName.length() > 0)
            {
                iconLeft = loadImage(imageName, 50, 50);
                needRedraw = true;
            }
            break;

        case 205:
            // With iconId 2403, the left image is not reloaded.
            if(imageName != null && iconId != 2403)
            {
                iconLeft = loadImage(imageName, 50, 50);
                needRedraw = true;
            }
            if(iconName != null)
            {
                iconBitmap = loadImage(iconName, 50, 50);
                needRedraw = true;
            }
            break;

        default:
            break;
        }
    }

    // Releases packs that have not been touched for 15 seconds
    public static void releaseStaleCache()
    {
        Enumeration keys = imageCache.keys();
        while(keys.hasMoreElements())
        {
            String s = (String)keys.nextElement();
            ConfigStore pack = (ConfigStore)imageCache.get(s);
            // Packs are released and removed from the cache once their last access is more than
            // 15000 ms old. getPackFile refreshes that time on each hit.
            if(pack != null && System.currentTimeMillis() - pack.lastAccessTime() > 15000L)
            {
                pack.release();
                imageCache.remove(s);
            }
        }
    }

    public static ConfigStore getPackFile(String s)
    {
        ConfigStore pack;
        if(imageCache.containsKey(s))
        {
            ((ConfigStore)imageCache.get(s)).touch();
            pack = (ConfigStore)imageCache.get(s);
        } else
        {
            // If open returns null, nothing is cached, so the next call tries to open the pack
            // again. Callers receive null in that case.
            pack = ConfigStore.open(s);
            if(pack != null)
                imageCache.put(s, pack);
        }
        return pack;
    }

    private static Bitmap decodeResourceBitmap(Resources res, int id)
    {
        TypedValue typedvalue = new TypedValue();
        // The resource is opened only to read its density into typedvalue. Setting inTargetDensity
        // to that density makes the decode keep the file's own pixel size instead of scaling to
        // the screen.
        res.openRawResource(id, typedvalue);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = typedvalue.density;
        return BitmapFactory.decodeResource(res, id, opts);
    }
}
