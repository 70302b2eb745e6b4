package t3.utils.bookmark;

import t3.eldanex.gui.history.AbstractHistoryItem;

/**
 * The state of a current bookmark
 */
public enum BookmarkSaveState {
	/** Bookmark is selected and had modifications */
	BOOKMARK_SAVED_AND_CHANGED,
	
	/** Bookmark is selected and has no modifications */
	BOOKMARK_SAVED_NO_CHANGES,
	
	BOOKMARK_NOT_SAVED,
	
	BOOKMARK_LOCKED,
	
	/** No item is selected */
	BOOKMARK_SELECTION_FAILURE,
	
	/** Bookmark has been deleted  */
	BOOKMARK_DELETED;
	
	public boolean isSaved() {
		return this == BOOKMARK_SAVED_AND_CHANGED || this == BOOKMARK_SAVED_NO_CHANGES;
	}
	/**
	 * A null selection is reported before a null bookmark. Only the two saved states, selection
	 * failure and deleted can come out of here. Items count as unchanged when their equals says
	 * so.
	 */
	public static BookmarkSaveState isEdited(AbstractHistoryItem selectedItem, AbstractHistoryItem bookmark) {
		if ( selectedItem == null ) 
			return BOOKMARK_SELECTION_FAILURE;
		
		if ( bookmark == null )
			return BOOKMARK_DELETED;
		
		if (  selectedItem.equals(bookmark) )
			return BOOKMARK_SAVED_NO_CHANGES;
		
		return BOOKMARK_SAVED_AND_CHANGED;
	}
}
