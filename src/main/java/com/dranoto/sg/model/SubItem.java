package com.dranoto.sg.model;

/**
 * A sub item of a book entry.
 */
public final class SubItem {
    public byte subKind;
    public int subHeroIndex, subHpChange;
}
