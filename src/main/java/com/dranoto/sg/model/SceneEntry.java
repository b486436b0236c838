package com.dranoto.sg.model;

/**
 * A hero touched by a playback step.
 */
public final class SceneEntry {
    public int tag;
    public short heroIdx;
}
