package com.dranoto.sg.model;

/**
 * A control label of the battle screen.
 */
public final class ControlLabel {
}
