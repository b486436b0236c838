package com.dranoto.sg.model;

/**
 * One damage stage of the round playback.
 */
public final class Stage {
    public int unitCount, position;
    public StageUnit[] units;
}
