package com.dranoto.sg.model;

/**
 * Sizes of the two part images of one fighter type: part2Width x part2Height for the second
 * part and part3Width x part3Height for the third.
 */
public final class SpriteFrame {
    public int part2Width, part2Height, part3Width, part3Height;

    public SpriteFrame(int part2Width, int part2Height, int part3Width, int part3Height) {
        this.part2Width = part2Width;
        this.part2Height = part2Height;
        this.part3Width = part3Width;
        this.part3Height = part3Height;
    }
}
