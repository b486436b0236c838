package com.dranoto.sg.logic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.ConnectionWatchdog;

/**
 * SurfaceView whose own thread draws the scene into an off-screen buffer and posts it each frame.
 * While Config.retryCount is non-zero it plays one slide animation instead of drawing the buffer
 * still.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public int frame = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int frameCount = 0;
	public int frameRate = 60;
	
	public boolean clipActive = false;
	public boolean isDragging = false;

	Bitmap buffer = null;
	Bitmap bitmapB = null;
	Bitmap backBitmap = null;

	Canvas backCanvas = null;

	private PointF lastTouch = new PointF();
	private PointF downPoint = new PointF();
	private PointF startTouch = new PointF();

	/**
	 * Read once when the class loads. Later changes to Config.offsetX or offsetY are not seen
	 * here.
	 */
	public static float scaleX = Config.offsetX;
	public static float scaleY = Config.offsetY;

	private Thread gameThread;

	public boolean paused;
	public boolean stopped;
	public boolean inputEnabled;

	public BattleController state;
	
	SurfaceHolder holder;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Keys are ignored while a slide animation runs. They are still reported as handled.
		if(Config.retryCount==0)
		{
		// Back becomes game code 1 or 2 depending on inputType. It is left as is for inputType 1.
		if(keyCode == KeyEvent.KEYCODE_BACK && state.inputType!=1){
			if(state.inputType==2||state.inputType==6)
			{
			keyCode = 1;
			}
			else
			{
				keyCode = 2;
			}
		}
		// Search becomes game code 8, but only for inputType 1.
		if(state.inputType==1&&keyCode== KeyEvent.KEYCODE_SEARCH){
			keyCode = 8;
		}
			state.onKeyPressed(keyCode);
		}
		// Returning true consumes the key, so the platform's own Back handling never runs.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		
		// Every key release clears pending state, even during an animation.
		state.clearPendingState();
		
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int motionEventAction = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// rotated screen: map touch back into the unrotated layout
		if (Config.pausedFlag) {
			// A touch at (10, 50) maps to (50, 310).
			int tempX=x;
			x=y;
			y=320-tempX;
		}
		// 240x320 and 240x400 screens are used unscaled. Others divide by the scale, so with
		// scaleX 2 an x of 200 becomes 100.
		if(Config.width!=240||(Config.height!=320&&Config.height!=400))
		{
			x= (int)(x/scaleX);
			y= (int)(y/scaleY);
		}
		switch (motionEventAction) 
		{
			case MotionEvent.ACTION_DOWN:
				// Touches are ignored while an animation runs.
				if(Config.retryCount==0)
						lastTouch.set(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if(Config.retryCount==0){
					downPoint.set(x,y);
					// Displacement from press to release. Down at (100, 100) and up at (140, 110)
					// gives (40, 10), which is a fling.
					startTouch.x = downPoint.x - lastTouch.x;
					startTouch.y = downPoint.y - lastTouch.y;
					
					// moves beyond 30 pixels count as a fling, shorter ones as a tap
					if ((startTouch.x < -30.0f || startTouch.x > 30.0f || startTouch.y < -30.0f 
								|| startTouch.y > 30.0f) ) {
						state.onFling( startTouch,lastTouch);
					}
					else
					{
					state.onTouch(x,y);
					}
					// Cleared so no displacement carries into the next gesture.
					startTouch.set(0.0f,0.0f);
				}
				 break;
			default : 
				break;
		 }
		return true ;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Each surface creation starts a new thread running run().
			gameThread = new Thread(this);
			gameThread.start();
		} catch (IllegalArgumentException e) {
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	@Override
	public void run() {		
		try {
			while (!stopped) {
				
				// Both flags are cleared before the call so each login starts once. If both are
				// set in the same pass, this branch also clears loggedIn, so startQqLogin is
				// skipped.
				if(Config.netReady){
					Config.netReady = false;
					Config.loggedIn = false;
					state.start360Login();
				}
				if(Config.loggedIn){
					Config.netReady = false;
					Config.loggedIn = false;
					state.startQqLogin();
				}
				
				
				// While paused no frames are drawn. The flag is polled every 100 ms.
				while (paused) { Thread.sleep(100); }
				
				// Slows each frame by 100 ms while the connection watchdog runs.
				if (ConnectionWatchdog.running) {
					Thread.sleep(100);
				}
	            
				// Frames are rendered only while inputEnabled is false.
				if (!inputEnabled) {
					long t = System.currentTimeMillis();
					
					synchronized(holder) {
						Canvas c = holder.lockCanvas(null);

						// save and restore keep drawScene's transforms from carrying into the next
						// frame.
						backCanvas.save();
						drawScene(backCanvas);
						backCanvas.restore();
						
							try {
								
								new Paint();
								if (Config.pausedFlag) {
									// Rotates output by 90 degrees. onTouchEvent applies the
									// matching mapping to touches.
									c.translate(getMeasuredWidth()/8, getMeasuredHeight()/6);
									
									c.rotate(90, getMeasuredWidth()/2,getMeasuredHeight()/2);
								}
								// retryCount selects the running slide animation of the off-screen buffer
								if(Config.retryCount>0)
						     	{
                                 if(Config.retryCount==1)
                                 {
                                	 if(state.inputType == 1){
                                		  // A frame of 0 marks an animation that has not started.
                                		  // That is why every finishing branch resets frame to 0.
                                		  // Here, at scale 1 and rate 60, x runs -123, -63, -3,
                                		  // 57, 117 and stops once it passes 110.
                                		  if(frame==0){
   	                                    	frame = -(int)(123*scaleX)-frameRate;
   	                                		}
                                		  frame += frameRate;
	         	                        	offsetX = (int)(scaleY*21);
	         	                        	bitmapB = Bitmap.createBitmap(buffer,(int)(110*scaleX),(int)(21*scaleY),(int)(123*scaleX),(int)(129*scaleY));
	         	                        	
	         		                        c.clipRect(110*scaleX,scaleY*21,Config.width-7*scaleX,150*scaleY);
	         		                        
	         		                        clipActive = true;
	         	                        	
	         	                        	if(frame>=110*scaleX){
	         	                        		frame = 0;
	         	                        		offsetX = 0;
	         	                        		frameRate = 60;
	         	                        		Config.retryCount = 0;
	         	                        		clipActive = false;
	         	                        	}
	                                     
                                	 }else if(state.inputType == 65){                                		 
                                		 if(frame==0){
                                			 // Slides the full width in from the left. With width
                                			 // 240 and rate 60, x runs -240, -180, ..., 0, then
                                			 // ends.
                                			 frame = - Config.width- frameRate;
                                		 }
                                		 frame += frameRate;
                                		                            
                                		 c.clipRect(0,40*scaleY,Config.width,290*scaleY);
                                		 
                                		 if(frame>=0){
                                			 frame = 0;
 	                         				 frameRate = 60;
 	                         				 Config.retryCount = 0;
                                       	}
                                	offsetX = 0;
                                 }
                                 
                                 }else  if(Config.retryCount==11)
                                 {
                                	 if(frame==0){
 	                                    	// At scale 1 and rate 60 this starts at -150, so the
 	                                    	// drawn x runs -90, -30, 30 before ending.
 	                                    	frame = -(int)(210*scaleX-frameRate);
 	                                		}
 	                                		frame += frameRate;
 	                                		offsetX = (int)(255*scaleY);
 	                                		bitmapB = Bitmap.createBitmap(buffer,0,(int)(255*scaleY),(int)(210*scaleX),(int)(65*scaleY));
 	                                		
 	                                		c.clipRect(0,255*scaleY,210*scaleX,320*scaleY);
 		         		                    
 		         		                    clipActive = true;
 	         	                        	if(frame>=0){
 	         	                        		clipActive = false;
 	         	                        		frame = 0;
 	         	                        		offsetX = 0;
 	         	                        		
 	         	                        		frameRate = 60;
 	         	                        		Config.retryCount = 0;
 	         	                        	}
 	                                 
                                 }
                                 else if(Config.retryCount==2)
                                 {
                                	 if(state.inputType == 1){
 	                                		if(frame == 0) {
 	                                			// Slides in from the right edge. With width 240 and
 	                                			// rate 60, x runs 240, 180, 120, 60 and stops once
 	                                			// it is at or below 110.
 	                                			frame = Config.width + frameRate;
 	                                		}
 	                                		frame -= frameRate;
 	                                		offsetX = (int)(21*scaleY);
 	                                		bitmapB = Bitmap.createBitmap(buffer,(int)(110*scaleX),(int)(21*scaleY),(int)(123*scaleX),(int)(129*scaleY));
 	                                		
 	                               		    c.clipRect(110*scaleX,scaleY*21,Config.width-7*scaleX,150*scaleY);
 	                               		    clipActive = true;
 	         	                        	if(frame<=110*scaleX){
 	         	                        		offsetX = 0;
 	         	                        		clipActive = false;
 	         	                        		
 	         	                        		frame = 0;
 	         	                        		frameRate = 60;
 	         	                        		Config.retryCount = 0;
 	         	                        	}
                                	 }else if(state.inputType == 65){                                		 
                                		 if(frame==0){
                                			 frame = Config.width+ frameRate;
                                		 }
                                		 frame -= frameRate;
                                		 offsetX = 0;   
                                		 
                                		 c.clipRect(0,40*scaleY,Config.width,290*scaleY);
                                		 
                                		 if(frame<=0){
                                			 offsetX = 0;
 	                                		 frame = 0;
 	                         				 frameRate = 60;
 	                         				 Config.retryCount = 0;
                                       	}
                                 }
                                 
                                 }
                                 else if(Config.retryCount==12)
                                 {
                                	 if(frame==0){
	                                    	frame = - Config.width- frameRate;
	                                		}
	                                		frame += frameRate;
	                                		
	                                		// Bottom strip between 330 and 380 scaled. Code 12
	                                		// slides it in from the left and 22 from the right.
	                                		c.clipRect(0,330*scaleY,Config.width,380*scaleY);
		         	                        	if(frame>=0){
		         	                        		frame = 0;
		         	                        		frameRate = 60;
		         	                        		Config.retryCount = 0;
		         	                        	}
		         	                        	offsetX = 0;
                                 }
                                 else if(Config.retryCount==22)
                                 {
                                	
 	                                		if(frame == 0) {
 	                                			frame = Config.width + frameRate;
 	                                		}
 	                                		frame -= frameRate;
 	                                		
 	                               		 c.clipRect(0,330*scaleY,Config.width,380*scaleY);
 	                               		    
 	         	                        	if(frame<=0){	         	                        		
 	         	                        		frame = 0;
 	         	                        		frameRate = 60;
 	         	                        		Config.retryCount = 0;
 	         	                        	}
 	         	                        	offsetX = 0;
                                	 
                                 }
                                 else if(Config.retryCount==21)
                                 {
                                	
		                                		if(frame == 0) {
		                                			// Moves left from 210*scaleX until x reaches 0.
		                                			frame = (int)(210*scaleX);
		                                		}
		                                		frame -= frameRate;
		                                		
		                               		    c.clipRect(0,255*scaleY,210*scaleX,320*scaleY);
		                                		
		         	                        	if(frame<=0){
		         	                        		
		         	                        		frame = 0;
		         	                        		frameRate = 60;
		         	                        		Config.retryCount = 0;
		         	                        	}
		         	                        	offsetX = 0;
                                 
                                 }
                                 else if(Config.retryCount==3)
                                 {
                                	 if(state.inputType == 110 || state.inputType == 310){
                                		 // offsetX of 0 means not started. The strip rises from
                                		 // -253*scaleY to 0 while the second bitmap's y,
                                		 // frameCount, climbs from 0.
                                		 if(offsetX == 0) {
                                      		offsetX = - (int)(253*scaleY);
                                      		frameCount = 0;
                                  		}
                                		bitmapB = Bitmap.createBitmap(buffer,(int)(20*scaleX), (int)(37*scaleY), Config.width-(int)(47*scaleX), (int)(253*scaleY));

                                		c.clipRect(0,37*scaleY, Config.width, 290*scaleY);
                               		    frame = (int)(20*scaleX);
                               		    offsetX += frameRate;
                                		clipActive = true;
                                		
                                		offsetY = (int)(20*scaleX);
                                		frameCount += frameRate;
                                		isDragging = true;
        	                        	// A non-positive frameRate ends the slide rather than
        	                        	// letting it run without end.
        	                        	if(offsetX >=0 || frameRate <= 0){
        	                        		Config.retryCount = 0;
        	                        		clipActive = false;
        	                        		frame = 0;
        	                        		offsetX = 0;
        	                         		frameRate = 60;
        	                         		isDragging = false;
        	                        	} 
                                	 }else if(state.inputType == 1){
                                		// offsetX is forced to 21*scaleY every frame, so only the
                                		// first frame seeds frameCount. At scale 1 and rate 60,
                                		// frameCount runs 21, 81, 141, 201, 261 and stops at or
                                		// above 219.
                                		if(offsetX == 0) {
                                      		frameCount = (int)(scaleY*21 - frameRate);
                                  		}
                                		bitmapB = Bitmap.createBitmap(buffer,0,(int)(scaleY*21),Config.width,(int)(299*scaleY));

                                		c.clipRect(0,scaleY*21,Config.width,320*scaleY);
                               		    frame = 0;
                               		    offsetX = (int)(scaleY*21);
                                		clipActive = true;
                                		offsetY = 0;
                                		frameCount += frameRate;
                                		isDragging = true;
        	                        	if(frameCount >= 219*scaleY){
        	                        		Config.retryCount = 0;
        	                        		clipActive = false;
        	                        		frame = 0;
        	                        		offsetX = 0;
        	                        		offsetY = 0;
        	                        		frameCount = 0;
        	                         		frameRate = 60;
        	                         		isDragging = false;
        	                        	}
                                	 }else{                                		 
                                		// clipActive stays false here, so the whole buffer is
                                		// drawn by the else branch below at y offsetX. With height
                                		// 320, scale 1 and rate 60, y runs -299, -239, ..., 1,
                                		// then ends.
                                		if(offsetX == 0) {
                                      		offsetX = 0  -(Config.height - (int)(21*scaleY)) - frameRate;
                                  		}
                                  		offsetX += frameRate;
                                  		
                                  		c.clipRect(0,scaleY*21,Config.width, Config.height);
                               		    frame = 0;

        	                        	if(offsetX >=0 || frameRate <= 0){
        	                        		Config.retryCount = 0;
        	                        		clipActive = false;
        	                        		frame = 0;
        	                        		offsetX = 0;
        	                         		frameRate = 60;
        	                         		isDragging = false;
        	                        	} 
                                	 }
                                	 
                                 }
                                 else if(Config.retryCount==4)
                                 {
                                	 
                                	 if(state.inputType == 110 || state.inputType == 310){
                                		 if(offsetX == 0) {
                                      		// Moves down from 313*scaleY by frameRate each frame.
                                      		offsetX = (int)(313*scaleY);
                                      		frameCount = 0;
                                  		}
                                		bitmapB = Bitmap.createBitmap(buffer,(int)(20*scaleX), (int)(37*scaleY), Config.width-(int)(47*scaleX), (int)(253*scaleY));

                                		c.clipRect(0,37*scaleY, Config.width, 290*scaleY);
                               		    frame = (int)(20*scaleX);
                               		    offsetX -= frameRate;
                                		clipActive = true;
                                		
                                		offsetY = (int)(20*scaleX);
                                		frameCount -= frameRate;
                                		isDragging = true;                                   		
                                	 } 
                                	 
                                		// For inputTypes other than 110 and 310, offsetX is still
                                		// 0, which is at or below 37*scaleY, so the animation ends
                                		// on its first frame.
                                		if(offsetX <= 37*scaleY || frameRate <= 0){
        	                        		Config.retryCount = 0;
        	                        		clipActive = false;
        	                        		frame = 0;
        	                        		offsetX = 0;
        	                         		frameRate = 60;
        	                         		isDragging = false;
        	                        	}       	                        	 
                                	
                                 }else
                                 {
                                	 // Unrecognised codes are dropped so the next frame draws
                                	 // normally.
                                	 Config.retryCount = 0;
                                 }   
						     	}else
						     	{
						     		// Idle: the buffer is drawn unshifted at the default rate.
						     		frame = 0;
 	                         		offsetX = 0;
						     		frameRate = 60;
						     	}
								if(clipActive&&bitmapB!=null)
								{
									// frame is the x and offsetX the y of the cropped strip.
									// bitmapB is dropped after drawing, so each animation step
									// must crop it again.
									c.drawBitmap(bitmapB,frame, offsetX, null);
									clipActive = false;
									// backBitmap is drawn at x offsetY and y frameCount. It is
									// cleared after one frame, so it appears only in the frame it
									// was supplied for.
									if (isDragging && backBitmap!=null) {
										c.drawBitmap(backBitmap,offsetY, frameCount, null);
										isDragging = false;
									}
									bitmapB=null;
									backBitmap = null;
									
								}else
								{
									if (buffer != null)
										c.drawBitmap(buffer, frame,offsetX, null);
								}
								
							} catch (Exception ex) {}
						// Outside the try, so the canvas is posted even when drawing throws.
						holder.unlockCanvasAndPost(c);
					}

					// Pacing: sleep whatever is left of Config.timeoutSeconds, which is used here
					// as milliseconds. If it is 50 and the frame took 12 ms, the thread sleeps 38
					// ms. A slower frame gets no sleep at all.
					int interval = (int) (System.currentTimeMillis() - t);
					if (interval <= Config.timeoutSeconds) {
						try { Thread.sleep(Config.timeoutSeconds - interval); } catch (Exception ex) {}
					}
				}
			}

			// Reached only when stopped turns true. This kills the whole process, not just this
			// thread.
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		} catch (Exception e) {
			// Any exception, including an interrupt during a sleep, ends the render thread without
			// killing the process.
			e.printStackTrace();
		}
	}
	
}
