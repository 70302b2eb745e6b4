package app.utils.gui;

/**
 * Which of a tab's tab folders has the focus, so that tab traversal keys act on it.
 */
public enum FocusedArea {
	TOP_LEVEL_TAB,
	RESULTS_TAB
}
