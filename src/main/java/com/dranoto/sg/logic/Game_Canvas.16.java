package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.ui.ClipBox;

/**
 * Draws the game screens onto this SurfaceView from the fields of state, on the canvas each method
 * is handed.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	public static boolean running2 = false;

	public int viewWidth = Config.density;

	public boolean running;

	SurfaceHolder holder;

	public boolean paused;

	Bitmap buffer = null;

	private PointF firstPoint = new PointF();

	private PointF secondPoint = new PointF();

	private PointF thirdPoint = new PointF();

	private Thread gameThread;

	public BattleController state;

	/**
	 * Role creation screen. A full pass draws the fields, portraits, hint and side rails.
	 * Otherwise only the rail slide-in, the OK-button flash or the field cursor is updated.
	 */
	private void drawCreateRole(Canvas cs) {
		// && binds tighter than ||. Everything is redrawn when cursor is 1 and not busy, or when
		// either flag is set, but the static artwork only redraws under needsUpdate. Both flags
		// are cleared at the end.
		if (state.cursor == 1 && !state.busy2 || state.needRedraw || state.needsUpdate) {
			ClipBox clipRect=new ClipBox(32, 0, 197, 320);
			if (state.needsUpdate) {
				fillRect(cs, 0, 32, 240, 195, 3, 0, 69);
			}
			if (state.needsUpdate) {
				drawImage(cs, 136, 0, 0, 0);
				drawImage(cs, 137, 58, 0, 0);
				drawImage(cs, 136, 182, 0, LogicConstants.flipHorizontal);
				fillRect(cs, 0, 28, 240, 4, 62, 81, 74);
			}
			int textColor = Color.rgb(255, 0, 0);
			drawByteText(cs, BattleController.toGb2312Bytes("现在开始创建您的角色吧。"), 41, 44, clipRect, textColor);
			if (state.cursorCx == 2) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText49, 41, 77, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.roleInfo.gender == 1) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText51, 112, 77, clipRect, textColor);
				if (state.roleInfo.gender == 1) {
					textColor = Color.rgb(200, 200, 200);
				} else {
					textColor = Color.rgb(255, 240, 0);
				}
				drawByteText(cs, LogicConstants.encodedText52, 155, 77, clipRect, textColor);
			}
			if (state.cursorCx == 3) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText53, 41, 109, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.roleInfo.profession == 1) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText55, 86, 109, clipRect, textColor);
				if (state.roleInfo.profession == 2) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText56, 130, 109, clipRect, textColor);
				if (state.roleInfo.profession == 3) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText57, 174, 109, clipRect, textColor);
			}
			if (state.cursorCx == 4) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText58, 41, 140, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.iconLeft != null) {
					drawBitmapScaled(cs, state.iconLeft, 40, 163, 50, 50, LogicConstants.flipHorizontal);
				} else {
					drawImage(cs, 134, 40, 163, 0);
				}
				if (state.iconBitmap != null) {
					drawBitmapScaled(cs, state.iconBitmap, 100, 163, 50, 50, 0);
				} else {
					drawImage(cs, 134, 100, 163, 0);
				}
				if (state.iconRight != null) {
					drawBitmapScaled(cs, state.iconRight, 160, 163, 50, 50, 0);
				} else {
					drawImage(cs, 134, 160, 163, 0);
				}
				if (state.roleInfo.portrait == 1) {
					strokeRect(cs, 38, 161, 54, 54, 255, 240, 0);
					strokeRect(cs, 98, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 158, 161, 54, 54, 3, 0, 69);
					// Dims the two portraits that are not chosen. A portrait value outside 1 to 3
					// leaves all three without frames or dimming.
					drawDimRect(cs, new ClipBox(100, 163, 50, 50));
					drawDimRect(cs, new ClipBox(160, 163, 50, 50));
				} else if (state.roleInfo.portrait == 2) {
					strokeRect(cs, 38, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 98, 161, 54, 54, 255, 240, 0);
					strokeRect(cs, 158, 161, 54, 54, 3, 0, 69);
					drawDimRect(cs, new ClipBox(40, 163, 50, 50));
					drawDimRect(cs, new ClipBox(160, 163, 50, 50));
				} else if (state.roleInfo.portrait == 3) {
					strokeRect(cs, 38, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 98, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 158, 161, 54, 54, 255, 240, 0);
					drawDimRect(cs, new ClipBox(40, 163, 50, 50));
					drawDimRect(cs, new ClipBox(100, 163, 50, 50));
				}
			}
			// Clears the hint strip each full pass because the hint follows cursorCx. Values other
			// than 2 to 5 leave it blank.
			fillRect(cs, 0, 227, 240, 40, 0, 0, 0);
			int hintColor = Color.rgb(255, 255, 255);
			switch (state.cursorCx) {
				case 2:
					drawByteText(cs, LogicConstants.encodedText50, 33, 238, clipRect, hintColor);
					break;
				case 3:
					drawByteText(cs, LogicConstants.encodedText54, 33, 238, clipRect, hintColor);
					break;
				case 4:
					drawByteText(cs, LogicConstants.encodedText59, 33, 238, clipRect, hintColor);
					break;
				case 5:
					drawByteText(cs, LogicConstants.encodedText60, 33, 238, clipRect, hintColor);
					break;
			}
			drawLine(cs, 40, 66, 200, 66, 120, 126, 169);
			drawLine(cs, 40, 99, 200, 99, 120, 126, 169);
			drawLine(cs, 40, 132, 200, 132, 120, 126, 169);
			drawLine(cs, 0, 227, 240, 227, 96, 94, 138);
			drawLine(cs, 0, 267, 240, 267, 96, 94, 138);
			if (state.cursorCx == 5) {
				strokeRect(cs, 73, 280, 98, 28, 255, 240, 0);
			} else {
				strokeRect(cs, 73, 280, 98, 28, 3, 0, 69);
			}
			if (state.needsUpdate) {
				fillRect(cs, 0, 268, 240, 52, 3, 0, 69);
				drawImageSprite(cs, 91, 75, 282, 50, 24, 0, 0, 0);
				drawImageSprite(cs, 91, 114, 282, 55, 24, 0, 10, 0);
				int labelColor = Color.rgb(255, 255, 255);
				int outlineColor = Color.rgb(255, 0, 0);
				drawOutlinedText(cs, LogicConstants.encodedText70, 98, 288, clipRect, labelColor, outlineColor);
				ClipBox fullRect = new ClipBox(0, 0, 240, 320);
				int grayColor = Color.rgb(205, 205, 205);
				drawByteText(cs, LogicConstants.encodedText79, 190, 303, fullRect, grayColor);
			}
			// Eases toward 22 but clamps at 18, so integer division never rounds the step to zero
			// before the end: at 17 the step is still (22-17)/5 = 1. From 0 the ticks run 4, 7,
			// 10, 12, 14, 15, 16, 17, 18.
			state.animTick += ((22 - state.animTick) / 5);
			if (state.animTick > 18) {
				state.animTick = 18;
			}
			// The rails slide in from the left and right edges as animTick grows. At 18 the images
			// sit at x 0 and 221.
			fillRect(cs, state.animTick + 1, 32, 3, 288, 183, 183, 183);
			fillRect(cs, 236 - state.animTick, 32, 3, 288, 183, 183, 183);
			drawImage(cs, 89, state.animTick - 18, 32, 0);
			drawImage(cs, 89, 239 - state.animTick, 32, LogicConstants.flipHorizontal);
			drawImage(cs, 89, state.animTick - 18, 142, 0);
			drawImage(cs, 89, 239 - state.animTick, 142, LogicConstants.flipHorizontal);
			drawImageSprite(cs, 89, state.animTick - 18, 241, 19, 79, 0, 0, 0);
			drawImageSprite(cs, 89, 239 - state.animTick, 241, 19, 79, LogicConstants.flipHorizontal, 0, 0);
			state.needRedraw = false;
			state.needsUpdate = false;
		} else if (state.screenKind == 0) {
			// Keeps the slide-in going on later frames until it reaches 18.
			if (state.animTick < 18) {
				state.animTick += ((22 - state.animTick) / 5);
				if (state.animTick > 18) {
					state.animTick = 18;
				}
				fillRect(cs, state.animTick + 1, 32, 3, 288, 183, 183, 183);
				fillRect(cs, 236 - state.animTick, 32, 3, 288, 183, 183, 183);
				drawImage(cs, 89, state.animTick - 18, 32, 0);
				drawImage(cs, 89, 239 - state.animTick, 32, LogicConstants.flipHorizontal);
				drawImage(cs, 89, state.animTick - 18, 142, 0);
				drawImage(cs, 89, 239 - state.animTick, 142, LogicConstants.flipHorizontal);
				drawImageSprite(cs, 89, state.animTick - 18, 241, 19, 79, 0, 0, 0);
				drawImageSprite(cs, 89, 239 - state.animTick, 241, 19, 79, LogicConstants.flipHorizontal, 0, 0);
			}
			if (state.busy2 && state.cursorCx == 5) {
				// Pulses the OK frame through yellow shades: red and green step 0, 25, ... 225
				// with cursor % 10.
				strokeRect(cs, 73, 280, 98, 28, (state.cursor % 10) * 25, (state.cursor % 10) * 25, 0);
			} else if (state.busy2) {
				drawMainScreen(cs);
			}
			// Erases the cursor sprite at its old position with the background colour before it
			// moves.
			fillRect(cs, 25, state.cursorAu, 14, 14, 3, 0, 69);
			int y = 0;
			if (state.cursorCx < 5) {
				switch (state.cursorCx) {
					case 1:
						y = 43;
						break;
					case 2:
						y = 76;
						break;
					case 3:
						y = 108;
						break;
					case 4:
						y = 139;
						break;
					default:
						y = 43;
						break;
				}
				// ease the cursor toward the row of the current field
				if (state.cursorAu < y) {
					// The constant 3 keeps the cursor moving once distance/3 truncates to 0, and
					// the clamp below stops overshoot. From 43 to 76 it goes 57, 66, 72, 76.
					state.cursorAu += (3 + ((y - state.cursorAu) / 3));
					if (state.cursorAu > y) {
						state.cursorAu = (short) y;
					}
				} else if (state.cursorAu > y) {
					state.cursorAu += (-3 + ((y - state.cursorAu) / 3));
					if (state.cursorAu < y) {
						state.cursorAu = (short) y;
					}
				}
				// Picks one of six 14-px frames from the sprite strip.
				drawImageSprite(cs, 70, 25, state.cursorAu, 14, 14, 0, (state.cursor % 6) * 14, 0);
			}
		}
	}

	/**
	 * Slot list. A full pass draws every slot. Otherwise only the selected slot's frame blinks
	 * while busy.
	 */
	private void drawSkillList(Canvas cs) {
		if (state.cursor == 1 && !state.busy2 || state.needRedraw || state.needsUpdate) {
			ClipBox clipRect=new ClipBox(32, 0, 206, 320);
			if (state.needsUpdate) {
				fillRect(cs, 0, 32, 240, 232, 3, 0, 69);
			}
			if (state.needsUpdate) {
				drawImage(cs, 136, 0, 0, 0);
				drawImage(cs, 138, 58, 0, 0);
				drawImage(cs, 136, 182, 0, LogicConstants.flipHorizontal);
				fillRect(cs, 0, 28, 240, 4, 62, 81, 74);
				drawImageSprite(cs, 56, 0, 261, 120, 59, 0, 0, 0);
				drawImageSprite(cs, 56, 120, 261, 120, 59, Palette.mirrorMode, 0, 0);
			}
			int slot, rowY;
			for (slot = 0; slot < state.useSlots.length; slot++) {
				// Slots stack 75 px apart, each frame starting 38 px below its row.
				rowY = slot * 75;
				strokeRect(cs, 5, rowY + 38, 230, 66, 255, 255, 255);
				strokeRect(cs, 6, rowY + 39, 228, 64, 255, 255, 255);
				if (state.useSlots[slot].roleId > 0) {
					// Only slots 0 to 2 have a portrait source. A higher slot with a role draws no
					// portrait.
					switch (slot) {
						case 0:
							if (state.iconLeft != null) {
								drawBitmapScaled(cs, state.iconLeft, 12, rowY + 46, 50, 50, LogicConstants.flipHorizontal);
							} else {
								drawImage(cs, 134, 12, rowY + 46, 0);
							}
							break;
						case 1:
							if (state.iconBitmap != null) {
								drawBitmapScaled(cs, state.iconBitmap, 12, rowY + 46, 50, 50, LogicConstants.flipHorizontal);
							} else {
								drawImage(cs, 134, 12, rowY + 46, 0);
							}
							break;
						case 2:
							if (state.iconRight != null) {
								drawBitmapScaled(cs, state.iconRight, 12, rowY + 46, 50, 50, LogicConstants.flipHorizontal);
							} else {
								drawImage(cs, 134, 12, rowY + 46, 0);
							}
							break;
					}
				} else {
					fillRect(cs, 12, rowY + 46, 50, 50, 255, 255, 255);
					drawImage(cs, 144, 26, rowY + 51, 0);
				}
				drawImageAt(cs, 140, 7, rowY + 40, 0);
				drawImage(cs, 141, 63, rowY + 40, 0);
				drawImage(cs, 142, 148, rowY + 40, 0);
				if (state.useSlots[slot].roleId > 0) {
					int textColor = Color.rgb(250, 250, 250);
					drawByteText(cs, state.useSlots[slot].name, 80, rowY + 52, clipRect, textColor);
					textColor = Color.rgb(210, 210, 210);
					drawByteText(cs, state.useSlots[slot].detail, 80, rowY + 75, clipRect, textColor);
					if (state.cursorCx == slot) {
						textColor = Color.rgb(250, 240, 0);
					} else {
						textColor = Color.rgb(210, 210, 210);
					}
					drawByteText(cs, state.useSlots[slot].actionText, 160, rowY + 63, clipRect, textColor);
				} else {
					int textColor = Color.rgb(250, 250, 250);
					drawByteText(cs, LogicConstants.encodedText93, 100, rowY + 62, clipRect, textColor);
					if (state.cursorCx == slot) {
						textColor = Color.rgb(250, 240, 0);
					} else {
						textColor = Color.rgb(210, 210, 210);
					}
					drawByteText(cs, LogicConstants.encodedText94, 160, rowY + 62, clipRect, textColor);
				}
				if (state.useSlots[slot].status == 5) {
					drawImageAt(cs, 143, 198, rowY + 39, 0);
				}
				// Drawn last so the dimming covers everything in the unselected slot.
				if (state.cursorCx != slot) {
					drawDimRect(cs, new ClipBox(4, rowY + 38, 231, 66));
				}
			}
			if (state.needsUpdate) {
				drawImageSprite(cs, 91, 75, 273, 50, 24, 0, 0, 0);
				drawImageSprite(cs, 91, 114, 273, 55, 24, 0, 10, 0);
				int labelColor = Color.rgb(255, 255, 255);
				int outlineColor = Color.rgb(255, 0, 0);
				drawOutlinedText(cs, LogicConstants.encodedText70, 98, 280, clipRect, labelColor, outlineColor);
				int footerColor = Color.rgb(195, 158, 250);
				drawByteText(cs, state.footerText, 10, 304, clipRect, footerColor);
				ClipBox fullRect = new ClipBox(0, 0, 240, 320);
				int grayColor = Color.rgb(205, 205, 205);
				if (LogicConstants.retryLimit == 170) {
					drawByteText(cs, BattleController.toGb2312Bytes("回首页"), 190, 304, fullRect, grayColor);
				} else {
					drawByteText(cs, LogicConstants.encodedText79, 190, 304, fullRect, grayColor);
				}
			}
			state.needRedraw = false;
			state.needsUpdate = false;
		} else {
			if (state.busy2) {
				// blink the frame of the selected slot
				int rowY = state.cursorCx * 75;
				// Frame alternates white and grey on odd and even ticks.
				if (state.cursor % 2 != 0) {
					strokeRect(cs, 5, rowY + 38, 230, 66, 255, 255, 255);
					strokeRect(cs, 6, rowY + 39, 228, 64, 255, 255, 255);
				} else {
					strokeRect(cs, 5, rowY + 38, 230, 66, 155, 155, 155);
					strokeRect(cs, 6, rowY + 39, 228, 64, 155, 155, 155);
				}
			}
		}
	}

	/**
	 * Status screen: header, scene, bottom panel or cards, then the idle refresh timers.
	 */
	private void drawStatusPanel(Canvas cs) {
		if (state.battleState != 9) {
			int white = Color.rgb(255, 255, 255);
			int red = Color.rgb(255, 0, 0);
			ClipBox fullScreenRect=new ClipBox(0, 0, viewWidth, 320);
			// cursorAu is clamped to be non-negative before it is used here.
			if (state.cursorAu < 0) {
				state.cursorAu = 0;
			}
			state.needRedraw = true;
			drawAnimatedIcon(cs, fullScreenRect, white);
			fillRect(cs, 0, 20, 240, 30, 134, 168, 160);
			drawLine(cs, 0, 20, 240, 20, 0, 0, 0);
			drawLine(cs, 0, 20, 240, 20, 0, 0, 0);
			drawImage(cs, 201, 0, 25, 0);
			drawImage(cs, 201, 120, 25, LogicConstants.flipHorizontal);
			// width of the name, used to right-align it
			int nameWidth = BattleController.setMode(state.roleInfo.name);
			drawOutlinedText(cs, state.titleText, 12, 30, fullScreenRect, white, red);
			drawOutlinedText(cs, state.roleInfo.name, 228 - nameWidth, 30, fullScreenRect, white, red);
			int blue = Color.rgb(0, 0, 230);
			drawOutlinedText(cs, LogicConstants.encodedText95, 105, 30, fullScreenRect, white, blue);
			state.dirty = 1;
			drawScene2(cs);
		}
		drawScene2(cs);
		// Line 368 sets needRedraw whenever battleState is not 9, so this bottom block runs
		// exactly when battleState is not 9.
		if (state.cursor != 1 && !state.needsUpdate && !state.needRedraw || state.battleState == 9) {
		} else {
			if (state.inputEnabled == 1) {
				int textColor, outlineColor;
				textColor = Color.rgb(255, 255, 255);
				outlineColor = Color.rgb(0, 0, 0);
				ClipBox fullScreenRect=new ClipBox(0, 0, viewWidth, 320);
				drawImage(cs, 56, 0, 236, 0);
				drawImage(cs, 56, 120, 236, Palette.mirrorMode);
				drawOutlinedText(cs, LogicConstants.encodedText201, 20, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText202, 72, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText203, 124, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText204, 176, 244, fullScreenRect, textColor, outlineColor);
				drawImageSprite(cs, 282, 23, 264, 21, 25, 0, 0, 0);
				drawImageSprite(cs, 280, 60, 264, 15, 25, LogicConstants.flipHorizontal, 0, 0);
				if (state.toggleMode != 2 && state.confirmFlag == 1) {
					drawImageAt(cs, 279, 100, 258, 0);
				} else {
					drawImageAt(cs, 281, 98, 258, 0);
				}
				drawImageAt(cs, 280, 142, 264, 0);
				if (state.toggleMode == 1) {
					int green = Color.rgb(0, 255, 0);
					drawOutlinedText(cs, LogicConstants.encodedText197, 180, 271, fullScreenRect, textColor, green);
					int red = Color.rgb(255, 0, 0);
					drawOutlinedText(cs, LogicConstants.encodedText198, 173, 264, fullScreenRect, textColor, red);
				} else {
					int red = Color.rgb(255, 0, 0);
					drawOutlinedText(cs, LogicConstants.encodedText198, 180, 271, fullScreenRect, textColor, red);
					int green = Color.rgb(0, 255, 0);
					drawOutlinedText(cs, LogicConstants.encodedText197, 173, 264, fullScreenRect, textColor, green);
				}
				Color.rgb(255, 0, 0);
				drawPlainText(cs, LogicConstants.encodedText79, 167, 291, fullScreenRect);
				ClipBox fullRect=new ClipBox(0, 0, 240, 320);
				int countColor = Color.rgb(255, 255, 255);
				// Shown as "listSize/listCount" followed by a fixed suffix.
				String countText = new StringBuilder(String.valueOf(state.listSize)).append("/").append(state.listCount).toString();
				byte[] countBytes=new byte[countText.getBytes().length];
				BattleController.copyBytes(countBytes, countText.getBytes(), 0, countText.getBytes().length);
				drawByteText(cs, BattleController.concatBytes(countBytes, new byte[]{-69, -40, -70, -49}), 103, 298, fullRect, countColor);
				// progress bar
				fillRect(cs, 10, 302, 90, 1, 255, 255, 255);
				fillRect(cs, 9, 303, 92, 2, 255, 255, 255);
				fillRect(cs, 10, 305, 90, 1, 255, 255, 255);
				// Multiplies before dividing so small ratios don't truncate to 0: 3 of 10 gives
				// 3*90/10 = 27 px. listCount must be nonzero, or the integer division throws.
				fillRect(cs, 10, 302, state.listSize * 90 / state.listCount, 1, 26, 81, 163);
				fillRect(cs, 9, 303, state.listSize * 90 / state.listCount + 1, 2, 0, 119, 235);
				fillRect(cs, 10, 305, state.listSize * 90 / state.listCount, 1, 0, 205, 242);
			} else {
				drawCards(cs);
			}
			state.needsUpdate = false;
			state.needRedraw = false;
		}
		// The refresh timers run only while input is disabled.
		if (state.inputEnabled == 0) {
			if (!state.busy2 && state.battleState == 1) {
				// While dirtyDK stays nonzero, resetToFirstUnit runs on every call. Otherwise it
				// runs once per 60 s idle period, and that call sets dirtyDK.
				if (System.currentTimeMillis() - state.lastUpdate > 60000) {
					state.dirtyDK = 1;
					state.resetToFirstUnit();
					state.lastUpdate = System.currentTimeMillis();
				} else if (state.dirtyDK != 0) {
					state.resetToFirstUnit();
					state.lastUpdate = System.currentTimeMillis();
				}
			} else if (!state.busy2 && state.battleState == 2) {
				// Requests unit details at most once every 3 s while not busy.
				if (System.currentTimeMillis() - state.lastUpdate > 3000) {
					state.requestUnitDetail();
					state.lastUpdate = System.currentTimeMillis();
				}
			} else if (state.battleState == 2) {
				state.lastUpdate = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Button grid in three columns. A full pass draws every button. Otherwise only the selected
	 * label flashes or its frame pulses.
	 */
	private void drawItemGrid(Canvas cs) {
		if (state.cursor == 1 && !state.busy2 || state.needRedraw) {
			int rowY = 87;
			ClipBox clip2=new ClipBox(35, 53, 180, 320);
			fillRect(cs, 20, 60, 200, 180, 0, 0, 0);
			strokeRect(cs, 21, 61, 198, 178, 150, 150, 150);
			int white;
			int black;
			white = Color.rgb(255, 255, 255);
			Color.rgb(255, 0, 0);
			black = Color.rgb(0, 0, 0);
			drawByteText(cs, LogicConstants.encodedText207, 90, 70, clip2, white);
			drawPlainText(cs, LogicConstants.encodedText79, 24, 210, clip2);
			int slot;
			for (slot = 0; slot < state.topSlotCount; slot++) {
				// Stops at the first slot with id 0 or below, so no slot after an empty one is
				// ever drawn.
				if (state.topSlots[slot].id <= 0) {
					break;
				}
				// three buttons per row
				int columnX = 35;
				// Columns sit at x 35, 95 and 155, and rows advance 30 px after every third slot.
				// Slot 4 is at (95, 117).
				if (slot % 3 == 1) {
					columnX = 95;
				}
				if (slot % 3 == 2) {
					columnX = 155;
				}

				fillRect(cs, columnX, rowY, 50, 20, 109, 112, 255);
				drawLine(cs, columnX, rowY, columnX, rowY + 20, 166, 166, 255);
				drawLine(cs, columnX, rowY, columnX + 50, rowY, 166, 166, 255);
				drawLine(cs, columnX + 50, rowY - 1, columnX + 50, rowY + 20, 55, 55, 127);
				drawLine(cs, columnX + 1, rowY + 20, columnX + 50, rowY + 20, 55, 55, 127);
				// Black copy offset by 1 px under the white one gives the label a shadow.
				drawByteText(cs, state.topSlots[slot].label, columnX + 6, rowY + 6, clip2, black);
				drawByteText(cs, state.topSlots[slot].label, columnX + 5, rowY + 5, clip2, white);

				if (slot % 3 == 2) {
					rowY += 30;
				}
			}
			state.needRedraw = false;
		} else {
			int black = Color.rgb(0, 0, 0);
			Color.rgb(255, 0, 0);
			ClipBox clip2=new ClipBox(0, 0, 240, 320);
			if (state.busy2 && state.selectedSlot >= 0) {
				// Recomputes the grid position of the selected button. Slot 5 is column 155, row
				// 87 + 30 = 117.
				int columnX = state.selectedSlot % 3 == 1 ? 95 : 35;
				int slotX = state.selectedSlot % 3 == 2 ? 155 : columnX;
				int white = Color.rgb(255, 255, 255);
				int rowY = state.selectedSlot / 3 * 30 + 87;
				// Label flips between white and black every two ticks.
				drawByteText(cs, state.topSlots[state.selectedSlot].label, slotX + 5, rowY + 5, clip2, state.cursor / 2 % 2 == 0 ? white : black);
			} else if (state.screenKind == 0) {
				// Triangle wave: 0 up to 10 and back over 20 ticks. Green then sweeps 55 to 255
				// and blue 0 to 90.
				int pulse = state.cursor % 20;
				if (pulse > 10) {
					pulse = 20 - pulse;
				}
				// Only selectedSlot 0 to 11 gets a frame, in columns at x 34, 94 and 154. Any
				// other value draws nothing. Each frame is 1 px larger on every side than the
				// button at x 35, 95 or 155.
				if (state.selectedSlot != 0 && state.selectedSlot != 3 && state.selectedSlot != 6 && state.selectedSlot != 9) {
					if (state.selectedSlot == 1 || state.selectedSlot == 4 || state.selectedSlot == 7 || state.selectedSlot == 10) {
						strokeRect(cs, 94, (state.selectedSlot - 1) / 3 * 30 + 87 - 1, 53, 24, 255, pulse * 20 + 55, pulse * 9);
					} else if (state.selectedSlot == 2 || state.selectedSlot == 5 || state.selectedSlot == 8 || state.selectedSlot == 11) {
						strokeRect(cs, 154, (state.selectedSlot - 2) / 3 * 30 + 87 - 1, 53, 24, 255, pulse * 20 + 55, pulse * 9);
					}
				} else {
					strokeRect(cs, 34, state.selectedSlot / 3 * 30 + 87 - 1, 53, 24, 255, pulse * 20 + 55, pulse * 9);
				}
			}
		}
	}


}
