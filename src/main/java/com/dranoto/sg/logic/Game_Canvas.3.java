package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.common.Rect;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;

/**
 * Surface view that draws the battle screens from state held in the BattleController field. The
 * drawing methods lay out a 240 by 320 screen.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   public int screenWidth = Config.density;
   Bitmap buffer = null;
   SurfaceHolder holder;
   public boolean running;
   public boolean paused;
   public BattleController state;

   /**
    * 绘制选择界面。
    */
   private void drawSelectionOverlay(Canvas canvas) {
      Rect rc;
      int color;
      rc = new Rect(0, 0, 240, 320);
      color = Color.rgb(250, 250, 250);
      Color.rgb(250, 250, 250);
      fillArea(canvas, rc, color);
      // This whole block runs only while slideOffset is below 18. Once the slide finishes, the
      // side bars, edge images and right-key label are no longer drawn by this method, because the
      // canvas is refilled on every call.
      if (state.slideOffset < 18) {
         // Easing aims at 22 while clamping at 18, so the integer step (22 - slideOffset) / 5
         // stays at least 1 until 18 is reached. From 0 the offsets run 4, 7, 10, 12, 14, 15, 16,
         // 17, 18. A target of 18 would give a step of 0 at 14 and the slide would stall there.
         state.slideOffset += (22 - state.slideOffset) / 5;
         if (state.slideOffset > 18) {
            state.slideOffset = 18;
         }
         // The two bars mirror each other about the 240-wide layout. The left bar covers
         // slideOffset+1 to slideOffset+4, and the right bar covers 236-slideOffset to
         // 239-slideOffset.
         fillRect(canvas, state.slideOffset + 1, 21, 3, 300, 0, 0, 0);
         fillRect(canvas, 236 - state.slideOffset, 21, 3, 300, 0, 0, 0);
         // Left-edge images move from x -18 to 0, and the mirrored right-edge copies move from 239
         // to 221, so both sides slide inward together.
         drawImage(canvas, 89, state.slideOffset - 18, 21, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 21, LogicConstants.TRANS_MIRROR);
         drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 131, LogicConstants.TRANS_MIRROR);
         drawImageRegion(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
         drawImageRegion(canvas, 89, 239 - state.slideOffset, 241, 19, 80, LogicConstants.TRANS_MIRROR, 0, 0);
         rc = new Rect(0, 0, 240, 320);
         Color.rgb(255, 255, 255);
         Color.rgb(255, 0, 0);
         drawText(canvas, LogicConstants.RIGHT_KEY_TEXT, 168, 291, rc);
      }

      // selectedIndex -2 selects the box at 167,290, which surrounds the right-key label drawn at
      // 168,291.
      if (state.highlightMode && state.selectedIndex == -2 && state.popupState == 0) {
         // frameCount / 2 % 2 flips every 2 frames, so the highlight blinks over a 4-frame cycle.
         if (state.frameCount / 2 % 2 != 0) {
            drawRect(canvas, 167, 290, 67, 26, 200, 200, 0);
         } else {
            drawRect(canvas, 167, 290, 67, 26, 20, 20, 0);
         }
      } else if (state.highlightMode && state.selectedIndex >= 0 && state.popupState == 0) {
         rc = new Rect(30, 40, 176, 250);
         int color1 = Color.rgb(255, 255, 255);
         int color2 = Color.rgb(100, 100, 100);
         // Only item types 50 to 69 get a filled, bevelled box. Types 70 to 79 get recoloured text
         // only. Any other type draws nothing in this mode.
         if (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type >= 50 && state.textItems[state.hotspots[state.selectedIndex].itemIndex].type < 70) {
            int width = BattleController.measureText(state.textItems[state.hotspots[state.selectedIndex].itemIndex].text);
            int color3;
            int color4;
            int color5;
            int color6;
            int color7;
            int color8;
            int color9;
            // Types without a case, including 50 and 67 to 69, fall to the default grey scheme.
            // color3 is the blink text colour, color4 to color6 are the fill, and color7 to color9
            // are the lower-right edge.
            switch (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type) {
               case 51:
                  color3 = Color.rgb(0, 0, 0);
                  color4 = 120;
                  color5 = 120;
                  color6 = 120;
                  color7 = 255;
                  color8 = 255;
                  color9 = 255;
                  break;
               case 52:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 0;
                  color7 = 110;
                  color8 = 110;
                  color9 = 110;
                  break;
               case 53:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 120;
                  color5 = 0;
                  color6 = 0;
                  color7 = 100;
                  color8 = 100;
                  color9 = 240;
                  break;
               case 54:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 120;
                  color6 = 0;
                  color7 = 100;
                  color8 = 240;
                  color9 = 100;
                  break;
               case 55:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 120;
                  color7 = 240;
                  color8 = 100;
                  color9 = 100;
                  break;
               case 56:
                  color3 = Color.rgb(255, 250, 230);
                  color4 = 104;
                  color5 = 82;
                  color6 = 0;
                  color7 = 100;
                  color8 = 200;
                  color9 = 227;
                  break;
               case 57:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 90;
                  color5 = 16;
                  color6 = 92;
                  color7 = 212;
                  color8 = 120;
                  color9 = 210;
                  break;
               case 58:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 87;
                  color5 = 0;
                  color6 = 0;
                  color7 = 100;
                  color8 = 100;
                  color9 = 206;
                  break;
               case 59:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 73;
                  color7 = 189;
                  color8 = 100;
                  color9 = 100;
                  break;
               case 60:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 75;
                  color5 = 0;
                  color6 = 75;
                  color7 = 190;
                  color8 = 100;
                  color9 = 190;
                  break;
               case 61:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 31;
                  color5 = 41;
                  color6 = 38;
                  color7 = 147;
                  color8 = 150;
                  color9 = 138;
                  break;
               case 62:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 55;
                  color5 = 55;
                  color6 = 127;
                  color7 = 255;
                  color8 = 166;
                  color9 = 166;
                  break;
               case 63:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 64;
                  color6 = 0;
                  color7 = 100;
                  color8 = 178;
                  color9 = 100;
                  break;
               case 64:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 91;
                  color5 = 91;
                  color6 = 27;
                  color7 = 133;
                  color8 = 211;
                  color9 = 211;
                  break;
               case 65:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 106;
                  color5 = 40;
                  color6 = 1;
                  color7 = 101;
                  color8 = 149;
                  color9 = 229;
                  break;
               case 66:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 5;
                  color5 = 77;
                  color6 = 67;
                  color7 = 185;
                  color8 = 194;
                  color9 = 106;
                  break;
               default:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 68;
                  color5 = 68;
                  color6 = 68;
                  color7 = 185;
                  color8 = 185;
                  color9 = 185;
                  break;
            }

            // The box starts 8 px left of and 3 px above the text. Its width is the measured text
            // width plus 16, cut so the right edge stops at x 210. For example, x 200 and text
            // width 30 give left 192 and width 46; 238 is over 210, so the width becomes 18.
            int left = state.textItems[state.hotspots[state.selectedIndex].itemIndex].x - 8;
            int top = state.textItems[state.hotspots[state.selectedIndex].itemIndex].y - 3;
            int widthx = width + 16;
            if (left + widthx > 210) {
               widthx = 210 - left;
               // If the box already starts at or past 210, the width is forced to 3 so a narrow
               // box is still drawn.
               if (widthx <= 0) {
                  widthx = 3;
               }
            }

            fillRect(canvas, left, top, widthx, 18, color4, color5, color6);
            // The top and left edges are near black, and the bottom and right edges use the
            // scheme's edge values. Those values are passed as color9, color8, color7, the reverse
            // of the fill's color4, color5, color6 order. The edge lines reach top+19, one pixel
            // below the 18-high fill.
            drawLine(canvas, left, top, left, top + 3 + 16, 10, 10, 10);
            drawLine(canvas, left, top, left + widthx, top, 10, 10, 10);
            drawLine(canvas, left + widthx, top, left + widthx, top + 3 + 16, color9, color8, color7);
            drawLine(canvas, left + 1, top + 3 + 16, widthx + left, top + 3 + 16, color9, color8, color7);
            // The text is offset one pixel right and down from the item position. It blinks
            // between the scheme colour and grey every 2 frames.
            drawColorText(
               canvas,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].text,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].x + 1,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].y + 1,
               rc,
               (state.frameCount / 2) % 2 != 0 ? color3 : color2
            );
         } else if (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type >= 70 && state.textItems[state.hotspots[state.selectedIndex].itemIndex].type < 80) {
            // Only type 71 replaces both blink colours. Types 72 to 75 change just the bright
            // colour and keep grey as the other. 70 and 76 to 79 keep white and grey.
            switch (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type) {
               case 71:
                  color1 = Color.rgb(0, 0, 0);
                  color2 = Color.rgb(255, 0, 0);
                  break;
               case 72:
                  color1 = Color.rgb(255, 0, 0);
                  break;
               case 73:
                  color1 = Color.rgb(0, 255, 0);
                  break;
               case 74:
                  color1 = Color.rgb(0, 0, 230);
                  break;
               case 75:
                  color1 = Color.rgb(255, 255, 0);
                  break;
               default:
                  break;
            }

            drawColorText(
               canvas,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].text,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].x,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].y + 2,
               rc,
               (state.frameCount / 2) % 2 != 0 ? color1 : color2
            );
         }
      } else if (state.selectedIndex >= 0 && state.popupState == 0) {
         // lum is a triangle wave over 20 frames, 0 up to 10 and back. Frame 13 gives 13, which
         // folds to 7. This sweeps green from 55 to 255 and blue from 0 to 90.
         int lum = state.frameCount % 20;
         if (lum > 10) {
            lum = 20 - lum;
         }

         // The outline grows the hotspot by 1 px at left and top. Width right-left+3 and height
         // bottom-top+4 leave it extending past the right and bottom.
         drawRect(canvas, state.hotspots[state.selectedIndex].left - 1, state.hotspots[state.selectedIndex].top - 1, state.hotspots[state.selectedIndex].right - state.hotspots[state.selectedIndex].left + 3, state.hotspots[state.selectedIndex].bottom - state.hotspots[state.selectedIndex].top + 4, 255, lum * 20 + 55, lum * 9);
      }
   }

   /**
    * 绘制选择界面的紧凑版本。
    */
   private void drawSelectionOverlayCompact(Canvas canvas) {
      Rect rc;
      int color;
      rc = new Rect(0, 0, 240, 320);
      color = Color.rgb(255, 255, 255);
      fillArea(canvas, rc, color);
      if (state.slideOffset < 18) {
         // Same easing as the full overlay: the step stays at least 1 until the clamp at 18,
         // giving 0, 4, 7, 10, 12, 14, 15, 16, 17, 18.
         state.slideOffset += (22 - state.slideOffset) / 5;
         if (state.slideOffset > 18) {
            state.slideOffset = 18;
         }
         fillRect(canvas, state.slideOffset + 1, 21, 3, 300, 0, 0, 0);
         fillRect(canvas, 236 - state.slideOffset, 21, 3, 300, 0, 0, 0);
         drawImage(canvas, 89, state.slideOffset - 18, 21, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 21, LogicConstants.TRANS_MIRROR);
         drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 131, LogicConstants.TRANS_MIRROR);
         drawImageRegion(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
         drawImageRegion(canvas, 89, 239 - state.slideOffset, 241, 19, 80, LogicConstants.TRANS_MIRROR, 0, 0);
         rc = new Rect(0, 0, 240, 320);
         Color.rgb(255, 255, 255);
         Color.rgb(255, 0, 0);
         drawText(canvas, LogicConstants.RIGHT_KEY_TEXT, 168, 291, rc);
      }

      if (state.highlightMode && state.selectedIndex == -2 && state.popupState == 0) {
         if (state.frameCount / 2 % 2 != 0) {
            drawRect(canvas, 167, 290, 67, 26, 200, 200, 0);
         } else {
            drawRect(canvas, 167, 290, 67, 26, 20, 20, 0);
         }
      } else if (state.highlightMode && state.selectedIndex >= 0 && state.popupState == 0) {
         // The compact version differs from the full overlay in three ways: a pure white
         // background, a text clip of 30,50,176,240 instead of 30,40,176,250, and a 19-high box
         // fill.
         rc = new Rect(30, 50, 176, 240);
         int color1 = Color.rgb(255, 255, 255);
         int color2 = Color.rgb(100, 100, 100);
         if (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type >= 50 && state.textItems[state.hotspots[state.selectedIndex].itemIndex].type < 70) {
            int width = BattleController.measureText(state.textItems[state.hotspots[state.selectedIndex].itemIndex].text);
            int color3;
            int color4;
            int color5;
            int color6;
            int color7;
            int color8;
            int color9;
            switch (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type) {
               case 51:
                  color3 = Color.rgb(0, 0, 0);
                  color4 = 120;
                  color5 = 120;
                  color6 = 120;
                  color7 = 255;
                  color8 = 255;
                  color9 = 255;
                  break;
               case 52:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 0;
                  color7 = 110;
                  color8 = 110;
                  color9 = 110;
                  break;
               case 53:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 120;
                  color5 = 0;
                  color6 = 0;
                  color7 = 100;
                  color8 = 100;
                  color9 = 240;
                  break;
               case 54:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 120;
                  color6 = 0;
                  color7 = 100;
                  color8 = 240;
                  color9 = 100;
                  break;
               case 55:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 120;
                  color7 = 240;
                  color8 = 100;
                  color9 = 100;
                  break;
               case 56:
                  color3 = Color.rgb(255, 250, 230);
                  color4 = 104;
                  color5 = 82;
                  color6 = 0;
                  color7 = 100;
                  color8 = 200;
                  color9 = 227;
                  break;
               case 57:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 90;
                  color5 = 16;
                  color6 = 92;
                  color7 = 212;
                  color8 = 120;
                  color9 = 210;
                  break;
               case 58:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 87;
                  color5 = 0;
                  color6 = 0;
                  color7 = 100;
                  color8 = 100;
                  color9 = 206;
                  break;
               case 59:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 0;
                  color6 = 73;
                  color7 = 189;
                  color8 = 100;
                  color9 = 100;
                  break;
               case 60:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 75;
                  color5 = 0;
                  color6 = 75;
                  color7 = 190;
                  color8 = 100;
                  color9 = 190;
                  break;
               case 61:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 31;
                  color5 = 41;
                  color6 = 38;
                  color7 = 147;
                  color8 = 150;
                  color9 = 138;
                  break;
               case 62:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 55;
                  color5 = 55;
                  color6 = 127;
                  color7 = 255;
                  color8 = 166;
                  color9 = 166;
                  break;
               case 63:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 0;
                  color5 = 64;
                  color6 = 0;
                  color7 = 100;
                  color8 = 178;
                  color9 = 100;
                  break;
               case 64:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 91;
                  color5 = 91;
                  color6 = 27;
                  color7 = 133;
                  color8 = 211;
                  color9 = 211;
                  break;
               case 65:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 106;
                  color5 = 40;
                  color6 = 1;
                  color7 = 101;
                  color8 = 149;
                  color9 = 229;
                  break;
               case 66:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 5;
                  color5 = 77;
                  color6 = 67;
                  color7 = 185;
                  color8 = 194;
                  color9 = 106;
                  break;
               default:
                  color3 = Color.rgb(255, 255, 255);
                  color4 = 68;
                  color5 = 68;
                  color6 = 68;
                  color7 = 185;
                  color8 = 185;
                  color9 = 185;
                  break;
            }

            int left = state.textItems[state.hotspots[state.selectedIndex].itemIndex].x - 8;
            int top = state.textItems[state.hotspots[state.selectedIndex].itemIndex].y - 3;
            int widthx = width + 16;
            if (left + widthx > 210) {
               widthx = 210 - left;
               if (widthx <= 0) {
                  widthx = 3;
               }
            }

            fillRect(canvas, left, top, widthx, 19, color4, color5, color6);
            drawLine(canvas, left, top, left, top + 3 + 16, 10, 10, 10);
            drawLine(canvas, left, top, left + widthx, top, 10, 10, 10);
            drawLine(canvas, left + widthx, top, left + widthx, top + 3 + 16, color9, color8, color7);
            drawLine(canvas, left + 1, top + 3 + 16, widthx + left, top + 3 + 16, color9, color8, color7);
            drawColorText(
               canvas,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].text,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].x + 1,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].y + 1,
               rc,
               (state.frameCount / 2) % 2 != 0 ? color3 : color2
            );
         } else if (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type >= 70 && state.textItems[state.hotspots[state.selectedIndex].itemIndex].type < 80) {
            switch (state.textItems[state.hotspots[state.selectedIndex].itemIndex].type) {
               case 71:
                  color1 = Color.rgb(0, 0, 0);
                  color2 = Color.rgb(255, 0, 0);
                  break;
               case 72:
                  color1 = Color.rgb(255, 0, 0);
                  break;
               case 73:
                  color1 = Color.rgb(0, 255, 0);
                  break;
               case 74:
                  color1 = Color.rgb(0, 0, 230);
                  break;
               case 75:
                  color1 = Color.rgb(255, 255, 0);
                  break;
               default:
                  break;
            }

            drawColorText(
               canvas,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].text,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].x,
               state.textItems[state.hotspots[state.selectedIndex].itemIndex].y + 2,
               rc,
               (state.frameCount / 2) % 2 != 0 ? color1 : color2
            );
         }
      } else if (state.selectedIndex >= 0 && state.popupState == 0) {
         int lum = state.frameCount % 20;
         if (lum > 10) {
            lum = 20 - lum;
         }

         drawRect(canvas, state.hotspots[state.selectedIndex].left - 1, state.hotspots[state.selectedIndex].top - 1, state.hotspots[state.selectedIndex].right - state.hotspots[state.selectedIndex].left + 3, state.hotspots[state.selectedIndex].bottom - state.hotspots[state.selectedIndex].top + 4, 255, lum * 20 + 55, lum * 9);
      }
   }

   /**
    * 绘制分页列表界面。
    */
   private void drawListScreen(Canvas canvas) {
      String s;
      Rect rc;
      rc = new Rect(0, 0, 240, 320);
      // The bottom band from y 230 to 277 is drawn on every call, even without the frame, and the
      // description area at 232 sits inside it.
      fillRect(canvas, 0, 230, 240, 47, 4, 2, 33);
      if (state.showFrame) {
         fillRect(canvas, 0, 0, 240, 230, 3, 0, 69);
         drawImage(canvas, 136, 0, state.headerY, 0);
         drawImage(canvas, 139, 58, state.headerY, 0);
         drawImage(canvas, 136, 182, state.headerY, LogicConstants.TRANS_MIRROR);
         fillRect(canvas, 0, state.headerY + 28, 240, 4, 62, 81, 74);
         drawImageRegion(canvas, 56, 0, 277, 120, 45, 0, 0, 0);
         drawImageRegion(canvas, 56, 120, 277, 120, 45, Palette.TRANS_FLIP, 0, 0);
      }

      // Five entries per page. The loop also stops at listCount, so the last page may show fewer
      // rows.
      for (int i = 0; i < 5 && state.listPage * 5 + i < state.listCount; ++i) {
         int index = state.listPage * 5 + i;
         int y = i * 32;
         // Entries at or beyond the array length, or with kind 0 or below, leave their row empty
         // without shifting later rows.
         if (index < state.listEntries.length && state.listEntries[index].kind > 0) {
            drawRect(canvas, 5, y + 37, 230, 26, 255, 255, 255);
            drawRect(canvas, 6, y + 38, 228, 24, 255, 255, 255);
            fillRect(canvas, 8, y + 40, 224, 20, 49, 58, 49);
            int frm;
            // Kinds 1 to 17 map to frames kind + 13, from 14 to 30. Any other kind uses frame 15,
            // the same as kind 2.
            switch (state.listEntries[index].kind) {
               case 1:
                  frm = 14;
                  break;
               case 2:
                  frm = 15;
                  break;
               case 3:
                  frm = 16;
                  break;
               case 4:
                  frm = 17;
                  break;
               case 5:
                  frm = 18;
                  break;
               case 6:
                  frm = 19;
                  break;
               case 7:
                  frm = 20;
                  break;
               case 8:
                  frm = 21;
                  break;
               case 9:
                  frm = 22;
                  break;
               case 10:
                  frm = 23;
                  break;
               case 11:
                  frm = 24;
                  break;
               case 12:
                  frm = 25;
                  break;
               case 13:
                  frm = 26;
                  break;
               case 14:
                  frm = 27;
                  break;
               case 15:
                  frm = 28;
                  break;
               case 16:
                  frm = 29;
                  break;
               case 17:
                  frm = 30;
                  break;
               default:
                  frm = 15;
                  break;
            }

            // At slideOffset 0 the cursor row draws exactly like the other rows. As the offset
            // grows, the region's x drops by slideOffset, its width grows by the same amount, and
            // the trailing 15 shrinks by it.
            if (state.listCursor == index) {
               drawImageRegion(canvas, frm, 166 - state.slideOffset, y + 40, state.slideOffset + 66, 20, LogicConstants.TRANS_MIRROR, 15 - state.slideOffset, 0);
            } else {
               drawImageRegion(canvas, frm, 166, y + 40, 66, 20, LogicConstants.TRANS_MIRROR, 15, 0);
            }

            drawRect(canvas, 7, y + 39, 226, 22, 0, 0, 0);
            // Rows other than the cursor row are masked after their outline is drawn, so the
            // cursor row is the only unmasked row.
            if (state.listCursor != index) {
               maskArea(canvas, new Rect(4, y + 37, 231, 26));
            }

            int color = Color.rgb(state.listEntries[index].red, state.listEntries[index].green, state.listEntries[index].blue);
            drawColorText(canvas, state.listEntries[index].title, 25, y + 45, rc, color);
         }
      }

      int x;
      if (state.showFrame) {
         // Paging arrows and the page label appear only when there is more than one page. The
         // previous arrow needs a page before this one. The next arrow needs entries past
         // listPage*5+5.
         if (state.listCount > 5) {
            if (state.listPage > 0) {
               drawImage(canvas, 91, 20, 200, 0);
               drawImageRegion(canvas, 90, 43, 200, 19, 24, 0, 0, 24);
            }

            if (state.listPage * 5 + 5 < state.listCount) {
               drawImage(canvas, 91, 155, 200, 0);
               drawImageRegion(canvas, 90, 178, 200, 19, 24, 0, 0, 0);
            }

            // The page count rounds up: 11 entries give 2 + 1 = 3 pages, and 10 entries give 2.
            x = state.listCount / 5;
            int pageCount = state.listCount % 5 != 0 ? x + 1 : x;
            s = state.listPage + 1 + "/" + pageCount;
            // The buffer is sized exactly for prefix, page text and suffix. The page text is only
            // digits and '/', so its byte length equals its character count.
            byte[] srcdest = new byte[LogicConstants.PAGE_PREFIX.length + LogicConstants.PAGE_SUFFIX.length + s.getBytes().length];
            x = 0;
            // Each copyBytes result is added to x, which is the next write offset into srcdest.
            // The three copies must keep this order.
            x = x + BattleController.copyBytes(srcdest, LogicConstants.PAGE_PREFIX, x, LogicConstants.PAGE_PREFIX.length);
            x = x + BattleController.copyBytes(srcdest, s
               .getBytes(), x, s.getBytes().length);
            x = x
               + BattleController.copyBytes(srcdest, LogicConstants.PAGE_SUFFIX, x, LogicConstants.PAGE_SUFFIX.length);
            drawColorText(canvas, srcdest, 99, 207, rc, Color.rgb(250, 250, 250));
         }

         drawImageRegion(canvas, 91, 75, 284, 50, 24, 0, 0, 0);
         drawImageRegion(canvas, 91, 114, 284, 55, 24, 0, 10, 0);
         // x is reused here to hold colours rather than a position.
         x = Color.rgb(255, 255, 255);
         int color2 = Color.rgb(255, 0, 0);
         drawOutlinedText(canvas, LogicConstants.CENTER_KEY_TEXT, 98, 291, rc, x, color2);
         Rect rc2 = new Rect(0, 0, 240, 320);
         x = Color.rgb(205, 205, 205);
         drawColorText(canvas, LogicConstants.RIGHT_KEY_TEXT, 190, 304, rc2, x);
      }

      // The description is drawn whether or not showFrame is set. It only needs listCursor within
      // listEntries and a non-null description.
      if (state.listCursor < state.listEntries.length && state.listEntries[state.listCursor].description != null) {
         Rect rc2 = new Rect(2, 232, 236, 42);
         x = Color.rgb(250, 250, 250);
         drawColorText(canvas, state.listEntries[state.listCursor].description, 12, 236, rc2, x);
      }

   }
}
