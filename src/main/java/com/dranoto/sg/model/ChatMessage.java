package com.dranoto.sg.model;

/**
 * One message icon of the city strip (packet 110).
 */
public final class ChatMessage {
    public int id, kind, priority, flagged;
    public byte[] header, content;
}
