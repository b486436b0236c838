package com.dranoto.sg.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Message;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import com.dranoto.sg.LwsgActivity;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.ConnectionWatchdog;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.model.HeroData;
import com.dranoto.sg.model.HitArea;
import com.dranoto.sg.model.MapTile;
import com.dranoto.sg.model.Rect;
import com.dranoto.sg.model.SpriteFrameSet;
import com.span.util.SpanHelper;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Surface-backed game view. All drawing helpers take logical coordinates and multiply them by
 * scaleX/scaleY to get device pixels.
 */
public class Game_Canvas extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

    /**
     * These are static so the static draw helpers can read them. Every helper shares one pair of
     * scale factors for the whole process.
     */
    public static float scaleX = Config.scaleX;
    public static float scaleY = Config.scaleY;
    public int screenHeight = Config.logicalHeight;
    public int screenWidth = Config.logicalWidth;
    public int blitX = 0;

    public int blitY = 0;
    public int backX = 0;
    public int backY = 0;
    public int slideStep = 60;

    public boolean stripReady = false;
    private Thread gameThread;
    public boolean running;

    public boolean paused;
    public boolean stopped;

    public GameController controller;
    public boolean inputEnabled;
    public BattleController state;
    // Set by PayHandler while a payment is being handled.
    public boolean paying;

    SurfaceHolder holder;
    Bitmap buffer = null;
    Bitmap slideStrip = null;
    Bitmap backBitmap = null;
    Canvas backCanvas = null;
    Paint paint = null;

    public boolean backReady = false;

    private PointF pressPoint = new PointF();
    private PointF releasePoint = new PointF();
    private PointF touchDelta = new PointF();

    public Game_Canvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 创建Paint对象
        paint = new Paint();
        // Off-screen buffer the size of the configured screen. backCanvas draws into it.
        buffer = Bitmap.createBitmap(Config.width, Config.height, Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas();
        backCanvas.setBitmap(buffer);
        holder = getHolder();
        holder.addCallback(this);
        this.setFocusable(true); // 获取事件的焦点
        this.setFocusableInTouchMode(true);// 设置为可触控
        stopped = false;

        controller = new GameController(this);
        inputEnabled = false;
        state = new BattleController(controller, this);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // A new connection is made on each request, and it routes typed input to the same
        // BattleController.
        return (new GameInputConnection(this, state));
    }

    private static void fillRect(Canvas canvas, int x, int y, int width, int height, int r, int g, int b) {
        Paint paint = new Paint();
        paint.setARGB(255, r, g, b);
        paint.setStyle(Paint.Style.FILL);

        // Both corners are scaled, then truncated to int. For example, x=10, width=20 with
        // scaleX=1.5 spans 15 to 45.
        canvas.drawRect((int) (x * scaleX), (int) (y * scaleY), (int) ((width + x)
            * scaleX), (int) ((height + y) * scaleY), paint);
    }

    private static void drawLine(Canvas canvas, int x, int y, int width, int height, int r, int g, int b) {
        Paint paint = new Paint();
        paint.setARGB(255, r, g, b);
        // Here width and height are the end point of the line, not a size.
        canvas.drawLine((int)(x*scaleX), (int)(y*scaleY), (int)(width*scaleX), (int)(height*scaleY), paint);
    }

    private static void strokeRect(Canvas canvas, int x, int y, int width, int height, int r, int g, int b){
        Paint paint = new Paint();
        paint.setARGB(255, r, g, b);
        paint.setStyle(Paint.Style.STROKE);
        // The end is inclusive, so it stops one logical pixel short. For example, x=10, width=20
        // puts the right edge at 29*scaleX.
        canvas.drawRect(x * scaleX, y * scaleY, (width + x - 1) * scaleX, (height + y -1) * scaleY, paint);

    }

    /**
     * Draws the width×height window of image that starts at (sx, sy), with its top-left at (x, y).
     * The save/restore pair keeps the rotation, mirror and clip from leaking into later draws.
     */
    private static void drawRotatedBitmap(Canvas canvas, Bitmap image, int sx, int sy, int width, int height,
                                   int rotate, int x, int y){

        Paint paint = new Paint();
        float scalefx = Config.scaleX;
        float scalefy = Config.scaleY;
        canvas.save();

        int centerX = 0;
        int centerY = 0;

        // Each case picks centerX/centerY so that the transformed window still starts at (x, y).
        // For example, ROTATE_180 clips [x-w, x]×[y-h, y], and the half turn about (x, y) maps
        // that to [x, x+w]×[y, y+h].
        if (rotate != Palette.NORMAL) {
            if (rotate == Palette.ROTATE_90) {
                canvas.rotate(90, x * scalefx, y * scalefy);
                centerX = 0;
                centerY = height;
            } else if (rotate == Palette.ROTATE_180) {
                canvas.rotate(180, x * scalefx, y * scalefy);
                centerX = width;
                centerY = height;
            } else if (rotate == Palette.ROTATE_270) {
                canvas.rotate(270, x * scalefx, y * scalefy);
                centerX = width;
                centerY = 0;
            } else if (rotate == Palette.MIRROR) {
                //左右对调BitMap
                canvas.scale(-1f, 1f, x * scalefx, y * scalefy);
                centerX = width;
                centerY = 0;
            } else if (rotate == Palette.MIRROR_ROTATE_270) {
                canvas.scale(-1f, 1f, x * scalefx, y * scalefy);
                canvas.rotate(270, x * scalefx, y * scalefy);
                centerX = width;
                centerY = height;
            } else if (rotate == Palette.MIRROR_ROTATE_180) {
                canvas.scale(-1f, 1f, x * scalefx, y * scalefy);
                canvas.rotate(180, x * scalefx, y * scalefy);
                centerX = 0;
                centerY = height;
            } else if (rotate == Palette.MIRROR_ROTATE_90) {
                canvas.scale(-1f, 1f, x * scalefx, y * scalefy);
                canvas.rotate(90, x * scalefx, y * scalefy);

            }
        }

        // The clip limits output to one frame, so the rest of a sprite sheet never shows.
        canvas.clipRect((x - centerX) * scalefx, (y - centerY) * scalefy, (x
                - centerX + width) * scalefx, (y - centerY + height)
                * scalefy);

        Bitmap temp = image;

        // Native-size screens draw unscaled; all others are scaled by the configured ratio
        if ( (Config.width == 240 && (Config.height == 320 || Config.height == 400)) || (Config.height == 240 && (Config.width == 320 || Config.width == 400))   ) {
        }else{
            float scaleWidth = Config.imageScaleX;
            float scaleHeight = Config.imageScaleY;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // A scaled copy is made on every call for non-native screens.
            temp = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
        }

        // Shifting back by (sx, sy) puts the wanted frame of the sheet under the clip origin.
        canvas.drawBitmap(temp, (x - centerX - sx) * scalefx,
                 (y - centerY - sy) * scalefy, paint);

        canvas.restore();
    }

    private void drawImage(Canvas canvas, int imgNo, int x, int y, int transform){
        // Images that are not available are skipped without drawing anything.
        Bitmap bitmap = state.getBitmap(this, imgNo);
        if (bitmap == null) {
            return;
        }
        // Transform 0 goes to drawScaledBitmap. Any other value uses the whole image as the rotated
        // window.
        if(transform==0){
            drawScaledBitmap(canvas, bitmap, x, y);
        }else{
            drawRotatedBitmap(canvas, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight()
                    , transform, x, y) ;
        }

    }


    private void drawImageAt(Canvas canvas, int imgNum, int x, int y, int transform){
        drawImage(canvas, imgNum, x, y, transform);
    }


    private void drawImageSprite(Canvas canvas, int imgNum, int x, int y, int width,
                                 int height, int transform, int sx, int sy){
        Bitmap bitmap = state.getBitmap(this, imgNum);
        if (bitmap == null) {
            return;
        }
        drawRotatedBitmap(canvas, bitmap,  sx, sy, width, height,
                transform, x, y) ;
    }

    /**
     * With Config.enlargeIcons set, the image is enlarged first: by Config.iconScale when Config.zoomLevel is
     * positive, otherwise by 1.33. A 21 px icon becomes about 28 px. Here x/y is the screen
     * position and srcX/srcY the source offset.
     */
    private static void drawScaledBitmap(Canvas canvas, Bitmap image, int x, int y, int width, int height,
                                  int transform, int srcX, int srcY){
        if ( Config.enlargeIcons) {
            Matrix matrix = new Matrix();
            if( Config.zoomLevel > 0 ){
                matrix.postScale( Config.iconScale,  Config.iconScale);
            }
            else{
                matrix.postScale(1.33f, 1.33f);

            }
            Bitmap temp = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            drawRotatedBitmap(canvas, temp, srcX, srcY, width, height, transform, x , y );

        } else {
            drawRotatedBitmap(canvas, image, srcX, srcY, width, height, transform, x , y );
        }
    }


    private static void drawBitmapScaled(Canvas canvas, Bitmap image, int destX, int destY, int width, int height,
                                  int transform){
        if ( Config.enlargeIcons) {
            Matrix matrix = new Matrix();
            if( Config.zoomLevel > 0 ){
                matrix.postScale( Config.iconScale,  Config.iconScale);
            }
            else{
                matrix.postScale(1.33f, 1.33f);

            }
            Bitmap temp = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            drawRotatedBitmap(canvas, temp, 0, 0, width, height, transform, destX , destY );

        } else {
            drawRotatedBitmap(canvas, image, 0, 0, width, height, transform, destX , destY );
        }
    }

    private static void drawCenteredText(Canvas canvas, byte[] data, Rect bounds, int color){
        int textLength = BattleController.measureText(data);
        // Centers within a 240-wide logical screen at a fixed y of 55. A text 60 wide starts at
        // 90.
        int startX = (120 - textLength / 2);
        int y = 55;
        drawByteText(canvas,data, startX,y,bounds, color);
    }

    /**
     * Decodes the bytes as GB2312. Null or empty text draws nothing, and any exception is
     * swallowed, so bad text is simply not shown.
     */
    private static void drawByteText(Canvas canvas, byte[] data, int startX, int y, Rect bounds, int color){

        try {
            if(data == null){
                return;
            }else{
            String text = new String(data, "gb2312");
            if (text.equals("")){
                return;
            }

            TextPaint paintText = new TextPaint();

            // Later checks override earlier ones. A Config.zoomLevel or densityDpi match beats the
            // scale-based size: scaleX 2 on a 4.x release gives 23, but Config.zoomLevel 1 still ends
            // at 50.
            float fontSize = 12;

            if (scaleX > 1.3) {
                fontSize = 15;
            }

            if (scaleX == 2) {
                fontSize = 22;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    fontSize = 23;
                }
            }

            if (scaleX > 2 && scaleX <= 2.5) {
                fontSize = 26;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    fontSize = 28;
                }
            }

            if (scaleX > 2.5 && scaleX < 3) {
                fontSize = 28;
            }
            if (scaleX >= 3) {
                fontSize = 35;
            }

            if (Config.zoomLevel >= 3) {
                fontSize = 70;
            } else if (Config.zoomLevel > 0) {
                fontSize = 50;
            } else {
                if (Config.densityDpi == 240 && Config.width >= 1080) {
                    fontSize = 60;
                }
            }

            canvas.save();
            paintText.setColor(color);
            paintText.setTextSize(fontSize);
            paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Only the width of bounds is used, as the wrap width. Its x and y are ignored.
            StaticLayout layout = new StaticLayout(text,
                    paintText, (int) (bounds.width * scaleX),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f,
                    0.0f, true);
            int x = (int) (startX * scaleX);
            // The text is raised by 3 logical pixels from the requested y.
            int yy = (int) ((y - 3) * scaleY);
            canvas.translate(x, yy);// 平移绘制文字 起始坐标
            layout.draw(canvas);
            canvas.restore();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same font sizing as drawByteText. The color uses red for red and greenBlue for both green
     * and blue.
     */
    private static void drawText(Canvas canvas, String text, final int startX, final int startY, final Rect bounds, int red, int greenBlue) {
        try {
            if (text == null) {
                return;
            }

            TextPaint paintText = new TextPaint();
            float fontSize = 12;

            if (scaleX > 1.3) {
                fontSize = 15;
            }

            if (scaleX == 2) {
                fontSize = 22;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    fontSize = 23;
                }
            }

            if (scaleX > 2 && scaleX <= 2.5) {
                fontSize = 26;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    fontSize = 28;
                }
            }

            if (scaleX > 2.5 && scaleX < 3) {
                fontSize = 28;
            }
            if (scaleX >= 3) {
                fontSize = 35;
            }

            if (Config.zoomLevel >= 3) {
                fontSize = 70;
            } else if (Config.zoomLevel > 0) {
                fontSize = 50;
            } else {
                if (Config.densityDpi == 240 && Config.width >= 1080) {
                    fontSize = 60;
                }
            }

            canvas.save();
            paintText.setColor(Color.rgb(red, greenBlue, greenBlue));
            paintText.setTextSize(fontSize);
            paintText.setFlags(Paint.ANTI_ALIAS_FLAG);
            StaticLayout layout = new StaticLayout(text,
                    paintText, (int) (bounds.width * scaleX),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f,
                    0.0f, true);
            int x = (int) (startX * scaleX);
            int y = (int) ((startY - 3) * scaleY);
            canvas.translate(x, y);// 平移绘制文字 起始坐标
            layout.draw(canvas);
            canvas.restore();

        } catch (Exception e) {
        }
    }

    private static void drawDimRect(Canvas canvas, Rect rect){
        Paint paint = new Paint();
        paint.setARGB(150, 0, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        // Alpha 150 dims what lies beneath. The top edge sits one device pixel above the scaled y.
        canvas.drawRect(rect.x * scaleX, rect.y * scaleY - 1, (rect.width + rect.x ) * scaleX,
                ( rect.height + rect.y ) * scaleY,
                paint);
    }

    private void drawWaitOverlay(Canvas canvas){
        Rect rect = new Rect(0, 112, 240, 70);
        // Only the first call moves introPhase to 1 and restarts the screenFrame, so the bar animation
        // begins at 0.
        if(state.introPhase == 0)  {
            drawDimRect(canvas, rect);
            state.introPhase = 1;
            state.screenFrame = 0;

        }else{
            drawDimRect(canvas,  rect);
        }
        int textColor = Color.rgb(200, 200, 200);
        drawByteText(canvas, LogicConstants.encodedText188, 75, 128, rect, textColor);
        // Two pairs of bars sliding towards each other
        int barX = state.screenFrame % 22 * 10;
        fillRect(canvas, barX, 156, 20, 2, 250, 50, 50);
        fillRect(canvas, 220 - barX, 156, 20, 2, 250, 50, 50);
        fillRect(canvas, barX, 160, 20, 2, 250, 50, 50);
        fillRect(canvas, 220 - barX, 160, 20, 2, 250, 50, 50);
        drawLine(canvas, 0, 115, 240, 115, 100, 100, 100);
        drawLine(canvas, 0, 178, 240, 178, 100, 100, 100);
    }

    private static void drawOutlinedText(Canvas canvas, byte[] text, int x, int y,
                                  Rect bounds, int bodyColor, int outlineColor) {
        // The eight offset copies form the outline. The body is drawn last so it stays on top.
        drawByteText(canvas, text, x + 1, y - 1, bounds, outlineColor);
        drawByteText(canvas, text, x, y - 1, bounds, outlineColor);
        drawByteText(canvas, text, x - 1, y - 1, bounds, outlineColor);
        drawByteText(canvas, text, x + 1, y, bounds, outlineColor);
        drawByteText(canvas, text, x - 1, y, bounds, outlineColor);
        drawByteText(canvas, text, x + 1, y + 1, bounds, outlineColor);
        drawByteText(canvas, text, x, y + 1, bounds, outlineColor);
        drawByteText(canvas, text, x - 1, y + 1, bounds, outlineColor);
        drawByteText(canvas, text, x, y, bounds, bodyColor);
    }

    private void drawLabelFrame(Canvas canvas, byte[] label, int x, int y, Rect bounds) {
        int labelWidth = BattleController.measureText(label);
        // Centers the label inside the 65-wide frame of image 91. A label 45 wide starts at x+10.
        int centeredX = x + (65 - labelWidth) / 2;
        int warmColor = Color.rgb(221, 201, 151);
        int darkColor = Color.rgb(0, 0, 0);
        drawImage(canvas, 91, x, y, 0);
        drawByteText(canvas, label, centeredX + 1, y + 6, bounds, darkColor);
        drawByteText(canvas, label, centeredX, y + 6, bounds, darkColor);
        drawByteText(canvas, label, centeredX - 1, y + 6, bounds, darkColor);
        drawByteText(canvas, label, centeredX + 1, y + 7, bounds, darkColor);
        drawByteText(canvas, label, centeredX - 1, y + 7, bounds, darkColor);
        drawByteText(canvas, label, centeredX + 1, y + 8, bounds, darkColor);
        drawByteText(canvas, label, centeredX, y + 8, bounds, darkColor);
        drawByteText(canvas, label, centeredX - 1, y + 8, bounds, darkColor);
        drawByteText(canvas, label, centeredX, y + 7, bounds, warmColor);
    }

    private void drawAnimatedIcon(Canvas canvas, Rect rect, int textColor){

        // A non-negative slideInY with no pending redraw shows the footer animation. Otherwise the
        // item banner slides in.
        if (state.slideInY >= 0 && !state.needRedraw) {
            // Frames change only on every third screenFrame tick and alternate every three ticks. Each
            // frame is 19 px wide, so xpos+19 is its partner. footerAction 4 or 6–9 keeps xpos 0.
            if(state.inputType!=95 && state.footerAction>0 && state.footerAction<10 && (state.screenFrame%3)==0  ){
                int xpos = 0;
                if ( state.footerAction < 10) {
                    switch(state.footerAction){
                        case 1:
                            xpos = 0;
                            break;
                        case 2:
                            xpos = 38;
                            break;
                        case 3:
                            xpos = 76;
                            break;
                        case 5:
                            xpos = 0;
                            break;
                    }
                    if ( ((state.screenFrame/3)%2)==0)
                    {
                        drawImageSprite(canvas, 31, 220, 3, 19,
                                13, 0, xpos, 0);
                    } else {
                        drawImageSprite(canvas, 31, 220, 3, 19,
                                13, 0, xpos+19, 0);
                    }
                }

            }else if ((state.inputType!=95 && state.footerAction>=10) ){
                int xpos = 0;
                switch(state.footerAction){
                    case 10:
                        xpos = 0;
                        break;
                    case 20:
                        xpos = 38;
                        break;
                    case 30:
                        xpos = 76;
                        break;
                    case 50:
                        xpos = 0;
                        break;
                }
                if (state.screenFrame%2==0)
                {
                    drawImageSprite(canvas, 31, 220, 3, 19,
                            13, 0, xpos, 0);
                } else {
                    drawImageSprite(canvas, 31, 220, 3, 19,
                            13, 0, xpos+19, 0);
                }

            }
        } else {
            drawImage(canvas, 13, 0, 0, 0);
            drawImage(canvas, 13, 120, 0, Palette.MIRROR);
            // Ease the offset towards zero, never past it
            int speed = 10;
            // Integer steps from a negative offset: -40 becomes -34, then -29, and so on. The
            // clamp stops it at 0.
            state.slideInY += (speed - state.slideInY)/8;
            if(state.slideInY>0){
                state.slideInY = 0;
            }
            int icon 		= state.location.headerIcon;
            // An iconIndex of 0 falls back to image 16.
            if(icon == 0) icon = 16;
            //道具图标
            drawImageAt(canvas, icon, state.slideInY,0,0);
            int inventoryNameLength = BattleController.measureText(state.location.name);
            int inventoryNameX = (240 - inventoryNameLength) / 2;
            //道具名称
            drawByteText(canvas, state.location.name,inventoryNameX, state.slideInY+3,rect, textColor);

        }
    }

    /**
     * Only tabs 1–4 draw, using images 50–53 shifted right by panelSlideX. Any other tab draws
     * nothing.
     */
    private void drawStateIcon(Canvas canvas){
        switch (state.currentTab){
            case (1):
                //左右移动
                drawImageAt(canvas, 50, state.panelSlideX + 162, 153, 0);
                break;
            case (2):
                //左右移动
                drawImageAt(canvas, 51, state.panelSlideX + 162, 153, 0);
                break;
            case (3):
                //左右移动
                drawImageAt(canvas, 52, state.panelSlideX + 162, 153, 0);
                break;
            case (4):
                //左右移动
                drawImageAt(canvas, 53, state.panelSlideX + 162, 153, 0);
                break;
        }
    }

    private void drawInfoPanel(Canvas canvas, Rect rect, int textColor){
        drawByteText(canvas, state.menuState2.title,38,30, rect, textColor);
        if(state.menuState2.maxHp>0){
            // Maps hp onto a 64 px bar, so hp 30 of 120 gives 16. The maxHp>0 check keeps this
            // from dividing by zero.
            int hpWidth = (state.menuState2.hp*64) / (state.menuState2.maxHp);
            if( hpWidth>64   ){
                hpWidth = 64;
            }
            drawImageSprite(canvas,11,37,44,hpWidth,7,0,0,0);
            if(state.menuState2.hp > 0 && state.menuState2.hp<state.menuState2.maxHp){
                // A 2 px end cap is taken from sheet column 64 and placed just inside the bar's
                // current end.
                hpWidth = hpWidth - 2;
                if (hpWidth < 0){
                    hpWidth = 0;
                }
                drawImageSprite(canvas,11,37+hpWidth,44,2,7,0,64,0);
            }

        }
        if(state.menuState2.maxMp>0){
            int mpWidth = (state.menuState2.mp * 64) / (state.menuState2.maxMp);
            if( mpWidth>64   ){
                mpWidth = 64;
            }
            drawImageSprite(canvas,11,37,54,mpWidth,7,0,0,7);
            if(state.menuState2.hp > 0 && state.menuState2.mp<state.menuState2.maxMp){
                mpWidth = mpWidth - 2;
                if ( mpWidth < 0) {
                    mpWidth = 0;
                }
                drawImageSprite(canvas,11, 37+mpWidth,54,2,7,0,64,7);
            }
        }
        int imageId = 92;
        // Image 92–94 or 98–103 is chosen by level and by the last digit of type, with special==0
        // adding 3. For example, type 12, special 0, level 10 gives 96. Other digits keep 92.
        if(state.menuState2.level<50){
            switch (state.menuState2.type % 10) {
                case (1):
                    imageId = 92;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 95;
                    }
                    break;
                case (2):
                    imageId = 93;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 96;
                    }
                    break;
                case (3):
                    imageId = 94;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 97;
                    }
                    break;
            }
        }else{

            switch ( (state.menuState2.type) % 10 )
            {
                case (1):
                    imageId = 98;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 101;
                    }
                    break;
                case (2):
                    imageId = 99;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 102;
                    }
                    break;
                case (3):
                    imageId = 100;
                    if(state.menuState2.special == 0)
                    {
                        imageId = 103;
                    }
                    break;
            }
        }
        drawImageAt(canvas, imageId, 9, 33, 0);
    }

    private void drawItemPanel(Canvas canvas, Rect rect, int textColor){
        Rect fullRect = new Rect(5, 100, 96, 74);
        drawImage(canvas, 10, 4, 67, 0);

        // Up to three card images are drawn 29 px apart. Null slots are skipped.
        for(int i=0;i<3;i++){
            Bitmap slotImage = state.imageSlots[i];
            if(slotImage!=null){
                drawScaledBitmap(canvas, slotImage, 12+i*29,67, 21, 21, 0, 0, 0 );
            }
        }

        drawByteText(canvas, state.menuState2.description, 10, 103, fullRect, textColor);

        int lightGrey = Color.rgb(220, 220, 220);
        byte[] stat1Prefix = LogicConstants.encodedText02;
        // Builds prefix bytes followed by the stat's digits. The digits are single ASCII bytes,
        // which GB2312 decodes unchanged.
        byte[] stat1Value = ("" + state.menuState2.stat1).getBytes();
        byte[] stat1Text = new byte[stat1Prefix.length + stat1Value.length];
        int off1=0;
        off1 += BattleController.copyBytes(stat1Text, stat1Prefix, off1, stat1Prefix.length);
        BattleController.copyBytes(stat1Text, stat1Value, off1, stat1Value.length);
        drawByteText(canvas, stat1Text, 10, 117, fullRect, lightGrey);

        int yellow = Color.rgb(255, 255, 0);
        byte[] stat2Prefix = LogicConstants.encodedText01;
        byte[] stat2Value = ("" + state.menuState2.stat2).getBytes();
        byte[] stat2Text = new byte[stat2Prefix.length + stat2Value.length];
        int off2 = 0;
        off2 += BattleController.copyBytes(stat2Text, stat2Prefix, off2, stat2Prefix.length);
        BattleController.copyBytes(stat2Text, stat2Value, off2, stat2Value.length);
        drawByteText(canvas, stat2Text, 10, 131, fullRect, yellow);
        int lightBlue = Color.rgb(161, 188, 230);
        drawByteText(canvas, LogicConstants.encodedText63, 10, 147, fullRect, lightBlue);
        drawByteText(canvas, ("" + state.menuState2.stat3).getBytes(), 30, 159, fullRect, lightBlue);

        // A non-zero flag draws a red box with light top/left and dark bottom/right lines for a
        // raised look, then its label.
        if(state.goldButtonShown!=0){

            fillRect(canvas, 44, 131, 50, 13, 240, 0, 0);
            drawLine(canvas, 43,130,43,144, 240, 100, 100);
            drawLine(canvas, 43,130,95,130, 240, 100, 100);
            drawLine(canvas, 95,131,95,145, 120, 0, 0);
            drawLine(canvas, 43,145,95,145, 120, 0, 0);
            drawByteText(canvas, LogicConstants.encodedText46,46,132, rect,Color.rgb(250, 250, 250) );

        }
    }

    /**
     * Adds two spaces for every 6 units that width exceeds baseWidth: width=40, baseWidth=10 gives
     * ten spaces. When that count reaches 300 or more, or width ≤ baseWidth, s is returned
     * unpadded.
     */
    private static String padLeft(String s, int width, int baseWidth){
        String temp = s;
        if(width>baseWidth){
            if( (width-baseWidth) / 6 < 300){
                for(int i=0; i<(width-baseWidth)/6; i++ ){
                    temp = "  " + temp;
                }
            }
        }
        return temp;
    }



    /**
     * Draws the chat panel. Choosing a tab clears that tab's bit in state.unreadChannels (tab 0 uses bit 8,
     * tab 1 bit 1, tab 4 bit 2, tab 5 bit 4). The matching label is therefore never drawn red in
     * the same frame, because clearing happens before the labels are coloured.
     */
    private void drawChatPanel(Canvas g) {

        int senderColor = Color.rgb(255, 255, 0);

        Rect clip = new Rect(0, 0, screenWidth, 320);

        Rect messageClip = new Rect(5, 0, 210, 320);




        drawImage(g, 56, 0, 236, 0);

        drawImage(g, 56, 120, 236, Palette.MIRROR);
        drawImage(g, 58, 116, 237, 0);

        // the selected tab clears its own highlight bit
        switch (state.chatChannel) {

            case 0:

                drawImageAt(g, 59, 206, 239, 0);

                if ((state.unreadChannels & 8) != 0) {

                    state.unreadChannels -= 8;

                }

                break;

            case 1:

                drawImageAt(g, 59, 118, 239, 0);

                if ((state.unreadChannels & 1) != 0) {

                    state.unreadChannels -= 1;

                }

                break;

            case 4:

                drawImageAt(g, 59, 147, 239, 0);

                if ((state.unreadChannels & 2) != 0) {

                    state.unreadChannels -= 2;

                }

                break;

            case 5:

                drawImageAt(g, 59, 176, 239, 0);

                if ((state.unreadChannels & 4) != 0) {

                    state.unreadChannels -= 4;

                }

                break;

        }

        if (state.inputType == 1) {

            drawImageAt(g, 257, 0, 238, 0);

        }

        int textColor = (state.unreadChannels & 1) != 0 ? Color.rgb(255, 0, 0)

                : Color.rgb(255, 255, 255);

        drawByteText(g, LogicConstants.encodedText72, 132, 241, clip, textColor);

        textColor = (state.unreadChannels & 2) != 0 ? Color.rgb(255, 0, 0)

                : Color.rgb(255, 255, 255);

        drawByteText(g, LogicConstants.encodedText73, 160, 241, clip, textColor);

        textColor = (state.unreadChannels & 4) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(
                255, 255, 255);

        drawByteText(g, LogicConstants.encodedText74, 189, 241, clip, textColor);

        textColor = (state.unreadChannels & 8) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(
                255, 255, 255);

        drawByteText(g, LogicConstants.encodedText75, 219, 241, clip, textColor);




        int stripY = 240;

        int firstRowY = stripY + 18;

        textColor = Color.rgb(255, 255, 255);

        if (state.inputType == 1 && state.chatChannel != 0) {

            drawImageAt(g, 60, 212, firstRowY + 24, 0);

        }

        int rowOffset = 0;




        // Rows start at y 258 and the loop stops once the next row would begin at or below y 320.
        // For example, after 62 units of text (rowOffset = 62) no further entry is drawn, even if
        // chatCount has more.
        for (int i = 0; i < state.actionCount && rowOffset + 258 < 320; i++) {

            if (state.chatLines[i].channel == state.chatChannel && state.chatLines[i].id > 0

                    && state.chatLines[i].message != null) {

                // This joined buffer is used only to count wrapped lines at width 190 for the row
                // height. The three parts are drawn separately below.
                byte[] fullText = new byte[state.chatLines[i].prefix.length
                        + state.chatLines[i].sender.length + state.chatLines[i].message.length];

                int offset = 0;

                offset += BattleController.copyBytes(fullText, state.chatLines[i].prefix, offset,

                        state.chatLines[i].prefix.length);

                offset += BattleController.copyBytes(fullText, state.chatLines[i].sender, offset,

                        state.chatLines[i].sender.length);

                offset += BattleController.copyBytes(fullText, state.chatLines[i].message, offset,

                        state.chatLines[i].message.length);

                drawByteText(g, state.chatLines[i].prefix, 3, rowOffset + 258, clip, textColor);

                drawByteText(g, state.chatLines[i].sender, 35, rowOffset + 258, clip, senderColor);

                int senderWidth = BattleController.measureText(state.chatLines[i].sender);

                byte[] finalText = null;

                // The text stays empty when the message cannot be decoded. The branch below then
                // falls back to the raw message bytes.
                String text = "";

                try {

                    if (state.chatLines[i].message != null) {

                        text = new String(state.chatLines[i].message, "gb2312");

                    }

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                }

                try {

                    // The message is left-padded by the sender's text length plus 43, or plus 37
                    // when sound is off. This lets it start after the prefix and sender that share
                    // its first line. An empty sender or message skips the padding.
                    if (text.length() > 0 && senderWidth > 0) {

                        String paddedText = "";

                        if (Config.enlargeIcons) {

                            paddedText = padLeft(text, senderWidth + 43, 6);

                        } else {

                            paddedText = padLeft(text, senderWidth + 43 - 6, 6);

                        }

                        finalText = paddedText.getBytes("gb2312");

                    } else {

                        finalText = state.chatLines[i].message;

                    }

                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();

                }

                drawText(g, finalText, 5, rowOffset + 258, messageClip, textColor);

                // Each wrapped line advances 13 units. For example, an entry that wraps to 3 lines
                // moves the next entry down by 39.
                rowOffset += BattleController.countLinesGb(fullText, 190) * 13;

            }

        }

    }

    /**
     * Decodes the bytes as GB2312, restores symbols and draws them wrapped to clip.width scaled by
     * scaleX. Null or empty text draws nothing. Any exception is swallowed, so that text is
     * dropped for this frame.
     */
    private void drawText(Canvas g, byte[] str, int x, int y, Rect clip,
                          int color) {

        TextPaint paint = new TextPaint();

        try {

            if (str != null) {

                float textSize = 12;

                String s = new String(str, "gb2312");

                s = BattleController.restoreSymbols(s);

                if (s == null || s.equals("")) {

                    return;

                }

                // These tests run in order, and a later match overrides an earlier one. With
                // scaleX 1.5 the size is 15. At exactly 2 it is 22, or 23 on Android 4.x and 5.x.
                // Above 2 up to 2.5 it is 26 or 28, below 3 it is 28, and from 3 up it is 35.
                if (Game_Canvas.scaleX > 1.3) {

                    textSize = 15;

                }

                if (Game_Canvas.scaleX == 2) {

                    textSize = 22;

                    if (android.os.Build.VERSION.RELEASE
                            .indexOf("4.") == 0

                            || android.os.Build.VERSION.RELEASE
                            .indexOf("5.") == 0) {

                        textSize = 23;

                    }

                }

                if (Game_Canvas.scaleX > 2 && Game_Canvas.scaleX <= 2.5) {

                    textSize = 26;

                    if (android.os.Build.VERSION.RELEASE
                            .indexOf("4.") == 0

                            || android.os.Build.VERSION.RELEASE
                            .indexOf("5.") == 0) {

                        textSize = 28;

                    }

                }

                if (Game_Canvas.scaleX > 2.5 && Game_Canvas.scaleX < 3) {

                    textSize = 28;

                }

                if (Game_Canvas.scaleX >= 3) {

                    textSize = 35;

                }

                // Config.zoomLevel replaces every size chosen from scaleX: 70 from level 3, 50 for
                // levels 1 and 2. At level 0 the scaled size is kept unless densityDpi is 240 and
                // the width is at least 1080.
                if (Config.zoomLevel >= 3) {

                    textSize = 70;

                } else if (Config.zoomLevel > 0) {

                    textSize = 50;

                } else {

                    if (Config.densityDpi == 240

                            && Config.width >= 1080) {

                        textSize = 60;

                    }

                }

                // The translate below is undone by restore, so the next call starts from the
                // unshifted canvas.
                g.save();

                paint.setColor(color);

                paint.setTextSize(textSize);

                paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                Layout textLayout = null;

                // Text matching the account pattern is laid out from a spannable and drawn 6 units
                // above y. Plain text is drawn 3 units above y.
                if (BattleController.matchesPattern(s,

                        Config.emoticonPattern)) {

                    SpannableString spanned = null;

                    try {

                        spanned = SpanHelper.buildSpannable(

                                getContext(),

                                s, Config.emoticonPattern);

                    } catch (NumberFormatException e) {

                        e.printStackTrace();

                    } catch (SecurityException e) {

                        e.printStackTrace();

                    } catch (IllegalArgumentException e) {

                        e.printStackTrace();

                    }

                    textLayout = new DynamicLayout(spanned, paint,

                            (int) (clip.width * scaleX),

                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,

                            true);

                    g.translate((int) (x * scaleX), (int) ((y - 3 - 3) * Game_Canvas.scaleY));

                } else {

                    textLayout = new StaticLayout(s, paint,

                            (int) (clip.width * scaleX),

                            Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,

                            true);

                    g.translate((int) (x * scaleX), (int) ((y - 3) * scaleY));

                }

                textLayout.draw(g);

                g.restore();

            }

        } catch (Exception e) {

        }

    }

    /**
     * Shows a notice in a black strip at the top. Below 10 it stays red; otherwise it is red every
     * 4th frame and yellow in between. Every call decrements noticeCounter.
     */
    private void drawNotice(Canvas g) {

        int color = 0;

        if (state.noticeCounter < 10) {

            color = Color.rgb(250, 0, 0);

        } else {

            if (state.noticeCounter % 4 == 0) {

                color = Color.rgb(250, 0, 0);

            } else {

                color = Color.rgb(250, 250, 0);

            }

        }

        Rect clip = new Rect(0, 0, 240, 20);

        fillRect(g, 0, 0, 240, 20, 0, 0, 0);

        drawByteText(g, LogicConstants.encodedText196, 2, 4, clip, color);

        state.noticeCounter--;

    }

    /**
     * Shows the timer strip. Below 10 the text is white; from 10 up it alternates red and yellow
     * by parity. Every call decrements phase.
     */
    private void drawTimer(Canvas g) {

        // 计时器
        int color = 0;

        if (state.phase < 10) {

            color = Color.rgb(250, 250, 250);

        } else {

            if (state.phase % 2 != 0) {

                color = Color.rgb(250, 0, 0);

            } else {

                color = Color.rgb(250, 250, 0);

            }

        }

        Rect clip = new Rect(0, 208, 240, 25);

        fillRect(g, 0, 208, 240, 28, 0, 0, 0);

        drawByteText(g, state.timedEventText, 6, 217, clip, color);

        state.phase--;

    }

    private void drawMenu(Canvas g) {

        int textColor = Color.rgb(255, 255, 255);

        int rowY = 0;

        int rowX = 0;

        Rect clp = new Rect(0, 0, screenWidth, 320);

        // A negative panelSlideX slides the panel in. Each frame it rises by (30 - value) / 5,
        // always at least 6, and is clamped to 0. From -100 it goes -74, -54, -38, -25, -14, -6,
        // then 1, which clamps to 0.
        if (state.panelSlideX < 0) {

            state.panelSlideX += (30 - state.panelSlideX) / 5;

            if (state.panelSlideX > 0) {

                state.panelSlideX = 0;

            }

            drawImage(g, 9, 107, 153, 0);

            drawStateIcon(g);

        }

        // The screenFrame / 2 % 2 tests used below blink a selection between white and grey every 2
        // ticks.
        switch (state.currentTab) {

            case 1:

                rowY = 29;

                // Skills fill two columns: even slots at x 176, odd slots at x 203. The list ends
                // at the first slot whose id is 0, with at most 12 slots.
                for (int i = 0; i < 12; i++) {

                    if (state.personSlots[i].id == 0) {

                        break;

                    }

                    if (i % 2 != 0) {

                        rowX = 203;

                    } else {

                        rowX = 176;

                    }

                    if (state.popupKind == 0

                            && state.personSlots[i].kind == 2

                            && state.personSlots[i].enabled != 0) {

                        if ((state.screenFrame / 3) % 2 != 0) {

                            drawImageSprite(g, 69, rowX - 1, rowY - 1, 4, 15, 0, 0,

                                    0);

                        } else {

                            drawImageSprite(g, 69, rowX - 1, rowY - 1, 4, 15, 0, 4,

                                    0);

                        }

                    }

                    // actionType 0 to 9 highlights that skill's name. actionType 10 and up
                    // highlights slot actionType - 10, with a label chosen by its kind.
                    if (state.awaitingReply && state.actionType >= 0) {

                        if (state.actionType < 10 && i == state.actionType) {

                            drawByteText(g, state.personSlots[i].label,

                                    115, rowY + 1, clp, state.screenFrame / 2

                                            % 2 != 0 ? textColor : Color

                                            .rgb(100, 100, 100));

                        } else if (state.actionType >= 10

                                && state.actionType == i + 10) {

                            if (state.personSlots[i].kind == 1) {

                                drawByteText(g,

                                        LogicConstants.encodedText85, rowX

                                                + 5, rowY, clp, state.screenFrame

                                                / 2 % 2 != 0 ? textColor : Color

                                                .rgb(100, 100, 100));

                            } else if (state.personSlots[i].kind == 2) {

                                drawByteText(g,

                                        LogicConstants.encodedText86, rowX

                                                + 5, rowY, clp, state.screenFrame

                                                / 2 % 2 != 0 ? textColor : Color

                                                .rgb(100, 100, 100));

                            }

                        }

                    }

                    rowY += state.tabRowHeight;

                }

                break;

            case 2:


                if (state.awaitingReply == false || state.actionType < 0) {

                    break;

                }

                // Items sit two per row. For actionType 5 the x is 172 and the y is 2 * tabRowHeight
                // + 29.
                rowX = 110;

                if (state.actionType % 2 != 0) {

                    rowX += 62;

                }

                int itemY = (state.actionType / 2) * state.tabRowHeight;

                itemY += 29;

                drawByteText(g, state.buildingSlots[state.actionType].label,

                        rowX + 23, itemY + 5, clp, state.screenFrame / 2 % 2 != 0

                                ? textColor : Color.rgb(100, 100, 100));

                break;

            case 3:

                if (state.awaitingReply && state.actionType >= 0) {

                    // Only entries with a nonzero flag take a row and an index, in the fixed order
                    // type4, type3, type1, type2, type9. So actionType counts only the entries
                    // present.
                    int shownIndex = 0;

                    rowY = 30;

                    rowX = 170;

                    if (state.location.type4Flag != 0) {

                        if (state.actionType == shownIndex++) {

                            drawByteText(g,

                                    state.location.type4Label, rowX,

                                    rowY + 3, clp,

                                    state.screenFrame / 2 % 2 != 0 ? textColor

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type3Flag != 0) {

                        if (state.actionType == shownIndex++) {

                            drawByteText(g,

                                    state.location.type3Label,

                                    rowX, rowY + 3, clp,

                                    state.screenFrame / 2 % 2 != 0 ? textColor

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type1Flag != 0) {

                        if (state.actionType == shownIndex++) {

                            drawByteText(g,

                                    state.location.type1Label,

                                    rowX, rowY + 3, clp,

                                    state.screenFrame / 2 % 2 != 0 ? textColor

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type2Flag != 0) {

                        if (state.actionType == shownIndex++) {

                            drawByteText(g,

                                    state.location.type2Label, rowX,

                                    rowY + 3, clp,

                                    state.screenFrame / 2 % 2 != 0 ? textColor

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type9Flag != 0) {

                        if (state.actionType == shownIndex++) {

                            drawByteText(g,

                                    state.location.type9Label,

                                    rowX - 20, rowY + 3, clp,

                                    state.screenFrame / 2 % 2 != 0 ? textColor

                                            : Color.rgb(100,

                                            100, 100));

                        }

                        rowY += state.tabRowHeight;

                    }

                }

                // The pointer sprite switches between frame offsets 22 and 0 every 5 ticks.
                int pointerFrame = state.screenFrame / 5 % 2 == 0 ? 22 : 0;

                // The pointer uses its own slot numbers: 4 for type4, 2 for type3, 1 for type1 and
                // 3 for type2. type9 never receives the pointer.
                if (state.targetKind > 0) {

                    rowY = 30;

                    if (state.location.type4Flag != 0) {

                        if (state.targetKind == 4) {

                            drawImageSprite(g, 239,

                                    150 + 67, rowY + 15,

                                    22, 22, 0, pointerFrame,

                                    0);

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type3Flag != 0) {

                        if (state.targetKind == 2) {

                            drawImageSprite(g, 239,

                                    150 + 67, rowY + 15,

                                    22, 22, 0, pointerFrame,

                                    0);

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type1Flag != 0) {

                        if (state.targetKind == 1) {

                            drawImageSprite(g, 239,

                                    150 + 67, rowY + 15,

                                    22, 22, 0, pointerFrame,

                                    0);

                        }

                        rowY += state.tabRowHeight;

                    }

                    if (state.location.type2Flag != 0) {

                        if (state.targetKind == 3) {

                            drawImageSprite(g, 239,

                                    150 + 67, rowY + 15,

                                    22, 22, 0, pointerFrame,

                                    0);

                        }

                        rowY += state.tabRowHeight;

                    }

                }

                if (state.popupKind == 0

                        && LogicConstants.tableShown == 0

                        && state.location.mapId != 0

                        && state.iconLeft != null) {

                    short markX = 0;

                    short markY = 0;

                    // A selected entry uses the mark of its bag type, but only if that type's flag
                    // is set. With no selection the general mark is used. A mark left at 0,0 is
                    // not drawn.
                    if (state.actionType >= 0) {

                        switch (state.exitTypes[state.actionType]) {

                            case 9:

                                if (state.location.type9Flag != 0) {

                                    markX = state.location.type9MarkX;

                                    markY = state.location.type9MarkY;

                                }

                                break;

                            case 3:

                                if (state.location.type3Flag != 0) {

                                    markX = state.location.type3MarkX;

                                    markY = state.location.type3MarkY;

                                }

                                break;

                            case 4:

                                if (state.location.type4Flag != 0) {

                                    markX = state.location.type4MarkX;

                                    markY = state.location.type4MarkY;

                                }

                                break;

                            case 2:

                                if (state.location.type2Flag != 0) {

                                    markX = state.location.type2MarkX;

                                    markY = state.location.type2MarkY;

                                }

                                break;

                            case 1:

                                if (state.location.type1Flag != 0) {

                                    markX = state.location.type1MarkX;

                                    markY = state.location.type1MarkY;

                                }

                                break;

                        }

                    } else {

                        markX = state.location.markX;

                        markY = state.location.markY;

                    }

                    if (markX != 0 || markY != 0) {

                        // The marker cycles through frames at 0, 11 and 22, changing every 4
                        // ticks.
                        drawImageSprite(g, 146, markX - 2, markY + 88, 11,

                                11, 0, state.screenFrame / 4 % 3 * 11, 0);

                    }

                }

                break;

            case 4:

                if (state.awaitingReply == false || state.actionType < 0) {

                    break;

                }

                // Reuses itemY from the case 2 declaration, which shares this switch block's scope.
                // Pets sit three per row at x 112, 156 and 200. For example, actionType 4 is row 1
                // at x 156.
                itemY = state.actionType / 3;

                itemY = state.tabRowHeight * itemY + 29;

                rowX = 112;

                if (state.actionType % 3 == 1) {

                    rowX += 44;

                }

                if (state.actionType % 3 == 2) {

                    rowX += 88;

                }

                drawByteText(g, state.functionSlots[state.actionType].label,

                        rowX, itemY + 3, clp, state.screenFrame / 2 % 2 != 0

                                ? textColor : Color.rgb(100, 100, 100));

                break;

        }

        // The highlights below appear only while awaitingReply is set. actionType -5 takes priority over
        // the selectedIndex cases.
        if (!state.awaitingReply) {

            return;

        }

        if (state.actionType == -5) {

            drawByteText(g, LogicConstants.encodedText114, 178,

                    217, clp, state.screenFrame / 2 % 2 != 0 ? textColor

                            : Color.rgb(160, 171, 255));

        } else if (state.selectedIndex == -3) {

            drawByteText(g, state.menuState2.title, 38, 30, clp,

                    state.screenFrame / 2 % 2 != 0 ? textColor : Color.rgb(

                            150, 150, 150));

        } else if (state.selectedIndex == -6) {

            if (state.screenFrame / 2 % 2 != 0) {

                strokeRect(g, 3, 66, 100, 28, 255, 246, 0);

            } else {

                strokeRect(g, 3, 66, 100, 28, 155, 155, 155);

            }

        } else if (state.selectedIndex == -8) {

            fillRect(g, 44, 131, 51, 13, 120, 0, 0);

            // Dark top and left edges with light bottom and right edges give the red box a
            // bevelled look.
            drawLine(g, 43, 130, 43, 143, 10, 10, 10);
            drawLine(g, 43, 130, 95, 130, 10, 10, 10);
            drawLine(g, 95, 131, 95, 144, 240, 100, 100);
            drawLine(g, 43, 144, 95, 144, 240, 100, 100);

            drawByteText(g, LogicConstants.encodedText46, 47,

                    133, clp, state.screenFrame / 2 % 2 != 0 ? textColor

                            : Color.rgb(200, 200, 0));

        }

    }

   /**
    * 绘制选择界面。
    */
   private void drawSelectionOverlay(Canvas canvas) {
      Rect rc;
      rc = new Rect(0, 0, 240, 320);
      // This whole block runs only while slideOffset is below 18. Once the slide finishes, the
      // side bars, edge images and right-key label are no longer drawn by this method.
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
         drawImage(canvas, 89, 239 - state.slideOffset, 21, Palette.MIRROR);
         drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 131, Palette.MIRROR);
         drawImageSprite(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
         drawImageSprite(canvas, 89, 239 - state.slideOffset, 241, 19, 80, Palette.MIRROR, 0, 0);
         rc = new Rect(0, 0, 240, 320);
         drawLabelFrame(canvas, LogicConstants.encodedText79, 168, 291, rc);
      }

      // selectedIndex -2 selects the box at 167,290, which surrounds the right-key label drawn at
      // 168,291.
      if (state.highlightMode && state.selectedIndex == -2 && state.popupKind == 0) {
         // busyFrames / 2 % 2 flips every 2 frames, so the highlight blinks over a 4-frame cycle.
         if (state.busyFrames / 2 % 2 != 0) {
            strokeRect(canvas, 167, 290, 67, 26, 200, 200, 0);
         } else {
            strokeRect(canvas, 167, 290, 67, 26, 20, 20, 0);
         }
      } else if (state.highlightMode && state.selectedIndex >= 0 && state.popupKind == 0) {
         rc = new Rect(30, 40, 176, 250);
         int brightColor = Color.rgb(255, 255, 255);
         int dimColor = Color.rgb(100, 100, 100);
         // Only item types 50 to 69 get a filled, bevelled box. Types 70 to 79 get recoloured text
         // only. Any other type draws nothing in this mode.
         if (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind >= 50 && state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind < 70) {
            int width = BattleController.measureText(state.entries[state.hitAreas[state.selectedIndex].entryIndex].text);
            int schemeColor;
            int fillRed;
            int fillGreen;
            int fillBlue;
            int edgeBlue;
            int edgeGreen;
            int edgeRed;
            // Types without a case, including 50 and 67 to 69, fall to the default grey scheme.
            // schemeColor is the blink text colour, fillRed to fillBlue are the fill, and edgeRed to
            // edgeBlue are the lower-right edge.
            switch (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind) {
               case 51:
                  schemeColor = Color.rgb(0, 0, 0);
                  fillRed = 120;
                  fillGreen = 120;
                  fillBlue = 120;
                  edgeBlue = 255;
                  edgeGreen = 255;
                  edgeRed = 255;
                  break;
               case 52:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 110;
                  edgeGreen = 110;
                  edgeRed = 110;
                  break;
               case 53:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 120;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 100;
                  edgeRed = 240;
                  break;
               case 54:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 120;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 240;
                  edgeRed = 100;
                  break;
               case 55:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 120;
                  edgeBlue = 240;
                  edgeGreen = 100;
                  edgeRed = 100;
                  break;
               case 56:
                  schemeColor = Color.rgb(255, 250, 230);
                  fillRed = 104;
                  fillGreen = 82;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 200;
                  edgeRed = 227;
                  break;
               case 57:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 90;
                  fillGreen = 16;
                  fillBlue = 92;
                  edgeBlue = 212;
                  edgeGreen = 120;
                  edgeRed = 210;
                  break;
               case 58:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 87;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 100;
                  edgeRed = 206;
                  break;
               case 59:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 73;
                  edgeBlue = 189;
                  edgeGreen = 100;
                  edgeRed = 100;
                  break;
               case 60:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 75;
                  fillGreen = 0;
                  fillBlue = 75;
                  edgeBlue = 190;
                  edgeGreen = 100;
                  edgeRed = 190;
                  break;
               case 61:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 31;
                  fillGreen = 41;
                  fillBlue = 38;
                  edgeBlue = 147;
                  edgeGreen = 150;
                  edgeRed = 138;
                  break;
               case 62:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 55;
                  fillGreen = 55;
                  fillBlue = 127;
                  edgeBlue = 255;
                  edgeGreen = 166;
                  edgeRed = 166;
                  break;
               case 63:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 64;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 178;
                  edgeRed = 100;
                  break;
               case 64:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 91;
                  fillGreen = 91;
                  fillBlue = 27;
                  edgeBlue = 133;
                  edgeGreen = 211;
                  edgeRed = 211;
                  break;
               case 65:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 106;
                  fillGreen = 40;
                  fillBlue = 1;
                  edgeBlue = 101;
                  edgeGreen = 149;
                  edgeRed = 229;
                  break;
               case 66:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 5;
                  fillGreen = 77;
                  fillBlue = 67;
                  edgeBlue = 185;
                  edgeGreen = 194;
                  edgeRed = 106;
                  break;
               default:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 68;
                  fillGreen = 68;
                  fillBlue = 68;
                  edgeBlue = 185;
                  edgeGreen = 185;
                  edgeRed = 185;
                  break;
            }

            // The box starts 8 px left of and 3 px above the text. Its width is the measured text
            // width plus 16, cut so the right edge stops at x 210. For example, x 200 and text
            // width 30 give left 192 and width 46; 238 is over 210, so the width becomes 18.
            int left = state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX - 8;
            int top = state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY - 3;
            int boxWidth = width + 16;
            if (left + boxWidth > 210) {
               boxWidth = 210 - left;
               // If the box already starts at or past 210, the width is forced to 3 so a narrow
               // box is still drawn.
               if (boxWidth <= 0) {
                  boxWidth = 3;
               }
            }

            fillRect(canvas, left, top, boxWidth, 18, fillRed, fillGreen, fillBlue);
            // The top and left edges are near black, and the bottom and right edges use the
            // scheme's edge values. The edge lines reach top+19, one pixel below the 18-high
            // fill.
            drawLine(canvas, left, top, left, top + 3 + 16, 10, 10, 10);
            drawLine(canvas, left, top, left + boxWidth, top, 10, 10, 10);
            drawLine(canvas, left + boxWidth, top, left + boxWidth, top + 3 + 16, edgeRed, edgeGreen, edgeBlue);
            drawLine(canvas, left + 1, top + 3 + 16, boxWidth + left, top + 3 + 16, edgeRed, edgeGreen, edgeBlue);
            // The text is offset one pixel right and down from the item position. It blinks
            // between the scheme colour and grey every 2 frames.
            drawByteText(
               canvas,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].text,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX + 1,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY + 1,
               rc,
               (state.busyFrames / 2) % 2 != 0 ? schemeColor : dimColor
            );
         } else if (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind >= 70 && state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind < 80) {
            // Only type 71 replaces both blink colours. Types 72 to 75 change just the bright
            // colour and keep grey as the other. 70 and 76 to 79 keep white and grey.
            switch (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind) {
               case 71:
                  brightColor = Color.rgb(0, 0, 0);
                  dimColor = Color.rgb(255, 0, 0);
                  break;
               case 72:
                  brightColor = Color.rgb(255, 0, 0);
                  break;
               case 73:
                  brightColor = Color.rgb(0, 255, 0);
                  break;
               case 74:
                  brightColor = Color.rgb(0, 0, 230);
                  break;
               case 75:
                  brightColor = Color.rgb(255, 255, 0);
                  break;
               default:
                  break;
            }

            drawByteText(
               canvas,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].text,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY + 2,
               rc,
               (state.busyFrames / 2) % 2 != 0 ? brightColor : dimColor
            );
         }
      } else if (state.selectedIndex >= 0 && state.popupKind == 0) {
         // lum is a triangle wave over 20 frames, 0 up to 10 and back. Frame 13 gives 13, which
         // folds to 7. This sweeps green from 55 to 255 and blue from 0 to 90.
         int lum = state.busyFrames % 20;
         if (lum > 10) {
            lum = 20 - lum;
         }

         // The outline grows the hotspot by 1 px at left and top. Width right-left+3 and height
         // bottom-top+4 leave it extending past the right and bottom.
         strokeRect(canvas, state.hitAreas[state.selectedIndex].left - 1, state.hitAreas[state.selectedIndex].top - 1, state.hitAreas[state.selectedIndex].right - state.hitAreas[state.selectedIndex].left + 3, state.hitAreas[state.selectedIndex].bottom - state.hitAreas[state.selectedIndex].top + 4, 255, lum * 20 + 55, lum * 9);
      }
   }

   /**
    * 绘制选择界面的紧凑版本。
    */
   private void drawSelectionOverlayCompact(Canvas canvas) {
      Rect rc;
      rc = new Rect(0, 0, 240, 320);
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
         drawImage(canvas, 89, 239 - state.slideOffset, 21, Palette.MIRROR);
         drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
         drawImage(canvas, 89, 239 - state.slideOffset, 131, Palette.MIRROR);
         drawImageSprite(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
         drawImageSprite(canvas, 89, 239 - state.slideOffset, 241, 19, 80, Palette.MIRROR, 0, 0);
         rc = new Rect(0, 0, 240, 320);
         drawLabelFrame(canvas, LogicConstants.encodedText79, 168, 291, rc);
      }

      if (state.highlightMode && state.selectedIndex == -2 && state.popupKind == 0) {
         if (state.busyFrames / 2 % 2 != 0) {
            strokeRect(canvas, 167, 290, 67, 26, 200, 200, 0);
         } else {
            strokeRect(canvas, 167, 290, 67, 26, 20, 20, 0);
         }
      } else if (state.highlightMode && state.selectedIndex >= 0 && state.popupKind == 0) {
         // The compact version differs from the full overlay in two ways: a text clip of
         // 30,50,176,240 instead of 30,40,176,250, and a 19-high box fill.
         rc = new Rect(30, 50, 176, 240);
         int brightColor = Color.rgb(255, 255, 255);
         int dimColor = Color.rgb(100, 100, 100);
         if (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind >= 50 && state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind < 70) {
            int width = BattleController.measureText(state.entries[state.hitAreas[state.selectedIndex].entryIndex].text);
            int schemeColor;
            int fillRed;
            int fillGreen;
            int fillBlue;
            int edgeBlue;
            int edgeGreen;
            int edgeRed;
            switch (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind) {
               case 51:
                  schemeColor = Color.rgb(0, 0, 0);
                  fillRed = 120;
                  fillGreen = 120;
                  fillBlue = 120;
                  edgeBlue = 255;
                  edgeGreen = 255;
                  edgeRed = 255;
                  break;
               case 52:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 110;
                  edgeGreen = 110;
                  edgeRed = 110;
                  break;
               case 53:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 120;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 100;
                  edgeRed = 240;
                  break;
               case 54:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 120;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 240;
                  edgeRed = 100;
                  break;
               case 55:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 120;
                  edgeBlue = 240;
                  edgeGreen = 100;
                  edgeRed = 100;
                  break;
               case 56:
                  schemeColor = Color.rgb(255, 250, 230);
                  fillRed = 104;
                  fillGreen = 82;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 200;
                  edgeRed = 227;
                  break;
               case 57:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 90;
                  fillGreen = 16;
                  fillBlue = 92;
                  edgeBlue = 212;
                  edgeGreen = 120;
                  edgeRed = 210;
                  break;
               case 58:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 87;
                  fillGreen = 0;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 100;
                  edgeRed = 206;
                  break;
               case 59:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 0;
                  fillBlue = 73;
                  edgeBlue = 189;
                  edgeGreen = 100;
                  edgeRed = 100;
                  break;
               case 60:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 75;
                  fillGreen = 0;
                  fillBlue = 75;
                  edgeBlue = 190;
                  edgeGreen = 100;
                  edgeRed = 190;
                  break;
               case 61:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 31;
                  fillGreen = 41;
                  fillBlue = 38;
                  edgeBlue = 147;
                  edgeGreen = 150;
                  edgeRed = 138;
                  break;
               case 62:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 55;
                  fillGreen = 55;
                  fillBlue = 127;
                  edgeBlue = 255;
                  edgeGreen = 166;
                  edgeRed = 166;
                  break;
               case 63:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 0;
                  fillGreen = 64;
                  fillBlue = 0;
                  edgeBlue = 100;
                  edgeGreen = 178;
                  edgeRed = 100;
                  break;
               case 64:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 91;
                  fillGreen = 91;
                  fillBlue = 27;
                  edgeBlue = 133;
                  edgeGreen = 211;
                  edgeRed = 211;
                  break;
               case 65:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 106;
                  fillGreen = 40;
                  fillBlue = 1;
                  edgeBlue = 101;
                  edgeGreen = 149;
                  edgeRed = 229;
                  break;
               case 66:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 5;
                  fillGreen = 77;
                  fillBlue = 67;
                  edgeBlue = 185;
                  edgeGreen = 194;
                  edgeRed = 106;
                  break;
               default:
                  schemeColor = Color.rgb(255, 255, 255);
                  fillRed = 68;
                  fillGreen = 68;
                  fillBlue = 68;
                  edgeBlue = 185;
                  edgeGreen = 185;
                  edgeRed = 185;
                  break;
            }

            int left = state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX - 8;
            int top = state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY - 3;
            int boxWidth = width + 16;
            if (left + boxWidth > 210) {
               boxWidth = 210 - left;
               if (boxWidth <= 0) {
                  boxWidth = 3;
               }
            }

            fillRect(canvas, left, top, boxWidth, 19, fillRed, fillGreen, fillBlue);
            drawLine(canvas, left, top, left, top + 3 + 16, 10, 10, 10);
            drawLine(canvas, left, top, left + boxWidth, top, 10, 10, 10);
            drawLine(canvas, left + boxWidth, top, left + boxWidth, top + 3 + 16, edgeRed, edgeGreen, edgeBlue);
            drawLine(canvas, left + 1, top + 3 + 16, boxWidth + left, top + 3 + 16, edgeRed, edgeGreen, edgeBlue);
            drawByteText(
               canvas,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].text,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX + 1,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY + 1,
               rc,
               (state.busyFrames / 2) % 2 != 0 ? schemeColor : dimColor
            );
         } else if (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind >= 70 && state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind < 80) {
            switch (state.entries[state.hitAreas[state.selectedIndex].entryIndex].kind) {
               case 71:
                  brightColor = Color.rgb(0, 0, 0);
                  dimColor = Color.rgb(255, 0, 0);
                  break;
               case 72:
                  brightColor = Color.rgb(255, 0, 0);
                  break;
               case 73:
                  brightColor = Color.rgb(0, 255, 0);
                  break;
               case 74:
                  brightColor = Color.rgb(0, 0, 230);
                  break;
               case 75:
                  brightColor = Color.rgb(255, 255, 0);
                  break;
               default:
                  break;
            }

            drawByteText(
               canvas,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].text,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawX,
               state.entries[state.hitAreas[state.selectedIndex].entryIndex].drawY + 2,
               rc,
               (state.busyFrames / 2) % 2 != 0 ? brightColor : dimColor
            );
         }
      } else if (state.selectedIndex >= 0 && state.popupKind == 0) {
         int lum = state.busyFrames % 20;
         if (lum > 10) {
            lum = 20 - lum;
         }

         strokeRect(canvas, state.hitAreas[state.selectedIndex].left - 1, state.hitAreas[state.selectedIndex].top - 1, state.hitAreas[state.selectedIndex].right - state.hitAreas[state.selectedIndex].left + 3, state.hitAreas[state.selectedIndex].bottom - state.hitAreas[state.selectedIndex].top + 4, 255, lum * 20 + 55, lum * 9);
      }
   }

   /**
    * 绘制分页列表界面。
    */
   private void drawListScreen(Canvas canvas) {
      String pageText;
      Rect rc;
      rc = new Rect(0, 0, 240, 320);
      // The bottom band from y 230 to 277 is drawn on every call, even without the frame, and the
      // description area at 232 sits inside it.
      fillRect(canvas, 0, 230, 240, 47, 4, 2, 33);
      if (state.needsUpdate) {
         fillRect(canvas, 0, 0, 240, 230, 3, 0, 69);
         drawImage(canvas, 136, 0, state.slideInY, 0);
         drawImage(canvas, 139, 58, state.slideInY, 0);
         drawImage(canvas, 136, 182, state.slideInY, Palette.MIRROR);
         fillRect(canvas, 0, state.slideInY + 28, 240, 4, 62, 81, 74);
         drawImageSprite(canvas, 56, 0, 277, 120, 45, 0, 0, 0);
         drawImageSprite(canvas, 56, 120, 277, 120, 45, Palette.MIRROR, 0, 0);
      }

      // Five entries per page. The loop also stops at listLength, so the last page may show fewer
      // rows.
      for (int i = 0; i < 5 && state.currentPage * 5 + i < state.listLength; ++i) {
         int index = state.currentPage * 5 + i;
         int y = i * 32;
         // Entries at or beyond the array length, or with kind 0 or below, leave their row empty
         // without shifting later rows.
         if (index < state.zoneList.length && state.zoneList[index].kind > 0) {
            strokeRect(canvas, 5, y + 37, 230, 26, 255, 255, 255);
            strokeRect(canvas, 6, y + 38, 228, 24, 255, 255, 255);
            fillRect(canvas, 8, y + 40, 224, 20, 49, 58, 49);
            int iconId;
            // Kinds 1 to 17 map to frames kind + 13, from 14 to 30. Any other kind uses frame 15,
            // the same as kind 2.
            switch (state.zoneList[index].kind) {
               case 1:
                  iconId = 14;
                  break;
               case 2:
                  iconId = 15;
                  break;
               case 3:
                  iconId = 16;
                  break;
               case 4:
                  iconId = 17;
                  break;
               case 5:
                  iconId = 18;
                  break;
               case 6:
                  iconId = 19;
                  break;
               case 7:
                  iconId = 20;
                  break;
               case 8:
                  iconId = 21;
                  break;
               case 9:
                  iconId = 22;
                  break;
               case 10:
                  iconId = 23;
                  break;
               case 11:
                  iconId = 24;
                  break;
               case 12:
                  iconId = 25;
                  break;
               case 13:
                  iconId = 26;
                  break;
               case 14:
                  iconId = 27;
                  break;
               case 15:
                  iconId = 28;
                  break;
               case 16:
                  iconId = 29;
                  break;
               case 17:
                  iconId = 30;
                  break;
               default:
                  iconId = 15;
                  break;
            }

            // At slideOffset 0 the cursor row draws exactly like the other rows. As the offset
            // grows, the region's x drops by slideOffset, its width grows by the same amount, and
            // the trailing 15 shrinks by it.
            if (state.selectedRow == index) {
               drawImageSprite(canvas, iconId, 166 - state.slideOffset, y + 40, state.slideOffset + 66, 20, Palette.MIRROR, 15 - state.slideOffset, 0);
            } else {
               drawImageSprite(canvas, iconId, 166, y + 40, 66, 20, Palette.MIRROR, 15, 0);
            }

            strokeRect(canvas, 7, y + 39, 226, 22, 0, 0, 0);
            // Rows other than the cursor row are masked after their outline is drawn, so the
            // cursor row is the only unmasked row.
            if (state.selectedRow != index) {
               drawDimRect(canvas, new Rect(4, y + 37, 231, 26));
            }

            int color = Color.rgb(state.zoneList[index].red, state.zoneList[index].green, state.zoneList[index].blue);
            drawByteText(canvas, state.zoneList[index].title, 25, y + 45, rc, color);
         }
      }

      int x;
      if (state.needsUpdate) {
         // Paging arrows and the page label appear only when there is more than one page. The
         // previous arrow needs a page before this one. The next arrow needs entries past
         // currentPage*5+5.
         if (state.listLength > 5) {
            if (state.currentPage > 0) {
               drawImage(canvas, 91, 20, 200, 0);
               drawImageSprite(canvas, 90, 43, 200, 19, 24, 0, 0, 24);
            }

            if (state.currentPage * 5 + 5 < state.listLength) {
               drawImage(canvas, 91, 155, 200, 0);
               drawImageSprite(canvas, 90, 178, 200, 19, 24, 0, 0, 0);
            }

            // The page count rounds up: 11 entries give 2 + 1 = 3 pages, and 10 entries give 2.
            x = state.listLength / 5;
            int pageCount = state.listLength % 5 != 0 ? x + 1 : x;
            pageText = state.currentPage + 1 + "/" + pageCount;
            // The buffer is sized exactly for prefix, page text and suffix. The page text is only
            // digits and '/', so its byte length equals its character count.
            byte[] pageLabel = new byte[LogicConstants.encodedText03.length + LogicConstants.encodedText04.length + pageText.getBytes().length];
            x = 0;
            // Each copyBytes result is added to x, which is the next write offset into pageLabel.
            // The three copies must keep this order.
            x = x + BattleController.copyBytes(pageLabel, LogicConstants.encodedText03, x, LogicConstants.encodedText03.length);
            x = x + BattleController.copyBytes(pageLabel, pageText
               .getBytes(), x, pageText.getBytes().length);
            x = x
               + BattleController.copyBytes(pageLabel, LogicConstants.encodedText04, x, LogicConstants.encodedText04.length);
            drawByteText(canvas, pageLabel, 99, 207, rc, Color.rgb(250, 250, 250));
         }

         drawImageSprite(canvas, 91, 75, 284, 50, 24, 0, 0, 0);
         drawImageSprite(canvas, 91, 114, 284, 55, 24, 0, 10, 0);
         // x is reused here to hold colours rather than a position.
         x = Color.rgb(255, 255, 255);
         int color2 = Color.rgb(255, 0, 0);
         drawOutlinedText(canvas, LogicConstants.encodedText81, 98, 291, rc, x, color2);
         Rect rc2 = new Rect(0, 0, 240, 320);
         x = Color.rgb(205, 205, 205);
         drawByteText(canvas, LogicConstants.encodedText79, 190, 304, rc2, x);
      }

      // The description is drawn whether or not needsUpdate is set. It only needs selectedRow within
      // zoneList and a non-null description.
      if (state.selectedRow < state.zoneList.length && state.zoneList[state.selectedRow].description != null) {
         Rect rc2 = new Rect(2, 232, 236, 42);
         x = Color.rgb(250, 250, 250);
         drawByteText(canvas, state.zoneList[state.selectedRow].description, 12, 236, rc2, x);
      }

   }

    // Sprite id for a unit's part, chosen by slot, battle mode, unit type and tier
    private int getSpriteId(int rank, int unit)
    {
        // 92 is returned for any type, tier or rank that no case below lists. Slot 6, and slot 0
        // outside battle modes 0, 1 and 10, use the second table; every other slot uses the first.
        // Example: type 2, tier 1, rank 2 gives 123 from the first table and 105 from the second.
        // The same unit at any other tier gives 126 and 108.
        int spriteId = 92;
        if ((unit != 6) && ((unit != 0) ||
                (state.battleMode == 0) ||
                (state.battleMode == 1) ||
                (state.battleMode == 10))) {
            switch (state.heroes[unit].type) {
                case 1:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 116;
                                break;
                            case 2:
                                spriteId = 122;
                                break;
                            case 3:
                                spriteId = 128;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 119;
                            break;
                        case 2:
                            spriteId = 125;
                            break;
                        case 3:
                            spriteId = 131;
                            break;
                    }
                    break;
                case 2:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 117;
                                break;
                            case 2:
                                spriteId = 123;
                                break;
                            case 3:
                                spriteId = 129;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 120;
                            break;
                        case 2:
                            spriteId = 126;
                            break;
                        case 3:
                            spriteId = 132;
                            break;
                    }
                    break;
                case 3:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 118;
                                break;
                            case 2:
                                spriteId = 124;
                                break;
                            case 3:
                                spriteId = 130;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 121;
                            break;
                        case 2:
                            spriteId = 127;
                            break;
                        case 3:
                            spriteId = 133;
                            break;
                    }
                    break;
            }
        }
        else {
            switch (state.heroes[unit].type) {
                case 1:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 2:
                                spriteId = 104;
                                break;
                            case 3:
                                spriteId = 110;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 95;
                            break;
                        case 2:
                            spriteId = 107;
                            break;
                        case 3:
                            spriteId = 113;
                            break;
                    }
                    break;
                case 2:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 93;
                                break;
                            case 2:
                                spriteId = 105;
                                break;
                            case 3:
                                spriteId = 111;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 96;
                            break;
                        case 2:
                            spriteId = 108;
                            break;
                        case 3:
                            spriteId = 114;
                            break;
                    }
                    break;
                case 3:
                    if (state.heroes[unit].tier == 1) {
                        switch (rank) {
                            case 1:
                                spriteId = 94;
                                break;
                            case 2:
                                spriteId = 106;
                                break;
                            case 3:
                                spriteId = 112;
                                break;
                        }
                        break;
                    }
                    switch (rank) {
                        case 1:
                            spriteId = 97;
                            break;
                        case 2:
                            spriteId = 109;
                            break;
                        case 3:
                            spriteId = 115;
                            break;
                    }
                    break;
            }
        }
        return spriteId;
    }

    private void drawPart(Canvas c, int mode, int unit, int x, int y, int w, int h, int transform, int tx, int ty)
    {
        // mode selects both the cache array and the rank passed to getSpriteId. Mode 1 is the
        // fixed 21x21 part, 2 the part sized from the A/B sets, 3 the part sized from the C/D
        // sets. Any other mode leaves the sheet null and nothing is drawn.
        Bitmap cachedSheet = null;
        boolean freshLoad = false;
        if (mode == 1) {
            cachedSheet = state.imageSlots[unit];
            // On a cache miss the sheet is loaded through state.getBitmap and freshLoad is set;
            // this method itself never writes it into the bitmaps arrays.
            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        } else if (mode == 2) {
            cachedSheet = state.imageSlotsB[unit];

            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        } else if (mode == 3) {
            cachedSheet = state.imageSlotsC[unit];

            if (cachedSheet == null)
            {
                int spriteId = getSpriteId(mode, unit);
                cachedSheet = state.getBitmap(this, spriteId);
                freshLoad = true;
            }
        }

        // With sound off every part goes through drawScaledBitmap. With sound on, a freshly loaded
        // sheet is always rotated. A cached sheet is scaled for any slot but 6. Slot 6 is scaled
        // only with score 1, hero type 1 and a cached sheet, and is rotated otherwise.
        if (cachedSheet != null) {
            if (Config.enlargeIcons) {
                if ((unit != 6) && (!freshLoad)) {
                    drawScaledBitmap(c, cachedSheet, x, y, w, h, transform, tx, ty);
                    return;
                }
                if ((Config.score != 1) || (unit != 6) || (state.heroes[unit].type != 1) || (freshLoad)) {
                    // drawRotatedBitmap gets tx, ty where drawScaledBitmap gets x, y, and gets x,
                    // y last. Keep both argument orders in step when changing either call.
                    drawRotatedBitmap(c, cachedSheet, tx, ty, w, h, transform, x, y);
                    return;
                }
            }
            drawScaledBitmap(c, cachedSheet, x, y, w, h, transform, tx, ty);
        }
    }

    private void drawUnit(Canvas c, int idx, int flipFlag)
    {
        short frame = state.heroes[idx].frame;
        // type - 1 must be a valid index into spriteFrameSets, since it is used unchecked here, while
        // the tile lookup below falls back to mapTilesA for an unknown type. frame indexes the tile
        // array directly and must stay within it; updateAndDrawUnits only sets frames 0 to 7.
        SpriteFrameSet bodySet = BattleController.spriteFrameSets[(state.heroes[idx].type - 1)];

        byte srcX1 = 0;
        byte srcY1 = 0;
        byte dstW1 = 0;
        byte dstH1 = 0;
        MapTile tile = switch (state.heroes[idx].type) {
            case 1 -> BattleController.mapTilesA[frame];
            case 2 -> BattleController.mapTilesB[frame];
            case 3 -> BattleController.mapTilesC[frame];
            default -> BattleController.mapTilesA[frame];
        };
        // variantA picks the A or B rectangle for the mode 2 part; variantB below picks C or D for
        // the mode 3 part.
        if (tile.variantA == 1) {
            srcX1 = bodySet.srcXA;
            srcY1 = bodySet.srcYA;
            dstW1 = bodySet.widthA;
            dstH1 = bodySet.heightA;
        }
        else {
            srcX1 = bodySet.srcXB;
            srcY1 = bodySet.srcYB;
            dstW1 = bodySet.widthB;
            dstH1 = bodySet.heightB;
        }

        byte srcX2 = 0;
        byte srcY2 = 0;
        byte dstW2 = 0;
        byte dstH2 = 0;
        if (tile.variantB == 1) {
            srcX2 = bodySet.srcXC;
            srcY2 = bodySet.srcYC;
            dstW2 = bodySet.widthC;
            dstH2 = bodySet.heightC;
        }
        else {
            srcX2 = bodySet.srcXD;
            srcY2 = bodySet.srcYD;
            dstW2 = bodySet.widthD;
            dstH2 = bodySet.heightD;
        }

        int transform;
        if ((idx >= 6) && (flipFlag == 0)) {
            // Enemy side: parts are mirrored around the unit's position
            transform = Palette.MIRROR;
            // Parts are drawn as mode 3, then 2, then 1, so the fixed 21x21 part lies on top.
            if (state.heroes[idx].hp > 0) {
                // The mirrored x is posX - offset - width + 24, which reflects each part about
                // posX + 12. Example: posX 100, headX 5, width 10 covers 109..119 instead of
                // 105..115.
                drawPart(c, 3, idx, state.heroes[idx].posX - tile.weaponX - dstW2 + 24 + state.viewShiftX, state.heroes[idx].posY + tile.weaponY + state.viewShiftY, dstW2, dstH2, transform, srcX2, srcY2);
                drawPart(c, 2, idx, state.heroes[idx].posX - tile.headX - dstW1 + 24 + state.viewShiftX, state.heroes[idx].posY + tile.headY + state.viewShiftY, dstW1, dstH1, transform, srcX1, srcY1);
                drawPart(c, 1, idx, state.heroes[idx].posX - tile.offsetX - 21 + 24 + state.viewShiftX, state.heroes[idx].posY + tile.offsetY + state.viewShiftY, 21, 21, transform, 0, 0);
            }
            else if (idx == 6) {
                // Dead units in slot 6 here, and in slot 0 outside battle modes 0, 1 and 10 below,
                // get image 212; these are the same slots that use the second table in
                // getSpriteId. All other dead units get 213. Dead images on this side are drawn
                // with flag 0, on the other side with Palette.MIRROR.
                drawImageAt(c, 212, state.heroes[idx].posX + tile.weaponX + state.viewShiftX, state.heroes[idx].posY + tile.weaponY + state.viewShiftY, 0);
            }
            else {
                drawImageAt(c, 213, state.heroes[idx].posX + 4 + state.viewShiftX, state.heroes[idx].posY + 20 + state.viewShiftY, 0);
            }
        }
        else {
            if (state.heroes[idx].hp > 0) {
                drawPart(c, 3, idx, state.heroes[idx].posX + tile.weaponX + state.viewShiftX, state.heroes[idx].posY + tile.weaponY + state.viewShiftY, dstW2, dstH2, 0, srcX2, srcY2);
                drawPart(c, 2, idx, state.heroes[idx].posX + tile.headX + state.viewShiftX, state.heroes[idx].posY + tile.headY + state.viewShiftY, dstW1, dstH1, 0, srcX1, srcY1);
                drawPart(c, 1, idx, state.heroes[idx].posX + tile.offsetX + state.viewShiftX, state.heroes[idx].posY + tile.offsetY + state.viewShiftY, 21, 21, 0, 0, 0);
            }
            else if ((state.battleMode != 1) && (state.battleMode != 0) && (state.battleMode != 10) && (idx == 0)) {
                drawImageAt(c, 212, state.heroes[idx].posX + tile.weaponX + state.viewShiftX, state.heroes[idx].posY + tile.weaponY + state.viewShiftY, Palette.MIRROR);
            }
            else {
                drawImageAt(c, 213, state.heroes[idx].posX + 4 + state.viewShiftX, state.heroes[idx].posY + 20 + state.viewShiftY, Palette.MIRROR);
            }
        }
    }

    private void updateAndDrawUnits(Canvas c) {
        // Slots 0 to 9 are scanned; a slot counts as occupied when its hero id is 0 or more.
        int[] drawOrder = new int[10];
        int aliveCount = 0;
        int i = 0;
        for (i = 0; i < 10; i++) {
            if (state.heroes[i].id >= 0) {
                // Only slots 6 and up move, and only in battle states 1 and 2. They step 8 pixels
                // per call toward targetX and are clamped so they stop exactly on it. Speed
                // therefore depends on how often this method runs. moveState is 2 while moving and
                // drops back to 1 on arrival only if it was 2.
                if ((state.battleState == 1) || (state.battleState == 2)) {
                    if (i >= 6) {
                        if (state.heroes[i].posX > state.heroes[i].targetX) {
                            state.heroes[i].moveState = 2;
                            state.heroes[i].posX -= 8;
                            if (state.heroes[i].posX < state.heroes[i].targetX) {
                                state.heroes[i].posX = state.heroes[i].targetX;
                            }
                        }
                        else if (state.heroes[i].posX < state.heroes[i].targetX) {
                            state.heroes[i].moveState = 2;
                            state.heroes[i].posX += 8;
                            if (state.heroes[i].posX > state.heroes[i].targetX) {
                                state.heroes[i].posX = state.heroes[i].targetX;
                            }
                        }
                        else if (state.heroes[i].moveState == 2) {
                            state.heroes[i].moveState = 1;
                        }
                    }
                }
                aliveCount++;
            }
            // drawOrder holds every slot, occupied or not; the sort below pulls occupied ones to
            // the front.
            drawOrder[i] = i;
        }
        if (aliveCount > 0) {
            // This is a selection sort interleaved with drawing. Position i is final before it is
            // drawn, because later steps only swap in an occupied slot with a smaller posY, or
            // replace an empty slot. After aliveCount passes every occupied slot has been drawn
            // once, in ascending posY.
            for (i = 0; i < aliveCount; i++) {
                // Order living units by y so that units further down are drawn on top
                for (int j = i + 1; j < 10; j++) {
                    if ((state.heroes[drawOrder[j]].id >= 0) &&
                            ((state.heroes[drawOrder[j]].posY < state.heroes[drawOrder[i]].posY) || (state.heroes[drawOrder[i]].id < 0))) {
                        int temp = drawOrder[i];
                        drawOrder[i] = drawOrder[j];
                        drawOrder[j] = temp;
                    }
                }
                int idx = drawOrder[i];
                // moveState 20 or more hides the unit. States other than 1 to 6 leave frame as it
                // was.
                if (state.heroes[idx].moveState < 20) {
                    if (state.heroes[idx].moveState == 1) {
                        // Idle units alternate frames 0 and 1 over a cycle of type * 3 + 10 ticks,
                        // offset by slot so units do not switch together. Example: type 1 gives
                        // 13, so frame 0 while (screenFrame + idx) % 13 is 0..5 and frame 1 for 6..12.
                        // backdropMode 1 holds frame 0.
                        int cycle = state.heroes[idx].type * 3 + 10;
                        if ((state.screenFrame + idx) % cycle < cycle / 2 || state.backdropMode == 1) {
                            state.heroes[idx].frame = 0;
                        }
                        else {
                            state.heroes[idx].frame = 1;
                        }
                    }
                    else if (state.heroes[idx].moveState == 2) {
                        // States 2 and 3 flip between two frames on each draw (2/3 and 4/5).
                        // Coming from any other frame they start on 3 or 4.
                        if (state.heroes[idx].frame != 3) {
                            state.heroes[idx].frame = 3;
                        }
                        else {
                            state.heroes[idx].frame = 2;
                        }
                    }
                    else if (state.heroes[idx].moveState == 3) {
                        if (state.heroes[idx].frame != 4) {
                            state.heroes[idx].frame = 4;
                        }
                        else {
                            state.heroes[idx].frame = 5;
                        }
                    }
                    else if (state.heroes[idx].moveState == 4) {
                        state.heroes[idx].frame = 0;
                    }
                    else if (state.heroes[idx].moveState == 5) {
                        state.heroes[idx].frame = 6;
                    }
                    else if (state.heroes[idx].moveState == 6) {
                        state.heroes[idx].frame = 7;
                    }
                    drawUnit(c, idx, 0);
                }
            }
        }
    }

    private void drawBattleBackground(Canvas c) {
        int areaY;
        int height;
        // battleState 3 keeps rows 50..69 for the banner, so the cleared area starts at 70. Both
        // variants end at y 236.
        if (state.battleState == 3) {
            areaY = 70;
            height = 166;
        } else {
            areaY = 50;
            height = 186;
        }

        // A flash (fadeMode 1 or 2) fills the area for one frame and sets 10. The next frame sets
        // 0 and marks dirty, so the full panel redraw runs right after the flash.
        if (state.fadeMode == 10) {
            state.fadeMode = 0;
            state.dirty = 1;
        }

        if (state.fadeMode == 0) {
            switch (state.backdropMode) {
                case 0:
                    // The centre strip 84..156 is refilled every frame except in battle state 1
                    // when nothing is dirty. The side strips below are filled every frame.
                    if ((state.battleState != 1) || (state.dirty != 0)) {
                        fillRect(c, 84, 85, 72, 116, state.groundRed, state.groundGreen, state.groundBlue);
                    }
                    if (state.dirty != 0) {
                        // Layout 1 swaps the two halves and draws each with Palette.MIRROR, the flag
                        // used for mirrored units; other layouts use flag 0.
                        if (state.layoutStep == 1) {
                            drawImage(c, state.extraImageId1, 120, 201, Palette.MIRROR);
                            drawImage(c, state.extraImageId2, 0, 201, Palette.MIRROR);
                        } else {
                            drawImage(c, state.extraImageId1, 0, 201, 0);
                            drawImage(c, state.extraImageId2, 120, 201, 0);
                        }
                        if ((state.battleState == 1) && ((state.battleMenuMode == 1) || (state.battleMenuMode == 3) || (state.battleMenuMode == 4) || (state.battleMenuMode == 5))) {
                            Rect clip = new Rect(0,0,240,320);
                            int textColor = Color.rgb(250, 250, 250);
                            drawImageSprite(c, 276, 4, 212, 39, 24, 0, 127, 1);
                            drawByteText(c, LogicConstants.encodedText79, 11, 218, clip, textColor);
                        }

                        if ((state.battleState == 1) && (state.battleMenuMode == 0) && ((state.fightPhase == 0) || (state.fightPhase == -1) || (state.fightPhase == 2))) {
                            Rect clip = new Rect(0,0,240,320);
                            int textColor = Color.rgb(250, 250, 250);
                            int outlineColor = Color.rgb(0, 0, 0);
                            drawImageSprite(c, 276, 197, 212, 39, 24, 0, 127, 1);
                            if ((state.fightPhase == 0) || (state.fightPhase == -1)) {
                                drawOutlinedText(c, LogicConstants.encodedText108, 203, 218, clip, textColor, outlineColor);
                            } else {
                                drawOutlinedText(c, LogicConstants.encodedText109, 203, 218, clip, textColor, outlineColor);
                            }
                        }

                        // This banner (black lines at 50 and 69, coloured lines at 51 and 68, fill
                        // from 45 to 195, end images at 0 and 195) is repeated in backdropMode cases 1
                        // and 2. Keep all three copies alike.
                        if (state.battleState == 3) {
                            drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                            drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                            drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                            drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                            fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                            drawImage(c, 203, 0, 52, Palette.MIRROR);
                            drawImage(c, 203, 195, 52, 0);
                        }
                        else if (state.layoutStep == 1) {
                            drawImage(c, state.extraImageId3, 120, 50, Palette.MIRROR);
                            drawImage(c, state.extraImageId4, 0, 50, Palette.MIRROR);
                        } else {
                            drawImage(c, state.extraImageId3, 0, 50, 0);
                            drawImage(c, state.extraImageId4, 120, 50, 0);
                        }
                    }
                    if ((state.battleState == 3) || (state.dirty != 0)) {
                        if (state.layoutStep == 1) {
                            drawImage(c, state.extraImageId5, 120, 70, Palette.MIRROR);
                            drawImage(c, state.extraImageId6, 0, 70, Palette.MIRROR);
                        }
                        else {
                            drawImage(c, state.extraImageId5, 0, 70, 0);
                            drawImage(c, state.extraImageId6, 120, 70, 0);
                        }
                    }

                    fillRect(c, 0, 85, 84, 116, state.groundRed, state.groundGreen, state.groundBlue);
                    fillRect(c, 156, 85, 84, 116, state.groundRed, state.groundGreen, state.groundBlue);
                    switch (state.layoutStep) {
                        case 0:
                            drawImageAt(c, state.extraImageId7, 8, 87, 0);
                            drawImageAt(c, state.extraImageId7, 189, 174, 0);
                            drawImageAt(c, state.extraImageId8, 1, 186, 0);
                            drawImageAt(c, state.extraImageId8, 120, 75, 0);
                            break;
                        case 1:
                            drawImageAt(c, state.extraImageId8, 8, 87, 0);
                            drawImageAt(c, state.extraImageId8, 189, 174, 0);
                            drawImageAt(c, state.extraImageId7, 30, 186, 0);
                            drawImageAt(c, state.extraImageId7, 120, 75, 0);
                            break;
                        case 2:
                            drawImageAt(c, state.extraImageId7, 139, 80, 0);
                            drawImageAt(c, state.extraImageId8, 184, 175, 0);
                            break;
                    }

                    if (state.effectCountA > 0) {
                        // The image id is 239 plus the count, so a count of 1 shows image 240.
                        // spawnEffect fires on two consecutive ticks every 200, and only when
                        // screenFrame lands exactly on those residues. Side B runs 10 ticks later.
                        drawImageAt(c, state.effectCountA + 239, 190, 92, 0);
                        if (state.screenFrame % 200 == 0) {
                            spawnEffect(190, 95, 6, 0);
                        }
                        if (state.screenFrame % 200 == 1) {
                            spawnEffect(205, 95, 6, 0);
                        }
                    }
                    if (state.effectCountB > 0) {
                        drawImageAt(c, state.effectCountB + 239, 20, 92, Palette.MIRROR);
                        if (state.screenFrame % 200 == 10) {
                            spawnEffect(38, 95, 6, 0);
                        }
                        if (state.screenFrame % 200 == 11) {
                            spawnEffect(23, 95, 6, 0);
                        }
                    }
                    break;
                case 1:
                    if ((state.replayMode == 1) && (state.battleState == 3)) {
                        drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                        drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                        drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                        drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                        fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                        drawImage(c, 203, 0, 52, Palette.MIRROR);
                        drawImage(c, 203, 195, 52, 0);
                    }
                    fillRect(c, 0, areaY, 240, height, 0, 0, 0);
                    break;
                case 2:
                    // The green channel rises by 2 per frame and is capped at 100; from 0 that
                    // takes 50 frames.
                    if (state.fadeAlpha < 100) {
                        state.fadeAlpha += 2;
                        if (state.fadeAlpha > 100) {
                            state.fadeAlpha = 100;
                        }
                    }

                    fillRect(c, 0, areaY, 240, height, 0, state.fadeAlpha, 0);
                    if ((state.replayMode == 1) && (state.battleState == 3)) {
                        drawLine(c, 0, 50, 240, 50, 0, 0, 0);
                        drawLine(c, 0, 69, 240, 69, 0, 0, 0);
                        drawLine(c, 0, 51, 240, 51, 138, 0, 217);
                        drawLine(c, 0, 68, 240, 68, 138, 0, 217);
                        fillRect(c, 45, 52, 150, 16, 0, 53, 75);
                        drawImage(c, 203, 0, 52, Palette.MIRROR);
                        drawImage(c, 203, 195, 52, 0);
                    }
                    break;
            }
        }
        else if (state.fadeMode == 1) {
            fillRect(c, 0, areaY, 240, height, 220, 220, 220);
            state.fadeMode = 10;
        }
        else if (state.fadeMode == 2) {
            fillRect(c, 0, areaY, 240, height, 250, 0, 0);
            state.fadeMode = 10;
        }
    }

    private void drawHealthBar(Canvas c, int idx)
    {
        // The white frame is 30x9, starting one pixel left of posX and six above posY. The
        // 28-pixel hp row sits at posY - 5 and the mp row at posY - 1, each 3 high.
        fillRect(c, state.heroes[idx].posX - 1, state.heroes[idx].posY - 6, 30, 9, 250, 250, 250);
        drawLine(c, state.heroes[idx].posX, state.heroes[idx].posY + 1, state.heroes[idx].posX + 28, state.heroes[idx].posY + 1, 250, 250, 250);

        fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 5, 28, 3, 0, 0, 0);
        fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 1, 28, 3, 0, 0, 0);

        if (state.heroes[idx].maxHp > 0) {
            // Integer division truncates, and the width is capped at 28. maxHp 0 skips the bar
            // instead of dividing by zero. Example: hp 50 of 120 gives 1400 / 120 = 11 pixels.
            int hpWidth = state.heroes[idx].hp * 28 / state.heroes[idx].maxHp;
            if (hpWidth > 28) {
                hpWidth = 28;
            }
            fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 5, hpWidth, 3, 255, 0, 0);
        }

        if (state.heroes[idx].maxMp > 0) {
            int mpWidth = state.heroes[idx].mp * 28 / state.heroes[idx].maxMp;
            if (mpWidth > 28) {
                mpWidth = 28;
            }
            fillRect(c, state.heroes[idx].posX, state.heroes[idx].posY - 1, mpWidth, 3, 0, 0, 230);
        }

    }

    private void drawStatusIcons(Canvas canvas) {
        // Ten hero slots. Icons for slots 0–5 are stacked leftwards from the hero, and icons for
        // slots 6–9 rightwards.
        for (int index = 0; index < 10; index++) {
            // A zero or negative flag value, or a hero with no hp left, draws no icons at all.
            if (!(this.state.heroes[index].statusFlags <= 0 || this.state.heroes[index].hp <= 0)) {
                // Horizontal distance of the next icon from the hero
                int iconOffset;
                if ((this.state.heroes[index].statusFlags & 1) != 0) {
                    // The bounce runs over eight screenFrame ticks: (screenFrame/2)%4 gives 0,1,2,3, then 3
                    // is folded to 1 and 1 is subtracted, giving -1,0,1,0 pixels.
                    int bob = (this.state.screenFrame / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - 6) - 14, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 12, 0, 0, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + 6, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 12, 0, 0, 0);
                    }
                    // Six pixels of gap plus this icon's 14 pixel width. The next icon starts 20
                    // pixels from the hero.
                    iconOffset = 20;
                } else {
                    iconOffset = 6;
                }
                if ((this.state.heroes[index].statusFlags & 2) != 0) {
                    // Each later icon adds one more tick to screenFrame, so neighbouring icons bob out
                    // of step rather than together.
                    int bob = ((this.state.screenFrame + 1) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        // On the left side the icon's own width is subtracted as well, so its
                        // right edge sits at iconOffset from the hero.
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 17), this.state.heroes[index].posY + this.state.viewShiftY + bob, 17, 18, 0, 14, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 17, 18, 0, 14, 0);
                    }
                    iconOffset += 17;
                }
                if ((this.state.heroes[index].statusFlags & 4) != 0) {
                    int bob = ((this.state.screenFrame + 2) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 16), this.state.heroes[index].posY + this.state.viewShiftY + bob, 16, 13, 0, 31, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 16, 13, 0, 31, 0);
                    }
                    iconOffset += 16;
                }
                if ((this.state.heroes[index].statusFlags & 8) != 0) {
                    int bob = ((this.state.screenFrame + 3) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 14), this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 15, 0, 47, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 15, 0, 47, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 16) != 0) {
                    int bob = ((this.state.screenFrame + 4) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 14), this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 19, 0, 61, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 19, 0, 61, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 32) != 0) {
                    int bob = ((this.state.screenFrame + 5) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 14), this.state.heroes[index].posY + this.state.viewShiftY + bob, 15, 15, 0, 75, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 15, 15, 0, 75, 0);
                    }
                    iconOffset += 14;
                }
                if ((this.state.heroes[index].statusFlags & 64) != 0) {
                    int bob = ((this.state.screenFrame + 6) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 14), this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 18, 0, 90, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 18, 0, 90, 0);
                    }
                    iconOffset += 14;
                }
                // This is the last icon, so iconOffset is not advanced after it.
                if ((this.state.heroes[index].statusFlags & 128) != 0) {
                    int bob = ((this.state.screenFrame + 7) / 2) % 4;
                    if (bob == 3) {
                        bob = 1;
                    }
                    bob--;
                    if (index < 6) {
                        drawImageSprite(canvas, 226, (this.state.heroes[index].posX + 11 + this.state.viewShiftX - iconOffset - 14), this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 18, 0, 104, 0);
                    } else {
                        drawImageSprite(canvas, 226, this.state.heroes[index].posX + 11 + this.state.viewShiftX + iconOffset, this.state.heroes[index].posY + this.state.viewShiftY + bob, 14, 18, 0, 104, 0);
                    }
                }
            }
        }
    }

    private void drawTurnOverlay(Canvas canvas) {
        // Battle turn overlay with the countdown panel
        if (this.state.battleState == 1 || this.state.battleState == 2) {
            // Draw health bar of relevant heroes during different battle phases
            if (this.state.battleMenuMode == 1 || this.state.battleMenuMode == 3 || this.state.battleMenuMode == 4 || this.state.battleMenuMode == 5) {
                drawHealthBar(canvas, this.state.heroIndex);
                if (this.state.targetIndex < 6) {
                    drawHealthBar(canvas, this.state.targetIndex);
                    if (this.state.battleState == 1 && (this.state.fightPhase == 0 || this.state.fightPhase == -1)) {
                        // The pointer slides 0–5 pixels towards the target as screenFrame cycles
                        // through %6.
                        drawImageAt(canvas, 220, this.state.heroes[this.state.targetIndex].posX + 25 - this.state.screenFrame % 6, this.state.heroes[this.state.targetIndex].posY + 17, 0);
                    }
                } else {
                    drawHealthBar(canvas, this.state.targetIndex);
                    if (this.state.battleState == 1 && (this.state.fightPhase == 0 || this.state.fightPhase == -1)) {
                        // Enemy-side targets get the mirrored pointer, placed left of the hero and
                        // sliding the opposite way.
                        drawImageAt(canvas, 220, this.state.heroes[this.state.targetIndex].posX - 13 + this.state.screenFrame % 6, this.state.heroes[this.state.targetIndex].posY + 17, Palette.MIRROR);
                    }
                }
            } else if (this.state.battleMenuMode == 0 && this.state.screenFrame > 10) {
                for (int i = 0; i < 10; ++i) {
                    // Unlike the status icons, a zero flag value still gets a bar here. Only
                    // negative flags or no hp are skipped.
                    if (this.state.heroes[i].statusFlags >= 0 && this.state.heroes[i].hp > 0) {
                        drawHealthBar(canvas, i);
                    }
                }
                drawImageAt(canvas, 220, this.state.heroes[this.state.heroIndex].posX - 13, this.state.heroes[this.state.heroIndex].posY + 17, Palette.MIRROR);
            }
            // Calculate remaining seconds
            short remainingSecs;
            if (this.state.battleState == 2) {
                // Phase 2 counts down 40 seconds from deadlineTwo, and phase 1 counts down 60 from
                // deadlineOne. For example, 25,300 ms elapsed in phase 1 gives 60 - 25 = 35.
                remainingSecs = (short) (40L - (System.currentTimeMillis() - this.state.waitStartTime) / 1000L);
            } else {
                remainingSecs = (short) (60L - (System.currentTimeMillis() - this.state.lastUpdate) / 1000L);
            }
            // While replayMode is 1 the countdown shows 0 regardless of elapsed time.
            if (this.state.replayMode == 1) {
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
                drawImageSprite(canvas, 202, dx, dy, 73, this.state.panelSlide, Palette.MIRROR, 0, 0);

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
                        if (!this.state.awaitingReply) {
                            // While awaitingReply is set, phase 1 shows the name and label without the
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
							drawImageSprite(g,204, state.effects[i].x-22+state.offsetX, state.effects[i].y+state.offsetY, 22, 18,  Palette.MIRROR,0,0);
						else
							drawImageSprite(g,204, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 22, 18,  0,0,0);
					}
					else if(state.effects[i].facing!=0)
						drawImageSprite(g,204, state.effects[i].x-10-15+state.offsetX, state.effects[i].y+state.offsetY, 15, 22,  Palette.MIRROR,23,0);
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
					int cropTop=0;
					// 裁掉y=70以上的部分
					if(state.effects[i].y-70+state.offsetY<70){
						// Example: if y+offsetY is 120, the top is 50 and cropTop is 20. The strip is
						// then drawn from screen row 70 with height 51, starting at source row 20,
						// so the part left on screen stays aligned with the uncropped image.
						cropTop=70-(state.effects[i].y-70+state.offsetY);
					}
					// Four cells from one strip 71 rows tall. Mirrored cells use the same screen x
					// as unmirrored ones, so they flip in place.
					switch(state.effects[i].frame){
					case 1:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 36, 71-cropTop,  Palette.MIRROR,0,cropTop);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 36, 71-cropTop,  0,0,cropTop);
						}
						break;
					case 2:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 34, 71-cropTop,  Palette.MIRROR, 35,cropTop);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-18+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 34, 71-cropTop,  0,35,cropTop);
						}
						break;
					case 3:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-11+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 17, 71-cropTop,  Palette.MIRROR,69,cropTop);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-11+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 17, 71-cropTop,  0,69,cropTop);
						}
						break;
					case 4:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,205, state.effects[i].x-7+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 10, 71-cropTop,  Palette.MIRROR, 86,cropTop);
						}
						else{
							drawImageSprite(g,205, state.effects[i].x-7+state.offsetX, state.effects[i].y-70+state.offsetY+cropTop, 10, 71-cropTop,  0,86,cropTop);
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
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-30, state.effects[i].y+state.offsetY-32, 66, 68,  Palette.MIRROR,26,0);
						break;
					case 5:
						// The two pieces swap sides from frame 1 (x-23 and x instead of x and
						// x-26), because the whole image is mirrored.
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX-23, state.effects[i].y+state.offsetY-16, 23, 37,  Palette.MIRROR,0,0);
						drawImageSprite(g,215,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-18, 26, 31,  Palette.MIRROR,0,37);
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
						drawImageAt(g,222, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY,  Palette.MIRROR);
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
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+10, 26, 28,  Palette.MIRROR,26,0);
						break;
					case 5:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+5, 26, 28,  0,52,0);
						break;
					case 6:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 26, 28,  Palette.MIRROR,52,0);
						break;
					case 7:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-5, 26, 28,  0,78,0);
						break;
					case 8:
						drawImageSprite(g,216, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY-10, 26, 28,  Palette.MIRROR,78,0);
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
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-20, state.effects[i].y+state.offsetY, 20, 12,  Palette.MIRROR,0,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY, 20, 12,  0,0,0);
						}
						break;
					case 2:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-23, state.effects[i].y+state.offsetY, 20, 12,  Palette.MIRROR,0,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+3, state.effects[i].y+state.offsetY, 20, 12,  0,0,0);
						}
						break;
					case 3:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-25, state.effects[i].y+state.offsetY, 20, 12,  Palette.MIRROR,20,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+5, state.effects[i].y+state.offsetY, 20, 12,  0,20,0);
						}
						break;
					case 4:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-28, state.effects[i].y+state.offsetY, 20, 12,  Palette.MIRROR,20,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+8, state.effects[i].y+state.offsetY, 20, 12,  0,20,0);
						}
						break;
					case 5:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-38, state.effects[i].y+state.offsetY, 11, 12,  Palette.MIRROR,40,0);
						}
						else{
							drawImageSprite(g,217, state.effects[i].x+state.offsetX+18, state.effects[i].y+state.offsetY, 11, 12,  0,40,0);
						}
						break;
					case 6:
						if(state.effects[i].facing!=0){
							drawImageSprite(g,217, state.effects[i].x+state.offsetX-40, state.effects[i].y+state.offsetY-3, 9, 12,  Palette.MIRROR,51,0);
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
					int cropTop=0;
					switch(state.effects[i].frame){
					case 1:
						if(state.effects[i].y-17+state.offsetY<70){
							cropTop=70-(state.effects[i].y-17+state.offsetY);
						}
						// The source y is cropTop plus the row where the cell starts in the sheet. For
						// example, frame 2's cell starts at row 24, so 24 is added there.
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+cropTop, 16, 23-cropTop,  0,46,cropTop+0);
						break;
					case 2:
						if(state.effects[i].y-14+state.offsetY<70){
							cropTop=70-(state.effects[i].y-14+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-14+cropTop, 21, 20-cropTop,  0,45,cropTop+24);
						break;
					case 3:
						if(state.effects[i].y-35+state.offsetY<70){
							cropTop=70-(state.effects[i].y-35+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-35+cropTop, 20, 40-cropTop,  0,25,cropTop+2);
						break;
					case 4:
						if(state.effects[i].y-37+state.offsetY<70){
							cropTop=70-(state.effects[i].y-37+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+14, state.effects[i].y+state.offsetY-37+cropTop, 25, 44-cropTop,  0,0,cropTop+0);
						break;
					case 5:
						if(state.effects[i].y-35+state.offsetY<70){
							cropTop=70-(state.effects[i].y-35+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-35+cropTop, 20, 40-cropTop,  Palette.MIRROR,25,cropTop+2);
						break;
					case 7:
						if(state.effects[i].y-14+state.offsetY<70){
							cropTop=70-(state.effects[i].y-14+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-14+cropTop, 21, 20-cropTop,  Palette.MIRROR,45,cropTop+24);
						break;
					case 9:
						if(state.effects[i].y-17+state.offsetY<70){
							cropTop=70-(state.effects[i].y-17+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+cropTop, 16, 23-cropTop,  0,46,cropTop+0);
						break;
					case 11:
						if(state.effects[i].y-17+state.offsetY<70){
							cropTop=70-(state.effects[i].y-17+state.offsetY);
						}
						drawImageSprite(g,221, state.effects[i].x+state.offsetX+10, state.effects[i].y+state.offsetY-17+cropTop, 16, 23-cropTop,  Palette.MIRROR,46,cropTop+0);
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
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-4, state.effects[i].y+state.offsetY, 35, 30,  Palette.MIRROR,38,0);
						break;
					case 5:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY-8, 29, 23,  0,111,0);
						break;
					case 6:
						drawImageSprite(g,218,  state.effects[i].x+state.offsetX-5, state.effects[i].y+state.offsetY-12, 29, 23,  Palette.MIRROR,111,0);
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
						drawImageSprite(g,225,  state.effects[i].x+state.offsetX, state.effects[i].y+state.offsetY+3, 24, 35,  Palette.MIRROR,62,0);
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
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+state.offsetY, 30, 31,  Palette.MIRROR,31,0);
						break;
					case 3:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y-5+state.offsetY, 30, 43,  0,61,0);
						break;
					case 4:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y-5+state.offsetY, 30, 43,  Palette.MIRROR,61,0);
						break;
					case 5:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+8+state.offsetY, 30, 31,  0,31,0);
						break;
					case 6:
						drawImageSprite(g,214, state.effects[i].x-2+state.offsetX, state.effects[i].y+8+state.offsetY, 30, 31,  Palette.MIRROR,31,0);
						// On frame 6 the main cell is drawn with three extra pieces at once. The
						// two 20x15 side pieces face opposite ways, on either side of x.
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+13+state.offsetY, 9, 7,  0,11,19);
						drawImageSprite(g,214, state.effects[i].x-9+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  Palette.MIRROR,91,0);
						drawImageSprite(g,214, state.effects[i].x+16+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  0,91,0);
						break;
					case 7:
						drawImageSprite(g,214, state.effects[i].x+9+state.offsetX, state.effects[i].y+10+state.offsetY, 9, 7,  0,11,19);
						// In frame 7 the side pieces switch to the cell 15 rows lower in the
						// sheet.
						drawImageSprite(g,214, state.effects[i].x-9+state.offsetX, state.effects[i].y-4+state.offsetY, 20, 15,  Palette.MIRROR,91,15);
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
							drawImageAt(g,219,120,100, Palette.MIRROR);
							drawImageAt(g,219,103,132, Palette.ROTATE_180);
						}
						else{
							drawLine(g,128,89,110,98, 163,188,211);
							drawLine(g,119,108,92,124, 163,188,211);
							drawLine(g,151,113,134,123, 163,188,211);
							drawLine(g,144,131,95,159, 163,188,211);
							drawLine(g,135,152,113,164, 163,188,211);
							drawImageAt(g,219,120,100, Palette.MIRROR);
							drawImageAt(g,219,137,132, Palette.ROTATE_180);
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
							drawImageAt(g,219,103,83, Palette.MIRROR);
							drawImageAt(g,219,151,117, Palette.ROTATE_180);
						}
						else{
							drawLine(g,150,96,120,106, 163,188,211);
							drawLine(g,143,105,94,134, 163,188,211);
							drawLine(g,141,130,85,161, 163,188,211);
							drawLine(g,168,135,132,150, 163,188,211);
							drawLine(g,134,161,120,169, 163,188,211);
							drawLine(g,199,124,162,146, 163,188,211);
							drawImageAt(g,219,158,117, 0);
							drawImageAt(g,219,137,83, Palette.MIRROR);
							drawImageAt(g,219,89,117, Palette.ROTATE_180);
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
							drawImageAt(g,219,157,155, Palette.MIRROR);
							drawImageAt(g,219,76,111, Palette.ROTATE_180);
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
							drawImageAt(g,219,83,155, Palette.MIRROR);
							drawImageAt(g,219,164,111, Palette.ROTATE_180);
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
							drawImageAt(g,219,107,140, Palette.MIRROR);
							drawImageAt(g,219,80,108, Palette.ROTATE_180);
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
							drawImageAt(g,219,133,140, Palette.MIRROR);
							drawImageAt(g,219,160,108, Palette.ROTATE_180);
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

	// ── Effect / damage helpers ───────────────────────────────────────────────

	private void spawnEffect(int x, int y, int effectType, int facing) {
		// Takes the first of 10 slots with frame 0. When all are busy the effect is dropped with
		// no signal. Arguments are narrowed to short.
		for (int i = 0; i < 10; i++) {
            if (state.effects[i].frame == 0) {
                state.effects[i].x = (short) x;
                state.effects[i].y = (short) y;
                state.effects[i].type = (short) effectType;
                state.effects[i].facing = (short) facing;
                state.effects[i].frame = 1;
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
                int glyphSlot = 0;
                if (state.damageNumbers[a].value > 0) imgId = 211;
                if (state.damageNumbers[a].value < 0) {
                    // Lift is timer * 4: 4, then 8, then settles at 5 from timer 3 on.
                    int minusY = state.damageNumbers[a].timer * 4;
					if (minusY > 8) minusY = 5;
                    drawImageSprite(c, imgId, state.damageNumbers[a].x + state.viewShiftX, state.damageNumbers[a].y + state.viewShiftY - minusY, 9, 11, 0, 90, 0);
					glyphSlot = 1;
                }
				boolean skippingZeros = true;
				for (int b = 0; b < 6; b++) {
                    if (state.damageNumbers[a].digits[b] != 0 || !skippingZeros) {
                        // Each later glyph subtracts 4 more, so glyphs rise in a staggered wave.
                        // The clamp turns a lift above 8 into 5, e.g. timer 3 gives 12, which
                        // becomes 5.
                        int digitLift = state.damageNumbers[a].timer * 4 - glyphSlot * 4;
						if (digitLift > 8) { digitLift = 5; }
						skippingZeros = false;
						// Draw digit b, skipping leading zeros
                        drawImageSprite(c, imgId, (glyphSlot * 9) + state.damageNumbers[a].x + state.viewShiftX, state.damageNumbers[a].y + state.viewShiftY -  digitLift, 9, 11, 0, 9 * state.damageNumbers[a].digits[b], 0);
						glyphSlot++;
					}
				}
			} else {
                // A zero value draws image 209 instead of digits, rising 2 px per frame up to 6.
                int zeroLift = state.damageNumbers[a].timer * 2;
				if (zeroLift > 6) zeroLift = 6;
				// Draw image 209 at (x + viewShiftX, y - zeroLift, 0)
                drawImageAt(c, 209, state.damageNumbers[a].x + state.viewShiftX, state.damageNumbers[a].y - zeroLift, 0);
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
		for (int a = 0; a < state.roundActions[state.actionIndex].subCount; a++) {
            short defenderId = (short) state.roundActions[state.actionIndex].subItems[a].subHeroIndex;
            // Digits are reset on every call, so slots before the first significant digit stay
            // zero and drawDamageNumbers skips them as leading zeros.
            state.damageNumbers[a].digits = new short[6];
            // Only units with a change, or units in another group of six than the position
            if (state.roundActions[state.actionIndex].subItems[a].subHpChange != 0
                    || state.roundActions[state.actionIndex].attackerIndex / 6 != state.roundActions[state.actionIndex].subItems[a].subHeroIndex / 6) {
                state.damageNumbers[a].value = state.roundActions[state.actionIndex].subItems[a].subHpChange;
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
                state.damageNumbers[a].x = (short) (state.heroes[defenderId].x + 12 - totalW / 2);
                state.damageNumbers[a].y = (short) (state.heroes[defenderId].y - 10);
                state.damageNumbers[a].timer = 1;
                // HP is clamped to [0, maxHp]. Effect 13 spawns whenever the result is at or below
                // zero, even if the hero was already at 0.
                state.heroes[defenderId].hp += state.damageNumbers[a].value;
                if (state.heroes[defenderId].hp > state.heroes[defenderId].maxHp) {
                    state.heroes[defenderId].hp = state.heroes[defenderId].maxHp;
                } else if (state.heroes[defenderId].hp <= 0) {
                    state.heroes[defenderId].hp = 0;
                    spawnEffect(state.heroes[defenderId].x, state.heroes[defenderId].y, 13, 0);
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
                    iconX = state.heroes[state.buffIcons[a].slot].x - 5 + state.viewShiftX;
                    iconY = state.heroes[state.buffIcons[a].slot].y + 22 + state.viewShiftY;
                    drawImageSprite(c, 224, iconX, iconY, 11, 14, 0, state.screenFrame % 2 * 11, 0);
				} else {
                    iconX = state.heroes[state.buffIcons[a].slot].x + 15 + state.viewShiftX;
                    iconY = state.heroes[state.buffIcons[a].slot].y + 22 + state.viewShiftY;
                    drawImageSprite(c, 224, iconX, iconY, 11, 14, 0, state.screenFrame % 2 * 11, 0);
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
	private static byte[] getSkillName(int id) {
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
            // Scrolls so the defender's spriteX lands at 120. For spriteX 200, viewShiftX becomes
            // -80.
            state.viewShiftX = (short) (-(defender.spriteX - 120));
        } else if (state.phase > 50 && state.phase <= 80) {
            // Phases 51 to 80 alternate the two line sets on odd and even phases.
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
				for (int a = 0; a < state.roundActions[state.actionIndex].subCount; a++) {
                    if (state.roundActions[state.actionIndex].subItems[a].subHpChange < 0) {
                        short defenderId = (short) state.roundActions[state.actionIndex].subItems[a].subHeroIndex;
                        // Only heroes still alive get status 6 here.
                        if (state.heroes[defenderId].hp > 0) state.heroes[defenderId].status = 6;
                        // Hero index 0 also passes the status to the defender object when the ids
                        // match, so both copies agree.
                        if (defenderId == 0 && defender.id == state.heroes[defenderId].id) defender.status = 6;
					}
				}
            } else if (state.phase == 80) {
				for (int a = 0; a < state.roundActions[state.actionIndex].subCount; a++) {
                    if (state.roundActions[state.actionIndex].subItems[a].subHpChange < 0) {
                        short defenderId = (short) state.roundActions[state.actionIndex].subItems[a].subHeroIndex;
                        state.heroes[defenderId].status = 6;
                        spawnEffect(state.heroes[defenderId].spriteX, state.heroes[defenderId].spriteY, 9, 0);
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
            state.viewShiftX = 0;
			attacker.status = 1;
		}
	}

   // Advances the current battle action one step, driven by the phase counter.
   private void drawActionFrame(Canvas canvas, Rect viewport, int viewOffsetY, HeroData attacker, HeroData target) {
      // Every finishing step sets phase to 1000, so this guard makes each action's last step,
      // applyDamage included, run once.
      if(this.state.phase >= 1000) {
         return;
      }

      // Phase 1 only shows the acting unit's label. backdropMode stays 1 until a finishing step sets it
      // back to 0.
      if(this.state.phase == 1) {
         Game_Canvas.drawCenteredText(canvas, this.state.roundActions[this.state.actionIndex].slotName, viewport, viewOffsetY);
         this.state.backdropMode = 1;
         return;
      }

      // Scroll the view toward the attacker
      if(this.state.phase < 30) {
         // The view offset moves 10 per call toward -(attacker.x - 120) and is clamped so it never
         // overshoots. An attacker at 300 gives -180, reached from 0 in 18 calls. The jump to 30
         // happens only on a later call, once the offset already matches.
         if((this.state).viewShiftX > -(attacker.x - 120)) {
            (this.state).viewShiftX -= 10;
            if((this.state).viewShiftX < -(attacker.x - 120)) {
               (this.state).viewShiftX = (short)-(attacker.x - 120);
            }
         }
         else if((this.state).viewShiftX < -(attacker.x - 120)) {
            (this.state).viewShiftX += 10;
            if((this.state).viewShiftX > -(attacker.x - 120)) {
               (this.state).viewShiftX = (short)-(attacker.x - 120);
            }
         }
         else {
            this.state.phase = 30;
         }

         return;
      }

      // Phase 31 spawns effect type 3 at the attacker. Phase 30 itself falls through to the
      // switch.
      if(this.state.phase == 31) {
         spawnEffect(attacker.x + 11, attacker.y + 16, 3, 0);
         return;
      }

      // Phases 30 and 32 to 49 also reach this switch. Kinds 3 and 13 start their scroll there,
      // kind 9 walks the attacker home and kind 14 hands every call to updateStage. The other
      // kinds wait for their first fixed phase.
      switch(this.state.roundActions[this.state.actionIndex].slotValue) {
      case 1:
         // Side 6 and above uses the mirrored layout: the attacker lands 60 to the left of the
         // target instead of the right, and the slash lines cover different x ranges. Only this
         // side gets the extra type 7 effect.
         if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
            // Phase 50 snaps the view straight onto the target, centred at 120, with no easing.
            if(this.state.phase == 50) {
               (this.state).viewShiftX = (short)-(target.x - 120);
               drawLine(canvas, 130, target.y + 20, 190, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 51) {
               // tabRowHeight drops to 1 here and goes back to 10 at phase 66.
               this.state.tabRowHeight = 1;
            }
            else if(this.state.phase == 52) {
              drawLine(canvas, 90, target.y + 20, 190, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 53) {
            	drawLine(canvas, 60, target.y + 20, 150, target.y + 20, 250, 250, 250);
            }
            else if(this.state.phase == 54) {
               // The attacker jumps beside the target, and both switch to modes 3 and 6 in the
               // same call that spawns the hit effects.
               attacker.x = (short)(target.x - 60);
               attacker.y = target.y;
               attacker.mode = 3;
               target.mode = 6;
               spawnEffect(attacker.x + 10, attacker.y + 7, 1, 0);
               spawnEffect(target.x + 15, target.y + 7, 1, 1);
               spawnEffect(attacker.x + 11, attacker.y + 30, 7, 0);
            }
            else if(this.state.phase == 66) {
               (this.state).backdropMode = 0;
               (this.state).viewShiftX = 0;
               this.state.tabRowHeight = 10;
            }
            else if(this.state.phase == 70) {
               // Phases 55 to 65 and 67 to 69 do nothing in this kind. At 70 the attacker goes
               // back to its home position.
               attacker.x = attacker.homeX;
               attacker.y = attacker.homeY;
               attacker.mode = 1;
               attacker.subMode = 1;
            }
            else if(this.state.phase == 71) {
               // applyDamage must come before phase is set to 1000, because the next call returns
               // at the guard at the top.
               this.applyDamage();
               this.state.phase = 1000;
            }
         }
         else if(this.state.phase == 50) {
            (this.state).viewShiftX = (short)-(target.x - 120);
            drawLine(canvas, 80, target.y + 20, 140, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 51) {
            this.state.tabRowHeight = 1;
         }
         else if(this.state.phase == 52) {
        	 drawLine(canvas, 80, target.y + 20, 180, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 53) {
        	 drawLine(canvas, 120, target.y + 20, 210, target.y + 20, 250, 250, 250);
         }
         else if(this.state.phase == 54) {
            attacker.x = (short)(target.x + 60);
            attacker.y = target.y;
            attacker.mode = 3;
            target.mode = 6;
            spawnEffect(attacker.x - 15, attacker.y + 7, 1, 0);
            spawnEffect(target.x + 10, target.y + 7, 1, 1);
         }
         else if(this.state.phase == 66) {
            (this.state).backdropMode = 0;
            (this.state).viewShiftX = 0;
            this.state.tabRowHeight = 10;
         }
         else if(this.state.phase == 70) {
            attacker.x = attacker.homeX;
            attacker.y = attacker.homeY;
            attacker.mode = 1;
            attacker.subMode = 1;
         }
         else if(this.state.phase == 71) {
            this.applyDamage();
            this.state.phase = 1000;
         }
         break;
      case 3:
         if(this.state.phase == 50) {
            attacker.mode = 3;
         }
         else if(this.state.phase < 70) {
            // The view eases 20 per call toward +60 for side 6 and above, or -60 otherwise, and on
            // arrival phase jumps to 70. This branch covers every phase below 70 except 50, so it
            // also runs for phases 30 and 32 to 49.
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               if((this.state).viewShiftX > 60) {
                  (this.state).viewShiftX -= 20;
                  if((this.state).viewShiftX < 60) {
                     (this.state).viewShiftX = 60;
                  }
               }
               else if((this.state).viewShiftX < 60) {
                  (this.state).viewShiftX += 20;
                  if((this.state).viewShiftX > 60) {
                     (this.state).viewShiftX = 60;
                  }
               }
               else {
                  this.state.phase = 70;
               }
            }
            else if((this.state).viewShiftX > -60) {
               (this.state).viewShiftX -= 20;
               if((this.state).viewShiftX < -60) {
                  (this.state).viewShiftX = -60;
               }
            }
            else if((this.state).viewShiftX < -60) {
               (this.state).viewShiftX += 20;
               if((this.state).viewShiftX > -60) {
                  (this.state).viewShiftX = -60;
               }
            }
            else {
               this.state.phase = 70;
            }
         }
         else if(this.state.phase == 71) {
            // Effect type 16 goes to a fixed point whatever the unit positions. Only its last
            // argument follows the side.
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(100, 100, 16, 0);
            }
            else {
               spawnEffect(100, 100, 16, 1);
            }
         }
         else if(this.state.phase == 73) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  // Only children with team below 0 are hit. Odd indices are hit at 73 and 81 and
                  // even ones at 77 and 83, so the hits come in two waves. Defenders with hp of 0
                  // or less are skipped.
                  if(i % 2 != 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 6;
                  }
               }
            }
         }
         else if(this.state.phase == 77) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  if(i % 2 == 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 6;
                  }
               }
            }
         }
         else if(this.state.phase == 81) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  if(i % 2 != 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 5;
                  }
               }
            }
         }
         else if(this.state.phase == 83) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  if(i % 2 == 0 && this.state.heroes[defenderId].hp > 0) {
                     if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 0);
                     }
                     else {
                        spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y - 5, 1, 1);
                     }

                     this.state.heroes[defenderId].mode = 5;
                  }
               }
            }
         }
         else if(this.state.phase >= 90) {
            // The >= check lets any phase from 90 up close the action. The resets leave backdropMode 0,
            // tabRowHeight 10 and a zero view offset for the next action.
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 6:
         if(this.state.phase == 50) {
            spawnEffect(target.x, target.y, 6, 0);
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               // Only children with team above 0 get the effect here. Kinds 7 and 15 pick team 0,
               // and the hit kinds pick team below 0.
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind > 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 7:
         if(this.state.phase == 50) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind == 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            // Kinds 7, 15, 16 and 17 finish without calling applyDamage. Kinds 7 and 15 share the
            // same schedule.
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 8:
         // The view eases 20 per call toward +60 or -60 depending on side. Unlike kinds 3 and 13
         // this never changes phase, so the effect schedule below keeps running while it moves.
         if(this.state.phase > 50 && this.state.phase < 70) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               if((this.state).viewShiftX > 60) {
                  (this.state).viewShiftX -= 20;
                  if((this.state).viewShiftX < 60) {
                     (this.state).viewShiftX = 60;
                  }
               }
               else if((this.state).viewShiftX < 60) {
                  (this.state).viewShiftX += 20;
                  if((this.state).viewShiftX > 60) {
                     (this.state).viewShiftX = 60;
                  }
               }
            }
            else if((this.state).viewShiftX > -60) {
               (this.state).viewShiftX -= 20;
               if((this.state).viewShiftX < -60) {
                  (this.state).viewShiftX = -60;
               }
            }
            else if((this.state).viewShiftX < -60) {
               (this.state).viewShiftX += 20;
               if((this.state).viewShiftX > -60) {
                  (this.state).viewShiftX = -60;
               }
            }
         }

         // Path frames fall on phases 50, 51, 53, 55 and 57, so the phases between them are idle
         // calls for the projectile.
         if(this.state.phase == 50) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               // Each path step moves the projectile one more fifth of the way from the attacker
               // toward x 50, y 128, plus the +11/+30 offsets. The division truncates before the
               // multiply, so the end point can miss. With the attacker at 250, 200, x steps are
               // 200/5 = 40 and end at 61, but y steps are 72/5 = 14 and end at 160 rather than
               // 158.
               spawnEffect(attacker.x - (attacker.x - 50) / 5 + 11, attacker.y - (attacker.y - 128) / 5 + 30, 8, 0);
            }
            else {
               // The lower sides move x by (x + 50)/5 per step instead. From x 40 that is 18 a
               // step, ending at 141 after step five.
               spawnEffect(attacker.x + (attacker.x + 50) / 5 + 11, attacker.y - (attacker.y - 128) / 5 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 51) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 2 + 11, attacker.y - (attacker.y - 128) / 5 * 2 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 2 + 11, attacker.y - (attacker.y - 128) / 5 * 2 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 53) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 3 + 11, attacker.y - (attacker.y - 128) / 5 * 3 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 3 + 11, attacker.y - (attacker.y - 128) / 5 * 3 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 55) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 4 + 11, attacker.y - (attacker.y - 128) / 5 * 4 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 4 + 11, attacker.y - (attacker.y - 128) / 5 * 4 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 57) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(attacker.x - (attacker.x - 50) / 5 * 5 + 11, attacker.y - (attacker.y - 128) / 5 * 5 + 30, 8, 0);
            }
            else {
               spawnEffect(attacker.x + (attacker.x + 50) / 5 * 5 + 11, attacker.y - (attacker.y - 128) / 5 * 5 + 30, 8, 0);
            }
         }
         else if(this.state.phase == 59) {
            // From phase 59 on, effects scatter around the target's x at fixed y values between
            // 150 and 220, not relative to target.y.
            spawnEffect(target.x + 10, 180, 8, 0);
         }
         else if(this.state.phase == 61) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  // Phase 61 sets every child with team below 0 to mode 5, whether or not its hp
                  // is above 0.
                  this.state.heroes[defenderId].mode = 5;
               }
            }

            spawnEffect(target.x + 28, target.y, 8, 0);
         }
         else if(this.state.phase == 62) {
            spawnEffect(target.x + 34, 190, 8, 0);
         }
         else if(this.state.phase == 64) {
            spawnEffect(target.x + 20, 210, 8, 0);
         }
         else if(this.state.phase == 66) {
            spawnEffect(target.x - 27, 180, 8, 0);
         }
         else if(this.state.phase == 68) {
            spawnEffect(target.x - 12, 150, 8, 0);
         }
         else if(this.state.phase == 70) {
            spawnEffect(target.x - 18, 215, 8, 0);
            spawnEffect(target.x + 20, 190, 8, 0);
         }
         else if(this.state.phase == 71) {
            spawnEffect(target.x + 20, 150, 8, 0);
         }
         else if(this.state.phase == 72) {
            spawnEffect(target.x + 33, 195, 8, 0);
         }
         else if(this.state.phase == 74) {
            spawnEffect(target.x + 19, 214, 8, 0);
         }
         else if(this.state.phase == 76) {
            spawnEffect(target.x - 27, 180, 8, 0);
         }
         else if(this.state.phase == 78) {
            spawnEffect(target.x - 12, 150, 8, 0);
         }
         else if(this.state.phase == 80) {
            spawnEffect(target.x - 18, 220, 8, 0);
         }
         else if(this.state.phase == 90) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 9:
         // This walk runs on every call of this kind whatever the phase. After phase 60 puts the
         // attacker on the target, later calls bring it back 20 a step: from target 100 to home
         // 200 takes five calls.
         if(attacker.x < attacker.homeX) {
            attacker.x += 20;
            if(attacker.x > attacker.homeX) {
               attacker.x = attacker.homeX;
               attacker.mode = 1;
            }
         }
         else if(attacker.x > attacker.homeX) {
            attacker.x -= 20;
            if(attacker.x < attacker.homeX) {
               attacker.x = attacker.homeX;
               attacker.mode = 1;
            }
         }

         if(this.state.phase == 50) {
            (this.state).viewShiftX = (short)-(target.x - 120);
         }
         else if(this.state.phase == 54) {
            this.state.tabRowHeight = 1;
         }
         else if(this.state.phase == 55) {
            spawnEffect(target.x, target.y, 10, 0);
            this.state.shakeFrames = 7;
         }
         else if(this.state.phase == 60) {
            // The attacker is placed on the target here. The walk above takes it home on the calls
            // that follow, and phase 70 puts it back on its home row.
            attacker.x = target.x;
            attacker.y = target.y;
            attacker.mode = 2;
         }
         else if(this.state.phase == 70) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.x = attacker.homeX;
            attacker.y = attacker.homeY;
            attacker.mode = 1;
         }
         break;
      case 10:
         if(this.state.phase > 60 && this.state.phase < 85) {
            // Defenders change animation on even phases only. An even phase/2 gives mode 6 plus a
            // hit effect and an odd one gives mode 5: 62 gives 5, 64 gives 6. Hits therefore land
            // on 64, 68 and so on up to 84.
            if(this.state.phase % 2 == 0) {
               int newAnimation = 5;
               if(this.state.phase / 2 % 2 == 0) {
                  newAnimation = 6;
               }

               for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
                  if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind < 0) {
                     short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                     this.state.heroes[defenderId].mode = (short)newAnimation;
                     if(newAnimation == 6) {
                        if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
                           spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 0);
                        }
                        else {
                           spawnEffect(this.state.heroes[defenderId].x + 15, this.state.heroes[defenderId].y, 1, 1);
                        }
                     }
                  }
               }
            }
         }

         if(this.state.phase == 50) {
            (this.state).viewShiftX = (short)-(target.x - 120);
         }
         else if(this.state.phase > 50 && this.state.phase < 85) {
            // The transform stays 0 for side 6 and above. Lower sides use Palette.MIRROR.
            int transform = 0;
            if(this.state.roundActions[this.state.actionIndex].attackerIndex < 6) {
               transform = Palette.MIRROR;
            }

            // Phase % 3 picks one of three fixed layouts of ten draws of image 223, so the layout
            // changes on every call.
            if(this.state.phase % 3 == 0) {
               drawImageAt(canvas, 223, 150, 80, transform);
               drawImageAt(canvas, 223, 83, 79, transform);
               drawImageAt(canvas, 223, 68, 112, transform);
               drawImageAt(canvas, 223, 115, 116, transform);
               drawImageAt(canvas, 223, 48, 128, transform);
               drawImageAt(canvas, 223, 101, 135, transform);
               drawImageAt(canvas, 223, 77, 146, transform);
               drawImageAt(canvas, 223, 49, 158, transform);
               drawImageAt(canvas, 223, 86, 163, transform);
               drawImageAt(canvas, 223, 85, 173, transform);
            }
            else if(this.state.phase % 3 == 1) {
               drawImageAt(canvas, 223, 128, 88, transform);
               drawImageAt(canvas, 223, 88, 101, transform);
               drawImageAt(canvas, 223, 146, 112, transform);
               drawImageAt(canvas, 223, 75, 115, transform);
               drawImageAt(canvas, 223, 104, 124, transform);
               drawImageAt(canvas, 223, 138, 138, transform);
               drawImageAt(canvas, 223, 79, 142, transform);
               drawImageAt(canvas, 223, 123, 149, transform);
               drawImageAt(canvas, 223, 146, 169, transform);
               drawImageAt(canvas, 223, 97, 176, transform);
            }
            else {
               drawImageAt(canvas, 223, 139, 93, transform);
               drawImageAt(canvas, 223, 97, 102, transform);
               drawImageAt(canvas, 223, 143, 108, transform);
               drawImageAt(canvas, 223, 122, 131, transform);
               drawImageAt(canvas, 223, 140, 138, transform);
               drawImageAt(canvas, 223, 105, 145, transform);
               drawImageAt(canvas, 223, 118, 156, transform);
               drawImageAt(canvas, 223, 171, 149, transform);
               drawImageAt(canvas, 223, 158, 168, transform);
               drawImageAt(canvas, 223, 148, 186, transform);
            }
         }
         else if(this.state.phase == 90) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 13:
         if(this.state.phase == 50) {
            attacker.mode = 3;
         }
         else if(this.state.phase < 70) {
            // This scrolls 10 per call toward the target instead of toward ±60, then jumps to 70.
            // Like kind 3, it also runs for phases 30 and 32 to 49.
            if((this.state).viewShiftX > -(target.x - 120)) {
               (this.state).viewShiftX -= 10;
               if((this.state).viewShiftX < -(target.x - 120)) {
                  (this.state).viewShiftX = (short)-(target.x - 120);
               }
            }
            else if((this.state).viewShiftX < -(target.x - 120)) {
               (this.state).viewShiftX += 10;
               if((this.state).viewShiftX > -(target.x - 120)) {
                  (this.state).viewShiftX = (short)-(target.x - 120);
               }
            }
            else {
               this.state.phase = 70;
            }
         }
         else if(this.state.phase == 72) {
            spawnEffect(target.x + 11, target.y + 36, 2, 1);
         }
         else if(this.state.phase == 75) {
            // The hits alternate the target between modes 6 and 5 over phases 75 to 103, each with
            // shakeFrames 3, a few phases after the matching effect spawns.
            this.state.shakeFrames = 3;
            target.mode = 6;
         }
         else if(this.state.phase == 80) {
            spawnEffect(target.x + 31, target.y + 56, 2, 1);
         }
         else if(this.state.phase == 83) {
            this.state.shakeFrames = 3;
            target.mode = 5;
         }
         else if(this.state.phase == 85) {
            spawnEffect(target.x, target.y + 40, 2, 1);
         }
         else if(this.state.phase == 88) {
            this.state.shakeFrames = 3;
            target.mode = 6;
         }
         else if(this.state.phase == 95) {
            spawnEffect(target.x + 20, target.y + 20, 2, 1);
         }
         else if(this.state.phase == 98) {
            this.state.shakeFrames = 3;
            target.mode = 5;
         }
         else if(this.state.phase == 100) {
            spawnEffect(target.x - 5, target.y + 33, 2, 1);
         }
         else if(this.state.phase == 103) {
            this.state.shakeFrames = 3;
            target.mode = 6;
         }
         else if(this.state.phase >= 110) {
            this.applyDamage();
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
            // Only this kind also returns the target to mode 1 when it finishes.
            target.mode = 1;
         }
         break;
      case 14:
         // Kind 14 leaves its whole schedule, including any finish and damage, to updateStage.
         this.updateStage(canvas, attacker, target);
         break;
      case 15:
         if(this.state.phase == 50) {
            for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
               if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind == 0) {
                  short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                  spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 6, 0);
               }
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 16:
         if(this.state.phase == 50) {
            spawnEffect(target.x, target.y, 6, 0);
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      case 17:
         if(this.state.phase == 50) {
            (this.state).viewShiftX = (short)-(target.x - 120);
         }
         else if(this.state.phase == 52) {
            if(this.state.roundActions[this.state.actionIndex].attackerIndex >= 6) {
               spawnEffect(target.x - 10, target.y + 10, 6, 0);
            }
            else {
               spawnEffect(target.x + 15, target.y + 10, 6, 0);
            }
         }
         else if(this.state.phase == 53) {
            int effX = this.state.roundActions[this.state.actionIndex].attackerIndex;
            int effY = this.state.roundActions[this.state.actionIndex].targetIndex;

            // Take the first free effect slot
            for(int i = 0; i < 20; ++i) {
               if(this.state.effects[i].type == 0) {
                  this.state.effects[i].attackerIndex = (short)effX;
                  this.state.effects[i].targetIndex = (short)effY;
                  this.state.effects[i].type = 4;
                  break;
               }
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
         break;
      default:
         if(this.state.phase == 50) {
            (this.state).viewShiftX = (short)-(target.x - 120);
         }
         else if(this.state.phase == 52) {
            if(this.state.roundActions[this.state.actionIndex].subCount > 0) {
               for(int i = 0; i < this.state.roundActions[this.state.actionIndex].subCount; ++i) {
                  if(this.state.roundActions[this.state.actionIndex].subItems[i].subKind == 0) {
                     short defenderId = (short) this.state.roundActions[this.state.actionIndex].subItems[i].subHeroIndex;
                     spawnEffect(this.state.heroes[defenderId].x, this.state.heroes[defenderId].y, 9, 0);
                  }
               }
            }
         }
         else if(this.state.phase > 50 && this.state.phase < 60) {
            // With no children, image 209 is drawn on phases 51 and 53 to 59 with phase + 70 as
            // its fourth argument, e.g. 121 at phase 51. Phase 52 is taken by the branch above
            // even when childCount is 0.
            if(this.state.roundActions[this.state.actionIndex].subCount == 0) {
               drawImageAt(canvas, 209, 100, this.state.phase + 70, 0);
            }
         }
         else if(this.state.phase == 60) {
            this.state.phase = 1000;
            (this.state).backdropMode = 0;
            this.state.tabRowHeight = 10;
            (this.state).viewShiftX = 0;
            attacker.mode = 1;
         }
      }

   }

    /** Advances and draws one step of the current battle scene. */
    private void renderFrame(Canvas canvas) {
        // Slot 0 holds the scene's heroA and slot 1 its heroB. Both are read before the switch and
        // stored back after it.
        HeroData sceneHeroes[] = new HeroData[2];
        // Every text draw in this method uses this 240 by 320 mask anchored at the origin.
        Rect fontMask = new Rect(0, 0, 240, 320);
        // The screen is drawn before this frame's shake offsets are updated.
        drawBattleBackground(canvas);
        // screen shake: alternate the offset while the counter runs down to zero
        if( state.shakeFrames >0){
            // Java's % keeps the sign of the dividend, so -3 % 2 is -1. Testing != 0 rather than
            // == 1 lets the negative branch below alternate in the same way.
            if( state.shakeFrames%2 !=0){
                state.viewShiftY --;
            }
            else {
                state.viewShiftY ++;
            }
            state.shakeFrames --;
            if( state.shakeFrames <=0){
                state.viewShiftY =0;
                state.shakeFrames =0;
            }
        }
        else if( state.shakeFrames <0){
            if( state.shakeFrames%2 !=0){
                state.viewShiftX --;
            }
            else {
                state.viewShiftX ++;
            }
            state.shakeFrames ++;
            if( state.shakeFrames >=0){
                state.viewShiftX =0;
                state.shakeFrames =0;
            }
        }

        // A near-white colour shared by every banner drawn by this method.
        int bannerColor = Color.rgb(250, 250, 250);

        sceneHeroes[0] = state.heroes[state.roundActions[state.actionIndex].attackerIndex];
        sceneHeroes[1] = state.heroes[state.roundActions[state.actionIndex].targetIndex];
        // subItems[0] must exist in every scene. A tag of 0 there selects the pushed-back reaction
        // below.
        int isEnemy = 0;
        if(state.roundActions[state.actionIndex].subItems[0].subKind == 0){
            isEnemy = 1;
        }
        else {
            isEnemy = 0;
        }
        // Each kind is a timeline keyed on exact step values, and each one finishes by setting
        // step to 1000.
        switch(state.roundActions[state.actionIndex].kind){
            case 1:
            case 11:
            case 12:
            case 13:
            case 14: {
                if( state.phase ==1){
                    if( state.roundActions[state.actionIndex].kind == 11)
                        drawByteText(canvas, LogicConstants.encodedText111, 92, 55, fontMask, bannerColor);
                    else if( state.roundActions[state.actionIndex].kind == 12)
                        drawByteText(canvas, LogicConstants.encodedText112, 92, 55, fontMask, bannerColor);
                    else if( state.roundActions[state.actionIndex].kind == 13)
                        drawByteText(canvas, LogicConstants.encodedText113, 92, 55, fontMask, bannerColor);
                    else if( state.roundActions[state.actionIndex].kind == 14)
                        drawByteText(canvas, LogicConstants.encodedText114, 92, 55, fontMask, bannerColor);
                    else
                        drawByteText(canvas, LogicConstants.encodedText110, 92, 55, fontMask, bannerColor);
                }

                switch( sceneHeroes[0].type){
                    case 1:
                    case 2:{
                        // Once a scene is finishing (step 1000 or more), the movement logic stops
                        // for the remaining tail frames.
                        if( state.phase <1000) {
                            // heroA indexes of 6 and above approach leftwards and stop 20 px to
                            // the right of heroB. Lower indexes mirror this to the left. Both move
                            // 20 px in x and 10 px in y per frame.
                            if( state.roundActions[state.actionIndex].attackerIndex >= 6) {
                                if( state.phase <100){
                                    sceneHeroes[0].x-=20;
                                    sceneHeroes[0].animState = 2;
                                    sceneHeroes[0].animFrame = 0;
                                    // This equality only holds if x steps onto targetX-100
                                    // exactly. That requires the start x to differ from targetX by
                                    // a multiple of 20. On the frame it fires, the stop check
                                    // below is skipped.
                                    if( sceneHeroes[0].x == sceneHeroes[0].targetX-100){
                                        spawnEffect(sceneHeroes[0].x +15, sceneHeroes[0].y+25, 7, 0);
                                    }
                                     else if ( sceneHeroes[0].x < sceneHeroes[1].x+20&& state.phase <100){
                                        sceneHeroes[0].x = (short)(sceneHeroes[1].x+20);
                                        state.phase = 100;
                                        sceneHeroes[0].animState = 3;
                                    }
                                    if(sceneHeroes[0].y < sceneHeroes[1].y){
                                        sceneHeroes[0].y+=10;
                                        if( sceneHeroes[0].y > sceneHeroes[1].y){
                                            sceneHeroes[0].y = sceneHeroes[1].y;
                                        }
                                    }
                                    else if(sceneHeroes[0].y > sceneHeroes[1].y){
                                        sceneHeroes[0].y-=10;
                                        if( sceneHeroes[0].y < sceneHeroes[1].y){
                                            sceneHeroes[0].y = sceneHeroes[1].y;
                                        }
                                    }
                                }
                                else if( state.phase == 101){
                                    // pendingChoice is set only for kinds 11 and 12. Other kinds
                                    // leave it unchanged.
                                    if( state.roundActions[state.actionIndex].kind ==11)
                                        state.pendingChoice = 1;
                                    else if(state.roundActions[state.actionIndex].kind ==12)
                                        state.pendingChoice = 2;
                                    // With isEnemy 0, heroB recoils 1 px, plays animState 5 and
                                    // gets a hit effect. Otherwise it is pushed 12 px.
                                    if( isEnemy == 0){
                                        sceneHeroes[1].animState = 5;
                                        sceneHeroes[1].animFrame = 0;
                                        sceneHeroes[1].x--;
                                        spawnEffect(sceneHeroes[0].x -3, sceneHeroes[0].y+7, 1, isEnemy);
                                    }
                                    else{
                                        sceneHeroes[1].x-=12;
                                    }

                                }
                                else if( state.phase ==102){
                                    if( isEnemy == 0){
                                        sceneHeroes[1].x =sceneHeroes[1].targetX;
                                    }
                                    applyDamage();
                                }
                                else if( state.phase ==105){
                                    sceneHeroes[1].animState = 1;
                                    sceneHeroes[0].animState = 2;
                                    sceneHeroes[0].animFrame = 0;
                                    if( sceneHeroes[0].x < sceneHeroes[0].targetX){
                                        sceneHeroes[0].x += 20;
                                    }
                                }
                                else if( state.phase >=105&& state.phase <300){
                                    if( sceneHeroes[0].x < sceneHeroes[0].targetX){
                                        sceneHeroes[0].x += 20;
                                        if( sceneHeroes[0].x >= sceneHeroes[0].targetX){
                                            sceneHeroes[0].x = sceneHeroes[0].targetX;
                                            sceneHeroes[0].animState =1;
                                            state.phase =1000;
                                        }
                                    }
                                    else if( sceneHeroes[0].x > sceneHeroes[0].targetX){
                                        sceneHeroes[0].x -= 20;
                                        if( sceneHeroes[0].x <= sceneHeroes[0].targetX){
                                            sceneHeroes[0].x = sceneHeroes[0].targetX;
                                            sceneHeroes[0].animState =1;
                                            state.phase =1000;
                                        }
                                    }
                                    else if( sceneHeroes[0].x == sceneHeroes[0].targetX){
                                        sceneHeroes[0].x = sceneHeroes[0].targetX;
                                        sceneHeroes[0].animState =1;
                                        state.phase =1000;
                                    }
                                    if( sceneHeroes[0].y < sceneHeroes[0].targetY){
                                        sceneHeroes[0].y+=10;
                                        if( sceneHeroes[0].y > sceneHeroes[0].targetY){
                                            sceneHeroes[0].y = sceneHeroes[0].targetY;
                                        }
                                    }
                                    else if( sceneHeroes[0].y > sceneHeroes[0].targetY){
                                        sceneHeroes[0].y-=10;
                                        if( sceneHeroes[0].y < sceneHeroes[0].targetY){
                                            sceneHeroes[0].y = sceneHeroes[0].targetY;
                                        }
                                    }

                                }
                                else if( state.phase >300){
                                    state.phase =1000;
                                }
                            }
                            else{
                                if( state.roundActions[state.actionIndex].attackerIndex < 6) {
                                    if( state.phase <100){
                                        sceneHeroes[0].x +=20;
                                        sceneHeroes[0].animState = 2;
                                        sceneHeroes[0].animFrame = 0;
                                        if( sceneHeroes[0].x == sceneHeroes[0].targetX+100){
                                            spawnEffect(sceneHeroes[0].x , sceneHeroes[0].y+25, 7, 1);
                                        }
                                        else if ( sceneHeroes[0].x > sceneHeroes[1].x-20&& state.phase <100){
                                             sceneHeroes[0].x = (short)(sceneHeroes[1].x-20);
                                             state.phase = 100;
                                             sceneHeroes[0].animState = 3;
                                             sceneHeroes[0].animFrame = 0;
                                        }
                                        if(sceneHeroes[0].y < sceneHeroes[1].y){
                                            sceneHeroes[0].y+=10;
                                            if( sceneHeroes[0].y > sceneHeroes[1].y){
                                                sceneHeroes[0].y = sceneHeroes[1].y;
                                            }
                                        }
                                        else if(sceneHeroes[0].y > sceneHeroes[1].y){
                                            sceneHeroes[0].y-=10;
                                            if( sceneHeroes[0].y < sceneHeroes[1].y){
                                                sceneHeroes[0].y = sceneHeroes[1].y;
                                            }
                                        }
                                    }
                                    else if( state.phase == 101){
                                        if( state.roundActions[state.actionIndex].kind ==11)
                                            state.pendingChoice = 1;
                                            else if(state.roundActions[state.actionIndex].kind ==12)
                                        state.pendingChoice = 2;
                                        if( isEnemy == 0){
                                            sceneHeroes[1].x++;
                                            sceneHeroes[1].animState = 5;
                                            sceneHeroes[1].animFrame = 0;
                                            spawnEffect(sceneHeroes[1].x +3, sceneHeroes[1].y+7, 1, 1);
                                        }
                                        else{
                                            sceneHeroes[1].x+=12;
                                        }

                                    }
                                    else if( state.phase ==102){
                                        if( isEnemy == 0){
                                            sceneHeroes[1].x =sceneHeroes[1].targetX;
                                        }
                                        applyDamage();
                                    }
                                    else if( state.phase ==105){
                                        sceneHeroes[1].animState = 1;
                                        sceneHeroes[0].animState = 2;
                                        sceneHeroes[1].animFrame = 0;
                                        sceneHeroes[0].animFrame = 0;
                                        if( sceneHeroes[0].x > sceneHeroes[0].targetX){
                                            sceneHeroes[0].x -= 20;
                                        }
                                    }
                                    else if( state.phase >=105&& state.phase <300){
                                        if( sceneHeroes[0].x > sceneHeroes[0].targetX){
                                            sceneHeroes[0].x -= 20;
                                            if( sceneHeroes[0].x <= sceneHeroes[0].targetX){
                                                sceneHeroes[0].x = sceneHeroes[0].targetX;
                                                sceneHeroes[0].animState =1;
                                                state.phase =1000;
                                            }
                                        }
                                        else if( sceneHeroes[0].x < sceneHeroes[0].targetX){
                                            sceneHeroes[0].x += 20;
                                            if( sceneHeroes[0].x >= sceneHeroes[0].targetX){
                                                sceneHeroes[0].x = sceneHeroes[0].targetX;
                                                sceneHeroes[0].animState =1;
                                                state.phase =1000;
                                            }
                                        }
                                        else if( sceneHeroes[0].x == sceneHeroes[0].targetX){
                                            sceneHeroes[0].x = sceneHeroes[0].targetX;
                                            sceneHeroes[0].animState =1;
                                            state.phase =1000;
                                        }
                                        if( sceneHeroes[0].y < sceneHeroes[0].targetY){
                                            sceneHeroes[0].y+=10;
                                            if( sceneHeroes[0].y > sceneHeroes[0].targetY){
                                                sceneHeroes[0].y = sceneHeroes[0].targetY;
                                            }
                                        }
                                        else if( sceneHeroes[0].y > sceneHeroes[0].targetY){
                                            sceneHeroes[0].y-=10;
                                            if( sceneHeroes[0].y < sceneHeroes[0].targetY){
                                                sceneHeroes[0].y = sceneHeroes[0].targetY;
                                            }
                                        }

                                    }
                                    else if( state.phase >300){
                                        state.phase =1000;
                                    }
                                }
                            }
                        }
                    }break;
                    // This attack is stationary: pose on step 10, effect on heroB on step 12,
                    // recoil on 13, damage on 14, then finish after step 25.
                    case 3:{
                        if( state.roundActions[state.actionIndex].attackerIndex >= 6){
                            if( state.phase ==10)
                                sceneHeroes[0].animState =3;
                            else if( state.phase ==12)
                                spawnEffect(sceneHeroes[1].x+11, sceneHeroes[1].y + 36, 2, 1);
                            else if( state.phase ==13){
                                if( isEnemy == 0){
                                    sceneHeroes[1].animState = 5;
                                    sceneHeroes[1].animFrame = 0;
                                    sceneHeroes[1].x--;
                                }
                                else{
                                    sceneHeroes[1].x-=8;
                                }
                            }
                            else if( state.phase ==14){
                                if( state.roundActions[state.actionIndex].kind ==11)
                                    state.pendingChoice = 1;
                                else if(state.roundActions[state.actionIndex].kind ==12)
                                    state.pendingChoice = 2;
                                if( isEnemy == 0){
                                    sceneHeroes[1].x =sceneHeroes[1].targetX;
                                }
                                applyDamage();
                            }
                        }
                        else{
                            if( state.phase ==10)
                                sceneHeroes[0].animState =3;
                            else if( state.phase ==12)
                                spawnEffect(sceneHeroes[1].x+11, sceneHeroes[1].y + 36, 2, 0);
                            else if( state.phase ==13){
                                if( isEnemy == 0){
                                    sceneHeroes[1].animState = 5;
                                    sceneHeroes[1].animFrame = 0;
                                    sceneHeroes[1].x++;
                                }
                                else{
                                    sceneHeroes[1].x+=8;
                                }
                            }
                            else if( state.phase ==14){
                                if( state.roundActions[state.actionIndex].kind ==11)
                                    state.pendingChoice = 1;
                                else if(state.roundActions[state.actionIndex].kind ==12)
                                    state.pendingChoice = 2;
                                if( isEnemy == 0){
                                    sceneHeroes[1].x =sceneHeroes[1].targetX;
                                }
                                applyDamage();
                            }
                        }
                        if( state.phase >25&&state.phase <1000)
                            state.phase =1000;
                    }break;
                }

            }break;
            case 2:
            case 20: {
                   drawActionFrame(canvas, fontMask, bannerColor, sceneHeroes[0], sceneHeroes[1]);
            } break;
            case 3:{
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                else if( state.phase ==10)
                    spawnEffect(sceneHeroes[1].x, sceneHeroes[1].y, 6, 0);
                else if( state.phase ==20){
                    applyDamage();
                }
                if( state.phase >50&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 4:{
                if( state.phase ==1)
                    drawCenteredText(canvas, LogicConstants.encodedText101, fontMask, bannerColor);

                // heroA walks off at 20 px per frame for 40 frames, rightwards to x 300 or
                // leftwards to -50, and the scene then finishes.
                if( state.phase <40){
                    if( state.roundActions[state.actionIndex].attackerIndex >= 6) {
                        sceneHeroes[0].animState = 2;
                        sceneHeroes[0].animFrame = 0;
                        if( sceneHeroes[0].x < 300){
                            sceneHeroes[0].x += 20;
                        }
                        else{
                            // targetX is raised to at least 300 here, and lowered to at most -50
                            // in the other direction, so later snaps to target keep the hero off
                            // screen.
                            if( sceneHeroes[0].targetX <300){
                                sceneHeroes[0].targetX = 300;
                            }
                        }
                    }
                    else{
                        sceneHeroes[0].animState =2;
                        sceneHeroes[0].animFrame =0;
                        if( sceneHeroes[0].x > -50){
                            sceneHeroes[0].x -= 20;
                        }
                        else{
                            if( sceneHeroes[0].targetX > -50){
                                sceneHeroes[0].targetX = -50;
                            }
                        }
                    }
                }
                else if(state.phase <1000){
                    state.phase =1000;

                }

            }break;
            case 5:{
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                if( state.phase >50&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 6: {
                if (state.phase == 1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                else if (state.phase == 3)
                    spawnEffect(sceneHeroes[0].x - 24, sceneHeroes[0].y - 10, 5, 0);
                else if( state.phase >25){
                    // The retreating hero leaves at 20 px per frame. Once x is -50 or less,
                    // targetX is pinned there and the scene finishes. Step 51 forces the finish
                    // either way.
                    if( state.heroes[state.roundActions[state.actionIndex].slotValue].x > -50) {
                        state.heroes[state.roundActions[state.actionIndex].slotValue].x -= 20;
                        state.heroes[state.roundActions[state.actionIndex].slotValue].animState = 2;
                    }
                    if( state.heroes[state.roundActions[state.actionIndex].slotValue].x <= -50 && state.phase < 1000){
                        state.heroes[state.roundActions[state.actionIndex].slotValue].targetX = -50;
                        state.phase = 1000;
                    }
                }

                if (state.phase > 50 && state.phase < 1000)
                    state.phase = 1000;
            }break;
            case 7:
            case 8: {
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                // This only runs when partyCount is at least 2. For example, partyCount 2 moves
                // heroes[7]. That hero slides 8 px per frame to its targetX, clamped there, and
                // then returns to animState 1.
                if ((state.partyCount + 6 - 1) > 6) {
                    if (state.heroes[state.partyCount + 6 - 1].x > state.heroes[state.partyCount + 6 - 1].targetX) {
                        state.heroes[state.partyCount + 6 - 1].animState = 2;
                        state.heroes[state.partyCount + 6 - 1].x -= 8;
                        if (state.heroes[state.partyCount + 6 - 1].x < state.heroes[state.partyCount + 6 - 1].targetX) {
                            state.heroes[state.partyCount + 6 - 1].x = state.heroes[state.partyCount + 6 - 1].targetX;
                        }
                    } else if (state.heroes[state.partyCount + 6 - 1].x < state.heroes[state.partyCount + 6 - 1].targetX) {
                        state.heroes[state.partyCount + 6 - 1].animState = 2;
                        state.heroes[state.partyCount + 6 - 1].x += 8;
                        if (state.heroes[state.partyCount + 6 - 1].x > state.heroes[state.partyCount + 6 - 1].targetX) {
                            state.heroes[state.partyCount + 6 - 1].x = state.heroes[state.partyCount + 6 - 1].targetX;
                        }
                    } else if (state.heroes[state.partyCount + 6 - 1].animState == 2) {
                        state.heroes[state.partyCount + 6 - 1].animState = 1;
                    }
                }
                if( state.phase >30&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 9:{
                // During steps 11 to 24, a sprite is drawn over each living hero listed with a
                // negative tag. It follows the shake offsets and sits 15 px left of the hero.
                for(int i=0;i<state.roundActions[state.actionIndex].subCount;i++){
                    if( state.roundActions[state.actionIndex].subItems[i].subKind <0){
                        short index = (short) state.roundActions[state.actionIndex].subItems[i].subHeroIndex;
                        if( state.phase >10 && state.phase <25){
                            if( state.heroes[index].lives > 0){
                                drawImageSprite(canvas,
                                        226, state.heroes[index].x + state.viewShiftX-15, state.heroes[index].y + state.viewShiftY, 14, 19, 0, 61, 0);
                            }
                        }
                    }
                }
                if( state.phase ==1)
                    drawByteText(canvas, LogicConstants.encodedText115, 92, 55, fontMask, bannerColor);
                else if( state.phase ==20){
                    for(int i=0;i<state.roundActions[state.actionIndex].subCount;i++){
                        if( state.roundActions[state.actionIndex].subItems[i].subKind <0){
                            short index = (short) state.roundActions[state.actionIndex].subItems[i].subHeroIndex;
                            if( state.heroes[index].lives > 0){
                                state.heroes[index].animState =6;
                            }
                            // sceneHeroes[0] is written over state.heroes[heroA] at the end of the
                            // frame, so the pose is set on it as well.
                            if( index == 0 && sceneHeroes[0].id == state.heroes[index].id)
                                sceneHeroes[0].animState =6;
                        }
                    }
                }
                else if( state.phase ==25){
                    applyDamage();
                }
                if( state.phase >50&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 10:{
                if( state.phase ==1)
                    drawByteText(canvas, LogicConstants.encodedText131, 92, 55, fontMask, bannerColor);
                else if( state.phase == 20){
                    spawnEffect(sceneHeroes[1].x+10, sceneHeroes[1].y+30, 8, 0);
                    spawnEffect(sceneHeroes[1].x+28, sceneHeroes[1].y, 8, 0);
                    // Each burst sets a five-frame shake. The last, on step 35, sets seven frames.
                    // Damage lands on step 40 and the scene finishes from step 41.
                    state.shakeFrames = 5;
                    // Only the first of the 20 effect slots with status 1 is cleared and shown as
                    // a hit. The break stops the search.
                    for( int i=0;i<20;i++){
                        if( state.effects[i].status == 1){
                            state.effects[i].status = 0;
                            state.heroes[state.effects[i].heroIndex].animState = 5;
                            if( state.effects[i].heroIndex == 0){
                                sceneHeroes[1].animState = 5;
                            }
                            break;
                        }
                    }

                }
                else if( state.phase == 25){
                    spawnEffect(sceneHeroes[1].x+34, sceneHeroes[1].y+40, 8, 0);
                    spawnEffect(sceneHeroes[1].x+20, sceneHeroes[1].y+60, 8, 0);
                    state.shakeFrames = 5;
                }
                else if( state.phase == 30){
                    spawnEffect(sceneHeroes[1].x-27, sceneHeroes[1].y+30, 8, 0);
                    spawnEffect(sceneHeroes[1].x-12, sceneHeroes[1].y, 8, 0);
                    state.shakeFrames = 5;
                }
                else if( state.phase == 35){
                    spawnEffect(sceneHeroes[1].x-18, sceneHeroes[1].y+65, 8, 0);
                    spawnEffect(sceneHeroes[1].x+20, sceneHeroes[1].y+40, 8, 0);
                    state.shakeFrames = 7;
                }
                else if( state.phase == 40){
                    applyDamage();
                }

                if( state.phase >40&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 15: {
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);

                if( state.phase >30&&state.phase <1000)
                    state.phase =1000;
            }break;
            case 17:{
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                else if( state.phase ==3){
                    spawnEffect(sceneHeroes[0].x -24, sceneHeroes[0].y -3, 5, 0);
                }
                else if( state.phase ==22){
                    // Only the first living hero among indexes 0 to 5 with a slot of 0 or more
                    // gets the effect. If there is none, nothing is spawned.
                    for( int i=0;i<6;i++){
                        if( state.heroes[i].lives > 0&&state.heroes[i].slot>=0){
                            spawnEffect(state.heroes[i].x +25, state.heroes[i].y -3, 5, 1);
                            break;
                        }
                    }
                }

                if( state.phase >50&&state.phase <1000)
                    state.phase =1000;
            }break;

            // Unlisted kinds only show their text and finish after step 30.
            default:{
                if( state.phase ==1)
                    drawCenteredText(canvas, state.roundActions[state.actionIndex].slotName, fontMask, bannerColor);
                if( state.phase >30&&state.phase <1000)
                    state.phase =1000;
            }break;
        }


        // Lives are reread from state.heroes before the write-back, so the stored value wins over
        // whatever sceneHeroes holds.
        sceneHeroes[0].lives = state.heroes[state.roundActions[state.actionIndex].attackerIndex].lives;
        sceneHeroes[1].lives = state.heroes[state.roundActions[state.actionIndex].targetIndex].lives;
        // Kind 6 moves state.heroes[targetHero] directly, so it skips the write-back. heroB is
        // also left alone for kind 4, and for kind 2 when targetHero is 3, 8, 10 or 14.
        if( state.roundActions[state.actionIndex].kind != 6){
            state.heroes[state.roundActions[state.actionIndex].attackerIndex] = sceneHeroes[0];
            if( !(state.roundActions[state.actionIndex].kind ==2 && (state.roundActions[state.actionIndex].slotValue == 3 || state.roundActions[state.actionIndex].slotValue == 8
                        || state.roundActions[state.actionIndex].slotValue == 10 || state.roundActions[state.actionIndex].slotValue == 14))
                    &&state.roundActions[state.actionIndex].kind != 4) {
                state.heroes[state.roundActions[state.actionIndex].targetIndex] = sceneHeroes[1];
            }
        }
        // Units, effects, damage numbers and the timer are drawn in this order, each over the
        // previous one.
        updateAndDrawUnits(canvas);
        drawEffects(canvas);
        drawDamageNumbers(canvas);
        drawTurnOverlay(canvas);
        // Advancing the step after all drawing means a scene sees step 0 on its first frame and
        // step 1 on its second. A branch that sets step to 1000 therefore gets six more frames,
        // 1000 through 1005, before the increment to 1006 ends the scene and resets step to 0.
        state.phase++;
        // When the last scene has been played, the heroes marked active in itemEntries get their
        // slot, lives and level back, and their flags are cleared. Otherwise the battle is reset
        // for the next scene.
        if( state.phase>1005){
            state.actionIndex++;
            if (state.actionIndex >=state.roundActionCount){
                for (int i=0;i<10; i++) {
                    if (state.itemEntries[i].entryFlag!=0) {
                        state.heroes[i].slot = state.itemEntries[i].entrySlot;
                        state.heroes[i].lives = state.itemEntries[i].entryLives;
                        state.heroes[i].level = state.itemEntries[i].entryLevel;
                    }
                }
                for( int i=0;i<10;i++)
                    state.itemEntries[i].entryFlag =0;
                // With replayMode at 0 the round restarts by itself. Every effect with a
                // positive status loses one, and the scene timer restarts.
                if( state.replayMode == 0){
                    if( state.endFlag != 0) {
                        state.battleState = 9;
                        state.screenFrame = 0;
                    }
                    else {
                        state.battleState = 1;
                        state.resetBattle();
                        for( int i=0;i<20;i++){
                            if( state.effects[i].status > 0)
                                state.effects[i].status --;
                        }
                        state.sceneStartMs = System.currentTimeMillis();
                    }
                }
                else{
                    if( state.endFlag != 0) {
                        state.battleState = 9;
                        state.screenFrame = 0;
                    }
                    else {
                        // A menuState other than 1 or 2 leaves battleState unchanged. Heroes are
                        // still snapped to their targets.
                        switch (state.menuState) {
                            case 1:{
                                state.battleState = 2;
                            }break;
                            case 2:{
                                state.requestNextReplayRound();
                                state.sceneStartMs = System.currentTimeMillis();
                                state.battleState = 2;
                            }break;
                        }
                        for (int i=0;i<10;i++) {
                            // Snapping every placed hero to its target here is why walk-off scenes
                            // pin targetX off screen.
                            if (state.heroes[i].slot >=0) {
                                state.heroes[i].animState = 1;
                                state.heroes[i].x = state.heroes[i].targetX;
                                state.heroes[i].y = state.heroes[i].targetY;
                            }
                        }

                    }
                }
            }
            else{
                state.resetBattle();
            }
            state.phase =0;
        }
        else
            state.dirty = 0;
    }

    //---绘制场景3（战斗)
    /**
     * Draws the battle panel for one frame. The frame counter screenFrame restarts at 0 when battleState
     * becomes 9. Before screenFrame 20 it shows the previous scene with
     * its units. From 20 on, the panel is repainted in full only when screenFrame is exactly 20 or
     * a redraw flag is set, and both flags are cleared at the end of every call.
     */
    private void drawBattleEndPanel(Canvas canvas) {
        // These hold colour components, passed three at a time as red, green and blue.
        int fillGreen = 0, innerBlue = 0, outerBlue = 0, fillRed = 0, innerGreen = 0, outerGreen = 0, fillBlue = 0, innerRed = 0;
        int outerRed = 0, textColor1 = 0;
        // panel colours: grey when packet 590's first byte is 0, orange otherwise
        switch (state.heroTotal) {
            case 0:
                fillGreen = 46;
                innerBlue = 98;
                outerBlue = 78;
                fillRed = 46;
                innerGreen = 98;
                outerGreen = 78;
                fillBlue = 46;
                innerRed = 98;
                outerRed = 78;
                break;
            default:
                fillGreen = 187;
                innerBlue = 13;
                outerBlue = 59;
                fillRed = 222;
                innerGreen = 105;
                outerGreen = 73;
                fillBlue = 118;
                innerRed = 198;
                outerRed = 147;
                break;
        }
        int textColor2 = Color.rgb(255, 255, 255), textColor3 = Color.rgb(180, 0, 0);
        Rect destinationRect = new Rect(0, 0, screenWidth, 320);
        // During the intro, redrawPanel is dropped so the first full repaint happens at screenFrame
        // 20.
        if (state.screenFrame < 20) {
            state.redrawPanel = 0;
            // Resetting slideOffset here restarts the side frames' slide-in, which runs once the
            // intro ends.
            if (state.screenFrame == 10) {
                state.panelShown = 1;
                state.slideOffset = 0;
            }
            drawBattleBackground(canvas);
            updateAndDrawUnits(canvas);
            if (state.screenFrame >= 11) {
                if (state.heroTotal != 0) {
                    drawImage(canvas, 206, 44, 70, 0);
                } else {
                    drawImage(canvas, 207, 44, 70, 0);
                }
            }
        } else {
            // The full panel is repainted only on entry (screenFrame 20) or on request; other
            // frames draw over what is already there.
            if (state.screenFrame == 20 || state.redrawPanel != 0 || state.forceRedraw) {
                if (state.screenFrame == 20) {
                    // Runs once per panel, only on the frame where the intro ends.
                    state.preparePanel();
                }
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                drawImage(canvas, 136, 0, 21, 0);
                drawImage(canvas, 208, 58, 21, 0);
                drawImage(canvas, 136, 6 * 30 + 2, 21, Palette.MIRROR);
                drawLine(canvas, 0, 49, 240, 49, 0, 0, 0);
                drawLine(canvas, 0, 50, 240, 50, outerRed, outerGreen, outerBlue);
                drawLine(canvas, 0, 51, 240, 51, innerRed, innerGreen, innerBlue);
                drawLine(canvas, 0, 52, 240, 52, innerRed, innerGreen, innerBlue);
                // 17 * 15 + 4 = 259 rows, filling y 53 to 311, just above the bottom band.
                fillRect(canvas, 0, 53, 240, 17 * 15 + 4, fillRed, fillGreen, fillBlue);
                fillRect(canvas, 0, 311, 240, 7, innerRed, innerGreen, innerBlue);
                drawLine(canvas, 0, 318, 240, 318, outerRed, outerGreen, outerBlue);
                drawLine(canvas, 0, 319, 240, 319, 0, 0, 0);

                if (state.heroTotal != 0) {
                    drawImage(canvas, 206, 44, 70, 0);
                } else {
                    drawImage(canvas, 207, 44, 70, 0);
                }

                state.panelCursor = 0;
                // The four rows map to heroes[6] to heroes[9]. Rows are 35 pixels apart, starting at
                // y 141.
                for (int row = 0; row < 4; row++) {
                    int boxY = 141 + row * 35;

                    if (state.heroTotal != 0) {
                        strokeRect(canvas, 28, boxY, 184, 30, 0, 0, 0);
                        strokeRect(canvas, 29, boxY + 1, 182, 28, 198, 105, 13);
                        strokeRect(canvas, 30, boxY + 2, 180, 26, 147, 73, 0);
                        fillRect(canvas, 31, boxY + 3, 178, 24, 237, 153, 2);
                        // Moves to the darker strip in the lower half of the box, y 156 to 166 for
                        // row 0.
                        boxY += 15;
                        fillRect(canvas, 32, boxY, 176, 11, 217, 98, 6);
                    } else {
                        strokeRect(canvas, 28, boxY, 184, 30, 0, 0, 0);
                        strokeRect(canvas, 29, boxY + 1, 182, 28, 98, 98, 98);
                        strokeRect(canvas, 30, boxY + 2, 180, 26, 78, 78, 78);
                        fillRect(canvas, 31, boxY + 3, 178, 24, 113, 113, 113);
                        boxY += 15;
                        fillRect(canvas, 32, boxY, 176, 11, 46, 46, 46);
                    }

                    if (row == 0 && state.markerFrame > 0) {
                        drawImageAt(canvas, 239 + state.markerFrame, 46, 125, Palette.MIRROR);
                    }

                    if (state.heroes[row + 6].id >= 0) {
                        // Alternates x between 56 and 35 so the units zigzag down the panel.
                        state.heroes[row + 6].posX = (short) (56 - 21 * (row % 2));
                        state.heroes[row + 6].posY = (short) (133 + 35 * row);
                        state.heroes[row + 6].frame = 0;
                        state.heroes[row + 6].moveState = 10;
                        drawUnit(canvas, row + 6, 1);

                        // A black pass one pixel right and down, then white on top, gives a drop
                        // shadow.
                        textColor1 = Color.rgb(0, 0, 0);
                        drawByteText(canvas, state.heroes[row + 6].nameBytes, 91, 151 + 35 * (row), destinationRect, textColor1);
                        textColor2 = Color.rgb(255, 255, 255);
                        drawByteText(canvas, state.heroes[row + 6].nameBytes, 90, 150 + 35 * (row), destinationRect, textColor2);

                        // Only the first of packet 590's four hero lines that names this unit is drawn.
                        for (int i = 0; i < 4; i++) {
                            if (state.heroSlots[i].heroUnitIndex == row + 6) {
                                int damageColor = Color.rgb(250, 0, 0);
                                drawByteText(canvas, LogicConstants.encodedText21, 155, 156 + 35 * (row) - 11, destinationRect,
                                        damageColor);
                                drawByteText(canvas, state.heroSlots[i].heroName, 155 + 3, 156 + 35 * (row), destinationRect, damageColor);
                                textColor2 = Color.rgb(255, 255, 255);
                                drawByteText(canvas, LogicConstants.encodedText21, 155 - 1, 155 + 35 * (row) - 11, destinationRect,
                                        textColor2);
                                drawByteText(canvas, state.heroSlots[i].heroName, 155 + 2, 155 + 35 * (row), destinationRect, textColor2);
                                break;
                            }
                        }
                    } else {
                        // An empty slot (id below 0) gets its box dimmed instead of a unit.
                        drawDimRect(canvas, new Rect(29, 141 + 35 * (row) + 1, 182, 28));
                    }
                }
                if (!state.commandMode) {
                    textColor1 = Color.rgb(255, 255, 255);
                    drawOutlinedText(canvas, LogicConstants.encodedText10, 82, 286, destinationRect, textColor1, textColor3);
                }
            } else if (state.heroTotal != 0 && state.actionState == 0) //如果是敌军行动
            {
                for (int j = 0; j < 4; j++) {
                    for (int m = 0; m < 4; m++) {
                        if (state.heroSlots[m].heroUnitIndex == (j + 6)) {
                            textColor3 = Color.rgb(250, 0, 0);
                            drawByteText(canvas, LogicConstants.encodedText21, 155, 156 + 35 * (j) - 11, destinationRect,
                                    textColor3);
                            drawByteText(canvas, state.heroSlots[m].heroName, 155 + 3, 156 + 35 * (j), destinationRect, textColor3);
                            // Odd frames are yellow, even frames white.
                            if ((state.screenFrame % 2) != 0) {
                                textColor2 = Color.rgb(255, 255, 0);
                            } else {
                                textColor2 = Color.rgb(255, 255, 255);
                            }
                            drawByteText(canvas, LogicConstants.encodedText21, 155 - 1, 155 + 35 * (j) - 11, destinationRect, textColor2);
                            drawByteText(canvas, state.heroSlots[m].heroName, 155 + 2, 155 + 35 * (j), destinationRect, textColor2);
                            break;
                        }
                    }
                }
            }
            if (state.slideOffset < 18 || state.redrawPanel != 0 || state.forceRedraw) {
                // Eases toward 22 in integer steps, so from 0 it goes 4, 7, 10, 12, 14, 15, 16,
                // 17, 18. Aiming past 18 keeps each step at least 1 until the clamp. At 18 the
                // step is 0, so redraw requests repaint without moving.
                state.slideOffset += (22 - state.slideOffset) / 5;
                if (state.slideOffset > 18) {
                    state.slideOffset = 18;
                }
                fillRect(canvas, state.slideOffset + 1, 21, 3, 300, 183, 183, 183);
                drawLine(canvas, state.slideOffset + 5, 49, state.slideOffset + 5, 320, 0, 0, 0);
                drawLine(canvas, state.slideOffset + 6, 50, state.slideOffset + 6, 319, outerRed, outerGreen, outerBlue);
                drawLine(canvas, state.slideOffset + 7, 51, state.slideOffset + 7, 318, innerRed, innerGreen, innerBlue);
                drawLine(canvas, state.slideOffset + 8, 51, state.slideOffset + 8, 318, innerRed, innerGreen, innerBlue);

                // Mirror of the left frame. The left strip covers slideOffset+1 to slideOffset+3
                // and this one 236-slideOffset to 238-slideOffset, symmetric across the 240-wide
                // panel.
                fillRect(canvas, 236 - state.slideOffset, 21, 3, 300, 183, 183, 183);
                drawLine(canvas, 235 - state.slideOffset, 49, 235 - state.slideOffset, 320, 0, 0, 0);
                drawLine(canvas, 234 - state.slideOffset, 50, 234 - state.slideOffset, 319, outerRed, outerGreen, outerBlue);
                drawLine(canvas, 233 - state.slideOffset, 51, 233 - state.slideOffset, 318, innerRed, innerGreen, innerBlue);
                drawLine(canvas, 232 - state.slideOffset, 51, 232 - state.slideOffset, 318, innerRed, innerGreen, innerBlue);

                drawImage(canvas, 89, state.slideOffset - 18, 21, 0);
                drawImage(canvas, 89, 239 - state.slideOffset, 21, Palette.MIRROR);

                drawImage(canvas, 89, state.slideOffset - 18, 131, 0);
                drawImage(canvas, 89, 239 - state.slideOffset, 131, Palette.MIRROR);

                drawImageSprite(canvas, 89, state.slideOffset - 18, 241, 19, 80, 0, 0, 0);
                drawImageSprite(canvas, 89, 239 - state.slideOffset, 241, 19, 80, Palette.MIRROR, 0, 0);

                textColor1 = Color.rgb(0, 0, 0);

                if (state.leftEnabled == 1) {
                    textColor3 = Color.rgb(255, 216, 42);
                    // y = 18 - slideOffset + 291 slides the buttons up from 309 to 291 as the
                    // frames settle.
                    drawImageSprite(canvas, 278, 0, 18 - state.slideOffset + 291, 120, 29, 0, 120, 0);
                    drawOutlinedText(canvas, LogicConstants.encodedText192, 13, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor3);
                } else if (state.leftEnabled == 0) {
                    textColor2 = Color.rgb(148, 148, 148);
                    drawImageSprite(canvas, 278, 0, 18 - state.slideOffset + 291, 120, 29, 0, 0, 0);
                    drawOutlinedText(canvas, LogicConstants.encodedText192, 13, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor2);
                }

                // The right button is drawn lit only while payAmount is positive. With a
                // price of 0 and draw phase 1, neither branch draws it.
                if (state.payAmount > 0 && state.drawPhase == 1) {
                    textColor3 = Color.rgb(255, 216, 42);
                    drawImageSprite(canvas, 278, 120, 18 - state.slideOffset + 291, 120, 29, Palette.MIRROR, 120, 0);
                    drawOutlinedText(canvas, LogicConstants.encodedText193, 179, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor3);
                } else if (state.drawPhase == 0) {
                    textColor2 = Color.rgb(148, 148, 148);
                    drawImageSprite(canvas, 278, 120, 18 - state.slideOffset + 291, 120, 29, Palette.MIRROR, 0, 0);
                    drawOutlinedText(canvas, LogicConstants.encodedText193, 179, 18 - state.slideOffset + 302, destinationRect, textColor1, textColor2);
                }
            }

            if (state.commandMode && state.actionState == 0) {
                if (state.actionType == 1) {
                    // (screenFrame / 2) % 2 switches the outline between yellow and red every two
                    // frames.
                    if ((state.screenFrame / 2) % 2 != 0) {
                        strokeRect(canvas, 3, 297, 65, 21, 252, 252, 0);
                    } else {
                        strokeRect(canvas, 3, 297, 65, 21, 252, 0, 0);
                    }
                } else if (state.actionType == 3) {
                    if ((state.screenFrame / 2) % 2 != 0) {
                        strokeRect(canvas, 172, 297, 65, 21, 252, 252, 0);
                    } else {
                        strokeRect(canvas, 172, 297, 65, 21, 252, 0, 0);
                    }
                }
            }
        }
        // Cleared on every path, so one request causes exactly one full repaint.
        state.redrawPanel = 0;
        state.forceRedraw = false;
    }

  /**
   * Draws the battle field for the current battleState and battleMenuMode. It also rebuilds menuHitAreas
   * and fills unitInfoAreas, so input that reads them sees what was last drawn.
   */
  private void drawBattleField(Canvas canvas) {
        // Only popupKind 0 is drawn here. Any other value leaves the canvas untouched.
        if (state.popupKind != 0) {
            return;
        }
        // battleState 0, 1, 2, 3 and 9 are handled. Other values draw nothing.
        switch (state.battleState) {
            case 0: {
                Rect rect = new Rect(0, 0, 240, 320);
                fillRect(canvas, 0, 120, 240, 25, 0, 0, 0);
                // screenFrame % 10 steps the grey from 50 to 230 in steps of 20 and wraps every 10
                // ticks.
                int rgb = Color.rgb(50 + (state.screenFrame % 10) * 20, 50 + (state.screenFrame % 10) * 20, 50 + (state.screenFrame % 10) * 20);
                drawByteText(canvas, LogicConstants.encodedText89, 80, 126, rect, rgb);
                return;
            }
            case 1: {
                drawBattleBackground(canvas);
                drawEffects(canvas);
                updateAndDrawUnits(canvas);
                drawTurnOverlay(canvas);
                drawStatusIcons(canvas);
                drawBuffIcons(canvas);
                // battleMenuMode values 1, 3, 4 and 5 all show only the countdown.
                switch (state.battleMenuMode) {
                    case 0: {
                        if (state.screenFrame > 10 && state.dirty != 0) {
                            int textColor = Color.rgb(250, 250, 250);
                            int outlineColor = Color.rgb(250, 0, 0);
                            Rect rect = new Rect(0, 0, 240, 320);
                            if (state.fightPhase == 0 || state.fightPhase == -1) {
                                // Seven rows 16 px apart from y 84, alternating between x 88 and
                                // 120. Each label sits 4 px right and 10 px down from its row,
                                // e.g. label 0 at 92, 94.
                                drawImageAt(canvas, 71, 88, 84, 0);
                                drawImageAt(canvas, 71, 120, 100, 0);
                                drawImageAt(canvas, 71, 88, 116, 0);
                                drawImageAt(canvas, 71, 120, 132, 0);
                                drawImageAt(canvas, 71, 88, 148, 0);
                                drawImageAt(canvas, 71, 120, 164, 0);
                                drawImageAt(canvas, 71, 88, 180, 0);

                                // When sound is on or the width is 320, the mirrored halves move 1
                                // px left.
                                int i = ((Config.enlargeIcons || Config.width == 320) ? 1 : 0);
                                
                                // The mirrored copies at x + 16 complete each row's background.
                                drawImageAt(canvas, 71, 104 - i, 84, Palette.MIRROR);
                                drawImageAt(canvas, 71, 136 - i, 100, Palette.MIRROR);
                                drawImageAt(canvas, 71, 104 - i, 116, Palette.MIRROR);
                                drawImageAt(canvas, 71, 136 - i, 132, Palette.MIRROR);
                                drawImageAt(canvas, 71, 104 - i, 148, Palette.MIRROR);
                                drawImageAt(canvas, 71, 136 - i, 164, Palette.MIRROR);
                                drawImageAt(canvas, 71, 104 - i, 180, Palette.MIRROR);
                                // For each label, the selected slot (menuIndex) gets a red
                                // outline. Other slots get black, with grey text when bit 1 <<
                                // slot of disabledMenuOptions is set. Extra grey conditions: slot 1 with no
                                // active bonus, slot 2 with no items, and slots 4 and 5 unless
                                // heroIndex is 6.
                                if (state.menuIndex == 0) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.disabledMenuOptions & 1) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText96, 92, 94, rect, textColor, outlineColor);
                                if (state.menuIndex == 1) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.heroSkillCount == 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.disabledMenuOptions & 2) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText97, 124, 110, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.menuIndex == 2) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.lastHeroFlag == 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.disabledMenuOptions & 4) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText98, 92, 126, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.menuIndex == 3) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.disabledMenuOptions & 8) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText99, 124, 142, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.menuIndex == 4) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.heroIndex != 6) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.disabledMenuOptions & 16) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText100, 92, 158, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.menuIndex == 5) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if (state.heroIndex != 6) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                    if ((state.disabledMenuOptions & 32) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText101, 124, 174, rect, textColor, outlineColor);
                                textColor = Color.rgb(250, 250, 250);
                                if (state.menuIndex == 6) {
                                    outlineColor = Color.rgb(250, 0, 0);
                                } else {
                                    outlineColor = Color.rgb(0, 0, 0);
                                    if ((state.disabledMenuOptions & 64) > 0) {
                                        textColor = Color.rgb(100, 100, 100);
                                    }
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText102, 92, 190, rect, textColor, outlineColor);
                            } else if (state.fightPhase == 1) {
                                // fightPhase 1 offers two choices. The selected one gets a yellow
                                // back with black text.
                                drawImageSprite(canvas, 276, 87, 102, 66, 26, 0, 0, 0);
                                drawImageSprite(canvas, 276, 90, 142, 61, 24, 0, 66, 1);

                                int labelBack;
                                int labelColor;
                                if (state.menuIndex == 0) {
                                    labelBack = Color.rgb(246, 253, 129);
                                    labelColor = Color.rgb(0, 0, 0);
                                } else {
                                    labelBack = Color.rgb(0, 0, 0);
                                    labelColor = Color.rgb(250, 250, 250);
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText194, 99, 109, rect, labelColor, labelBack);

                                if (state.menuIndex == 1) {
                                    labelBack = Color.rgb(246, 253, 129);
                                    labelColor = Color.rgb(0, 0, 0);
                                } else {
                                    labelBack = Color.rgb(0, 0, 0);
                                    labelColor = Color.rgb(250, 250, 250);
                                }
                                drawOutlinedText(canvas, LogicConstants.encodedText195, 99, 148, rect, labelColor, labelBack);
                            } else {
                                // Any other fightPhase shows only the first choice, always
                                // highlighted.
                                drawImageSprite(canvas, 276, 87, 102, 66, 26, 0, 0, 0);
                                int labelBack = Color.rgb(246, 253, 129);
                                int labelColor = Color.rgb(0, 0, 0);
                                drawOutlinedText(canvas, LogicConstants.encodedText194, 99, 109, rect, labelColor, labelBack);
                            }
                            // Clearing dirty means the full menu is painted once per change. Later
                            // frames take the awaitingReply branch, which repaints only the selected
                            // label.
                            state.dirty = 0;
                        } else if (state.awaitingReply) {
                            Rect rect = new Rect(0, 0, 240, 320);
                            // Alternates white and grey on odd and even screenFrame ticks. The
                            // positions match the labels drawn by the dirty branch.
                            int blinkColor = (state.screenFrame % 2 != 0 ? Color.rgb(250, 250, 250) : Color.rgb(100, 100, 100));
                            if (state.fightPhase == 0 || state.fightPhase == -1) {
                                switch (state.menuIndex) {
                                    case 0:
                                        drawByteText(canvas, LogicConstants.encodedText96, 92, 94, rect, blinkColor);
                                        break;
                                    case 1:
                                    default:
                                        break;
                                    case 2:
                                        drawByteText(canvas, LogicConstants.encodedText98, 92, 126, rect, blinkColor);
                                        break;
                                    case 3:
                                        drawByteText(canvas, LogicConstants.encodedText99, 124, 142, rect, blinkColor);
                                        break;
                                    case 4:
                                        drawByteText(canvas, LogicConstants.encodedText100, 92, 158, rect, blinkColor);
                                        break;
                                    case 5:
                                        drawByteText(canvas, LogicConstants.encodedText101, 124, 174, rect, blinkColor);
                                        break;
                                    case 6:
                                        drawByteText(canvas, LogicConstants.encodedText102, 92, 190, rect, blinkColor);
                                        break;
                                }
                            } else if (state.fightPhase == 1) {
                                switch (state.menuIndex) {
                                    case 0:
                                        drawByteText(canvas, LogicConstants.encodedText194, 99, 109, rect, blinkColor);
                                        break;
                                    case 1:
                                        break;
                                }
                            } else if (state.fightPhase == 2 || state.fightPhase == 4) {
                                // Phases 2 and 4 blink the single choice. Other values draw
                                // nothing here.
                                drawByteText(canvas, LogicConstants.encodedText194, 99, 109, rect, blinkColor);
                            }
                        }
                        break;
                    }
                    case 1: {
                        drawNotice(canvas);
                        break;
                    }
                    case 2: {
                        Rect rect = new Rect(0, 0, 240, 320);

                        if (state.dirty != 0) {
                            // A new 200-entry array is built on every redraw, so only the rows
                            // written below hold hit areas. The box is 18 px per active bonus plus
                            // 39, e.g. 3 bonuses give 93 px.
                            state.menuHitAreas = new HitArea[200];
                            fillRect(canvas, 81, 90, 78, state.heroSkillCount * 18 + 39, 30, 30, 30);
                            strokeRect(canvas, 82, 91, 76, state.heroSkillCount * 18 + 37, 250, 200, 0);
                            int itemColor = Color.rgb(250, 190, 0);
                            drawByteText(canvas, LogicConstants.encodedText136, 96, 94, rect, itemColor);
                            int slot;
                            // At most 4 command rows, stopping at the first command id of 0 or
                            // less. Rows sit 18 px apart from y 108.
                            for (slot = 0; slot < 4; slot++) {
                                int y = 108 + slot * 18;
                                if (state.heroes[state.heroIndex].skillIds[slot] <= 0) {
                                    break;
                                }
                                // Ids with no case below, such as 2, 4 or anything above 19, keep
                                // the encodedText96 text.
                                byte[] skillLabel = LogicConstants.encodedText96;
                                state.menuHitAreas[slot] = new HitArea();
                                state.menuHitAreas[slot].left = 85;
                                state.menuHitAreas[slot].top = y;
                                state.menuHitAreas[slot].right = 155;
                                state.menuHitAreas[slot].bottom = y + 17;
                                state.menuHitAreas[slot].commandId = state.heroes[state.heroIndex].skillIds[slot];
                                if (state.skillIndex == slot) {
                                    itemColor = Color.rgb(250, 250, 0);
                                    fillRect(canvas, 85, y, 70, 17, 142, 0, 0);
                                } else {
                                    itemColor = Color.rgb(250, 250, 250);
                                    fillRect(canvas, 85, y, 70, 17, 90, 90, 90);
                                }
                                switch (state.heroes[state.heroIndex].skillIds[slot]) {
                                    case 1:
                                        skillLabel = LogicConstants.encodedText110;
                                        break;
                                    case 3:
                                        skillLabel = LogicConstants.encodedText112;
                                        break;
                                    case 5:
                                        skillLabel = LogicConstants.encodedText114;
                                        break;
                                    case 6:
                                        skillLabel = LogicConstants.encodedText115;
                                        break;
                                    case 7:
                                        skillLabel = LogicConstants.encodedText116;
                                        break;
                                    case 8:
                                        skillLabel = LogicConstants.encodedText117;
                                        break;
                                    case 9:
                                        skillLabel = LogicConstants.encodedText118;
                                        break;
                                    case 10:
                                        skillLabel = LogicConstants.encodedText119;
                                        break;
                                    case 11:
                                        skillLabel = LogicConstants.encodedText120;
                                        break;
                                    case 12:
                                        skillLabel = LogicConstants.encodedText121;
                                        break;
                                    case 13:
                                        skillLabel = LogicConstants.encodedText122;
                                        break;
                                    case 14:
                                        skillLabel = LogicConstants.encodedText123;
                                        break;
                                    case 15:
                                        skillLabel = LogicConstants.encodedText124;
                                        break;
                                    case 16:
                                        skillLabel = LogicConstants.encodedText125;
                                        break;
                                    case 17:
                                        skillLabel = LogicConstants.encodedText126;
                                        break;
                                    case 18:
                                        skillLabel = LogicConstants.encodedText127;
                                        break;
                                    case 19:
                                        skillLabel = LogicConstants.encodedText128;
                                        break;
                                }
                                drawByteText(canvas, skillLabel, 96, y + 3, rect, itemColor);
                            }
                            // 列表末尾追加一项，命令编号为 0
                            int y = 108 + slot * 18;
                            // The back row takes the next free slot. With 2 commands it lands at
                            // slot 2, y 144, and its highlight follows skillIndex like the other
                            // rows.
                            state.menuHitAreas[slot] = new HitArea();
                            state.menuHitAreas[slot].left = 85;
                            state.menuHitAreas[slot].top = y;
                            state.menuHitAreas[slot].right = 155;
                            state.menuHitAreas[slot].bottom = y + 17;
                            state.menuHitAreas[slot].commandId = 0;
                            if (state.skillIndex == slot) {
                                itemColor = Color.rgb(250, 250, 0);
                                fillRect(canvas, 85, y, 70, 17, 142, 0, 0);
                            } else {
                                itemColor = Color.rgb(250, 250, 250);
                                fillRect(canvas, 85, y, 70, 17, 90, 90, 90);
                            }
                            drawByteText(canvas, LogicConstants.encodedText79, 107, y + 3, rect, itemColor);

                        }

                        break;
                    }
                    case 3: {
                        drawNotice(canvas);
                        break;
                    }
                    case 4: {
                        drawNotice(canvas);
                        break;
                    }
                    case 5: {
                        drawNotice(canvas);
                        break;
                    }
                }
                // The selection marker switches between source x 0 and 22 on screenFrame parity. Odd
                // stages sit mirrored at x 78 and even stages at x 140, 16 px lower per stage from
                // y 106.
                if (state.battleMenuMode == 0 && state.screenFrame > 10) {
                    int slot;
                    slot = 0;
                    if (state.screenFrame % 2 == 0) {
                        slot = 22;
                    }
                    if (state.selectedStage == 1) {
                        drawImageSprite(canvas, 239, 78, 106, 22, 22, Palette.MIRROR, slot, 0);
                        // This break leaves the battleState switch, the same as reaching the break
                        // at the end of case 1.
                        break;
                    }
                    if (state.selectedStage == 2) {
                        drawImageSprite(canvas, 239, 140, 122, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 3) {
                        drawImageSprite(canvas, 239, 78, 138, 22, 22, Palette.MIRROR, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 4) {
                        drawImageSprite(canvas, 239, 140, 154, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 5) {
                        drawImageSprite(canvas, 239, 78, 170, 22, 22, Palette.MIRROR, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 6) {
                        drawImageSprite(canvas, 239, 140, 186, 22, 22, 0, slot, 0);
                        break;
                    }
                    if (state.selectedStage == 7) {
                        drawImageSprite(canvas, 239, 78, 202, 22, 22, Palette.MIRROR, slot, 0);
                        break;
                    }
                }
                break;
            }
            case 2: {
                drawBattleBackground(canvas);
                updateAndDrawUnits(canvas);
                drawTurnOverlay(canvas);
                drawStatusIcons(canvas);
                drawBuffIcons(canvas);

                if (state.replayMode == 1 && state.menuState == 1) {
                    Rect rect = new Rect(0, 0, 240, 320);
                    int textColor = Color.rgb(250, 250, 250);
                    int edgeColor = Color.rgb(0, 0, 0);

                    // Units from index 0 are labelled 22 px right of their anchor. The next loop's
                    // units start at index 6 and are labelled 8 px left.
                    for (int i = 0; i < state.enemyCount; i++) {
                        short tileIndex = state.heroes[i].frame;
                        MapTile tile;

                        // Types 1 to 3 pick their own tile set. Any other type falls back to
                        // mapTilesA.
                        switch (state.heroes[i].type) {
                            case 1:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.mapTilesB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.mapTilesC[tileIndex];
                                break;
                            default:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                        }
                        byte[] nameBytes = state.heroes[i].nameBytes;
                        int x = tile.offsetX + state.heroes[i].posX + state.viewShiftX + 22;
                        int y = tile.offsetY + state.heroes[i].posY + state.viewShiftY - 5;
                        drawOutlinedText(canvas, nameBytes, x, y, rect, textColor, edgeColor);
                    }

                    for (int i = 0; i < state.partyCount; i++) {
                        short tileIndex = state.heroes[i + 6].frame;
                        MapTile tile;

                        switch (state.heroes[i + 6].type) {
                            case 1:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.mapTilesB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.mapTilesC[tileIndex];
                                break;
                            default:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                        }
                        byte[] nameBytes = state.heroes[i + 6].nameBytes;
                        int x = tile.offsetX + state.heroes[i + 6].posX + state.viewShiftX - 8;
                        int y = tile.offsetY + state.heroes[i + 6].posY + state.viewShiftY - 5;
                        drawOutlinedText(canvas, nameBytes, x, y, rect, textColor, edgeColor);
                    }

                    // Hit areas cover units 0 to 9, and only units with type above 0, because
                    // spriteFrameSets is indexed by type - 1.
                    for (int i = 0; i < 10; i++) {
                        short tileIndex = state.heroes[i].frame;
                        MapTile tile;

                        switch (state.heroes[i].type) {
                            case 1:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                            case 2:
                                tile = BattleController.mapTilesB[tileIndex];
                                break;
                            case 3:
                                tile = BattleController.mapTilesC[tileIndex];
                                break;
                            default:
                                tile = BattleController.mapTilesA[tileIndex];
                                break;
                        }

                        if (state.heroes[i].type > 0) {
                            SpriteFrameSet frames = BattleController.spriteFrameSets[state.heroes[i].type - 1];
                            byte headHeight;
                            byte bodyHeight;

                            if (tile.variantA == 1) {
                                headHeight = frames.heightA;
                            } else {
                                headHeight = frames.heightB;
                            }

                            if (tile.variantB == 1) {
                                bodyHeight = frames.heightC;
                            } else {
                                bodyHeight = frames.heightD;
                            }

                            // Only buffs with kind 2 or 20 and status 1 to 19 count. When several
                            // match one unit, the last one in the list wins.
                            for (int j = 0; j < state.buffCount; j++) {
                                if (state.buffs[j].target == i && state.buffs[j].status > 0 && state.buffs[j].status < 20
                                        && (state.buffs[j].kind == 2 || state.buffs[j].kind == 20)) {
                                    state.unitInfoAreas[i].statusId = state.buffs[j].status;
                                    state.unitInfoAreas[i].statusKind = state.buffs[j].kind;
                                }
                            }

                            state.unitInfoAreas[i].index = i;
                            state.unitInfoAreas[i].left = state.heroes[i].posX + state.viewShiftX;
                            state.unitInfoAreas[i].top = state.heroes[i].posY + tile.offsetY + state.viewShiftY;
                            state.unitInfoAreas[i].right = state.heroes[i].posX + tile.offsetX + state.viewShiftX + 21;
                            // The height is 21 + head + body - 9. With head 10 and body 20, the
                            // bottom is 42 px below the top.
                            state.unitInfoAreas[i].bottom = state.heroes[i].posY + tile.offsetY + state.viewShiftY + 21 + headHeight + bodyHeight - 9;
                            state.unitInfoAreas[i].speed = state.heroes[i].speed;
                        }
                    }

                    // An infoPanelUnit of 0 or more picks the unit for the info panel. It indexes both
                    // heroes and unitInfoAreas.
                    if (state.infoPanelUnit >= 0) {
                        fillRect(canvas, 84, 105, 72, 103, 30, 30, 30);
                        strokeRect(canvas, 85, 106, 70, 101, 250, 250, 0);
                        drawLine(canvas, 86, 122, 153, 122, 160, 160, 30);
                        fillRect(canvas, 87, 124, 66, 28, 230, 230, 230);
                        drawLine(canvas, 86, 153, 153, 153, 160, 160, 30);
                        textColor = Color.rgb(250, 255, 0);
                        drawByteText(canvas, state.heroes[state.infoPanelUnit].nameBytes, 88, 108, rect, textColor);
                        textColor = Color.rgb(250, 0, 0);
                        // The numbers are turned into GB2312 bytes because drawByteText takes byte
                        // text. Rows: hp at 125, mp 139, max hp 154, max mp 167, speed 180, status
                        // 193.
                        drawByteText(canvas, BattleController.toGb2312Bytes("血:" + state.heroes[state.infoPanelUnit].hp), 88, 125, rect, textColor);
                        drawByteText(canvas, BattleController.toGb2312Bytes("血:" + state.heroes[state.infoPanelUnit].maxHp), 88, 154, rect, textColor);
                        textColor = Color.rgb(0, 0, 240);
                        drawByteText(canvas, BattleController.toGb2312Bytes("精:" + state.heroes[state.infoPanelUnit].mp), 88, 139, rect, textColor);
                        drawByteText(canvas, BattleController.toGb2312Bytes("精:" + state.heroes[state.infoPanelUnit].maxMp), 88, 167, rect, textColor);
                        // The marker frame cycles 0, 11, 22, changing every 4 ticks in a 12-tick
                        // loop. It sits 11 px above the selected hit area and 7 px right of its
                        // left edge.
                        drawImageSprite(canvas, 146, state.unitInfoAreas[state.infoPanelUnit].left + 7, state.unitInfoAreas[state.infoPanelUnit].top - 11, 11, 11, 0, state.screenFrame / 4 % 3 * 11, 0);
                        edgeColor = Color.rgb(160, 50, 230);
                        drawByteText(canvas, BattleController.toGb2312Bytes("速:" + state.unitInfoAreas[state.infoPanelUnit].speed), 88, 180, rect, edgeColor);
                        // Status text appears only when getSkillName has bytes for the id.
                        if (state.unitInfoAreas[state.infoPanelUnit].statusId > 0 && getSkillName(state.unitInfoAreas[state.infoPanelUnit].statusId) != null) {
                            drawByteText(canvas, getSkillName(state.unitInfoAreas[state.infoPanelUnit].statusId), 88, 193, rect, edgeColor);
                        }
                    }

                    // posY is zeroed on every frame this overlay is drawn.
                    state.posY = 0;
                }

                // The card overlay needs replayMode 1 and overlayStage above 1.
                if (state.replayMode == 1 && state.overlayStage > 1) {
                    drawChatPanel(canvas);
                }
                break;
            }
            case 3: {
                renderFrame(canvas);
                drawBuffIcons(canvas);

                if (state.replayMode == 1 && state.overlayStage > 1) {
                    drawChatPanel(canvas);
                }
                break;
            }
            case 9: {
                drawBattleEndPanel(canvas);
                break;
            }
        }
    }

    /**
     * Draws the top bar and the sliding panel, and changes state.slideY on every call. While
     * slideY is above 20 the panel moves up and nothing else is drawn. Once it reaches 20, the
     * hint text and the blinking selected-skill label are shown.
     */
    private void animateChatScreen(Canvas canvas) {
        int rgb = Color.rgb(250, 250, 250);
        Rect rect = new Rect(0, 0, 240, 320);

        drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
        drawAnimatedIcon(canvas, rect, rgb);

        if (state.slideY > 20) {
            int tailHeight = 85;
            // 每帧向 y=20 收拢，距离越远移动越快
            if (state.slideY > 20) {
                // The step slideY / 3 + 3 closes the gap fast while far away and by at least 3 px
                // near the end. From 110 the values run 71, 45, 27, then 15, which the next check
                // clamps to 20.
                state.slideY -= state.slideY / 3 + 3;
            }
            if (state.slideY < 20) {
                state.slideY = 20;
            }

            drawImage(canvas, 56, 0, state.slideY, 0);
            // Two 120 px halves, the right one mirrored, span the 240 px width.
            drawImage(canvas, 56, 120, state.slideY, Palette.MIRROR);
            int fillHeight;

            // Clip the black fill at the 320 px screen bottom. At slideY 150 the fill would end at
            // 380, so it shrinks to 320 - 230 = 90. Once slideY + 80 passes 320 the height is
            // clamped to 0.
            if (state.slideY + 80 + 150 > 320) {
                fillHeight = 320 - (state.slideY + 80);
            } else {
                fillHeight = 150;
            }
            if (fillHeight < 0) {
                fillHeight = 0;
            }

            fillRect(canvas, 0, state.slideY + 80, 240, fillHeight, 0, 0, 0);
            // The tail is drawn only when the fill is a full 150 px, that is while slideY is at
            // most 90. It starts at slideY + 215, 15 px above the fill's end at slideY + 230.
            if (fillHeight == 150) {
                if (state.slideY + 215 + 85 > 320) {
                    tailHeight = 320 - (state.slideY + 215);
                } else {
                    tailHeight = 85;
                }
                if (tailHeight < 0) {
                    tailHeight = 0;
                }
                // The source row offset 85 - tailHeight grows as the visible height shrinks. With
                // slideY 60 the tail is 320 - 275 = 45 px high and reads from source row 40.
                drawImageSprite(canvas, 56, 0, state.slideY + 215, 120, tailHeight, Palette.MIRROR_ROTATE_180, 0, 85 - tailHeight);
                drawImageSprite(canvas, 56, 120, state.slideY + 215, 120, tailHeight, Palette.ROTATE_180, 0, 85 - tailHeight);
            }
            drawImage(canvas, 58, 116, state.slideY + 2, 0);
        } else {
            if (state.chatLoading != 0) {
                // The same 10-tick pulse on red and green, with blue held at 100.
                int hintColor = Color.rgb(50 + (state.screenFrame % 10) * 20, 50 + (state.screenFrame % 10) * 20, 100);
                switch (state.chatChannel) {
                    case 0:
                        drawByteText(canvas, LogicConstants.encodedText75, 219, 25, rect, hintColor);
                        break;
                    case 1:
                        drawByteText(canvas, LogicConstants.encodedText72, 132, 25, rect, hintColor);
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                        drawByteText(canvas, LogicConstants.encodedText73, 160, 25, rect, hintColor);
                        break;
                    case 5:
                        drawByteText(canvas, LogicConstants.encodedText74, 189, 25, rect, hintColor);
                        break;
                }
            }

            // selectedIndex is bounded to 0..15 before it indexes chatLines.
            if (state.layoutDone != 0 && state.awaitingReply && state.selectedIndex >= 0 && state.selectedIndex < 16) {
                int blinkColor;
                int index;
                // The blink toggles every 2 screenFrame ticks. Both branches start the row search at 0.
                if (state.screenFrame / 2 % 2 != 0) {
                    blinkColor = Color.rgb(255, 255, 0);
                    index = 0;
                } else {
                    blinkColor = Color.rgb(155, 155, 155);
                    index = 0;
                }
                // 找到与所选命令对应的菜单行
                for (; index < 20 && state.hitAreas[index].left != 0 && state.hitAreas[index].index != state.selectedIndex; index++) {
                }
                // The scan stops at index 20, at a row whose left is 0, or at the row whose
                // index equals selectedIndex. Rows built in the chat list always have left 45. The
                // sender's name is drawn at x 35, level with that row's top.
                drawByteText(canvas, state.chatLines[state.selectedIndex].sender, 35, state.hitAreas[index].top, rect, blinkColor);
            }
        }
    }

    /**
     * Paints one frame. It takes a fast path through drawMenu or repaints the upper panel in full,
     * then refreshes the message strip, timer and tutorial banner as their own flags ask. needRedraw
     * and cursorMoved are read several times here and are cleared only at the very end.
     */
    private void drawCityScreen(Canvas canvas) {
        // Fast path. A full repaint happens when screenFrame is 0 or 1, when either one-shot flag is
        // set, or on every 25th screenFrame tick while popupKind is 0 and tableShown is not 1. For
        // example, screenFrame 50 repaints in full and screenFrame 51 takes drawMenu.
        if (state.screenFrame >= 2 && !state.needRedraw && !state.cursorMoved && (state.screenFrame % 25 != 0
                || state.popupKind != 0 || LogicConstants.tableShown == 1)) {
            drawMenu(canvas);
        } else {
            int fontColor = Color.rgb(255, 255, 255);
            Rect screenRect = new Rect(0, 0, screenWidth, 320);
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            fillRect(canvas, 0, 20, 240, 5, 167, 84, 29);
            // The static frame art is drawn only on the first tick or on a forced redraw. Other
            // frames draw over what is already there.
            if (state.screenFrame == 1 || state.needRedraw) {
                drawImage(canvas, 1, 0, 25, 0);
                drawImage(canvas, 2, 0, 99, 0);
                drawImage(canvas, 3, 102, 99, 0);
                drawImage(canvas, 4, 3, 174, 0);
                fillRect(canvas, 3, 99, 100, 75, 38, 23, 4);
                strokeRect(canvas, 3, 99, 100, 75, 251, 196, 4);
            }
            drawImage(canvas, 5, 107, 25, 0);
            drawImage(canvas, 6, 107, 65, 0);
            drawImage(canvas, 7, 107, 105, 0);
            drawImage(canvas, 8, 107, 145, 0);
            drawImage(canvas, 9, 107, 153, 0);

            drawAnimatedIcon(canvas, screenRect, fontColor);
            if (state.screenFrame == 1 || state.needRedraw) {
                switch (state.currentTab) {
                    case 1:
                        // On tab 1 the info and item panels are shown only while location.count
                        // is below 100.
                        if (state.location.count < 100) {
                            drawInfoPanel(canvas, screenRect, fontColor);
                            drawItemPanel(canvas, screenRect, fontColor);
                        }
                        break;
                    case 2:
                        drawInfoPanel(canvas, screenRect, fontColor);
                        drawItemPanel(canvas, screenRect, fontColor);
                        break;
                    case 3:
                        drawInfoPanel(canvas, screenRect, fontColor);
                        break;
                    case 4:
                        drawInfoPanel(canvas, screenRect, fontColor);
                        drawItemPanel(canvas, screenRect, fontColor);
                        break;
                }
            }

            drawStateIcon(canvas);
            // Draws row separators every tabRowHeight pixels, starting at 25 and staying above 160.
            // With tabRowHeight 20 they fall at 45, 65, 85, 105, 125 and 145. The tabRowHeight != 0
            // test stops an endless loop.
            int separatorY = 25;
            while ((state.tabRowHeight != 0) && (state.tabRowHeight + separatorY < 160)) {
                separatorY += state.tabRowHeight;
                drawLine(canvas, 109, separatorY, 234, separatorY, 214, 160, 92);
            }

            int l;
            int i1;
            int slotY;
            int j2;
            int columnX;
            int rowY;
            switch (state.currentTab) {
                case 1:
                    slotY = 27;
                    int badgeOutline = Color.rgb(250, 0, 0);
                    int j3 = Color.rgb(0, 0, 0);
                    // Lists used skill slots up to the first unused one, at most 8. After the
                    // loop, l holds the number of used slots, which the extra-button check reads.
                    for (l = 0; (l < 8) && (state.personSlots[l].id != 0); l++) {
                        if (l % 2 != 0) {
                            i1 = 203;
                        } else {
                            i1 = 176;
                        }
                        // actionType equal to the slot index highlights the left half of the row.
                        // actionType minus 10 equal to the slot index (10..17) highlights the
                        // right half. Row 0 is shifted 1 px down.
                        if (state.actionType == l) {
                            if (l == 0) {
                                j2 = slotY + 1;
                            } else {
                                j2 = slotY;
                            }
                            drawImageSprite(canvas, 49, 109, j2, 30, 14, 0, 0, 0);
                            drawImageSprite(canvas, 49, 139, j2, 30, 14, 0, 0, 0);
                        } else if (state.actionType - 10 == l) {
                            if (l == 0) {
                                j2 = slotY + 1;
                            } else {
                                j2 = slotY;
                            }
                            drawImageSprite(canvas, 49, 171, j2, 32, 14, 0, 0, 0);
                            drawImageSprite(canvas, 49, 203, j2, 31, 14, 0, 0, 0);
                        }
                        // Two dark copies offset by (+1,+1) and (+2,+2) are drawn first. The
                        // foreground text goes last so it stays on top of the shadow.
                        drawByteText(canvas, state.personSlots[l].label, 116, slotY + 3 + 1, screenRect, j3);
                        drawByteText(canvas, state.personSlots[l].label, 117, slotY + 3 + 2, screenRect, j3);
                        drawByteText(canvas, state.personSlots[l].label, 115, slotY + 3, screenRect, fontColor);

                        // Kind 1 and kind 2 get the same badge but different outline colours and
                        // labels. Other kinds get no badge.
                        if (state.personSlots[l].kind == 1) {
                            drawImageAt(canvas, 71, i1, slotY - 7, 0);
                            drawImageAt(canvas, 71, i1 + 16, slotY - 7, Palette.MIRROR);
                            badgeOutline = Color.rgb(230, 0, 0);
                            drawOutlinedText(canvas, LogicConstants.encodedText85, i1 + 4, slotY + 3, screenRect, fontColor, badgeOutline);
                        } else if (state.personSlots[l].kind == 2) {
                            drawImageAt(canvas, 71, i1, slotY - 7, 0);
                            drawImageAt(canvas, 71, i1 + 16, slotY - 7, Palette.MIRROR);
                            badgeOutline = Color.rgb(0, 0, 230);
                            drawOutlinedText(canvas, LogicConstants.encodedText86, i1 + 4, slotY + 3, screenRect, fontColor, badgeOutline);
                        }

                        slotY += state.tabRowHeight;
                    }
                    // questHelperShown is recomputed every frame. It is 1 only while the extra button
                    // below is on screen.
                    state.questHelperShown = 0;
                    // The extra button appears when fewer than 6 skill slots are used and
                    // menuState2.rowCount is below 15. actionType -9 selects it while tab 1 is
                    // open.
                    if ((l < 6) && (state.menuState2.rowCount < 15)) {
                        drawImageSprite(canvas, 91, 124, 115, 50, 24, 0, 0, 0);
                        drawImageSprite(canvas, 91, 174, 115, 50, 24, 0, 15, 0);
                        j3 = Color.rgb(10, 10, 10);
                        drawByteText(canvas, LogicConstants.encodedText47, 136, 120, screenRect, fontColor);
                        state.questHelperShown = 1;
                        if ((state.actionType == -9) && (state.currentTab == 1)) {
                            strokeRect(canvas, 123, 114, 102, 26, 255, 246, 0);
                        }
                    }
                    break;
                case 2:
                    slotY = 29;
                    j2 = Color.rgb(0, 0, 0);
                    // Items go in two columns, x 110 and x 172. The row advances only after an odd
                    // index, so items 0 and 1 share y 29 and items 2 and 3 sit at 29 + tabRowHeight.
                    for (j3 = 0; (j3 < 12) && (state.buildingSlots[j3].id != 0); j3++) {
                        if (j3 % 2 != 0) {
                            columnX = 172;
                        } else {
                            columnX = 110;
                        }
                        if (state.actionType == j3) {
                            // Highlights for rows after the first are lifted 1 px.
                            if (j3 > 1) {
                                l = slotY - 1;
                            } else {
                                l = slotY;
                            }
                            if (j3 % 2 != 0) {
                                drawImageAt(canvas, 49, 171, l, 0);
                                drawImageAt(canvas, 49, 202, l, 0);
                            } else {
                                drawImageAt(canvas, 49, 109, l, 0);
                                drawImageAt(canvas, 49, 140, l, 0);
                            }
                        }
                        // buildingSlots[].kind indexes facilityIcons directly, so it must be a valid
                        // index into that table.
                        drawImageAt(canvas, LogicConstants.facilityIcons[state.buildingSlots[j3].kind], columnX, slotY, 0);
                        drawByteText(canvas, state.buildingSlots[j3].label, columnX + 24, slotY + 6, screenRect, j2);
                        drawByteText(canvas, state.buildingSlots[j3].label, columnX + 25, slotY + 7, screenRect, j2);
                        drawByteText(canvas, state.buildingSlots[j3].label, columnX + 23, slotY + 5, screenRect, fontColor);

                        if (j3 % 2 != 0) {
                            slotY += state.tabRowHeight;
                        }
                    }
                    break;
                case 3:
                    j2 = Color.rgb(0, 0, 0);
                    i1 = 0;
                    // A fresh array each frame means no row codes remain from the last frame.
                    // Entries that are not filled stay 0, which matches no case below.
                    state.exitTypes = new byte[6];
                    int labelColor = Color.rgb(250, 250, 230);
                    // While an exit is highlighted (packet 105) and nothing is selected, the
                    // selection falls to that exit's row.
                    if ((state.targetKind > 0) && (state.actionType < 0)) {
                        state.actionType = (byte) state.targetIndex;
                    }
                    int highlightY;
                    // Each shown row records its slot kind in exitTypes
                    if (state.location.type4Flag != 0) {
                        if (state.actionType == i1) {
                            drawImageAt(canvas, 49, 109, 29, 0);
                            drawImageAt(canvas, 49, 140, 29, 0);
                            drawImageAt(canvas, 49, 171, 29, 0);
                            drawImageAt(canvas, 49, 202, 29, 0);
                        }
                        drawImageAt(canvas, 54, 115, 30, 0);
                        drawImageAt(canvas, LogicConstants.exitIcons[state.location.type4Kind], 137, 29, 0);
                        drawByteText(canvas, state.location.type4Label, 171, 34, screenRect, j2);
                        drawByteText(canvas, state.location.type4Label, 172, 35, screenRect, j2);
                        drawByteText(canvas, state.location.type4Label, 170, 33, screenRect, labelColor);
                        rowY = 30 + state.tabRowHeight;
                        state.exitTypes[0] = 4;
                        i1 = 1;
                    } else {
                        rowY = 30;
                    }
                    if (state.location.type3Flag != 0) {
                        if (state.actionType == i1) {
                            // A highlight on any row after the first sits 2 px above the row. On
                            // the first row it sits 1 px above.
                            if (i1 > 0) {
                                highlightY = rowY - 2;
                            } else {
                                highlightY = rowY - 1;
                            }
                            drawImageAt(canvas, 49, 109, highlightY, 0);
                            drawImageAt(canvas, 49, 140, highlightY, 0);
                            drawImageAt(canvas, 49, 171, highlightY, 0);
                            drawImageAt(canvas, 49, 202, highlightY, 0);
                        }
                        drawImageAt(canvas, 55, 115, rowY, 0);
                        drawImageAt(canvas, LogicConstants.exitIcons[state.location.type3Kind], 137, rowY - 1, 0);
                        drawByteText(canvas, state.location.type3Label, 171, rowY + 4, screenRect, j2);
                        drawByteText(canvas, state.location.type3Label, 172, rowY + 5, screenRect, j2);
                        drawByteText(canvas, state.location.type3Label, 170, rowY + 3, screenRect, labelColor);
                        rowY += state.tabRowHeight;
                        state.exitTypes[i1] = 3;
                        i1++;
                    }
                    if (state.location.type1Flag != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                highlightY = rowY - 2;
                            } else {
                                highlightY = rowY - 1;
                            }
                            drawImageAt(canvas, 49, 109, highlightY, 0);
                            drawImageAt(canvas, 49, 140, highlightY, 0);
                            drawImageAt(canvas, 49, 171, highlightY, 0);
                            drawImageAt(canvas, 49, 202, highlightY, 0);
                        }
                        drawImageAt(canvas, 55, 115, rowY, Palette.MIRROR);
                        drawImageAt(canvas, LogicConstants.exitIcons[state.location.type1Kind], 137, rowY - 1, 0);
                        drawByteText(canvas, state.location.type1Label, 171, rowY + 4, screenRect, j2);
                        drawByteText(canvas, state.location.type1Label, 172, rowY + 5, screenRect, j2);
                        drawByteText(canvas, state.location.type1Label, 170, rowY + 3, screenRect, labelColor);
                        rowY += state.tabRowHeight;
                        state.exitTypes[i1] = 1;
                        i1++;
                    }
                    if (state.location.type2Flag != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                highlightY = rowY - 2;
                            } else {
                                highlightY = rowY - 1;
                            }
                            drawImageAt(canvas, 49, 109, highlightY, 0);
                            drawImageAt(canvas, 49, 140, highlightY, 0);
                            drawImageAt(canvas, 49, 171, highlightY, 0);
                            drawImageAt(canvas, 49, 202, highlightY, 0);
                        }
                        drawImageAt(canvas, 54, 115, rowY, Palette.MIRROR_ROTATE_180);
                        drawImageAt(canvas, LogicConstants.exitIcons[state.location.type2Kind], 137, rowY - 1, 0);
                        drawByteText(canvas, state.location.type2Label, 171, rowY + 4, screenRect, j2);
                        drawByteText(canvas, state.location.type2Label, 172, rowY + 5, screenRect, j2);
                        drawByteText(canvas, state.location.type2Label, 170, rowY + 3, screenRect, labelColor);
                        rowY += state.tabRowHeight;
                        state.exitTypes[i1] = 2;
                        i1++;
                    }
                    // Ring is the last row, so i1 is not advanced after it. Its icon and text also
                    // start further left, since no frame sprite comes before them.
                    if (state.location.type9Flag != 0) {
                        if (state.actionType == i1) {
                            if (i1 > 0) {
                                highlightY = rowY - 2;
                            } else {
                                highlightY = rowY - 1;
                            }
                            drawImageAt(canvas, 49, 109, highlightY, 0);
                            drawImageAt(canvas, 49, 140, highlightY, 0);
                            drawImageAt(canvas, 49, 171, highlightY, 0);
                            drawImageAt(canvas, 49, 202, highlightY, 0);
                        }
                        drawImageAt(canvas, LogicConstants.exitIcons[state.location.type9Kind], 120, rowY - 1, 0);
                        drawByteText(canvas, state.location.type9Label, 151, rowY + 4, screenRect, j2);
                        drawByteText(canvas, state.location.type9Label, 152, rowY + 5, screenRect, j2);
                        drawByteText(canvas, state.location.type9Label, 150, rowY + 3, screenRect, labelColor);
                        rowY += state.tabRowHeight;
                        state.exitTypes[i1] = 9;
                    }

                    drawImageSprite(canvas, 1, 0, 65, 107, 18, 0, 0, 56);
                    drawImage(canvas, 145, 3, 79, 0);
                    labelColor = Color.rgb(250, 250, 230);
                    // The card image fills 99x75 at (3,99). Hot rects and markers below are stored
                    // relative to it and are shifted by +3/+99 to reach the screen.
                    if (state.iconLeft != null) {
                        drawBitmapScaled(canvas, state.iconLeft, 3, 99, 99, 75, 0);
                    } else {
                        drawImage(canvas, 148, 3, 99, 0);
                    }
                    // Each mapId maps to its own caption. Kinds 56, 58 and 1 share one caption
                    // drawn 6 px further left, and unlisted kinds get the default caption.
                    switch (state.location.mapId) {
                        default:
                            drawByteText(canvas, LogicConstants.encodedText139, 41, 83, screenRect, labelColor);
                            break;
                        case 56:
                        case 58:
                        case 1:
                            drawByteText(canvas, LogicConstants.encodedText140, 35, 83, screenRect, labelColor);
                            break;
                        case 23:
                            drawByteText(canvas, LogicConstants.encodedText142, 41, 83, screenRect, labelColor);
                            break;
                        case 39:
                            drawByteText(canvas, LogicConstants.encodedText143, 41, 83, screenRect, labelColor);
                            break;
                        case 40:
                            drawByteText(canvas, LogicConstants.encodedText144, 41, 83, screenRect, labelColor);
                            break;
                        case 41:
                            drawByteText(canvas, LogicConstants.encodedText145, 41, 83, screenRect, labelColor);
                            break;
                        case 42:
                            drawByteText(canvas, LogicConstants.encodedText146, 41, 83, screenRect, labelColor);
                            break;
                        case 43:
                            drawByteText(canvas, LogicConstants.encodedText147, 41, 83, screenRect, labelColor);
                            break;
                        case 44:
                            drawByteText(canvas, LogicConstants.encodedText148, 41, 83, screenRect, labelColor);
                            break;
                        case 45:
                            drawByteText(canvas, LogicConstants.encodedText149, 41, 83, screenRect, labelColor);
                            break;
                        case 46:
                            drawByteText(canvas, LogicConstants.encodedText150, 41, 83, screenRect, labelColor);
                            break;
                        case 47:
                            drawByteText(canvas, LogicConstants.encodedText151, 41, 83, screenRect, labelColor);
                            break;
                        case 48:
                            drawByteText(canvas, LogicConstants.encodedText152, 41, 83, screenRect, labelColor);
                            break;
                        case 49:
                            drawByteText(canvas, LogicConstants.encodedText153, 41, 83, screenRect, labelColor);
                            break;
                        case 50:
                            drawByteText(canvas, LogicConstants.encodedText154, 41, 83, screenRect, labelColor);
                            break;
                        case 51:
                            drawByteText(canvas, LogicConstants.encodedText155, 41, 83, screenRect, labelColor);
                            break;
                        case 52:
                            drawByteText(canvas, LogicConstants.encodedText156, 41, 83, screenRect, labelColor);
                            break;
                        case 53:
                            drawByteText(canvas, LogicConstants.encodedText157, 41, 83, screenRect, labelColor);
                            break;
                        case 54:
                            drawByteText(canvas, LogicConstants.encodedText158, 41, 83, screenRect, labelColor);
                            break;
                    }
                    // Position marks are drawn only when a map id is set and its image is
                    // present.
                    if ((state.location.mapId != 0) && (state.iconLeft != null)) {
                        short markX = 0;
                        short markY = 0;
                        if ((state.location.markX != 0) || (state.location.markY != 0)) {
                            drawImageAt(canvas, 147, state.location.markX - 1, state.location.markY + 97, 0);
                        }
                        // With a row selected, the mark uses that slot's stored coordinates, and
                        // only if the slot is still on. With no row selected, it falls back to
                        // location.markX/markY.
                        if (state.actionType >= 0) {
                            switch (state.exitTypes[state.actionType]) {
                                case 1:
                                    if (state.location.type1Flag != 0) {
                                        markX = state.location.type1MarkX;
                                        markY = state.location.type1MarkY;
                                    }
                                    break;
                                case 2:
                                    if (state.location.type2Flag != 0) {
                                        markX = state.location.type2MarkX;
                                        markY = state.location.type2MarkY;
                                    }
                                    break;
                                case 3:
                                    if (state.location.type3Flag != 0) {
                                        markX = state.location.type3MarkX;
                                        markY = state.location.type3MarkY;
                                    }
                                    break;
                                case 4:
                                    if (state.location.type4Flag != 0) {
                                        markX = state.location.type4MarkX;
                                        markY = state.location.type4MarkY;
                                    }
                                    break;
                                case 9:
                                    if (state.location.type9Flag != 0) {
                                        markX = state.location.type9MarkX;
                                        markY = state.location.type9MarkY;
                                    }
                                    break;
                            }
                        } else {
                            markX = state.location.markX;
                            markY = state.location.markY;
                        }
                        // The slot has no coordinates, so its frame sprite is drawn at a fixed
                        // spot instead. exitTypes[actionType] is reached only when actionType >= 0:
                        // with a negative actionType, markX/markY are the location's, and the
                        // inner test then fails.
                        if ((markX == 0) && (markY == 0)) {
                            if ((state.location.markX != 0) || (state.location.markY != 0)) {
                                switch (state.exitTypes[state.actionType]) {
                                    case 1:
                                        if (state.location.type1Flag != 0) {
                                            drawImageAt(canvas, 55, 83, 127, Palette.MIRROR);
                                        }
                                        break;
                                    case 2:
                                        if (state.location.type2Flag != 0) {
                                            drawImageAt(canvas, 54, 43, 155, Palette.MIRROR_ROTATE_180);
                                        }
                                        break;
                                    case 3:
                                        if (state.location.type3Flag != 0) {
                                            drawImageAt(canvas, 55, 5, 127, 0);
                                        }
                                        break;
                                    case 4:
                                        if (state.location.type4Flag != 0) {
                                            drawImageAt(canvas, 54, 43, 101, 0);
                                        }
                                        break;
                                    case 9:
                                        if (state.location.type9Flag != 0)
                                            break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            drawImageSprite(canvas, 146, markX - 2, markY + 88, 11, 11, 0, 0, 0);
                        }
                    }
                    if ((state.location.mapId != 0) && (state.iconLeft != null)) {
                        // Hot rects are drawn only while hotMode is 1. Each one gets a yellow line
                        // from its top-left to its bottom-right corner and a 3x3 red dot centred
                        // on the end point.
                        for (int k5 = 0; k5 < state.hotCount; k5++) {
                            if (state.hotMode == 1) {
                                drawLine(canvas, state.hotRects[k5].left + 3, state.hotRects[k5].top + 99,
                                        state.hotRects[k5].right + 3, state.hotRects[k5].bottom + 99, 255, 255, 0);
                                fillRect(canvas, state.hotRects[k5].right - 1 + 3,
                                        state.hotRects[k5].bottom - 1 + 99, 3, 3, 255, 0, 0);
                            }
                        }

                        // Each marker kind takes a different frame of sprite 283 (source x 0, 15,
                        // 29, 34; widths 15, 14, 5, 9). The frame is drawn 15 px above the point
                        // and centred on it by subtracting about half its width. A 3x3 dot in the
                        // kind's colour marks the exact point. Kinds other than 1..4 are not
                        // drawn.
                        for (int k5 = 0; k5 < state.markerCount; k5++) {
                            if (state.markerKinds[k5] == 1) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 7 + 3, state.markerY[k5] - 15 + 99, 15, 14, 0, 0, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 0, 247, 206);
                            } else if (state.markerKinds[k5] == 2) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 7 + 3, state.markerY[k5] - 15 + 99, 14, 14, 0, 15, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 132, 247, 16);
                            } else if (state.markerKinds[k5] == 3) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 2 + 3, state.markerY[k5] - 15 + 99, 5, 14, 0, 29, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 255, 239, 0);
                            } else if (state.markerKinds[k5] == 4) {
                                drawImageSprite(canvas, 283, state.markerX[k5] - 4 + 3, state.markerY[k5] - 15 + 99, 9, 14, 0, 34, 0);
                                fillRect(canvas, state.markerX[k5] - 1 + 3, state.markerY[k5] - 1 + 99, 3, 3, 165, 0, 0);
                            }
                        }
                    }
                    break;
                case 4:
                    j2 = Color.rgb(0, 0, 0);
                    rowY = 29;
                    // Three columns at x 112, 156 and 200. The row advances after every third
                    // entry, so entry 4 lands in column 1, row 1. Listing stops at functionCount or at
                    // the first unused slot.
                    for (i1 = 0; (i1 < state.functionCount) && (state.functionSlots[i1].id != 0); i1++) {
                        if (i1 % 3 == 1) {
                            columnX = 112 + 44;
                        } else {
                            columnX = 112;
                        }
                        if (i1 % 3 == 2) {
                            columnX += 88;
                        }
                        if (state.actionType == i1) {
                            // Highlights below the first row are lifted 1 px.
                            if (i1 > 2) {
                                l = rowY - 1;
                            } else {
                                l = rowY;
                            }
                            drawImageSprite(canvas, 49, columnX - 4, l, 20, 19, 0, 0, 0);
                            drawImageSprite(canvas, 49, columnX - 4 + 20, l, 20, 19, 0, 0, 0);
                        }
                        drawImageAt(canvas, 61, columnX + 4, rowY, 0);
                        drawByteText(canvas, state.functionSlots[i1].label, columnX + 1, rowY + 3 + 1, screenRect, j2);
                        drawByteText(canvas, state.functionSlots[i1].label, columnX + 2, rowY + 3 + 2, screenRect, j2);
                        drawByteText(canvas, state.functionSlots[i1].label, columnX, rowY + 3, screenRect, fontColor);
                        if (i1 % 3 == 2) {
                            rowY += state.tabRowHeight;
                        }
                    }
                    break;
            }

            // Four tab buttons along y 178 at x 0, 60, 120 and 180. A tab with nothing in it
            // (peopleCount, buildingCount or exitCount equal to 0) shows its disabled image. The open
            // tab uses image 64 and the others use 62. Tab 4 is never disabled, and tab 1 has no
            // label sprite.
            if ((state.screenFrame == 1) || (state.needRedraw)) {
                if (state.peopleCount == 0) {
                    drawImage(canvas, 66, 0, 178, 0);
                } else if (state.currentTab == 1) {
                    drawImage(canvas, 64, 0, 178, 0);
                } else {
                    drawImage(canvas, 62, 0, 178, 0);
                }
                if (state.buildingCount == 0) {
                    drawImage(canvas, 67, 60, 178, 0);
                } else if (state.currentTab == 2) {
                    drawImage(canvas, 64, 60, 178, 0);
                    drawImageSprite(canvas, 65, 63, 182, 54, 22, 0, 0, 0);
                } else {
                    drawImage(canvas, 62, 60, 178, 0);
                    drawImageSprite(canvas, 63, 64, 183, 51, 19, 0, 0, 0);
                }
                if (state.exitCount == 0) {
                    drawImage(canvas, 68, 120, 178, 0);
                } else if (state.currentTab == 3) {
                    drawImage(canvas, 64, 120, 178, 0);
                    drawImageSprite(canvas, 65, 123, 182, 54, 22, 0, 0, 22);
                } else {
                    drawImage(canvas, 62, 120, 178, 0);
                    drawImageSprite(canvas, 63, 124, 183, 51, 19, 0, 0, 19);
                }
                if (state.currentTab == 4) {
                    drawImage(canvas, 64, 180, 178, 0);
                    drawImageSprite(canvas, 65, 183, 182, 54, 22, 0, 0, 44);
                } else {
                    drawImage(canvas, 62, 180, 178, 0);
                    drawImageSprite(canvas, 63, 184, 183, 51, 19, 0, 0, 38);
                }
            }
        }
        // The bottom strip is repainted on the first tick, on request, on forced redraw, or once
        // when phase is 1. Phase 1 is consumed here by dropping it to 0. A phase above 1 shows the
        // timer in place of the message icons.
        if ((state.screenFrame == 1) || (state.needsUpdate) || (state.needRedraw) || (state.phase == 1)) {
            if (state.phase <= 1) {
                if (state.phase == 1) {
                    state.phase = 0;
                }

                int colorMsg = Color.rgb(160, 171, 255);
                Rect stripRect = new Rect(0, 208, 240, 25);
                // Clears everything from y 208 to the bottom before the icons are redrawn.
                fillRect(canvas, 0, 208, 240, 112, 0, 0, 0);
                int i1 = 3;
                // Up to 8 message icons, 25 px apart from x 3, stopping at the first message whose
                // level is not positive.
                for (int l = 0; (l < 8) && (state.messages[l].id > 0); l++) {
                    int spriteId = 92;
                    // The icon depends on kind % 10 (1..3) and on the flagged bit. A priority of
                    // 50 or more picks the second icon set. Any other kind keeps sprite 92.
                    if (state.messages[l].priority < 50) {
                        switch (state.messages[l].kind % 10) {
                            case 1:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 92;
                                } else {
                                    spriteId = 95;
                                }
                                break;
                            case 2:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 93;
                                } else {
                                    spriteId = 96;
                                }
                                break;
                            case 3:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 94;
                                } else {
                                    spriteId = 97;
                                }
                                break;
                        }
                    } else {
                        switch (state.messages[l].kind % 10) {
                            case 1:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 98;
                                } else {
                                    spriteId = 101;
                                }
                                break;
                            case 2:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 99;
                                } else {
                                    spriteId = 102;
                                }
                                break;
                            case 3:
                                if (state.messages[l].flagged != 0) {
                                    spriteId = 100;
                                } else {
                                    spriteId = 103;
                                }
                                break;
                            default:
                                spriteId = 92;
                                break;
                        }
                    }
                    drawImageAt(canvas, spriteId, i1, 211, 0);
                    i1 += 25;
                }
                drawByteText(canvas, state.siteData, 178, 217, stripRect, colorMsg);
            } else {
                drawTimer(canvas);
            }
            drawChatPanel(canvas);
            // needsUpdate is cleared only after the strip and cards are drawn, so a request made
            // before this point is served in this frame.
            LogicConstants.redrawTable = true;
            state.needsUpdate = false;
        }

        // When the strip was not repainted above, the timer is still refreshed on every 5th screenFrame
        // tick while phase is above 1 on the plain screen (popupKind 0, tutorialMode 0,
        // tableShown 0).
        if ((state.phase > 1) && (state.screenFrame % 5 == 0) && (state.popupKind == 0) && (state.tutorialMode == 0) && (LogicConstants.tableShown == 0)) {
            drawTimer(canvas);
        }

        if ((state.inputType == 1) && (state.tutorialMode > 0) && (LogicConstants.tableShown == 0)) {
            drawTutorialBanner(canvas);
        }
        // One-shot flags are cleared last, because every section above tests them within the same
        // frame.
        if (state.needRedraw) {
            state.needRedraw = false;
        }
        if (state.cursorMoved) {
            state.cursorMoved = false;
        }
    }

	/**
	 * Redraws the whole page only when screenFrame is 1 or needRedraw is set, and clears needRedraw
	 * at the end; otherwise only the selection overlay is drawn. The stage check at the bottom
	 * runs after either branch.
	 */
	private void drawServerPage(Canvas g) {
		if (state.screenFrame == 1 || state.needRedraw) {
			int hitCount = 0;
			int bgBlue;
			int bgGreen;
			int bgRed;
			// background colour depends on the page style
			switch (state.pageStyle) {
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
			state.hitAreas = new HitArea[200];
			drawLine(g, 0, 20, 240, 20, 0, 0, 0);
			drawAnimatedIcon(g, clipRect, white);
			fillRect(g, 0, 21, 240, 300, bgRed, bgGreen, bgBlue);

			// The side bars move inward with animTick and mirror each other. At animTick 0 they
			// sit at x=1 and x=236, and the right one ends at x=239.
			fillRect(g, state.animTick + 1, 21, 3, 300, 183, 183, 183);// 0xB7B7B7
			fillRect(g, 236 - state.animTick, 21, 3, 300, 183, 183, 183);// 0xB7B7B7
			drawImage(g, 89, state.animTick - 18, 21, 0);
			drawImage(g, 89, 239 - state.animTick, 21, Palette.MIRROR);
			drawImage(g, 89, state.animTick - 18, 131, 0);
			drawImage(g, 89, 239 - state.animTick, 131, Palette.MIRROR);
			drawImageSprite(g, 89, state.animTick - 18, 241, 19, 80, 0, 0, 0);
			drawImageSprite(g, 89, 239 - state.animTick, 241, 19, 80, Palette.MIRROR, 0, 0);

			// Centres the title on the 240-wide dialog. A 100-wide title starts at x=70.
			int titleX = (240 - BattleController.measureText(state.titleBytes)) / 2;
			drawOutlinedText(g, state.titleBytes, titleX, 25, clipRect, white, red);
			// The portrait box is drawn only on the first page and only when imageName is
			// non-empty. A loaded iconLeft bitmap takes precedence over the two built-in images.
			if (state.firstShownEntry == 0 && state.imageName != null && state.imageName.length() > 0) {
				strokeRect(g, 159, 42, 52, 52, 0, 0, 0);
				if (state.iconLeft != null) {
					drawBitmapScaled(g, state.iconLeft, 160, 43, 50, 50, 0);
				} else if (state.currentPage != 1020 && state.currentPage != 1000 && state.currentPage != 1009 && state.currentPage != 714 && state.currentPage != 715) {
					drawImage(g, 135, 160, 43, 0);
				} else {
					drawImage(g, 134, 160, 43, 0);
				}
			}
			Rect textRect = new Rect(30, 40, 176, 250);
			short i = state.firstShownEntry;
			int lastRowHeight = 0;
			int entryX = 30;
			int rowY = 36;
			int rowHeight = 0;
			// Lays out entries from firstShownEntry until listLength, the first null entry, or a row
			// starting at y 280 or below.
			while (i < state.listLength && state.entries[i] != null && rowY < 280) {
				int entryWidth = BattleController.measureText(state.entries[i].text);
				// The && binds before the ||. An entry stays on the current row unless it has
				// style 1 or index 0, or unless its kind is 99 or more.
				if (state.entries[i].style != 1 && i != 0 || i < state.firstShownEntry || state.entries[i].kind >= 99) {
					// Style 2 moves to the second column at x=120 on the same row.
					if (state.entries[i].style == 2) {
						rowHeight = lastRowHeight;
						entryX = 120;
					} else if (state.entries[i].kind == 99) {
						rowY += rowHeight + 4;
						rowHeight = 2;
						entryX = 30;
					} else {
						rowHeight = lastRowHeight;
					}
				} else {
					// a new row starts: join the texts up to the next styled entry to measure its height
					byte[] joined = new byte[0];
					rowY += rowHeight + 4;
					int k = i;
					// k <= i always includes the starting entry even if its style is positive.
					// Later entries join only while their style is 0 or less.
					while (k < state.listLength && state.entries[k] != null && (state.entries[k].style <= 0 || k <= i)) {
						byte[] merged = new byte[joined.length + state.entries[k].text.length];
						int offset = BattleController.copyBytes(merged, joined, 0, joined.length);
						BattleController.copyBytes(merged, state.entries[k].text, offset, state.entries[k].text.length);
						k++;
						joined = merged;
					}
					// The row height is 16 px per wrapped line at width 176. Three lines give 48.
					rowHeight = BattleController.countLines(joined, 176) * 16;
					// Breaks before drawing, so endIndex points at this undrawn entry.
					if (rowY >= 280) {
						break;
					}
					entryX = 30;
				}
				int textColor = Color.rgb(255, 255, 255);
				if (state.entries[i].kind == 99) {
					drawLine(g, 32, rowY, 207, rowY, 180, 180, 180);
				} else if (state.entries[i].kind >= 10 && state.entries[i].kind <= 20) {
					byte[] drawBytes = null;
					String decodedText;
					if (state.entries[i].text != null) {
						try {
							decodedText = new String(state.entries[i].text, "gb2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							decodedText = "";
						}
					} else {
						decodedText = "";
					}
					int textX;
					if (decodedText.length() > 0) {
						try {
							// Indented text that is not just blanks goes through padLeft and is
							// drawn from x=30 instead of entryX.
							if (entryX > 30 && !decodedText.equals("   ") && !decodedText.equals("  ") && !decodedText.equals(" ")) {
								drawBytes = padLeft(decodedText, entryX, 30).getBytes("gb2312");
								textX = 30;
							} else {
								drawBytes = state.entries[i].text;
								textX = entryX;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							textX = 30;
						}
					} else {
						drawBytes = state.entries[i].text;
						textX = entryX;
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
						drawByteText(g, drawBytes, textX + 1, rowY + 3, textRect, Color.rgb(255, 0, 0));
						break;
					case 17:
						drawByteText(g, drawBytes, textX + 1, rowY + 3, textRect, Color.rgb(0, 150, 0));
						break;
					case 18:
						drawByteText(g, drawBytes, textX + 1, rowY + 3, textRect, Color.rgb(0, 0, 230));
						break;
					case 19:
						drawByteText(g, drawBytes, textX + 1, rowY + 3, textRect, Color.rgb(230, 230, 0));
						break;
					case 20:
						textColor = Color.rgb(200, 200, 200);
						break;
					default:
						break;
					}
					drawByteText(g, drawBytes, textX, rowY + 2, textRect, textColor);
				} else if (state.entries[i].kind >= 50 && state.entries[i].kind < 70) {
					// Button width is the text width plus 16, clipped so the button ends at x=210
					// and is at least 3 wide. At entryX=180 a width of 50 becomes 30.
					entryWidth = entryWidth + 16;
					int boxTop = rowY - 2;

					if (entryX + entryWidth > 210) {
						entryWidth = 210 - entryX;
						if (entryWidth <= 0) {
							entryWidth = 3;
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
					fillRect(g, entryX, boxTop, entryWidth, rowHeight + 2, fillR, fillG, fillB);

					drawLine(g, entryX, boxTop, entryX, rowY + rowHeight, lightR, lightG, lightB);
					drawLine(g, entryX, boxTop, entryX + entryWidth, boxTop, lightR, lightG, lightB);
					drawLine(g, entryX + entryWidth, rowY - 1, entryX + entryWidth, rowY + rowHeight, shadowR, shadowG, shadowB);
					drawLine(g, entryX + 1, rowY + rowHeight, entryX + entryWidth, rowY + rowHeight, shadowR, shadowG, shadowB);
					// The stored x and y are the text origin inside the button.
					state.entries[i].drawX = entryX + 8;
					state.entries[i].drawY = rowY + 1;

					drawByteText(g, state.entries[i].text, state.entries[i].drawX, state.entries[i].drawY, textRect, boxTextColor);
					// Any non-zero hit makes a button clickable. Links below need a positive hit.
					if (state.entries[i].commandId != 0) {
						state.hitAreas[hitCount] = new HitArea();
						state.hitAreas[hitCount].entryIndex = i;
						state.hitAreas[hitCount].left = entryX;
						state.hitAreas[hitCount].top = boxTop;
						state.hitAreas[hitCount].right = entryX + entryWidth;
						state.hitAreas[hitCount].bottom = boxTop + rowHeight + 2;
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
						drawByteText(g, state.entries[i].text, entryX + 1, rowY + 3, textRect, boxTextColor);
						break;
					}
					case 77: {
						int boxTextColor = Color.rgb(0, 150, 0);
						drawByteText(g, state.entries[i].text, entryX + 1, rowY + 3, textRect, boxTextColor);
						break;
					}
					case 78: {
						int boxTextColor = Color.rgb(0, 0, 230);
						drawByteText(g, state.entries[i].text, entryX + 1, rowY + 3, textRect, boxTextColor);
						break;
					}
					default:
						break;
					}
					state.entries[i].drawX = entryX;
					state.entries[i].drawY = rowY;

					drawByteText(g, state.entries[i].text, state.entries[i].drawX, rowY + 2, textRect, textColor);
					if (state.entries[i].commandId > 0) {
						state.hitAreas[hitCount] = new HitArea();
						state.hitAreas[hitCount].entryIndex = i;
						state.hitAreas[hitCount].left = entryX;
						state.hitAreas[hitCount].top = rowY;
						state.hitAreas[hitCount].right = entryX + entryWidth;
						// A link's hit area is its plain text width and a fixed 14 px tall.
						state.hitAreas[hitCount].bottom = rowY + 14;
						hitCount++;
					}
				} else if (state.entries[i].kind == 30 || state.entries[i].kind == 35) {
					// input field
					entryWidth += 16;
					if (entryWidth < 30) {
						entryWidth = 30;
					}
					if (entryX + entryWidth > 210) {
						entryWidth = 210 - entryX;
					}
					int boxTop = rowY - 2;
					int boxTextColor = Color.rgb(0, 0, 0);
					fillRect(g, entryX, boxTop, entryWidth, rowHeight + 2, 150, 150, 150);
					fillRect(g, entryX + 1, boxTop + 1, entryWidth - 2, rowHeight, 255, 255, 255);
					state.entries[i].drawX = entryX + 2;
					state.entries[i].drawY = rowY + 1;

					// In GB2312 mode, or for kind 35, the raw bytes are shown. Otherwise a
					// remembered slot text replaces them when it is non-empty.
					if (BattleController.useGb2312 || state.entries[i].kind == 35) {
						drawByteText(g, state.entries[i].text, state.entries[i].drawX, state.entries[i].drawY, textRect, boxTextColor);
					} else {
						String savedText = null;
						if (state.firstFieldEntry == i) {
							String rs = "......   gln1 :" + state.firstFieldText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.firstFieldText.equals("")) {
								savedText = state.firstFieldText;
							}
						} else if (state.secondFieldEntry == i) {
							String rs = "......   gln2 :" + state.secondFieldText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.secondFieldText.equals("")) {
								savedText = state.secondFieldText;
							}
						} else if (state.thirdFieldEntry == i) {
							String rs = "......   gln3 :" + state.thirdFieldText + " : " + new String(state.entries[i].text);
							BattleController.noOp();
							if (!state.thirdFieldText.equals("")) {
								savedText = state.thirdFieldText;
							}
						}
						String rs = "......   gln ps_bak:" + savedText;
						BattleController.noOp();
						if (savedText != null) {
							drawText(g, savedText, state.entries[i].drawX, state.entries[i].drawY, textRect, 0, 0);
							// The extra 5 px also enlarge this field's hit area and push the next
							// row down.
							rowHeight = rowHeight + 5;
						} else {
							drawByteText(g, state.entries[i].text, state.entries[i].drawX, state.entries[i].drawY, textRect, boxTextColor);
						}
					}
					// Every input field gets a hit area, whatever its hit value.
					state.hitAreas[hitCount] = new HitArea();
					state.hitAreas[hitCount].entryIndex = i;
					state.hitAreas[hitCount].left = entryX;
					state.hitAreas[hitCount].top = boxTop;
					state.hitAreas[hitCount].right = entryX + entryWidth;
					state.hitAreas[hitCount].bottom = boxTop + rowHeight;
					hitCount++;
					// the first three input fields remember their initial text
					if (state.firstFieldEntry < 0) {
						state.firstFieldEntry = i;
						if (state.firstFieldText.equals("")) {
							state.firstFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
						}
					} else if (state.secondFieldEntry < 0) {
						state.secondFieldEntry = i;
						if (state.secondFieldText.equals("")) {
							state.secondFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
						}
					} else if (state.thirdFieldEntry < 0) {
						state.thirdFieldEntry = i;
						if (state.thirdFieldText.equals("")) {
							state.thirdFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
						}
					}
				}
				// The next entry starts 3 px after this one.
				entryX = entryWidth + 3 + entryX;
				i++;
				lastRowHeight = rowHeight;
			}
			// endIndex is the first entry not drawn on this page.
			state.endIndex = i;
			// The scrollbar is hidden only on the first page when every entry fit. With listLength
			// 47, firstShownEntry 0 and 20 entries shown, the thumb is 20*235/47 = 100 px tall at y 45
			// (integer division).
			if (state.firstShownEntry <= 0 && i >= state.listLength - 1 && rowY < 280) {
				state.scrollThumbHeight = 0;
				state.scrollThumbY = 0;
			} else {

				state.scrollThumbHeight = (short) ((i - state.firstShownEntry) * 235 / state.listLength);
				state.scrollThumbY = (short) (state.firstShownEntry * 235 / state.listLength + 45);
				fillRect(g, 214, 45, 3, 235, 0, 0, 0);
				fillRect(g, 214, state.scrollThumbY, 3, state.scrollThumbHeight, 0xFF, 0xFF, 0);
			}
			// atEnd means the last entries were reached with room to spare, which hides the down
			// arrow.
			if (i >= state.listLength - 1 && rowY < 280) {
				state.atEnd = true;
			} else {
				state.atEnd = false;
			}
			clipRect = new Rect(0, 0, 240, 320);

			drawLabelFrame(g, LogicConstants.encodedText79, 168, 291, clipRect);

			if (!state.atEnd) {
				drawImage(g, 91, 89, 291, 0);
				drawImageSprite(g, 90, 112, 291, 19, 24, 0, 0, 0);
			}
			if (state.firstShownEntry > 0) {
				drawImage(g, 91, 10, 291, 0);
				drawImageSprite(g, 90, 33, 291, 19, 24, 0, 0, 24);
			}
			state.needRedraw = false;

		} else {
			drawSelectionOverlay(g);
		}

		// Runs on every call, whichever branch drew. For these currentPage values it sends the stage
		// when awaitingReply is clear and screenFrame is a multiple of 200 (0, 200, 400, ...).
		if ((state.currentPage == 718 || state.currentPage == 1028 || state.currentPage == 1413 || state.currentPage == 1531 || state.currentPage == 1532 || state.currentPage == 1542 || state.currentPage == 2056
				|| state.currentPage == 1213 || state.currentPage == 2065 || state.currentPage == 1332)
				&& !state.awaitingReply && state.screenFrame % 200 == 0) {
			state.requestCurrentPage();
		}
	}

	
	/**
	 * A full redraw happens only when screenFrame is 1 or needRedraw is set. Every other call draws the
	 * compact overlay. The stage check at the end runs on both paths.
	 */
	private void drawStripedServerPage(Canvas g) {
		// hitCount counts hit areas written this pass. state.hitAreas needs a slot for every
		// selectable entry that can appear on one page.
		int hitCount = 0;

		if (!(state.screenFrame == 1 || state.needRedraw)) {
			drawSelectionOverlayCompact(g);
		} else {
			int bandBlue = 0;
			int bandGreen = 0;
			int bandRed = 0;
			int bgBlue = 0;
			int bgGreen = 0;
			int bgRed = 0;
			// The page style picks the row-band colour and the page fill.
			switch (state.pageStyle) {
				case 0 :
					bandBlue = 64;
					bandGreen = 64;
					bandRed = 64;
					bgBlue = 0;
					bgGreen = 0;
					bgRed = 0;
					break;
				case 1 :
					bandBlue = 95;
					bandGreen = 95;
					bandRed = 95;
					bgBlue = 42;
					bgGreen = 42;
					bgRed = 42;
					break;
				case 2 :
					bandBlue = 84;
					bandGreen = 33;
					bandRed = 31;
					bgBlue = 54;
					bgGreen = 2;
					bgRed = 0;
					break;
				case 3 :
					bandBlue = 103;
					bandGreen = 64;
					bandRed = 102;
					bgBlue = 52;
					bgGreen = 0;
					bgRed = 52;
					break;
				case 4 :
					bandBlue = 61;
					bandGreen = 108;
					bandRed = 68;
					bgBlue = 0;
					bgGreen = 59;
					bgRed = 5;
					break;
				case 5 :
					bandBlue = 107;
					bandGreen = 105;
					bandRed = 69;
					bgBlue = 58;
					bgGreen = 55;
					bgRed = 7;
					break;
				case 6 :
					bandBlue = 64;
					bandGreen = 96;
					bandRed = 125;
					bgBlue = 0;
					bgGreen = 43;
					bgRed = 82;
					break;
				case 7 :
					bandBlue = 71;
					bandGreen = 71;
					bandRed = 131;
					bgBlue = 9;
					bgGreen = 9;
					bgRed = 90;
					break;
				case 8 :
					bandBlue = 68;
					bandGreen = 144;
					bandRed = 145;
					bgBlue = 6;
					bgGreen = 107;
					bgRed = 108;
					break;
				case 9 :
					bandBlue = 94;
					bandGreen = 92;
					bandRed = 68;
					bgBlue = 40;
					bgGreen = 38;
					bgRed = 5;
					break;
				default :
					bandBlue = 113;
					bandGreen = 66;
					bandRed = 66;
					bgBlue = 66;
					bgGreen = 0;
					bgRed = 0;
					break;
			}
			int titleColor = Color.rgb(255, 255, 255);
			int titleBg = Color.rgb(255, 0, 0);
			Rect titleBar = new Rect(0, 0, screenWidth, 320);
			drawLine(g, 0, 20, 240, 20, 0, 0, 0);
			drawAnimatedIcon(g, titleBar, titleColor);
			fillRect(g, 0, 21, 240, 300, bgRed, bgGreen, bgBlue);
			// The left and right borders mirror each other across the 240-pixel width as
			// animTick changes.
			fillRect(g, state.animTick + 1, 21, 3, 300, 183, 183, 183);
			fillRect(g, 236 - state.animTick, 21, 3, 300, 183, 183, 183);
			drawImage(g, 89, state.animTick - 18, 21, 0);
			drawImage(g, 89, 239 - state.animTick, 21,
					Palette.MIRROR);
			drawImage(g, 89, state.animTick - 18, 131, 0);
			drawImage(g, 89, 239 - state.animTick, 131,
					Palette.MIRROR);
			drawImageSprite(g, 89, state.animTick - 18, 241, 19, 80, 0, 0, 0);
			drawImageSprite(g, 89, 239 - state.animTick, 241, 19, 80,
					Palette.MIRROR, 0, 0);
			int titleWidth = BattleController.measureText(state.titleBytes);
			// This centres the title on the 240-pixel page, so a 100-pixel title starts at x 70.
			int startX = (240 - titleWidth) / 2;
			drawOutlinedText(g, state.titleBytes, startX, 26, titleBar, titleColor, titleBg);
			
			Rect textRect = new Rect(30, 50, 176, 240);
			int currentY = 50;
			int currentX = 30;
			
			short i = state.firstShownEntry;
			
			int blockCount = 0; // number of line blocks, used for alternating row shading
			int lastHeight = 0;
			int itemHeight = 0;
			// Drawing stops at listLength, at the first null entry, or once y reaches 280.
			while (i < state.listLength && state.entries[i] != null
					&& currentY < 280) {
				int itemWidth = BattleController.measureText(state.entries[i].text);
				if ((state.entries[i].style == 1 || i == 0)
						&& i >= state.firstShownEntry && state.entries[i].kind < 99) {
					// New line: gather the wrapped block
					byte[] joined = new byte[0];
					// This joins this entry's text with the following entries up to the next one
					// whose style is above 0, so that the wrapped height of the whole line can
					// be measured. The width 176 matches textRect.
					for (int k = i; k < state.listLength
							&& state.entries[k] != null; k++) {
						if (state.entries[k].style > 0 && k > i) {
							break;
						}
						byte[] merged = new byte[joined.length
								+ state.entries[k].text.length];
						int offset = BattleController
								.copyBytes(merged, joined, 0,
										joined.length);
						BattleController.copyBytes(merged,
								state.entries[k].text, offset,
								state.entries[k].text.length);
						joined = merged;
					}
					// lastHeight holds the previous item's height (set from itemHeight after each
					// item), so a new line moves down by that height plus 6. For example, after a
					// 28-pixel block currentY grows by 34.
					lastHeight += 6;
					currentY += lastHeight;
					currentX = 30;
					int lineCount = BattleController.countLines(joined, 176);
					// Each wrapped line is 14 pixels, so a 3-line block gives itemHeight = 42.
					itemHeight = lineCount * 14;
					blockCount++;
					// A line that would start at or below y 280 is not drawn, so it stays outside
					// endIndex.
					if (currentY >= 280)
						break;
					// Only odd-numbered line blocks are shaded. The band is inset by animTick
					// on both sides: with animTick 2 it starts at x 6 and is 228 wide.
					if (blockCount % 2 == 1)
						fillRect(g, 4 + state.animTick, currentY - 3, 240
								- (4 + state.animTick) * 2, itemHeight + 6,
								bandRed, bandGreen, bandBlue);
				} else if (state.entries[i].style == 2) {
					// Style 2 moves the item to the second column at x 120.
					currentX = 120;
				} else {
					// A kind 99 separator starts at x 30, counts as 2 pixels high, and moves down
					// past the previous height plus 6.
					if (state.entries[i].kind == 99) {
						currentX = 30;
						itemHeight = 2;
						currentY += lastHeight + 6;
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
					String decodedText = "";
					// If decoding fails, decodedText stays empty and the raw bytes are drawn at
					// currentX.
					try {
						if (state.entries[i].text != null) {
							decodedText = new String(state.entries[i].text, "gb2312");
						}
					} catch (java.io.UnsupportedEncodingException uee) {
						uee.printStackTrace();
					}

					if (decodedText.length() > 0) {
						try {
							// When the item is not the first on its line and is not 1 to 3 spaces,
							// its decoded text goes through padLeft. The result is drawn from x 30
							// rather than currentX. The pad argument grows by 12 when
							// Config.enlargeIcons is set. If encoding fails, drawBytes stays null.
							if (currentX > 30 && !decodedText.equals("   ")
									&& !decodedText.equals("  ")
									&& !decodedText.equals(" ")) {
								if (Config.enlargeIcons) {
									String padded = padLeft(decodedText,
											currentX + 12, 30);
									drawBytes = padded.getBytes("gb2312");
									drawX = 30;
								} else {
									String padded = padLeft(decodedText, currentX,
											30);
									drawBytes = padded.getBytes("gb2312");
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
					itemWidth += 16;
					// Frame width is the text width plus 16. It is clamped so the right edge stays
					// at x 210 or less, with a floor of 3. For example, at currentX 190 a width of
					// 40 becomes 20.
					int boxY = currentY - 2;
					if (currentX + itemWidth > 210) {
						itemWidth = 210 - currentX;
						if (itemWidth <= 0)
							itemWidth = 3;
					}

					int fillR = 0, fillG = 0, fillB = 0;
					int lightR = 0, lightG = 0, lightB = 0;
					int shadowB = 0, shadowG = 0, shadowR = 0;
					// The default case also covers kinds 50 and 67 to 69.
					switch (state.entries[i].kind) {
					default :
						fillR = 135;
						fillG = 135;
						fillB = 135;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 185;
						lightG = 185;
						lightB = 185;
						shadowB = 68;
						shadowG = 68;
						shadowR = 68;
						break;
					case 51 :
						fillR = 240;
						fillG = 240;
						fillB = 240;
						itemColor = Color.rgb(0, 0, 0);
						lightR = 255;
						lightG = 255;
						lightB = 255;
						shadowB = 120;
						shadowG = 120;
						shadowR = 120;
						break;
					case 52 :
						fillR = 20;
						fillG = 20;
						fillB = 20;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 110;
						lightG = 110;
						lightB = 110;
						shadowB = 0;
						shadowG = 0;
						shadowR = 0;
						break;
					case 53 :
						fillR = 240;
						fillG = 0;
						fillB = 0;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 240;
						lightG = 100;
						lightB = 100;
						shadowB = 0;
						shadowG = 0;
						shadowR = 120;
						break;
					case 54 :
						fillR = 0;
						fillG = 240;
						fillB = 0;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 100;
						lightG = 240;
						lightB = 100;
						shadowB = 0;
						shadowG = 120;
						shadowR = 0;
						break;
					case 55 :
						fillR = 0;
						fillG = 0;
						fillB = 240;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 100;
						lightG = 100;
						lightB = 240;
						shadowB = 120;
						shadowG = 0;
						shadowR = 0;
						break;
					case 56 :
						fillR = 209;
						fillG = 164;
						fillB = 0;
						itemColor = Color.rgb(94, 15, 94);
						lightR = 227;
						lightG = 200;
						lightB = 100;
						shadowB = 0;
						shadowG = 82;
						shadowR = 104;
						break;
					case 57 :
						fillR = 181;
						fillG = 33;
						fillB = 185;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 210;
						lightG = 120;
						lightB = 212;
						shadowB = 92;
						shadowG = 16;
						shadowR = 90;
						break;
					case 58 :
						fillR = 175;
						fillG = 0;
						fillB = 0;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 206;
						lightG = 100;
						lightB = 100;
						shadowB = 0;
						shadowG = 0;
						shadowR = 87;
						break;
					case 59 :
						fillR = 0;
						fillG = 0;
						fillB = 147;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 100;
						lightG = 100;
						lightB = 189;
						shadowB = 73;
						shadowG = 0;
						shadowR = 0;
						break;
					case 60 :
						fillR = 150;
						fillG = 0;
						fillB = 150;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 190;
						lightG = 100;
						lightB = 190;
						shadowB = 75;
						shadowG = 0;
						shadowR = 75;
						break;
					case 61 :
						fillR = 63;
						fillG = 82;
						fillB = 77;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 138;
						lightG = 150;
						lightB = 147;
						shadowB = 38;
						shadowG = 41;
						shadowR = 31;
						break;
					case 62 :
						fillR = 109;
						fillG = 112;
						fillB = 255;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 166;
						lightG = 166;
						lightB = 255;
						shadowB = 127;
						shadowG = 55;
						shadowR = 55;
						break;
					case 63 :
						fillR = 0;
						fillG = 128;
						fillB = 0;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 100;
						lightG = 178;
						lightB = 100;
						shadowB = 0;
						shadowG = 64;
						shadowR = 0;
						break;
					case 64 :
						fillR = 183;
						fillG = 185;
						fillB = 55;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 211;
						lightG = 211;
						lightB = 133;
						shadowB = 27;
						shadowG = 91;
						shadowR = 91;
						break;
					case 65 :
						fillR = 213;
						fillG = 81;
						fillB = 2;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 229;
						lightG = 149;
						lightB = 101;
						shadowB = 1;
						shadowG = 40;
						shadowR = 106;
						break;
					case 66 :
						fillR = 10;
						fillG = 154;
						fillB = 135;
						itemColor = Color.rgb(255, 255, 255);
						lightR = 106;
						lightG = 194;
						lightB = 185;
						shadowB = 67;
						shadowG = 77;
						shadowR = 5;
						break;
					}

					// Draw box
					fillRect(g, currentX, boxY, itemWidth, itemHeight + 2, fillR, fillG, fillB);
					// The top and left edges use the light border colour. The bottom and right
					// edges use the shadow colour.
					drawLine(g, currentX, boxY, currentX, currentY + itemHeight, lightR,
							lightG, lightB);
					drawLine(g, currentX, boxY, currentX + itemWidth, boxY, lightR,
							lightG, lightB);
					drawLine(g, currentX + itemWidth, currentY - 1, currentX + itemWidth,
							currentY + itemHeight, shadowR, shadowG, shadowB);
					drawLine(g, currentX + 1, currentY + itemHeight,
							currentX + itemWidth, currentY + itemHeight, shadowR, shadowG, shadowB);

					// The text position is stored back on the entry along with the drawn box.
					state.entries[i].drawX = currentX + 8;
					state.entries[i].drawY = currentY + 1;
					drawByteText(g, state.entries[i].text, state.entries[i].drawX,
							state.entries[i].drawY, textRect, itemColor);
					// selectable hit area for framed items
					if (state.entries[i].commandId != 0) {
						// Framed items become selectable for any non-zero action. Coloured text
						// below requires action > 0.
						state.hitAreas[hitCount] = new HitArea();
						state.hitAreas[hitCount].entryIndex = i;
						state.hitAreas[hitCount].left = currentX;
						state.hitAreas[hitCount].top = boxY;
						state.hitAreas[hitCount].right = currentX + itemWidth;
						state.hitAreas[hitCount].bottom = boxY + itemHeight + 2;
						hitCount++;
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
					if (state.entries[i].commandId > 0) {
						state.hitAreas[hitCount] = new HitArea();
						state.hitAreas[hitCount].entryIndex = i;

						state.hitAreas[hitCount].left = currentX;
						state.hitAreas[hitCount].top = currentY;
						state.hitAreas[hitCount].right = currentX + itemWidth;
						state.hitAreas[hitCount].bottom = currentY + itemHeight;
						hitCount++;
					}
				} else if (state.entries[i].kind == 30 || state.entries[i].kind == 35) {
					// Input box; kind 35 always shows the entry's own text
					itemWidth += 12;
					// The minimum width is 30, but the clamp to x 210 after it has no floor, so
					// the width can reach zero or below.
					if (itemWidth < 30)
						itemWidth = 30;
					int boxY = currentY - 2;
					itemColor = Color.rgb(0, 0, 0);
					if (currentX + itemWidth > 210)
						itemWidth = 210 - currentX;
					fillRect(g, currentX, boxY, itemWidth, itemHeight + 2, 150, 150, 150);
					fillRect(g, currentX + 1, boxY + 1, itemWidth - 2, itemHeight, 255, 255, 255);
					state.entries[i].drawX = currentX + 2;
					state.entries[i].drawY = currentY + 1;
					
					// BattleController.useGb2312 or kind 35 draws the entry bytes directly. Otherwise
					// a bound slot's text may be shown instead.
					if (BattleController.useGb2312 || state.entries[i].kind == 35) {
						drawByteText(g, state.entries[i].text, state.entries[i].drawX,
								state.entries[i].drawY, textRect, itemColor);
					} else {
						String savedText = null;
						// Each of the first three input boxes is tied to firstFieldText, secondFieldText
						// or thirdFieldText. Once that text is non-empty it replaces the entry bytes.
						// It also adds 5 to itemHeight, and through lastHeight that widens the gap
						// before the next line.
						if (state.firstFieldEntry == i) {
							String gg = "......   gln :" + state.firstFieldText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.firstFieldText.equals(""))
								savedText = state.firstFieldText;
						} else if (state.secondFieldEntry == i) {
							String gg = "......   gln :" + state.secondFieldText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.secondFieldText.equals(""))
								savedText = state.secondFieldText;
						} else if (state.thirdFieldEntry == i) {
							String gg = "......   gln :" + state.thirdFieldText + " : " + new String(state.entries[i].text);
								BattleController.noOp();
							if (!state.thirdFieldText.equals(""))
								savedText = state.thirdFieldText;
						}
						String ps_bak = "......   gln ps_bak:" + savedText;
								BattleController.noOp();
						if (savedText != null) {
							drawText(g, savedText, state.entries[i].drawX, state.entries[i].drawY,
									textRect, 0, 0);
							itemHeight += 5;
						} else {
							drawByteText(g, state.entries[i].text,
									state.entries[i].drawX, state.entries[i].drawY,
									textRect, itemColor);
						}
					}
					// hit area for the input box
					state.hitAreas[hitCount] = new HitArea();
					state.hitAreas[hitCount].entryIndex = i;
					state.hitAreas[hitCount].left = currentX;
					state.hitAreas[hitCount].top = boxY;
					state.hitAreas[hitCount].right = currentX + itemWidth;
					state.hitAreas[hitCount].bottom = boxY + itemHeight;
					hitCount++;
					// Slots are bound only after the box is drawn, so on the pass that first binds
					// a slot the box shows its own entry text. A slot's text is seeded from the
					// entry bytes only while it is empty. Input boxes after the third get no slot.
					if (state.firstFieldEntry < 0) {
						state.firstFieldEntry = i;
						if (state.firstFieldText.equals(""))
							state.firstFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
					} else if (state.secondFieldEntry < 0) {
						state.secondFieldEntry = i;
						if (state.secondFieldText.equals(""))
							state.secondFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
					} else if (state.thirdFieldEntry < 0) {
						state.thirdFieldEntry = i;
						if (state.thirdFieldText.equals(""))
							state.thirdFieldText = new String(state.entries[i].text, java.nio.charset.Charset.forName("gb2312"));
					}
				}
				// The next item goes to the right of this one with a 3-pixel gap. itemHeight
				// carries over into lastHeight for the next line advance.
				i = (short) (i + 1);
				lastHeight = itemHeight;
				currentX = currentX + itemWidth + 3;
			}

			// endIndex is the first index that was not drawn.
			state.endIndex = i;

			int scrollY = 45;
			int scrollH = 235;
			// The scrollbar is hidden only when the list starts at the top, reaches the last entry
			// and ends above y 280.
			if (state.firstShownEntry <= 0
					&& state.endIndex >= state.listLength - 1
					&& currentY < 280) {
				state.thumbHeight = 0;
				state.thumbTop = 0;
			} else {
				// Thumb size and position are proportional with integer division. For example,
				// with listLength 40, firstShownEntry 10 and endIndex 20, the height is 2350/40 = 58
				// and the top is 45 + 58 = 103.
				state.thumbHeight = (short) (scrollH * (state.endIndex - state.firstShownEntry) / (state.listLength));
				state.thumbTop = (short) ((scrollY)
						+ (scrollH * state.firstShownEntry) / state.listLength);
				fillRect(g, 214, 45, 3, 235, 0, 0, 0);
				fillRect(g, 214, state.thumbTop, 3, state.thumbHeight, 255, 255, 0);

			}

			// check end of page
			if (state.endIndex >= state.listLength - 1 && currentY < 280) {
				// atEnd needs both the last entries reached and room left above y 280. It also
				// hides the down arrow.
				state.atEnd = true;
			} else {
				state.atEnd = false;
			}

			// bottom bar
			Rect footerRect = new Rect(0, 0, 240, 320);

			drawLabelFrame(g, LogicConstants.encodedText79, 168, 291,
					footerRect);
			if (!state.atEnd) { // down
				drawImage(g, 91, 89, 291, 0);
				drawImageSprite(g, 90, 112, 291, 19, 24, 0, 0, 0);
			}
			if (state.firstShownEntry > 0) { // up
				drawImage(g, 91, 10, 291, 0);
				drawImageSprite(g, 90, 33, 291, 19, 24, 0, 0, 24);
			}

			// Clearing this sends the next calls down the compact path unless screenFrame is 1.
			state.needRedraw = false;

		}
		
		// Periodic call on certain stages
		if (state.currentPage == 718 || state.currentPage == 1028
				|| state.currentPage == 1413 || state.currentPage == 1531
				|| state.currentPage == 1532 || state.currentPage == 1542
				|| state.currentPage == 2056 || state.currentPage == 1213
				|| state.currentPage == 2065) {
			// This runs on every call, not just on redraws. It sends when awaitingReply is clear and
			// screenFrame is a multiple of 200, including 0.
			if (!state.awaitingReply && state.screenFrame % 200 == 0) {
				state.requestCurrentPage();
			}
		}

	}

    /**
     * Draws the talk dialog. The full layout runs on the frame where layoutDone and slideOffset are 0
     * and talkId is positive. That frame fills hitAreas and sets layoutDone to 1. Every later frame
     * only animates the slide-in and the blinking selection, and it reads back the hit areas laid
     * out then.
     */
    private void drawTalkDialog(Canvas canvas) {
        // A pending redraw resets layoutDone, so this frame redoes the full layout.
        if (this.state.needRedraw) {
            this.state.layoutDone = 0;
        }

        // talkId 2403 takes a reduced layout. The portrait is centred on (120, 50), there is no
        // header, name or subtitle text, and only the single-button row is laid out.
        if (this.state.talkId == 2403) {
            if (this.state.layoutDone == 0 && this.state.slideOffset == 0 && this.state.talkId > 0) {
                // first frame: lay out the dialog and its button
                int color = Color.rgb(250, 250, 250);
                Rect screenRect = new Rect(0, 0, 240, 320);
                // A fresh 200-slot array on each layout, so no hit area from an earlier dialog
                // survives.
                this.state.hitAreas = new HitArea[200];
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                this.state.slideInY = -100;
                this.drawAnimatedIcon(canvas, screenRect, color);

                this.drawImageSprite(canvas, 56, 0, 21, 120, 63, Palette.MIRROR_ROTATE_180, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 21, 120, 63, Palette.ROTATE_180, 0, 0);

                this.drawImageSprite(canvas, 56, 0, 253, 120, 67, 0, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 253, 120, 67, Palette.MIRROR, 0, 0);

                fillRect(canvas, 0, 84, 240, 169, 0, 4, 40);
                strokeRect(canvas, 4, 87, 232, 163, 150, 150, 150);

                if (this.state.iconLeft != null) {
                    drawScaledBitmap(canvas, this.state.iconLeft, 120 - this.state.iconLeft.getWidth() / 2, 50 - this.state.iconLeft.getHeight() / 2);
                }

                fillRect(canvas, 5, 88, 230, 161, 0, 0, 0);
                Rect titleRect = new Rect(11, 94, 223, 200);
                int titleY = 95;
                if (this.state.titleBytes != null) {
                    int lines = BattleController.countLines(this.state.titleBytes, 223);
                    // Fewer than four 14-pixel lines start 12 pixels lower, at 107 instead of 95.
                    if (lines * 14 < 56) {
                        titleY = 107;
                    }
                    drawByteText(canvas, this.state.titleBytes, 11, titleY, titleRect, color);
                }
                int labelColor = Color.rgb(250, 250, 0);
                if (this.state.selectMode < 2) {
                    fillRect(canvas, 5, 225, 230, 23, 0, 4, 40);
                    drawLine(canvas, 5, 225, 234, 225, 90, 90, 115);

                    if (this.state.labels[0] != null) {
                        // Centres the label: a 60-pixel label gives x 90. The hit area starts 10
                        // pixels left of the text, and later frames redraw the label at left + 10.
                        int centerX = (240 - BattleController.measureText(this.state.labels[0])) / 2;
                        drawByteText(canvas, this.state.labels[0], centerX, 231, titleRect, labelColor);
                        this.state.hitAreas[0] = new HitArea();
                        this.state.hitAreas[0].left = centerX - 10;
                    } else {
                        // The fallback label at 113 keeps the same 10-pixel gap to its hit area at
                        // 103.
                        drawByteText(canvas, LogicConstants.encodedText79, 113, 231, titleRect, labelColor);
                        this.state.hitAreas[0] = new HitArea();
                        this.state.hitAreas[0].left = 103;
                    }
                }
                this.state.needRedraw = false;
                this.state.layoutDone = 1;
                this.state.slideOffset = 0;
                this.state.busy = false;
            } else {
                // later frames: slide the frame in, then blink the selection
                int color = Color.rgb(250, 250, 250);
                int dimColor = Color.rgb(150, 150, 150);
                Rect screenRect = new Rect(0, 0, 240, 320);
                drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
                this.state.slideInY = -100;
                this.drawAnimatedIcon(canvas, screenRect, color);

                if (this.state.slideOffset > 0) {
                    if (this.state.slideOffset > 0) {
                        // Steps the offset down by a fifth of itself plus 3, so it eases in and
                        // still reaches zero once the fifth rounds to 0. From 50 it goes 37, 27,
                        // 19, 13, 8, 4, 1, then -2, which the next check clamps.
                        this.state.slideOffset -= this.state.slideOffset / 5 + 3;
                    }
                    // A negative offset would make the panel below taller than its resting 169
                    // pixels and push the bottom frame upward, so it is held at 0.
                    if (this.state.slideOffset < 0) {
                        this.state.slideOffset = 0;
                    }

                    if (67 - this.state.slideOffset > 0) {
                        this.drawImageSprite(canvas, 56, 0, 21, 120, 63 - this.state.slideOffset, Palette.MIRROR_ROTATE_180, 0, 0);
                        this.drawImageSprite(canvas, 56, 120, 21, 120, 63 - this.state.slideOffset, Palette.ROTATE_180, 0, 0);
                    }

                    int spriteTop = 253 + this.state.slideOffset;
                    int spriteHeight = 85;
                    // The bottom frame is clipped at the 320-pixel screen edge. Offset 0 gives top
                    // 253 and height 67; offset 40 gives top 293 and height 27.
                    if (spriteTop + spriteHeight > 320) {
                        spriteHeight = 320 - spriteTop;
                    }

                    // Past offset 67 the frame starts below the screen, so the clipped height
                    // would go negative and is held at 0.
                    if (spriteHeight < 0) {
                        spriteHeight = 0;
                    }
                    this.drawImageSprite(canvas, 56, 0, 253 + this.state.slideOffset, 120, spriteHeight, 0, 0, 0);
                    this.drawImageSprite(canvas, 56, 120, 253 + this.state.slideOffset, 120, spriteHeight, Palette.MIRROR, 0, 0);
                    // The panel loses the offset at both its top and its bottom, so it opens out
                    // from its middle as the offset falls to 0.
                    fillRect(canvas, 0, 84 + this.state.slideOffset, 240, 169 - this.state.slideOffset * 2, 0, 0, 20);
                    strokeRect(canvas, 4, 87 + this.state.slideOffset, 232, 163 - this.state.slideOffset * 2, 150, 150, 150);
                } else {
                    if (this.state.awaitingReply) {
                        if (this.state.talkId == 0) {
                            fillRect(canvas, 5, 146, 230, 22, 0, 0, 20);
                            // The grey level cycles 50, 70, ..., 230 over ten screenFrame ticks.
                            int grey = this.state.screenFrame % 10 * 20 + 50;
                            int pulseColor = Color.rgb(grey, grey, grey);
                            drawByteText(canvas, LogicConstants.encodedText88, 80, 150, screenRect, pulseColor);
                        } else if (this.state.selectedIndex >= 0) {
                            if (this.state.selectMode < 2) {
                                int textColor;
                                if (this.state.labels[0] != null) {
                                    // screenFrame / 2 % 2 switches between the bright and the grey
                                    // colour every two ticks, so the selected label blinks.
                                    if (this.state.screenFrame / 2 % 2 != 0) {
                                        textColor = color;
                                    } else {
                                        textColor = dimColor;
                                    }
                                    drawByteText(canvas, this.state.labels[0], this.state.hitAreas[0].left + 10, 231, screenRect, textColor);
                                } else {
                                    if (this.state.screenFrame / 2 % 2 != 0) {
                                        textColor = color;
                                    } else {
                                        textColor = dimColor;
                                    }
                                    drawByteText(canvas, LogicConstants.encodedText79, this.state.hitAreas[0].left + 10, 231, screenRect, textColor);
                                }
                            } else if (this.state.selectMode == 2) {
                                int textColor;
                                if (this.state.screenFrame / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = dimColor;
                                }
                                drawByteText(canvas, this.state.labels[this.state.selectedIndex], this.state.hitAreas[this.state.selectedIndex].left + 10, this.state.hitAreas[this.state.selectedIndex].top + 2, screenRect, textColor);
                            }
                        }
                    }

                    if (this.state.selectedIndex >= 0 && this.state.titleBytes != null && this.state.selectMode < 2) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, 4, 40);
                        // The 14x14 square is cleared first, then the sprite is redrawn. screenFrame %
                        // 6 * 14 steps its last offset through 0, 14, ..., 70, one value per tick.
                        drawImageSprite(canvas, 70, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, this.state.screenFrame % 6 * 14, 0);
                    }
                }
            }
        } else if (this.state.layoutDone == 0 && this.state.slideOffset == 0 && this.state.talkId > 0) {
            // first frame: lay out the dialog, its text and its hit areas
            int color = Color.rgb(250, 250, 250);
            Rect screenRect = new Rect(0, 0, 240, 320);
            this.state.hitAreas = new HitArea[200];
            Config.collectGarbage();
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            this.drawAnimatedIcon(canvas, screenRect, color);
            this.drawImageSprite(canvas, 56, 0, 21, 120, 63, Palette.MIRROR_ROTATE_180, 0, 0);
            this.drawImageSprite(canvas, 56, 120, 21, 120, 63, Palette.ROTATE_180, 0, 0);
            this.drawImageSprite(canvas, 56, 0, 253, 120, 67, 0, 0, 0);
            this.drawImageSprite(canvas, 56, 120, 253, 120, 67, Palette.MIRROR, 0, 0);
            fillRect(canvas, 0, 84, 240, 169, 0, 4, 40);
            strokeRect(canvas, 4, 87, 232, 163, 150, 150, 150);
            int outlineColor = Color.rgb(250, 0, 0);

            this.drawOutlinedText(canvas, this.state.speakerName, 66, 27, screenRect, color, outlineColor);

            if (this.state.menuState2.text != null) {
                int nameWidth = BattleController.measureText(this.state.menuState2.text);
                this.drawOutlinedText(canvas, this.state.menuState2.text, 172 - nameWidth, 55, screenRect, color, outlineColor);
            }

            if (this.state.iconLeft != null) {
                drawBitmapScaled(canvas, this.state.iconLeft, 11, 27, 50, 50, Palette.MIRROR);
            } else {
                this.drawImage(canvas, 134, 11, 27, 0);
            }

            if (this.state.iconBitmap != null) {
                drawBitmapScaled(canvas, this.state.iconBitmap, 177, 27, 50, 50, 0);
            } else {
                this.drawImage(canvas, 134, 177, 27, 0);
            }

            fillRect(canvas, 5, 88, 230, 161, 0, 0, 0);
            Rect titleRect = new Rect(11, 94, 223, 200);
            int titleY = 95;
            int titleLines;
            if (this.state.titleBytes != null) {
                int titleLineCount = BattleController.countLines(this.state.titleBytes, 223);
                titleLines = titleLineCount * 14;
                if (titleLines < 56) {
                    titleY = 107;
                }

                drawByteText(canvas, this.state.titleBytes, 11, titleY, titleRect, color);
                // titleY now points below the title, so the subtitle and the option list follow
                // it. Two lines starting at 107 put it at 135.
                titleY += titleLines;
            }

            if (this.state.subtitleBytes != null && this.state.subtitleBytes.length > 0) {
                titleLines = BattleController.countLines(this.state.subtitleBytes, 223);
                int subtitleColor = Color.rgb(250, 0, 0);
                drawByteText(canvas, this.state.subtitleBytes, 11, titleY, titleRect, subtitleColor);
                titleY += titleLines * 14;
            }

            int buttonColor = Color.rgb(250, 250, 0);
            if (this.state.selectMode < 2) {
                fillRect(canvas, 5, 225, 230, 23, 0, 4, 40);
                drawLine(canvas, 5, 225, 234, 225, 90, 90, 115);
                this.state.hitAreas[0] = new HitArea();
                if (this.state.labels[0] != null) {
                    int labelX = (240 - BattleController.measureText(this.state.labels[0])) / 2;
                    drawByteText(canvas, this.state.labels[0], labelX, 231, titleRect, buttonColor);
                    this.state.hitAreas[0].left = labelX - 10;
                } else {
                    drawByteText(canvas, LogicConstants.encodedText79, 113, 231, titleRect, buttonColor);
                    this.state.hitAreas[0].left = 103;
                }
            } else if (this.state.selectMode == 2) {
                int listLeft = 100;
                // The option list starts 5 pixels below the text but never above 175, and its
                // background always runs down to 248.
                int listYStart = titleY + 5;
                if (listYStart < 175) {
                    listYStart = 175;
                }

                fillRect(canvas, 5, listYStart, 230, 248 - listYStart, 0, 4, 40);
                drawLine(canvas, 5, listYStart, 234, listYStart, 90, 90, 115);
                int firstRowY = listYStart + 8;

                // a short list is centred on its widest label
                if (this.state.choiceCount < 5) {
                    // listLeft starts at 100, so it ends as the smallest centred x of the labels
                    // and never lies right of 100. Widths 60 and 100 give 90 and 70, so 70.
                    for (int index = 0; index < this.state.choiceCount; ++index) {
                        int centerX = (240 - BattleController.measureText(this.state.labels[index])) / 2;
                        if (listLeft > centerX) {
                            listLeft = centerX;
                        }
                    }
                }

                // a longer list runs in two columns
                for (int option = 0; option < this.state.choiceCount; ++option) {
                    int rowY = firstRowY + option * 16;
                    int rowX;
                    // With five or more items, indices 0 to 3 go in a left column at x 29 in
                    // 16-pixel rows. Indices from 4 on go in a right column at x 160, restarting
                    // at the first row in 14-pixel rows.
                    if (this.state.choiceCount < 5) {
                        rowX = listLeft;
                    } else {
                        rowX = 29;
                        if (option > 3) {
                            rowY = firstRowY + (option - 4) * 14;
                            rowX = 160;
                        }
                    }
                    drawByteText(canvas, this.state.labels[option], rowX, rowY, titleRect, buttonColor);
                    // Each hit area spans from 10 pixels left of the text to 105 right of it, and
                    // from 2 above the text row to 14 below it. Later frames read left and top
                    // back to place the cursor.
                    this.state.hitAreas[option] = new HitArea();
                    this.state.hitAreas[option].left = rowX - 10;
                    this.state.hitAreas[option].top = rowY - 2;
                    this.state.hitAreas[option].right = rowX + 105;
                    this.state.hitAreas[option].bottom = rowY + 14;
                }
            }

            Rect footerRect = new Rect(0, 250, 240, 100);
            drawLabelFrame(canvas, LogicConstants.encodedText79, 168, 291, footerRect);

            this.state.needRedraw = false;
            this.state.layoutDone = 1;
            this.state.slideOffset = 0;
        } else {
            // later frames: slide the frame in, then blink the selection
            int color = Color.rgb(250, 250, 250);
            int dimColor = Color.rgb(150, 150, 150);
            Rect screenRect = new Rect(0, 0, 240, 320);
            drawLine(canvas, 0, 20, 240, 20, 0, 0, 0);
            this.drawAnimatedIcon(canvas, screenRect, color);
            if (this.state.slideOffset > 0) {
                if (this.state.slideOffset > 0) {
                    this.state.slideOffset -= this.state.slideOffset / 5 + 3;
                }

                if (this.state.slideOffset < 0) {
                    this.state.slideOffset = 0;
                }

                if (67 - this.state.slideOffset > 0) {
                    this.drawImageSprite(canvas, 56, 0, 21, 120, 63 - this.state.slideOffset, Palette.MIRROR_ROTATE_180, 0, 0);
                    this.drawImageSprite(canvas, 56, 120, 21, 120, 63 - this.state.slideOffset, Palette.ROTATE_180, 0, 0);
                }

                int frameTop = 253 + this.state.slideOffset;
                int frameHeight = 85;
                if (frameTop + frameHeight > 320) {
                    frameHeight = 320 - frameTop;
                }

                if (frameHeight < 0) {
                    frameHeight = 0;
                }
                this.drawImageSprite(canvas, 56, 0, 253 + this.state.slideOffset, 120, frameHeight, 0, 0, 0);
                this.drawImageSprite(canvas, 56, 120, 253 + this.state.slideOffset, 120, frameHeight, Palette.MIRROR, 0, 0);
                fillRect(canvas, 0, 84 + this.state.slideOffset, 240, 169 - this.state.slideOffset * 2, 0, 0, 20);
                strokeRect(canvas, 4, 87 + this.state.slideOffset, 232, 163 - this.state.slideOffset * 2, 150, 150, 150);
            } else {
                int textColor;
                if (this.state.awaitingReply) {
                    if (this.state.talkId == 0) {
                        fillRect(canvas, 5, 146, 230, 22, 0, 0, 20);
                        int grey = this.state.screenFrame % 10 * 20 + 50;
                        int pulseColor = Color.rgb(grey, grey, grey);
                        drawByteText(canvas, LogicConstants.encodedText88, 80, 150, screenRect, pulseColor);
                    } else if (this.state.selectedIndex >= 0) {
                        if (this.state.selectMode < 2) {
                            if (this.state.labels[0] != null) {
                                if (this.state.screenFrame / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = dimColor;
                                }

                                drawByteText(canvas, this.state.labels[0], this.state.hitAreas[this.state.selectedIndex].left + 10, 231, screenRect, textColor);
                            } else {
                                if (this.state.screenFrame / 2 % 2 != 0) {
                                    textColor = color;
                                } else {
                                    textColor = dimColor;
                                }

                                drawByteText(canvas, LogicConstants.encodedText79, this.state.hitAreas[this.state.selectedIndex].left + 10, 231, screenRect, textColor);
                            }
                        } else if (this.state.selectMode == 2) {
                            if (this.state.screenFrame / 2 % 2 != 0) {
                                textColor = color;
                            } else {
                                textColor = dimColor;
                            }

                            drawByteText(canvas, this.state.labels[this.state.selectedIndex], this.state.hitAreas[this.state.selectedIndex].left + 10, this.state.hitAreas[this.state.selectedIndex].top + 2, screenRect, textColor);
                        }
                    }
                }

                if (this.state.selectedIndex >= 0 && this.state.titleBytes != null) {
                    if (this.state.selectMode < 2) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, 4, 40);
                        drawImageSprite(canvas, 70, this.state.hitAreas[0].left - 6, 230, 14, 14, 0, this.state.screenFrame % 6 * 14, 0);
                    } else if (this.state.selectMode == 2 && this.state.hitAreas[0] != null) {
                        fillRect(canvas, this.state.hitAreas[0].left - 6, this.state.hitAreas[0].top, 14, 248 - this.state.hitAreas[0].top, 0, 4, 40);
                        // When the list has a second column, its cursor strip is cleared as well,
                        // so a cursor left there by an earlier selection is wiped.
                        if (this.state.hitAreas[4] != null && this.state.hitAreas[4].left > 0) {
                            fillRect(canvas, this.state.hitAreas[4].left - 6, this.state.hitAreas[4].top, 14, 248 - this.state.hitAreas[4].top, 0, 4, 40);
                        }

                        drawImageSprite(canvas, 70, this.state.hitAreas[this.state.selectedIndex].left - 6, this.state.hitAreas[this.state.selectedIndex].top, 14, 14, 0, this.state.screenFrame % 6 * 14, 0);
                    }
                }

                // With no pending work, no title and talkId 0, the dialog hands control on through
                // setState(1).
                if (!this.state.awaitingReply && this.state.titleBytes == null && this.state.talkId == 0) {
                    this.state.setState(1);
                }
            }
        }
    }

    /**
     * Draws the chat screen. Its full layout runs only when layoutDone is 0 and slideY is 20; otherwise
     * animateChatScreen draws it. The layout fills hitAreas with one entry per row shown and sets
     * layoutDone to 1 when it finishes.
     */
    private void drawChatScreen(Canvas canvas) {
        // needsUpdate forces the layout to be rebuilt on this frame.
        if (this.state.needsUpdate) {
            this.state.layoutDone = 0;
        }

        String messageText;
        if (this.state.layoutDone != 0 || this.state.slideY != 20) {
            this.animateChatScreen(canvas);
        } else {
            this.state.hitAreas = new HitArea[200];
            int textColor = Color.rgb(255, 255, 255);
            int senderColor = Color.rgb(255, 255, 0);
            Rect screenRect = new Rect(0, 0, this.screenWidth, 320);
            int panelTop = this.state.slideY;
            Rect listRect = new Rect(5, 0, 235, 320);

            fillRect(canvas, 0, panelTop + 80, 240, 150, 0, 0, 0);

            this.drawImage(canvas, 56, 0, this.state.slideY, 0);
            this.drawImage(canvas, 56, 120, this.state.slideY, Palette.MIRROR);

            this.drawImage(canvas, 56, 0, this.state.slideY + 215, Palette.MIRROR_ROTATE_180);
            this.drawImage(canvas, 56, 120, this.state.slideY + 215, Palette.ROTATE_180);

            this.drawImage(canvas, 58, 116, this.state.slideY + 1, 0);
            // mark the open tab and clear its flag
            if (this.state.chatLoading == 0) {
                switch (this.state.chatChannel) {
                    case 0:
                        this.drawImageAt(canvas, 59, 206, this.state.slideY + 3, 0);
                        if ((this.state.unreadChannels & 8) != 0) {
                            this.state.unreadChannels -= 8;
                        }
                        break;
                    case 1:
                        this.drawImageAt(canvas, 59, 118, this.state.slideY + 3, 0);
                        if ((this.state.unreadChannels & 1) != 0) {
                            --this.state.unreadChannels;
                        }
                        break;
                    case 2:
                    case 3:
                    default:
                        break;
                    case 4:
                        this.drawImageAt(canvas, 59, 147, this.state.slideY + 3, 0);
                        if ((this.state.unreadChannels & 2) != 0) {
                            this.state.unreadChannels -= 2;
                        }
                        break;
                    case 5:
                        this.drawImageAt(canvas, 59, 176, this.state.slideY + 3, 0);
                        if ((this.state.unreadChannels & 4) != 0) {
                            this.state.unreadChannels -= 4;
                        }
                }
            }

            // tabs with a set flag are drawn in red
            int tabColor = (this.state.unreadChannels & 1) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, LogicConstants.encodedText72, 132, 25, screenRect, tabColor);

            tabColor = (this.state.unreadChannels & 2) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, LogicConstants.encodedText73, 160, 25, screenRect, tabColor);

            tabColor = (this.state.unreadChannels & 4) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, LogicConstants.encodedText74, 189, 25, screenRect, tabColor);

            tabColor = (this.state.unreadChannels & 8) != 0 ? Color.rgb(255, 0, 0) : Color.rgb(255, 255, 255);
            drawByteText(canvas, LogicConstants.encodedText75, 219, 25, screenRect, tabColor);

            int rowColor = Color.rgb(255, 255, 255);
            int hitCount = 0;
            int listY = 0;
            int listIndex = 0;

            while (true) {
                // Rows stop once the entries run out or the next row would start at or below y
                // 280. The footer labels are drawn only here, so they always come after the list.
                if (listIndex >= this.state.actionCount || listY + 46 >= 280) {
                    screenRect = new Rect(0, 0, 240, 320);
                    textColor = Color.rgb(255, 255, 255);
                    drawLabelFrame(canvas, LogicConstants.encodedText79, 168, 291, screenRect);
                    drawLabelFrame(canvas, LogicConstants.encodedText05, 8, 291, screenRect);
                    // The third footer label shows on every tab except the one for chatChannel 0.
                    if (this.state.chatChannel != 0) {
                        drawLabelFrame(canvas, LogicConstants.encodedText90, 89, 291, screenRect);
                    }

                    this.state.needsUpdate = false;
                    this.state.layoutDone = 1;
                    break;
                }

                // Only entries of the open tab with a positive count and description text are
                // listed. The rest take no hit area and no space.
                if (this.state.chatLines[listIndex].channel == this.state.chatChannel && this.state.chatLines[listIndex].id > 0 && this.state.chatLines[listIndex].message != null) {
                    byte[] fullText = BattleController.concatBytes(BattleController.concatBytes(this.state.chatLines[listIndex].prefix, this.state.chatLines[listIndex].sender), this.state.chatLines[listIndex].message);
                    drawByteText(canvas, this.state.chatLines[listIndex].prefix, 3, listY + 46, screenRect, rowColor);
                    drawByteText(canvas, this.state.chatLines[listIndex].sender, 35, listY + 46, screenRect, senderColor);
                    int nameWidth = BattleController.measureText(this.state.chatLines[listIndex].sender);
                    this.state.hitAreas[hitCount] = new HitArea();
                    // hitCount counts shown rows only, so index maps each hit area back to its
                    // chatLines slot.
                    this.state.hitAreas[hitCount].index = listIndex;
                    this.state.hitAreas[hitCount].left = 45;
                    this.state.hitAreas[hitCount].top = listY + 46;
                    // The name's hit area runs from x 45 to 50 past the value measureText returns
                    // for the name.
                    this.state.hitAreas[hitCount].right = nameWidth + 50;
                    this.state.hitAreas[hitCount].bottom = listY + 46 + 14;
                    ++hitCount;
                    byte[] showBytes = null;
                    messageText = "";
                    if (this.state.chatLines[listIndex].message != null) {
                        try {
                            // If gb2312 decoding fails, messageText stays empty and the raw message
                            // bytes are drawn without padding.
                            messageText = new String(this.state.chatLines[listIndex].message, "gb2312");
                        } catch (UnsupportedEncodingException decodeError) {
                            decodeError.printStackTrace();
                        }
                    }
                    // indent the description past the name drawn in front of it
                    if (messageText.length() > 0 && nameWidth > 0) {
                        String paddedText;
                        try {
                            // The pad width is 6 smaller when Config.enlargeIcons is false. If
                            // re-encoding fails, showBytes stays null and that null is passed to
                            // drawText.
                            if (Config.enlargeIcons) {
                                paddedText = padLeft(messageText, nameWidth + 43, 6);
                            } else {
                                paddedText = padLeft(messageText, nameWidth + 43 - 6, 6);
                            }
                            showBytes = paddedText.getBytes("gb2312");
                        } catch (UnsupportedEncodingException encodeError) {
                            encodeError.printStackTrace();
                        }
                    } else {
                        showBytes = this.state.chatLines[listIndex].message;
                    }

                    this.drawText(canvas, showBytes, 5, listY + 46, listRect, textColor);
                    // The row height comes from title, name and description measured together at
                    // 230 pixels, 14 pixels a line. A description that wraps therefore pushes the
                    // next row down.
                    listY += BattleController.countLinesGb(fullText, 230) * 14;
                }

                ++listIndex;
            }
        }
    }

	/**
	 * Role creation screen. A full pass draws the fields, portraits, hint and side rails.
	 * Otherwise only the rail slide-in, the OK-button flash or the field cursor is updated.
	 */
	private void drawCreateRole(Canvas cs) {
		// && binds tighter than ||. Everything is redrawn when screenFrame is 1 and not busy, or when
		// either flag is set, but the static artwork only redraws under needsUpdate. Both flags
		// are cleared at the end.
		if (state.screenFrame == 1 && !state.awaitingReply || state.needRedraw || state.needsUpdate) {
			Rect clipRect=new Rect(32, 0, 197, 320);
			if (state.needsUpdate) {
				fillRect(cs, 0, 32, 240, 195, 3, 0, 69);
			}
			if (state.needsUpdate) {
				drawImage(cs, 136, 0, 0, 0);
				drawImage(cs, 137, 58, 0, 0);
				drawImage(cs, 136, 182, 0, Palette.MIRROR);
				fillRect(cs, 0, 28, 240, 4, 62, 81, 74);
			}
			int textColor = Color.rgb(255, 0, 0);
			drawByteText(cs, BattleController.toGb2312Bytes("现在开始创建您的角色吧。"), 41, 44, clipRect, textColor);
			if (state.selectedRow == 2) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText49, 41, 77, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.menuState2.gender == 1) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText51, 112, 77, clipRect, textColor);
				if (state.menuState2.gender == 1) {
					textColor = Color.rgb(200, 200, 200);
				} else {
					textColor = Color.rgb(255, 240, 0);
				}
				drawByteText(cs, LogicConstants.encodedText52, 155, 77, clipRect, textColor);
			}
			if (state.selectedRow == 3) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText53, 41, 109, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.menuState2.profession == 1) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText55, 86, 109, clipRect, textColor);
				if (state.menuState2.profession == 2) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText56, 130, 109, clipRect, textColor);
				if (state.menuState2.profession == 3) {
					textColor = Color.rgb(255, 240, 0);
				} else {
					textColor = Color.rgb(200, 200, 200);
				}
				drawByteText(cs, LogicConstants.encodedText57, 174, 109, clipRect, textColor);
			}
			if (state.selectedRow == 4) {
				textColor = Color.rgb(255, 255, 255);
			} else {
				textColor = Color.rgb(200, 200, 200);
			}
			drawByteText(cs, LogicConstants.encodedText58, 41, 140, clipRect, textColor);
			if (state.needsUpdate) {
				if (state.iconLeft != null) {
					drawBitmapScaled(cs, state.iconLeft, 40, 163, 50, 50, Palette.MIRROR);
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
				if (state.menuState2.portrait == 1) {
					strokeRect(cs, 38, 161, 54, 54, 255, 240, 0);
					strokeRect(cs, 98, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 158, 161, 54, 54, 3, 0, 69);
					// Dims the two portraits that are not chosen. A portrait value outside 1 to 3
					// leaves all three without frames or dimming.
					drawDimRect(cs, new Rect(100, 163, 50, 50));
					drawDimRect(cs, new Rect(160, 163, 50, 50));
				} else if (state.menuState2.portrait == 2) {
					strokeRect(cs, 38, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 98, 161, 54, 54, 255, 240, 0);
					strokeRect(cs, 158, 161, 54, 54, 3, 0, 69);
					drawDimRect(cs, new Rect(40, 163, 50, 50));
					drawDimRect(cs, new Rect(160, 163, 50, 50));
				} else if (state.menuState2.portrait == 3) {
					strokeRect(cs, 38, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 98, 161, 54, 54, 3, 0, 69);
					strokeRect(cs, 158, 161, 54, 54, 255, 240, 0);
					drawDimRect(cs, new Rect(40, 163, 50, 50));
					drawDimRect(cs, new Rect(100, 163, 50, 50));
				}
			}
			// Clears the hint strip each full pass because the hint follows selectedRow. Values other
			// than 2 to 5 leave it blank.
			fillRect(cs, 0, 227, 240, 40, 0, 0, 0);
			int hintColor = Color.rgb(255, 255, 255);
			switch (state.selectedRow) {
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
			if (state.selectedRow == 5) {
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
				Rect fullRect = new Rect(0, 0, 240, 320);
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
			drawImage(cs, 89, 239 - state.animTick, 32, Palette.MIRROR);
			drawImage(cs, 89, state.animTick - 18, 142, 0);
			drawImage(cs, 89, 239 - state.animTick, 142, Palette.MIRROR);
			drawImageSprite(cs, 89, state.animTick - 18, 241, 19, 79, 0, 0, 0);
			drawImageSprite(cs, 89, 239 - state.animTick, 241, 19, 79, Palette.MIRROR, 0, 0);
			state.needRedraw = false;
			state.needsUpdate = false;
		} else if (state.popupKind == 0) {
			// Keeps the slide-in going on later frames until it reaches 18.
			if (state.animTick < 18) {
				state.animTick += ((22 - state.animTick) / 5);
				if (state.animTick > 18) {
					state.animTick = 18;
				}
				fillRect(cs, state.animTick + 1, 32, 3, 288, 183, 183, 183);
				fillRect(cs, 236 - state.animTick, 32, 3, 288, 183, 183, 183);
				drawImage(cs, 89, state.animTick - 18, 32, 0);
				drawImage(cs, 89, 239 - state.animTick, 32, Palette.MIRROR);
				drawImage(cs, 89, state.animTick - 18, 142, 0);
				drawImage(cs, 89, 239 - state.animTick, 142, Palette.MIRROR);
				drawImageSprite(cs, 89, state.animTick - 18, 241, 19, 79, 0, 0, 0);
				drawImageSprite(cs, 89, 239 - state.animTick, 241, 19, 79, Palette.MIRROR, 0, 0);
			}
			if (state.awaitingReply && state.selectedRow == 5) {
				// Pulses the OK frame through yellow shades: red and green step 0, 25, ... 225
				// with screenFrame % 10.
				strokeRect(cs, 73, 280, 98, 28, (state.screenFrame % 10) * 25, (state.screenFrame % 10) * 25, 0);
			} else if (state.awaitingReply) {
				drawWaitOverlay(cs);
			}
			// Erases the cursor sprite at its old position with the background colour before it
			// moves.
			fillRect(cs, 25, state.slideInY, 14, 14, 3, 0, 69);
			int fieldY = 0;
			if (state.selectedRow < 5) {
				switch (state.selectedRow) {
					case 1:
						fieldY = 43;
						break;
					case 2:
						fieldY = 76;
						break;
					case 3:
						fieldY = 108;
						break;
					case 4:
						fieldY = 139;
						break;
					default:
						fieldY = 43;
						break;
				}
				// ease the cursor toward the row of the current field
				if (state.slideInY < fieldY) {
					// The constant 3 keeps the cursor moving once distance/3 truncates to 0, and
					// the clamp below stops overshoot. From 43 to 76 it goes 57, 66, 72, 76.
					state.slideInY += (3 + ((fieldY - state.slideInY) / 3));
					if (state.slideInY > fieldY) {
						state.slideInY = (short) fieldY;
					}
				} else if (state.slideInY > fieldY) {
					state.slideInY += (-3 + ((fieldY - state.slideInY) / 3));
					if (state.slideInY < fieldY) {
						state.slideInY = (short) fieldY;
					}
				}
				// Picks one of six 14-px frames from the sprite strip.
				drawImageSprite(cs, 70, 25, state.slideInY, 14, 14, 0, (state.screenFrame % 6) * 14, 0);
			}
		}
	}

	/**
	 * Role list. A full pass draws every slot. Otherwise only the selected slot's frame blinks
	 * while busy.
	 */
	private void drawRoleList(Canvas cs) {
		if (state.screenFrame == 1 && !state.awaitingReply || state.needRedraw || state.needsUpdate) {
			Rect clipRect=new Rect(32, 0, 206, 320);
			if (state.needsUpdate) {
				fillRect(cs, 0, 32, 240, 232, 3, 0, 69);
			}
			if (state.needsUpdate) {
				drawImage(cs, 136, 0, 0, 0);
				drawImage(cs, 138, 58, 0, 0);
				drawImage(cs, 136, 182, 0, Palette.MIRROR);
				fillRect(cs, 0, 28, 240, 4, 62, 81, 74);
				drawImageSprite(cs, 56, 0, 261, 120, 59, 0, 0, 0);
				drawImageSprite(cs, 56, 120, 261, 120, 59, Palette.MIRROR, 0, 0);
			}
			int slot, rowY;
			for (slot = 0; slot < state.roleSlots.length; slot++) {
				// Slots stack 75 px apart, each frame starting 38 px below its row.
				rowY = slot * 75;
				strokeRect(cs, 5, rowY + 38, 230, 66, 255, 255, 255);
				strokeRect(cs, 6, rowY + 39, 228, 64, 255, 255, 255);
				if (state.roleSlots[slot].roleId > 0) {
					// Only slots 0 to 2 have a portrait source. A higher slot with a role draws no
					// portrait.
					switch (slot) {
						case 0:
							if (state.iconLeft != null) {
								drawBitmapScaled(cs, state.iconLeft, 12, rowY + 46, 50, 50, Palette.MIRROR);
							} else {
								drawImage(cs, 134, 12, rowY + 46, 0);
							}
							break;
						case 1:
							if (state.iconBitmap != null) {
								drawBitmapScaled(cs, state.iconBitmap, 12, rowY + 46, 50, 50, Palette.MIRROR);
							} else {
								drawImage(cs, 134, 12, rowY + 46, 0);
							}
							break;
						case 2:
							if (state.iconRight != null) {
								drawBitmapScaled(cs, state.iconRight, 12, rowY + 46, 50, 50, Palette.MIRROR);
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
				if (state.roleSlots[slot].roleId > 0) {
					int textColor = Color.rgb(250, 250, 250);
					drawByteText(cs, state.roleSlots[slot].name, 80, rowY + 52, clipRect, textColor);
					textColor = Color.rgb(210, 210, 210);
					drawByteText(cs, state.roleSlots[slot].detail, 80, rowY + 75, clipRect, textColor);
					if (state.selectedRow == slot) {
						textColor = Color.rgb(250, 240, 0);
					} else {
						textColor = Color.rgb(210, 210, 210);
					}
					drawByteText(cs, state.roleSlots[slot].actionText, 160, rowY + 63, clipRect, textColor);
				} else {
					int textColor = Color.rgb(250, 250, 250);
					drawByteText(cs, LogicConstants.encodedText93, 100, rowY + 62, clipRect, textColor);
					if (state.selectedRow == slot) {
						textColor = Color.rgb(250, 240, 0);
					} else {
						textColor = Color.rgb(210, 210, 210);
					}
					drawByteText(cs, LogicConstants.encodedText94, 160, rowY + 62, clipRect, textColor);
				}
				if (state.roleSlots[slot].status == 5) {
					drawImageAt(cs, 143, 198, rowY + 39, 0);
				}
				// Drawn last so the dimming covers everything in the unselected slot.
				if (state.selectedRow != slot) {
					drawDimRect(cs, new Rect(4, rowY + 38, 231, 66));
				}
			}
			if (state.needsUpdate) {
				drawImageSprite(cs, 91, 75, 273, 50, 24, 0, 0, 0);
				drawImageSprite(cs, 91, 114, 273, 55, 24, 0, 10, 0);
				int labelColor = Color.rgb(255, 255, 255);
				int outlineColor = Color.rgb(255, 0, 0);
				drawOutlinedText(cs, LogicConstants.encodedText70, 98, 280, clipRect, labelColor, outlineColor);
				int footerColor = Color.rgb(195, 158, 250);
				drawByteText(cs, state.siteData, 10, 304, clipRect, footerColor);
				Rect fullRect = new Rect(0, 0, 240, 320);
				int grayColor = Color.rgb(205, 205, 205);
				if (LogicConstants.clientVersion == 170) {
					drawByteText(cs, BattleController.toGb2312Bytes("回首页"), 190, 304, fullRect, grayColor);
				} else {
					drawByteText(cs, LogicConstants.encodedText79, 190, 304, fullRect, grayColor);
				}
			}
			state.needRedraw = false;
			state.needsUpdate = false;
		} else {
			if (state.awaitingReply) {
				// blink the frame of the selected slot
				int rowY = state.selectedRow * 75;
				// Frame alternates white and grey on odd and even ticks.
				if (state.screenFrame % 2 != 0) {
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
	 * Battle screen: header, scene, bottom panel or cards, then the idle refresh timers.
	 */
	private void drawBattleScreen(Canvas cs) {
		if (state.battleState != 9) {
			int white = Color.rgb(255, 255, 255);
			int red = Color.rgb(255, 0, 0);
			Rect fullScreenRect=new Rect(0, 0, screenWidth, 320);
			// slideInY is clamped to be non-negative before it is used here.
			if (state.slideInY < 0) {
				state.slideInY = 0;
			}
			state.needRedraw = true;
			drawAnimatedIcon(cs, fullScreenRect, white);
			fillRect(cs, 0, 20, 240, 30, 134, 168, 160);
			drawLine(cs, 0, 20, 240, 20, 0, 0, 0);
			drawLine(cs, 0, 20, 240, 20, 0, 0, 0);
			drawImage(cs, 201, 0, 25, 0);
			drawImage(cs, 201, 120, 25, Palette.MIRROR);
			// width of the name, used to right-align it
			int nameWidth = BattleController.measureText(state.menuState2.name);
			drawOutlinedText(cs, BattleController.toGb2312Bytes(state.firstFieldText), 12, 30, fullScreenRect, white, red);
			drawOutlinedText(cs, state.menuState2.name, 228 - nameWidth, 30, fullScreenRect, white, red);
			int blue = Color.rgb(0, 0, 230);
			drawOutlinedText(cs, LogicConstants.encodedText95, 105, 30, fullScreenRect, white, blue);
			state.dirty = 1;
			drawBattleField(cs);
		}
		drawBattleField(cs);
		// The block above sets needRedraw whenever battleState is not 9, so this bottom block runs
		// exactly when battleState is not 9.
		if (state.screenFrame != 1 && !state.needsUpdate && !state.needRedraw || state.battleState == 9) {
		} else {
			if (state.replayMode == 1) {
				int textColor, outlineColor;
				textColor = Color.rgb(255, 255, 255);
				outlineColor = Color.rgb(0, 0, 0);
				Rect fullScreenRect=new Rect(0, 0, screenWidth, 320);
				drawImage(cs, 56, 0, 236, 0);
				drawImage(cs, 56, 120, 236, Palette.MIRROR);
				drawOutlinedText(cs, LogicConstants.encodedText201, 20, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText202, 72, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText203, 124, 244, fullScreenRect, textColor, outlineColor);
				drawOutlinedText(cs, LogicConstants.encodedText204, 176, 244, fullScreenRect, textColor, outlineColor);
				drawImageSprite(cs, 282, 23, 264, 21, 25, 0, 0, 0);
				drawImageSprite(cs, 280, 60, 264, 15, 25, Palette.MIRROR, 0, 0);
				if (state.menuState != 2 && state.confirmFlag == 1) {
					drawImageAt(cs, 279, 100, 258, 0);
				} else {
					drawImageAt(cs, 281, 98, 258, 0);
				}
				drawImageAt(cs, 280, 142, 264, 0);
				if (state.menuState == 1) {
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
				drawLabelFrame(cs, LogicConstants.encodedText79, 167, 291, fullScreenRect);
				Rect fullRect=new Rect(0, 0, 240, 320);
				int countColor = Color.rgb(255, 255, 255);
				// Shown as "replayRound/replayRoundCount" followed by a fixed suffix.
				String countText = new StringBuilder(String.valueOf(state.replayRound)).append("/").append(state.replayRoundCount).toString();
				byte[] countBytes=new byte[countText.getBytes().length];
				BattleController.copyBytes(countBytes, countText.getBytes(), 0, countText.getBytes().length);
				drawByteText(cs, BattleController.concatBytes(countBytes, new byte[]{-69, -40, -70, -49}), 103, 298, fullRect, countColor);
				// progress bar
				fillRect(cs, 10, 302, 90, 1, 255, 255, 255);
				fillRect(cs, 9, 303, 92, 2, 255, 255, 255);
				fillRect(cs, 10, 305, 90, 1, 255, 255, 255);
				// Multiplies before dividing so small ratios don't truncate to 0: 3 of 10 gives
				// 3*90/10 = 27 px. replayRoundCount must be nonzero, or the integer division throws.
				fillRect(cs, 10, 302, state.replayRound * 90 / state.replayRoundCount, 1, 26, 81, 163);
				fillRect(cs, 9, 303, state.replayRound * 90 / state.replayRoundCount + 1, 2, 0, 119, 235);
				fillRect(cs, 10, 305, state.replayRound * 90 / state.replayRoundCount, 1, 0, 205, 242);
			} else {
				drawChatPanel(cs);
			}
			state.needsUpdate = false;
			state.needRedraw = false;
		}
		// The refresh timers run only while input is disabled.
		if (state.replayMode == 0) {
			if (!state.awaitingReply && state.battleState == 1) {
				// While endTurnFlag stays nonzero, resetToFirstUnit runs on every call. Otherwise it
				// runs once per 60 s idle period, and that call sets endTurnFlag.
				if (System.currentTimeMillis() - state.lastUpdate > 60000) {
					state.endTurnFlag = 1;
					state.resetToFirstUnit();
					state.lastUpdate = System.currentTimeMillis();
				} else if (state.endTurnFlag != 0) {
					state.resetToFirstUnit();
					state.lastUpdate = System.currentTimeMillis();
				}
			} else if (!state.awaitingReply && state.battleState == 2) {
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
	 * Quick-slot grid in three columns. A full pass draws every button. Otherwise only the selected
	 * label flashes or its frame pulses.
	 */
	private void drawQuickSlots(Canvas cs) {
		if (state.screenFrame == 1 && !state.awaitingReply || state.needRedraw) {
			int rowY = 87;
			Rect clip2=new Rect(35, 53, 180, 320);
			fillRect(cs, 20, 60, 200, 180, 0, 0, 0);
			strokeRect(cs, 21, 61, 198, 178, 150, 150, 150);
			int white;
			int black;
			white = Color.rgb(255, 255, 255);
			black = Color.rgb(0, 0, 0);
			drawByteText(cs, LogicConstants.encodedText207, 90, 70, clip2, white);
			drawLabelFrame(cs, LogicConstants.encodedText79, 24, 210, clip2);
			int slot;
			for (slot = 0; slot < state.quickSlotCount; slot++) {
				// Stops at the first slot with id 0 or below, so no slot after an empty one is
				// ever drawn.
				if (state.quickSlots[slot].catalogId <= 0) {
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
				drawByteText(cs, state.quickSlots[slot].catalogName, columnX + 6, rowY + 6, clip2, black);
				drawByteText(cs, state.quickSlots[slot].catalogName, columnX + 5, rowY + 5, clip2, white);

				if (slot % 3 == 2) {
					rowY += 30;
				}
			}
			state.needRedraw = false;
		} else {
			int black = Color.rgb(0, 0, 0);
			Rect clip2=new Rect(0, 0, 240, 320);
			if (state.awaitingReply && state.selectedSlot >= 0) {
				// Recomputes the grid position of the selected button. Slot 5 is column 155, row
				// 87 + 30 = 117.
				int columnX = state.selectedSlot % 3 == 1 ? 95 : 35;
				int slotX = state.selectedSlot % 3 == 2 ? 155 : columnX;
				int white = Color.rgb(255, 255, 255);
				int rowY = state.selectedSlot / 3 * 30 + 87;
				// Label flips between white and black every two ticks.
				drawByteText(cs, state.quickSlots[state.selectedSlot].catalogName, slotX + 5, rowY + 5, clip2, state.screenFrame / 2 % 2 == 0 ? white : black);
			} else if (state.popupKind == 0) {
				// Triangle wave: 0 up to 10 and back over 20 ticks. Green then sweeps 55 to 255
				// and blue 0 to 90.
				int pulse = state.screenFrame % 20;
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

    


    /** Draw the pop-up message panel and its choice buttons */
    private void drawPopup(Canvas canvas) {
        // Opaque pale yellow: alpha 255, RGB 255, 255, 180.
        int textColor = (255 << 24) | (255 << 16) | (255 << 8) | 180;
        Rect textBox = new Rect(35, 128-state.popupHeight/2+15, 180, 320);
        if (state.popupKind == 0)
            return;
        // Every kind except 1 resets actionType to -1 on each frame the panel is drawn.
        if (state.popupKind != 1 ) {
            state.actionType = -1;
        }
        // While popupDrawn is 0 the panel is still opening. Text and buttons are drawn only on the
        // frame it reaches popupHeight, which also sets popupDrawn to 1. Every later frame takes the else
        // branch and draws only the blinking label or the pulsing frame.
        if (state.popupDrawn == 0) {
            // grow the panel towards its full height
            if (state.popupShownHeight < state.popupHeight)
                state.popupShownHeight = state.popupShownHeight + (state.popupHeight - state.popupShownHeight+20) / 3;
            if (state.popupShownHeight > state.popupHeight)
                state.popupShownHeight = state.popupHeight;
            // Keeps the panel centred on y 150 while it grows: panelTop plus half of popupShownHeight is
            // always 150.
            int panelTop = 128-state.popupShownHeight/2+22;
            fillRect(canvas, 20, panelTop, 200, state.popupShownHeight, 0, 0, 0);
            strokeRect(canvas, 21, panelTop+1, 198, state.popupShownHeight-2, 150,150,150);
            if (state.popupShownHeight == state.popupHeight) {
                state.popupDrawn = 1;
                int textX = 35;

                int textWidth = BattleController.measureText (state.popupText);
                int lineCount = BattleController.countLines (state.popupText, 180);
                // centre a short single-line message
                if (textWidth < 180 && lineCount < 2) {
                    int boxWidth = 180;
                    textX = 35 + (boxWidth - textWidth) / 2;
                }
                if(state.popupKind==9){
                    drawImageAt(canvas, 12, 36, panelTop + 5, 0);
                    int txcolor = (255 << 24) | (255 << 16) | (255 << 8) | 255;
                    drawByteText(canvas, LogicConstants.encodedText45, 35, panelTop+58, textBox, txcolor);
                    txcolor=(255 << 24) | (255 << 16) | (255 << 8) | 180;
                    drawByteText(canvas, state.popupText, textX, panelTop+75, textBox, txcolor);
                }else{
                    drawByteText(canvas, state.popupText, textX, panelTop-13+28, textBox, textColor);
                }
                // Kinds 1 and 5 have one centred button at x 89. Kinds 2, 3 and 9 have a left
                // button at x 40 and a right one at x 136. Other non-zero kinds get text but no
                // buttons. Labels sit 35 px above the panel's bottom edge.
                if (state.popupKind == 1) {
                    Rect box = new Rect(0, 0, 240, 320);
                    drawLabelFrame(canvas, LogicConstants.encodedText81, 89, panelTop+state.popupHeight-35, box);

                } else if (state.popupKind == 2) {
                    Rect box = new Rect(0, 0, 240, 320);
                    drawLabelFrame(canvas, LogicConstants.encodedText80, 40, panelTop+state.popupHeight-35, box);
                    drawLabelFrame(canvas, state.popupButtonText, 136, panelTop+state.popupHeight-35, box);
                } else if (state.popupKind == 3) {
                    Rect box = new Rect(0, 0, 240, 320);
                    drawLabelFrame(canvas, state.popupAltButtonText, 40, panelTop+state.popupHeight-35, box);
                    drawLabelFrame(canvas, state.popupButtonText, 136, panelTop+state.popupHeight-35, box);
                } else if (state.popupKind == 5) {
                    Rect box = new Rect(0, 0, 240, 320);
                    drawLabelFrame(canvas, state.popupButtonText, 89, panelTop+state.popupHeight-35, box);
                } else if (state.popupKind == 9) {
                    Rect box = new Rect(0, 0, 240, 320);
                    drawLabelFrame(canvas, LogicConstants.encodedText80, 40, panelTop+state.popupHeight-35, box);
                    drawLabelFrame(canvas, state.questHelperButtonText, 136, panelTop+state.popupHeight-35, box);
                }

            }
        }else {
            // awaitingReply marks a pressed button. Its label is redrawn every frame, switching between
            // grey and white every two screenFrame ticks, 7 px lower than the label drawn on the
            // opening frame. Kind 1 never blinks.
            if(state.awaitingReply){
                // blink the chosen button's label
                if(state.popupKind==2 || (state.popupKind==3&&state.popupChoice==1)){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int panelTop = 128-state.popupShownHeight/2+22;
                    // Centres the label in a 65 px button. A 41 px label gets (65-41)/2 = 12, so
                    // it starts at 148.
                    int txtWidth = (65-BattleController.measureText(state.popupButtonText))/2;
                    if(state.screenFrame/2%2==0){
                        drawByteText(canvas, state.popupButtonText, 136+txtWidth, panelTop+state.popupHeight-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.popupButtonText, 136+txtWidth, panelTop+state.popupHeight-28, box, txcolor);
                }else if(state.popupKind==3 && state.popupChoice==0){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int panelTop = 128-state.popupShownHeight/2+22;
                    int txtWidth = (65-BattleController.measureText(state.popupButtonText))/2;
                    if(state.screenFrame/2%2==0){
                        drawByteText(canvas, state.popupAltButtonText, 40+txtWidth, panelTop+state.popupHeight-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.popupAltButtonText, 40+txtWidth, panelTop+state.popupHeight-28, box, txcolor);
                }else if(state.popupKind==5){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int panelTop = 128-state.popupShownHeight/2+22;
                    int txtWidth = (65-BattleController.measureText(state.popupButtonText))/2;
                    if(state.screenFrame/2%2==0){
                        drawByteText(canvas, state.popupButtonText, 89+txtWidth, panelTop+state.popupHeight-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.popupButtonText, 89+txtWidth, panelTop+state.popupHeight-28, box, txcolor);
                }else if(state.popupKind==9){
                    Rect box = new Rect(0, 0, 240, 320);
                    int txcolor = Color.rgb(255,255,255);
                    int btcolor = Color.rgb(80, 80, 80);
                    int txtWidth = BattleController.measureText(state.questHelperButtonText);
                    int panelTop = 128-state.popupShownHeight/2+22;
                    int width = (65-txtWidth)/2;
                    if(state.screenFrame/2%2==0){
                        drawByteText(canvas, state.questHelperButtonText, 136+width, panelTop+state.popupHeight-28, box, btcolor);
                    }else
                        drawByteText(canvas, state.questHelperButtonText, 136+width, panelTop+state.popupHeight-28, box, txcolor);
                }
            }else{
                // Only two-button kinds get the selection frame. popupChoice 0 is the left button and
                // 1 the right; any other value draws none.
                if (state.popupKind==2 || state.popupKind==3 || state.popupKind==9) {
                    // pulsing frame around the selected button
                    int pulse = (state.screenFrame% 20);
                    if (pulse > 10) {
                        pulse = 20 - pulse;
                    }
                    int panelTop = 128-state.popupShownHeight/2+22;

                    if (state.popupChoice==0) {
                        // The 67x26 frame sits one pixel outside the 65 px button on each side.
                        strokeRect(canvas, 39 , panelTop+state.popupHeight-36,  67, 26,  255, 55+pulse*20, pulse*9);

                    }else if (state.popupChoice==1) {
                        strokeRect(canvas, 135 , panelTop+state.popupHeight-36,  67, 26,  255, 55+pulse*20, pulse*9);

                    }
                }
            }
        }
    }

    /** Draw the hint banner and its pointer icon */
    private void drawTutorialBanner(Canvas canvas) {
        // The banner shows only while no popup is up (popupKind 0), so the two never
        // overlap.
        if (state.popupKind != 0)
            return;

        // Opaque yellow with blue at 50.
        int textColor = (255 << 24) | (255 << 16) | (255 << 8) | 50;
        Rect textBox = new Rect(65, 0, 165, 320);

        // Types 2 and 3 always show. Type 1 shows only while the current tab is the selected one.
        // Any other type draws nothing.
        if (state.tutorialMode != 2 && state.tutorialMode != 3) {
            if (state.tutorialMode != 1 || state.currentTab != state.tutorialTab)
                return;
        }
        // For types 2 and 3, tutorialMode is set to 0 when the selected tab's count is zero. This
        // drops the banner so it does not return on the next frame.
        if (state.tutorialMode == 2 || state.tutorialMode == 3) {
            if (state.tutorialTab == 1 && state.peopleCount == 0) {
                state.tutorialMode = 0;
                return;
            }
            if (state.tutorialTab == 2 && state.buildingCount == 0) {
                state.tutorialMode = 0;
                return;
            }
            if (state.tutorialTab == 3 && state.exitCount == 0) {
                state.tutorialMode = 0;
                return;
            }
        }

        // Same easing as the popup, towards 80: 0, 33, 55, 70, 80.
        if (state.bannerHeight < 80) {
            state.bannerHeight = state.bannerHeight + (80 - state.bannerHeight + 20) / 3;
        }
        if (state.bannerHeight > 80) {
            state.bannerHeight = 80;
        }
        // Centred on y 190 by default. It moves up to centre on y 120 when the target lies below y
        // 130 or another tab is selected.
        int bannerTop = 190 - state.bannerHeight / 2;
        if (state.hitY > 130 || state.currentTab != state.tutorialTab) {
            bannerTop = 120 - state.bannerHeight / 2;
        }
        // Types 1 and 2 get the growing box. Type 3 gets a fixed one-line strip at y 208 with no
        // easing.
        if (state.tutorialMode < 3) {
            fillRect(canvas, 0, bannerTop, 240, state.bannerHeight, 0, 0, 0);
            // refusalBlink counts down by one per frame. While it runs the text turns near white and an
            // inner red border is always drawn. An outer red border is added on odd counts, so the
            // border flickers between one and two pixels.
            if(state.refusalBlink>0){
                textColor = (255 << 24) | (255 << 16) | (255 << 8) | 250;
                if(state.refusalBlink%2>0)
                    strokeRect(canvas, 0 + 1, bannerTop + 1, 240 - 2, state.bannerHeight - 2,  255, 0, 0);
                strokeRect(canvas, 0 + 2, bannerTop + 2, 240 - 4, state.bannerHeight - 4,  255, 0, 0);
                state.refusalBlink--;
            }else
                strokeRect(canvas, 0 + 1, bannerTop + 1, 240 - 2, state.bannerHeight - 2,  150, 150, 150);

            // Text waits until the banner is fully open.
            if (state.bannerHeight == 80) {
                drawImageAt(canvas, 12, 6, bannerTop + 15, 0);
                // The tutorialText text appears only on the selected tab. Otherwise a fixed hint is
                // shown for tabs 1 to 4, and nothing for other values.
                if (state.currentTab == state.tutorialTab) {

                    drawByteText(canvas, state.tutorialText, 65, bannerTop-13+28, textBox, textColor);
                } else if (state.tutorialTab == 1) {
                    drawByteText(canvas, LogicConstants.encodedText06, 65, bannerTop-13+28, textBox, textColor);
                } else if (state.tutorialTab == 2) {
                    drawByteText(canvas, LogicConstants.encodedText07, 65, bannerTop-13+28, textBox, textColor);
                } else if (state.tutorialTab == 3) {
                    drawByteText(canvas, LogicConstants.encodedText08, 65, bannerTop-13+28, textBox, textColor);
                } else if (state.tutorialTab == 4) {
                    drawByteText(canvas, LogicConstants.encodedText09, 65, bannerTop-13+28, textBox, textColor);
                }
            }
        } else if (state.tutorialMode == 3) {

            int txcolor;
            // The colour swaps between orange and yellow every five screenFrame ticks.
            if (state.screenFrame / 5 % 2 != 0) {
                txcolor = Color.rgb(250, 150, 0);
            } else {
                txcolor = Color.rgb(250, 250, 0);
            }
            Rect box = new Rect(0, 208, 240, 25);
            bannerTop = 208;
            fillRect(canvas, 0, bannerTop, 240, 28, 0, 0, 0);
            if (state.currentTab == state.tutorialTab) {
                drawByteText(canvas, state.tutorialText, 6, bannerTop+9, box, txcolor);
            } else if (state.tutorialTab == 1) {
                drawByteText(canvas, LogicConstants.encodedText06, 6, bannerTop+9, box, txcolor);
            } else if (state.tutorialTab == 2) {
                drawByteText(canvas, LogicConstants.encodedText07, 6, bannerTop+9, box, txcolor);
            } else if (state.tutorialTab == 3) {
                drawByteText(canvas, LogicConstants.encodedText08, 6, bannerTop+9, box, txcolor);
            } else if (state.tutorialTab == 4) {
                drawByteText(canvas, LogicConstants.encodedText09, 6, bannerTop+9, box, txcolor);
            }
        }

        // For type 3 the pointer is drawn only while hitX is positive.
        if (state.tutorialMode != 3 || state.hitX > 0) {
            // alternate between the two pointer frames
            int frameX = 0;
            // frameX shifts by one 22 px frame width when screenFrame/5 is odd.
            if (state.screenFrame / 5 % 2 != 0)
                frameX += 22;

            if (state.currentTab == state.tutorialTab) {
                // On the right half of the 240 px screen the pointer is flipped and placed at hitX
                // - 12. Otherwise it sits 10 px inside the target's right edge. In both cases its
                // top is 5 px above the target's bottom.
                if (state.hitX > 120) {
                    drawImageSprite(canvas, 239, state.hitX + 10 - 22, state.hitY + state.hitHeight-5, 22, 22, Palette.MIRROR, frameX, 0);
                } else {
                    drawImageSprite(canvas, 239, state.hitX + state.hitWidth-10, state.hitY + state.hitHeight-5, 22, 22, 0, frameX, 0);
                }
            } else if (state.tutorialTab == 1) {
                drawImageSprite(canvas, 239, 50, 200, 22, 22, 0, frameX, 0);
            } else if (state.tutorialTab == 2) {
                drawImageSprite(canvas, 239, 110, 200, 22, 22, 0, frameX, 0);
            } else if (state.tutorialTab == 3) {
                drawImageSprite(canvas, 239, 113, 200, 22, 22, Palette.MIRROR, frameX, 0);
            } else if (state.tutorialTab == 4) {
                drawImageSprite(canvas, 239, 168, 200, 22, 22, Palette.MIRROR, frameX, 0);
            }
        }

    }

    /** No-op helper */
    public static void noOp() {
    }

    /** Draw the bottom command bar or the welcome bar */
    private void drawBottomMenu(Canvas canvas, int cursor) {
        String label1;
        String label2 ;
        String label3 ;
        String label4 ;
        String label5 = "";
        int icon1 = 0xfa;
        int icon2 = 0xfb;
        int icon3 = 0xfc;
        int icon4 = 0xfd;
        int icon5 = 0xfe;
        Rect barRect = new Rect(0, 320, 220, 80);
        int dark = (255 << 24) | (37 << 16) | (37 << 8) | (37);
        int red = (255 << 24) | (250 << 16) | (00 << 8) | (00);


        // These input types get the full 80 px command bar. Types 0 and 20 get a 40 px welcome
        // bar. Any other type draws only when cursor is 1.
        if  (state.inputType ==1 || state.inputType ==110||state.inputType ==310||state.inputType ==65) {
            fillRect(canvas, 0, 322, 240, 80, 0, 0, 0);
            int barY = 320;
            {
                int i = 0;
                // Tiles image 249 every 15 px, 16 copies across the 240 px width, in two rows 44
                // px apart.
                while (i < 240) {
                    drawImage(canvas, 249, i, barY + 0, Palette.MIRROR_ROTATE_180);
                    drawImage(canvas, 249, i, barY + 44, 0);
                    i += 15;
                }
            }
            // each page shows five command icons and labels
            if (state.bottomBarPage == 1) {
                barY = 340;
                label1 = "状态";
                label2     = "排行";
                label3     = "好友";
                label4 = "擂台";
                label5   = "宝库";
                icon1 = 0xfa;
                icon2 = 0xfb;
                icon3 = 0xfc;
                icon4 = 0xfd;
                icon5 = 0xfe;
            } else if (state.bottomBarPage == 2) {
                barY = 340;
                label1 = "物品";
                label2     = "副将";
                label3     = "组队";
                label4 = "邮件";
                label5   = "任务";
                icon1 = 0x104;
                icon2 = 0x105;
                icon3 = 0x106;
                icon4 = 0x107;
                icon5 = 0x108;
            } else if (state.bottomBarPage == 3) {
                barY = 340;
                label1 = "训练";
                label2     = "教派";
                label3     = "公告";
                label4 = "攻略";
                label5   = "登出";
                icon1 = 0x109;
                icon2 = 0x10a;
                icon3 = 0x10b;
                icon4 = 0x10c;
                icon5 = 0x10d;
            } else {
                // Any bottomBarPage outside 1..3 is reset to 1 and shows the first page.
                state.bottomBarPage = 1;
                barY = 340;
                label1 = "状态";
                label2     = "排行";
                label3     = "好友";
                label4 = "擂台";
                label5   = "宝库";icon1 = 0xfa;
                icon2 = 0xfb;
                icon3 = 0xfc;
                icon4 = 0xfd;
                icon5 = 0xfe;
            }
            // Icons are 48 px apart, so five of them fill the 240 px bar. Each page uses five
            // consecutive image ids.
            drawImageAt(canvas, icon1, 3, barY + 2, 0);
            drawImageAt(canvas, icon2, 3 + 48, barY + 2, 0);
            drawImageAt(canvas, icon3, 3 + 96, barY + 2, 0);
            drawImageAt(canvas, icon4, 3 + 144, barY + 2, 0);
            drawImageAt(canvas, icon5, 3 + 192, barY + 2, 0);
            {if (state.awaitingReply) {
                if (state.selectedIndex == -41) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(label1), 10+3, barY + 42, barRect, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.screenFrame / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -42) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(label2), 58+3, barY + 42, barRect, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.screenFrame / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -43) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(label3), 106+3, barY + 42, barRect, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.screenFrame / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -44) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(label4), 154+3, barY + 42, barRect, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.screenFrame / 2 % 2 ==1?dark:red);
                }
                if (state.selectedIndex == -45) {
                    drawOutlinedText(canvas, BattleController.toGb2312Bytes(label5), 202+3, barY + 42, barRect, (255 << 24) | (255 <<16) | (255 << 8) | 255, state.screenFrame / 2 % 2 ==1?dark:red);
                }

            }
            int txcolor = Color.rgb(255, 255, 255);
            // drawByteText is given each label as GB2312 bytes.
            drawByteText(canvas, BattleController.toGb2312Bytes(label1),  3+10, barY + 42, barRect, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(label2), 3+58, barY + 42, barRect, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(label3),   3+106, barY + 42, barRect, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(label4), 3+154, barY + 42, barRect, txcolor);
            drawByteText(canvas, BattleController.toGb2312Bytes(label5), 3+202, barY + 42, barRect, txcolor);}
        }else if( state.inputType ==0 || state.inputType ==20){
            fillRect(canvas, 0, 362, 240, 40, 0, 0, 0);
            int barY = 360;
            {
                int i = 0;
                while (i < 240) {
                    drawImage(canvas, 249, i, barY + 0, Palette.MIRROR_ROTATE_180);
                    drawImage(canvas, 249, i, barY + 4, 0);
                    i += 15;
                }
            }
            label1 = ("欢迎来到幻想三国游戏");
            // outlined welcome text
            drawText(canvas, label1,  59, 375, barRect, 255,0);
            drawText(canvas, label1,  59, 375-1, barRect, 255,0);

            drawText(canvas, label1,  61, 375+1, barRect, 255,0);
            drawText(canvas, label1,   61, 375, barRect, 255,0);
            drawText(canvas, label1,   60, 375+1, barRect, 255,0);
            // Drawn last so this copy sits over the five offset copies.
            drawText(canvas, label1,   60, 375, barRect, 255,255);
        }else {
            // Other input types draw nothing unless cursor is 1.
            if(cursor==1){
                fillRect(canvas, 0, 322, 240, 80, 0, 0, 0);
                int barY = 320;
                {
                    int i = 0;
                    while (i < 240) {
                        drawImage(canvas, 249, i, barY + 1, Palette.MIRROR_ROTATE_180);
                        drawImage(canvas, 249, i, barY + 44, 0);
                        i += 15;
                    }
                }
                label1 = ("欢迎来到幻想三国游戏");
                drawText(canvas, label1,  59, 340, barRect, 255,0);
                drawText(canvas, label1,  59, 340-1, barRect, 255,0);

                drawText(canvas, label1,  61, 340+1, barRect, 255,0);
                drawText(canvas, label1,   61, 340, barRect, 255,0);
                drawText(canvas, label1,   60, 340+1, barRect, 255,0);
                drawText(canvas, label1,   60, 340, barRect, 255,255);
                // pick one of three random tips
                int roll = new java.util.Random().nextInt(100);
                // The first two tips each show 40% of the time and the third 20%. A fresh Random
                // on every call means the tip can change each frame this bar is drawn.
                if(roll<40)
                    drawText(canvas, "-馆驿中可以设置绑定手机号和登录密码，以后就可以用手机号登录啦！",  10, 365, barRect, 255,255);
                else if(roll<80)
                    drawText(canvas, "优惠多多：使用官网下载版本并注册的玩家有更多充值优惠哦！",  10, 365, barRect, 255,255);
                else{
                    drawText(canvas, "温馨小贴士：在游戏场景中试着划动手指可以方便的切换界面哦。",  10, 365, barRect, 255,255);
                }
            }
        }
    }

	private void drawLoginForm(Canvas g) {
		// A full repaint happens when screenFrame is 1 or needRedraw is set. Other frames only draw the
		// blinking overlays in the else branch.
		if (state.screenFrame == 1 || state.needRedraw) {
			// Lower form rows shift down by the full 30 and upper rows by half, 15, when
			// clientVersion is 100.
			int retryOffsetY = ((LogicConstants.clientVersion == 100) ? 30 : 0);

			int desX = screenWidth;
			int desY = screenHeight;

			Rect rect = new Rect(0, 0, desX, desY);

			fillRect(g, 0, 0, desX, desY, 3, 0, 69);
			drawImage(g, 136, 0, 0, 0);
			drawImage(g, 256, 58, 0, 0);
			drawImageSprite(g, 136, 182, 0, 58, 28, Palette.MIRROR, 0, 0);

			int clrWhite = Color.rgb(255, 255, 255);
			int clrred = Color.rgb(250, 0, 0);
			drawOutlinedText(g, LogicConstants.encodedText161, 94, 5, rect, clrred,
					clrWhite);

			if (LogicConstants.clientVersion == 100) {

				drawByteText(g, LogicConstants.encodedText170, 10, 38, rect, clrWhite);
			} else {
				drawByteText(g, LogicConstants.encodedText169, 10, 38, rect, clrWhite);
			}
			
			fillRect(g,
					44, 38 + retryOffsetY / 2,
					147, 16, 150, 150, 150);

			fillRect(g,
					45, 39 + retryOffsetY / 2,
					145, 14, 255, 255, 255);
			
			drawImage(g, 255, 175, 39 + retryOffsetY / 2, 0);

			drawImageSprite(
					g,
					255,
					175,
					39 + retryOffsetY / 2,
					14,
					14,
					0,
					(short) (0),
					0);
			
			// Cycles through six 14-pixel frames. For example, screenFrame 8 selects x offset 2 * 14 =
			// 28.
			drawImageSprite(g, 70, 74, 275 + retryOffsetY / 2, 14,
					14, 0,
					(short) ((state.screenFrame % 6) * 14), 0);

			drawByteText(g, LogicConstants.encodedText171, 10, 56 + retryOffsetY / 2,
					rect, clrWhite);

			fillRect(g,
					44,
					55 + retryOffsetY,
					147, 17 - 1, 150, 150, 150);

			fillRect(g,
					45,
					56 + retryOffsetY,
					145, 15 - 1, 255, 255, 255);

			fillRect(g,
					19,
					79 + retryOffsetY, 202,
					112 - retryOffsetY, 250, 250, 250);

			fillRect(g,
					20,
					80 + retryOffsetY, 200,
					110 - retryOffsetY, 4, 2, 33);

			drawImage(g, 12, 25,
					86 + retryOffsetY, 0);
			
			int noteColor = Color.rgb(255, 255, 255);
			Rect textRect = new Rect(30,
					80 + retryOffsetY, 180,
					150);

			// For clientVersion 2024 and 2097 a fixed note replaces encodedText179, and the
			// right-hand bottom button is not drawn.
			if (LogicConstants.clientVersion != 2024 && LogicConstants.clientVersion != 2097) {

				if (LogicConstants.clientVersion == 100) {
					textRect = new Rect(80,
							87 + retryOffsetY,
							140, 150);

					drawByteText(g, LogicConstants.encodedText179, 80, 88 + retryOffsetY,
							textRect, noteColor);

				} else {

					textRect = new Rect(30,
							80 + retryOffsetY,
							180, 150);

					drawByteText(g, LogicConstants.encodedText179, 30, 145 + retryOffsetY,
							textRect, noteColor);
				}
			} else {

				textRect = new Rect(30,
						80 + retryOffsetY, 190,
						150);
				drawByteText(
						g,
						BattleController
								.toGb2312Bytes("备注:忘记密码或问题反馈,请联系示例平台客服电话:400-000-0000"),
						30, 145 + retryOffsetY, textRect, noteColor);
			}

			int nameColor = Color.rgb(0, 0, 0);

			// Recent users are reloaded on every full repaint, before a name is chosen.
			state.loadRecentUsers();		
			if (state.userName != null && !state.userName.equals("")) {
				drawByteText(g, state.userName.getBytes(), 47,
						41 + retryOffsetY / 2, rect, nameColor);
			} else {
				
				// Fallback order is savedNameC, then savedNameB, then savedNameA, each paired with its own body
				// text. The default user is used only when all three are null.
				if(state.savedNameC != null){
					state.userName = state.savedNameC;
					state.password = state.savedPasswordC;
				}else if(state.savedNameB != null){
					state.userName = state.savedNameB;
					state.password = state.savedPasswordB;
				}else if(state.savedNameA != null){
					state.userName = state.savedNameA;
					state.password = state.savedPasswordA;
				}else{
					state.initDefaultUser();
				}
				
				drawByteText(g, state.userName.getBytes(), 47,
						41 + retryOffsetY / 2, rect, nameColor);
				
				if (state.password != null)
					drawByteText(g, state.password.getBytes(), 47, 58 + retryOffsetY, rect,
						nameColor);
				
			}
			
			if(state.password != null && !state.userName.equals("")){
				drawByteText(g, state.password.getBytes(), 47, 58 + retryOffsetY, rect,
						nameColor);
			}
			
			drawImageSprite(g, 56, 0, 275,
					120, 45, 0, (short) 0, 0);

			drawImageSprite(g, 56, 120, 275,
					120, 45, Palette.MIRROR, (short) 0,
					0);

			drawImageSprite(g, 91, 75, 210 + retryOffsetY / 2, 50,
					24, 0, (short) 0, 0);

			drawImageSprite(g, 91, 114, 210 + retryOffsetY / 2, 55,
					24, 0, (short) 10, 0);

			int clrWhite1 = Color.rgb(255, 255, 255);
			int clrred1 = Color.rgb(250, 0, 0);
			drawOutlinedText(g, LogicConstants.encodedText161, 98, 216 + retryOffsetY / 2,
					rect, clrWhite1, clrred1);

			textRect = new Rect(30,
					80 + retryOffsetY, 180,
					150); // 客户端版本等信息

			// This line stays at y 260 and does not move with retryOffsetY.
			drawByteText(g, BattleController.toGb2312Bytes("[ WH:"
					+ com.dranoto.sg.connection.Config.width + "X" + com.dranoto.sg.connection.Config.height + " D:"
					+ com.dranoto.sg.connection.Config.densityDpi + " A:" + Build.VERSION.RELEASE + " ]"), 10,
					260, textRect, clrWhite1);

			drawImageSprite(g, 91, 10, 290, 65, 24,
					0, (short) 0, 0);

			drawOutlinedText(g, LogicConstants.encodedText174, 30, 296, rect,
					clrWhite, clrred);

			if (LogicConstants.clientVersion != 2024 && LogicConstants.clientVersion != 2097) {
				drawImageSprite(g, 91, 160, 290, 50, 24,
						0, (short) 0, 0);

				drawImageSprite(g, 91, 180, 290, 55, 24,
						0, (short) 10, 0);

				drawOutlinedText(g, LogicConstants.encodedText173, 173, 296,
						rect, clrWhite, clrred);
			}

			// Cleared so that later frames only redraw the overlays until something requests a
			// full repaint again.
			state.needRedraw = false;
		} else {
			int retryOffsetY = ((LogicConstants.clientVersion == 100) ? 30 : 0);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			Rect rect = new Rect(0, 0, 240, 320);

			int clrWhite = Color.rgb(255, 255, 255);
			int clrRed = Color.rgb(200, 0, 0);
			int clrOther = Color.rgb(100, 100, 100);

			// 菜单
			if (!state.awaitingReply && state.screenFrame % 5 == 0) {
				if (state.screenFrame % 10 == 0) {
					paint.setARGB(255, 255, 255, 255);
				} else {
					paint.setARGB(255, 255, 0, 0);
				}

				// Outlines use 240x320 design coordinates multiplied by scaleX and scaleY. Field 0
				// and field 2 outline the two input boxes, and field 3 outlines the button at 75,
				// 210.
				if (state.loginRow == 0) {
					g.drawRect(45.f * scaleX, // 左
							(39 + retryOffsetY / 2) * scaleY, // 上
							189 * scaleX, // 右
							(52 + retryOffsetY / 2) * scaleY, // 下
							paint);
				}

				if (state.loginRow == 1) {
					g.drawRect(175 * scaleX , // 左
							(39 + retryOffsetY / 2) * scaleY, // 上
							188 * scaleX, // 右
							(52 + retryOffsetY / 2) * scaleY, // 下
							paint);
				}
				if (state.loginRow == 2) {
					g.drawRect(45 * scaleX,
							(56 + retryOffsetY) * scaleY,
							189 * scaleX,
							(69 + retryOffsetY) * scaleY,
							paint);
				}
				if (state.loginRow == 3) {
					g.drawRect(75 * scaleX,
							(210 + retryOffsetY / 2) * scaleY,
							169 * scaleX,
							(233 + retryOffsetY / 2) * scaleY,
							paint);
				}
			}

			// 确定2
			if (state.awaitingReply && state.loginRow == 3) {
				// Draws on even ticks only, alternating white and grey every two ticks. For
				// example, screenFrame 6 gives white and screenFrame 4 gives grey.
				if (state.screenFrame % 2 == 0) {
					int blinkPhase = (state.screenFrame / 2) % 2;
					int labelColor = 0;
					if (blinkPhase == 1) {
						labelColor = clrWhite;
					} else {
						labelColor = clrOther;
					}
					
					drawOutlinedText(g, LogicConstants.encodedText161, 98, 216 + retryOffsetY / 2,
							rect, labelColor, clrRed);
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
					Palette.MIRROR, (short) 0, 0);

			drawImageSprite(g, 277, 17, state.targetY + 11, 28,
					37, Palette.MIRROR_ROTATE_180, (short) 0, 0);

			drawImageSprite(g, 277, 195, state.targetY + 11, 28,
					37, Palette.ROTATE_180, (short) 0, 0);

			rect = new Rect(0, 0, 240, 320);

			drawLabelFrame(g, LogicConstants.encodedText81, 89, state.targetY + 19, rect);

			drawLine(g, 24, state.targetY + 54 - 12 - 1, 216, state.targetY
					+ 54 - 12 - 1, 24, 91, 97);

			// Entry 0 is drawn only as a name at a fixed position. Rows start at index 1 with y =
			// i * 15 + 90, so row 1 is at 105.
			drawOutlinedText(g, state.rankRows[0].playerName, 69, 75,
					rect, clrYellow, 2);
			for (int i = 1; i < state.entryCount; i++) {
				
				drawOutlinedText(g, state.rankRows[i].playerName, 45, i * 15 + 90,
						rect, clrYellow, 2);
				// Columns follow each other by measured text width rather than fixed x positions.
				int scoreX = 45 + BattleController.measureText( state.rankRows[i].playerName);
				drawOutlinedText(g, state.rankRows[i].scoreText, scoreX, i * 15 + 90,
						rect, clrYellow, 2);
				int levelX = scoreX + BattleController.measureText( state.rankRows[i].scoreText);
				drawOutlinedText(g, state.rankRows[i].levelText, levelX, i * 15 + 90,
						rect, clrYellow, 2);
				int rankX = levelX + BattleController.measureText( state.rankRows[i].levelText);
				drawOutlinedText(g, state.rankRows[i].rankText, rankX, i * 15 + 90,
						rect, Color.rgb(237,28,36), 2);

				// Flags of the form '#' plus two ASCII digits pick icon 1..47. Any other form
				// picks 47, and 0 or values over 47 fall back to 1. Flags starting with '#' must
				// hold at least three bytes.
				if (state.rankRows[i].flags.length != 0) {
					short flagIcon = 47;
					if ((state.rankRows[i].flags[0] == 0x23) // "#"
							&& (state.rankRows[i].flags[1] >= 0x30 && state.rankRows[i].flags[1] <= 0x39)
							&& (state.rankRows[i].flags[2] >= 0x30 && state.rankRows[i].flags[2] <= 0x39)) {
						flagIcon = (short) ((state.rankRows[i].flags[1] - 0x30)
								* 10 + (state.rankRows[i].flags[2] - 0x30));
						if (flagIcon <= 0 || flagIcon > 47) {
							flagIcon = 1;
						}
					}
					// Converts to a zero-based frame, so "#05" selects the sprite at x offset 4 *
					// 13 = 52.
					flagIcon -= 1;

					drawImageSprite(g, 275, 190, i * 15 + 90, 13,
							13, 0, (short) (flagIcon * 13), 0);
				}
			}

		}
	}

	
	/**
	 * Draws the finished table in one frame when redrawTable is set, then clears the flag.
	 * Otherwise it grows the frame from currentY toward targetY, one step per call.
	 */
	private void animateRanking(Canvas g){
		if (LogicConstants.redrawTable) {
			drawRanking(g);
			LogicConstants.redrawTable = false;
		} else {

			if (state.currentY < state.targetY) {			
				// Each step closes a third of the remaining gap plus 20, so every step moves at
				// least 7 units and the animation always ends. Example: 0 toward 200 goes to 73,
				// then 122, then 155.
				int step = (state.targetY - state.currentY + 20) / 3;
				state.currentY += step;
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
		Paint paint = new Paint();
		float ratioX = com.dranoto.sg.connection.Config.imageScaleX;
        float ratioY = com.dranoto.sg.connection.Config.imageScaleY;

    	g.save();

		// 缩放，避免变形显示
		if(com.dranoto.sg.connection.Config.width == 240 && (com.dranoto.sg.connection.Config.height == 320 || com.dranoto.sg.connection.Config.height == 400) ||
		   com.dranoto.sg.connection.Config.height == 240 && (com.dranoto.sg.connection.Config.width == 320 || com.dranoto.sg.connection.Config.width == 400)){
			g.drawBitmap(bitmapBase, spriteX,
					spriteY, paint);
			
		}else{
			Matrix matrix = new Matrix();
			matrix.postScale(ratioX, ratioY);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmapBase, 0, 0, bitmapBase.getWidth(), bitmapBase.getHeight(), matrix, true);
		
			// Bitmap filtering smooths the scaled copy.
			g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
			
			g.drawBitmap(scaledBitmap, spriteX * scaleX,
					spriteY * scaleY, paint);
		}
		
		g.restore();
	}

	// Renders one frame of the screen selected by state.inputType.
	private void drawScene(Canvas c) {
		// While paused, nothing is drawn, no counters advance, and running is left unchanged.
		if (!paused) {
			running = true;

			// screenFrame is the frame counter every screen keys off. Wrapping to 6 rather than 0 keeps
			// the counter from passing through 1 again, because screenFrame == 1 forces a full redraw
			// below and, on screen 30, sends message 98.
			state.screenFrame++;

			if (state.screenFrame > 90000) {
				state.screenFrame = 6;
			}

			// A pending full redraw also clears state.popupDrawn.
			if (state.needRedraw) {
				state.popupDrawn = 0;
			}

			boolean bottomMenuOnly = screenHeight >= 400;

			switch (state.inputType) {
				case 0:

					BattleController.useSocket = false;

					if ((state.screenFrame == 1 && !state.awaitingReply)
							|| state.needRedraw || state.needsUpdate) {

						// 640x960 screens get an extra overlapping tile column
						int extraX = 0;
						if (com.dranoto.sg.connection.Config.width == 640
								&& com.dranoto.sg.connection.Config.height == 960
								&& com.dranoto.sg.connection.Config.densityDpi == 240) {
							extraX = 1;
						}

						drawImage(c, 227, 0, 0, 0);
						// The tiles are 80 px squares in three columns at x 0, 80 and 160. On
						// 640x960 with densityDpi 240, a copy is drawn at 159 first; the 160 tile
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

						// When Config.logicalHeight is 400 there is a fifth tile row at y 320.
						if (com.dranoto.sg.connection.Config.logicalHeight == 400) {
							drawImage(c, 270, 0, 320, 0);
							drawImage(c, 271, 80, 320, 0);
							if (extraX > 0)
								drawImage(c, 272, 159, 320, 0);
							drawImage(c, 272, 160, 320, 0);
						}

						Rect rect = new Rect(0, 0, com.dranoto.sg.connection.Config.logicalWidth,
								com.dranoto.sg.connection.Config.logicalHeight);
						drawText(c, "版本:1.1.9", 5, 5, rect, 255, 0);

						// titleDrawn only moves from 0 to 1 here and is never reset in this
						// method.
						if (state.titleDrawn == 0) {
							state.titleDrawn = 1;
						}

						state.needRedraw = false;
						state.needsUpdate = false;
						// This break leaves the switch, so the blinking prompt is never drawn on a
						// full-redraw frame.
						break;
					}

					if (state.popupKind == 0) {
						// The prompt shows for five frames, and during the next five frames
						// needRedraw is set so the full background repaint erases it. This makes a
						// blink with a 10-frame period.
						if (state.screenFrame / 5 % 2 != 0) {
							Rect rect = new Rect(0, 0, 240, 320);
							int color = Color.rgb(255, 255, 255);
							int bgColor = Color.rgb(0, 0, 50);
							if (state.touchSeen == 1) {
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

					drawCityScreen(c);
					break;

				case 2:

					drawLoginForm(c);
					break;

				case 6:

					if (state.screenFrame != 1 && !state.needRedraw) {

						Rect rect = new Rect(0, 0, 240, 320);
						int color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(200, 0, 0);
						int color2 = Color.rgb(100, 100, 100);

						Paint p = new Paint();
						p.setStyle(Paint.Style.STROKE);
						// The outline only shows on frames where screenFrame % 5 == 0. It is white when
						// screenFrame % 10 == 0 and red otherwise, so it flips colour every five
						// frames.
						int blinkColor = state.screenFrame % 5;
						if (blinkColor == 0) {
							blinkColor = state.screenFrame % 10;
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

						if (state.awaitingReply && state.actionType == 2) {
							// Text is drawn only on even frames. Its colour switches every other
							// even frame, for example gray at screenFrame 4 and white at screenFrame 6.
							if (state.screenFrame % 2 == 0) {

								drawOutlinedText(
										c,
										LogicConstants.encodedText160,
										98,
										237,
										rect,
										state.screenFrame / 2 % 2 == 1 ? color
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
								Palette.MIRROR, 0, 0);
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
						// userName and password must be non-null on this screen; newPassword must also
						// be non-null on screen 9.
						drawByteText(c, state.userName.getBytes(), 81, 41,
								rect, color1);
						color = Color.rgb(255, 255, 255);
						drawByteText(c, LogicConstants.encodedText178, 10, 56,
								rect, color);
						fillRect(c, 78, 55, 147, 16, 150, 150, 150);
						fillRect(c, 79, 56, 145, 14, 255, 255, 255);
						color1 = Color.rgb(0, 0, 0);
						drawByteText(c, state.password.getBytes(), 81, 57,
								rect, color1);

						fillRect(c, 19, 79, 202, 132, 250, 250, 250);
						fillRect(c, 20, 80, 200, 130, 4, 2, 33);

						drawImage(c, 12, 25, 86, 0);

						color = Color.rgb(255, 255, 255);

						Rect rect2;
						// The clientVersion values 2024 and 2097 select an inline note and a wider
						// text rect. Every other value uses encodedText125.
						if (LogicConstants.clientVersion == 2024
								|| LogicConstants.clientVersion == 2097) {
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
								com.dranoto.sg.connection.Palette.MIRROR, 0, 0);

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

					if (state.screenFrame != 1 && !state.needRedraw) {
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);
						int color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(200, 0, 0);
						int color2 = Color.rgb(100, 100, 100);
						if (state.awaitingReply) {
							if (state.screenFrame % 2 == 0) {
								drawOutlinedText(
										c,
										LogicConstants.encodedText161,
										100,
										235,
										rect,
										state.screenFrame / 2 % 2 == 1 ? color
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
						state.slideInY = 0;
						drawImage(c, 136, 0, state.slideInY, 0);
						drawImage(c, 256, 58, state.slideInY, 0);
						drawImageSprite(c, 136, 182, state.slideInY, 58, 28,
								Palette.MIRROR, 0, 0);
						color = Color.rgb(255, 255, 255);
						int color1 = Color.rgb(250, 0, 0);

						drawOutlinedText(c, LogicConstants.encodedText168, 94,
								5, rect, color1, color);

						fillRect(c, 0, state.slideInY + 28, 240, 4, 62, 81, 74);

						color = Color.rgb(255, 255, 255);

						drawByteText(c, LogicConstants.encodedText169, 40, 38,
								rect, color);
						drawByteText(c, LogicConstants.encodedText171, 40, 52,
								rect, color);

						color1 = Color.rgb(255, 0, 0);
						drawByteText(c, state.userName.getBytes(), 80, 38,
								rect, color1);
						drawByteText(c, state.password.getBytes(), 80, 52,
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
								com.dranoto.sg.connection.Palette.MIRROR, 0, 0);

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

					// For clientVersion 2024 or 2097, screen 9 draws nothing at all.
					if (LogicConstants.clientVersion != 2024
							&& LogicConstants.clientVersion != 2097) {
						if (state.screenFrame != 1 && !state.needRedraw) {
							Paint p = new Paint();
							p.setStyle(Paint.Style.STROKE);

							int blinkPhase = state.screenFrame % 5;
							if (blinkPhase == 0) {
								blinkPhase = state.screenFrame % 10;
								if (blinkPhase == 0)
									p.setARGB(255, 255, 255, 255);
								else {
									p.setARGB(255, 255, 0, 0);
								}

								// changePasswordRow 0 to 2 outlines one of the three fields, and 3
								// outlines the button at y 230. Other values draw no outline.
								if (state.changePasswordRow == 0) {
									c.drawRect(64 * scaleX, 38 * scaleY,
											210 * scaleX, 53 * scaleY, p);
								}
								if (state.changePasswordRow == 1) {
									c.drawRect(64 * scaleX, 55 * scaleY,
											210 * scaleX, 70 * scaleY, p);
								}
								if (state.changePasswordRow == 2) {
									c.drawRect(64 * scaleX, 72 * scaleY,
											210 * scaleX, 87 * scaleY, p);
								}
								if (state.changePasswordRow == 3) {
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
							state.slideInY = 0;
							drawImage(c, 136, 0, state.slideInY, 0);
							drawImage(c, 256, 58, state.slideInY, 0);
							drawImageSprite(c, 136, 182, state.slideInY, 58,
									28, Palette.MIRROR, 0, 0);
							color = Color.rgb(255, 255, 255);
							int color1 = Color.rgb(250, 0, 0);

							drawOutlinedText(c, LogicConstants.encodedText173,
									94, 5, rect, color1, color);

							fillRect(c, 0, state.slideInY + 28, 240, 4, 62,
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
							drawByteText(c, state.password.getBytes(), 64, 55,
									rect, color1);
							drawByteText(c, state.newPassword.getBytes(), 64, 72,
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
									com.dranoto.sg.connection.Palette.MIRROR, 0, 0);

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
						if (state.screenFrame != 1 && !state.needRedraw) {
							break;
						}
						int yOffset;
						// A yOffset of 30 shifts the list down by 15 px, because only yOffset / 2
						// is applied.
						if (LogicConstants.clientVersion == 100) {
							yOffset = 30;
						} else {
							yOffset = 0;
						}
						Rect rect = new Rect(0, 0, screenWidth, screenHeight);
						int color = Color.rgb(250, 250, 250);
						// The first non-null field decides how many rows are shown:
						// savedPasswordC gives three, savedPasswordB gives two, and savedPasswordA gives
						// one. Rows are 16 px apart starting at y 44, and savedAccountRow highlights one
						// of them.
						if (state.savedPasswordC != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 47, 150, 150,
									150);
							if (state.savedAccountRow == 0)
								fillRect(c, 44, yOffset / 2 + 44, 147, 15, 222,
										105, 0);
							if (state.savedAccountRow == 1)
								fillRect(c, 44, yOffset / 2 + 60, 147, 15, 222,
										105, 0);
							if (state.savedAccountRow == 2)
								fillRect(c, 44, yOffset / 2 + 76, 147, 15, 222,
										105, 0);
							drawByteText(c, state.savedNameC.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
							drawByteText(c, state.savedNameB.getBytes(), 44, yOffset / 2 + 61,
									rect, color);
							drawByteText(c, state.savedNameA.getBytes(), 44, yOffset / 2 + 77,
									rect, color);
						} else if (state.savedPasswordB != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 31, 150, 150,
									150);
							if (state.savedAccountRow == 0)
								fillRect(c, 44, yOffset / 2 + 44, 147, 15, 222,
										105, 0);
							if (state.savedAccountRow == 1)
								fillRect(c, 44, yOffset / 2 + 60, 147, 15, 222,
										105, 0);
							drawByteText(c, state.savedNameB.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
							drawByteText(c, state.savedNameA.getBytes(), 44, yOffset / 2 + 61,
									rect, color);
						} else if (state.savedPasswordA != null) {
							fillRect(c, 44, yOffset / 2 + 44, 147, 16, 222, 105, 0);
							drawByteText(c, state.savedNameA.getBytes(), 44, yOffset / 2 + 45,
									rect, color);
						}

						state.needRedraw = false;
						break;
					}

				case 20:

					{
						BattleController.useSocket = false;

						if (state.screenFrame != 1 && !state.needRedraw) {

							Rect rect = new Rect(60, 210, 120, 90);
							Rect rect2 = new Rect(60, 280, 120, 60);
							int textColor = Color.rgb(255, 255, 255);
							int shadowColor = Color.rgb(150, 0, 0);
							int blinkColor = Color.rgb(250, 0, 0);
							int dimColor = Color.rgb(8, 0, 84);

							int selectedRow = state.actionType;
							if (state.popupKind == 0 && selectedRow >= 0) {
								// Menu entries are 20 px apart starting at y 220, and the marker
								// sits 5 px above its entry. For example, selectedRow 2 puts it
								// at y 255.
								drawImage(c, 273, 67, selectedRow * 20 + 215, 0);
								drawImageSprite(c, 273, 120, selectedRow * 20 + 215,
										53, 21, Palette.MIRROR_ROTATE_180, 0, 0);

								// The arrow is drawn 3 px further left once every 50 frames, which
								// gives a brief twitch.
								if (state.screenFrame % 50 == 0) {
									drawImage(c, 274, 77, selectedRow * 20 + 219, 0);
									drawImageSprite(c, 274, 150, selectedRow * 20 + 219,
											15, 13, Palette.MIRROR_ROTATE_180, 0, 0);
								} else {
									drawImage(c, 274, 80, selectedRow * 20 + 219, 0);
									drawImageSprite(c, 274, 147, selectedRow * 20 + 219,
											15, 13, Palette.MIRROR_ROTATE_180, 0, 0);
								}
							}

							if (selectedRow == 0) {
								if (state.awaitingReply) {
									// While busy, the entry's shadow colour toggles every two
									// frames.
									int color = state.screenFrame / 2 % 2 == 0 ? shadowColor
											: blinkColor;
									drawOutlinedText(c,
											LogicConstants.encodedText159, 98, 220,
											rect, textColor, color);

									if (com.dranoto.sg.connection.Config.logicalHeight == 400) {
										drawOutlinedText(
												c,
												BattleController
														.toGb2312Bytes("正在进入游戏,请稍候..."),
												60,
												330,
												rect2,
												textColor, dimColor);
									}
								} else if (state.popupKind == 0) {
									drawOutlinedText(c,
											LogicConstants.encodedText159, 98, 220,
											rect, textColor, shadowColor);
								}
							} else if (selectedRow == 1) {
								drawOutlinedText(c, LogicConstants.encodedText161,
										98, 240, rect, textColor, shadowColor);
							} else if (selectedRow == 2) {
								drawOutlinedText(c, LogicConstants.encodedText160,
										98, 260, rect, textColor, shadowColor);
							} else if (selectedRow == 3) {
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
							int extraColumn = 0;
							if (com.dranoto.sg.connection.Config.width == 640
									&& com.dranoto.sg.connection.Config.height == 960
									&& com.dranoto.sg.connection.Config.densityDpi == 240) {
								extraColumn = 1;
							}

							drawImage(c, 227, 0, 0, 0);
							drawImage(c, 228, 80, 0, 0);
							if (extraColumn > 0)
								drawImage(c, 229, 159, 0, 0);
							drawImage(c, 229, 160, 0, 0);
							drawImage(c, 230, 0, 80, 0);
							drawImage(c, 231, 80, 80, 0);
							if (extraColumn > 0)
								drawImage(c, 232, 159, 80, 0);
							drawImage(c, 232, 160, 80, 0);
							drawImage(c, 233, 0, 160, 0);
							drawImage(c, 234, 80, 160, 0);
							if (extraColumn > 0)
								drawImage(c, 235, 159, 160, 0);
							drawImage(c, 235, 160, 160, 0);
							drawImage(c, 236, 0, 240, 0);
							drawImage(c, 237, 80, 240, 0);
							if (extraColumn > 0)
								drawImage(c, 238, 159, 240, 0);
							drawImage(c, 238, 160, 240, 0);

							if (com.dranoto.sg.connection.Config.logicalHeight == 400) {
								drawImage(c, 270, 0, 320, 0);
								drawImage(c, 271, 80, 320, 0);
								if (extraColumn > 0)
									drawImage(c, 272, 159, 320, 0);
								drawImage(c, 272, 160, 320, 0);
							}

							Rect rect = new Rect(60, 210, 120, 90);

							drawDimRect(c, rect);

							strokeRect(c, 60, 210, 120, 90, 236, 182, 119);

							int selectedRow = state.actionType;
							if (selectedRow >= 0) {
								drawImage(c, 273, 67, selectedRow * 20 + 215, 0);
								drawImageSprite(c, 273, 120, selectedRow * 20 + 215,
										53, 21, Palette.MIRROR_ROTATE_180, 0, 0);
								drawImage(c, 274, 77, selectedRow * 20 + 219, 0);
								drawImageSprite(c, 274, 150, selectedRow * 20 + 219,
										15, 13, Palette.MIRROR_ROTATE_180, 0, 0);
							}

							drawOutlinedText(c, LogicConstants.encodedText13, 98,
									220, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText161, 98,
									240, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText160, 98,
									260, rect, textColor, shadowColor);
							drawOutlinedText(c, LogicConstants.encodedText162, 98,
									280, rect, textColor, shadowColor);

							Rect rect2 = new Rect(0, 0, com.dranoto.sg.connection.Config.logicalWidth,
									com.dranoto.sg.connection.Config.logicalHeight);
							int color2 = Color.rgb(255, 255, 255);
							drawText(c, "版本:1.1.9", 5, 5, rect2, 255, 0);

							if (screenHeight >= 400
									&& com.dranoto.sg.connection.Config.debugFlag) {
								drawImage(c, 290, 167, 5, 0);
							}

							// The partner-login box is shown only with showPartnerLogin, a tall screen and
							// no request in progress.
							if (com.dranoto.sg.connection.Config.showPartnerLogin && screenHeight >= 400
									&& !state.awaitingReply) {
								drawDimRect(c, new Rect(60, 310, 120, 40));

								strokeRect(c, 60, 310, 120, 40, 236, 182, 119);

								int color3 = Color.rgb(150, 150, 0);
								Rect rect3 = new Rect(0, 0, com.dranoto.sg.connection.Config.logicalWidth,
										com.dranoto.sg.connection.Config.logicalHeight);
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

					if ((state.screenFrame == 1 && !state.awaitingReply) || state.needRedraw
							|| state.needsUpdate) {
						// Message 98 goes out only on the first frame of a cycle. A redraw forced
						// by needRedraw or needsUpdate does not send it again.
						if (state.screenFrame == 1) {
							Message msg = new Message();
							msg.what = 98;
							LwsgActivity.messageHandler.sendMessage(msg);
						}

						drawListScreen(c);

						state.needRedraw = false;
						state.needsUpdate = false;
					} else {
						// Rows are 32 px apart with five per page. For example, selectedRow 7 gives
						// row 2 at offset 64.
						int rowOffset = state.selectedRow % 5 * 32;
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
							switch (state.zoneList[state.selectedRow].kind) {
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
									Palette.MIRROR, 15 - state.animTick, 0);
						}
						if (state.slideInY < 0) {
							// The step (10 - slideInY) / 6 is at least 1 while slideInY is
							// negative, so the header always reaches 0. From -30 the steps give
							// -24, then -19, and so on.
							state.slideInY += (10 - state.slideInY) / 6;
							if (state.slideInY > 0)
								state.slideInY = 0;
							drawImage(c, 136, 0, state.slideInY, 0);
							drawImage(c, 139, 58, state.slideInY, 0);
							drawImage(c, 136, 182, state.slideInY,
									Palette.MIRROR);
							fillRect(c, 0, state.slideInY + 28, 240, 4, 62, 81,
									74);
						}
						if (state.awaitingReply) {
							if ((state.screenFrame % 2 != 0)) {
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

					drawCreateRole(c);
					break;

				case 60:

					drawRoleList(c);
					break;

				case 65:

					drawChatScreen(c);
					break;

				case 90:

					if (state.awaitingReply) {
						drawWaitOverlay(c);
						break;
					}
					if (state.inputType != 95) {
						state.enterMap();
					}
					break;

				case 95:

					drawBattleScreen(c);
					break;

				case 110:

					drawServerPage(c);
					break;

				case 198:

					drawQuickSlots(c);
					break;

				case 205:

					drawTalkDialog(c);
					break;

				case 310:

					drawStripedServerPage(c);
					break;

				default:
					break;
			}

			// bottomMenuOnly is the same test as screenHeight >= 400, so on tall screens the
			// bottom menu is drawn every frame and the screenFrame == 1 part never decides anything.
			if (screenHeight >= 400 && (state.screenFrame == 1 || bottomMenuOnly)) {
				drawBottomMenu(c, state.screenFrame);
			}

			if (state.popupKind != 0) {

				drawPopup(c);

				if (state.popupKind == 1
						&& System.currentTimeMillis() - state.popupOpenedAt > 10000L) {
					state.closePopup();
				}
			} else if (LogicConstants.tableShown == 1) {

				animateRanking(c);
			}

			// awaitingReply clears itself after 900 consecutive busy frames. The count starts again from 0
			// whenever awaitingReply is false.
			if (state.awaitingReply) {
				state.busyFrames++;
				if (state.busyFrames > 900) {
					state.awaitingReply = false;
				}
			} else {
				state.busyFrames = 0;
			}

			// Stale cache entries are released once every 100 frames.
			if (state.screenFrame % 100 == 0) {
				BattleController.releaseStaleCache();
			}

			running = false;
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are ignored while a slide animation runs. They are still reported as handled.
		if(Config.slideAnimation==0)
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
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
		if (Config.rotateDisplay) {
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
				if(Config.slideAnimation==0)
						pressPoint.set(x, y);
				break;
			case MotionEvent.ACTION_UP:
				if(Config.slideAnimation==0){
					releasePoint.set(x,y);
					// Displacement from press to release. Down at (100, 100) and up at (140, 110)
					// gives (40, 10), which is a fling.
					touchDelta.x = releasePoint.x - pressPoint.x;
					touchDelta.y = releasePoint.y - pressPoint.y;
					
					// moves beyond 30 pixels count as a fling, shorter ones as a tap
					if ((touchDelta.x < -30.0f || touchDelta.x > 30.0f || touchDelta.y < -30.0f 
								|| touchDelta.y > 30.0f) ) {
						state.onFling( touchDelta,pressPoint);
					}
					else
					{
					state.onTouch(x,y);
					}
					// Cleared so no displacement carries into the next gesture.
					touchDelta.set(0.0f,0.0f);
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
			// A surface creation starts a thread running run() unless the last one still runs.
			if (gameThread == null || !gameThread.isAlive()) {
				gameThread = new Thread(this);
				gameThread.start();
			}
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
				// set in the same pass, this branch also clears qqLoginRequested, so startQqLogin is
				// skipped.
				if(Config.login360Requested){
					Config.login360Requested = false;
					Config.qqLoginRequested = false;
					state.start360Login();
				}
				if(Config.qqLoginRequested){
					Config.login360Requested = false;
					Config.qqLoginRequested = false;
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
					long frameStart = System.currentTimeMillis();
					
					synchronized(holder) {
						Canvas c = holder.lockCanvas(null);

						// save and restore keep drawScene's transforms from carrying into the next
						// frame.
						backCanvas.save();
						drawScene(backCanvas);
						backCanvas.restore();
						
							try {
								if (Config.rotateDisplay) {
									// Rotates output by 90 degrees. onTouchEvent applies the
									// matching mapping to touches.
									c.translate(getMeasuredWidth()/8, getMeasuredHeight()/6);
									
									c.rotate(90, getMeasuredWidth()/2,getMeasuredHeight()/2);
								}
								// slideAnimation selects the running slide animation of the off-screen buffer
								if(Config.slideAnimation>0)
						     	{
                                 if(Config.slideAnimation==1)
                                 {
                                	 if(state.inputType == 1){
                                		  // A blitX of 0 marks an animation that has not started.
                                		  // That is why every finishing branch resets blitX to 0.
                                		  // Here, at scale 1 and rate 60, x runs -123, -63, -3,
                                		  // 57, 117 and stops once it passes 110.
                                		  if(blitX==0){
   	                                    	blitX = -(int)(123*scaleX)-slideStep;
   	                                		}
                                		  blitX += slideStep;
	         	                        	blitY = (int)(scaleY*21);
	         	                        	slideStrip = Bitmap.createBitmap(buffer,(int)(110*scaleX),(int)(21*scaleY),(int)(123*scaleX),(int)(129*scaleY));
	         	                        	
	         		                        c.clipRect(110*scaleX,scaleY*21,Config.width-7*scaleX,150*scaleY);
	         		                        
	         		                        stripReady = true;
	         	                        	
	         	                        	if(blitX>=110*scaleX){
	         	                        		blitX = 0;
	         	                        		blitY = 0;
	         	                        		slideStep = 60;
	         	                        		Config.slideAnimation = 0;
	         	                        		stripReady = false;
	         	                        	}
	                                     
                                	 }else if(state.inputType == 65){                                		 
                                		 if(blitX==0){
                                			 // Slides the full width in from the left. With width
                                			 // 240 and rate 60, x runs -240, -180, ..., 0, then
                                			 // ends.
                                			 blitX = - Config.width- slideStep;
                                		 }
                                		 blitX += slideStep;
                                		                            
                                		 c.clipRect(0,40*scaleY,Config.width,290*scaleY);
                                		 
                                		 if(blitX>=0){
                                			 blitX = 0;
 	                         				 slideStep = 60;
 	                         				 Config.slideAnimation = 0;
                                       	}
                                	blitY = 0;
                                 }
                                 
                                 }else  if(Config.slideAnimation==11)
                                 {
                                	 if(blitX==0){
 	                                    	// At scale 1 and rate 60 this starts at -150, so the
 	                                    	// drawn x runs -90, -30, 30 before ending.
 	                                    	blitX = -(int)(210*scaleX-slideStep);
 	                                		}
 	                                		blitX += slideStep;
 	                                		blitY = (int)(255*scaleY);
 	                                		slideStrip = Bitmap.createBitmap(buffer,0,(int)(255*scaleY),(int)(210*scaleX),(int)(65*scaleY));
 	                                		
 	                                		c.clipRect(0,255*scaleY,210*scaleX,320*scaleY);
 		         		                    
 		         		                    stripReady = true;
 	         	                        	if(blitX>=0){
 	         	                        		stripReady = false;
 	         	                        		blitX = 0;
 	         	                        		blitY = 0;
 	         	                        		
 	         	                        		slideStep = 60;
 	         	                        		Config.slideAnimation = 0;
 	         	                        	}
 	                                 
                                 }
                                 else if(Config.slideAnimation==2)
                                 {
                                	 if(state.inputType == 1){
 	                                		if(blitX == 0) {
 	                                			// Slides in from the right edge. With width 240 and
 	                                			// rate 60, x runs 240, 180, 120, 60 and stops once
 	                                			// it is at or below 110.
 	                                			blitX = Config.width + slideStep;
 	                                		}
 	                                		blitX -= slideStep;
 	                                		blitY = (int)(21*scaleY);
 	                                		slideStrip = Bitmap.createBitmap(buffer,(int)(110*scaleX),(int)(21*scaleY),(int)(123*scaleX),(int)(129*scaleY));
 	                                		
 	                               		    c.clipRect(110*scaleX,scaleY*21,Config.width-7*scaleX,150*scaleY);
 	                               		    stripReady = true;
 	         	                        	if(blitX<=110*scaleX){
 	         	                        		blitY = 0;
 	         	                        		stripReady = false;
 	         	                        		
 	         	                        		blitX = 0;
 	         	                        		slideStep = 60;
 	         	                        		Config.slideAnimation = 0;
 	         	                        	}
                                	 }else if(state.inputType == 65){                                		 
                                		 if(blitX==0){
                                			 blitX = Config.width+ slideStep;
                                		 }
                                		 blitX -= slideStep;
                                		 blitY = 0;   
                                		 
                                		 c.clipRect(0,40*scaleY,Config.width,290*scaleY);
                                		 
                                		 if(blitX<=0){
                                			 blitY = 0;
 	                                		 blitX = 0;
 	                         				 slideStep = 60;
 	                         				 Config.slideAnimation = 0;
                                       	}
                                 }
                                 
                                 }
                                 else if(Config.slideAnimation==12)
                                 {
                                	 if(blitX==0){
	                                    	blitX = - Config.width- slideStep;
	                                		}
	                                		blitX += slideStep;
	                                		
	                                		// Bottom strip between 330 and 380 scaled. Code 12
	                                		// slides it in from the left and 22 from the right.
	                                		c.clipRect(0,330*scaleY,Config.width,380*scaleY);
		         	                        	if(blitX>=0){
		         	                        		blitX = 0;
		         	                        		slideStep = 60;
		         	                        		Config.slideAnimation = 0;
		         	                        	}
		         	                        	blitY = 0;
                                 }
                                 else if(Config.slideAnimation==22)
                                 {
                                	
 	                                		if(blitX == 0) {
 	                                			blitX = Config.width + slideStep;
 	                                		}
 	                                		blitX -= slideStep;
 	                                		
 	                               		 c.clipRect(0,330*scaleY,Config.width,380*scaleY);
 	                               		    
 	         	                        	if(blitX<=0){	         	                        		
 	         	                        		blitX = 0;
 	         	                        		slideStep = 60;
 	         	                        		Config.slideAnimation = 0;
 	         	                        	}
 	         	                        	blitY = 0;
                                	 
                                 }
                                 else if(Config.slideAnimation==21)
                                 {
                                	
		                                		if(blitX == 0) {
		                                			// Moves left from 210*scaleX until x reaches 0.
		                                			blitX = (int)(210*scaleX);
		                                		}
		                                		blitX -= slideStep;
		                                		
		                               		    c.clipRect(0,255*scaleY,210*scaleX,320*scaleY);
		                                		
		         	                        	if(blitX<=0){
		         	                        		
		         	                        		blitX = 0;
		         	                        		slideStep = 60;
		         	                        		Config.slideAnimation = 0;
		         	                        	}
		         	                        	blitY = 0;
                                 
                                 }
                                 else if(Config.slideAnimation==3)
                                 {
                                	 if(state.inputType == 110 || state.inputType == 310){
                                		 // blitY of 0 means not started. The strip rises from
                                		 // -253*scaleY to 0 while the second bitmap's y,
                                		 // backY, climbs from 0.
                                		 if(blitY == 0) {
                                      		blitY = - (int)(253*scaleY);
                                      		backY = 0;
                                  		}
                                		slideStrip = Bitmap.createBitmap(buffer,(int)(20*scaleX), (int)(37*scaleY), Config.width-(int)(47*scaleX), (int)(253*scaleY));

                                		c.clipRect(0,37*scaleY, Config.width, 290*scaleY);
                               		    blitX = (int)(20*scaleX);
                               		    blitY += slideStep;
                                		stripReady = true;
                                		
                                		backX = (int)(20*scaleX);
                                		backY += slideStep;
                                		backReady = true;
        	                        	// A non-positive slideStep ends the slide rather than
        	                        	// letting it run without end.
        	                        	if(blitY >=0 || slideStep <= 0){
        	                        		Config.slideAnimation = 0;
        	                        		stripReady = false;
        	                        		blitX = 0;
        	                        		blitY = 0;
        	                         		slideStep = 60;
        	                         		backReady = false;
        	                        	} 
                                	 }else if(state.inputType == 1){
                                		// blitY is forced to 21*scaleY every frame, so only the
                                		// first frame seeds backY. At scale 1 and rate 60,
                                		// backY runs 21, 81, 141, 201, 261 and stops at or
                                		// above 219.
                                		if(blitY == 0) {
                                      		backY = (int)(scaleY*21 - slideStep);
                                  		}
                                		slideStrip = Bitmap.createBitmap(buffer,0,(int)(scaleY*21),Config.width,(int)(299*scaleY));

                                		c.clipRect(0,scaleY*21,Config.width,320*scaleY);
                               		    blitX = 0;
                               		    blitY = (int)(scaleY*21);
                                		stripReady = true;
                                		backX = 0;
                                		backY += slideStep;
                                		backReady = true;
        	                        	if(backY >= 219*scaleY){
        	                        		Config.slideAnimation = 0;
        	                        		stripReady = false;
        	                        		blitX = 0;
        	                        		blitY = 0;
        	                        		backX = 0;
        	                        		backY = 0;
        	                         		slideStep = 60;
        	                         		backReady = false;
        	                        	}
                                	 }else{                                		 
                                		// stripReady stays false here, so the whole buffer is
                                		// drawn by the else branch below at y blitY. With height
                                		// 320, scale 1 and rate 60, y runs -299, -239, ..., 1,
                                		// then ends.
                                		if(blitY == 0) {
                                      		blitY = 0  -(Config.height - (int)(21*scaleY)) - slideStep;
                                  		}
                                  		blitY += slideStep;
                                  		
                                  		c.clipRect(0,scaleY*21,Config.width, Config.height);
                               		    blitX = 0;

        	                        	if(blitY >=0 || slideStep <= 0){
        	                        		Config.slideAnimation = 0;
        	                        		stripReady = false;
        	                        		blitX = 0;
        	                        		blitY = 0;
        	                         		slideStep = 60;
        	                         		backReady = false;
        	                        	} 
                                	 }
                                	 
                                 }
                                 else if(Config.slideAnimation==4)
                                 {
                                	 
                                	 if(state.inputType == 110 || state.inputType == 310){
                                		 if(blitY == 0) {
                                      		// Moves down from 313*scaleY by slideStep each frame.
                                      		blitY = (int)(313*scaleY);
                                      		backY = 0;
                                  		}
                                		slideStrip = Bitmap.createBitmap(buffer,(int)(20*scaleX), (int)(37*scaleY), Config.width-(int)(47*scaleX), (int)(253*scaleY));

                                		c.clipRect(0,37*scaleY, Config.width, 290*scaleY);
                               		    blitX = (int)(20*scaleX);
                               		    blitY -= slideStep;
                                		stripReady = true;
                                		
                                		backX = (int)(20*scaleX);
                                		backY -= slideStep;
                                		backReady = true;                                   		
                                	 } 
                                	 
                                		// For inputTypes other than 110 and 310, blitY is still
                                		// 0, which is at or below 37*scaleY, so the animation ends
                                		// on its first frame.
                                		if(blitY <= 37*scaleY || slideStep <= 0){
        	                        		Config.slideAnimation = 0;
        	                        		stripReady = false;
        	                        		blitX = 0;
        	                        		blitY = 0;
        	                         		slideStep = 60;
        	                         		backReady = false;
        	                        	}       	                        	 
                                	
                                 }else
                                 {
                                	 // Unrecognised codes are dropped so the next frame draws
                                	 // normally.
                                	 Config.slideAnimation = 0;
                                 }   
						     	}else
						     	{
						     		// Idle: the buffer is drawn unshifted at the default rate.
						     		blitX = 0;
 	                         		blitY = 0;
						     		slideStep = 60;
						     	}
								if(stripReady&&slideStrip!=null)
								{
									// blitX is the x and blitY the y of the cropped strip.
									// slideStrip is dropped after drawing, so each animation step
									// must crop it again.
									c.drawBitmap(slideStrip,blitX, blitY, null);
									stripReady = false;
									// backBitmap is drawn at x backX and y backY. It is
									// cleared after one frame, so it appears only in the frame it
									// was supplied for.
									if (backReady && backBitmap!=null) {
										c.drawBitmap(backBitmap,backX, backY, null);
										backReady = false;
									}
									slideStrip=null;
									backBitmap = null;
									
								}else
								{
									if (buffer != null)
										c.drawBitmap(buffer, blitX,blitY, null);
								}
								
							} catch (Exception ex) {}
						// Outside the try, so the canvas is posted even when drawing throws.
						holder.unlockCanvasAndPost(c);
					}

					// Pacing: sleep whatever is left of Config.frameMillis, which is used here
					// as milliseconds. If it is 50 and the frame took 12 ms, the thread sleeps 38
					// ms. A slower frame gets no sleep at all.
					int elapsed = (int) (System.currentTimeMillis() - frameStart);
					if (elapsed <= Config.frameMillis) {
						try { Thread.sleep(Config.frameMillis - elapsed); } catch (Exception ex) {}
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
