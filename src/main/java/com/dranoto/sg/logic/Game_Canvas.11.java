package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.model.HitArea2;
import com.dranoto.sg.model.MapTile;
import com.dranoto.sg.model.Rect;
import com.dranoto.sg.model.SpriteFrameSet;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;

/**
* Game_Canvas 游戏主画布。
*/



public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
  /**
   * These are copied from Config once, when the class loads. Later changes to Config.offsetX or
   * offsetY are not seen here.
   */
  public static float scaleX = Config.offsetX;
  public static float scaleY = Config.offsetY; 
  public static boolean needsRedraw = false;
  Bitmap buffer = null;
  public boolean paused;
  public boolean active;
  public int offsetX = 0, offsetY = 0;
  public int frameCount = 0;
  public boolean clipActive = false;
  public boolean isDragging = false;
  public int scrollOffset = 0;
  SurfaceHolder holder;
  public BattleController state;
  /**
   * Draws the battle screen for the current battleState and phase2. It also rebuilds menuHitAreas
   * and fills hitAreas2, so input that reads them sees what was last drawn.
   */
  private void drawScene2(Canvas canvas) {
        // Only screenKind 0 is drawn here. Any other value leaves the canvas untouched.
        if (state.screenKind != 0) {
            return;
        }
        // battleState 0, 1, 2, 3 and 9 are handled. Other values draw nothing.
        switch (state.battleState) {
            case 0: {
                Rect rect = new Rect(0, 0, 240, 320);
                fillRect(canvas, 0, 120, 240, 25, 0, 0, 0);
                // cursor % 10 steps the grey from 50 to 230 in steps of 20 and wraps every 10
                // ticks.
                int rgb = Color.rgb(50 + (state.cursor % 10) * 20, 50 + (state.cursor % 10) * 20, 50 + (state.cursor % 10) * 20);
                drawByteText(canvas, Res.loadingText, 80, 126, rect, rgb);
                return;
            }
            case 1: {
                drawScreen2(canvas);
                drawEffects(canvas);
                updateAndDrawUnits(canvas);
                drawTimer2(canvas);
                drawStatusIcons(canvas);
                drawBuffIcons(canvas);
                // phase2 values 1, 3, 4 and 5 all show only the countdown.
                switch (state.phase2) {
                    case 0: {
                        if (state.cursor > 10 && state.dirty != 0) {
                            int textColor = Color.rgb(250, 250, 250);
                            int outlineColor = Color.rgb(250, 0, 0);
                            Rect rect = new Rect(0, 0, 240, 320);
                            if (state.fightPhase == 0 || state.fightPhase == -1) {
                                // Seven rows 16 px apart from y 84, alternating between x 88 and
                                // 120. Each label sits 4 px right and 10 px down from its row,
                                // e.g. label 0 at 92, 94.
                                drawImageAt(canvas, 71, 88, 84, 0);
                                drawImageAt(canvas, 71, 120, 100, 0);
                                drawImageAt(canvas, 71, 88, 116, 0);
                                drawImageAt(canvas, 71, 120, 132, 0);
                                drawImageAt(canvas, 71, 88, 148, 0);
                                drawImageAt(canvas, 71, 120, 164, 0);
                                drawImageAt(canvas, 71, 88, 180, 0);

                                // When sound is on or the width is 320, the mirrored halves move 1
                                // px left.
                                int i = ((Config.soundOn || Config.width == 320) ? 1 : 0);
                                
                                // The mirrored copies at x + 16 complete each row's background.
                                drawImageAt(canvas, 71, 104 - i, 84, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 136 - i, 100, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 104 - i, 116, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 136 - i, 132, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 104 - i, 148, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 136 - i, 164, Res.mirrorTransform);
                                drawImageAt(canvas, 71, 104 - i, 180, Res.mirrorTransform);
                                // For each label, the selected slot (statSlotA) gets a red
                                // outline. Other slots get black, with grey text when bit 1 <<
                                // slot of flagMask is set. Extra grey conditions: slot 1 with no
                                // active bonus, slot 2 with no items, and slots 4 and 5 unless
                                // heroIndex is 6.
                                if (state.statSlotA == 0) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.flagMask & 1) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel0, 92, 94, rect, textColor, outlineColor);
                                if (state.statSlotA == 1) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.activeBonusCount == 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.flagMask & 2) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel1, 124, 110, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.statSlotA == 2) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.itemCount == 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.flagMask & 4) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel2, 92, 126, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.statSlotA == 3) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.flagMask & 8) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel3, 124, 142, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.statSlotA == 4) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.heroIndex != 6) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.flagMask & 16) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel4, 92, 158, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.statSlotA == 5) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.heroIndex != 6) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.flagMask & 32) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel5, 124, 174, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.statSlotA == 6) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.flagMask & 64) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, Res.commandLabel6, 92, 190, rect, textColor, outlineColor);
                            } else if (state.fightPhase == 1) {
                                // fightPhase 1 offers two choices. The selected one gets a yellow
                                // back with black text.
                                drawImageSprite(canvas, 276, 87, 102, 66, 26, 0, 0, 0);
                                drawImageSprite(canvas, 276, 90, 142, 61, 24, 0, 66, 1);

                                int labelBack;
                                int labelColor;
                                if (state.statSlotA == 0) {
                                    labelBack = Color.rgb(246, 253, 129);
                                    labelColor = Color.rgb(0, 0, 0);
                                } else {
                                    labelBack = Color.rgb(0, 0, 0);
                                    labelColor = Color.rgb(250, 250, 250);
                                }
                                drawOutlinedText(canvas, Res.choiceLabel0, 99, 109, rect, labelColor, labelBack);

                                if (state.statSlotA == 1) {
                                    labelBack = Color.rgb(246, 253, 129);
                                    labelColor = Color.rgb(0, 0, 0);
                                } else {
                                    labelBack = Color.rgb(0, 0, 0);
                                    labelColor = Color.rgb(250, 250, 250);
                                }
                                drawOutlinedText(canvas, Res.choiceLabel1, 99, 148, rect, labelColor, labelBack);
                            } else {
                                // Any other fightPhase shows only the first choice, always
                                // highlighted.
                                drawImageSprite(canvas, 276, 87, 102, 66, 26, 0, 0, 0);
                                int labelBack = Color.rgb(246, 253, 129);
                                int labelColor = Color.rgb(0, 0, 0);
                                drawOutlinedText(canvas, Res.choiceLabel0, 99, 109, rect, labelColor, labelBack);
                            }
                            // Clearing dirty means the full menu is painted once per change. Later
                            // frames take the busy2 branch, which repaints only the selected
                            // label.
                            state.dirty = 0;
                        } else if (state.busy2) {
                            Rect rect = new Rect(0, 0, 240, 320);
                            // Alternates white and grey on odd and even cursor ticks. The
                            // positions match the labels drawn by the dirty branch.
                            int blinkColor = (state.cursor % 2 != 0 ? Color.rgb(250, 250, 250) : Color.rgb(100, 100, 100));
                            if (state.fightPhase == 0 || state.fightPhase == -1) {
                                switch (state.statSlotA) {
                                    case 0:
                                        drawByteText(canvas, Res.commandLabel0, 92, 94, rect, blinkColor);
                                        break;
                                    case 1:
                                    default:
                                        break;
                                    case 2:
                                        drawByteText(canvas, Res.commandLabel2, 92, 126, rect, blinkColor);
                                        break;
                                    case 3:
                                        drawByteText(canvas, Res.commandLabel3, 124, 142, rect, blinkColor);
                                        break;
                                    case 4:
                                        drawByteText(canvas, Res.commandLabel4, 92, 158, rect, blinkColor);
                                        break;
                                    case 5:
                                        drawByteText(canvas, Res.commandLabel5, 124, 174, rect, blinkColor);
                                        break;
                                    case 6:
                                        drawByteText(canvas, Res.commandLabel6, 92, 190, rect, blinkColor);
                                        break;
                                }
                            } else if (state.fightPhase == 1) {
                                switch (state.statSlotA) {
                                    case 0:
                                        drawByteText(canvas, Res.choiceLabel0, 99, 109, rect, blinkColor);
                                        break;
                                    case 1:
                                        break;
                                }
                            } else if (state.fightPhase == 2 || state.fightPhase == 4) {
                                // Phases 2 and 4 blink the single choice. Other values draw
                                // nothing here.
                                drawByteText(canvas, Res.choiceLabel0, 99, 109, rect, blinkColor);
                            }
                        }
                        break;
                    }
                    case 1: {
                        drawCountdown(canvas);
                        break;
                    }
                    case 2: {
                        Rect rect = new Rect(0, 0, 240, 320);

                        if (state.dirty != 0) {
                            // A new 200-entry array is built on every redraw, so only the rows
                            // written below hold hit areas. The box is 18 px per active bonus plus
                            // 39, e.g. 3 bonuses give 93 px.
                            state.menuHitAreas = new HitArea2[200];
                            fillRect(canvas, 81, 90, 78, state.activeBonusCount * 18 + 39, 30, 30, 30);
                            strokeRect(canvas, 82, 91, 76, state.activeBonusCount * 18 + 37, 250, 200, 0);
                            int itemColor = Color.rgb(250, 190, 0);
                            drawByteText(canvas, Res.commandListTitle, 96, 94, rect, itemColor);
                            int slot;
                            // At most 4 command rows, stopping at the first command id of 0 or
                            // less. Rows sit 18 px apart from y 108.
                            for (slot = 0; slot < 4; slot++) {
                                int y = 108 + slot * 18;
                                if (state.units[state.heroIndex].commands[slot] <= 0) {
                                    break;
                                }
                                // Ids with no case below, such as 2, 4 or anything above 19, keep
                                // the commandLabel0 text.
                                byte[] imgStr = Res.commandLabel0;
                                state.menuHitAreas[slot] = new HitArea2();
                                state.menuHitAreas[slot].left = 85;
                                state.menuHitAreas[slot].top = y;
                                state.menuHitAreas[slot].right = 155;
                                state.menuHitAreas[slot].bottom = y + 17;
                                state.menuHitAreas[slot].commandId = state.units[state.heroIndex].commands[slot];
                                if (state.slotIndex == slot) {
                                    itemColor = Color.rgb(250, 250, 0);
                                    fillRect(canvas, 85, y, 70, 17, 142, 0, 0);
                                } else {
                                    itemColor = Color.rgb(250, 250, 250);
                                    fillRect(canvas, 85, y, 70, 17, 90, 90, 90);
                                }
                                switch (state.units[state.heroIndex].commands[slot]) {
                                    case 1:
                                        imgStr = Res.commandName1;
                                        break;
                                    case 3:
                                        imgStr = Res.commandName3;
                                        break;
                                    case 5:
                                        imgStr = Res.commandName5;
                                        break;
                                    case 6:
                                        imgStr = Res.commandName6;
                                        break;
                                    case 7:
                                        imgStr = Res.commandName7;
                                        break;
                                    case 8:
                                        imgStr = Res.commandName8;
                                        break;
                                    case 9:
                                        imgStr = Res.commandName9;
                                        break;
                                    case 10:
                                        imgStr = Res.commandName10;
                                        break;
                                    case 11:
                                        imgStr = Res.commandName11;
                                        break;
                                    case 12:
                                        imgStr = Res.commandName12;
                                        break;
                                    case 13:
                                        imgStr = Res.commandName13;
                                        break;
                                    case 14:
                                        imgStr = Res.commandName14;
                                        break;
                                    case 15:
                                        imgStr = Res.commandName15;
                                        break;
                                    case 16:
                                        imgStr = Res.commandName16;
                                        break;
                                    case 17:
                                        imgStr = Res.commandName17;
                                        break;
                                    case 18:
                                        imgStr = Res.commandName18;
                                        break;
                                    case 19:
                                        imgStr = Res.commandName19;
                                        break;
                                }
                                drawByteText(canvas, imgStr, 96, y + 3, rect, itemColor);
                            }
                            // 列表末尾追加一项，命令编号为 0
                            int y = 108 + slot * 18;
                            // The back row takes the next free slot. With 2 commands it lands at
                            // slot 2, y 144, and its highlight follows slotIndex like the other
                            // rows.
                            state.menuHitAreas[slot] = new HitArea2();
                            state.menuHitAreas[slot].left = 85;
                            state.menuHitAreas[slot].top = y;
                            state.menuHitAreas[slot].right = 155;
                            state.menuHitAreas[slot].bottom = y + 17;
                            state.menuHitAreas[slot].commandId = 0;
                            if (state.slotIndex == slot) {
                                itemColor = Color.rgb(250, 250, 0);
                                fillRect(canvas, 85, y, 70, 17, 142, 0, 0);
                            } else {
                                itemColor = Color.rgb(250, 250, 250);
                                fillRect(canvas, 85, y, 70, 17, 90, 90, 90);
                            }
                            drawByteText(canvas, Res.backLabel, 107, y + 3, rect, itemColor);

                        }

                        break;
                    }
                    case 3: {
                        drawCountdown(canvas);
                        break;
                    }
                    case 4: {
                        drawCountdown(canvas);
                        break;
                    }
                    case 5: {
                        drawCountdown(canvas);
                        break;
                    }
                }
                // The selection marker switches between source x 0 and 22 on cursor parity. Odd
                // stages sit mirrored at x 78 and even stages at x 140, 16 px lower per stage from
                // y 106.
                if (state.phase2 == 0 && state.cursor > 10) {
                    int slot;
                    slot = 0;
                    if (state.cursor % 2 == 0) {
                        slot = 22;
                    }
                    if (state.selectedStage == 1) {
                        drawImageSprite(canvas, 239, 78, 106, 22, 22, Res.mirrorTransform, slot, 0);
                        // This break leaves the battleState switch, the same as reaching the break
                        // at the end of case 1.
                        break;
                    }
                    if (state.selectedStage == 2) {
                        drawImageSprite(canvas, 239, 140, 122, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 3) {
                        drawImageSprite(canvas, 239, 78, 138, 22, 22, Res.mirrorTransform, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 4) {
                        drawImageSprite(canvas, 239, 140, 154, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 5) {
                        drawImageSprite(canvas, 239, 78, 170, 22, 22, Res.mirrorTransform, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 6) {
                        drawImageSprite(canvas, 239, 140, 186, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 7) {
                        drawImageSprite(canvas, 239, 78, 202, 22, 22, Res.mirrorTransform, slot, 0);
                        break;
                    }
                }
                break;
            }
            case 2: {
                drawScreen2(canvas);
                updateAndDrawUnits(canvas);
                drawTimer2(canvas);
                drawStatusIcons(canvas);
                drawBuffIcons(canvas);

                if (state.inputEnabled == 1 && state.menuState == 1) {
                    Rect rect = new Rect(0, 0, 240, 320);
                    int textColor = Color.rgb(250, 250, 250);
                    int edgeColor = Color.rgb(0, 0, 0);

                    // Units from index 0 are labelled 22 px right of their anchor. The next loop's
                    // units start at index 6 and are labelled 8 px left.
                    for (int i = 0; i < state.animStop; i++) {
                        short tileIndex = state.units[i].modelIndex;
                        MapTile tile;

                        // Kinds 1 to 3 pick their own tile set. Any other kind falls back to
                        // tileSetA.
                        switch (state.units[i].kind) {
                            case 1:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.tileSetB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.tileSetC[tileIndex];
                                break;
                            default:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                        }
                        byte[] nameBytes = state.units[i].frameBytes;
                        int x = tile.anchorX + state.units[i].offsetX + state.extraSlotA + 22;
                        int y = tile.anchorY + state.units[i].offsetY + state.extraSlotB - 5;
                        drawOutlinedText(canvas, nameBytes, x, y, rect, textColor, edgeColor);
                    }

                    for (int i = 0; i < state.animLength; i++) {
                        short tileIndex = state.units[i + 6].modelIndex;
                        MapTile tile;

                        switch (state.units[i + 6].kind) {
                            case 1:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.tileSetB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.tileSetC[tileIndex];
                                break;
                            default:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                        }
                        byte[] nameBytes = state.units[i + 6].frameBytes;
                        int x = tile.anchorX + state.units[i + 6].offsetX + state.extraSlotA - 8;
                        int y = tile.anchorY + state.units[i + 6].offsetY + state.extraSlotB - 5;
                        drawOutlinedText(canvas, nameBytes, x, y, rect, textColor, edgeColor);
                    }

                    // Hit areas cover units 0 to 9, and only units with kind above 0, because
                    // frameSets is indexed by kind - 1.
                    for (int i = 0; i < 10; i++) {
                        short tileIndex = state.units[i].modelIndex;
                        MapTile tile;

                        switch (state.units[i].kind) {
                            case 1:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.tileSetB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.tileSetC[tileIndex];
                                break;
                            default:
                                tile = BattleController.tileSetA[tileIndex];
                                break;
                        }

                        if (state.units[i].kind > 0) {
                            SpriteFrameSet frames = BattleController.frameSets[state.units[i].kind - 1];
                            byte y1;
                            byte y2;

                            if (tile.headVariant == 1) {
                                y1 = frames.headHeight;
                            } else {
                                y1 = frames.headHeightAlt;
                            }

                            if (tile.bodyVariant == 1) {
                                y2 = frames.bodyHeight;
                            } else {
                                y2 = frames.bodyHeightAlt;
                            }

                            // Only buffs with kind 2 or 20 and status 1 to 19 count. When several
                            // match one unit, the last one in the list wins.
                            for (int j = 0; j < state.buffCount; j++) {
                                if (state.buffs[j].target == i && state.buffs[j].status > 0 && state.buffs[j].status < 20
                                        && (state.buffs[j].kind == 2 || state.buffs[j].kind == 20)) {
                                    state.hitAreas2[i].statusId = state.buffs[j].status;
                                    state.hitAreas2[i].statusKind = state.buffs[j].kind;
                                }
                            }

                            state.hitAreas2[i].unitIndex = i;
                            state.hitAreas2[i].left = state.units[i].offsetX + state.extraSlotA;
                            state.hitAreas2[i].top = state.units[i].offsetY + tile.anchorY + state.extraSlotB;
                            state.hitAreas2[i].right = state.units[i].offsetX + tile.anchorX + state.extraSlotA + 21;
                            // The height is 21 + head + body - 9. With head 10 and body 20, the
                            // bottom is 42 px below the top.
                            state.hitAreas2[i].bottom = state.units[i].offsetY + tile.anchorY + state.extraSlotB + 21 + y1 + y2 - 9;
                            state.hitAreas2[i].speed = state.units[i].speed;
                        }
                    }

                    // An animFrame of 0 or more picks the unit for the info panel. It indexes both
                    // units and hitAreas2.
                    if (state.animFrame >= 0) {
                        fillRect(canvas, 84, 105, 72, 103, 30, 30, 30);
                        strokeRect(canvas, 85, 106, 70, 101, 250, 250, 0);
                        drawLine(canvas, 86, 122, 153, 122, 160, 160, 30);
                        fillRect(canvas, 87, 124, 66, 28, 230, 230, 230);
                        drawLine(canvas, 86, 153, 153, 153, 160, 160, 30);
                        textColor = Color.rgb(250, 255, 0);
                        drawByteText(canvas, state.units[state.animFrame].nameBytes, 88, 108, rect, textColor);
                        textColor = Color.rgb(250, 0, 0);
                        // The numbers are turned into GB2312 bytes because drawByteText takes byte
                        // text. Rows: hp at 125, mp 139, max hp 154, max mp 167, speed 180, status
                        // 193.
                        drawByteText(canvas, BattleController.toGb2312Bytes("血:" + state.units[state.animFrame].hp), 88, 125, rect, textColor);
                        drawByteText(canvas, BattleController.toGb2312Bytes("血:" + state.units[state.animFrame].maxHp), 88, 154, rect, textColor);
                        textColor = Color.rgb(0, 0, 240);
                        drawByteText(canvas, BattleController.toGb2312Bytes("精:" + state.units[state.animFrame].mp), 88, 139, rect, textColor);
                        drawByteText(canvas, BattleController.toGb2312Bytes("精:" + state.units[state.animFrame].maxMp), 88, 167, rect, textColor);
                        // The marker frame cycles 0, 11, 22, changing every 4 ticks in a 12-tick
                        // loop. It sits 11 px above the selected hit area and 7 px right of its
                        // left edge.
                        drawImageSprite(canvas, 146, state.hitAreas2[state.animFrame].left + 7, state.hitAreas2[state.animFrame].top - 11, 11, 11, 0, state.cursor / 4 % 3 * 11, 0);
                        edgeColor = Color.rgb(160, 50, 230);
                        drawByteText(canvas, BattleController.toGb2312Bytes("速:" + state.hitAreas2[state.animFrame].speed), 88, 180, rect, edgeColor);
                        // Status text appears only when getImageBytes has bytes for the id.
                        if (state.hitAreas2[state.animFrame].statusId > 0 && getImageBytes(state.hitAreas2[state.animFrame].statusId) != null) {
                            drawByteText(canvas, getImageBytes(state.hitAreas2[state.animFrame].statusId), 88, 193, rect, edgeColor);
                        }
                    }

                    // posY is zeroed on every frame this overlay is drawn.
                    state.posY = 0;
                }

                // The card overlay needs inputEnabled 1 and overlayStage above 1.
                if (state.inputEnabled == 1 && state.overlayStage > 1) {
                    drawCards(canvas);
                }
                break;
            }
            case 3: {
                renderFrame(canvas);
                drawBuffIcons(canvas);

                if (state.inputEnabled == 1 && state.overlayStage > 1) {
                    drawCards(canvas);
                }
                break;
            }
            case 9: {
                drawScreen3(canvas);
                break;
            }
        }
    }

    /**
     * Draws the top bar and the sliding panel, and changes state.slideY on every call. While
     * slideY is above 20 the panel moves up and nothing else is drawn. Once it reaches 20, the
     * hint text and the blinking selected-skill label are shown.
     */
    private void drawSidePanel(Canvas canvas) {
        int rgb = Color.rgb(250, 250, 250);
        Color.rgb(150, 150, 150);
        Rect rect = new Rect(0, 0, 240, 320);

        drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
        drawAnimatedIcon(canvas, rect, rgb);

        if (state.slideY > 20) {
            int tailHeight = 85;
            // 每帧向 y=20 收拢，距离越远移动越快
            if (state.slideY > 20) {
                // The step slideY / 3 + 3 closes the gap fast while far away and by at least 3 px
                // near the end. From 110 the values run 71, 45, 27, then 15, which the next check
                // clamps to 20.
                state.slideY -= state.slideY / 3 + 3;
            }
            if (state.slideY < 20) {
                state.slideY = 20;
            }

            drawImage(canvas, 56, 0, state.slideY, 0);
            // Two 120 px halves, the right one mirrored, span the 240 px width.
            drawImage(canvas, 56, 120, state.slideY, Palette.mirrorTransform);
            int fillHeight;

            // Clip the black fill at the 320 px screen bottom. At slideY 150 the fill would end at
            // 380, so it shrinks to 320 - 230 = 90. Once slideY + 80 passes 320 the height is
            // clamped to 0.
            if (state.slideY + 80 + 150 > 320) {
                fillHeight = 320 - (state.slideY + 80);
            } else {
                fillHeight = 150;
            }
            if (fillHeight < 0) {
                fillHeight = 0;
            }

            fillRect(canvas, 0, state.slideY + 80, 240, fillHeight, 0, 0, 0);
            // The tail is drawn only when the fill is a full 150 px, that is while slideY is at
            // most 90. It starts at slideY + 215, 15 px above the fill's end at slideY + 230.
            if (fillHeight == 150) {
                if (state.slideY + 215 + 85 > 320) {
                    tailHeight = 320 - (state.slideY + 215);
                } else {
                    tailHeight = 85;
                }
                if (tailHeight < 0) {
                    tailHeight = 0;
                }
                // The source row offset 85 - tailHeight grows as the visible height shrinks. With
                // slideY 60 the tail is 320 - 275 = 45 px high and reads from source row 40.
                drawImageSprite(canvas, 56, 0, state.slideY + 215, 120, tailHeight, Res.flipTransform, 0, 85 - tailHeight);
                drawImageSprite(canvas, 56, 120, state.slideY + 215, 120, tailHeight, Palette.rotateTransform, 0, 85 - tailHeight);
            }
            drawImage(canvas, 58, 116, state.slideY + 2, 0);
        } else {
            if (state.chatFlag != 0) {
                // The same 10-tick pulse on red and green, with blue held at 100.
                int hintColor = Color.rgb(50 + (state.cursor % 10) * 20, 50 + (state.cursor % 10) * 20, 100);
                switch (state.chatState) {
                    case 0:
                        drawByteText(canvas, Res.hintLabel0, 219, 25, rect, hintColor);
                        break;
                    case 1:
                        drawByteText(canvas, Res.hintLabel1, 132, 25, rect, hintColor);
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                        drawByteText(canvas, Res.hintLabel4, 160, 25, rect, hintColor);
                        break;
                    case 5:
                        drawByteText(canvas, Res.hintLabel5, 189, 25, rect, hintColor);
                        break;
                }
            }

            // selectedIndex is bounded to 0..15 before it indexes skillButtons.
            if (state.armed != 0 && state.busy2 && state.selectedIndex >= 0 && state.selectedIndex < 16) {
                int blinkColor;
                int index;
                // The blink toggles every 2 cursor ticks. Both branches start the row search at 0.
                if (state.cursor / 2 % 2 != 0) {
                    blinkColor = Color.rgb(255, 255, 0);
                    index = 0;
                } else {
                    blinkColor = Color.rgb(155, 155, 155);
                    index = 0;
                }
                // 找到与所选命令对应的菜单行
                for (; index < 20 && state.menuHitAreas[index].left != 0 && state.menuHitAreas[index].commandId != state.selectedIndex; index++) {
                }
                // The scan stops at index 20, at a row whose left is 0, or at the row whose
                // commandId equals selectedIndex. Rows built in the menu always have left 85. The
                // label is drawn at x 35, level with that row's top.
                drawByteText(canvas, state.skillButtons[state.selectedIndex].iconBytes, 35, state.menuHitAreas[index].top, rect, blinkColor);
            }
        }
    }
}
