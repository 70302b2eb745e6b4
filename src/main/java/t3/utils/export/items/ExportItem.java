package t3.utils.export.items;

import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.export.ContentPiece;

/**
 * Something the export wizard can take documents from: an item of the connection tree, a query or
 * a selection of documents.
 */
public interface ExportItem extends ContentPiece {

	String getDisplayName();

	/**
	 * True when the source still has to be settled on the options page before it can be exported.
	 */
	boolean isPendingSource();

	/** Whether a field scan of the source may add fields to the chosen ones. */
	boolean isAppendEnabled();

	/** Whether a field scan of the source may replace the chosen fields. */
	boolean isReplaceEnabled();

	/** The source as shown to the user, e.g. in the header of a dialog. */
	default StyledString getDescription() {
		return getStyledDisplayName();
	}

	/** The text "copy" puts on the clipboard for the source; the source view shows only with one. */
	default String getCopyText() {
		return getDisplayName();
	}

	/** The id of the connection the documents come from, or null when the source has none. */
	UUID getId();

	/** Same as {@link #getId()}. */
	default UUID getConnectionId() {
		return getId();
	}

	/** The source as stored in a saved job, with its {@link ExportItemType} under "type". */
	Map toMap();

	/** Whether the source names the connection it is read from. */
	default boolean isAvailable() {
		return getId() != null;
	}

	/**
	 * Whether an incremental run can pick the documents of the source by a field: the items of the
	 * connection tree, which it reads collection by collection.
	 */
	default boolean isSelectable() {
		return false;
	}

	/** A source without its connection can't be exported until another one is picked. */
	default boolean isStale() {
		return !isAvailable();
	}

	/** Whether the user may pick how a field scan samples the documents (all, first, last, random). */
	default boolean isScanMethodSelectable() {
		return isAppendEnabled();
	}

	/** Whether the number of documents a field scan reads may be set. */
	default boolean isScanMethodConfigurable() {
		return isAppendEnabled();
	}
}
