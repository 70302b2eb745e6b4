/*
 * Where a tour panel sits relative to its highlighted target; NONE means no target.
 */
package t3.eldanex.gui.tour;

public enum Anchor {
	NONE, TOP, TOP_RIGHT, BOTTOM, BOTTOM_RIGHT
}
