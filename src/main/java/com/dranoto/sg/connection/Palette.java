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

    // Right halves of a bar drawn from a half-width image are mirrored.
    public static final int valueA = MIRROR;
    public static final int C_8 = MIRROR;
    public static final int TRANS_FLIP = MIRROR;
    public static final int mirrorMode = MIRROR;
    public static final int mirrorTransform = MIRROR;
    public static final int primary = MIRROR;
    public static final int tint = MIRROR;
    public static final int frameDark = MIRROR;

    // Bottom-left pieces are flipped upside down, bottom-right pieces are turned half round.
    public static final int valueB = MIRROR_ROTATE_180;
    public static final int frameStyle = MIRROR_ROTATE_180;
    public static final int rotateTransform = ROTATE_180;
    public static final int frameLight = ROTATE_180;
    public static final int accent = ROTATE_180;
}
