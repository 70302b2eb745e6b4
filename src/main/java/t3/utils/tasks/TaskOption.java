package t3.utils.tasks;

/**
 * How a running operation reports its progress in the operations view.
 */
public enum TaskOption {
	/** The progress is shown in the operation's title. */
	PROGRESS_IN_TITLE,
	/** The progress is appended at the end of the description. */
	ADD_PROGRESS_AT_END,
	/** The progress counts the finished child operations rather than work units. */
	PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
	/** Only the percentage is shown, not the counts. */
	SHOW_PROGRESS_PERCENTAGE_ONLY,
	/** The progress bar runs without an amount. */
	INDETERMINATE_PROGRESS,
	/** The description gets no "done" message when the operation ends. */
	NO_DONE_MESSAGE_IN_DESCRIPTION,
	/** The description gets no progress message while the operation runs. */
	NO_PROGRESS_MESSAGE_IN_DESCRIPTION
}
