package com.dranoto.sg.connection;

/**
 * Image transform codes passed as the transform argument of the drawing helpers (see
 * Game_Canvas.drawRotatedBitmap). 0 draws the image as it is.
 */
public final class Palette {
    public static final int NORMAL = 0;
    public static final int MIRROR_ROTATE_180 = 1;
    public static final int MIRROR = 2;
    public static final int ROTATE_180 = 3;
    public static final int MIRROR_ROTATE_270 = 4;
    public static final int ROTATE_90 = 5;
    public static final int ROTATE_270 = 6;
    public static final int MIRROR_ROTATE_90 = 7;
}
