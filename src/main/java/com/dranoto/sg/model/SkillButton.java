package com.dranoto.sg.model;

/**
 * One chat line (packets 60, 65, 66): channel, sender id, prefix, sender name and message.
 */
public final class SkillButton {
    public int channel, id;
    public byte[] prefix, sender, message;
}
