package com.dranoto.sg.model;

/**
 * A status icon shown for a hero.
 */
public final class BuffIcon {
    public int slot, heroIndex, remaining;
}
