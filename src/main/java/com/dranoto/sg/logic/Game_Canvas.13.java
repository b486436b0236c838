package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.ui.HitArea2;
import com.dranoto.sg.ui.Rect;
import com.dranoto.sg.connection.Config;

import java.io.UnsupportedEncodingException;

public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public BattleController state;
	public boolean paused, running;
	public int screenWidth = Config.density;
	public int scrollOffset = 0;
	Bitmap buffer = null;
	Bitmap backBitmap = null;
	SurfaceHolder holder;

	/**
	 * Redraws the whole dialog only when cursor is 1 or needRedraw is set, and clears needRedraw
	 * at the end; otherwise only the selection overlay is drawn. The stage check at the bottom
	 * runs after either branch.
	 */
	private void drawDialog(Canvas g) {
		if (state.cursor == 1 || state.needRedraw) {
			int hitCount = 0;
			int bgBlue;
			int bgGreen;
			int bgRed;
			// background colour depends on the current rank
			switch (state.rankCu) {
			case 0:
				bgBlue = 0;
				bgGreen = 0;
				bgRed = 0;
				break;
			case 1:
				bgBlue = 42;
				bgGreen = 42;
				bgRed = 42;
				break;
			case 2:
				bgBlue = 54;
				bgGreen = 2;
				bgRed = 0;
				break;
			case 3:
				bgBlue = 52;
				bgGreen = 0;
				bgRed = 52;
				break;
			case 4:
				bgBlue = 0;
				bgGreen = 59;
				bgRed = 5;
				break;
			case 5:
				bgBlue = 58;
				bgGreen = 55;
				bgRed = 7;
				break;
			case 6:
				bgBlue = 0;
				bgGreen = 43;
				bgRed = 82;
				break;
			case 7:
				bgBlue = 9;
				bgGreen = 9;
				bgRed = 90;
				break;
			case 8:
				bgBlue = 6;
				bgGreen = 107;
				bgRed = 108;
				break;
			case 9:
				bgBlue = 40;
				bgGreen = 38;
				bgRed = 5;
				break;
			default:
				bgBlue = 0;
				bgGreen = 60;
				bgRed = 115;
				break;
			}

			int white = Color.rgb(255, 255, 255);
			int red = Color.rgb(255, 0, 0);

			Rect clipRect = new Rect(0, 0, this.screenWidth, 320);
			// Hit areas are rebuilt from scratch on each full redraw, and hitCount restarts at 0.
			// At most 200 hit areas fit.
			state.hitAreas = new HitArea2[200];
			drawLine(g, 0, 20, 240, 20, 0, 0, 0);
			drawAnimatedIcon(g, clipRect, white);
			fillRect(g, 0, 21, 240, 300, bgRed, bgGreen, bgBlue);

			// The side bars move inward with animTick and mirror each other. At animTick 0 they
			// sit at x=1 and x=236, and the right one ends at x=239.
			fillRect(g, state.animTick + 1, 21, 3, 300, 183, 183, 183);// 0xB7B7B7
			fillRect(g, 236 - state.animTick, 21, 3, 300, 183, 183, 183);// 0xB7B7B7
			drawImage(g, 89, state.animTick - 18, 21, 0);
			drawImage(g, 89, 239 - state.animTick, 21, GameConstants.flipFlag);
			drawImage(g, 89, state.animTick - 18, 131, 0);
			drawImage(g, 89, 239 - state.animTick, 131, GameConstants.flipFlag);
			drawImageSprite(g, 89, state.animTick - 18, 241, 19, 80, 0, 0, 0);
			drawImageSprite(g, 89, 239 - state.animTick, 241, 19, 80, GameConstants.flipFlag, 0, 0);

			// Centres the title on the 240-wide dialog. A 100-wide title starts at x=70.
			int titleX = (240 - BattleController.measureText(state.titleBytes)) / 2;
			drawOutlinedText(g, state.titleBytes, titleX, 25, clipRect, white, red);
			// The portrait box is drawn only on the first page and only when imageName is
			// non-empty. A loaded iconLeft bitmap takes precedence over the two built-in images.
			if (state.cursorCx == 0 && state.imageName != null && state.imageName.length() > 0) {
				strokeRect(g, 159, 42, 52, 52, 0, 0, 0);
				if (state.iconLeft != null) {
					drawBitmapScaled(g, state.iconLeft, 160, 43, 50, 50, 0);
				} else if (state.levelCs != 1020 && state.levelCs != 1000 && state.levelCs != 1009 && state.levelCs != 714 && state.levelCs != 715) {
					drawImage(g, 135, 160, 43, 0);
				} else {
					drawImage(g, 134, 160, 43, 0);
				}
			}
			Rect clip2 = new Rect(30, 40, 176, 250);
			short i = state.cursorCx;
			int lastRowHeight = 0;
			int j = 30;
			int yy = 36;
			int rowHeight = 0;
			// Lays out entries from cursorCx until pageLimit, the first null entry, or a row
			// starting at y 280 or below.
			while (i < state.pageLimit && state.entries[i] != null && yy < 280) {
				int w = BattleController.measureText(state.entries[i].text);
				// The && binds before the ||. An entry stays on the current row unless it has
				// style 1 or index 0, or unless its kind is 99 or more.
				if (state.entries[i].style != 1 && i != 0 || i < state.cursorCx || state.entries[i].kind >= 99) {
					// Style 2 moves to the second column at x=120 on the same row.
					if (state.entries[i].style == 2) {
						rowHeight = lastRowHeight;
						j = 120;
					} else if (state.entries[i].kind == 99) {
						yy += rowHeight + 4;
						rowHeight = 2;
						j = 30;
					} else {
						rowHeight = lastRowHeight;
					}
				} else {
					// a new row starts: join the texts up to the next styled entry to measure its height
					byte[] joined = new byte[0];
					yy += rowHeight + 4;
					int k = i;
					// k <= i always includes the starting entry even if its style is positive.
					// Later entries join only while their style is 0 or less.
					while (k < state.pageLimit && state.entries[k] != null && (state.entries[k].style <= 0 || k <= i)) {
						byte[] merged = new byte[joined.length + state.entries[k].text.length];
						int offset = BattleController.copyBytes(merged, joined, 0, joined.length);
						BattleController.copyBytes(merged, state.entries[k].text, offset, state.entries[k].text.length);
						k++;
						joined = merged;
					}
					// The row height is 16 px per wrapped line at width 176. Three lines give 48.
					rowHeight = BattleController.countLines(joined, 176) * 16;
					// Breaks before drawing, so endIndex points at this undrawn entry.
					if (yy >= 280) {
						break;
					}
					j = 30;
				}
				int textColor = Color.rgb(255, 255, 255);
				if (state.entries[i].kind == 99) {
					drawLine(g, 32, yy, 207, yy, 180, 180, 180);
				} else if (state.entries[i].kind >= 10 && state.entries[i].kind <= 20) {
					byte[] ts = null;
					String s;
					if (state.entries[i].text != null) {
						try {
							s = new String(state.entries[i].text, "gb2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							s = "";
						}
					} else {
						s = "";
					}
					int textX;
					if (s.length() > 0) {
						try {
							// Indented text that is not just blanks goes through padLeft and is
							// drawn from x=30 instead of j.
							if (j > 30 && !s.equals("   ") && !s.equals("  ") && !s.equals(" ")) {
								ts = padLeft(s, j, 30).getBytes("gb2312");
								textX = 30;
							} else {
								ts = state.entries[i].text;
								textX = j;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							textX = 30;
						}
					} else {
						ts = state.entries[i].text;
						textX = j;
					}
					// Kinds 16 to 19 first draw a coloured copy 1 px right and 1 px lower. The
					// main text then stays white on top of it.
					switch (state.entries[i].kind) {
					case 11:
						textColor = Color.rgb(0, 0, 0);
						break;
					case 12:
						textColor = Color.rgb(255, 0, 0);
						break;
					case 13:
						textColor = Color.rgb(0, 255, 0);
						break;
					case 14:
						textColor = Color.rgb(0, 0, 230);
						break;
					case 15:
						textColor = Color.rgb(255, 255, 0);
						break;
					case 16:
						drawByteText(g, ts, textX + 1, yy + 3, clip2, Color.rgb(255, 0, 0));
						break;
					case 17:
						drawByteText(g, ts, textX + 1, yy + 3, clip2, Color.rgb(0, 150, 0));
						break;
					case 18:
						drawByteText(g, ts, textX + 1, yy + 3, clip2, Color.rgb(0, 0, 230));
						break;
					case 19:
						drawByteText(g, ts, textX + 1, yy + 3, clip2, Color.rgb(230, 230, 0));
						break;
					case 20:
						textColor = Color.rgb(200, 200, 200);
						break;
					default:
						break;
					}
					drawByteText(g, ts, textX, yy + 2, clip2, textColor);
				} else if (state.entries[i].kind >= 50 && state.entries[i].kind < 70) {
					// Button width is the text width plus 16, clipped so the button ends at x=210
					// and is at least 3 wide. At j=180 a width of 50 becomes 30.
					w = w + 16;
					int yy2 = yy - 2;

					if (j + w > 210) {
						w = 210 - j;
						if (w <= 0) {
							w = 3;
						}
					}
					int fillR;
					int fillG;
					int fillB;
					int lightR;
					int lightG;
					int lightB;
					int shadowG;
					int shadowB;
					int shadowR;
					int boxTextColor;
					switch (state.entries[i].kind) {
					case 51:
						boxTextColor = Color.rgb(0, 0, 0);
						fillR = 240;
						fillG = 240;
						fillB = 240;
						lightR = 255;
						lightG = 255;
						lightB = 255;
						shadowG = 120;
						shadowB = 120;
						shadowR = 120;
						break;
					case 52:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 20;
						fillG = 20;
						fillB = 20;
						lightR = 110;
						lightG = 110;
						lightB = 110;
						shadowG = 0;
						shadowB = 0;
						shadowR = 0;
						break;
					case 53:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 240;
						fillG = 0;
						fillB = 0;
						lightR = 240;
						lightG = 100;
						lightB = 100;
						shadowG = 0;
						shadowB = 0;
						shadowR = 120;
						break;
					case 54:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 0;
						fillG = 240;
						fillB = 0;
						lightR = 100;
						lightG = 240;
						lightB = 100;
						shadowG = 120;
						shadowB = 0;
						shadowR = 0;
						break;
					case 55:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 0;
						fillG = 0;
						fillB = 240;
						lightR = 100;
						lightG = 100;
						lightB = 240;
						shadowG = 0;
						shadowB = 120;
						shadowR = 0;
						break;
					case 56:
						boxTextColor = Color.rgb(94, 15, 94);
						fillR = 209;
						fillG = 164;
						fillB = 0;
						lightR = 227;
						lightG = 200;
						lightB = 100;
						shadowG = 82;
						shadowB = 0;
						shadowR = 104;
						break;
					case 57:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 181;
						fillG = 33;
						fillB = 185;
						lightR = 210;
						lightG = 120;
						lightB = 212;
						shadowG = 16;
						shadowB = 92;
						shadowR = 90;
						break;
					case 58:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 175;
						fillG = 0;
						fillB = 0;
						lightR = 206;
						lightG = 100;
						lightB = 100;
						shadowG = 0;
						shadowB = 0;
						shadowR = 87;
						break;
					case 59:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 0;
						fillG = 0;
						fillB = 147;
						lightR = 100;
						lightG = 100;
						lightB = 189;
						shadowG = 0;
						shadowB = 73;
						shadowR = 0;
						break;
					case 60:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 150;
						fillG = 0;
						fillB = 150;
						lightR = 190;
						lightG = 100;
						lightB = 190;
						shadowG = 0;
						shadowB = 75;
						shadowR = 75;
						break;
					case 61:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 63;
						fillG = 82;
						fillB = 77;
						lightR = 138;
						lightG = 150;
						lightB = 147;
						shadowG = 41;
						shadowB = 38;
						shadowR = 31;
						break;
					case 62:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 109;
						fillG = 112;
						fillB = 255;
						lightR = 166;
						lightG = 166;
						lightB = 255;
						shadowG = 55;
						shadowB = 127;
						shadowR = 55;
						break;
					case 63:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 0;
						fillG = 128;
						fillB = 0;
						lightR = 100;
						lightG = 178;
						lightB = 100;
						shadowG = 64;
						shadowB = 0;
						shadowR = 0;
						break;
					case 64:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 183;
						fillG = 185;
						fillB = 55;
						lightR = 211;
						lightG = 211;
						lightB = 133;
						shadowG = 91;
						shadowB = 27;
						shadowR = 91;
						break;
					case 65:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 213;
						fillG = 81;
						fillB = 2;
						lightR = 229;
						lightG = 149;
						lightB = 101;
						shadowG = 40;
						shadowB = 1;
						shadowR = 106;
						break;
					case 66:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 10;
						fillG = 154;
						fillB = 135;
						lightR = 106;
						lightG = 194;
						lightB = 185;
						shadowG = 77;
						shadowB = 67;
						shadowR = 5;
						break;
					default:
						boxTextColor = Color.rgb(255, 255, 255);
						fillR = 135;
						fillG = 135;
						fillB = 135;
						lightR = 185;
						lightG = 185;
						lightB = 185;
						shadowG = 68;
						shadowB = 68;
						shadowR = 68;
						break;
					}
					// The fill plus light top and left edges and dark bottom and right edges give
					// the raised look.
					fillRect(g, j, yy2, w, rowHeight + 2, fillR, fillG, fillB);

					drawLine(g, j, yy2, j, yy + rowHeight, lightR, lightG, lightB);
					drawLine(g, j, yy2, j + w, yy2, lightR, lightG, lightB);
					drawLine(g, j + w, yy - 1, j + w, yy + rowHeight, shadowR, shadowG, shadowB);
					drawLine(g, j + 1, yy + rowHeight, j + w, yy + rowHeight, shadowR, shadowG, shadowB);
					// The stored x and y are the text origin inside the button.
					state.entries[i].x = j + 8;
					state.entries[i].y = yy + 1;

					drawByteText(g, state.entries[i].text, state.entries[i].x, state.entries[i].y, clip2, boxTextColor);
					// Any non-zero hit makes a button clickable. Links below need a positive hit.
					if (state.entries[i].hit != 0) {
						state.hitAreas[hitCount] = new HitArea2();
						state.hitAreas[hitCount].entryIndex = i;
						state.hitAreas[hitCount].left = j;
						state.hitAreas[hitCount].top = yy2;
						state.hitAreas[hitCount].right = j + w;
						state.hitAreas[hitCount].bottom = yy2 + rowHeight + 2;
						hitCount++;
					}
				} else if (state.entries[i].kind >= 70 && state.entries[i].kind < 80) {
					switch (state.entries[i].kind) {
					case 71:
						textColor = Color.rgb(0, 0, 0);
						break;
					case 72:
						textColor = Color.rgb(255, 0, 0);
						break;
					case 73:
						textColor = Color.rgb(0, 255, 0);
						break;
					case 74:
						textColor = Color.rgb(0, 0, 230);
						break;
					case 75:
						textColor = Color.rgb(255, 255, 0);
						break;
					case 76: {
						int boxTextColor = Color.rgb(255, 0, 0);
						drawByteText(g, state.entries[i].text, j + 1, yy + 3, clip2, boxTextColor);
						break;
					}
					case 77: {
						int boxTextColor = Color.rgb(0, 150, 0);
						drawByteText(g, state.entries[i].text, j + 1, yy + 3, clip2, boxTextColor);
						break;
					}
					case 78: {
						int boxTextColor = Color.rgb(0, 0, 230);
						drawByteText(g, state.entries[i].text, j + 1, yy + 3, clip2, boxTextColor);
						break;
					}
					default:
						break;
					}
					state.entries[i].x = j;
					state.entries[i].y = yy;

					drawByteText(g, state.entries[i].text, state.entries[i].x, yy + 2, clip2, textColor);
					if (state.entries[i].hit > 0) {
						state.hitAreas[hitCount] = new HitArea2();
						state.hitAreas[hitCount].entryIndex = i;
						state.hitAreas[hitCount].left = j;
						state.hitAreas[hitCount].top = yy;
						state.hitAreas[hitCount].right = j + w;
						// A link's hit area is its plain text width and a fixed 14 px tall.
						state.hitAreas[hitCount].bottom = yy + 14;
						hitCount++;
					}
				} else if (state.entries[i].kind == 30 || state.entries[i].kind == 35) {
					// input field
					w += 16;
					if (w < 30) {
						w = 30;
					}
					if (j + w > 210) {
						w = 210 - j;
					}
					int yy2 = yy - 2;
					int boxTextColor = Color.rgb(0, 0, 0);
					fillRect(g, j, yy2, w, rowHeight + 2, 150, 150, 150);
					fillRect(g, j + 1, yy2 + 1, w - 2, rowHeight, 255, 255, 255);
					state.entries[i].x = j + 2;
					state.entries[i].y = yy + 1;

					// In GB2312 mode, or for kind 35, the raw bytes are shown. Otherwise a
					// remembered slot text replaces them when it is non-empty.
					if (BattleController.useGb2312 || state.entries[i].kind == 35) {
						drawByteText(g, state.entries[i].text, state.entries[i].x, state.entries[i].y, clip2, boxTextColor);
					} else {
						String ps_tmp = null;
						if (state.firstSlot == i) {
							String rs = "......   gln1 :" + state.titleText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.titleText.equals("")) {
								ps_tmp = state.titleText;
							}
						} else if (state.secondSlot == i) {
							String rs = "......   gln2 :" + state.subtitleText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.subtitleText.equals("")) {
								ps_tmp = state.subtitleText;
							}
						} else if (state.thirdSlot == i) {
							String rs = "......   gln3 :" + state.thirdText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.thirdText.equals("")) {
								ps_tmp = state.thirdText;
							}
						}
						String rs = "......   gln ps_bak:" + ps_tmp;
						BattleController.noOp();
						if (ps_tmp != null) {
							drawText(g, ps_tmp, state.entries[i].x, state.entries[i].y, clip2, 0, 0);
							// The extra 5 px also enlarge this field's hit area and push the next
							// row down.
							rowHeight = rowHeight + 5;
						} else {
							drawByteText(g, state.entries[i].text, state.entries[i].x, state.entries[i].y, clip2, boxTextColor);
						}
					}
					// Every input field gets a hit area, whatever its hit value.
					state.hitAreas[hitCount] = new HitArea2();
					state.hitAreas[hitCount].entryIndex = i;
					state.hitAreas[hitCount].left = j;
					state.hitAreas[hitCount].top = yy2;
					state.hitAreas[hitCount].right = j + w;
					state.hitAreas[hitCount].bottom = yy2 + rowHeight;
					hitCount++;
					// the first three input fields remember their initial text
					if (state.firstSlot < 0) {
						state.firstSlot = i;
						if (state.titleText.equals("")) {
							state.titleText = new String(state.entries[i].text);
						}
					} else if (state.secondSlot < 0) {
						state.secondSlot = i;
						if (state.subtitleText.equals("")) {
							state.subtitleText = new String(state.entries[i].text);
						}
					} else if (state.thirdSlot < 0) {
						state.thirdSlot = i;
						if (state.thirdText.equals("")) {
							state.thirdText = new String(state.entries[i].text);
						}
					}
				}
				// The next entry starts 3 px after this one.
				j = w + 3 + j;
				i++;
				lastRowHeight = rowHeight;
			}
			// endIndex is the first entry not drawn on this page.
			state.endIndex = i;
			// The scrollbar is hidden only on the first page when every entry fit. With pageLimit
			// 47, cursorCx 0 and 20 entries shown, the thumb is 20*235/47 = 100 px tall at y 45
			// (integer division).
			if (state.cursorCx <= 0 && i >= state.pageLimit - 1 && yy < 280) {
				state.scrollThumbHeight = 0;
				state.scrollThumbY = 0;
			} else {
				Rect clip1 = new Rect(220, 45, 3, 235);

				state.scrollThumbHeight = (short) ((i - state.cursorCx) * 235 / state.pageLimit);
				state.scrollThumbY = (short) (state.cursorCx * 235 / state.pageLimit + 45);
				fillRect(g, 214, 45, 3, 235, 0, 0, 0);
				fillRect(g, 214, state.scrollThumbY, 3, state.scrollThumbHeight, 0xFF, 0xFF, 0);
			}
			// atEnd means the last entries were reached with room to spare, which hides the down
			// arrow.
			if (i >= state.pageLimit - 1 && yy < 280) {
				state.atEnd = true;
			} else {
				state.atEnd = false;
			}
			clipRect = new Rect(0, 0, 240, 320);

			Color.rgb(255, 255, 255);

			Color.rgb(255, 0, 0);

			drawTitledLabel(g, GameConstants.encodedText79, 168, 291, clipRect);

			if (!state.atEnd) {
				drawImage(g, 91, 89, 291, 0);
				drawImageSprite(g, 90, 112, 291, 19, 24, 0, 0, 0);
			}
			if (state.cursorCx > 0) {
				drawImage(g, 91, 10, 291, 0);
				drawImageSprite(g, 90, 33, 291, 19, 24, 0, 0, 24);
			}
			state.needRedraw = false;

		} else {
			drawSelectionOverlay(g);
		}

		// Runs on every call, whichever branch drew. For these levelCs values it sends the stage
		// when busy2 is clear and cursor is a multiple of 200 (0, 200, 400, ...).
		if ((state.levelCs == 718 || state.levelCs == 1028 || state.levelCs == 1413 || state.levelCs == 1531 || state.levelCs == 1532 || state.levelCs == 1542 || state.levelCs == 2056
				|| state.levelCs == 1213 || state.levelCs == 2065 || state.levelCs == 1332)
				&& !state.busy2 && state.cursor % 200 == 0) {
			state.sendCurrentStage();
		}
	}
}
