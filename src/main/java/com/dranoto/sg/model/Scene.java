package com.dranoto.sg.model;

/**
 * One step of the round playback: its kind, the heroes involved and the animation text.
 */
public final class Scene {
    public int kind, heroA, heroB, targetHero, entryCount;
    public byte[] animId;
    public SceneEntry[] entries;
}
