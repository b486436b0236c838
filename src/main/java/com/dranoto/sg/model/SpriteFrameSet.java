package com.dranoto.sg.model;

/**
 * Source rectangles of the two part images of one fighter type. The second part image holds
 * rectangles A and B side by side, the third holds C and D; each image starts at x 0, y 0, so
 * srcXB is widthA and srcXD is widthC.
 */
public final class SpriteFrameSet {
    public byte srcXA, srcXB, srcXC, srcXD;
    public byte srcYA, srcYB, srcYC, srcYD;
    public byte widthA, widthB, widthC, widthD;
    public byte heightA, heightB, heightC, heightD;

    public SpriteFrameSet(int widthA, int heightA, int srcXB, int widthB, int heightB,
            int widthC, int heightC, int srcXD, int widthD, int heightD) {
        this.widthA = (byte) widthA;
        this.heightA = (byte) heightA;
        this.srcXB = (byte) srcXB;
        this.widthB = (byte) widthB;
        this.heightB = (byte) heightB;
        this.widthC = (byte) widthC;
        this.heightC = (byte) heightC;
        this.srcXD = (byte) srcXD;
        this.widthD = (byte) widthD;
        this.heightD = (byte) heightD;
    }
}
