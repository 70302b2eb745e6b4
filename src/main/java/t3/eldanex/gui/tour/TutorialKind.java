/*
 * Names the tour a controller runs, as getTourTarget returns it.
 */
package t3.eldanex.gui.tour;

public enum TutorialKind {
	COLLECTION,
	INTELLISHELL,
	SQL,
	AGGREGATION
}
