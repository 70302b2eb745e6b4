package t3.utils.tutorial;

import t3.eldanex.gui.tour.AggregationTutorial;
import t3.eldanex.gui.tour.TourController;

/**
 * The editors that have an in-app tutorial (a guided tour) of their own.
 */
public enum TutorialTarget {
	AGGREGATION,
	MIGRATION_FROM_SQL,
	MIGRATION_TO_SQL,
	RESCHEMA;

	/**
	 * The in-app tutorial of this editor for the given tab content: the tour that has been set up
	 * for it, or null when there is none (only the aggregation editor has one).
	 */
	public TourController getInAppTutorial(Object content) {
		if (content == null) {
			return null;
		}
		return this == AGGREGATION ? AggregationTutorial.getInstance() : null;
	}
}
