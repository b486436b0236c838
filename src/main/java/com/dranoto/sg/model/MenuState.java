package com.dranoto.sg.model;

/**
 * The player header of the city screen (packet 300) and the choices of the create-role
 * screen (gender, profession, portrait).
 */
public final class MenuState {
    public int mode, kind, flag;
    public byte[] data;
    public int gender, profession, portrait;
    public byte[] name;
    public int hp, maxHp, mp, maxMp, level, type, special, stat1, stat2, stat3, rowCount;
    public byte[] title, description, text;
    public int menuTick;
}
