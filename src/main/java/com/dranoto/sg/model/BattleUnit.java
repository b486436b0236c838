package com.dranoto.sg.model;

/**
 * One unit of the battle menu and info panel.
 */
public final class BattleUnit {
    public short x, y, modelIndex;
    public int id, kind, side, team, action, facing, frame, hp, maxHp, mp, maxMp, speed;
    public int offsetX, offsetY, childCount;
    public int[] commands;
    public byte[] name, nameBytes, label, frameBytes;
    public UnitChild[] children;
}
