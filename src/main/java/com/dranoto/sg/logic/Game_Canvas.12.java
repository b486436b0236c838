package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.common.Rect;
import com.dranoto.sg.connection.Config;

/**
 * Surface view that paints the battle screen; update() builds one frame from the fields of the
 * BattleController in state.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public int screenWidth = Config.density;

    SurfaceHolder holder;
    public BattleController state;
    Bitmap buffer = null;
    Bitmap bitmapB = null;
    public boolean running;
    public boolean paused;

    /**
     * Paints one frame. It takes a fast path through drawMenu or repaints the upper panel in full,
     * then refreshes the message strip, timer and turn banner as their own flags ask. needRedraw
     * and cursorMoved are read several times here and are cleared only at the very end.
     */
    private void update(Canvas canvas) {
        // Fast path. A full repaint happens when cursor is 0 or 1, when either one-shot flag is
        // set, or on every 25th cursor tick while screenKind is 0 and pendingShort is not 1. For
        // example, cursor 50 repaints in full and cursor 51 takes drawMenu.
        if (state.cursor >= 2 && !state.needRedraw && !state.cursorMoved && (state.cursor % 25 != 0
                || state.screenKind != 0 || LogicConstants.pendingShort == 1)) {
            drawMenu(canvas);
        } else {
            int fontColor = Color.rgb(255, 255, 255);
            Rect area2 = new Rect(0, 0, screenWidth, 320);
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            fillRect(canvas, 0, 20, 240, 5, 167, 84, 29);
            // The static frame art is drawn only on the first tick or on a forced redraw. Other
            // frames draw over what is already there.
            if (state.cursor == 1 || state.needRedraw) {
                drawImage(canvas, 1, 0, 25, 0);
                drawImage(canvas, 2, 0, 99, 0);
                drawImage(canvas, 3, 102, 99, 0);
                drawImage(canvas, 4, 3, 174, 0);
                fillRect(canvas, 3, 99, 100, 75, 38, 23, 4);
                strokeRect(canvas, 3, 99, 100, 75, 251, 196, 4);
            }
            drawImage(canvas, 5, 107, 25, 0);
            drawImage(canvas, 6, 107, 65, 0);
            drawImage(canvas, 7, 107, 105, 0);
            drawImage(canvas, 8, 107, 145, 0);
            drawImage(canvas, 9, 107, 153, 0);

            drawAnimatedIcon(canvas, area2, fontColor);
            if (state.cursor == 1 || state.needRedraw) {
                switch (state.currentTab) {
                    case 1:
                        // On tab 1 the info and item panels are shown only while inventory.count
                        // is below 100.
                        if (state.inventory.count < 100) {
                            drawInfoPanel(canvas, area2, fontColor);
                            drawItemPanel(canvas, area2, fontColor);
                        }
                        break;
                    case 2:
                        drawInfoPanel(canvas, area2, fontColor);
                        drawItemPanel(canvas, area2, fontColor);
                        break;
                    case 3:
                        drawInfoPanel(canvas, area2, fontColor);
                        break;
                    case 4:
                        drawInfoPanel(canvas, area2, fontColor);
                        drawItemPanel(canvas, area2, fontColor);
                        break;
                }
            }

            drawStateIcon(canvas);
            // Draws row separators every scrollStep pixels, starting at 25 and staying above 160.
            // With scrollStep 20 they fall at 45, 65, 85, 105, 125 and 145. The scrollStep != 0
            // test stops an endless loop.
            int i = 25;
            while ((state.scrollStep != 0) && (state.scrollStep + i < 160)) {
                i += state.scrollStep;
                drawLine(canvas, 109, i, 234, i, 214, 160, 92);
            }

            int l;
            int i1;
            int i2;
            int j2;
            int k3;
            int n;
            switch (state.currentTab) {
                case 1:
                    i2 = 27;
                    int i3 = Color.rgb(250, 0, 0);
                    int j3 = Color.rgb(0, 0, 0);
                    // Lists used skill slots up to the first unused one, at most 8. After the
                    // loop, l holds the number of used slots, which line 128 reads.
                    for (l = 0; (l < 8) && (state.skillSlots[l].used != 0); l++) {
                        if (l % 2 != 0) {
                            i1 = 203;
                        } else {
                            i1 = 176;
                        }
                        // actionType equal to the slot index highlights the left half of the row.
                        // actionType minus 10 equal to the slot index (10..17) highlights the
                        // right half. Row 0 is shifted 1 px down.
                        if (state.actionType == l) {
                            if (l == 0) {
                                j2 = i2 + 1;
                            } else {
                                j2 = i2;
                            }
                            drawImageSprite(canvas, 49, 109, j2, 30, 14, 0, 0, 0);
                            drawImageSprite(canvas, 49, 139, j2, 30, 14, 0, 0, 0);
                        } else if (state.actionType - 10 == l) {
                            if (l == 0) {
                                j2 = i2 + 1;
                            } else {
                                j2 = i2;
                            }
                            drawImageSprite(canvas, 49, 171, j2, 32, 14, 0, 0, 0);
                            drawImageSprite(canvas, 49, 203, j2, 31, 14, 0, 0, 0);
                        }
                        // Two dark copies offset by (+1,+1) and (+2,+2) are drawn first. The
                        // foreground text goes last so it stays on top of the shadow.
                        drawByteText(canvas, state.skillSlots[l].label, 116, i2 + 3 + 1, area2, j3);
                        drawByteText(canvas, state.skillSlots[l].label, 117, i2 + 3 + 2, area2, j3);
                        drawByteText(canvas, state.skillSlots[l].label, 115, i2 + 3, area2, fontColor);

                        // Kind 1 and kind 2 get the same badge but different outline colours and
                        // labels. Other kinds get no badge.
                        if (state.skillSlots[l].kind == 1) {
                            drawImageAt(canvas, 71, i1, i2 - 7, 0);
                            drawImageAt(canvas, 71, i1 + 16, i2 - 7, LogicConstants.sharedIntA);
                            i3 = Color.rgb(230, 0, 0);
                            drawOutlinedText(canvas, LogicConstants.encodedText85, i1 + 4, i2 + 3, area2, fontColor, i3);
                        } else if (state.skillSlots[l].kind == 2) {
                            drawImageAt(canvas, 71, i1, i2 - 7, 0);
                            drawImageAt(canvas, 71, i1 + 16, i2 - 7, LogicConstants.sharedIntA);
                            i3 = Color.rgb(0, 0, 230);
                            drawOutlinedText(canvas, LogicConstants.encodedText86, i1 + 4, i2 + 3, area2, fontColor, i3);
                        }

                        i2 += state.scrollStep;
                    }
                    // hasReserve is recomputed every frame. It is 1 only while the extra button
                    // below is on screen.
                    state.hasReserve = 0;
                    // The extra button appears when fewer than 6 skill slots are used and
                    // menuState2.rowCount is below 15. actionType -9 selects it while tab 1 is
                    // open.
                    if ((l < 6) && (state.menuState2.rowCount < 15)) {
                        drawImageSprite(canvas, 91, 124, 115, 50, 24, 0, 0, 0);
                        drawImageSprite(canvas, 91, 174, 115, 50, 24, 0, 15, 0);
                        j3 = Color.rgb(10, 10, 10);
                        drawByteText(canvas, LogicConstants.encodedText47, 136, 120, area2, fontColor);
                        state.hasReserve = 1;
                        if ((state.actionType == -9) && (state.currentTab == 1)) {
                            strokeRect(canvas, 123, 114, 102, 26, 255, 246, 0);
                        }
                    }
                    break;
                case 2:
                    i2 = 29;
                    j2 = Color.rgb(0, 0, 0);
                    // Items go in two columns, x 110 and x 172. The row advances only after an odd
                    // index, so items 0 and 1 share y 29 and items 2 and 3 sit at 29 + scrollStep.
                    for (j3 = 0; (j3 < 12) && (state.itemSlots[j3].used != 0); j3++) {
                        if (j3 % 2 != 0) {
                            k3 = 172;
                        } else {
                            k3 = 110;
                        }
                        if (state.actionType == j3) {
                            // Highlights for rows after the first are lifted 1 px.
                            if (j3 > 1) {
                                l = i2 - 1;
                            } else {
                                l = i2;
                            }
                            if (j3 % 2 != 0) {
                                drawImageAt(canvas, 49, 171, l, 0);
                                drawImageAt(canvas, 49, 202, l, 0);
                            } else {
                                drawImageAt(canvas, 49, 109, l, 0);
                                drawImageAt(canvas, 49, 140, l, 0);
                            }
                        }
                        // itemSlots[].kind indexes shortTableA directly, so it must be a valid
                        // index into that table.
                        drawImageAt(canvas, LogicConstants.shortTableA[state.itemSlots[j3].kind], k3, i2, 0);
                        drawByteText(canvas, state.itemSlots[j3].label, k3 + 24, i2 + 6, area2, j2);
                        drawByteText(canvas, state.itemSlots[j3].label, k3 + 25, i2 + 7, area2, j2);
                        drawByteText(canvas, state.itemSlots[j3].label, k3 + 23, i2 + 5, area2, fontColor);

                        if (j3 % 2 != 0) {
                            i2 += state.scrollStep;
                        }
                    }
                    break;
                case 3:
                    j2 = Color.rgb(0, 0, 0);
                    i1 = 0;
                    // A fresh array each frame means no row codes remain from the last frame.
                    // Entries that are not filled stay 0, which matches no case below.
                    state.bagTypes = new byte[6];
                    int i4 = Color.rgb(250, 250, 230);
                    // While a pick is pending and nothing is selected, the selection falls to
                    // pickDefault.
                    if ((state.pendingPick > 0) && (state.actionType < 0)) {
                        state.actionType = state.pickDefault;
                    }
                    int l4;
                    // Each shown row records its slot kind in bagTypes
                    if (state.inventory.weaponOn != 0) {
                        if (state.actionType == i1) {
                            drawImageAt(canvas, 49, 109, 29, 0);
                            drawImageAt(canvas, 49, 140, 29, 0);
                            drawImageAt(canvas, 49, 171, 29, 0);
                            drawImageAt(canvas, 49, 202, 29, 0);
                        }
                        drawImageAt(canvas, 54, 115, 30, 0);
                        drawImageAt(canvas, LogicConstants.shortTableB[state.inventory.weaponKind], 137, 29, 0);
                        drawByteText(canvas, state.inventory.weaponText, 171, 34, area2, j2);
                        drawByteText(canvas, state.inventory.weaponText, 172, 35, area2, j2);
                        drawByteText(canvas, state.inventory.weaponText, 170, 33, area2, i4);
                        n = 30 + state.scrollStep;
                        state.bagTypes[0] = 4;
                        i1 = 1;
                    } else {
                        n = 30;
                    }
                    if (state.inventory.armorOn != 0) {
                        if (state.actionType == i1) {
                            // A highlight on any row after the first sits 2 px above the row. On
                            // the first row it sits 1 px above.
                            if (i1 > 0) {
                                l4 = n - 2;
                            } else {
                                l4 = n - 1;
                            }
                            drawImageAt(canvas, 49, 109, l4, 0);
                            drawImageAt(canvas, 49, 140, l4, 0);
                            drawImageAt(canvas, 49, 171, l4, 0);
                            drawImageAt(canvas, 49, 202, l4, 0);
                        }
                        drawImageAt(canvas, 55, 115, n, 0);
                        drawImageAt(canvas, LogicConstants.shortTableB[state.inventory.armorKind], 137, n - 1, 0);
                        drawByteText(canvas, state.inventory.armorText, 171, n + 4, area2, j2);
                        drawByteText(canvas, state.inventory.armorText, 172, n + 5, area2, j2);
                        drawByteText(canvas, state.inventory.armorText, 170, n + 3, area2, i4);
                        n += state.scrollStep;
                        state.bagTypes[i1] = 3;
                        i1++;
                    }
                    if (state.inventory.helmOn != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                l4 = n - 2;
                            } else {
                                l4 = n - 1;
                            }
                            drawImageAt(canvas, 49, 109, l4, 0);
                            drawImageAt(canvas, 49, 140, l4, 0);
                            drawImageAt(canvas, 49, 171, l4, 0);
                            drawImageAt(canvas, 49, 202, l4, 0);
                        }
                        drawImageAt(canvas, 55, 115, n, LogicConstants.sharedIntA);
                        drawImageAt(canvas, LogicConstants.shortTableB[state.inventory.helmKind], 137, n - 1, 0);
                        drawByteText(canvas, state.inventory.helmText, 171, n + 4, area2, j2);
                        drawByteText(canvas, state.inventory.helmText, 172, n + 5, area2, j2);
                        drawByteText(canvas, state.inventory.helmText, 170, n + 3, area2, i4);
                        n += state.scrollStep;
                        state.bagTypes[i1] = 1;
                        i1++;
                    }
                    if (state.inventory.bootsOn != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                l4 = n - 2;
                            } else {
                                l4 = n - 1;
                            }
                            drawImageAt(canvas, 49, 109, l4, 0);
                            drawImageAt(canvas, 49, 140, l4, 0);
                            drawImageAt(canvas, 49, 171, l4, 0);
                            drawImageAt(canvas, 49, 202, l4, 0);
                        }
                        drawImageAt(canvas, 54, 115, n, LogicConstants.sharedIntB);
                        drawImageAt(canvas, LogicConstants.shortTableB[state.inventory.bootsKind], 137, n - 1, 0);
                        drawByteText(canvas, state.inventory.bootsText, 171, n + 4, area2, j2);
                        drawByteText(canvas, state.inventory.bootsText, 172, n + 5, area2, j2);
                        drawByteText(canvas, state.inventory.bootsText, 170, n + 3, area2, i4);
                        n += state.scrollStep;
                        state.bagTypes[i1] = 2;
                        i1++;
                    }
                    // Ring is the last row, so i1 is not advanced after it. Its icon and text also
                    // start further left, since no frame sprite comes before them.
                    if (state.inventory.ringOn != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                l4 = n - 2;
                            } else {
                                l4 = n - 1;
                            }
                            drawImageAt(canvas, 49, 109, l4, 0);
                            drawImageAt(canvas, 49, 140, l4, 0);
                            drawImageAt(canvas, 49, 171, l4, 0);
                            drawImageAt(canvas, 49, 202, l4, 0);
                        }
                        drawImageAt(canvas, LogicConstants.shortTableB[state.inventory.ringKind], 120, n - 1, 0);
                        drawByteText(canvas, state.inventory.ringText, 151, n + 4, area2, j2);
                        drawByteText(canvas, state.inventory.ringText, 152, n + 5, area2, j2);
                        drawByteText(canvas, state.inventory.ringText, 150, n + 3, area2, i4);
                        n += state.scrollStep;
                        state.bagTypes[i1] = 9;
                    }

                    drawImageSprite(canvas, 1, 0, 65, 107, 18, 0, 0, 56);
                    drawImage(canvas, 145, 3, 79, 0);
                    i4 = Color.rgb(250, 250, 230);
                    // The card image fills 99x75 at (3,99). Hot rects and markers below are stored
                    // relative to it and are shifted by +3/+99 to reach the screen.
                    if (state.iconLeft != null) {
                        drawBitmapScaled(canvas, state.iconLeft, 3, 99, 99, 75, 0);
                    } else {
                        drawImage(canvas, 148, 3, 99, 0);
                    }
                    // Each cardKind maps to its own caption. Kinds 56, 58 and 1 share one caption
                    // drawn 6 px further left, and unlisted kinds get the default caption.
                    switch (state.inventory.cardKind) {
                        default:
                            drawByteText(canvas, LogicConstants.encodedText139, 41, 83, area2, i4);
                            break;
                        case 56:
                        case 58:
                        case 1:
                            drawByteText(canvas, LogicConstants.encodedText140, 35, 83, area2, i4);
                            break;
                        case 23:
                            drawByteText(canvas, LogicConstants.encodedText142, 41, 83, area2, i4);
                            break;
                        case 39:
                            drawByteText(canvas, LogicConstants.encodedText143, 41, 83, area2, i4);
                            break;
                        case 40:
                            drawByteText(canvas, LogicConstants.encodedText144, 41, 83, area2, i4);
                            break;
                        case 41:
                            drawByteText(canvas, LogicConstants.encodedText145, 41, 83, area2, i4);
                            break;
                        case 42:
                            drawByteText(canvas, LogicConstants.encodedText146, 41, 83, area2, i4);
                            break;
                        case 43:
                            drawByteText(canvas, LogicConstants.encodedText147, 41, 83, area2, i4);
                            break;
                        case 44:
                            drawByteText(canvas, LogicConstants.encodedText148, 41, 83, area2, i4);
                            break;
                        case 45:
                            drawByteText(canvas, LogicConstants.encodedText149, 41, 83, area2, i4);
                            break;
                        case 46:
                            drawByteText(canvas, LogicConstants.encodedText150, 41, 83, area2, i4);
                            break;
                        case 47:
                            drawByteText(canvas, LogicConstants.encodedText151, 41, 83, area2, i4);
                            break;
                        case 48:
                            drawByteText(canvas, LogicConstants.encodedText152, 41, 83, area2, i4);
                            break;
                        case 49:
                            drawByteText(canvas, LogicConstants.encodedText153, 41, 83, area2, i4);
                            break;
                        case 50:
                            drawByteText(canvas, LogicConstants.encodedText154, 41, 83, area2, i4);
                            break;
                        case 51:
                            drawByteText(canvas, LogicConstants.encodedText155, 41, 83, area2, i4);
                            break;
                        case 52:
                            drawByteText(canvas, LogicConstants.encodedText156, 41, 83, area2, i4);
                            break;
                        case 53:
                            drawByteText(canvas, LogicConstants.encodedText157, 41, 83, area2, i4);
                            break;
                        case 54:
                            drawByteText(canvas, LogicConstants.encodedText158, 41, 83, area2, i4);
                            break;
                    }
                    // Position marks are drawn only when a card kind is set and its image is
                    // present.
                    if ((state.inventory.cardKind != 0) && (state.iconLeft != null)) {
                        short w2 = 0;
                        short h2 = 0;
                        if ((state.inventory.selX != 0) || (state.inventory.selY != 0)) {
                            drawImageAt(canvas, 147, state.inventory.selX - 1, state.inventory.selY + 97, 0);
                        }
                        // With a row selected, the mark uses that slot's stored coordinates, and
                        // only if the slot is still on. With no row selected, it falls back to
                        // inventory.selX/selY.
                        if (state.actionType >= 0) {
                            switch (state.bagTypes[state.actionType]) {
                                case 1:
                                    if (state.inventory.helmOn != 0) {
                                        w2 = state.inventory.helmValue;
                                        h2 = state.inventory.helmExtra;
                                    }
                                    break;
                                case 2:
                                    if (state.inventory.bootsOn != 0) {
                                        w2 = state.inventory.bootsValue;
                                        h2 = state.inventory.bootsExtra;
                                    }
                                    break;
                                case 3:
                                    if (state.inventory.armorOn != 0) {
                                        w2 = state.inventory.armorValue;
                                        h2 = state.inventory.armorExtra;
                                    }
                                    break;
                                case 4:
                                    if (state.inventory.weaponOn != 0) {
                                        w2 = state.inventory.weaponValue;
                                        h2 = state.inventory.weaponExtra;
                                    }
                                    break;
                                case 9:
                                    if (state.inventory.ringOn != 0) {
                                        w2 = state.inventory.ringValue;
                                        h2 = state.inventory.ringExtra;
                                    }
                                    break;
                            }
                        } else {
                            w2 = state.inventory.selX;
                            h2 = state.inventory.selY;
                        }
                        // The slot has no coordinates, so its frame sprite is drawn at a fixed
                        // spot instead. bagTypes[actionType] is reached only when actionType >= 0:
                        // with a negative actionType, w2/h2 equal selX/selY, and the inner test
                        // then fails.
                        if ((w2 == 0) && (h2 == 0)) {
                            if ((state.inventory.selX != 0) || (state.inventory.selY != 0)) {
                                switch (state.bagTypes[state.actionType]) {
                                    case 1:
                                        if (state.inventory.helmOn != 0) {
                                            drawImageAt(canvas, 55, 83, 127, LogicConstants.sharedIntA);
                                        }
                                        break;
                                    case 2:
                                        if (state.inventory.bootsOn != 0) {
                                            drawImageAt(canvas, 54, 43, 155, LogicConstants.sharedIntB);
                                        }
                                        break;
                                    case 3:
                                        if (state.inventory.armorOn != 0) {
                                            drawImageAt(canvas, 55, 5, 127, 0);
                                        }
                                        break;
                                    case 4:
                                        if (state.inventory.weaponOn != 0) {
                                            drawImageAt(canvas, 54, 43, 101, 0);
                                        }
                                        break;
                                    case 9:
                                        if (state.inventory.ringOn != 0)
                                            break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            drawImageSprite(canvas, 146, w2 - 2, h2 + 88, 11, 11, 0, 0, 0);
                        }
                    }
                    if ((state.inventory.cardKind != 0) && (state.iconLeft != null)) {
                        // Hot rects are drawn only while hotMode is 1. Each one gets a yellow line
                        // from its top-left to its bottom-right corner and a 3x3 red dot centred
                        // on the end point.
                        for (int k5 = 0; k5 < state.hotCount; k5++) {
                            if (state.hotMode == 1) {
                                drawLine(canvas, state.hotRects[k5].left + 3, state.hotRects[k5].top + 99,
                                        state.hotRects[k5].right + 3, state.hotRects[k5].bottom + 99, 255, 255, 0);
                                fillRect(canvas, state.hotRects[k5].right - 1 + 3,
                                        state.hotRects[k5].bottom - 1 + 99, 3, 3, 255, 0, 0);
                            }
                        }

                        // Each marker kind takes a different frame of sprite 283 (source x 0, 15,
                        // 29, 34; widths 15, 14, 5, 9). The frame is drawn 15 px above the point
                        // and centred on it by subtracting about half its width. A 3x3 dot in the
                        // kind's colour marks the exact point. Kinds other than 1..4 are not
                        // drawn.
                        for (int k5 = 0; k5 < state.markerCount; k5++) {
                            if (state.markerKinds[k5] == 1) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 7 + 3, state.markerY[k5] - 15 + 99, 15, 14, 0, 0, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 0, 247, 206);
                            } else if (state.markerKinds[k5] == 2) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 7 + 3, state.markerY[k5] - 15 + 99, 14, 14, 0, 15, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 132, 247, 16);
                            } else if (state.markerKinds[k5] == 3) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 2 + 3, state.markerY[k5] - 15 + 99, 5, 14, 0, 29, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 255, 239, 0);
                            } else if (state.markerKinds[k5] == 4) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 4 + 3, state.markerY[k5] - 15 + 99, 9, 14, 0, 34, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 165, 0, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    j2 = Color.rgb(0, 0, 0);
                    n = 29;
                    // Three columns at x 112, 156 and 200. The row advances after every third
                    // entry, so entry 4 lands in column 1, row 1. Listing stops at slotLimit or at
                    // the first unused slot.
                    for (i1 = 0; (i1 < state.slotLimit) && (state.petSlots[i1].used != 0); i1++) {
                        if (i1 % 3 == 1) {
                            k3 = 112 + 44;
                        } else {
                            k3 = 112;
                        }
                        if (i1 % 3 == 2) {
                            k3 += 88;
                        }
                        if (state.actionType == i1) {
                            // Highlights below the first row are lifted 1 px.
                            if (i1 > 2) {
                                l = n - 1;
                            } else {
                                l = n;
                            }
                            drawImageSprite(canvas, 49, k3 - 4, l, 20, 19, 0, 0, 0);
                            drawImageSprite(canvas, 49, k3 - 4 + 20, l, 20, 19, 0, 0, 0);
                        }
                        drawImageAt(canvas, 61, k3 + 4, n, 0);
                        drawByteText(canvas, state.petSlots[i1].label, k3 + 1, n + 3 + 1, area2, j2);
                        drawByteText(canvas, state.petSlots[i1].label, k3 + 2, n + 3 + 2, area2, j2);
                        drawByteText(canvas, state.petSlots[i1].label, k3, n + 3, area2, fontColor);
                        if (i1 % 3 == 2) {
                            n += state.scrollStep;
                        }
                    }
                    break;
            }

            // Four tab buttons along y 178 at x 0, 60, 120 and 180. A tab with nothing in it
            // (hasItemV, buildingCount or flagCount equal to 0) shows its disabled image. The open
            // tab uses image 64 and the others use 62. Tab 4 is never disabled, and tab 1 has no
            // label sprite.
            if ((state.cursor == 1) || (state.needRedraw)) {
                if (state.hasItemV == 0) {
                    drawImage(canvas, 66, 0, 178, 0);
                } else if (state.currentTab == 1) {
                    drawImage(canvas, 64, 0, 178, 0);
                } else {
                    drawImage(canvas, 62, 0, 178, 0);
                }
                if (state.buildingCount == 0) {
                    drawImage(canvas, 67, 60, 178, 0);
                } else if (state.currentTab == 2) {
                    drawImage(canvas, 64, 60, 178, 0);
                    drawImageSprite(canvas, 65, 63, 182, 54, 22, 0, 0, 0);
                } else {
                    drawImage(canvas, 62, 60, 178, 0);
                    drawImageSprite(canvas, 63, 64, 183, 51, 19, 0, 0, 0);
                }
                if (state.flagCount == 0) {
                    drawImage(canvas, 68, 120, 178, 0);
                } else if (state.currentTab == 3) {
                    drawImage(canvas, 64, 120, 178, 0);
                    drawImageSprite(canvas, 65, 123, 182, 54, 22, 0, 0, 22);
                } else {
                    drawImage(canvas, 62, 120, 178, 0);
                    drawImageSprite(canvas, 63, 124, 183, 51, 19, 0, 0, 19);
                }
                if (state.currentTab == 4) {
                    drawImage(canvas, 64, 180, 178, 0);
                    drawImageSprite(canvas, 65, 183, 182, 54, 22, 0, 0, 44);
                } else {
                    drawImage(canvas, 62, 180, 178, 0);
                    drawImageSprite(canvas, 63, 184, 183, 51, 19, 0, 0, 38);
                }
            }
        }
        // The bottom strip is repainted on the first tick, on request, on forced redraw, or once
        // when phase is 1. Phase 1 is consumed here by dropping it to 0. A phase above 1 shows the
        // timer in place of the message icons.
        if ((state.cursor == 1) || (state.needsUpdate) || (state.needRedraw) || (state.phase == 1)) {
            if (state.phase <= 1) {
                if (state.phase == 1) {
                    state.phase = 0;
                }

                int colorMsg = Color.rgb(160, 171, 255);
                Rect area4 = new Rect(0, 208, 240, 25);
                // Clears everything from y 208 to the bottom before the icons are redrawn.
                fillRect(canvas, 0, 208, 240, 112, 0, 0, 0);
                int i1 = 3;
                // Up to 8 message icons, 25 px apart from x 3, stopping at the first message whose
                // level is not positive.
                for (int l = 0; (l < 8) && (state.messages[l].level > 0); l++) {
                    int spriteId = 92;
                    // The icon depends on kind % 10 (1..3) and on the flagged bit. A priority of
                    // 50 or more picks the second icon set. Any other kind keeps sprite 92.
                    if (state.messages[l].priority < 50) {
                        switch (state.messages[l].kind % 10) {
                            case 1:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 92;
                                } else {
                                    spriteId = 95;
                                }
                                break;
                            case 2:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 93;
                                } else {
                                    spriteId = 96;
                                }
                                break;
                            case 3:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 94;
                                } else {
                                    spriteId = 97;
                                }
                                break;
                        }
                    } else {
                        switch (state.messages[l].kind % 10) {
                            case 1:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 98;
                                } else {
                                    spriteId = 101;
                                }
                                break;
                            case 2:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 99;
                                } else {
                                    spriteId = 102;
                                }
                                break;
                            case 3:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 100;
                                } else {
                                    spriteId = 103;
                                }
                                break;
                            default:
                                spriteId = 92;
                                break;
                        }
                    }
                    drawImageAt(canvas, spriteId, i1, 211, 0);
                    i1 += 25;
                }
                drawByteText(canvas, state.hintBytes, 178, 217, area4, colorMsg);
            } else {
                drawTimer(canvas);
            }
            drawCards(canvas);
            // needsUpdate is cleared only after the strip and cards are drawn, so a request made
            // before this point is served in this frame.
            LogicConstants.pendingFlag = true;
            state.needsUpdate = false;
        }

        // When the strip was not repainted above, the timer is still refreshed on every 5th cursor
        // tick while phase is above 1 on the plain screen (screenKind 0, battleType 0,
        // pendingShort 0).
        if ((state.phase > 1) && (state.cursor % 5 == 0) && (state.screenKind == 0) && (state.battleType == 0) && (LogicConstants.pendingShort == 0)) {
            drawTimer(canvas);
        }

        if ((state.inputType == 1) && (state.battleType > 0) && (LogicConstants.pendingShort == 0)) {
            drawTurnBanner(canvas);
        }
        // One-shot flags are cleared last, because every section above tests them within the same
        // frame.
        if (state.needRedraw) {
            state.needRedraw = false;
        }
        if (state.cursorMoved) {
            state.cursorMoved = false;
        }
    }

}
