package com.dranoto.sg.model;

/**
 * A hero line of the battle result (packet 590).
 */
public final class Hero {
    public byte heroUnitIndex;
    public byte[] heroName;
}
