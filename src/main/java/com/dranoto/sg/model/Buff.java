package com.dranoto.sg.model;

/**
 * A status on a battle unit.
 */
public final class Buff {
    public int status, kind, target;
}
