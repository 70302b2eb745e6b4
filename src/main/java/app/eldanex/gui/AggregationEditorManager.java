package app.eldanex.gui;

import org.pmw.tinylog.Logger;

import t3.utils.query.AggregateQuery;

/**
 * Opens aggregation editors on queries built elsewhere, e.g. sent from the query code panel.
 */
public class AggregationEditorManager {

	private final AppWindow window;

	AggregationEditorManager(AppWindow window) {
		this.window = window;
	}

	/**
	 * Opens an aggregation editor on the query's collection with the query's pipeline as stages.
	 *
	 * @param source where the request came from (for the log)
	 */
	public void openQuery(AggregateQuery query, String source) {
		Logger.debug("Opening aggregation editor on {} from {}", query.getNamespace(), source);
		window.openAggregation(query);
	}
}
