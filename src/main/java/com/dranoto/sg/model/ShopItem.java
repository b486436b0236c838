package com.dranoto.sg.model;

/**
 * One row of the zone list (packet 1): kind, title, colour, description, state and the
 * address and version it connects with.
 */
public final class ShopItem {
    public byte kind, level, grade, status, count, mark;
    public byte[] title, description;
    public String url, version;
    public short id, itemId;
    public int red, green, blue;
}
