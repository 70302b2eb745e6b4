package app.utils.docsview;

import t3.utils.an.StateHelper;

/**
 * A view that keeps its widget state through a helper of its own.
 */
public interface HelperProvider {

	StateHelper createHelper();
}
