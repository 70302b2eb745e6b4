package t3.eldanex.gui.ai.helper;

/**
 * Where the AI helper was opened from, as logged when it opens.
 */
public enum AiHelperContext {
	COLLECTION
}
