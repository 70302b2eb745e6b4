package app.utils;

/**
 * Sent to a tab's content before the tab closes. The content may veto the close or record how the
 * user answered the unsaved-changes prompt.
 */
public class CloseEvent {

	/** Whether more than one tab is being closed at once. */
	public boolean multipleTabs;

	/** How many tabs are being closed. */
	public int tabCount = 1;

	/** Set to veto the close. */
	public boolean cancelled;

	/** Set when the user chose to discard the unsaved changes of this tab. */
	public boolean discardChanges;

	/** Set when the user chose to discard the unsaved changes of all closing tabs. */
	public boolean discardAll;
}
