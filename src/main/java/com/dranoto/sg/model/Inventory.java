package com.dranoto.sg.model;

/**
 * The player's own character: name, portrait, map, flags, the five equipment slots and
 * the counts, labels and marks of the item types.
 */
public final class Inventory {
    public byte[] name, nameData, textA, textB, textC, textD, textE;
    public byte[] weaponText, armorText, helmText, bootsText, ringText;
    public byte[] type1Label, type2Label, type3Label, type4Label, type9Label;
    public int id, kind, portrait, count, iconIndex, mapId, cardKind, cityFlags, markerFlag;
    public int flag1, flag2, flag3, flag4, flag5;
    public int firstTypeCount, secondTypeCount, thirdTypeCount, fourthTypeCount, ninthTypeCount;
    public int type1Flag, type2Flag, type3Flag, type4Flag, type9Flag;
    public int weaponKind, weaponOn, armorKind, armorOn, helmKind, helmOn, bootsKind, bootsOn, ringKind, ringOn;
    public int valA, valB, valC, valD, valE, valF, valG, valH, valI, valJ, valK;
    public short weaponValue, weaponExtra, armorValue, armorExtra, helmValue, helmExtra;
    public short bootsValue, bootsExtra, ringValue, ringExtra;
    public short selX, selY, markX, markY;
    public short type1MarkX, type1MarkY, type2MarkX, type2MarkY, type3MarkX, type3MarkY;
    public short type4MarkX, type4MarkY, type9MarkX, type9MarkY;
    public byte flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI, flagJ, flagK, flagL, flagM;
    public Object sprite;
}
