package com.dranoto.sg.logic;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.model.HeroData;

/**
 * Battle view on a SurfaceView. All drawing and updates read and write the shared BattleController
 * in state.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	public boolean running;
	public boolean paused;
	public int frameRate = 60;
	public boolean clipActive = false;
	SurfaceHolder holder;
    public BattleController state;

	// ── Effect / damage helpers ───────────────────────────────────────────────

	private void spawnEffect(int x, int y, int effectType, int effectOffset) {
		// Takes the first of 10 slots with hitFlag 0. When all are busy the effect is dropped with
		// no signal. Arguments are narrowed to short.
		for (int i = 0; i < 10; i++) {
            if (state.effects[i].hitFlag == 0) {
                state.effects[i].x = (short) x;
                state.effects[i].y = (short) y;
                state.effects[i].kind = (short) effectType;
                state.effects[i].value = (short) effectOffset;
                state.effects[i].hitFlag = 1;
				return;
			}
		}
	}

	private void drawDamageNumbers(Canvas c) {
		// Once switched to 211 the image stays for the remaining numbers of this pass
        int imgId = 210;
		for (int a = 0; a < 10; a++) {
            if (state.damageNumbers[a].timer <= 0) continue;
            if (state.damageNumbers[a].value != 0) {
                int digitBaseY = 0;
                if (state.damageNumbers[a].value > 0) imgId = 211;
                if (state.damageNumbers[a].value < 0) {
                    // Lift is timer * 4: 4, then 8, then settles at 5 from timer 3 on.
                    int minusY = state.damageNumbers[a].timer * 4;
					if (minusY > 8) minusY = 5;
                    drawImageSprite(c, imgId, state.damageNumbers[a].x + state.extraSlotA, state.damageNumbers[a].y + state.extraSlotB - minusY, 9, 11, 0, 90, 0);
					digitBaseY = 1;
                }
				boolean neg = true;
				for (int b = 0; b < 6; b++) {
                    if (state.damageNumbers[a].digits[b] != 0 || !neg) {
                        // Each later glyph subtracts 4 more, so glyphs rise in a staggered wave.
                        // The clamp turns a lift above 8 into 5, e.g. timer 3 gives 12, which
                        // becomes 5.
                        int bAnimY = state.damageNumbers[a].timer * 4 - digitBaseY * 4;
						if (bAnimY > 8) { bAnimY = 5; }
						neg = false;
						// Draw digit b, skipping leading zeros
                        drawImageSprite(c, imgId, (digitBaseY * 9) + state.damageNumbers[a].x + state.extraSlotA, state.damageNumbers[a].y + state.extraSlotB -  bAnimY, 9, 11, 0, 9 * state.damageNumbers[a].digits[b], 0);
						digitBaseY++;
					}
				}
			} else {
                // A zero value draws image 209 instead of digits, rising 2 px per frame up to 6.
                int aAnimY = state.damageNumbers[a].timer * 2;
				if (aAnimY > 6) aAnimY = 6;
				// Draw image 209 at (x + extraSlotA, y - aAnimY, 0)
                drawImageAt(c, 209, state.damageNumbers[a].x + state.extraSlotA, state.damageNumbers[a].y - aAnimY, 0);
			}
            // Timer counts frames from 1 after applyDamage. Past 15 it returns to 0, which frees
            // the slot at the skip check above.
            state.damageNumbers[a].timer++;
            if (state.damageNumbers[a].timer > 15) {
                state.damageNumbers[a].timer = 0;
			}
		}
	}

	private void applyDamage() {
		// Damage entry a belongs to unit a, so unitCount must not exceed the damage number slots.
		for (int a = 0; a < state.stages[state.stageIndex].unitCount; a++) {
            short hi = state.stages[state.stageIndex].units[a].heroIndex;
            // Digits are reset on every call, so slots before the first significant digit stay
            // zero and drawDamageNumbers skips them as leading zeros.
            state.damageNumbers[a].digits = new short[6];
            // Only units with a change, or units in another group of six than the position
            if (state.stages[state.stageIndex].units[a].delta != 0
                    || state.stages[state.stageIndex].position / 6 != state.stages[state.stageIndex].units[a].heroIndex / 6) {
                state.damageNumbers[a].value = state.stages[state.stageIndex].units[a].delta;
                // Compute total digit width (9px per digit) for centering
                int absVal = state.damageNumbers[a].value;
                if (absVal < 0) absVal = -absVal;
                int totalW = (state.damageNumbers[a].value < 0) ? 9 : 0;
				int div = 1;
				for (int b = 5; b >= 0; b--) {
                    // Digits fill right to left with 9 px each. For 125: b=5 gives 5, b=4 gives 2,
                    // b=3 gives 1, then div 1000 > 125 stops the loop with totalW 27. Only six
                    // digits fit, so higher digits are never stored.
                    state.damageNumbers[a].digits[b] = (short) (absVal / div % 10);
					div *= 10;
					totalW += 9;
					if (div > absVal) break;
				}
                // Centres the number on hero x + 12. For 125 (totalW 27) x becomes hero x - 1, and
                // a minus sign adds 9 to the width.
                state.damageNumbers[a].x = (short) (state.heroes[hi].x + 12 - totalW / 2);
                state.damageNumbers[a].y = (short) (state.heroes[hi].y - 10);
                state.damageNumbers[a].timer = 1;
                // HP is clamped to [0, maxHp]. Effect 13 spawns whenever the result is at or below
                // zero, even if the hero was already at 0.
                state.heroes[hi].hp += state.damageNumbers[a].value;
                if (state.heroes[hi].hp > state.heroes[hi].maxHp) {
                    state.heroes[hi].hp = state.heroes[hi].maxHp;
                } else if (state.heroes[hi].hp <= 0) {
                    state.heroes[hi].hp = 0;
                    spawnEffect(state.heroes[hi].x, state.heroes[hi].y, 13, 0);
				}
			}
		}
	}

	private void drawBuffIcons(Canvas c) {
		for (int a = 0; a < 20; a++) {
            if (state.buffIcons[a].remaining <= 0) continue;
            // A buff on a dead hero is cleared instead of drawn. Life is checked with heroIndex,
            // while the position comes from slot.
            if (state.heroes[state.buffIcons[a].heroIndex].hp <= 0) {
                state.buffIcons[a].remaining = 0;
			} else {
				int iconX;
				int iconY;
				// Draw icon image 224 at appropriate position
                if (state.buffIcons[a].slot < 6) {
                    iconX = state.heroes[state.buffIcons[a].slot].x - 5 + state.extraSlotA;
                    iconY = state.heroes[state.buffIcons[a].slot].y + 22 + state.extraSlotB;
                    drawImageSprite(c, 224, iconX, iconY, 11, 14, 0, state.cursor % 2 * 11, 0);
				} else {
                    iconX = state.heroes[state.buffIcons[a].slot].x + 15 + state.extraSlotA;
                    iconY = state.heroes[state.buffIcons[a].slot].y + 22 + state.extraSlotB;
                    drawImageSprite(c, 224, iconX, iconY, 11, 14, 0, state.cursor % 2 * 11, 0);
				}
				iconX += 8;
				iconY -= 5;
				// Draw remaining count digit
                drawImageSprite(c, 210, iconX, iconY, 9, 11, 0, (state.buffIcons[a].remaining - 1) * 9, 0);
			}
		}
	}

	/**
	 * Unlisted ids, including 2 and 4, return null, so callers must handle null. Ids 18 and 19 map
	 * crosswise to 133 and 132.
	 */
	private static byte[] getImageBytes(int id) {
		switch (id) {
		case 1:
			return LogicConstants.encodedText117;
		case 3:
			return LogicConstants.encodedText118;
		case 5:
			return LogicConstants.encodedText119;
		case 6:
			return LogicConstants.encodedText120;
		case 7:
			return LogicConstants.encodedText121;
		case 8:
			return LogicConstants.encodedText122;
		case 9:
			return LogicConstants.encodedText123;
		case 10:
			return LogicConstants.encodedText124;
		case 11:
			return LogicConstants.encodedText125;
		case 12:
			return LogicConstants.encodedText126;
		case 13:
			return LogicConstants.encodedText127;
		case 14:
			return LogicConstants.encodedText128;
		case 15:
			return LogicConstants.encodedText129;
		case 16:
			return LogicConstants.encodedText130;
		case 17:
			return LogicConstants.encodedText131;
		case 18:
			return LogicConstants.encodedText133;
		case 19:
			return LogicConstants.encodedText132;
		default:
			return null;
		}
	}

	private void updateStage(Canvas c, HeroData attacker, HeroData defender) {
        if (state.phase == 50) {
            // Scrolls so the defender's spriteX lands at 120. For spriteX 200, extraSlotA becomes
            // -80.
            state.extraSlotA = (short) (-(defender.spriteX - 120));
        } else if (state.phase > 50 && state.phase < 80) {
            // Phases 51 to 79 alternate the two line sets on odd and even phases.
            if (state.phase % 2 != 0) {
				drawLine(c, 54, 76, 54, 88, 0, 230, 0);
				drawLine(c, 70, 87, 70, 100, 0, 230, 0);
				drawLine(c, 48, 114, 48, 127, 0, 230, 0);
				drawLine(c, 59, 135, 59, 150, 0, 230, 0);
				drawLine(c, 51, 155, 51, 166, 0, 230, 0);
				drawLine(c, 66, 173, 66, 181, 0, 230, 0);
				drawLine(c, 174, 80, 174, 94, 0, 230, 0);
				drawLine(c, 170, 173, 170, 183, 0, 230, 0);
				drawLine(c, 85, 73, 85, 83, 0, 230, 0);
				drawLine(c, 107, 79, 107, 92, 0, 230, 0);
				drawLine(c, 125, 88, 125, 98, 0, 230, 0);
				drawLine(c, 145, 76, 145, 88, 0, 230, 0);
				drawLine(c, 99, 96, 99, 110, 0, 230, 0);
				drawLine(c, 139, 100, 139, 116, 0, 230, 0);
				drawLine(c, 79, 110, 79, 128, 0, 230, 0);
				drawLine(c, 159, 109, 159, 121, 0, 230, 0);
				drawLine(c, 119, 119, 119, 129, 0, 230, 0);
				drawLine(c, 107, 125, 107, 144, 0, 230, 0);
				drawLine(c, 147, 135, 147, 147, 0, 230, 0);
				drawLine(c, 94, 145, 94, 155, 0, 230, 0);
				drawLine(c, 161, 147, 161, 159, 0, 230, 0);
				drawLine(c, 87, 167, 87, 174, 0, 230, 0);
				drawLine(c, 123, 163, 123, 173, 0, 230, 0);
				drawLine(c, 141, 165, 141, 176, 0, 230, 0);
				drawLine(c, 107, 177, 107, 184, 0, 230, 0);
				drawLine(c, 85, 193, 85, 203, 0, 230, 0);
				drawLine(c, 107, 199, 107, 212, 0, 230, 0);
				drawLine(c, 125, 108, 125, 128, 0, 230, 0);
				drawLine(c, 145, 196, 145, 208, 0, 230, 0);
				drawLine(c, 60, 199, 60, 212, 0, 230, 0);
				drawLine(c, 176, 193, 176, 210, 0, 230, 0);
			} else {
				drawLine(c, 186, 76, 186, 88, 0, 230, 0);
				drawLine(c, 170, 87, 170, 100, 0, 230, 0);
				drawLine(c, 192, 114, 192, 127, 0, 230, 0);
				drawLine(c, 181, 135, 181, 150, 0, 230, 0);
				drawLine(c, 189, 155, 189, 166, 0, 230, 0);
				drawLine(c, 174, 173, 174, 181, 0, 230, 0);
				drawLine(c, 66, 80, 66, 94, 0, 230, 0);
				drawLine(c, 70, 173, 70, 183, 0, 230, 0);
				drawLine(c, 155, 73, 155, 83, 0, 230, 0);
				drawLine(c, 133, 79, 133, 92, 0, 230, 0);
				drawLine(c, 115, 88, 115, 98, 0, 230, 0);
				drawLine(c, 95, 76, 95, 88, 0, 230, 0);
				drawLine(c, 141, 96, 141, 110, 0, 230, 0);
				drawLine(c, 101, 100, 101, 116, 0, 230, 0);
				drawLine(c, 161, 110, 161, 128, 0, 230, 0);
				drawLine(c, 81, 109, 81, 121, 0, 230, 0);
				drawLine(c, 121, 119, 121, 129, 0, 230, 0);
				drawLine(c, 133, 125, 133, 144, 0, 230, 0);
				drawLine(c, 93, 135, 93, 147, 0, 230, 0);
				drawLine(c, 146, 145, 146, 155, 0, 230, 0);
				drawLine(c, 79, 147, 79, 159, 0, 230, 0);
				drawLine(c, 153, 167, 153, 174, 0, 230, 0);
				drawLine(c, 117, 163, 117, 173, 0, 230, 0);
				drawLine(c, 99, 165, 99, 176, 0, 230, 0);
				drawLine(c, 133, 177, 133, 184, 0, 230, 0);
				drawLine(c, 155, 193, 155, 203, 0, 230, 0);
				drawLine(c, 133, 199, 133, 212, 0, 230, 0);
				drawLine(c, 115, 208, 115, 218, 0, 230, 0);
				drawLine(c, 95, 196, 95, 208, 0, 230, 0);
				drawLine(c, 63, 193, 63, 203, 0, 230, 0);
				drawLine(c, 180, 199, 180, 212, 0, 230, 0);
			}
            // Per-phase cue values
            if (state.phase == 58) {
                state.cueX = 1;
            } else if (state.phase == 68) {
                state.cueX = 2;
            } else if (state.phase == 72) {
                state.cueX = 1;
            } else if (state.phase == 60) {
                state.cueY = 2;
            } else if (state.phase == 70) {
				for (int a = 0; a < state.stages[state.stageIndex].unitCount; a++) {
                    if (state.stages[state.stageIndex].units[a].delta < 0) {
                        short hi = state.stages[state.stageIndex].units[a].heroIndex;
                        // Only heroes still alive get status 6 here.
                        if (state.heroes[hi].hp > 0) state.heroes[hi].status = 6;
                        // Hero index 0 also passes the status to the defender object when the ids
                        // match, so both copies agree.
                        if (hi == 0 && defender.id == state.heroes[hi].id) defender.status = 6;
					}
				}
            } else if (state.phase == 80) {
				for (int a = 0; a < state.stages[state.stageIndex].unitCount; a++) {
                    if (state.stages[state.stageIndex].units[a].delta < 0) {
                        short hi = state.stages[state.stageIndex].units[a].heroIndex;
                        state.heroes[hi].status = 6;
                        spawnEffect(state.heroes[hi].spriteX, state.heroes[hi].spriteY, 9, 0);
					}
				}
			}
        } else if (state.phase == 90) {
			// Damage is applied once, at phase 90. Phase 1000 then ends the sequence and the
			// scroll offset returns to 0.
			applyDamage();
            state.phase = 1000;
            state.cueY = 0;
            state.cueX = 10;
            state.extraSlotA = 0;
			attacker.status = 1;
		}
	}

}
