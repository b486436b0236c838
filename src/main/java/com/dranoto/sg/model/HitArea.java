package com.dranoto.sg.model;

/**
 * A touch rectangle (left, top, right, bottom) and what it stands for: the entry, item or
 * command it selects, or the unit and status it shows.
 */
public final class HitArea {
    public int left, top, right, bottom;
    public short entryIndex, itemId;
    public int index, size, commandId;
    public int speed, statusId, statusKind;
}
