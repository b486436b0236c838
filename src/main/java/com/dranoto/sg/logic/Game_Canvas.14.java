package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.ui.Bounds;
import com.dranoto.sg.ui.HitArea;
import com.dranoto.sg.connection.Config;

public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	SurfaceHolder holder;
	public int screenWidth = Config.density;
	
	public boolean running;
	
	public BattleController state;
	
	public int layer3_offset = 0;
	
	// Reusable buffer for offscreen rendering
	Bitmap buffer = null;
	Canvas backCanvas = null;
	
	/**
	 * A full redraw happens only when cursor is 1 or needRedraw is set. Every other call draws the
	 * compact overlay. The stage check at the end runs on both paths.
	 */
	private void drawDialogue(Canvas g) {
		// selC counts hit areas written this pass. state.hitAreas needs a slot for every
		// selectable entry that can appear on one page.
		int selC = 0;

		if (!(state.cursor == 1 || state.needRedraw)) {
			drawSelectionOverlayCompact(g);
		} else {
			int bC1 = 0;
			int bC2 = 0;
			int bC3 = 0;
			int tC1 = 0;
			int tC2 = 0;
			int tC3 = 0;
			// The theme picks the row-band colour (bC) and the page fill (tC). Both are passed to
			// fillRect in the order 3, 2, 1.
			switch (state.colorTheme) {
				case 0 :
					bC1 = 64;
					bC2 = 64;
					bC3 = 64;
					tC1 = 0;
					tC2 = 0;
					tC3 = 0;
					break;
				case 1 :
					bC1 = 95;
					bC2 = 95;
					bC3 = 95;
					tC1 = 42;
					tC2 = 42;
					tC3 = 42;
					break;
				case 2 :
					bC1 = 84;
					bC2 = 33;
					bC3 = 31;
					tC1 = 54;
					tC2 = 2;
					tC3 = 0;
					break;
				case 3 :
					bC1 = 103;
					bC2 = 64;
					bC3 = 102;
					tC1 = 52;
					tC2 = 0;
					tC3 = 52;
					break;
				case 4 :
					bC1 = 61;
					bC2 = 108;
					bC3 = 68;
					tC1 = 0;
					tC2 = 59;
					tC3 = 5;
					break;
				case 5 :
					bC1 = 107;
					bC2 = 105;
					bC3 = 69;
					tC1 = 58;
					tC2 = 55;
					tC3 = 7;
					break;
				case 6 :
					bC1 = 64;
					bC2 = 96;
					bC3 = 125;
					tC1 = 0;
					tC2 = 43;
					tC3 = 82;
					break;
				case 7 :
					bC1 = 71;
					bC2 = 71;
					bC3 = 131;
					tC1 = 9;
					tC2 = 9;
					tC3 = 90;
					break;
				case 8 :
					bC1 = 68;
					bC2 = 144;
					bC3 = 145;
					tC1 = 6;
					tC2 = 107;
					tC3 = 108;
					break;
				case 9 :
					bC1 = 94;
					bC2 = 92;
					bC3 = 68;
					tC1 = 40;
					tC2 = 38;
					tC3 = 5;
					break;
				default :
					bC1 = 113;
					bC2 = 66;
					bC3 = 66;
					tC1 = 66;
					tC2 = 0;
					tC3 = 0;
					break;
			}
			int titleColor = Color.rgb(255, 255, 255);
			int titleBg = Color.rgb(255, 0, 0);
			Bounds titleBar = new Bounds(0, 0, screenWidth, 320);
			drawLine(g, 0, 20, 240, 20, 0, 0, 0);
			drawAnimatedIcon(g, titleBar, titleColor);
			fillRect(g, 0, 21, 240, 300, tC3, tC2, tC1);
			// The left and right borders mirror each other across the 240-pixel width as
			// borderOffset changes.
			fillRect(g, state.borderOffset + 1, 21, 3, 300, 183, 183, 183);
			fillRect(g, 236 - state.borderOffset, 21, 3, 300, 183, 183, 183);
			drawImage(g, 89, state.borderOffset - 18, 21, 0);
			drawImage(g, 89, 239 - state.borderOffset, 21,
					LogicConstants.sharedIntA);
			drawImage(g, 89, state.borderOffset - 18, 131, 0);
			drawImage(g, 89, 239 - state.borderOffset, 131,
					LogicConstants.sharedIntA);
			drawImageSprite(g, 89, state.borderOffset - 18, 241, 19, 80, 0, 0, 0);
			drawImageSprite(g, 89, 239 - state.borderOffset, 241, 19, 80,
					LogicConstants.sharedIntA, 0, 0);
			int tw = BattleController.measureText(state.titleBytes);
			// This centres the title on the 240-pixel page, so a 100-pixel title starts at x 70.
			int startX = (240 - tw) / 2;
			drawOutlinedText(g, state.titleBytes, startX, 26, titleBar, titleColor, titleBg);
			
			Bounds textRect = new Bounds(30, 50, 176, 240);
			int currentY = 50;
			int currentX = 30;
			
			short i = state.scrollStart;
			
			int ci4 = 0; // number of line blocks, used for alternating row shading
			int htErr = 0;
			int dh2 = 0;
			// Drawing stops at pageLimit, at the first null entry, or once y reaches 280.
			while (i < state.pageLimit && state.entries[i] != null
					&& currentY < 280) {
				int nh = BattleController.measureText(state.entries[i].text);
				if ((state.entries[i].breakMode == 1 || i == 0)
						&& i >= state.scrollStart && state.entries[i].kind < 99) {
					// New line: gather the wrapped block
					byte[] fixerr = new byte[0];
					// This joins this entry's text with the following entries up to the next one
					// whose breakMode is above 0, so that the wrapped height of the whole line can
					// be measured. The width 176 matches textRect.
					for (int y = i; y < state.pageLimit
							&& state.entries[y] != null; y++) {
						if (state.entries[y].breakMode > 0 && y > i) {
							break;
						}
						byte[] newStr = new byte[fixerr.length
								+ state.entries[y].text.length];
						int fpos = BattleController
								.copyBytesAt(newStr, fixerr, 0,
										fixerr.length);
						BattleController.copyBytesAt(newStr,
								state.entries[y].text, fpos,
								state.entries[y].text.length);
						fixerr = newStr;
					}
					// htErr holds the previous item's height (set from dh2 after each item), so a
					// new line moves down by that height plus 6. For example, after a 28-pixel
					// block currentY grows by 34.
					htErr += 6;
					currentY += htErr;
					currentX = 30;
					int line = BattleController.countLines(fixerr, 176);
					// Each wrapped line is 14 pixels, so a 3-line block gives dh2 = 42.
					dh2 = line * 14;
					ci4++;
					// A line that would start at or below y 280 is not drawn, so it stays outside
					// visibleEnd.
					if (currentY >= 280)
						break;
					// Only odd-numbered line blocks are shaded. The band is inset by borderOffset
					// on both sides: with borderOffset 2 it starts at x 6 and is 228 wide.
					if (ci4 % 2 == 1)
						fillRect(g, 4 + state.borderOffset, currentY - 3, 240
								- (4 + state.borderOffset) * 2, dh2 + 6,
								bC3, bC2, bC1);
				} else if (state.entries[i].breakMode == 2) {
					// breakMode 2 moves the item to the second column at x 120.
					currentX = 120;
				} else {
					// A kind 99 separator starts at x 30, counts as 2 pixels high, and moves down
					// past the previous height plus 6.
					if (state.entries[i].kind == 99) {
						currentX = 30;
						dh2 = 2;
						currentY += htErr + 6;
					}
				}

				int itemColor = Color.rgb(255, 255, 255);

				if (state.entries[i].kind == 99) {
					drawLine(g, 32, currentY, 207, currentY, 180, 180, 180);
				} else if (state.entries[i].kind >= 10 && state.entries[i].kind <= 20) {
					switch (state.entries[i].kind) {
						case 10 :
							break;
						case 11 :
							itemColor = Color.rgb(0, 0, 0);
							break;
						case 12 :
							itemColor = Color.rgb(255, 0, 0);
							break;
						case 13 :
							itemColor = Color.rgb(0, 255, 0);
							break;
						case 14 :
							itemColor = Color.rgb(0, 0, 230);
							break;
						case 15 :
							itemColor = Color.rgb(255, 255, 0);
							break;
						case 16 : {
							int shadowColor = Color.rgb(255, 0, 0);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 17 : {
							int shadowColor = Color.rgb(0, 150, 0);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 18 : {
							int shadowColor = Color.rgb(0, 0, 230);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 19 : {
							int shadowColor = Color.rgb(230, 230, 0);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 20 :
							itemColor = Color.rgb(200, 200, 200);
							break;
					}

					byte[] drawBytes = null;
					int drawX = 30;
					String txtStr = "";
					// If decoding fails, txtStr stays empty and the raw bytes are drawn at
					// currentX.
					try {
						if (state.entries[i].text != null) {
							txtStr = new String(state.entries[i].text, "gb2312");
						}
					} catch (java.io.UnsupportedEncodingException uee) {
						uee.printStackTrace();
					}

					if (txtStr.length() > 0) {
						try {
							// When the item is not the first on its line and is not 1 to 3 spaces,
							// its decoded text goes through padLeft. The result is drawn from x 30
							// rather than currentX. The pad argument grows by 12 when
							// Config.soundOn is set. If encoding fails, drawBytes stays null.
							if (currentX > 30 && !txtStr.equals("   ")
									&& !txtStr.equals("  ")
									&& !txtStr.equals(" ")) {
								if (Config.soundOn) {
									String left = padLeft(txtStr,
											currentX + 12, 30);
									drawBytes = left.getBytes("gb2312");
									drawX = 30;
								} else {
									String left = padLeft(txtStr, currentX,
											30);
									drawBytes = left.getBytes("gb2312");
									drawX = 30;
								}
							} else {
								drawBytes = state.entries[i].text;
								drawX = currentX;
							}
						} catch (java.io.UnsupportedEncodingException uee) {
							uee.printStackTrace();
						}
					} else {
						drawBytes = state.entries[i].text;
						drawX = currentX;
					}

					drawText(g, drawBytes, drawX, currentY + 2, textRect,
							itemColor);

				} else if (state.entries[i].kind >= 50 && state.entries[i].kind < 70) {
					// Framed bordered option button
					nh += 16;
					// Frame width is the text width plus 16. It is clamped so the right edge stays
					// at x 210 or less, with a floor of 3. For example, at currentX 190 a width of
					// 40 becomes 20.
					int boxY = currentY - 2;
					if (currentX + nh > 210) {
						nh = 210 - currentX;
						if (nh <= 0)
							nh = 3;
					}

					int bgR = 0, bgG = 0, bgB = 0;
					int brR = 0, brG = 0, brB = 0;
					int shR = 0, shG = 0, shB = 0;
					// The default case also covers kinds 50 and 67 to 69.
					switch (state.entries[i].kind) {
					default :
						bgR = 135;
						bgG = 135;
						bgB = 135;
						itemColor = Color.rgb(255, 255, 255);
						brR = 185;
						brG = 185;
						brB = 185;
						shR = 68;
						shG = 68;
						shB = 68;
						break;
					case 51 :
						bgR = 240;
						bgG = 240;
						bgB = 240;
						itemColor = Color.rgb(0, 0, 0);
						brR = 255;
						brG = 255;
						brB = 255;
						shR = 120;
						shG = 120;
						shB = 120;
						break;
					case 52 :
						bgR = 20;
						bgG = 20;
						bgB = 20;
						itemColor = Color.rgb(255, 255, 255);
						brR = 110;
						brG = 110;
						brB = 110;
						shR = 0;
						shG = 0;
						shB = 0;
						break;
					case 53 :
						bgR = 240;
						bgG = 0;
						bgB = 0;
						itemColor = Color.rgb(255, 255, 255);
						brR = 240;
						brG = 100;
						brB = 100;
						shR = 0;
						shG = 0;
						shB = 120;
						break;
					case 54 :
						bgR = 0;
						bgG = 240;
						bgB = 0;
						itemColor = Color.rgb(255, 255, 255);
						brR = 100;
						brG = 240;
						brB = 100;
						shR = 0;
						shG = 120;
						shB = 0;
						break;
					case 55 :
						bgR = 0;
						bgG = 0;
						bgB = 240;
						itemColor = Color.rgb(255, 255, 255);
						brR = 100;
						brG = 100;
						brB = 240;
						shR = 120;
						shG = 0;
						shB = 0;
						break;
					case 56 :
						bgR = 209;
						bgG = 164;
						bgB = 0;
						itemColor = Color.rgb(94, 15, 94);
						brR = 227;
						brG = 200;
						brB = 100;
						shR = 0;
						shG = 82;
						shB = 104;
						break;
					case 57 :
						bgR = 181;
						bgG = 33;
						bgB = 185;
						itemColor = Color.rgb(255, 255, 255);
						brR = 210;
						brG = 120;
						brB = 212;
						shR = 92;
						shG = 16;
						shB = 90;
						break;
					case 58 :
						bgR = 175;
						bgG = 0;
						bgB = 0;
						itemColor = Color.rgb(255, 255, 255);
						brR = 206;
						brG = 100;
						brB = 100;
						shR = 0;
						shG = 0;
						shB = 87;
						break;
					case 59 :
						bgR = 0;
						bgG = 0;
						bgB = 147;
						itemColor = Color.rgb(255, 255, 255);
						brR = 100;
						brG = 100;
						brB = 189;
						shR = 73;
						shG = 0;
						shB = 0;
						break;
					case 60 :
						bgR = 150;
						bgG = 0;
						bgB = 150;
						itemColor = Color.rgb(255, 255, 255);
						brR = 190;
						brG = 100;
						brB = 190;
						shR = 75;
						shG = 0;
						shB = 75;
						break;
					case 61 :
						bgR = 63;
						bgG = 82;
						bgB = 77;
						itemColor = Color.rgb(255, 255, 255);
						brR = 138;
						brG = 150;
						brB = 147;
						shR = 38;
						shG = 41;
						shB = 31;
						break;
					case 62 :
						bgR = 109;
						bgG = 112;
						bgB = 255;
						itemColor = Color.rgb(255, 255, 255);
						brR = 166;
						brG = 166;
						brB = 255;
						shR = 127;
						shG = 55;
						shB = 55;
						break;
					case 63 :
						bgR = 0;
						bgG = 128;
						bgB = 0;
						itemColor = Color.rgb(255, 255, 255);
						brR = 100;
						brG = 178;
						brB = 100;
						shR = 0;
						shG = 64;
						shB = 0;
						break;
					case 64 :
						bgR = 183;
						bgG = 185;
						bgB = 55;
						itemColor = Color.rgb(255, 255, 255);
						brR = 211;
						brG = 211;
						brB = 133;
						shR = 27;
						shG = 91;
						shB = 91;
						break;
					case 65 :
						bgR = 213;
						bgG = 81;
						bgB = 2;
						itemColor = Color.rgb(255, 255, 255);
						brR = 229;
						brG = 149;
						brB = 101;
						shR = 1;
						shG = 40;
						shB = 106;
						break;
					case 66 :
						bgR = 10;
						bgG = 154;
						bgB = 135;
						itemColor = Color.rgb(255, 255, 255);
						brR = 106;
						brG = 194;
						brB = 185;
						shR = 67;
						shG = 77;
						shB = 5;
						break;
					}

					// Draw box
					fillRect(g, currentX, boxY, nh, dh2 + 2, bgR, bgG, bgB);
					// The top and left edges use the light border colour. The bottom and right
					// edges use the shadow colour, passed in the order B, G, R.
					drawLine(g, currentX, boxY, currentX, currentY + dh2, brR,
							brG, brB);
					drawLine(g, currentX, boxY, currentX + nh, boxY, brR,
							brG, brB);
					drawLine(g, currentX + nh, currentY - 1, currentX + nh,
							currentY + dh2, shB, shG, shR);
					drawLine(g, currentX + 1, currentY + dh2,
							currentX + nh, currentY + dh2, shB, shG, shR);

					// The text position is stored back on the entry along with the drawn box.
					state.entries[i].drawX = currentX + 8;
					state.entries[i].drawY = currentY + 1;
					drawByteText(g, state.entries[i].text, state.entries[i].drawX,
							state.entries[i].drawY, textRect, itemColor);
					// selectable hit area for framed items
					if (state.entries[i].action != 0) {
						// Framed items become selectable for any non-zero action. Coloured text
						// below requires action > 0.
						state.hitAreas[selC] = new HitArea();
						state.hitAreas[selC].entryIndex = i;
						state.hitAreas[selC].left = currentX;
						state.hitAreas[selC].top = boxY;
						state.hitAreas[selC].right = currentX + nh;
						state.hitAreas[selC].bottom = boxY + dh2 + 2;
						selC++;
					}
				} else if (state.entries[i].kind >= 70 && state.entries[i].kind < 80) {
					// Colored text subtypes
					switch (state.entries[i].kind) {
						case 70 :
							itemColor = Color.rgb(255, 255, 255);
							break;
						case 71 :
							itemColor = Color.rgb(0, 0, 0);
							break;
						case 72 :
							itemColor = Color.rgb(255, 0, 0);
							break;
						case 73 :
							itemColor = Color.rgb(0, 255, 0);
							break;
						case 74 :
							itemColor = Color.rgb(0, 0, 230);
							break;
						case 75 :
							itemColor = Color.rgb(255, 255, 0);
							break;
						case 76 : {
							int shadowColor = Color.rgb(255, 0, 0);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 77 : {
							int shadowColor = Color.rgb(0, 150, 0);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
						case 78 : {
							int shadowColor = Color.rgb(0, 0, 230);
							drawByteText(g, state.entries[i].text, currentX + 1,
									currentY + 3, textRect, shadowColor);
							break;
						}
					}

					state.entries[i].drawX = currentX;
					state.entries[i].drawY = currentY;
					drawByteText(g, state.entries[i].text, state.entries[i].drawX,
							currentY + 2, textRect, itemColor);
					// selectable hit area for colored text
					if (state.entries[i].action > 0) {
						state.hitAreas[selC] = new HitArea();
						state.hitAreas[selC].entryIndex = i;

						state.hitAreas[selC].left = currentX;
						state.hitAreas[selC].top = currentY;
						state.hitAreas[selC].right = currentX + nh;
						state.hitAreas[selC].bottom = currentY + dh2;
						selC++;
					}
				} else if (state.entries[i].kind == 30 || state.entries[i].kind == 35) {
					// Input box; kind 35 always shows the entry's own text
					nh += 12;
					// The minimum width is 30, but the clamp to x 210 after it has no floor, so
					// the width can reach zero or below.
					if (nh < 30)
						nh = 30;
					int boxY = currentY - 2;
					itemColor = Color.rgb(0, 0, 0);
					if (currentX + nh > 210)
						nh = 210 - currentX;
					fillRect(g, currentX, boxY, nh, dh2 + 2, 150, 150, 150);
					fillRect(g, currentX + 1, boxY + 1, nh - 2, dh2, 255, 255, 255);
					state.entries[i].drawX = currentX + 2;
					state.entries[i].drawY = currentY + 1;
					
					// BattleController.style or kind 35 draws the entry bytes directly. Otherwise
					// a bound slot's text may be shown instead.
					if (BattleController.style || state.entries[i].kind == 35) {
						drawByteText(g, state.entries[i].text, state.entries[i].drawX,
								state.entries[i].drawY, textRect, itemColor);
					} else {
						String r = null;
						// Each of the first three input boxes is tied to titleText, subtitleText
						// or thirdText. Once that text is non-empty it replaces the entry bytes.
						// It also adds 5 to dh2, and through htErr that widens the gap before the
						// next line.
						if (state.firstSlot == i) {
							String gg = "......   gln :" + state.titleText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.titleText.equals(""))
								r = state.titleText;
						} else if (state.secondSlot == i) {
							String gg = "......   gln :" + state.subtitleText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.subtitleText.equals(""))
								r = state.subtitleText;
						} else if (state.thirdSlot == i) {
							String gg = "......   gln :" + state.thirdText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.thirdText.equals(""))
								r = state.thirdText;
						}
						String ps_bak = "......   gln ps_bak:" + r;
								BattleController.noOp();
						if (r != null) {
							drawString(g, r, state.entries[i].drawX, state.entries[i].drawY,
									textRect, 0, 0);
							dh2 += 5;
						} else {
							drawByteText(g, state.entries[i].text,
									state.entries[i].drawX, state.entries[i].drawY,
									textRect, itemColor);
						}
					}
					// hit area for the input box
					state.hitAreas[selC] = new HitArea();
					state.hitAreas[selC].entryIndex = i;
					state.hitAreas[selC].left = currentX;
					state.hitAreas[selC].top = boxY;
					state.hitAreas[selC].right = currentX + nh;
					state.hitAreas[selC].bottom = boxY + dh2;
					selC++;
					// Slots are bound only after the box is drawn, so on the pass that first binds
					// a slot the box shows its own entry text. A slot's text is seeded from the
					// entry bytes only while it is empty. Input boxes after the third get no slot.
					if (state.firstSlot < 0) {
						state.firstSlot = i;
						if (state.titleText.equals(""))
							state.titleText = new String(state.entries[i].text);
					} else if (state.secondSlot < 0) {
						state.secondSlot = i;
						if (state.subtitleText.equals(""))
							state.subtitleText = new String(state.entries[i].text);
					} else if (state.thirdSlot < 0) {
						state.thirdSlot = i;
						if (state.thirdText.equals(""))
							state.thirdText = new String(state.entries[i].text);
					}
				}
				// The next item goes to the right of this one with a 3-pixel gap. dh2 carries over
				// into htErr for the next line advance.
				i = (short) (i + 1);
				htErr = dh2;
				currentX = currentX + nh + 3;
			}

			// visibleEnd is the first index that was not drawn.
			state.visibleEnd = i;

			int scrollY = 45;
			int scrollH = 235;
			// The scrollbar is hidden only when the list starts at the top, reaches the last entry
			// and ends above y 280.
			if (state.scrollStart <= 0
					&& state.visibleEnd >= state.pageLimit - 1
					&& currentY < 280) {
				state.thumbHeight = 0;
				state.thumbTop = 0;
			} else {
				Bounds scrollrect = new Bounds(220, 45, 3, 235);
				// Thumb size and position are proportional with integer division. For example,
				// with pageLimit 40, scrollStart 10 and visibleEnd 20, the height is 2350/40 = 58
				// and the top is 45 + 58 = 103.
				state.thumbHeight = (short) (scrollH * (state.visibleEnd - state.scrollStart) / (state.pageLimit));
				state.thumbTop = (short) ((scrollY)
						+ (scrollH * state.scrollStart) / state.pageLimit);
				fillRect(g, 214, 45, 3, 235, 0, 0, 0);
				fillRect(g, 214, state.thumbTop, 3, state.thumbHeight, 255, 255, 0);

			}

			// check end of page
			if (state.visibleEnd >= state.pageLimit - 1 && currentY < 280) {
				// atEnd needs both the last entries reached and room left above y 280. It also
				// hides the down arrow.
				state.atEnd = true;
			} else {
				state.atEnd = false;
			}

			// bottom bar
			Bounds pannelrect = new Bounds(0, 0, 240, 320);

			int fg0 = Color.rgb(255, 255, 255);
			int isRed = Color.rgb(255, 0, 0);

			drawTitledLabel(g, LogicConstants.encodedText79, 168, 291,
					pannelrect);
			if (!state.atEnd) { // down
				drawImage(g, 91, 89, 291, 0);
				drawImageSprite(g, 90, 112, 291, 19, 24, 0, 0, 0);
			}
			if (state.scrollStart > 0) { // up
				drawImage(g, 91, 10, 291, 0);
				drawImageSprite(g, 90, 33, 291, 19, 24, 0, 0, 24);
			}

			// Clearing this sends the next calls down the compact path unless cursor is 1.
			state.needRedraw = false;

		}
		
		// Periodic call on certain stages
		if (state.stageId == 718 || state.stageId == 1028
				|| state.stageId == 1413 || state.stageId == 1531
				|| state.stageId == 1532 || state.stageId == 1542
				|| state.stageId == 2056 || state.stageId == 1213
				|| state.stageId == 2065) {
			// This runs on every call, not just on redraws. It sends when busy2 is clear and
			// cursor is a multiple of 200, including 0.
			if (!state.busy2 && state.cursor % 200 == 0) {
				state.sendCurrentStage();
			}
		}

	}

}
