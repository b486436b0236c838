package com.dranoto.sg.model;

/**
 * A unit that belongs to a battle unit.
 */
public final class UnitChild {
    public int team;
    public short unitId;
}
