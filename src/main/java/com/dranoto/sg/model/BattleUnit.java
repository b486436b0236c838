package com.dranoto.sg.model;

/**
 * One unit of the battle menu and info panel.
 */
public final class BattleUnit {
    public short x, y, modelIndex;
    public int id, kind, action, facing, frame, hp, maxHp, mp, maxMp, speed;
    public int offsetX, offsetY;
    public int[] commands;
    public byte[] name, nameBytes, frameBytes;
}
