package com.dranoto.sg.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import com.dranoto.sg.connection.Config;
import com.dranoto.sg.connection.Palette;
import com.dranoto.sg.model.Rect;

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
    public static float scaleX = Config.offsetX;
    public static float scaleY = Config.offsetY;
    public int screenHeight = Config.scaleX;
    public int screenWidth = Config.density;
    public int frame = 0;

    public int offsetX = 0;
    public int offsetY = 0;
    public int frameCount = 0;
    public int frameRate = 60;

    public boolean clipActive = false;
    private Thread gameThread;
    public boolean running;

    public static boolean running2 = false;
    public boolean paused;
    public boolean stopped;

    public GameController loop;
    public boolean inputEnabled;
    public BattleController state;


    SurfaceHolder holder;
    Bitmap buffer = null;
    Bitmap bitmapB = null;
    Bitmap backBitmap = null;
    Canvas backCanvas = null;
    String label = "";
    Paint paint = null;

    public boolean isDragging = false;
    public int scrollOffset = 0;

    private PointF lastTouch = new PointF();
    private PointF downPoint = new PointF();
    private PointF startTouch = new PointF();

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

        loop = new GameController(this);
        inputEnabled = false;
        state = new BattleController(loop, this);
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
        float scalefx = Config.offsetX;
        float scalefy = Config.offsetY;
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
            float scaleWidth = Config.ratioX;
            float scaleHeight = Config.ratioY;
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
        // Transform 0 goes to drawBitmapAt. Any other value uses the whole image as the rotated
        // window.
        if(transform==0){
            drawBitmapAt(canvas, bitmap, x, y);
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
     * With Config.soundOn set, the image is enlarged first: by Config.volume when Config.level is
     * positive, otherwise by 1.33. A 21 px icon becomes about 28 px. Here x/y is the screen
     * position and destX/destY feed the source offset.
     */
    private static void drawScaledBitmap(Canvas canvas, Bitmap image, int x, int y, int width, int height,
                                  int transform, int destX, int destY){
        if ( Config.soundOn) {
            Matrix matrix = new Matrix();
            if( Config.level > 0 ){
                matrix.postScale( Config.volume,  Config.volume);
            }
            else{
                matrix.postScale(1.33f, 1.33f);

            }
            Bitmap temp = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            drawRotatedBitmap(canvas, temp, destX, destY, width, height, transform, x , y );

        } else {
            drawRotatedBitmap(canvas, image, destX, destY, width, height, transform, x , y );
        }
    }


    private static void drawBitmapScaled(Canvas canvas, Bitmap image, int destX, int destY, int width, int height,
                                  int transform){
        if ( Config.soundOn) {
            Matrix matrix = new Matrix();
            if( Config.level > 0 ){
                matrix.postScale( Config.volume,  Config.volume);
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

            // Later checks override earlier ones. A Config.level or pageIndex match beats the
            // scale-based size: scaleX 2 on a 4.x release gives 23, but Config.level 1 still ends
            // at 50.
            float outterFontSize = 12;

            if (scaleX > 1.3) {
                outterFontSize = 15;
            }

            if (scaleX == 2) {
                outterFontSize = 22;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    outterFontSize = 23;
                }
            }

            if (scaleX > 2 && scaleX <= 2.5) {
                outterFontSize = 26;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    outterFontSize = 28;
                }
            }

            if (scaleX > 2.5 && scaleX < 3) {
                outterFontSize = 28;
            }
            if (scaleX >= 3) {
                outterFontSize = 35;
            }

            if (Config.level >= 3) {
                outterFontSize = 70;
            } else if (Config.level > 0) {
                outterFontSize = 50;
            } else {
                if (Config.pageIndex == 240 && Config.width >= 1080) {
                    outterFontSize = 60;
                }
            }

            canvas.save();
            paintText.setColor(color);
            paintText.setTextSize(outterFontSize);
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
     * Same font sizing as drawByteText. The color uses style0 for red and style1 for both green
     * and blue.
     */
    private static void drawText(Canvas canvas, String text, final int startX, final int startY, final Rect bounds, int style0, int style1) {
        try {
            if (text == null) {
                return;
            }

            TextPaint paintText = new TextPaint();
            float outterFontSize = 12;

            if (scaleX > 1.3) {
                outterFontSize = 15;
            }

            if (scaleX == 2) {
                outterFontSize = 22;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    outterFontSize = 23;
                }
            }

            if (scaleX > 2 && scaleX <= 2.5) {
                outterFontSize = 26;
                if (Build.VERSION.RELEASE.indexOf("4.") == 0
                        || Build.VERSION.RELEASE.indexOf("5.") == 0) {
                    outterFontSize = 28;
                }
            }

            if (scaleX > 2.5 && scaleX < 3) {
                outterFontSize = 28;
            }
            if (scaleX >= 3) {
                outterFontSize = 35;
            }

            if (Config.level >= 3) {
                outterFontSize = 70;
            } else if (Config.level > 0) {
                outterFontSize = 50;
            } else {
                if (Config.pageIndex == 240 && Config.width >= 1080) {
                    outterFontSize = 60;
                }
            }

            canvas.save();
            paintText.setColor(Color.rgb(style0, style1, style1));
            paintText.setTextSize(outterFontSize);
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

    private void drawMainScreen(Canvas canvas){
        Rect rect = new Rect(0, 112, 240, 70);
        // Only the first call moves introPhase to 1 and restarts the cursor, so the bar animation
        // begins at 0.
        if(state.introPhase == 0)  {
            drawDimRect(canvas, rect);
            state.introPhase = 1;
            state.cursor = 0;

        }else{
            drawDimRect(canvas,  rect);
        }
        int textColor = Color.rgb(200, 200, 200);
        drawByteText(canvas, LogicConstants.overlayText, 75, 128, rect, textColor);
        // Two pairs of bars sliding towards each other
        int barX = state.cursor % 22 * 10;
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

    public static void emptyHook() {}

    private void drawAnimatedIcon(Canvas canvas, Rect rect, int freq){

        // A non-negative cursorAu with no pending redraw shows the footer animation. Otherwise the
        // item banner slides in.
        if (state.cursorAu >= 0 && !state.needRedraw) {
            // Frames change only on every third cursor tick and alternate every three ticks. Each
            // frame is 19 px wide, so xpos+19 is its partner. footerCount 4 or 6–9 keeps xpos 0.
            if(state.inputType!=95 && state.footerCount>0 && state.footerCount<10 && (state.cursor%3)==0  ){
                int xpos = 0;
                if ( state.footerCount < 10) {
                    switch(state.footerCount){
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
                    if ( ((state.cursor/3)%2)==0)
                    {
                        drawImageSprite(canvas, 31, 220, 3, 19,
                                13, 0, xpos, 0);
                    } else {
                        drawImageSprite(canvas, 31, 220, 3, 19,
                                13, 0, xpos+19, 0);
                    }
                }

            }else if ((state.inputType!=95 && state.footerCount>=10) ){
                int xpos = 0;
                switch(state.footerCount){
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
                if (state.cursor%2==0)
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
            drawImage(canvas, 13, 120, 0, LogicConstants.sharedIntA);
            // Ease the offset towards zero, never past it
            int speed = 10;
            // Integer steps from a negative offset: -40 becomes -34, then -29, and so on. The
            // clamp stops it at 0.
            state.cursorAu += (speed - state.cursorAu)/8;
            if(state.cursorAu>0){
                state.cursorAu = 0;
            }
            int icon 		= state.inventory.iconIndex;
            // An iconIndex of 0 falls back to image 16.
            if(icon == 0) icon = 16;
            //道具图标
            drawImageAt(canvas, icon, state.cursorAu,0,0);
            int inventoryNameLength = BattleController.measureText(state.inventory.name);
            int inventoryNameX = (240 - inventoryNameLength) / 2;
            //道具名称
            drawByteText(canvas, state.inventory.name,inventoryNameX, state.cursorAu+3,rect, freq);

        }
    }

    /**
     * Only tabs 1–4 draw, using images 50–53 shifted right by delayCounter. Any other tab draws
     * nothing.
     */
    private void drawStateIcon(Canvas canvas){
        switch (state.currentTab){
            case (1):
                //左右移动
                drawImageAt(canvas, 50, state.delayCounter + 162, 153, 0);
                break;
            case (2):
                //左右移动
                drawImageAt(canvas, 51, state.delayCounter + 162, 153, 0);
                break;
            case (3):
                //左右移动
                drawImageAt(canvas, 52, state.delayCounter + 162, 153, 0);
                break;
            case (4):
                //左右移动
                drawImageAt(canvas, 53, state.delayCounter + 162, 153, 0);
                break;
        }
    }

    private void drawInfoPanel(Canvas canvas, Rect rect, int freq){
        int darkColor = Color.rgb(0, 0, 0);
        drawByteText(canvas, state.menuState2.title,38,30, rect, freq);
        if(state.menuState2.maxHp>0){
            // Maps hp onto a 64 px bar, so hp 30 of 120 gives 16. The maxHp>0 check keeps this
            // from dividing by zero.
            int percentW = (state.menuState2.hp*64) / (state.menuState2.maxHp);
            if( percentW>64   ){
                percentW = 64;
            }
            drawImageSprite(canvas,11,37,44,percentW,7,0,0,0);
            if(state.menuState2.hp > 0 && state.menuState2.hp<state.menuState2.maxHp){
                // A 2 px end cap is taken from sheet column 64 and placed just inside the bar's
                // current end.
                percentW = percentW - 2;
                if (percentW < 0){
                    percentW = 0;
                }
                drawImageSprite(canvas,11,37+percentW,44,2,7,0,64,0);
            }

        }
        if(state.menuState2.maxMp>0){
            int indicatorWidth = (state.menuState2.mp * 64) / (state.menuState2.maxMp);
            if( indicatorWidth>64   ){
                indicatorWidth = 64;
            }
            drawImageSprite(canvas,11,37,54,indicatorWidth,7,0,0,7);
            if(state.menuState2.hp > 0 && state.menuState2.mp<state.menuState2.maxMp){
                indicatorWidth = indicatorWidth - 2;
                if ( indicatorWidth < 0) {
                    indicatorWidth = 0;
                }
                drawImageSprite(canvas,11, 37+indicatorWidth,54,2,7,0,64,7);
            }
        }
        int imgMod = 92;
        // Image 92–94 or 98–103 is chosen by level and by the last digit of type, with special==0
        // adding 3. For example, type 12, special 0, level 10 gives 96. Other digits keep 92.
        if(state.menuState2.level<50){
            switch (state.menuState2.type % 10) {
                case (1):
                    imgMod = 92;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 95;
                    }
                    break;
                case (2):
                    imgMod = 93;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 96;
                    }
                    break;
                case (3):
                    imgMod = 94;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 97;
                    }
                    break;
            }
        }else{

            switch ( (state.menuState2.type) % 10 )
            {
                case (1):
                    imgMod = 98;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 101;
                    }
                    break;
                case (2):
                    imgMod = 99;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 102;
                    }
                    break;
                case (3):
                    imgMod = 100;
                    if(state.menuState2.special == 0)
                    {
                        imgMod = 103;
                    }
                    break;
            }
        }
        drawImageAt(canvas, imgMod, 9, 33, 0);
    }

    private void drawItemPanel(Canvas canvas, Rect rect, int freq){
        Rect fullRect = new Rect(5, 100, 96, 74);
        drawImage(canvas, 10, 4, 67, 0);

        // Up to three card images are drawn 29 px apart. Null slots are skipped.
        for(int i=0;i<3;i++){
            Bitmap pettyIcon = state.cardImages[i];
            if(pettyIcon!=null){
                drawScaledBitmap(canvas, pettyIcon, 12+i*29,67, 21, 21, 0, 0, 0 );
            }
        }

        drawByteText(canvas, state.menuState2.description, 10, 103, fullRect, freq);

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
        if(state.actionFlagAe!=0){

            fillRect(canvas, 44, 131, 50, 13, 240, 0, 0);
            drawLine(canvas, 43,130,43,144, 240, 100, 100);
            drawLine(canvas, 43,130,95,130, 240, 100, 100);
            drawLine(canvas, 95,131,95,145, 120, 0, 0);
            drawLine(canvas, 43,145,95,145, 120, 0, 0);
            drawByteText(canvas, LogicConstants.encodedText46,46,132, rect,Color.rgb(250, 250, 250) );

        }
    }

    /**
     * Adds two spaces for every 6 units that n exceeds ke: n=40, ke=10 gives ten spaces. When that
     * count reaches 300 or more, or n ≤ ke, s is returned unpadded.
     */
    private static String padLeft(String s, int n, int ke){
        String temp = s;
        if(n>ke){
            if( (n-ke) / 6 < 300){
                for(int i=0; i<(n-ke)/6; i++ ){
                    temp = "  " + temp;
                }
            }
        }
        return temp;
    }

}
