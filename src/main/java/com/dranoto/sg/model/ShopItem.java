package com.dranoto.sg.model;

/**
 * One row of the zone list (packet 1): kind, title, colour, description, state, the address
 * it posts to and the socket host and port of a long-connection zone.
 */
public final class ShopItem {
    public byte kind, level, grade, status, count, mark;
    public byte[] title, description;
    public String url, socketHost;
    public short id, socketPort;
    public int red, green, blue;
}
