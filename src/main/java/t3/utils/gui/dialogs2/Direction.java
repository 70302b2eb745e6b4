/*
 * Three values naming a direction: LEFT, RIGHT, or NONE.
 */
package t3.utils.gui.dialogs2;

public enum Direction {
    LEFT,
    RIGHT,
    NONE;
}
