package com.dranoto.sg.model;

/**
 * A text shown over a battle unit.
 */
public final class DamageMark {
    public int unitIndex;
    public byte[] text;
}
