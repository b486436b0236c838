package com.dranoto.sg.model;

/**
 * A state entry of the book.
 */
public final class ItemEntry {
    public short entrySlot;
    public int entryLives, entryLevel, entryFlag;
}
