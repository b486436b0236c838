package com.dranoto.sg.model;

/**
 * One entry of a server page (packet 600): its kind, layout style, text, where it was
 * drawn, and the command with five arguments it sends.
 */
public final class General {
    public int kind, style, drawX, drawY, level;
    public byte[] text;
    public int commandId, commandArg1, commandArg2, commandArg3, commandArg4, commandArg5;
}
