package com.dranoto.sg.model;

/**
 * One building of the city map.
 */
public final class Building {
    public byte kind, level, status, value;
}
