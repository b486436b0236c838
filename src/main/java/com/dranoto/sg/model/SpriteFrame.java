package com.dranoto.sg.model;

/**
 * Sizes of the two part images of one fighter type: fontA x fontB for the second part and
 * fontC x fontD for the third.
 */
public final class SpriteFrame {
    public int fontA, fontB, fontC, fontD;

    public SpriteFrame(int fontA, int fontB, int fontC, int fontD) {
        this.fontA = fontA;
        this.fontB = fontB;
        this.fontC = fontC;
        this.fontD = fontD;
    }
}
