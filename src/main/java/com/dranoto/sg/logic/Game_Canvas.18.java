package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.ui.Rect;

public class Game_Canvas extends SurfaceView
	implements SurfaceHolder.Callback, Runnable {

	SurfaceHolder holder;

	public boolean running;

	public boolean paused;

	public int screenHeight = com.dranoto.sg.connection.Config.scaleX;
	public int screenWidth = com.dranoto.sg.connection.Config.density;

	// 宽的缩放比例
	public static float scaleX = com.dranoto.sg.connection.Config.offsetX;

	// 高的缩放比例
	public static float scaleY = com.dranoto.sg.connection.Config.offsetY;

	// 游戏主状态
	public BattleController state;

	Bitmap buffer = null;

	private void drawScreen(Canvas g) {
		// A full repaint happens when cursor is 1 or needRedraw is set. Other frames only draw the
		// blinking overlays in the else branch.
		if (state.cursor == 1 || state.needRedraw) {
			// Lower form rows shift down by the full 30 and upper rows by half, 15, when
			// retryLimit is 100.
			int retryOffsetY = ((LogicConstants.retryLimit == 100) ? 30 : 0);

			int desX = screenWidth;
			int desY = screenHeight;

			Canvas buffer = g;

			Rect rect = new Rect(0, 0, desX, desY);

			Color.rgb(0, 0, 0);
			fillRect(buffer, 0, 0, desX, desY, 3, 0, 69);
			drawImage(buffer, 136, 0, 0, 0);
			drawImage(buffer, 256, 58, 0, 0);
			drawImageSprite(buffer, 136, 182, 0, 58, 28, LogicConstants.titleTransform, 0, 0);

			int clrWhite = Color.rgb(255, 255, 255);
			int clrred = Color.rgb(250, 0, 0);
			drawOutlinedText(buffer, LogicConstants.encodedText161, 94, 5, rect, clrred,
					clrWhite);

			if (LogicConstants.retryLimit == 100) {

				drawByteText(buffer, LogicConstants.encodedText170, 10, 38, rect, clrWhite);
			} else {
				drawByteText(buffer, LogicConstants.encodedText169, 10, 38, rect, clrWhite);
			}
			
			fillRect(buffer,
					(int) ((44)), (int) ((38 + retryOffsetY / 2)),
					(int) (147), (int) 16, 150, 150, 150);

			fillRect(buffer,
					(int) ((45)), (int) ((39 + retryOffsetY / 2)),
					(int) (145), (int) 14, 255, 255, 255);
			
			drawImage(buffer, 255, 175, 39 + retryOffsetY / 2, 0);

			drawImageSprite(
					buffer,
					255,
					175,
					39 + retryOffsetY / 2,
					14,
					14,
					0,
					(short) (0),
					0);
			
			// Cycles through six 14-pixel frames. For example, cursor 8 selects x offset 2 * 14 =
			// 28.
			drawImageSprite(buffer, 70, 74, 275 + retryOffsetY / 2, 14,
					14, 0,
					(short) ((state.cursor % 6) * 14), 0);

			drawByteText(buffer, LogicConstants.encodedText171, 10, 56 + retryOffsetY / 2,
					rect, clrWhite);

			fillRect(buffer,
					(int) ((44)),
					(int) ((55 + retryOffsetY)),
					(int) (147), (int) 17 - 1, 150, 150, 150);

			fillRect(buffer,
					(int) ((45)),
					(int) ((56 + retryOffsetY)),
					(int) (145), (int) (15 - 1), 255, 255, 255);

			fillRect(buffer,
					(int) ((19)),
					(int) ((79 + retryOffsetY)), (int) (202),
					(int) (112 - retryOffsetY), 250, 250, 250);

			fillRect(buffer,
					(int) ((20)),
					(int) ((80 + retryOffsetY)), (int) (200),
					(int) (110 - retryOffsetY), 4, 2, 33);

			drawImage(buffer, 12, 25,
					86 + retryOffsetY, 0);
			
			int rgb2 = Color.rgb(255, 255, 255);
			Rect rect2 = new Rect((int) ((30)),
					(int) ((80 + retryOffsetY)), (int) (180),
					(int) (150));

			// For retryLimit 2024 and 2097 a fixed note replaces encodedText179, and the
			// right-hand bottom button is not drawn.
			if (LogicConstants.retryLimit != 2024 && LogicConstants.retryLimit != 2097) {

				if (LogicConstants.retryLimit == 100) {
					rect2 = new Rect((int) ((80)),
							(int) ((87 + retryOffsetY)),
							(int) (140), (int) (150));

					drawByteText(buffer, LogicConstants.encodedText179, 80, 88 + retryOffsetY,
							rect2, rgb2);

				} else {

					rect2 = new Rect((int) ((30)),
							(int) ((80 + retryOffsetY)),
							(int) (180), (int) (150));

					drawByteText(buffer, LogicConstants.encodedText179, 30, 145 + retryOffsetY,
							rect2, rgb2);
				}
			} else {

				rect2 = new Rect((int) ((30)),
						(int) ((80 + retryOffsetY)), (int) (190),
						(int) (150));
				drawByteText(
						buffer,
						BattleController
								.toGb2312Bytes("备注:忘记密码或问题反馈,请联系示例平台客服电话:400-000-0000"),
						30, 145 + retryOffsetY, rect2, rgb2);
			}

			int nmCo = Color.rgb(0, 0, 0);

			// Recent users are reloaded on every full repaint, before a name is chosen.
			state.loadRecentUsers();		
			if (state.userName != null && !state.userName.equals("")) {
				drawByteText(buffer, state.userName.getBytes(), 47,
						41 + retryOffsetY / 2, rect, nmCo);
			} else {
				
				// Fallback order is nameC, then nameB, then nameA, each paired with its own body
				// text. The default user is used only when all three are null.
				if(state.nameC != null){
					state.userName = state.nameC;
					state.bodyText = state.descriptionText;
				}else if(state.nameB != null){
					state.userName = state.nameB;
					state.bodyText = state.labelText;
				}else if(state.nameA != null){
					state.userName = state.nameA;
					state.bodyText = state.currentKey;
				}else{
					BattleController.initDefaultUser();
				}
				
				drawByteText(buffer, state.userName.getBytes(), 47,
						41 + retryOffsetY / 2, rect, nmCo);
				
				drawByteText(buffer, state.bodyText.getBytes(), 47, 58 + retryOffsetY, rect,
						nmCo);
				
			}
			
			if(state.bodyText != null && !state.userName.equals("")){
				drawByteText(buffer, state.bodyText.getBytes(), 47, 58 + retryOffsetY, rect,
						nmCo);
			}
			
			drawImageSprite(buffer, 56, 0, 275,
					120, 45, 0, (short) 0, 0);

			drawImageSprite(buffer, 56, 120, 275,
					120, 45, Palette.primary, (short) 0,
					0);

			drawImageSprite(buffer, 91, 75, 210 + retryOffsetY / 2, 50,
					24, 0, (short) 0, 0);

			drawImageSprite(buffer, 91, 114, 210 + retryOffsetY / 2, 55,
					24, 0, (short) 10, 0);

			int clrWhite1 = Color.rgb(255, 255, 255);
			int clrred1 = Color.rgb(250, 0, 0);
			drawOutlinedText(buffer, LogicConstants.encodedText161, 98, 216 + retryOffsetY / 2,
					rect, clrWhite1, clrred1);

			rect2 = new Rect((int) ((30)),
					(int) ((80 + retryOffsetY)), (int) (180),
					(int) (150)); // 客户端版本等信息

			// This line stays at y 260 and does not move with retryOffsetY.
			drawByteText(buffer, BattleController.toGb2312Bytes("[ WH:"
					+ com.dranoto.sg.connection.Config.width + "X" + com.dranoto.sg.connection.Config.height + " D:"
					+ com.dranoto.sg.connection.Config.pageIndex + " A:" + Build.VERSION.RELEASE + " ]"), 10,
					260, rect2, clrWhite1);

			drawImageSprite(buffer, 91, 10, 290, 65, 24,
					0, (short) 0, 0);

			drawOutlinedText(buffer, LogicConstants.encodedText174, 30, 296, rect,
					clrWhite, clrred);

			if (LogicConstants.retryLimit != 2024 && LogicConstants.retryLimit != 2097) {
				drawImageSprite(buffer, 91, 160, 290, 50, 24,
						0, (short) 0, 0);

				drawImageSprite(buffer, 91, 180, 290, 55, 24,
						0, (short) 10, 0);

				drawOutlinedText(buffer, LogicConstants.encodedText173, 173, 296,
						rect, clrWhite, clrred);
			}

			// Cleared so that later frames only redraw the overlays until something requests a
			// full repaint again.
			state.needRedraw = false;
		} else {
			int retryOffsetY = ((LogicConstants.retryLimit == 100) ? 30 : 0);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			Rect rect = new Rect(0, 0, 240, 320);
			Canvas buffer = g;

			int clrWhite = Color.rgb(255, 255, 255);
			int clrRed = Color.rgb(200, 0, 0);
			int clrOther = Color.rgb(100, 100, 100);

			// 菜单
			if (!state.busy2 && state.cursor % 5 == 0) {
				if (state.cursor % 10 == 0) {
					paint.setARGB(255, 255, 255, 255);
				} else {
					paint.setARGB(255, 255, 0, 0);
				}

				// Outlines use 240x320 design coordinates multiplied by scaleX and scaleY. Field 0
				// and field 2 outline the two input boxes, and field 3 outlines the button at 75,
				// 210.
				if (state.altTargetField == 0) {
					g.drawRect((float) (45.f * scaleX), // 左
							(float) ((39 + retryOffsetY / 2) * scaleY), // 上
							(float) (189 * scaleX), // 右
							(float) ((52 + retryOffsetY / 2) * scaleY), // 下
							paint);
				}

				if (state.altTargetField == 1) {
					g.drawRect((float) (175 * scaleX) , // 左
							(float) ((39 + retryOffsetY / 2) * scaleY), // 上
							(float) (188 * scaleX), // 右
							(float) ((52 + retryOffsetY / 2) * scaleY), // 下
							paint);
				}
				if (state.altTargetField == 2) {
					g.drawRect((float) (45 * scaleX),
							(float) ((56 + retryOffsetY) * scaleY),
							(float) (189 * scaleX),
							(float) ((69 + retryOffsetY) * scaleY),
							paint);
				}
				if (state.altTargetField == 3) {
					g.drawRect((float) (75 * scaleX),
							(float) ((210 + retryOffsetY / 2) * scaleY),
							(float) (169 * scaleX),
							(float) ((233 + retryOffsetY / 2) * scaleY),
							paint);
				}
			}

			// 确定2
			if (state.busy2 && state.altTargetField == 3) {
				// Draws on even ticks only, alternating white and grey every two ticks. For
				// example, cursor 6 gives white and cursor 4 gives grey.
				if (state.cursor % 2 == 0) {
					int d3 = (state.cursor / 2) % 2;
					int clr = 0;
					if (d3 == 1) {
						clr = clrWhite;
					} else {
						clr = clrOther;
					}
					
					drawOutlinedText(buffer, LogicConstants.encodedText161, 98, 216 + retryOffsetY / 2,
							rect, clr, clrRed);
				}
			}
		}

	}
	
	private void drawRanking(Canvas g) {
		int clrYellow = Color.rgb(250, 215, 19);
		Rect rect = new Rect(0, 0, 240, 320);

		// 动画效果结束后才触发卡屏
		if (state.currentY == state.targetY) {
			// 外框阴影
			fillRect(g, 16, 47, 208, state.currentY + 1, 24, 91, 97);
			// 表格边框
			strokeRect(g, 18, 48, 204, state.currentY - 2, 132, 183, 186);
			strokeRect(g, 24, 54, 192, state.currentY - 12, 72, 153, 147);
			strokeRect(g, 26, 56, 188, state.currentY - 35 - 2, 22, 105, 115);
			strokeRect(g, 27, 57, 186, state.currentY - 35 - 4, 27, 122, 126);
			strokeRect(g, 28, 58, 184, state.currentY - 35 - 6, 14, 96, 100);
			strokeRect(g, 29, 59, 182, state.currentY - 35 - 8, 15, 72, 79);
			strokeRect(g, 30, 60, 180, state.currentY - 35 - 10, 15, 72, 79);

			drawImageSprite(g, 277, 17, 47, 28, 37,
					0, (short) 0, 0);

			drawImageSprite(g, 277, 195, 47, 28, 37,
					Palette.primary, (short) 0, 0);

			drawImageSprite(g, 277, 17, state.targetY + 11, 28,
					37, LogicConstants.cornerTransform, (short) 0, 0);

			drawImageSprite(g, 277, 195, state.targetY + 11, 28,
					37, Palette.accent, (short) 0, 0);

			rect = new Rect(0, 0, 240, 320);

			Color.rgb(255, 255, 255);

			Color.rgb(255, 0, 0);
			
			drawTitledLabel(g, LogicConstants.encodedText81, 89, state.targetY + 19, rect);

			drawLine(g, 24, state.targetY + 54 - 12 - 1, 216, state.targetY
					+ 54 - 12 - 1, 24, 91, 97);

			// Entry 0 is drawn only as a name at a fixed position. Rows start at index 1 with y =
			// i * 15 + 90, so row 1 is at 105.
			drawOutlinedText(g, state.rankEntries[0].playerName, 69, 75,
					rect, clrYellow, 2);
			for (int i = 1; i < state.entryCount; i++) {
				
				drawOutlinedText(g, state.rankEntries[i].playerName, 45, i * 15 + 90,
						rect, clrYellow, 2);
				// Columns follow each other by measured text width rather than fixed x positions.
				int x1 = 45 + BattleController.measureText( state.rankEntries[i].playerName);
				drawOutlinedText(g, state.rankEntries[i].scoreText, x1, i * 15 + 90,
						rect, clrYellow, 2);
				int x2 = x1 + BattleController.measureText( state.rankEntries[i].scoreText);
				drawOutlinedText(g, state.rankEntries[i].levelText, x2, i * 15 + 90,
						rect, clrYellow, 2);
				int x3 = x2 + BattleController.measureText( state.rankEntries[i].levelText);
				drawOutlinedText(g, state.rankEntries[i].rankText, x3, i * 15 + 90,
						rect, Color.rgb(237,28,36), 2);

				// Flags of the form '#' plus two ASCII digits pick icon 1..47. Any other form
				// picks 47, and 0 or values over 47 fall back to 1. Flags starting with '#' must
				// hold at least three bytes.
				if (state.rankEntries[i].flags.length != 0) {
					short d1 = 47;
					if ((state.rankEntries[i].flags[0] == 0x23) // "#"
							&& (state.rankEntries[i].flags[1] >= 0x30 && state.rankEntries[i].flags[1] <= 0x39)
							&& (state.rankEntries[i].flags[2] >= 0x30 && state.rankEntries[i].flags[2] <= 0x39)) {
						d1 = (short) ((state.rankEntries[i].flags[1] - 0x30)
								* 10 + (state.rankEntries[i].flags[2] - 0x30));
						if (d1 <= 0 || d1 > 47) {
							d1 = 1;
						}
					}
					// Converts to a zero-based frame, so "#05" selects the sprite at x offset 4 *
					// 13 = 52.
					d1 -= 1;

					drawImageSprite(g, 275, 190, i * 15 + 90, 13,
							13, 0, (short) (d1 * 13), 0);
				}
			}

		}
	}
	
	/**
	 * Draws the finished table in one frame when pendingFlag is set, then clears the flag.
	 * Otherwise it grows the frame from currentY toward targetY, one step per call.
	 */
	private void animateRanking(Canvas g){
		if (LogicConstants.pendingFlag) {
			drawRanking(g);
			LogicConstants.pendingFlag = false;
		} else {

			if (state.currentY < state.targetY) {			
				// Each step closes a third of the remaining gap plus 20, so every step moves at
				// least 7 units and the animation always ends. Example: 0 toward 200 goes to 73,
				// then 122, then 155.
				int d = (state.targetY - state.currentY + 20) / 3;
				state.currentY += d;
				// 外框阴影
				fillRect(g, 16, 47, 208, state.currentY + 1, 24, 91, 97);

				// Clamps overshoot so currentY ends exactly on targetY, which is the condition
				// drawRanking needs before drawing rows.
				if (state.currentY > state.targetY) {
					state.currentY = state.targetY;
				}

				// 外框阴影
				fillRect(g, 16, 47, 208, state.currentY + 1, 24, 91, 97);
				// 表格边框
				strokeRect(g, 18, 48, 204, state.currentY - 2, 132, 183, 186);
				strokeRect(g, 24, 54, 192, state.currentY - 12, 72, 153, 147);

				strokeRect(g, 26, 56, 188, state.currentY - 35 - 2, 22, 105,
						115);
				strokeRect(g, 27, 57, 186, state.currentY - 35 - 4, 27, 122,
						126);
				strokeRect(g, 28, 58, 184, state.currentY - 35 - 6, 14, 96,
						100);
				strokeRect(g, 29, 59, 182, state.currentY - 35 - 8, 15, 72,
						79);
				strokeRect(g, 30, 60, 180, state.currentY - 35 - 10, 15, 72,
						79);

				// drawRanking adds the rows only on the frame where currentY has reached targetY.
				drawRanking(g);
			}
		}

		}
	
	/**
	 * At 240x320 or 240x400, in either orientation, the bitmap is drawn unscaled at raw
	 * coordinates. Any other size draws a copy scaled by ratioX and ratioY, placed at design
	 * coordinates times scaleX and scaleY.
	 */
	private static void drawScaledBitmap(Canvas g, Bitmap bitmapBase,
			int spriteX, int spriteY) {
		Paint paint5 = new Paint();
		float x1 = com.dranoto.sg.connection.Config.ratioX;
        float y1 = com.dranoto.sg.connection.Config.ratioY;

    	g.save();

		// 缩放，避免变形显示
		if(com.dranoto.sg.connection.Config.width == 240 && (com.dranoto.sg.connection.Config.height == 320 || com.dranoto.sg.connection.Config.height == 400) ||
		   com.dranoto.sg.connection.Config.height == 240 && (com.dranoto.sg.connection.Config.width == 320 || com.dranoto.sg.connection.Config.width == 400)){
			g.drawBitmap(bitmapBase, spriteX,
					spriteY, paint5);
			
		}else{
			Matrix matrix = new Matrix();
			matrix.postScale(x1, y1);
			Bitmap bitmap2 = Bitmap.createBitmap(bitmapBase, 0, 0, bitmapBase.getWidth(), bitmapBase.getHeight(), matrix, true);
		
			// Bitmap filtering smooths the scaled copy.
			g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
			
			g.drawBitmap(bitmap2, spriteX * scaleX,
					spriteY * scaleY, paint5);
		}
		
		g.restore();
	}
}
