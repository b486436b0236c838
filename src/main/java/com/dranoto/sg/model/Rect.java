package com.dranoto.sg.model;

/**
 * A rectangle in logical coordinates: origin x, y and size width, height.
 */
public final class Rect {
    public int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
