package com.dranoto.sg.model;

/**
 * One task line of the city screen.
 */
public final class ShopEntry {
    public int entryId;
    public byte entryType, entryLevel;
    public String entryName;
}
