package com.dranoto.sg.model;

/**
 * One quick slot (packet 82): its id, name, and the command with five arguments it sends.
 */
public final class CatalogEntry {
    public short catalogId;
    public byte[] catalogName;
    public int command, arg1, arg2, arg3, arg4, arg5;
}
