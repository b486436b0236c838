package com.dranoto.sg.model;

/**
 * One role of the choose-role screen (packet 3).
 */
public final class Formation {
    public int roleId, status;
    public byte[] name, detail, actionText;
    public String imageName;
}
