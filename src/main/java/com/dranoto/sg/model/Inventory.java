package com.dranoto.sg.model;

/**
 * The player's current location (packet 100): name, header icon, map, facility flags, the
 * own mark on the map and the five exits (types 1 to 4 and 9), each with its target, kind,
 * label and mark.
 */
public final class Inventory {
    public byte[] name;
    public byte[] type1Label, type2Label, type3Label, type4Label, type9Label;
    public int id, kind, headerIcon, count, mapId, cityFlags;
    public int type1Flag, type2Flag, type3Flag, type4Flag, type9Flag;
    public int type1Kind, type2Kind, type3Kind, type4Kind, type9Kind;
    public short markX, markY;
    public short type1MarkX, type1MarkY, type2MarkX, type2MarkY, type3MarkX, type3MarkY;
    public short type4MarkX, type4MarkY, type9MarkX, type9MarkY;
    public Object sprite;
}
