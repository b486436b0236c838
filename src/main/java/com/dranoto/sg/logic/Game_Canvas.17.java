package com.dranoto.sg.logic;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.geom.Rect;
import com.dranoto.sg.connection.Palette;
import java.util.Random;

/**
 * Draws the game screens onto a SurfaceView from the shared BattleController state. The draw
 * methods also advance that state (panel and banner heights, flags, battleType, errorBc,
 * actionType, pageAC), so each should run once per frame.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public BattleController state;
    
    Bitmap buffer = null;
    SurfaceHolder holder;
    

    
    public boolean running;
    public boolean paused;
    


    /** Draw the pop-up message panel and its choice buttons */
    private void drawResultPanel(Canvas canvas) {
        // Opaque pale yellow: alpha 255, RGB 255, 255, 180.
        int text = (255 << 24) | (255 << 16) | (255 << 8) | 180;
        Rect textBox = new Rect(35, 128-state.minCode/2+15, 180, 320);
        if (state.screenKind == 0)
            return;
        // Every kind except 1 resets actionType to -1 on each frame the panel is drawn.
        if (state.screenKind != 1 ) {
            state.actionType = -1;
        }
        // While flags is 0 the panel is still opening. Text and buttons are drawn only on the
        // frame it reaches minCode, which also sets flags to 1. Every later frame takes the else
        // branch and draws only the blinking label or the pulsing frame.
        if (state.flags == 0) {
            // grow the panel towards its full height
            if (state.scrollY < state.minCode)
                state.scrollY = state.scrollY + (state.minCode - state.scrollY+20) / 3;
            if (state.scrollY > state.minCode)
                state.scrollY = state.minCode;
            // Keeps the panel centred on y 150 while it grows: py plus half of scrollY is always
            // 150.
            int py = 128-state.scrollY/2+22;
            fillRect(canvas, 20, py, 200, state.scrollY, 0, 0, 0);
            strokeRect(canvas, 21, py+1, 198, state.scrollY-2, 150,150,150);
            if (state.scrollY == state.minCode) {
                state.flags = 1;
                int x1 = 35;

                int textWidth = BattleController.measureText (state.scriptA);
                int numlines = BattleController.countLines (state.scriptA, 180);
                // centre a short single-line message
                if (textWidth < 180 && numlines < 2) {
                    int boxWidth = 180;
                    x1 = 35 + (boxWidth - textWidth) / 2;
                }
                if(state.screenKind==9){
                    drawImageAt(canvas, 12, 36, py + 5, 0);
                    int txcolor = (255 << 24) | (255 << 16) | (255 << 8) | 255;
                    drawByteText(canvas, GameConstants.encodedText45, 35, py+58, textBox, txcolor);
                    txcolor=(255 << 24) | (255 << 16) | (255 << 8) | 180;
                    drawByteText(canvas, state.scriptA, x1, py+75, textBox, txcolor);
                }else{
                    drawByteText(canvas, state.scriptA, x1, py-13+28, textBox, text);
                }
                // Kinds 1 and 5 have one centred button at x 89. Kinds 2, 3 and 9 have a left
                // button at x 40 and a right one at x 136. Other non-zero kinds get text but no
                // buttons. Labels sit 35 px above the panel's bottom edge.
                if (state.screenKind == 1) {
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, GameConstants.encodedText81, 89, py+state.minCode-35, box);

                } else if (state.screenKind == 2) {
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, GameConstants.encodedText80, 40, py+state.minCode-35, box);
                    drawTitledLabel(canvas, state.scriptB, 136, py+state.minCode-35, box);
                } else if (state.screenKind == 3) {
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, state.scriptC, 40, py+state.minCode-35, box);
                    drawTitledLabel(canvas, state.scriptB, 136, py+state.minCode-35, box);
                } else if (state.screenKind == 5) {
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, state.scriptB, 89, py+state.minCode-35, box);
                } else if (state.screenKind == 9) {
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, GameConstants.encodedText80, 40, py+state.minCode-35, box);
                    drawTitledLabel(canvas, state.scriptD, 136, py+state.minCode-35, box);
                }

            }
        }else {
            // busy2 marks a pressed button. Its label is redrawn every frame, switching between
            // grey and white every two cursor ticks, 7 px lower than the label drawn on the
            // opening frame. Kind 1 never blinks.
            if(state.busy2){
                // blink the chosen button's label
                if(state.screenKind==2 || (state.screenKind==3&&state.choiceBt==1)){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int py = 128-state.scrollY/2+22;
                    // Centres the label in a 65 px button. A 41 px label gets (65-41)/2 = 12, so
                    // it starts at 148.
                    int txtWidth = (65-BattleController.measureText(state.scriptB))/2;
                    if(state.cursor/2%2==0){
                        drawByteText(canvas, state.scriptB, 136+txtWidth, py+state.minCode-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.scriptB, 136+txtWidth, py+state.minCode-28, box, txcolor);
                }else if(state.screenKind==3 && state.choiceBt==0){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int py = 128-state.scrollY/2+22;
                    int txtWidth = (65-BattleController.measureText(state.scriptB))/2;
                    if(state.cursor/2%2==0){
                        drawByteText(canvas, state.scriptC, 40+txtWidth, py+state.minCode-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.scriptC, 40+txtWidth, py+state.minCode-28, box, txcolor);
                }else if(state.screenKind==5){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int py = 128-state.scrollY/2+22;
                    int txtWidth = (65-BattleController.measureText(state.scriptB))/2;
                    if(state.cursor/2%2==0){
                        drawByteText(canvas, state.scriptB, 89+txtWidth, py+state.minCode-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.scriptB, 89+txtWidth, py+state.minCode-28, box, txcolor);
                }else if(state.screenKind==9){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int txtWidth = BattleController.measureText(state.scriptD);
                    int py = 128-state.scrollY/2+22;
                    int width = (65-txtWidth)/2;
                    if(state.cursor/2%2==0){
                        drawByteText(canvas, state.scriptD, 136+width, py+state.minCode-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.scriptD, 136+width, py+state.minCode-28, box, txcolor);
                }
            }else{
                // Only two-button kinds get the selection frame. choiceBt 0 is the left button and
                // 1 the right; any other value draws none.
                if (state.screenKind==2 || state.screenKind==3 || state.screenKind==9) {
                    // pulsing frame around the selected button
                    int cr = (state.cursor% 20);
                    if (cr > 10) {
                        cr = 20 - cr;
                    }
                    int py = 128-state.scrollY/2+22;

                    if (state.choiceBt==0) {
                        // The 67x26 frame sits one pixel outside the 65 px button on each side.
                        strokeRect(canvas, 39 , py+state.minCode-36,  67, 26,  255, 55+cr*20, cr*9);

                    }else if (state.choiceBt==1) {
                        strokeRect(canvas, 135 , py+state.minCode-36,  67, 26,  255, 55+cr*20, cr*9);

                    }
                }
            }
        }
    }

    /** Draw the hint banner and its pointer icon */
    private void drawTurnBanner(Canvas canvas) {
        // The banner shows only while no result panel is up (screenKind 0), so the two never
        // overlap.
        if (state.screenKind != 0)
            return;

        // Opaque yellow with blue at 50.
        int text = (255 << 24) | (255 << 16) | (255 << 8) | 50;
        Rect textBox = new Rect(65, 0, 165, 320);

        // Types 2 and 3 always show. Type 1 shows only while the current tab is the selected one.
        // Any other type draws nothing.
        if (state.battleType != 2 && state.battleType != 3) {
            if (state.battleType != 1 || state.currentTab != state.lastSelected)
                return;
        }
        // For types 2 and 3, battleType is set to 0 when the selected tab's count is zero. This
        // drops the banner so it does not return on the next frame.
        if (state.battleType == 2 || state.battleType == 3) {
            if (state.lastSelected == 1 && state.hasItemV == 0) {
                state.battleType = 0;
                return;
            }
            if (state.lastSelected == 2 && state.buildingCount == 0) {
                state.battleType = 0;
                return;
            }
            if (state.lastSelected == 3 && state.flagCount == 0) {
                state.battleType = 0;
                return;
            }
        }

        // Same easing as the result panel, towards 80: 0, 33, 55, 70, 80.
        if (state.bannerHeight < 80) {
            state.bannerHeight = state.bannerHeight + (80 - state.bannerHeight + 20) / 3;
        }
        if (state.bannerHeight > 80) {
            state.bannerHeight = 80;
        }
        // Centred on y 190 by default. It moves up to centre on y 120 when the target lies below y
        // 130 or another tab is selected.
        int py = 190 - state.bannerHeight / 2;
        if (state.hitY > 130 || state.currentTab != state.lastSelected) {
            py = 120 - state.bannerHeight / 2;
        }
        // Types 1 and 2 get the growing box. Type 3 gets a fixed one-line strip at y 208 with no
        // easing.
        if (state.battleType < 3) {
            fillRect(canvas, 0, py, 240, state.bannerHeight, 0, 0, 0);
            // errorBc counts down by one per frame. While it runs the text turns near white and an
            // inner red border is always drawn. An outer red border is added on odd counts, so the
            // border flickers between one and two pixels.
            if(state.errorBc>0){
                text = (255 << 24) | (255 << 16) | (255 << 8) | 250;
                if(state.errorBc%2>0)
                    strokeRect(canvas, 0 + 1, py + 1, 240 - 2, state.bannerHeight - 2,  255, 0, 0);
                strokeRect(canvas, 0 + 2, py + 2, 240 - 4, state.bannerHeight - 4,  255, 0, 0);
                state.errorBc--;
            }else
                strokeRect(canvas, 0 + 1, py + 1, 240 - 2, state.bannerHeight - 2,  150, 150, 150);

            // Text waits until the banner is fully open.
            if (state.bannerHeight == 80) {

                BattleController.measureText (state.dataBuffer);
                BattleController.countLines (state.dataBuffer, 180);
                drawImageAt(canvas, 12, 6, py + 15, 0);
                // The dataBuffer text appears only on the selected tab. Otherwise a fixed hint is
                // shown for tabs 1 to 4, and nothing for other values.
                if (state.currentTab == state.lastSelected) {

                    drawByteText(canvas, state.dataBuffer, 65, py-13+28, textBox, text);
                } else if (state.lastSelected == 1) {
                    drawByteText(canvas, GameConstants.encodedText06, 65, py-13+28, textBox, text);
                } else if (state.lastSelected == 2) {
                    drawByteText(canvas, GameConstants.encodedText07, 65, py-13+28, textBox, text);
                } else if (state.lastSelected == 3) {
                    drawByteText(canvas, GameConstants.encodedText08, 65, py-13+28, textBox, text);
                } else if (state.lastSelected == 4) {
                    drawByteText(canvas, GameConstants.encodedText09, 65, py-13+28, textBox, text);
                }
            }
        } else if (state.battleType == 3) {

            int txcolor;
            // The colour swaps between orange and yellow every five cursor ticks.
            if (state.cursor / 5 % 2 != 0) {
                txcolor = Color.rgb(250, 150, 0);
            } else {
                txcolor = Color.rgb(250, 250, 0);
            }
            Rect box = new Rect(0, 208, 240, 25);
            py = 208;
            fillRect(canvas, 0, py, 240, 28, 0, 0, 0);
            if (state.currentTab == state.lastSelected) {
                drawByteText(canvas, state.dataBuffer, 6, py+9, box, txcolor);
            } else if (state.lastSelected == 1) {
                drawByteText(canvas, GameConstants.encodedText06, 6, py+9, box, txcolor);
            } else if (state.lastSelected == 2) {
                drawByteText(canvas, GameConstants.encodedText07, 6, py+9, box, txcolor);
            } else if (state.lastSelected == 3) {
                drawByteText(canvas, GameConstants.encodedText08, 6, py+9, box, txcolor);
            } else if (state.lastSelected == 4) {
                drawByteText(canvas, GameConstants.encodedText09, 6, py+9, box, txcolor);
            }
        }

        // For type 3 the pointer is drawn only while hitX is positive.
        if (state.battleType != 3 || state.hitX > 0) {
            // alternate between the two pointer frames
            int ci = 0;
            // ci shifts by one 22 px frame width when cursor/5 is odd.
            if (state.cursor / 5 % 2 != 0)
                ci += 22;

            if (state.currentTab == state.lastSelected) {
                // On the right half of the 240 px screen the pointer is flipped and placed at hitX
                // - 12. Otherwise it sits 10 px inside the target's right edge. In both cases its
                // top is 5 px above the target's bottom.
                if (state.hitX > 120) {
                    drawImageSprite(canvas, 239, state.hitX + 10 - 22, state.hitY + state.hitHeight-5, 22, 22, GameConstants.pointerFlipX, ci, 0);
                } else {
                    drawImageSprite(canvas, 239, state.hitX + state.hitWidth-10, state.hitY + state.hitHeight-5, 22, 22, 0, ci, 0);
                }
            } else if (state.lastSelected == 1) {
                drawImageSprite(canvas, 239, 50, 200, 22, 22, 0, ci, 0);
            } else if (state.lastSelected == 2) {
                drawImageSprite(canvas, 239, 110, 200, 22, 22, 0, ci, 0);
            } else if (state.lastSelected == 3) {
                drawImageSprite(canvas, 239, 113, 200, 22, 22, GameConstants.pointerFlipX, ci, 0);
            } else if (state.lastSelected == 4) {
                drawImageSprite(canvas, 239, 168, 200, 22, 22, GameConstants.pointerFlipX, ci, 0);
            }
        }

    }

    /** No-op helper */
    public static void noOp() {
    }

    /** Draw the bottom command bar or the welcome bar */
    private void drawBottomMenu(Canvas canvas, int insetBottom) {
        String btnLabel;
        String btn4 ;
        String btn2 ;
        String btnLabel2 ;
        String btmLab = "";
        int btUp = 0xfa;
        int btDn = 0xfb;
        int btTen = 0xfc;
        int btCon = 0xfd;
        int btBe = 0xfe;
        Rect box1 = new Rect(0, 320, 220, 80);
        int white   = (255 << 24) | (255 << 16) | (255 << 8) | (255);
        int dark = (255 << 24) | (37 << 16) | (37 << 8) | (37);
        int red = (255 << 24) | (250 << 16) | (00 << 8) | (00);


        // These input types get the full 80 px command bar. Types 0 and 20 get a 40 px welcome
        // bar. Any other type draws only when insetBottom is 1.
        if  (state.inputType ==1 || state.inputType ==110||state.inputType ==310||state.inputType ==65) {
            fillRect(canvas, 0, 322, 240, 80, 0, 0, 0);
            int dy2 = 320;
            {
                int i = 0;
                // Tiles image 249 every 15 px, 16 copies across the 240 px width, in two rows 44
                // px apart.
                while (i < 240) {
                    drawImage(canvas, 249, i, dy2 + 0, Palette.frameStyle);
                    drawImage(canvas, 249, i, dy2 + 44, 0);
                    i += 15;
                }
            }
            // each page shows five command icons and labels
            if (state.pageAC == 1) {
                dy2 = 340;
                btnLabel = "状态";
                btn4     = "排行";
                btn2     = "好友";
                btnLabel2 = "擂台";
                btmLab   = "宝库";
                btUp = 0xfa;
                btDn = 0xfb;
                btTen = 0xfc;
                btCon = 0xfd;
                btBe = 0xfe;
            } else if (state.pageAC == 2) {
                dy2 = 340;
                btnLabel = "物品";
                btn4     = "副将";
                btn2     = "组队";
                btnLabel2 = "邮件";
                btmLab   = "任务";
                btUp = 0x104;
                btDn = 0x105;
                btTen = 0x106;
                btCon = 0x107;
                btBe = 0x108;
            } else if (state.pageAC == 3) {
                dy2 = 340;
                btnLabel = "训练";
                btn4     = "教派";
                btn2     = "公告";
                btnLabel2 = "攻略";
                btmLab   = "登出";
                btUp = 0x109;
                btDn = 0x10a;
                btTen = 0x10b;
                btCon = 0x10c;
                btBe = 0x10d;
            } else {
                // Any pageAC outside 1..3 is reset to 1 and shows the first page.
                state.pageAC = 1;
                dy2 = 340;
                btnLabel = "状态";
                btn4     = "排行";
                btn2     = "好友";
                btnLabel2 = "擂台";
                btmLab   = "宝库";btUp = 0xfa;
                btDn = 0xfb;
                btTen = 0xfc;
                btCon = 0xfd;
                btBe = 0xfe;
            }
            // Icons are 48 px apart, so five of them fill the 240 px bar. Each page uses five
            // consecutive image ids.
            drawImageAt(canvas, btUp, 3, dy2 + 2, 0);
            drawImageAt(canvas, btDn, 3 + 48, dy2 + 2, 0);
            drawImageAt(canvas, btTen, 3 + 96, dy2 + 2, 0);
            drawImageAt(canvas, btCon, 3 + 144, dy2 + 2, 0);
            drawImageAt(canvas, btBe, 3 + 192, dy2 + 2, 0);
            {if (state.busy2) {
                if (state.selectedIndex == -41) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(btnLabel), 10+3, dy2 + 42, box1, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.cursor / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -42) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(btn4), 58+3, dy2 + 42, box1, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.cursor / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -43) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(btn2), 106+3, dy2 + 42, box1, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.cursor / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -44) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(btnLabel2), 154+3, dy2 + 42, box1, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.cursor / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -45) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(btmLab), 202+3, dy2 + 42, box1, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.cursor / 2 % 2 ==1?dark:red);
                }

            }
            int txcolor = Color.rgb(255, 255, 255);
            // drawByteText is given each label as GB2312 bytes.
            drawByteText(canvas, BattleController.toGb2312Bytes(btnLabel),  3+10, dy2 + 42, box1, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(btn4), 3+58, dy2 + 42, box1, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(btn2),   3+106, dy2 + 42, box1, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(btnLabel2), 3+154, dy2 + 42, box1, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(btmLab), 3+202, dy2 + 42, box1, txcolor);}
        }else if( state.inputType ==0 || state.inputType ==20){
            fillRect(canvas, 0, 362, 240, 40, 0, 0, 0);
            int dy2 = 360;
            {
                int i = 0;
                while (i < 240) {
                    drawImage(canvas, 249, i, dy2 + 0, Palette.frameStyle);
                    drawImage(canvas, 249, i, dy2 + 4, 0);
                    i += 15;
                }
            }
            btnLabel = ("欢迎来到幻想三国游戏");
            // outlined welcome text
            drawText(canvas, btnLabel,  59, 375, box1, 255,0);
            drawText(canvas, btnLabel,  59, 375-1, box1, 255,0);

            drawText(canvas, btnLabel,  61, 375+1, box1, 255,0);
            drawText(canvas, btnLabel,   61, 375, box1, 255,0);
            drawText(canvas, btnLabel,   60, 375+1, box1, 255,0);
            // Drawn last so this copy sits over the five offset copies.
            drawText(canvas, btnLabel,   60, 375, box1, 255,255);
        }else {
            // Other input types draw nothing unless insetBottom is 1.
            if(insetBottom==1){
                fillRect(canvas, 0, 322, 240, 80, 0, 0, 0);
                int dy2 = 320;
                {
                    int i = 0;
                    while (i < 240) {
                        drawImage(canvas, 249, i, dy2 + 1, Palette.frameStyle);
                        drawImage(canvas, 249, i, dy2 + 44, 0);
                        i += 15;
                    }
                }
                btnLabel = ("欢迎来到幻想三国游戏");
                drawText(canvas, btnLabel,  59, 340, box1, 255,0);
                drawText(canvas, btnLabel,  59, 340-1, box1, 255,0);

                drawText(canvas, btnLabel,  61, 340+1, box1, 255,0);
                drawText(canvas, btnLabel,   61, 340, box1, 255,0);
                drawText(canvas, btnLabel,   60, 340+1, box1, 255,0);
                drawText(canvas, btnLabel,   60, 340, box1, 255,255);
                // pick one of three random tips
                int rn = new java.util.Random().nextInt(100);
                // The first two tips each show 40% of the time and the third 20%. A fresh Random
                // on every call means the tip can change each frame this bar is drawn.
                if(rn<40)
                    drawText(canvas, "-馆驿中可以设置绑定手机号和登录密码，以后就可以用手机号登录啦！",  10, 365, box1, 255,255);
                else if(rn<80)
                    drawText(canvas, "优惠多多：使用官网下载版本并注册的玩家有更多充值优惠哦！",  10, 365, box1, 255,255);
                else{
                    drawText(canvas, "温馨小贴士：在游戏场景中试着划动手指可以方便的切换界面哦。",  10, 365, box1, 255,255);
                }
            }
        }
    }

}
