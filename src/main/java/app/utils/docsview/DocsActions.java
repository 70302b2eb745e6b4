package app.utils.docsview;

import java.util.List;

import app.utils.document.DocNode;
import app.utils.document.FieldType;
import t3.core.history.HistoryOptions;

/**
 * What the tree, table and JSON views of a results panel ask of the view that owns them: the
 * edits of values, the copy and dialog actions, and the refresh of the actions' enabled states.
 */
public interface DocsActions {

	boolean isReadOnly();

	/**
	 * The Collection History settings for an edit made in the views.
	 */
	HistoryOptions historyOptions();

	/**
	 * Writes a new value, of the given type, to the field.
	 */
	void setFieldValue(DocNode node, FieldType fieldType, Object newValue, HistoryOptions options);

	/**
	 * Writes a value to the field at the path below the document, creating the field when it is
	 * missing; with an array index the field is an array element.
	 */
	void setFieldValueAt(DocNode document, List<String> path, int arrayIndex, String arrayKey,
			FieldType fieldType, Object newValue, ResultScope scope, HistoryOptions options);

	/**
	 * Copies the selected field to the clipboard.
	 */
	void copyField(CopyTarget target);

	void showUpdateDialog(boolean fromMenu);

	void showRemoveDialog(boolean fromMenu);

	/**
	 * Enables the actions that the current selection allows.
	 */
	void updateActionState();

	void updateStates();

	void updateControls();

	/*
	 * The actions of the views' menus and shortcuts, each on the current selection.
	 */

	void showTreeView();

	void showTableView();

	void showJsonView();

	void refreshDocument();

	void refresh();

	void addField();

	void addNestedField();

	void insertValue();

	void renameField();

	void editValue();

	void setValueAsText();

	void insertDocument();

	void copyDocument();

	void removeDocument();

	void removeField();

	void removeDocuments();

	void viewDocument();

	void editDocument();

	void pasteDocuments();

	void followReference();
}
