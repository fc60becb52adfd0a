package app.reveal;

import widget.RevealFrameBase;

/**
 * Adds no members of its own; all behaviour comes from RevealFrameBase.
 */
public class RevealFrameLayout extends RevealFrameBase {
}
