package com.dranoto.sg.logic;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.common.Rect;
import com.dranoto.sg.connection.Config;

public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    SurfaceHolder holder;
    public boolean running;
    public boolean paused;

    public static float scaleX = Config.offsetX;
    public static float scaleY = Config.offsetY;

    Bitmap buffer = null;
    public BattleController state;
    public int screenState = 0;

    //---绘制场景3（战斗)
    public int screenWidth = Config.density;
    /**
     * Draws the battle panel for one frame. Before phaseTimer 20 it shows the previous scene with
     * its units. From 20 on, the panel is repainted in full only when phaseTimer is exactly 20 or
     * a redraw flag is set, and both flags are cleared at the end of every call.
     */
    private void drawScreen3(Canvas canvas) {
        // These hold colour components, passed three at a time as red, green and blue.
        int backColor1 = 0, backColor2 = 0, backColor3 = 0, backColor4 = 0, backColor5 = 0, backColor6 = 0, backColor7 = 0, boxColor1 = 0;
        int boxColor2 = 0, textColor1 = 0;
        // panel colours: grey for side 0, orange for the other side
        switch (state.activeSide) {
            case 0:
                backColor1 = 46;
                backColor2 = 98;
                backColor3 = 78;
                backColor4 = 46;
                backColor5 = 98;
                backColor6 = 78;
                backColor7 = 46;
                boxColor1 = 98;
                boxColor2 = 78;
                break;
            default:
                backColor1 = 187;
                backColor2 = 13;
                backColor3 = 59;
                backColor4 = 222;
                backColor5 = 105;
                backColor6 = 73;
                backColor7 = 118;
                boxColor1 = 198;
                boxColor2 = 147;
                break;
        }
        int textColor2 = Color.rgb(255, 255, 255), textColor3 = Color.rgb(180, 0, 0);
        Rect destinationRect = new Rect(0, 0, screenWidth, 320);
        // During the intro, redrawPanel is dropped so the first full repaint happens at phaseTimer
        // 20.
        if (state.phaseTimer < 20) {
            state.redrawPanel = 0;
            // Resetting slideOffset here restarts the side frames' slide-in, which runs once the
            // intro ends.
            if (state.phaseTimer == 10) {
                state.panelShown = 1;
                state.slideOffset = 0;
            }
            drawScreen2(canvas);
            updateAndDrawUnits(canvas);
            if (state.phaseTimer >= 11) {
                if (state.activeSide != 0) {
                    drawImage(canvas, 206, 44, 70, 0);
                } else {
                    drawImage(canvas, 207, 44, 70, 0);
                }
            }
        } else {
            // The full panel is repainted only on entry (phaseTimer 20) or on request; other
            // frames draw over what is already there.
            if (state.phaseTimer == 20 || state.redrawPanel != 0 || state.forceRedraw) {
                if (state.phaseTimer == 20) {
                    // Runs once per panel, only on the frame where the intro ends.
                    state.preparePanel();
                }
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                drawImage(canvas, 136, 0, 21, 0);
                drawImage(canvas, 208, 58, 21, 0);
                drawImage(canvas, 136, 6 * 30 + 2, 21, LogicConstants.mirrorFlag);
                drawLine(canvas, 0, 49, 240, 49, 0, 0, 0);
                drawLine(canvas, 0, 50, 240, 50, boxColor2, backColor6, backColor3);
                drawLine(canvas, 0, 51, 240, 51, boxColor1, backColor5, backColor2);
                drawLine(canvas, 0, 52, 240, 52, boxColor1, backColor5, backColor2);
                // 17 * 15 + 4 = 259 rows, filling y 53 to 311, just above the bottom band.
                fillRect(canvas, 0, 53, 240, 17 * 15 + 4, backColor4, backColor1, backColor7);
                fillRect(canvas, 0, 311, 240, 7, boxColor1, backColor5, backColor2);
                drawLine(canvas, 0, 318, 240, 318, boxColor2, backColor6, backColor3);
                drawLine(canvas, 0, 319, 240, 319, 0, 0, 0);

                if (state.activeSide != 0) {
                    drawImage(canvas, 206, 44, 70, 0);
                } else {
                    drawImage(canvas, 207, 44, 70, 0);
                }

                state.panelCursor = 0;
                // The four rows map to units[6] to units[9]. Rows are 35 pixels apart, starting at
                // y 141.
                for (int row = 0; row < 4; row++) {
                    int boxY = 141 + row * 35;

                    if (state.activeSide != 0) {
                        strokeRect(canvas, 28, boxY, 184, 30, 0, 0, 0);
                        strokeRect(canvas, 29, boxY + 1, 182, 28, 198, 105, 13);
                        strokeRect(canvas, 30, boxY + 2, 180, 26, 147, 73, 0);
                        fillRect(canvas, 31, boxY + 3, 178, 24, 237, 153, 2);
                        // Moves to the darker strip in the lower half of the box, y 156 to 166 for
                        // row 0.
                        boxY += 15;
                        fillRect(canvas, 32, boxY, 176, 11, 217, 98, 6);
                    } else {
                        strokeRect(canvas, 28, boxY, 184, 30, 0, 0, 0);
                        strokeRect(canvas, 29, boxY + 1, 182, 28, 98, 98, 98);
                        strokeRect(canvas, 30, boxY + 2, 180, 26, 78, 78, 78);
                        fillRect(canvas, 31, boxY + 3, 178, 24, 113, 113, 113);
                        boxY += 15;
                        fillRect(canvas, 32, boxY, 176, 11, 46, 46, 46);
                    }

                    if (row == 0 && state.markerFrame > 0) {
                        drawImageAt(canvas, 239 + state.markerFrame, 46, 125, LogicConstants.mirrorFlag);
                    }

                    if (state.units[row + 6].id >= 0) {
                        // Alternates x between 56 and 35 so the units zigzag down the panel.
                        state.units[row + 6].x = (short) (56 - 21 * (row % 2));
                        state.units[row + 6].y = (short) (133 + 35 * row);
                        state.units[row + 6].facing = 1;
                        state.units[row + 6].frame = 0;
                        state.units[row + 6].action = 10;
                        drawUnit(canvas, row + 6, 1);

                        // A black pass one pixel right and down, then white on top, gives a drop
                        // shadow.
                        textColor1 = Color.rgb(0, 0, 0);
                        drawByteText(canvas, state.units[row + 6].name, 91, 151 + 35 * (row), destinationRect, textColor1);
                        textColor2 = Color.rgb(255, 255, 255);
                        drawByteText(canvas, state.units[row + 6].name, 90, 150 + 35 * (row), destinationRect, textColor2);

                        // Only the first of the four damage marks that names this unit is drawn.
                        for (int i = 0; i < 4; i++) {
                            if (state.damageMarks[i].unitIndex == row + 6) {
                                int damageColor = Color.rgb(250, 0, 0);
                                drawByteText(canvas, LogicConstants.encodedText21, 155, 156 + 35 * (row) - 11, destinationRect,
                                        damageColor);
                                drawByteText(canvas, state.damageMarks[i].text, 155 + 3, 156 + 35 * (row), destinationRect, damageColor);
                                textColor2 = Color.rgb(255, 255, 255);
                                drawByteText(canvas, LogicConstants.encodedText21, 155 - 1, 155 + 35 * (row) - 11, destinationRect,
                                        textColor2);
                                drawByteText(canvas, state.damageMarks[i].text, 155 + 2, 155 + 35 * (row), destinationRect, textColor2);
                                break;
                            }
                        }
                    } else {
                        // An empty slot (id below 0) gets its box dimmed instead of a unit.
                        drawDimRect(canvas, new Rect(29, 141 + 35 * (row) + 1, 182, 28));
                    }
                }
                if (!state.commandMode) {
                    textColor1 = Color.rgb(255, 255, 255);
                    drawText(canvas, LogicConstants.encodedText10, 82, 286, destinationRect, textColor1, textColor3);
                }
            } else if (state.activeSide != 0 && state.actionState == 0) //如果是敌军行动
            {
                for (int j = 0; j < 4; j++) {
                    for (int m = 0; m < 4; m++) {
                        if (state.damageMarks[m].unitIndex == (j + 6)) {
                            textColor3 = Color.rgb(250, 0, 0);
                            drawByteText(canvas, LogicConstants.encodedText21, 155, 156 + 35 * (j) - 11, destinationRect,
                                    textColor3);
                            drawByteText(canvas, state.damageMarks[m].text, 155 + 3, 156 + 35 * (j), destinationRect, textColor3);
                            // Odd frames are yellow, even frames white.
                            if ((state.phaseTimer % 2) != 0) {
                                textColor2 = Color.rgb(255, 255, 0);
                            } else {
                                textColor2 = Color.rgb(255, 255, 255);
                            }
                            drawByteText(canvas, LogicConstants.encodedText21, 155 - 1, 155 + 35 * (j) - 11, destinationRect, textColor2);
                            drawByteText(canvas, state.damageMarks[m].text, 155 + 2, 155 + 35 * (j), destinationRect, textColor2);
                            break;
                        }
                    }
                }
            }
            if (state.slideOffset < 18 || state.redrawPanel != 0 || state.forceRedraw) {
                // Eases toward 22 in integer steps, so from 0 it goes 4, 7, 10, 12, 14, 15, 16,
                // 17, 18. Aiming past 18 keeps each step at least 1 until the clamp. At 18 the
                // step is 0, so redraw requests repaint without moving.
                state.slideOffset += (22 - state.slideOffset) / 5;
                if (state.slideOffset > 18) {
                    state.slideOffset = 18;
                }
                fillRect(canvas, state.slideOffset + 1, 21, 3, 300, 183, 183, 183);
                drawLine(canvas, state.slideOffset + 5, 49, state.slideOffset + 5, 320, 0, 0, 0);
                drawLine(canvas, state.slideOffset + 6, 50, state.slideOffset + 6, 319, boxColor2, backColor6, backColor3);
                drawLine(canvas, state.slideOffset + 7, 51, state.slideOffset + 7, 318, boxColor1, backColor5, backColor2);
                drawLine(canvas, state.slideOffset + 8, 51, state.slideOffset + 8, 318, boxColor1, backColor5, backColor2);

                // Mirror of the left frame. The left strip covers slideOffset+1 to slideOffset+3
                // and this one 236-slideOffset to 238-slideOffset, symmetric across the 240-wide
                // panel.
                fillRect(canvas, 236 - state.slideOffset, 21, 3, 300, 183, 183, 183);
                drawLine(canvas, 235 - state.slideOffset, 49, 235 - state.slideOffset, 320, 0, 0, 0);
                drawLine(canvas, 234 - state.slideOffset, 50, 234 - state.slideOffset, 319, boxColor2, backColor6, backColor3);
                drawLine(canvas, 233 - state.slideOffset, 51, 233 - state.slideOffset, 318, boxColor1, backColor5, backColor2);
                drawLine(canvas, 232 - state.slideOffset, 51, 232 - state.slideOffset, 318, boxColor1, backColor5, backColor2);

                drawImage(canvas, 89, state.slideOffset - 18, 21, 0);
                drawImage(canvas, 89, 239 - state.slideOffset, 21, LogicConstants.mirrorFlag);

                drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
                drawImage(canvas, 89, 239 - state.slideOffset, 131, LogicConstants.mirrorFlag);

                drawImageSprite(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
                drawImageSprite(canvas, 89, 239 - state.slideOffset, 241, 19, 80, LogicConstants.mirrorFlag, 0, 0);

                textColor1 = Color.rgb(0, 0, 0);

                if (state.leftButtonState == 1) {
                    textColor3 = Color.rgb(255, 216, 42);
                    // y = 18 - slideOffset + 291 slides the buttons up from 309 to 291 as the
                    // frames settle.
                    drawImageSprite(canvas, 278, 0, 18 - state.slideOffset + 291, 120, 29, 0, 120, 0);
                    drawText(canvas, LogicConstants.encodedText192, 13, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor3);
                } else if (state.leftButtonState == 0) {
                    textColor2 = Color.rgb(148, 148, 148);
                    drawImageSprite(canvas, 278, 0, 18 - state.slideOffset + 291, 120, 29, 0, 0, 0);
                    drawText(canvas, LogicConstants.encodedText192, 13, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor2);
                }

                // The right button is drawn lit only while rightButtonCount is positive. With a
                // count of 0 and state 1, neither branch draws it.
                if (state.rightButtonCount > 0 && state.rightButtonState == 1) {
                    textColor3 = Color.rgb(255, 216, 42);
                    drawImageSprite(canvas, 278, 120, 18 - state.slideOffset + 291, 120, 29, LogicConstants.mirrorFlag, 120, 0);
                    drawText(canvas, LogicConstants.encodedText193, 179, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor3);
                } else if (state.rightButtonState == 0) {
                    textColor2 = Color.rgb(148, 148, 148);
                    drawImageSprite(canvas, 278, 120, 18 - state.slideOffset + 291, 120, 29, LogicConstants.mirrorFlag, 0, 0);
                    drawText(canvas, LogicConstants.encodedText193, 179, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor2);
                }
            }

            if (state.commandMode && state.actionState == 0) {
                if (state.selectedButton == 1) {
                    // (phaseTimer / 2) % 2 switches the outline between yellow and red every two
                    // frames.
                    if ((state.phaseTimer / 2) % 2 != 0) {
                        strokeRect(canvas, 3, 297, 65, 21, 252, 252, 0);
                    } else {
                        strokeRect(canvas, 3, 297, 65, 21, 252, 0, 0);
                    }
                } else if (state.selectedButton == 3) {
                    if ((state.phaseTimer / 2) % 2 != 0) {
                        strokeRect(canvas, 172, 297, 65, 21, 252, 252, 0);
                    } else {
                        strokeRect(canvas, 172, 297, 65, 21, 252, 0, 0);
                    }
                }
            }
        }
        // Cleared on every path, so one request causes exactly one full repaint.
        state.redrawPanel = 0;
        state.forceRedraw = false;
    }

}
