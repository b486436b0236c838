package com.dranoto.sg.logic;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 游戏主类
 * 
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	
   
	public int frameCount = 0;

	/**
	 * Holds the effect slots, the offsetX/offsetY added to effect positions, and the summonFlag
	 * that drawEffects sets. It must be assigned before any drawing.
	 */
	public BattleController state;
	
	
	public boolean running;

	SurfaceHolder holder ;// 通过SurfaceHolder来控制SurfaceView本身
	

    /** 
     * 绘制动画效果
     * @param g
     */
    private void drawEffects(Canvas g) {
		// Each call draws every active effect once and moves it on one frame, so effect speed
		// follows how often this is called. It assumes state.effects holds at least 10 non-null
		// slots.
		for(int i=0;i<10;i++){
			// A frame of 0 marks a free slot. Any positive frame is drawn and then advanced, and
			// each handled type sets it back to 0 after its last frame.
			if(state.effects[i].frame>0){
				switch(state.effects[i].type){
				case 1: //刀光
					// Frame 1 uses the 22x18 cell at source (0,0). Frames 2 and 3 use the 15x22
					// cell at (23,0).
					if(state.effects[i].frame==1){
						// A nonzero facing mirrors the cell and shifts it left by the cell's
						// width, so it ends at x instead of starting there. In frame 1 it covers
						// x-22 to x.
						if(state.effects[i].facing!=0)
							drawImageSprite(g,204, state.effects[i].x-22+state.offsetX, state.effects[i].y+state.offsetY, 22, 18,  Transform.MIRROR,0,0);
						else
							drawImageSprite(g,204, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 22, 18,  0,0,0);
					}
					else if(state.effects[i].facing!=0)
						drawImageSprite(g,204, state.effects[i].x-10-15+state.offsetX, state.effects[i].y+state.offsetY, 15, 22,  Transform.MIRROR,23,0);
					else
						drawImageSprite(g,204, state.effects[i].x+10+state.offsetX, state.effects[i].y+state.offsetY, 15, 22,  0,23,0);
					state.effects[i].frame++;
					if(state.effects[i].frame>3){
						// Type 1 lasts three calls.
						state.effects[i].frame=0;
					}
					break;
				case 2://半月刀
					{
					int ay=0;
					// 裁掉y=70以上的部分
					if(state.effects[i].y-70+state.offsetY<70){
						// Example: if y+offsetY is 120, the top is 50 and ay is 20. The strip is
						// then drawn from screen row 70 with height 51, starting at source row 20,
						// so the part left on screen stays aligned with the uncropped image.
						ay=70-(state.effects[i].y-70+state.offsetY);
					}
					// Four cells from one strip 71 rows tall. Mirrored cells use the same screen x
					// as unmirrored ones, so they flip in place.
					switch(state.effects[i].frame){
					case 1:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 36, 71-ay,  Transform.MIRROR,0,ay);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 36, 71-ay,  0,0,ay);
						}
						break;
					case 2:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 34, 71-ay,  Transform.MIRROR, 35,ay);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 34, 71-ay,  0,35,ay);
						}
						break;
					case 3:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-11+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 17, 71-ay,  Transform.MIRROR,69,ay);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-11+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 17, 71-ay,  0,69,ay);
						}
						break;
					case 4:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-7+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 10, 71-ay,  Transform.MIRROR, 86,ay);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-7+state.offsetX, state.effects[i].y-70+state.offsetY+ay, 10, 71-ay,  0,86,ay);
						}
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					// Type 2 has four frames, so the default branch above is never hit while the
					// frame stays in 1-4.
					if(state.effects[i].frame>4){
						state.effects[i].frame=0;
					}
					}
					break;
				case 3://画召唤
					switch(state.effects[i].frame){
					case 1:
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-16, 23, 37,  0,0,0);
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-26, state.effects[i].y+state.offsetY-18, 26, 31,  0,0,37);
						break;
					case 2:
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-30, state.effects[i].y+state.offsetY-32, 66, 68,  0,26,0);
						break;
					case 3:
						// Frame 3 draws nothing. Its only job is to set state.summonFlag to 1,
						// which happens on the third call after the effect starts. Frames 4 and 5
						// replay frames 2 and 1 mirrored.
						state.summonFlag=1;
						break;
					case 4:
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-30, state.effects[i].y+state.offsetY-32, 66, 68,  Transform.MIRROR,26,0);
						break;
					case 5:
						// The two pieces swap sides from frame 1 (x-23 and x instead of x and
						// x-26), because the whole image is mirrored.
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-23, state.effects[i].y+state.offsetY-16, 23, 37,  Transform.MIRROR,0,0);
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-18, 26, 31,  Transform.MIRROR,0,37);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>5){
						// Type 3 lasts five calls. summonFlag is set only on the middle one.
						state.effects[i].frame=0;
					}
					break;
				case 5://普通攻击
					// The base image 222 is drawn on every active frame, before the dots for that
					// frame.
					if(state.effects[i].facing!=0){
						drawImageAt(g,222, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY,  Transform.MIRROR);
					}
					else{
						drawImageAt(g,222, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY,  0);
					}
					switch(state.effects[i].frame){
					case 1:
					case 2:
					case 3:
						// Start and end are the same point and the colour is black. Points sit 5
						// px apart on row y+9, and the count goes 1, 2, 3, 4, 2, 3, 4, changing
						// every three frames across 21 frames.
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9, 0,0,0);
						break;
					case 4:
					case 5:
					case 6:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						break;
					case 7:
					case 8:
					case 9:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						drawLine(g,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,0,0, 0);
						break;
					case 10:
					case 11:
					case 12:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						drawLine(g,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+20,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+20,state.effects[i].y+state.offsetY+9, 0,0,0);
						break;
					case 13:
					case 14:
					case 15:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						break;
					case 16:
					case 17:
					case 18:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						drawLine(g,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,0,0, 0);
						break;
					case 19:
					case 20:
					case 21:
						drawLine(g,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+5,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+10,state.effects[i].y+state.offsetY+9, 0,0,0);
						drawLine(g,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+15,state.effects[i].y+state.offsetY+9,0,0, 0);
						drawLine(g,state.effects[i].x+state.offsetX+20,state.effects[i].y+state.offsetY+9,state.effects[i].x+state.offsetX+20,state.effects[i].y+state.offsetY+9, 0,0,0);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>21){
						// This reset ends the dot sequence after 21 calls.
						state.effects[i].frame=0;
					}
					break;
				case 6:
					// This type does not use facing. From frame 3 on, it rises 5 px per frame
					// (y+15 down to y-10) and alternates plain and mirrored copies of the same
					// cell.
					switch(state.effects[i].frame){
					case 1:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+25, 19, 10,  0,0,0);
						break;
					case 2:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+22, 24, 14,  0,0,13);
						break;
					case 3:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+15, 26, 28,  0,26,0);
						break;
					case 4:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+10, 26, 28,  Transform.MIRROR,26,0);
						break;
					case 5:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+5, 26, 28,  0,52,0);
						break;
					case 6:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 26, 28,  Transform.MIRROR,52,0);
						break;
					case 7:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-5, 26, 28,  0,78,0);
						break;
					case 8:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-10, 26, 28,  Transform.MIRROR,78,0);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>8){
						state.effects[i].frame=0;
					}
					break;
				case 7:
					// In frames 1-4 the mirrored cell is shifted left by its 20 px width, matching
					// the right-facing offset: +3 facing right pairs with -23 when mirrored.
					switch(state.effects[i].frame){
					case 1:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-20, state.effects[i].y+state.offsetY, 20, 12,  Transform.MIRROR,0,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 20, 12,  0,0,0);
						}
						break;
					case 2:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-23, state.effects[i].y+state.offsetY, 20, 12,  Transform.MIRROR,0,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+3, state.effects[i].y+state.offsetY, 20, 12,  0,0,0);
						}
						break;
					case 3:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-25, state.effects[i].y+state.offsetY, 20, 12,  Transform.MIRROR,20,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+5, state.effects[i].y+state.offsetY, 20, 12,  0,20,0);
						}
						break;
					case 4:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-28, state.effects[i].y+state.offsetY, 20, 12,  Transform.MIRROR,20,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+8, state.effects[i].y+state.offsetY, 20, 12,  0,20,0);
						}
						break;
					case 5:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-38, state.effects[i].y+state.offsetY, 11, 12,  Transform.MIRROR,40,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+18, state.effects[i].y+state.offsetY, 11, 12,  0,40,0);
						}
						break;
					case 6:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-40, state.effects[i].y+state.offsetY-3, 9, 12,  Transform.MIRROR,51,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+20, state.effects[i].y+state.offsetY-3, 9, 12,  0,51,0);
						}
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>6){
						state.effects[i].frame=0;
					}
					break;
				case 8:
					{
					// Each frame works out its own crop from its own top offset (17, 14, 35 or 37
					// above y) against row 70. Frames 6, 8 and 10 draw nothing but are still
					// counted, so the effect lasts 11 calls.
					int ay=0;
					switch(state.effects[i].frame){
					case 1:
						if(state.effects[i].y-17+state.offsetY<70){
							ay=70-(state.effects[i].y-17+state.offsetY);
						}
						// The source y is ay plus the row where the cell starts in the sheet. For
						// example, frame 2's cell starts at row 24, so 24 is added there.
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+ay, 16, 23-ay,  0,46,ay+0);
						break;
					case 2:
						if(state.effects[i].y-14+state.offsetY<70){
							ay=70-(state.effects[i].y-14+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-14+ay, 21, 20-ay,  0,45,ay+24);
						break;
					case 3:
						if(state.effects[i].y-35+state.offsetY<70){
							ay=70-(state.effects[i].y-35+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-35+ay, 20, 40-ay,  0,25,ay+2);
						break;
					case 4:
						if(state.effects[i].y-37+state.offsetY<70){
							ay=70-(state.effects[i].y-37+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+14, state.effects[i].y+state.offsetY-37+ay, 25, 44-ay,  0,0,ay+0);
						break;
					case 5:
						if(state.effects[i].y-35+state.offsetY<70){
							ay=70-(state.effects[i].y-35+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-35+ay, 20, 40-ay,  Transform.MIRROR,25,ay+2);
						break;
					case 7:
						if(state.effects[i].y-14+state.offsetY<70){
							ay=70-(state.effects[i].y-14+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-14+ay, 21, 20-ay,  Transform.MIRROR,45,ay+24);
						break;
					case 9:
						if(state.effects[i].y-17+state.offsetY<70){
							ay=70-(state.effects[i].y-17+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+ay, 16, 23-ay,  0,46,ay+0);
						break;
					case 11:
						if(state.effects[i].y-17+state.offsetY<70){
							ay=70-(state.effects[i].y-17+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+ay, 16, 23-ay,  Transform.MIRROR,46,ay+0);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					// The reset after frame 11 keeps the empty frames 6, 8 and 10 part of the
					// timing.
					if(state.effects[i].frame>11){
						state.effects[i].frame=0;
					}
					}
					break;
				case 9:    //旋风
					// Seven frames. Frames 4 and 6 are mirrored copies of the cells used in frames
					// 2 and 5.
					switch(state.effects[i].frame){
					case 1:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY+15, 38, 29,  0,0,0);
						break;
					case 2:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-4, state.effects[i].y+state.offsetY+15, 35, 30,  0,38,0);
						break;
					case 3:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY+4, 37, 33,  0,73,0);
						break;
					case 4:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-4, state.effects[i].y+state.offsetY, 35, 30,  Transform.MIRROR,38,0);
						break;
					case 5:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY-8, 29, 23,  0,111,0);
						break;
					case 6:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY-12, 29, 23,  Transform.MIRROR,111,0);
						break;
					case 7:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-10, 25, 33,  0,141,0);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>7){
						state.effects[i].frame=0;
					}
					break;
				case 10:
					// Frames 5-6 repeat frames 1-2. Frames 7 and 8 show the same 24x35 cell, plain
					// and then mirrored.
					switch(state.effects[i].frame){
					case 1:
					case 2:
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+10, 30, 28,  0,0,0);
						break;
					case 3:
					case 4:
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+3, 32, 35,  0,30,0);
						break;
					case 5:
					case 6:
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+10, 30, 28,  0,0,0);
						break;
					case 7:
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+3, 24, 35,  0,62,0);
						break;
					case 8:
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+3, 24, 35,  Transform.MIRROR,62,0);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>8){
						state.effects[i].frame=0;
					}
					break;
				case 13:
					// Frames 1-6 swap between plain and mirrored cells. From frame 6 to frame 10,
					// the small 9x7 piece climbs from y+13 to y-6. The side pieces stop after
					// frame 7.
					switch(state.effects[i].frame){
					case 1:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y-2+state.offsetY, 30, 31,  0,31,0);
						break;
					case 2:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+state.offsetY, 30, 31,  Transform.MIRROR,31,0);
						break;
					case 3:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y-5+state.offsetY, 30, 43,  0,61,0);
						break;
					case 4:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y-5+state.offsetY, 30, 43,  Transform.MIRROR,61,0);
						break;
					case 5:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+8+state.offsetY, 30, 31,  0,31,0);
						break;
					case 6:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+8+state.offsetY, 30, 31,  Transform.MIRROR,31,0);
						// On frame 6 the main cell is drawn with three extra pieces at once. The
						// two 20x15 side pieces face opposite ways, on either side of x.
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+13+state.offsetY, 9, 7,  0,11,19);
						drawImageSprite(g,214, state.effects[i].x-9+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  Transform.MIRROR,91,0);
						drawImageSprite(g,214, state.effects[i].x+16+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  0,91,0);
						break;
					case 7:
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+10+state.offsetY, 9, 7,  0,11,19);
						// In frame 7 the side pieces switch to the cell 15 rows lower in the
						// sheet.
						drawImageSprite(g,214, state.effects[i].x-9+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  Transform.MIRROR,91,15);
						drawImageSprite(g,214, state.effects[i].x+16+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  0,91,15);
						break;
					case 8:
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+6+state.offsetY, 9, 7,  0,11,19);
						break;
					case 9:
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+1+state.offsetY, 9, 7,  0,11,19);
						break;
					case 10:
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y-6+state.offsetY, 9, 7,  0,11,19);
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					if(state.effects[i].frame>10){
						state.effects[i].frame=0;
					}
					break;
				case 16:
					// This type ignores the effect's x, y and the offsets and draws at fixed
					// screen coordinates. The two facing branches mirror each other about x=120,
					// e.g. 112 becomes 128 and 148 becomes 92.
					switch(state.effects[i].frame){
					case 1:
					case 2:
						if(state.effects[i].facing!=0){
							drawLine(g,112,89,130,98, 163,188,211);
							drawLine(g,121,108,148,124, 163,188,211);
							drawLine(g,89,113,106,123, 163,188,211);
							drawLine(g,96,131,145,159, 163,188,211);
							drawLine(g,105,152,127,164, 163,188,211);
							drawImageAt(g,219,120,100, Transform.MIRROR);
							drawImageAt(g,219,103,132, Transform.ROTATE);
						}
						else{
							drawLine(g,128,89,110,98, 163,188,211);
							drawLine(g,119,108,92,124, 163,188,211);
							drawLine(g,151,113,134,123, 163,188,211);
							drawLine(g,144,131,95,159, 163,188,211);
							drawLine(g,135,152,113,164, 163,188,211);
							drawImageAt(g,219,120,100, Transform.MIRROR);
							drawImageAt(g,219,137,132, Transform.ROTATE);
						}
						break;
					// The 20 frames cycle through four poses. Frames 1-2 use one pose, then the
					// other three alternate in pairs, ending on the same pose as frames 3-4.
					case 3:
					case 4:
					case 9:
					case 10:
					case 13:
					case 14:
					case 19:
					case 20:
						if(state.effects[i].facing!=0){
							drawLine(g,90,96,120,106, 163,188,211);
							drawLine(g,97,105,146,134, 163,188,211);
							drawLine(g,99,130,155,161, 163,188,211);
							drawLine(g,72,135,108,150, 163,188,211);
							drawLine(g,106,161,120,169, 163,188,211);
							drawLine(g,41,124,78,146, 163,188,211);
							drawImageAt(g,219,82,117, 0);
							drawImageAt(g,219,103,83, Transform.MIRROR);
							drawImageAt(g,219,151,117, Transform.ROTATE);
						}
						else{
							drawLine(g,150,96,120,106, 163,188,211);
							drawLine(g,143,105,94,134, 163,188,211);
							drawLine(g,141,130,85,161, 163,188,211);
							drawLine(g,168,135,132,150, 163,188,211);
							drawLine(g,134,161,120,169, 163,188,211);
							drawLine(g,199,124,162,146, 163,188,211);
							drawImageAt(g,219,158,117, 0);
							drawImageAt(g,219,137,83, Transform.MIRROR);
							drawImageAt(g,219,89,117, Transform.ROTATE);
						}
						break;
					case 5:
					case 6:
					case 17:
					case 18:
						if(state.effects[i].facing!=0){
							drawLine(g,136,96,152,106, 163,188,211);
							drawLine(g,68,72,79,78, 163,188,211);
							drawLine(g,92,91,127,110, 163,188,211);
							drawLine(g,81,99,144,134, 163,188,211);
							drawLine(g,112,123,169,154, 163,188,211);
							drawLine(g,86,136,136,162, 163,188,211);
							drawLine(g,52,128,68,136, 163,188,211);
							drawLine(g,110,160,169,191, 163,188,211);
							drawLine(g,77,158,97,169, 163,188,211);
							drawImageAt(g,219,100,148, 0);
							drawImageAt(g,219,157,155, Transform.MIRROR);
							drawImageAt(g,219,76,111, Transform.ROTATE);
						}
						else{
							drawLine(g,104,96,88,106, 163,188,211);
							drawLine(g,172,72,161,78, 163,188,211);
							drawLine(g,148,91,113,110, 163,188,211);
							drawLine(g,159,99,96,134, 163,188,211);
							drawLine(g,128,123,71,154, 163,188,211);
							drawLine(g,154,136,104,162, 163,188,211);
							drawLine(g,188,128,172,136, 163,188,211);
							drawLine(g,130,160,71,191, 163,188,211);
							drawLine(g,163,158,143,169, 163,188,211);
							drawImageAt(g,219,140,148, 0);
							drawImageAt(g,219,83,155, Transform.MIRROR);
							drawImageAt(g,219,164,111, Transform.ROTATE);
						}
						break;
					case 7:
					case 8:
					case 11:
					case 12:
					case 15:
					case 16:
						if(state.effects[i].facing!=0){
							drawLine(g,103,81,155,106, 163,188,211);
							drawLine(g,69,70,86,80, 163,188,211);
							drawLine(g,127,103,184,135, 163,188,211);
							drawLine(g,93,100,113,112, 163,188,211);
							drawLine(g,119,128,170,160, 163,188,211);
							drawLine(g,75,111,131,140, 163,188,211);
							drawLine(g,98,129,162,163, 163,188,211);
							drawLine(g,115,153,151,172, 163,188,211);
							drawLine(g,90,157,107,166, 163,188,211);
							drawImageAt(g,219,143,102, 0);
							drawImageAt(g,219,107,140, Transform.MIRROR);
							drawImageAt(g,219,80,108, Transform.ROTATE);
						}
						else{
							drawLine(g,137,81,85,106, 163,188,211);
							drawLine(g,171,70,154,80, 163,188,211);
							drawLine(g,113,103,56,135, 163,188,211);
							drawLine(g,147,100,127,112, 163,188,211);
							drawLine(g,121,128,70,160, 163,188,211);
							drawLine(g,165,111,109,140, 163,188,211);
							drawLine(g,142,129,78,163, 163,188,211);
							drawLine(g,125,153,89,172, 163,188,211);
							drawLine(g,150,157,133,166, 163,188,211);
							drawImageAt(g,219,97,102, 0);
							drawImageAt(g,219,133,140, Transform.MIRROR);
							drawImageAt(g,219,160,108, Transform.ROTATE);
						}
						break;
					default:
						break;
					}
					state.effects[i].frame++;
					// The reset comes after frame 20, the last frame any case draws.
					if(state.effects[i].frame>20) {
						state.effects[i].frame=0;
					}
					break;
				// An effect type with no case here is neither drawn nor advanced, so its frame
				// stays positive and this method never frees its slot.
				default:
					break;
				}
			}
		}
	    }
    
}
