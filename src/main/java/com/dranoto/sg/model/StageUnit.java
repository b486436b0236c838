package com.dranoto.sg.model;

/**
 * The change one stage makes to one hero.
 */
public final class StageUnit {
    public short heroIndex;
    public int delta;
}
