package com.dranoto.sg.model;

/**
 * One running battle effect: where it is drawn, its kind, frame and facing, and the hero it
 * belongs to.
 */
public final class Effect {
    public short x, y, attackerIndex, targetIndex, kind, value;
    public int frame, type, facing, status, heroIndex, hitFlag;
}
