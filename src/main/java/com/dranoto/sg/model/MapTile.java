package com.dranoto.sg.model;

/**
 * Where the three parts of a fighter sit in one animation frame: the 21x21 part at offsetX,
 * offsetY, the second part at headX, headY (rectangle A or B by variantA) and the third at weaponX,
 * weaponY (rectangle C or D by variantB).
 */
public final class MapTile {
    public int offsetX, offsetY, variantA, headX, headY, variantB, weaponX, weaponY;

    public MapTile(int offsetX, int offsetY, int variantA, int headX, int headY, int variantB, int weaponX, int weaponY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.variantA = variantA;
        this.headX = headX;
        this.headY = headY;
        this.variantB = variantB;
        this.weaponX = weaponX;
        this.weaponY = weaponY;
    }
}
