package com.dranoto.sg.model;

/**
 * One entry of the book (SgPacketParser.parseRound) with its sub items.
 */
public final class ItemSlot {
    public byte kind, attackerIndex, subCount;
    public int targetIndex, slotValue;
    public byte[] slotName;
    public SubItem[] subItems = new SubItem[127];

    public ItemSlot() {
        for (int i = 0; i < subItems.length; i++) {
            subItems[i] = new SubItem();
        }
    }
}
