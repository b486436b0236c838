package com.dranoto.sg.model;

/**
 * A state entry of the book.
 */
public final class ItemEntry {
    public short entryId;
    public int entryValueA, entryValueB, entryFlag;
}
