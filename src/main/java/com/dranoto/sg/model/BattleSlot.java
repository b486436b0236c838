package com.dranoto.sg.model;

/**
 * One slot of the city lists (people, facilities, tasks): id (0 means empty), kind (what the
 * slot is, and the argument sent with it), enabled and the label drawn.
 */
public final class BattleSlot {
    public int id, kind, enabled;
    public byte[] label;
}
