/*
 * Plain mutable record for one battle fighter: every field is public, with no methods or checks of
 * its own, so whatever code holds a HeroData reads and writes it directly.
 */
package com.dranoto.sg.model;

/**
 * One fighter slot of the battle screen (10 slots; 0 to 5 are one side, 6 to 9 the other).
 */
public final class HeroData {
    /**
     * The positions here are shorts and wrap past 32767, while the y fields below are ints.
     */
    public short x, targetX, homeX, baseX, baseY, drawX, drawY, frame, mode, slotId;
    public short[] skills;
    public int y, homeY, targetY, posX, posY, hp, maxHp, mp, maxMp;
    public int id, heroId, heroSlot, slot, slotIndex, unitId, unitKey, type, typeCode, kind, tier, level, lives, side;
    public int active, status, statusFlags, moveState, subMode, animState, animFrame, spriteX, spriteY, troops;
    public int equipCount, expValue, speed, recordMp, recordMaxMp, recordHp, recordMaxHp;
    public int[] skillIds;
    public byte levelFlag, starLevel;
    public byte[] nameBytes, statBytes, recordName, skillBytes;
    /**
     * This is the only array allocated up front: four zero bytes. The other arrays stay null until
     * assigned.
     */
    public byte[] equipLevels = new byte[4];
}
