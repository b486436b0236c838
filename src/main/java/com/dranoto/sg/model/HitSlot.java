package com.dranoto.sg.model;

/**
 * The hit flag of one hero slot.
 */
public final class HitSlot {
    public int hitFlag;
}
