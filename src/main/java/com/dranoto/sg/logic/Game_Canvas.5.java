package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.util.Rect;

/**
 * Battle screen surface. The drawing methods below also write to state: panelSlide, lastSeconds
 * and dirty are advanced or cleared while drawing.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public BattleController state;
    public int offsetY = 0;
    public int offsetX = 0;
    SurfaceHolder holder;
    public boolean paused;
    public boolean running;
    Bitmap buffer = null;

    private void drawStatusIcons(Canvas canvas) {
        // Ten hero slots. Icons for slots 0–5 are stacked leftwards from the hero, and icons for
        // slots 6–9 rightwards.
        for (int index = 0; index < 10; index++) {
            // A zero or negative flag value, or a hero with no hp left, draws no icons at all.
            if (!(this.state.heroes[index].statusFlags <= 0 || this.state.heroes[index].hp <= 0)) {
                // Horizontal distance of the next icon from the hero
                int iconOffset;
                if ((this.state.heroes[index].statusFlags & 1) != 0) {
                    // The bounce runs over eight cursor ticks: (cursor/2)%4 gives 0,1,2,3, then 3
                    // is folded to 1 and 1 is subtracted, giving -1,0,1,0 pixels.
                    int bob = (this.state.cursor / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - 6) - 14, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 12, 0, 0, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + 6, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 12, 0, 0, 0);
                    }
                    // Six pixels of gap plus this icon's 14 pixel width. The next icon starts 20
                    // pixels from the hero.
                    iconOffset = 20;
                } else {
                    iconOffset = 6;
                }
                if ((this.state.heroes[index].statusFlags & 2) != 0) {
                    // Each later icon adds one more tick to cursor, so neighbouring icons bob out
                    // of step rather than together.
                    int bob = ((this.state.cursor + 1) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        // On the left side the icon's own width is subtracted as well, so its
                        // right edge sits at iconOffset from the hero.
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 17), this.state.heroes[index].posY + this.state.extraSlotB + bob, 17, 18, 0, 14, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 17, 18, 0, 14, 0);
                    }
                    iconOffset += 17;
                }
                if ((this.state.heroes[index].statusFlags & 4) != 0) {
                    int bob = ((this.state.cursor + 2) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 16), this.state.heroes[index].posY + this.state.extraSlotB + bob, 16, 13, 0, 31, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 16, 13, 0, 31, 0);
                    }
                    iconOffset += 16;
                }
                if ((this.state.heroes[index].statusFlags & 8) != 0) {
                    int bob = ((this.state.cursor + 3) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 14), this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 15, 0, 47, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 15, 0, 47, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 16) != 0) {
                    int bob = ((this.state.cursor + 4) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 14), this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 19, 0, 61, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 19, 0, 61, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 32) != 0) {
                    int bob = ((this.state.cursor + 5) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 14), this.state.heroes[index].posY + this.state.extraSlotB + bob, 15, 15, 0, 75, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 15, 15, 0, 75, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 64) != 0) {
                    int bob = ((this.state.cursor + 6) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 14), this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 18, 0, 90, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 18, 0, 90, 0);
                    }
                    iconOffset += 14;
                }
                // This is the last icon, so iconOffset is not advanced after it.
                if ((this.state.heroes[index].statusFlags & 128) != 0) {
                    int bob = ((this.state.cursor + 7) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.extraSlotA - iconOffset - 14), this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 18, 0, 104, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.extraSlotA + iconOffset, this.state.heroes[index].posY + this.state.extraSlotB + bob, 14, 18, 0, 104, 0);
                    }
                }
            }
        }
    }

    private void drawTimer2(Canvas canvas) {
        // Battle turn overlay with the countdown panel
        if (this.state.battleState == 1 || this.state.battleState == 2) {
            // Draw health bar of relevant heroes during different battle phases
            if (this.state.phase2 == 1 || this.state.phase2 == 3 || this.state.phase2 == 4 || this.state.phase2 == 5) {
                drawHealthBar(canvas, this.state.heroIndex);
                if (this.state.rowCursor < 6) {
                    drawHealthBar(canvas, this.state.rowCursor);
                    if (this.state.battleState == 1 && (this.state.fightPhase == 0 || this.state.fightPhase == -1)) {
                        // The pointer slides 0–5 pixels towards the target as cursor cycles
                        // through %6.
                        drawImageAt(canvas, 220, this.state.heroes[this.state.rowCursor].posX + 25 - this.state.cursor % 6, this.state.heroes[this.state.rowCursor].posY + 17, 0);
                    }
                } else {
                    drawHealthBar(canvas, this.state.rowCursor);
                    if (this.state.battleState == 1 && (this.state.fightPhase == 0 || this.state.fightPhase == -1)) {
                        // Enemy-side targets get the mirrored pointer, placed left of the hero and
                        // sliding the opposite way.
                        drawImageAt(canvas, 220, this.state.heroes[this.state.rowCursor].posX - 13 + this.state.cursor % 6, this.state.heroes[this.state.rowCursor].posY + 17, LogicConstants.mirrorTransform);
                    }
                }
            } else if (this.state.phase2 == 0 && this.state.cursor > 10) {
                for (int i = 0; i < 10; ++i) {
                    // Unlike the status icons, a zero flag value still gets a bar here. Only
                    // negative flags or no hp are skipped.
                    if (this.state.heroes[i].statusFlags >= 0 && this.state.heroes[i].hp > 0) {
                        drawHealthBar(canvas, i);
                    }
                }
                drawImageAt(canvas, 220, this.state.heroes[this.state.heroIndex].posX - 13, this.state.heroes[this.state.heroIndex].posY + 17, LogicConstants.mirrorTransform);
            }
            // Calculate remaining seconds
            short remainingSecs;
            if (this.state.battleState == 2) {
                // Phase 2 counts down 40 seconds from deadlineTwo, and phase 1 counts down 60 from
                // deadlineOne. For example, 25,300 ms elapsed in phase 1 gives 60 - 25 = 35.
                remainingSecs = (short) (40L - (System.currentTimeMillis() - this.state.deadlineTwo) / 1000L);
            } else {
                remainingSecs = (short) (60L - (System.currentTimeMillis() - this.state.deadlineOne) / 1000L);
            }
            // While inputEnabled is 1 the countdown shows 0 regardless of elapsed time.
            if (this.state.inputEnabled == 1) {
                remainingSecs = 0;
            }
            // Clamp to non-negative
            if (remainingSecs < 0) {
                remainingSecs = 0;
            }
            // Slide panel up from the bottom if needed
            if (this.state.dirty != 0 || this.state.panelSlide < 21 || this.state.lastSeconds > remainingSecs) {
                if (this.state.panelSlide < 21) {
                    // The panel eases in by a fifth of the remaining distance plus one. From 0 it
                    // grows 5, 9, 12, 14, 16, 18, 19, 20, 21.
                    this.state.panelSlide += (21 - this.state.panelSlide) / 5 + 1;
                }
                // Keeps panelSlide at most 21, which is the sprite's full height.
                if (this.state.panelSlide > 21) {
                    this.state.panelSlide = 21;
                }

                int dx = 47;
                // The bottom edge stays at y 236 and the visible height grows upward.
                int dy = 236 - this.state.panelSlide;
                drawImageSprite(canvas, 202, dx, dy, 73, this.state.panelSlide, 0, 0, 0);
                dx = 120;
                dy = 236 - this.state.panelSlide;
                // The right half is the same 73 pixel strip mirrored. 47 + 73 = 120, so the halves
                // meet at the 240 pixel centre.
                drawImageSprite(canvas, 202, dx, dy, 73, this.state.panelSlide, LogicConstants.mirrorTransform, 0, 0);

                // This is recorded even while the panel is still sliding, so a second that ticks
                // during the slide does not trigger another repaint later.
                this.state.lastSeconds = remainingSecs;
                // Text is drawn only once the panel is fully open.
                if (this.state.panelSlide == 21) {
                    Rect clip = new Rect(0, 0, 240, 320);
                    int textColor = Color.rgb(255, 255, 255);
                    byte[] text;
                    if (this.state.battleState == 2) {
                        text = BattleController.concatBytes(LogicConstants.encodedText138, ("(" + remainingSecs + ")").getBytes());
                    } else {
                        text = BattleController.concatBytes(this.state.heroes[this.state.heroIndex].nameBytes, LogicConstants.encodedText103);
                        if (!this.state.busy2) {
                            // While busy2 is set, phase 1 shows the name and label without the
                            // seconds.
                            text = BattleController.concatBytes(text, ("(" + remainingSecs + ")").getBytes());
                        }
                    }
                    int textWidth = BattleController.measureText(text);
                    // The text is centred on x 120 using its measured width.
                    drawByteText(canvas, text, 120 - textWidth / 2, 219, clip, textColor);
                }
            }
        }
    }

    private void drawInfoPanel(Canvas canvas) {
        byte[] text;
        // A full repaint of the info box happens only when dirty is set. It clears dirty at the
        // end, so later frames take the busy2 branch, which repaints only the title.
        if (this.state.dirty != 0) {
            fillRect(canvas, 84, 115, 72, 95, 30, 30, 30);
            strokeRect(canvas, 85, 116, 70, 93, 250, 250, 0);
            drawLine(canvas, 86, 138, 153, 138, 160, 160, 30);
            fillRect(canvas, 87, 140, 66, 16, 230, 230, 230);
            fillRect(canvas, 88, 150, 64, 5, 200, 200, 200);
            text = LogicConstants.encodedText110;
            // The title depends on phase2: 1 keeps encodedText110, 3 and 5 pick by selectedItem,
            // and 4 uses encodedText116. Values of selectedItem not listed keep the default. The
            // same selection appears again in the busy2 branch, and the two must stay in step.
            if (this.state.phase2 == 1) {
                // Keeps the default title
            } else if (this.state.phase2 == 3 || this.state.phase2 == 5) {
                switch (this.state.selectedItem) {
                    case 1: text = LogicConstants.encodedText117; break;
                    case 3: text = LogicConstants.encodedText118; break;
                    case 5: text = LogicConstants.encodedText119; break;
                    case 6: text = LogicConstants.encodedText120; break;
                    case 7: text = LogicConstants.encodedText121; break;
                    case 8: text = LogicConstants.encodedText122; break;
                    case 9: text = LogicConstants.encodedText123; break;
                    case 10: text = LogicConstants.encodedText124; break;
                    case 11: text = LogicConstants.encodedText125; break;
                    case 12: text = LogicConstants.encodedText126; break;
                    case 13: text = LogicConstants.encodedText127; break;
                    case 14: text = LogicConstants.encodedText128; break;
                    case 15: text = LogicConstants.encodedText129; break;
                    case 16: text = LogicConstants.encodedText130; break;
                    case 17: text = LogicConstants.encodedText131; break;
                    case 18: text = LogicConstants.encodedText133; break;
                    case 19: text = LogicConstants.encodedText132; break;
                }
            } else if (this.state.phase2 == 4) {
                text = LogicConstants.encodedText116;
            }
            Rect battleClip = new Rect(0, 0, 240, 320);
            // While busy2 is set the title blinks between light and dark on alternate cursor
            // values. Otherwise it is steady yellow.
            int textColor = this.state.busy2 ?
                (this.state.cursor % 2 != 0 ? Color.rgb(250, 250, 250) : Color.rgb(100, 100, 100)) :
                Color.rgb(250, 250, 0);
            drawByteText(canvas, text, 98, 122, battleClip, textColor);
            int nameColor = Color.rgb(0, 0, 50);
            drawByteText(canvas, this.state.heroes[this.state.rowCursor].nameBytes, 91, 143, battleClip, nameColor);
            // A player-side hero with flag 64 shows fixed texts instead of hp, mp and stat values.
            // These use the same three rows and colours.
            if (this.state.rowCursor < 6 && (this.state.heroes[this.state.rowCursor].statusFlags & 64) > 0) {
                int redColor = Color.rgb(250, 0, 0);
                drawByteText(canvas, LogicConstants.encodedText17, 91, 160, battleClip, redColor);
                int blueColor = Color.rgb(50, 50, 230);
                drawByteText(canvas, LogicConstants.encodedText18, 91, 175, battleClip, blueColor);
                int purpleColor = Color.rgb(160, 50, 230);
                drawByteText(canvas, LogicConstants.encodedText19, 91, 192, battleClip, purpleColor);
            } else {
                int hpColor = Color.rgb(250, 0, 0);
                drawByteText(canvas, BattleController.concatBytes(LogicConstants.encodedText105, ("" + this.state.heroes[this.state.rowCursor].hp).getBytes()), 91, 160, battleClip, hpColor);
                int mpColor = Color.rgb(50, 50, 230);
                drawByteText(canvas, BattleController.concatBytes(LogicConstants.encodedText106, ("" + this.state.heroes[this.state.rowCursor].mp).getBytes()), 91, 175, battleClip, mpColor);
                int statColor = Color.rgb(160, 50, 230);
                drawByteText(canvas, BattleController.concatBytes(LogicConstants.encodedText107, this.state.heroes[this.state.rowCursor].statBytes), 91, 192, battleClip, statColor);
            }
            // Clearing dirty here means the box is redrawn only on the next frame that sets it
            // again.
            this.state.dirty = 0;
        } else if (this.state.busy2) {
            text = LogicConstants.encodedText110;
            if (this.state.phase2 == 1) {
                // Keeps the default title
            } else if (this.state.phase2 == 3 || this.state.phase2 == 5) {
                switch (this.state.selectedItem) {
                    case 1: text = LogicConstants.encodedText117; break;
                    case 3: text = LogicConstants.encodedText118; break;
                    case 5: text = LogicConstants.encodedText119; break;
                    case 6: text = LogicConstants.encodedText120; break;
                    case 7: text = LogicConstants.encodedText121; break;
                    case 8: text = LogicConstants.encodedText122; break;
                    case 9: text = LogicConstants.encodedText123; break;
                    case 10: text = LogicConstants.encodedText124; break;
                    case 11: text = LogicConstants.encodedText125; break;
                    case 12: text = LogicConstants.encodedText126; break;
                    case 13: text = LogicConstants.encodedText127; break;
                    case 14: text = LogicConstants.encodedText128; break;
                    case 15: text = LogicConstants.encodedText129; break;
                    case 16: text = LogicConstants.encodedText130; break;
                    case 17: text = LogicConstants.encodedText131; break;
                    case 18: text = LogicConstants.encodedText133; break;
                    case 19: text = LogicConstants.encodedText132; break;
                }
            } else if (this.state.phase2 == 4) {
                text = LogicConstants.encodedText116;
            }
            Rect battleClip = new Rect(0, 0, 240, 320);
            // Only the title is redrawn here, blinking on cursor parity. The box and stat rows
            // come from the last dirty pass.
            int textColor = this.state.cursor % 2 != 0 ? Color.rgb(250, 250, 250) : Color.rgb(150, 150, 150);
            drawByteText(canvas, text, 98, 122, battleClip, textColor);
        }
    }

}
