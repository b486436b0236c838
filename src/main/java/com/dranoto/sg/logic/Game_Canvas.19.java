package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.ui.Rect;

/**
 * Draws the game screens onto a SurfaceView. Layout coordinates are in a 240x320 space.
 */
public class Game_Canvas extends SurfaceView
		implements SurfaceHolder.Callback, Runnable {

	/**
	 * These are static and read once from Config when the class initialises, so later changes to
	 * Config.offsetX or offsetY are not seen here.
	 */
	public static float scaleX = com.dranoto.sg.connection.Config.offsetX;
	public static float scaleY = com.dranoto.sg.connection.Config.offsetY;

	/**
	 * These are instance fields copied from Config when the object is constructed.
	 */
	public int screenHeight = com.dranoto.sg.connection.Config.scaleX;
	public int screenWidth = com.dranoto.sg.connection.Config.density;

	SurfaceHolder holder;

	public BattleController state;

	Bitmap buffer = null;
	Bitmap bitmapB = null;

	private Thread gameThread;
	public boolean running;
	public boolean paused;

	Bitmap backBitmap = null;
	Canvas backCanvas = null;

	String label = "";

	Paint paint = null;

	private PointF lastTouch = new PointF();
	private PointF downPoint = new PointF();
	private PointF startTouch = new PointF();

	// Renders one frame of the screen selected by state.inputType.
	private void drawScene(Canvas c) {
		// While paused, nothing is drawn, no counters advance, and running is left unchanged.
		if (!paused) {
			running = true;

			// cursor is the frame counter every screen keys off. Wrapping to 6 rather than 0 keeps
			// the counter from passing through 1 again, because cursor == 1 forces a full redraw
			// below and, on screen 30, sends message 98.
			state.cursor++;

			if (state.cursor > 90000) {
				state.cursor = 6;
			}

			// A pending full redraw also clears state.flags.
			if (state.needRedraw) {
				state.flags = 0;
			}

			boolean bottomMenuOnly = screenHeight >= 400;

			switch (state.inputType) {
				case 0:

					BattleController.isItemActive = false;

					if ((state.cursor == 1 && !state.busy2)
							|| state.needRedraw || state.needsUpdate) {

						// 640x960 screens get an extra overlapping tile column
						int extraX = 0;
						if (com.dranoto.sg.connection.Config.width == 640
								&& com.dranoto.sg.connection.Config.height == 960
								&& com.dranoto.sg.connection.Config.pageIndex == 240) {
							extraX = 1;
						}

						drawImage(c, 227, 0, 0, 0);
						// The tiles are 80 px squares in three columns at x 0, 80 and 160. On
						// 640x960 with pageIndex 240, a copy is drawn at 159 first; the 160 tile
						// then covers all of it except pixel column 159.
						drawImage(c, 228, 80, 0, 0);
						if (extraX > 0)
							drawImage(c, 229, 159, 0, 0);
						drawImage(c, 229, 160, 0, 0);
						drawImage(c, 230, 0, 80, 0);
						drawImage(c, 231, 80, 80, 0);
						if (extraX > 0)
							drawImage(c, 232, 159, 80, 0);
						drawImage(c, 232, 160, 80, 0);
						drawImage(c, 233, 0, 160, 0);
						drawImage(c, 234, 80, 160, 0);
						if (extraX > 0)
							drawImage(c, 235, 159, 160, 0);
						drawImage(c, 235, 160, 160, 0);
						drawImage(c, 236, 0, 240, 0);
						drawImage(c, 237, 80, 240, 0);
						if (extraX > 0)
							drawImage(c, 238, 159, 240, 0);
						drawImage(c, 238, 160, 240, 0);

						// When Config.scaleX is 400 there is a fifth tile row at y 320.
						if (com.dranoto.sg.connection.Config.scaleX == 400) {
							drawImage(c, 270, 0, 320, 0);
							drawImage(c, 271, 80, 320, 0);
							if (extraX > 0)
								drawImage(c, 272, 159, 320, 0);
							drawImage(c, 272, 160, 320, 0);
						}

						Rect rect = new Rect(0, 0, com.dranoto.sg.connection.Config.density,
								com.dranoto.sg.connection.Config.scaleX);
						int color = Color.rgb(255, 255, 255);
						drawText(c, "版本:1.1.9", 5, 5, rect, 255, 0);

						// actionFlagAc only moves from 0 to 1 here and is never reset in this
						// method.
						if (state.actionFlagAc == 0) {
							state.actionFlagAc = 1;
						}

						state.needRedraw = false;
						state.needsUpdate = false;
						// This break leaves the switch, so the blinking prompt is never drawn on a
						// full-redraw frame.
						break;
					}

					if (state.screenKind == 0) {
						// The prompt shows for five frames, and during the next five frames
						// needRedraw is set so the full background repaint erases it. This makes a
						// blink with a 10-frame period.
						if (state.cursor / 5 % 2 != 0) {
							Rect rect = new Rect(0, 0, 240, 320);
							int color = Color.rgb(255, 255, 255);
							int bgColor = Color.rgb(0, 0, 50);
							if (state.actionFlagAb == 1) {
								drawOutlinedText(c, LogicConstants.encodedText12,
										75, 250, rect, color, bgColor);
							} else {
								drawOutlinedText(c, LogicConstants.encodedText11,
										75, 250, rect, color, bgColor);
							}
						} else {
							state.needRedraw = true;
						}
					}
					break;

				case 1:

					drawScreen4(c);
					break;

				case 2:

					drawScreen(c);
					break;

				case 6:

					if (state.cursor != 1 && !state.needRedraw) {

						Rect rect = new Rect(0, 0, 240, 320);
						int color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(200, 0, 0);
						int color2 = Color.rgb(100, 100, 100);

						Paint p = new Paint();
						p.setStyle(Paint.Style.STROKE);
						// The outline only shows on frames where cursor % 5 == 0. It is white when
						// cursor % 10 == 0 and red otherwise, so it flips colour every five
						// frames.
						int blinkColor = state.cursor % 5;
						if (blinkColor == 0) {
							blinkColor = state.cursor % 10;
							if (blinkColor == 0)
								p.setARGB(255, 255, 255, 255);
							else {
								p.setARGB(255, 255, 0, 0);
							}
							if (state.actionType == 0) {
								// Plain Canvas.drawRect takes device pixels, so the layout
								// coordinates are multiplied by scaleX and scaleY here.
								c.drawRect((int) (78 * scaleX), 38 * scaleY,
										(int) (224 * scaleX), 53 * scaleY, p);
							}
							if (state.actionType == 1) {
								c.drawRect((int) (78 * scaleX), 55 * scaleY,
										(int) (224 * scaleX), 70 * scaleY, p);
							}
							if (state.actionType == 2) {
								c.drawRect((int) (75 * scaleX), 230 * scaleY,
										(int) (168 * scaleX), 253 * scaleY, p);
							}
						}

						if (state.busy2 && state.actionType == 2) {
							// Text is drawn only on even frames. Its colour switches every other
							// even frame, for example gray at cursor 4 and white at cursor 6.
							if (state.cursor % 2 == 0) {

								drawOutlinedText(
										c,
										LogicConstants.encodedText160,
										98,
										237,
										rect,
										state.cursor / 2 % 2 == 1 ? color
												: color2, color1);
							}
						}
						break;
					} else {
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);

						fillRect(c, 0, 0, screenWidth, screenHeight, 70, 0, 0);
						drawImage(c, 136, 0, 0, 0);
						drawImage(c, 256, 58, 0, 0);
						drawImageSprite(c, 136, 182, 0, 58, 28,
								LogicConstants.sharedIntA, 0, 0);
						int color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(250, 0, 0);

						drawOutlinedText(c, LogicConstants.encodedText160, 94,
								5, rect, color1, color);

						fillRect(c, 0, 28, 240, 4, 62, 81, 74);

						drawByteText(c, LogicConstants.encodedText179, 10, 38,
								rect, color);

						// A 147x16 gray box under a 145x14 white box inset by one pixel leaves a 1
						// px frame around the input field.
						fillRect(c, 78, 38, 147, 16, 150, 150, 150);
						fillRect(c, 79, 39, 145, 14, 255, 255, 255);
						color1 = Color.rgb(0, 0, 0);
						// userName and bodyText must be non-null on this screen; rowText must also
						// be non-null on screen 9.
						drawByteText(c, state.userName.getBytes(), 81, 41,
								rect, color1);
						color = Color.rgb(255, 255, 255);
						drawByteText(c, LogicConstants.encodedText178, 10, 56,
								rect, color);
						fillRect(c, 78, 55, 147, 16, 150, 150, 150);
						fillRect(c, 79, 56, 145, 14, 255, 255, 255);
						color1 = Color.rgb(0, 0, 0);
						drawByteText(c, state.bodyText.getBytes(), 81, 57,
								rect, color1);

						fillRect(c, 19, 79, 202, 132, 250, 250, 250);
						fillRect(c, 20, 80, 200, 130, 4, 2, 33);

						drawImage(c, 12, 25, 86, 0);

						color = Color.rgb(255, 255, 255);

						Rect rect2;
						// The retryLimit values 2024 and 2097 select an inline note and a wider
						// text rect. Every other value uses encodedText125.
						if (LogicConstants.retryLimit == 2024
								|| LogicConstants.retryLimit == 2097) {
							rect2 = new Rect(30, 80, 190, 150);
							drawByteText(
									c,
									BattleController
											.toGb2312Bytes("备注:字母或数字,帐号长度为4-10位,密码长度为6-16位.找回密码,请联系百度多酷客服:400-000-0000"),
									30, 145, rect2, color);
						} else {
							rect2 = new Rect(30, 80, 180, 150);
							drawByteText(c, LogicConstants.encodedText125, 30,
									145, rect2, color);
						}

						drawImageSprite(c, 56, 0, 275, 120, 45, 0, 0, 0);
						drawImageSprite(c, 56, 120, 275, 120, 45,
								com.dranoto.sg.connection.Palette.tint, 0, 0);

						drawImageSprite(c, 91, 75, 230, 50, 24, 0, 0, 0);
						drawImageSprite(c, 91, 114, 230, 55, 24, 0, 10, 0);
						color = Color.rgb(255, 255, 255);
						color1 = Color.rgb(250, 0, 0);
						drawOutlinedText(c, LogicConstants.encodedText160, 98,
								237, rect, color, color1);

						drawImageSprite(c, 91, 10, 290, 65, 24, 0, 0, 0);
						drawOutlinedText(c, LogicConstants.encodedText174, 30,
								296, rect, color, color1);
						state.needRedraw = false;
						break;
					}

				case 7:

					if (state.cursor != 1 && !state.needRedraw) {
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);
						int color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(200, 0, 0);
						int color2 = Color.rgb(100, 100, 100);
						if (state.busy2) {
							if (state.cursor % 2 == 0) {
								drawOutlinedText(
										c,
										LogicConstants.encodedText161,
										100,
										235,
										rect,
										state.cursor / 2 % 2 == 1 ? color
												: color2, color1);
							}
						}
						break;
					} else {
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);
						int color = Color.rgb(0, 0, 0);

						fillRect(c, 0, 0, screenWidth, screenHeight, 3, 0, 69);
						// Resets the header slide offset, so this screen's header is drawn in its
						// final position.
						state.cursorAu = 0;
						drawImage(c, 136, 0, state.cursorAu, 0);
						drawImage(c, 256, 58, state.cursorAu, 0);
						drawImageSprite(c, 136, 182, state.cursorAu, 58, 28,
								LogicConstants.sharedIntA, 0, 0);
						color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(250, 0, 0);

						drawOutlinedText(c, LogicConstants.encodedText168, 94,
								5, rect, color1, color);

						fillRect(c, 0, state.cursorAu + 28, 240, 4, 62, 81, 74);

						color = Color.rgb(255, 255, 255);

						drawByteText(c, LogicConstants.encodedText169, 40, 38,
								rect, color);
						drawByteText(c, LogicConstants.encodedText171, 40, 52,
								rect, color);

						color1 = Color.rgb(255, 0, 0);
						drawByteText(c, state.userName.getBytes(), 80, 38,
								rect, color1);
						drawByteText(c, state.bodyText.getBytes(), 80, 52,
								rect, color1);

						fillRect(c, 19, 79, 202, 117, 250, 250, 250);
						fillRect(c, 20, 80, 200, 115, 4, 2, 33);
						drawImage(c, 12, 25, 86, 0);

						Rect rect2 = new Rect(30, 80, 160, 150);
						color = Color.rgb(255, 255, 255);
						drawByteText(c, LogicConstants.encodedText172, 45, 145,
								rect2, color);

						drawImageSprite(c, 56, 0, 275, 120, 45, 0, 0, 0);
						drawImageSprite(c, 56, 120, 275, 120, 45,
								com.dranoto.sg.connection.Palette.tint, 0, 0);

						drawImageSprite(c, 91, 85, 230, 50, 24, 0, 0, 0);
						drawImageSprite(c, 91, 114, 230, 55, 24, 0, 10, 0);
						color = Color.rgb(255, 255, 255);
						color1 = Color.rgb(250, 0, 0);
						drawOutlinedText(c, LogicConstants.encodedText161, 100,
								235, rect, color, color1);

						state.needRedraw = false;
						break;
					}

				case 9:

					// For retryLimit 2024 or 2097, screen 9 draws nothing at all.
					if (LogicConstants.retryLimit != 2024
							&& LogicConstants.retryLimit != 2097) {
						if (state.cursor != 1 && !state.needRedraw) {
							Paint p = new Paint();
							p.setStyle(Paint.Style.STROKE);

							int selRow = state.cursor % 5;
							if (selRow == 0) {
								selRow = state.cursor % 10;
								if (selRow == 0)
									p.setARGB(255, 255, 255, 255);
								else {
									p.setARGB(255, 255, 0, 0);
								}

								// accountIndex 0 to 2 outlines one of the three fields, and 3
								// outlines the button at y 230. Other values draw no outline.
								if (state.accountIndex == 0) {
									c.drawRect(64 * scaleX, 38 * scaleY,
											210 * scaleX, 53 * scaleY, p);
								}
								if (state.accountIndex == 1) {
									c.drawRect(64 * scaleX, 55 * scaleY,
											210 * scaleX, 70 * scaleY, p);
								}
								if (state.accountIndex == 2) {
									c.drawRect(64 * scaleX, 72 * scaleY,
											210 * scaleX, 87 * scaleY, p);
								}
								if (state.accountIndex == 3) {
									c.drawRect(75 * scaleX, 230 * scaleY,
											168 * scaleX, 253 * scaleY, p);
								}
							}
							break;
						} else {
							Rect rect = new Rect(0, 0, screenWidth,
									screenHeight);
							int color = Color.rgb(0, 0, 0);

							fillRect(c, 0, 0, screenWidth, screenHeight,
									3, 0, 69);
							state.cursorAu = 0;
							drawImage(c, 136, 0, state.cursorAu, 0);
							drawImage(c, 256, 58, state.cursorAu, 0);
							drawImageSprite(c, 136, 182, state.cursorAu, 58,
									28, LogicConstants.sharedIntA, 0, 0);
							color = Color.rgb(255, 255, 255);
							int color1 = Color.rgb(250, 0, 0);

							drawOutlinedText(c, LogicConstants.encodedText173,
									94, 5, rect, color1, color);

							fillRect(c, 0, state.cursorAu + 28, 240, 4, 62,
									81, 74);

							drawByteText(c, LogicConstants.encodedText169, 20,
									39, rect, color);
							drawByteText(c, LogicConstants.encodedText171, 20,
									56, rect, color);
							drawByteText(c, LogicConstants.encodedText176, 20,
									73, rect, color);

							fillRect(c, 64, 38, 147, 16, 150, 150, 150);
							fillRect(c, 65, 39, 145, 14, 255, 255, 255);
							fillRect(c, 64, 55, 147, 16, 150, 150, 150);
							fillRect(c, 65, 56, 145, 14, 255, 255, 255);
							fillRect(c, 64, 72, 147, 16, 150, 150, 150);
							fillRect(c, 65, 73, 145, 14, 255, 255, 255);
							color1 = Color.rgb(0, 0, 0);

							drawByteText(c, state.userName.getBytes(), 64, 39,
									rect, color1);
							drawByteText(c, state.bodyText.getBytes(), 64, 55,
									rect, color1);
							drawByteText(c, state.rowText.getBytes(), 64, 72,
									rect, color1);

							fillRect(c, 19, 89, 202, 122, 250, 250, 250);
							fillRect(c, 20, 90, 200, 120, 4, 2, 33);

							drawImage(c, 12, 25, 93, 0);

							Rect rect2 = new Rect(20, 80, 200, 150);
							color = Color.rgb(255, 255, 255);
							drawByteText(c, LogicConstants.encodedText175, 45,
									145, rect2, color);

							drawImageSprite(c, 56, 0, 275, 120, 45, 0, 0, 0);
							drawImageSprite(c, 56, 120, 275, 120, 45,
									com.dranoto.sg.connection.Palette.tint, 0, 0);

							drawImageSprite(c, 91, 75, 230, 50, 24, 0, 0, 0);
							drawImageSprite(c, 91, 114, 230, 55, 24, 0, 10, 0);
							color = Color.rgb(255, 255, 255);
							color1 = Color.rgb(250, 0, 0);
							drawOutlinedText(c, LogicConstants.encodedText173,
									98, 237, rect, color, color1);

							drawImageSprite(c, 91, 10, 290, 65, 24, 0, 0, 0);
							drawOutlinedText(c, LogicConstants.encodedText174,
									30, 296, rect, color, color1);
							state.needRedraw = false;
						}
					}
					break;

				case 12:

					{
						if (state.cursor != 1 && !state.needRedraw) {
							break;
						}
						int yOffset;
						// A yOffset of 30 shifts the list down by 15 px, because only yOffset / 2
						// is applied.
						if (LogicConstants.retryLimit == 100) {
							yOffset = 30;
						} else {
							yOffset = 0;
						}
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);
						int color = Color.rgb(250, 250, 250);
						// The first non-null field decides how many rows are shown:
						// descriptionText gives three, labelText gives two, and currentKey gives
						// one. Rows are 16 px apart starting at y 44, and pageIndex highlights one
						// of them.
						if (state.descriptionText != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 47, 150, 150,
									150);
							if (state.pageIndex == 0)
								fillRect(c, 44, yOffset / 2 + 44, 147, 15, 222,
										105, 0);
							if (state.pageIndex == 1)
								fillRect(c, 44, yOffset / 2 + 60, 147, 15, 222,
										105, 0);
							if (state.pageIndex == 2)
								fillRect(c, 44, yOffset / 2 + 76, 147, 15, 222,
										105, 0);
							drawByteText(c, state.nameC.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
							drawByteText(c, state.nameB.getBytes(), 44, yOffset / 2 + 61,
									rect, color);
							drawByteText(c, state.nameA.getBytes(), 44, yOffset / 2 + 77,
									rect, color);
						} else if (state.labelText != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 31, 150, 150,
									150);
							if (state.pageIndex == 0)
								fillRect(c, 44, yOffset / 2 + 44, 147, 15, 222,
										105, 0);
							if (state.pageIndex == 1)
								fillRect(c, 44, yOffset / 2 + 60, 147, 15, 222,
										105, 0);
							drawByteText(c, state.nameB.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
							drawByteText(c, state.nameA.getBytes(), 44, yOffset / 2 + 61,
									rect, color);
						} else if (state.currentKey != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 16, 222, 105, 0);
							drawByteText(c, state.nameA.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
						}

						state.needRedraw = false;
						break;
					}

				case 20:

					{
						BattleController.isItemActive = false;

						if (state.cursor != 1 && !state.needRedraw) {

							Rect rect = new Rect(60, 210, 120, 90);
							Rect rect2 = new Rect(60, 280, 120, 60);
							int textColor = Color.rgb(255, 255, 255);
							int shadowColor = Color.rgb(150, 0, 0);
							int blinkColor = Color.rgb(250, 0, 0);
							int dimColor = Color.rgb(8, 0, 84);

							int type = state.actionType;
							if (state.screenKind == 0 && type >= 0) {
								// Menu entries are 20 px apart starting at y 220, and the marker
								// sits 5 px above its entry. For example, type 2 puts it at y 255.
								drawImage(c, 273, 67, type * 20 + 215, 0);
								drawImageSprite(c, 273, 120, type * 20 + 215,
										53, 21, 1, 0, 0);

								// The arrow is drawn 3 px further left once every 50 frames, which
								// gives a brief twitch.
								if (state.cursor % 50 == 0) {
									drawImage(c, 274, 77, type * 20 + 219, 0);
									drawImageSprite(c, 274, 150, type * 20 + 219,
											15, 13, 1, 0, 0);
								} else {
									drawImage(c, 274, 80, type * 20 + 219, 0);
									drawImageSprite(c, 274, 147, type * 20 + 219,
											15, 13, 1, 0, 0);
								}
							}

							if (type == 0) {
								if (state.busy2) {
									// While busy, the entry's shadow colour toggles every two
									// frames.
									int color = state.cursor / 2 % 2 == 0 ? shadowColor
											: blinkColor;
									drawOutlinedText(c,
											LogicConstants.encodedText159, 98, 220,
											rect, textColor, color);

									if (com.dranoto.sg.connection.Config.scaleX == 400) {
										drawOutlinedText(
												c,
												BattleController
														.toGb2312Bytes("正在进入游戏,请稍候..."),
												60,
												330,
												rect2,
												textColor, dimColor);
									}
								} else if (state.screenKind == 0) {
									drawOutlinedText(c,
											LogicConstants.encodedText159, 98, 220,
											rect, textColor, shadowColor);
								}
							} else if (type == 1) {
								drawOutlinedText(c, LogicConstants.encodedText161,
										98, 240, rect, textColor, shadowColor);
							} else if (type == 2) {
								drawOutlinedText(c, LogicConstants.encodedText160,
										98, 260, rect, textColor, shadowColor);
							} else if (type == 3) {
								drawOutlinedText(c, LogicConstants.encodedText162,
										98, 280, rect, textColor, shadowColor);
							}
							break;
						} else {
							state.needRedraw = false;
							state.needsUpdate = false;

							int textColor = Color.rgb(255, 255, 255);
							int shadowColor = Color.rgb(150, 0, 0);
							// 640x960 screens get an extra overlapping tile column
							int extraY = 0;
							if (com.dranoto.sg.connection.Config.width == 640
									&& com.dranoto.sg.connection.Config.height == 960
									&& com.dranoto.sg.connection.Config.pageIndex == 240) {
								extraY = 1;
							}

							drawImage(c, 227, 0, 0, 0);
							drawImage(c, 228, 80, 0, 0);
							if (extraY > 0)
								drawImage(c, 229, 159, 0, 0);
							drawImage(c, 229, 160, 0, 0);
							drawImage(c, 230, 0, 80, 0);
							drawImage(c, 231, 80, 80, 0);
							if (extraY > 0)
								drawImage(c, 232, 159, 80, 0);
							drawImage(c, 232, 160, 80, 0);
							drawImage(c, 233, 0, 160, 0);
							drawImage(c, 234, 80, 160, 0);
							if (extraY > 0)
								drawImage(c, 235, 159, 160, 0);
							drawImage(c, 235, 160, 160, 0);
							drawImage(c, 236, 0, 240, 0);
							drawImage(c, 237, 80, 240, 0);
							if (extraY > 0)
								drawImage(c, 238, 159, 240, 0);
							drawImage(c, 238, 160, 240, 0);

							if (com.dranoto.sg.connection.Config.scaleX == 400) {
								drawImage(c, 270, 0, 320, 0);
								drawImage(c, 271, 80, 320, 0);
								if (extraY > 0)
									drawImage(c, 272, 159, 320, 0);
								drawImage(c, 272, 160, 320, 0);
							}

							Rect rect = new Rect(60, 210, 120, 90);

							drawDimRect(c, rect);

							strokeRect(c, 60, 210, 120, 90, 236, 182, 119);

							int type = state.actionType;
							if (type >= 0) {
								drawImage(c, 273, 67, type * 20 + 215, 0);
								drawImageSprite(c, 273, 120, type * 20 + 215,
										53, 21, 1, 0, 0);
								drawImage(c, 274, 77, type * 20 + 219, 0);
								drawImageSprite(c, 274, 150, type * 20 + 219,
										15, 13, 1, 0, 0);
							}

							drawOutlinedText(c, LogicConstants.encodedText13, 98,
									220, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText161, 98,
									240, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText160, 98,
									260, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText162, 98,
									280, rect, textColor, shadowColor);

							Rect rect2 = new Rect(0, 0, com.dranoto.sg.connection.Config.density,
									com.dranoto.sg.connection.Config.scaleX);
							int color2 = Color.rgb(255, 255, 255);
							drawText(c, "版本:1.1.9", 5, 5, rect2, 255, 0);

							if (screenHeight >= 400
									&& com.dranoto.sg.connection.Config.debugFlag) {
								drawImage(c, 290, 167, 5, 0);
							}

							// The partner-login box is shown only with musicOn, a tall screen and
							// no request in progress.
							if (com.dranoto.sg.connection.Config.musicOn && screenHeight >= 400
									&& !state.busy2) {
								drawDimRect(c, new Rect(60, 310, 120, 40));

								strokeRect(c, 60, 310, 120, 40, 236, 182, 119);

								int color3 = Color.rgb(150, 150, 0);
								Rect rect3 = new Rect(0, 0, com.dranoto.sg.connection.Config.density,
										com.dranoto.sg.connection.Config.scaleX);
								drawOutlinedText(c, BattleController.toGb2312Bytes("合作伙伴登录方式"),
										78, 312, rect3, color2, color3);

								drawImage(c, 292, 70, 324, 0);

								drawOutlinedText(
										c,
										BattleController
												.toGb2312Bytes("[360安全登录]"),
										98, 330, rect3, color2,
										color3);
							}

						}
						break;
					}

				case 30:

					if ((state.cursor == 1 && !state.busy2) || state.needRedraw
							|| state.needsUpdate) {
						// Message 98 goes out only on the first frame of a cycle. A redraw forced
						// by needRedraw or needsUpdate does not send it again.
						if (state.cursor == 1) {
							Message msg = new Message();
							msg.what = 98;
							LwsgActivity.messageHandler.sendMessage(msg);
						}

						drawListScreen(c);

						state.needRedraw = false;
						state.needsUpdate = false;
					} else {
						// Rows are 32 px apart with five per page. For example, cursorCx 7 gives
						// row 2 at offset 64.
						int rowOffset = state.cursorCx % 5 * 32;
						if (state.animTick < 15) {
							// Eases animTick toward 20 and caps it at 15. From 0 it goes 6, 10,
							// 13, then 15, so the slide-in takes four frames. The icon then sits
							// at x 151 with width 81 and sprite frame 0.
							state.animTick += (20 - state.animTick) / 3;
							if (state.animTick > 15)
								state.animTick = 15;
							int itemIcon;
							// Kinds 1 to 17 map to images 14 to 30, which is kind + 13. Any other
							// kind falls back to 15, the same image as kind 2.
							switch (state.itemList[state.cursorCx].kind) {
							case 1:
								itemIcon = 14;
								break;
							case 2:
								itemIcon = 15;
								break;
							case 3:
								itemIcon = 16;
								break;
							case 4:
								itemIcon = 17;
								break;
							case 5:
								itemIcon = 18;
								break;
							case 6:
								itemIcon = 19;
								break;
							case 7:
								itemIcon = 20;
								break;
							case 8:
								itemIcon = 21;
								break;
							case 9:
								itemIcon = 22;
								break;
							case 10:
								itemIcon = 23;
								break;
							case 11:
								itemIcon = 24;
								break;
							case 12:
								itemIcon = 25;
								break;
							case 13:
								itemIcon = 26;
								break;
							case 14:
								itemIcon = 27;
								break;
							case 15:
								itemIcon = 28;
								break;
							case 16:
								itemIcon = 29;
								break;
							case 17:
								itemIcon = 30;
								break;
							default:
								itemIcon = 15;
								break;
							}
							drawImageSprite(c, itemIcon, 166 - state.animTick,
									40 + rowOffset, 66 + state.animTick, 20,
									LogicConstants.sharedIntA, 15 - state.animTick, 0);
						}
						if (state.cursorAu < 0) {
							// The step (10 - cursorAu) / 6 is at least 1 while cursorAu is
							// negative, so the header always reaches 0. From -30 the steps give
							// -24, then -19, and so on.
							state.cursorAu += (10 - state.cursorAu) / 6;
							if (state.cursorAu > 0)
								state.cursorAu = 0;
							drawImage(c, 136, 0, state.cursorAu, 0);
							drawImage(c, 139, 58, state.cursorAu, 0);
							drawImage(c, 136, 182, state.cursorAu,
									LogicConstants.sharedIntA);
							fillRect(c, 0, state.cursorAu + 28, 240, 4, 62, 81,
									74);
						}
						if (state.busy2) {
							if ((state.cursor % 2 != 0)) {
								strokeRect(c, 5, 37 + rowOffset, 230, 26, 255,
										255, 255);
								strokeRect(c, 6, 38 + rowOffset, 228, 24, 255,
										255, 255);
							} else {
								strokeRect(c, 5, 37 + rowOffset, 230, 26, 155,
										155, 155);
								strokeRect(c, 6, 38 + rowOffset, 228, 24, 155,
										155, 155);
							}

						}
					}
					break;

				case 50:

					drawStatusPanel(c);
					break;

				case 60:

					drawItemListPage(c);
					break;

				case 65:

					drawItemMenu(c);
					break;

				case 90:

					if (state.busy2) {
						drawMainScreen(c);
						break;
					}
					if (state.inputType != 95) {
						state.enterMap();
					}
					break;

				case 95:

					drawSkillList(c);
					break;

				case 110:

					drawDialog(c);
					break;

				case 198:

					drawItemGrid(c);
					break;

				case 205:

					drawBattleSelect(c);
					break;

				case 310:

					drawDialogue(c);
					break;

				default:
					break;
			}

			// bottomMenuOnly is the same test as screenHeight >= 400, so on tall screens the
			// bottom menu is drawn every frame and the cursor == 1 part never decides anything.
			if (screenHeight >= 400 && (state.cursor == 1 || bottomMenuOnly)) {
				drawBottomMenu(c, state.cursor);
			}

			if (state.screenKind != 0) {

				animateRanking(c);

				if (state.screenKind == 1
						&& System.currentTimeMillis() - state.changeTime > 10000L) {
					state.onAnimationEnd();
				}
			} else if (LogicConstants.pendingShort == 1) {

				drawResultPanel(c);
			}

			if (state.inputType == 1 && !paused
					&& state.cursor % 300 == 0) {
				boolean busy = state.busy2;
			}

			// busy2 clears itself after 900 consecutive busy frames. The count starts again from 0
			// whenever busy2 is false.
			if (state.busy2) {
				state.frameCount++;
				if (state.frameCount > 900) {
					state.busy2 = false;
				}
			} else {
				state.frameCount = 0;
			}

			// Stale cache entries are released once every 100 frames.
			if (state.cursor % 100 == 0) {
				BattleController.releaseStaleCache();
			}

			running = false;
		}
	}

}
