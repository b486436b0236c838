package com.dranoto.sg.model;

/**
 * A control button of the battle screen.
 */
public final class ControlButton {
}
