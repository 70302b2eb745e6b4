/*
 * The two ways the dialog's answer is applied: one strategy for every conflict, or choices made
 * per document.
 */
package app.history.ui;

enum ConflictApplyMode {APPLY_TO_ALL, ONE_BY_ONE}
