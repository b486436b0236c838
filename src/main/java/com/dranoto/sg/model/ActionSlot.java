package com.dranoto.sg.model;

/**
 * An action slot of the battle screen.
 */
public final class ActionSlot {
}
