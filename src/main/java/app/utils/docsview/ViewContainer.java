package app.utils.docsview;

import java.util.List;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.utils.sections.SectionAdapter;

/**
 * The events a view of results hears from its panes and its owner: edits of fields, changes of the
 * load, the rows, the filter, the sort, the columns, the focus and the scrolling. A view that does
 * not show live data can ignore them.
 */
public interface ViewContainer {

	/** The view switched between showing and not showing its mode (e.g. paging). */
	void onModeChanged(boolean enabled);

	/** The view was enabled or disabled. */
	void onStateChanged(boolean enabled);

	/** A field of documents of the section was edited. */
	void onFieldEdited(DocNode section, List ids, int type, String field, FieldType oldValue, Object newValue,
			ResultScope scope);

	/** A field of the section changed. */
	void onSectionChanged(DocNode section, String field);

	void onLoadStart();

	void onLoadEnd();

	void onPageReset();

	void onRowsChanged();

	void onFilterChanged();

	void onSortChanged();

	void onColumnResize();

	void onDataRefresh();

	void onFocusGained();

	void onFocusLost();

	void onSelectionCleared();

	void onScroll();

	void onExpand();

	void onCollapse();

	/** Tells of which kind the view is. */
	SectionAdapter createSectionAdapter();
}
