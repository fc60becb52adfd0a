package app.reveal;

/**
 * Adds no members; all behaviour comes from the b_2 superclass.
 */
public class RevealCardLayout extends android.support.design.circularreveal.b_2 {
}
