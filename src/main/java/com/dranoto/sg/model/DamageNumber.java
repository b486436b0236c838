package com.dranoto.sg.model;

/**
 * A damage number floating over a hero.
 */
public final class DamageNumber {
    public int timer, value;
    public short x, y;
    public short[] digits;
}
