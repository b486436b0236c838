package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.geom.HitArea2;
import com.dranoto.sg.geom.Rect;

import java.io.UnsupportedEncodingException;

// One part of the Game_Canvas class: the battle select screen and the item menu. The drawing
// helpers called here (fillRect, drawLine, strokeRect, drawImageSprite, drawByteText, ...) are
// declared in other parts of the class.
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public boolean paused;
    public boolean running;
    public int screenWidth = Config.density;
    public int scrollOffset = 0;
    Bitmap buffer = null;
    String key = "";
    Paint paint = null;
    SurfaceHolder holder;
    public BattleController state;

    /**
     * Draws the battle dialog. The full layout runs on the frame where armed and slideOffset are 0
     * and iconId is positive. That frame fills hitAreas and sets armed to 1. Every later frame
     * only animates the slide-in and the blinking selection, and it reads back the hit areas laid
     * out then.
     */
    private void drawBattleSelect(Canvas canvas) {
        // A pending redraw resets armed, so this frame redoes the full layout.
        if (this.state.needRedraw) {
            this.state.armed = 0;
        }

        // iconId 2403 takes a reduced layout. The portrait is centred on (120, 50), there is no
        // header, name or subtitle text, and only the single-button row is laid out.
        if (this.state.iconId == 2403) {
            if (this.state.armed == 0 && this.state.slideOffset == 0 && this.state.iconId > 0) {
                // first frame: lay out the dialog and its button
                int color = Color.rgb(250, 250, 250);
                Rect screenRect = new Rect(0, 0, 240, 320);
                // A fresh 200-slot array on each layout, so no hit area from an earlier dialog
                // survives.
                this.state.hitAreas = new HitArea2[200];
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                this.state.cursorAu = -100;
                this.drawAnimatedIcon(canvas, screenRect, color);

                this.drawImageSprite(canvas, 56, 0, 21, 120, 63, GameData.sharedIntB, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 21, 120, 63, Palette.frameLight, 0, 0);

                this.drawImageSprite(canvas, 56, 0, 253, 120, 67, 0, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 253, 120, 67, Palette.frameDark, 0, 0);

                fillRect(canvas, 0, 84, 240, 169, 0, 4, 40);
                strokeRect(canvas, 4, 87, 232, 163, 150, 150, 150);

                if (this.state.iconLeft != null) {
                    drawScaledBitmap(canvas, this.state.iconLeft, 120 - this.state.iconLeft.getWidth() / 2, 50 - this.state.iconLeft.getHeight() / 2);
                }

                fillRect(canvas, 5, 88, 230, 161, 0, 0, 0);
                Rect titleRect = new Rect(11, 94, 223, 200);
                int titleY = 95;
                if (this.state.titleBytes != null) {
                    int lines = BattleController.countLines(this.state.titleBytes, 223);
                    // Fewer than four 14-pixel lines start 12 pixels lower, at 107 instead of 95.
                    if (lines * 14 < 56) {
                        titleY = 107;
                    }
                    drawByteText(canvas, this.state.titleBytes, 11, titleY, titleRect, color);
                }
                int darkRedColor = Color.rgb(250, 250, 0);
                if (this.state.selectMode < 2) {
                    fillRect(canvas, 5, 225, 230, 23, 0, 4, 40);
                    drawLine(canvas, 5, 225, 234, 225, 90, 90, 115);

                    if (this.state.labels[0] != null) {
                        // Centres the label: a 60-pixel label gives x 90. The hit area starts 10
                        // pixels left of the text, and later frames redraw the label at left + 10.
                        int centerX = (240 - BattleController.measureText(this.state.labels[0])) / 2;
                        drawByteText(canvas, this.state.labels[0], centerX, 231, titleRect, darkRedColor);
                        this.state.hitAreas[0] = new HitArea2();
                        this.state.hitAreas[0].left = centerX - 10;
                    } else {
                        // The fallback label at 113 keeps the same 10-pixel gap to its hit area at
                        // 103.
                        drawByteText(canvas, GameData.encodedText79, 113, 231, titleRect, darkRedColor);
                        this.state.hitAreas[0] = new HitArea2();
                        this.state.hitAreas[0].left = 103;
                    }
                }
                this.state.needRedraw = false;
                this.state.armed = 1;
                this.state.slideOffset = 0;
                this.state.busy = false;
            } else {
                // later frames: slide the frame in, then blink the selection
                int color = Color.rgb(250, 250, 250);
                int cursorColor = Color.rgb(150, 150, 150);
                Rect screenRect = new Rect(0, 0, 240, 320);
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                this.state.cursorAu = -100;
                this.drawAnimatedIcon(canvas, screenRect, color);

                if (this.state.slideOffset > 0) {
                    if (this.state.slideOffset > 0) {
                        // Steps the offset down by a fifth of itself plus 3, so it eases in and
                        // still reaches zero once the fifth rounds to 0. From 50 it goes 37, 27,
                        // 19, 13, 8, 4, 1, then -2, which the next check clamps.
                        this.state.slideOffset -= this.state.slideOffset / 5 + 3;
                    }
                    // A negative offset would make the panel below taller than its resting 169
                    // pixels and push the bottom frame upward, so it is held at 0.
                    if (this.state.slideOffset < 0) {
                        this.state.slideOffset = 0;
                    }

                    if (67 - this.state.slideOffset > 0) {
                        this.drawImageSprite(canvas, 56, 0, 21, 120, 63 - this.state.slideOffset, GameData.sharedIntB, 0, 0);
                        this.drawImageSprite(canvas, 56, 120, 21, 120, 63 - this.state.slideOffset, Palette.frameLight, 0, 0);
                    }

                    int spriteTop = 253 + this.state.slideOffset;
                    int spriteHeight = 85;
                    // The bottom frame is clipped at the 320-pixel screen edge. Offset 0 gives top
                    // 253 and height 67; offset 40 gives top 293 and height 27.
                    if (spriteTop + spriteHeight > 320) {
                        spriteHeight = 320 - spriteTop;
                    }

                    // Past offset 67 the frame starts below the screen, so the clipped height
                    // would go negative and is held at 0.
                    if (spriteHeight < 0) {
                        spriteHeight = 0;
                    }
                    this.drawImageSprite(canvas, 56, 0, 253 + this.state.slideOffset, 120, spriteHeight, 0, 0, 0);
                    this.drawImageSprite(canvas, 56, 120, 253 + this.state.slideOffset, 120, spriteHeight, Palette.frameDark, 0, 0);
                    // The panel loses the offset at both its top and its bottom, so it opens out
                    // from its middle as the offset falls to 0.
                    fillRect(canvas, 0, 84 + this.state.slideOffset, 240, 169 - this.state.slideOffset * 2, 0, 0, 20);
                    strokeRect(canvas, 4, 87 + this.state.slideOffset, 232, 163 - this.state.slideOffset * 2, 150, 150, 150);
                } else {
                    if (this.state.busy2) {
                        if (this.state.iconId == 0) {
                            fillRect(canvas, 5, 146, 230, 22, 0, 0, 20);
                            // The grey level cycles 50, 70, ..., 230 over ten cursor ticks.
                            int cursorVal = this.state.cursor % 10 * 20 + 50;
                            int pulseColor = Color.rgb(cursorVal, cursorVal, cursorVal);
                            drawByteText(canvas, GameData.encodedText88, 80, 150, screenRect, pulseColor);
                        } else if (this.state.selectedIndex >= 0) {
                            if (this.state.selectMode < 2) {
                                int textColor;
                                if (this.state.labels[0] != null) {
                                    // cursor / 2 % 2 switches between the bright and the grey
                                    // colour every two ticks, so the selected label blinks.
                                    if (this.state.cursor / 2 % 2 != 0) {
                                        textColor = color;
                                    } else {
                                        textColor = cursorColor;
                                    }
                                    drawByteText(canvas, this.state.labels[0], this.state.hitAreas[0].left + 10, 231, screenRect, textColor);
                                } else {
                                    if (this.state.cursor / 2 % 2 != 0) {
                                        textColor = color;
                                    } else {
                                        textColor = cursorColor;
                                    }
                                    drawByteText(canvas, GameData.encodedText79, this.state.hitAreas[0].left + 10, 231, screenRect, textColor);
                                }
                            } else if (this.state.selectMode == 2) {
                                int textColor;
                                if (this.state.cursor / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = cursorColor;
                                }
                                drawByteText(canvas, this.state.labels[this.state.selectedIndex], this.state.hitAreas[this.state.selectedIndex].left + 10, this.state.hitAreas[this.state.selectedIndex].top + 2, screenRect, textColor);
                            }
                        }
                    }

                    if (this.state.selectedIndex >= 0 && this.state.titleBytes != null && this.state.selectMode < 2) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, 4, 40);
                        // The 14x14 square is cleared first, then the sprite is redrawn. cursor %
                        // 6 * 14 steps its last offset through 0, 14, ..., 70, one value per tick.
                        drawImageSprite(canvas, 70, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, this.state.cursor % 6 * 14, 0);
                    }
                }
            }
        } else if (this.state.armed == 0 && this.state.slideOffset == 0 && this.state.iconId > 0) {
            // first frame: lay out the dialog, its text and its hit areas
            int color = Color.rgb(250, 250, 250);
            Rect screenRect = new Rect(0, 0, 240, 320);
            this.state.hitAreas = new HitArea2[200];
            Config.collectGarbage();
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            this.drawAnimatedIcon(canvas, screenRect, color);
            this.drawImageSprite(canvas, 56, 0, 21, 120, 63, GameData.sharedIntB, 0, 0);
            this.drawImageSprite(canvas, 56, 120, 21, 120, 63, Palette.frameLight, 0, 0);
            this.drawImageSprite(canvas, 56, 0, 253, 120, 67, 0, 0, 0);
            this.drawImageSprite(canvas, 56, 120, 253, 120, 67, Palette.frameDark, 0, 0);
            fillRect(canvas, 0, 84, 240, 169, 0, 4, 40);
            strokeRect(canvas, 4, 87, 232, 163, 150, 150, 150);
            int scan = Color.rgb(250, 0, 0);

            this.drawOutlinedText(canvas, this.state.headerBytes, 66, 27, screenRect, color, scan);

            if (this.state.menuState2.text != null) {
                int nameWidth = BattleController.measureText(this.state.menuState2.text);
                this.drawOutlinedText(canvas, this.state.menuState2.text, 172 - nameWidth, 55, screenRect, color, scan);
            }

            if (this.state.iconLeft != null) {
                drawBitmapScaled(canvas, this.state.iconLeft, 11, 27, 50, 50, GameData.iconMode);
            } else {
                this.drawImage(canvas, 134, 11, 27, 0);
            }

            if (this.state.iconBitmap != null) {
                drawBitmapScaled(canvas, this.state.iconBitmap, 177, 27, 50, 50, 0);
            } else {
                this.drawImage(canvas, 134, 177, 27, 0);
            }

            fillRect(canvas, 5, 88, 230, 161, 0, 0, 0);
            Rect titleRect = new Rect(11, 94, 223, 200);
            int titleY = 95;
            int titleLines;
            if (this.state.titleBytes != null) {
                int titleHeight = BattleController.countLines(this.state.titleBytes, 223);
                titleLines = titleHeight * 14;
                if (titleLines < 56) {
                    titleY = 107;
                }

                drawByteText(canvas, this.state.titleBytes, 11, titleY, titleRect, color);
                // titleY now points below the title, so the subtitle and the option list follow
                // it. Two lines starting at 107 put it at 135.
                titleY += titleLines;
            }

            if (this.state.subtitleBytes != null && this.state.subtitleBytes.length > 0) {
                titleLines = BattleController.countLines(this.state.subtitleBytes, 223);
                int scolor = Color.rgb(250, 0, 0);
                drawByteText(canvas, this.state.subtitleBytes, 11, titleY, titleRect, scolor);
                titleY += titleLines * 14;
            }

            int buttonColor = Color.rgb(250, 250, 0);
            if (this.state.selectMode < 2) {
                fillRect(canvas, 5, 225, 230, 23, 0, 4, 40);
                drawLine(canvas, 5, 225, 234, 225, 90, 90, 115);
                this.state.hitAreas[0] = new HitArea2();
                if (this.state.labels[0] != null) {
                    int listXStart = (240 - BattleController.measureText(this.state.labels[0])) / 2;
                    drawByteText(canvas, this.state.labels[0], listXStart, 231, titleRect, buttonColor);
                    this.state.hitAreas[0].left = listXStart - 10;
                } else {
                    drawByteText(canvas, GameData.encodedText79, 113, 231, titleRect, buttonColor);
                    this.state.hitAreas[0].left = 103;
                }
            } else if (this.state.selectMode == 2) {
                int listLeft = 100;
                // The option list starts 5 pixels below the text but never above 175, and its
                // background always runs down to 248.
                int listYStart = titleY + 5;
                if (listYStart < 175) {
                    listYStart = 175;
                }

                fillRect(canvas, 5, listYStart, 230, 248 - listYStart, 0, 4, 40);
                drawLine(canvas, 5, listYStart, 234, listYStart, 90, 90, 115);
                int firstRowY = listYStart + 8;

                // a short list is centred on its widest label
                if (this.state.itemCount < 5) {
                    // listLeft starts at 100, so it ends as the smallest centred x of the labels
                    // and never lies right of 100. Widths 60 and 100 give 90 and 70, so 70.
                    for (int index = 0; index < this.state.itemCount; ++index) {
                        int centerX = (240 - BattleController.measureText(this.state.labels[index])) / 2;
                        if (listLeft > centerX) {
                            listLeft = centerX;
                        }
                    }
                }

                // a longer list runs in two columns
                for (int menuState = 0; menuState < this.state.itemCount; ++menuState) {
                    int cursorY = firstRowY + menuState * 16;
                    int rowX;
                    // With five or more items, indices 0 to 3 go in a left column at x 29 in
                    // 16-pixel rows. Indices from 4 on go in a right column at x 160, restarting
                    // at the first row in 14-pixel rows.
                    if (this.state.itemCount < 5) {
                        rowX = listLeft;
                    } else {
                        rowX = 29;
                        if (menuState > 3) {
                            cursorY = firstRowY + (menuState - 4) * 14;
                            rowX = 160;
                        }
                    }
                    drawByteText(canvas, this.state.labels[menuState], rowX, cursorY, titleRect, buttonColor);
                    // Each hit area spans from 10 pixels left of the text to 105 right of it, and
                    // from 2 above the text row to 14 below it. Later frames read left and top
                    // back to place the cursor.
                    this.state.hitAreas[menuState] = new HitArea2();
                    this.state.hitAreas[menuState].left = rowX - 10;
                    this.state.hitAreas[menuState].top = cursorY - 2;
                    this.state.hitAreas[menuState].right = rowX + 105;
                    this.state.hitAreas[menuState].bottom = cursorY + 14;
                }
            }

            Rect footerRect = new Rect(0, 250, 240, 100);
            Color.rgb(250, 250, 250);
            drawTitledLabel(canvas, GameData.encodedText79, 168, 291, footerRect);

            this.state.needRedraw = false;
            this.state.armed = 1;
            this.state.slideOffset = 0;
        } else {
            // later frames: slide the frame in, then blink the selection
            int color = Color.rgb(250, 250, 250);
            int cursorColor = Color.rgb(150, 150, 150);
            Rect screenRect = new Rect(0, 0, 240, 320);
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            this.drawAnimatedIcon(canvas, screenRect, color);
            if (this.state.slideOffset > 0) {
                if (this.state.slideOffset > 0) {
                    this.state.slideOffset -= this.state.slideOffset / 5 + 3;
                }

                if (this.state.slideOffset < 0) {
                    this.state.slideOffset = 0;
                }

                if (67 - this.state.slideOffset > 0) {
                    this.drawImageSprite(canvas, 56, 0, 21, 120, 63 - this.state.slideOffset, GameData.sharedIntB, 0, 0);
                    this.drawImageSprite(canvas, 56, 120, 21, 120, 63 - this.state.slideOffset, Palette.frameLight, 0, 0);
                }

                int drawYEnd = 253 + this.state.slideOffset;
                int drawHeight = 85;
                if (drawYEnd + drawHeight > 320) {
                    drawHeight = 320 - drawYEnd;
                }

                if (drawHeight < 0) {
                    drawHeight = 0;
                }
                this.drawImageSprite(canvas, 56, 0, 253 + this.state.slideOffset, 120, drawHeight, 0, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 253 + this.state.slideOffset, 120, drawHeight, Palette.frameDark, 0, 0);
                fillRect(canvas, 0, 84 + this.state.slideOffset, 240, 169 - this.state.slideOffset * 2, 0, 0, 20);
                strokeRect(canvas, 4, 87 + this.state.slideOffset, 232, 163 - this.state.slideOffset * 2, 150, 150, 150);
            } else {
                int textColor;
                if (this.state.busy2) {
                    if (this.state.iconId == 0) {
                        fillRect(canvas, 5, 146, 230, 22, 0, 0, 20);
                        int cursorVal = this.state.cursor % 10 * 20 + 50;
                        int pulseColor = Color.rgb(cursorVal, cursorVal, cursorVal);
                        drawByteText(canvas, GameData.encodedText88, 80, 150, screenRect, pulseColor);
                    } else if (this.state.selectedIndex >= 0) {
                        if (this.state.selectMode < 2) {
                            if (this.state.labels[0] != null) {
                                if (this.state.cursor / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = cursorColor;
                                }

                                drawByteText(canvas, this.state.labels[0], this.state.hitAreas[this.state.selectedIndex].left + 10, 231, screenRect, textColor);
                            } else {
                                if (this.state.cursor / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = cursorColor;
                                }

                                drawByteText(canvas, GameData.encodedText79, this.state.hitAreas[this.state.selectedIndex].left + 10, 231, screenRect, textColor);
                            }
                        } else if (this.state.selectMode == 2) {
                            if (this.state.cursor / 2 % 2 != 0) {
                                textColor = color;
                            } else {
                                textColor = cursorColor;
                            }

                            drawByteText(canvas, this.state.labels[this.state.selectedIndex], this.state.hitAreas[this.state.selectedIndex].left + 10, this.state.hitAreas[this.state.selectedIndex].top + 2, screenRect, textColor);
                        }
                    }
                }

                if (this.state.selectedIndex >= 0 && this.state.titleBytes != null) {
                    if (this.state.selectMode < 2) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, 4, 40);
                        drawImageSprite(canvas, 70, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, this.state.cursor % 6 * 14, 0);
                    } else if (this.state.selectMode == 2 && this.state.hitAreas[0] != null) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, this.state.hitAreas[0].top, 14, 248 - this.state.hitAreas[0].top, 0, 4, 40);
                        // When the list has a second column, its cursor strip is cleared as well,
                        // so a cursor left there by an earlier selection is wiped.
                        if (this.state.hitAreas[4] != null && this.state.hitAreas[4].left > 0) {
                            fillRect(canvas, this.state.hitAreas[4].left - 6, this.state.hitAreas[4].top, 14, 248 - this.state.hitAreas[4].top, 0, 4, 40);
                        }

                        drawImageSprite(canvas, 70, this.state.hitAreas[this.state.selectedIndex].left - 6, this.state.hitAreas[this.state.selectedIndex].top, 14, 14, 0, this.state.cursor % 6 * 14, 0);
                    }
                }

                // With no pending work, no title and iconId 0, the dialog hands control on through
                // changeState(1).
                if (!this.state.busy2 && this.state.titleBytes == null && this.state.iconId == 0) {
                    this.state.changeState(1);
                }
            }
        }
    }

    /**
     * Draws the item menu. Its full layout runs only when armed is 0 and panelY is 20; otherwise
     * drawSidePanel draws it. The layout fills hitAreas with one entry per row shown and sets
     * armed to 1 when it finishes.
     */
    private void drawItemMenu(Canvas canvas) {
        // needsUpdate forces the layout to be rebuilt on this frame.
        if (this.state.needsUpdate) {
            this.state.armed = 0;
        }

        String strText;
        if (this.state.armed != 0 || this.state.panelY != 20) {
            this.drawSidePanel(canvas);
        } else {
            this.state.hitAreas = new HitArea2[200];
            int textColor = Color.rgb(255, 255, 255);
            int cursorColor = Color.rgb(255, 255, 0);
            Rect screenRect = new Rect(0, 0, this.screenWidth, 320);
            int panelTop = this.state.panelY;
            Rect listRect = new Rect(5, 0, 235, 320);

            fillRect(canvas, 0, panelTop + 80, 240, 150, 0, 0, 0);

            this.drawImage(canvas, 56, 0, this.state.panelY, 0);
            this.drawImage(canvas, 56, 120, this.state.panelY, Palette.frameDark);

            this.drawImage(canvas, 56, 0, this.state.panelY + 215, GameData.sharedIntB);
            this.drawImage(canvas, 56, 120, this.state.panelY + 215, Palette.frameLight);

            this.drawImage(canvas, 58, 116, this.state.panelY + 1, 0);
            // mark the open tab and clear its flag
            if (this.state.chatFlag == 0) {
                switch (this.state.chatState) {
                    case 0:
                        this.drawImageAt(canvas, 59, 206, this.state.panelY + 3, 0);
                        if ((this.state.menuFlags & 8) != 0) {
                            this.state.menuFlags -= 8;
                        }
                        break;
                    case 1:
                        this.drawImageAt(canvas, 59, 118, this.state.panelY + 3, 0);
                        if ((this.state.menuFlags & 1) != 0) {
                            --this.state.menuFlags;
                        }
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                        this.drawImageAt(canvas, 59, 147, this.state.panelY + 3, 0);
                        if ((this.state.menuFlags & 2) != 0) {
                            this.state.menuFlags -= 2;
                        }
                        break;
                    case 5:
                        this.drawImageAt(canvas, 59, 176, this.state.panelY + 3, 0);
                        if ((this.state.menuFlags & 4) != 0) {
                            this.state.menuFlags -= 4;
                        }
                }
            }

            // tabs with a set flag are drawn in red
            int tabColor = (this.state.menuFlags & 1) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, GameData.encodedText72, 132, 25, screenRect, tabColor);

            tabColor = (this.state.menuFlags & 2) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, GameData.encodedText73, 160, 25, screenRect, tabColor);

            tabColor = (this.state.menuFlags & 4) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, GameData.encodedText74, 189, 25, screenRect, tabColor);

            tabColor = (this.state.menuFlags & 8) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, GameData.encodedText75, 219, 25, screenRect, tabColor);

            int rowColor = Color.rgb(255, 255, 255);
            int hitCount = 0;
            int listY = 0;
            int listIndex = 0;

            while (true) {
                // Rows stop once the entries run out or the next row would start at or below y
                // 280. The footer labels are drawn only here, so they always come after the list.
                if (listIndex >= this.state.entryCount || listY + 46 >= 280) {
                    screenRect = new Rect(0, 0, 240, 320);
                    textColor = Color.rgb(255, 255, 255);
                    Color.rgb(255, 0, 0);
                    drawTitledLabel(canvas, GameData.encodedText79, 168, 291, screenRect);
                    drawTitledLabel(canvas, GameData.encodedText05, 8, 291, screenRect);
                    // The third footer label shows on every tab except the one for chatState 0.
                    if (this.state.chatState != 0) {
                        drawTitledLabel(canvas, GameData.encodedText90, 89, 291, screenRect);
                    }

                    this.state.needsUpdate = false;
                    this.state.armed = 1;
                    break;
                }

                // Only entries of the open tab with a positive count and description text are
                // listed. The rest take no hit area and no space.
                if (this.state.skillButtons[listIndex].kind == this.state.chatState && this.state.skillButtons[listIndex].count > 0 && this.state.skillButtons[listIndex].textBytes != null) {
                    byte[] fullText = BattleController.concatBytes(BattleController.concatBytes(this.state.skillButtons[listIndex].titleBytes, this.state.skillButtons[listIndex].nameBytes), this.state.skillButtons[listIndex].textBytes);
                    drawByteText(canvas, this.state.skillButtons[listIndex].titleBytes, 3, listY + 46, screenRect, rowColor);
                    drawByteText(canvas, this.state.skillButtons[listIndex].nameBytes, 35, listY + 46, screenRect, cursorColor);
                    int nameLen = BattleController.countLinesA(this.state.skillButtons[listIndex].nameBytes);
                    this.state.hitAreas[hitCount] = new HitArea2();
                    // hitCount counts shown rows only, so index maps each hit area back to its
                    // skillButtons slot.
                    this.state.hitAreas[hitCount].index = listIndex;
                    this.state.hitAreas[hitCount].left = 45;
                    this.state.hitAreas[hitCount].top = listY + 46;
                    // The name's hit area runs from x 45 to 50 past the value countLinesA returns
                    // for the name.
                    this.state.hitAreas[hitCount].right = nameLen + 50;
                    this.state.hitAreas[hitCount].bottom = listY + 46 + 14;
                    ++hitCount;
                    byte[] showBytes = null;
                    strText = "";
                    if (this.state.skillButtons[listIndex].textBytes != null) {
                        try {
                            // If gb2312 decoding fails, strText stays empty and the raw textBytes
                            // are drawn without padding.
                            strText = new String(this.state.skillButtons[listIndex].textBytes, "gb2312");
                        } catch (UnsupportedEncodingException decodeError) {
                            decodeError.printStackTrace();
                        }
                    }
                    // indent the description past the name drawn in front of it
                    if (strText.length() > 0 && nameLen > 0) {
                        String trim;
                        try {
                            // The pad width is 6 smaller when Config.soundOn is false. If
                            // re-encoding fails, showBytes stays null and that null is passed to
                            // drawText.
                            if (Config.soundOn) {
                                trim = padLeft(strText, nameLen + 43, 6);
                            } else {
                                trim = padLeft(strText, nameLen + 43 - 6, 6);
                            }
                            showBytes = trim.getBytes("gb2312");
                        } catch (UnsupportedEncodingException encodeError) {
                            encodeError.printStackTrace();
                        }
                    } else {
                        showBytes = this.state.skillButtons[listIndex].textBytes;
                    }

                    this.drawText(canvas, showBytes, 5, listY + 46, listRect, textColor);
                    // The row height comes from title, name and description measured together at
                    // 230 pixels, 14 pixels a line. A description that wraps therefore pushes the
                    // next row down.
                    listY += BattleController.countLinesGb(fullText, 230) * 14;
                }

                ++listIndex;
            }
        }
    }
}
