package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.sql.QueryBookmark;
import t3.utils.bookmark.TabType;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Read-only preview of a saved query's or history entry's text, highlighted as SQL or as
 * JavaScript/JSON.
 */
public class PreviewPanel extends Composite {

	private final CodeEditor editor;

	public PreviewPanel(Composite parent) {
		this(parent, SWT.NONE);
	}

	public PreviewPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		editor = new CodeEditor(this, SWT.NONE, CodeLanguage.JAVA_JSON, CodeEditor.READ_ONLY);
		editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
	}

	/**
	 * A preview in a tab of the given kind: the SQL tab previews SQL.
	 */
	public PreviewPanel(Composite parent, Object tabType) {
		this(parent, SWT.NONE);
		if (tabType == TabType.SQL_TAB) {
			editor.setLanguage(CodeLanguage.SQL);
		}
	}

	public void setLanguage(CodeLanguage language) {
		editor.setLanguage(language);
	}

	/**
	 * Shows the item's text; null shows nothing.
	 */
	public void setContent(AbstractHistoryItem item) {
		editor.setText(item == null || item.toString() == null ? "" : item.toString());
	}

	/**
	 * Shows the item's text in its own language.
	 */
	public void showItem(AbstractHistoryItem item) {
		setLanguage(item != null && QueryBookmark.sqlQueryType().equals(item.getResourceType())
				? CodeLanguage.SQL : CodeLanguage.JAVA_JSON);
		setContent(item);
	}

	public void clearPreview() {
		setContent(null);
	}
}
