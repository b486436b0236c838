package com.dranoto.sg.model;

/**
 * One row of the table overlay (packet 531): four text columns and the icon code column.
 */
public final class Event {
    public byte[] playerName, scoreText, levelText, rankText, flags;
}
