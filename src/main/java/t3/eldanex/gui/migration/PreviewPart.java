package t3.eldanex.gui.migration;

/**
 * Which part of a mapping's SQL preview is shown again: the table definition, the script or both.
 */
enum PreviewPart {
	TABLE,
	SCRIPT,
	BOTH
}
