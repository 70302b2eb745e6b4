package app.utils.docsview;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.banner.MessageId;
import app.utils.DocumentContext;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import app.utils.gui.ToolPanel;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ExportFormat;
import t3.utils.format.DocumentFormatter;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The JSON view of a result: the documents as JSON text, in the chosen JSON format, in a read-only
 * code editor. The document the caret stands in counts as the selected one.
 */
public class DataPanel extends Composite implements ToolPanel {

	/** The notice shown while the view shows pure JSON, which drops the BSON types of values. */
	public static final String PURE_JSON_FORMAT =
			"Pure JSON shows values without their BSON types (dates, ids, numbers and binaries are plain JSON).";

	private final DocsActions actions;
	private final DocumentContext dataContext;
	private final ContextMenuComposite editor;
	private ExportFormat format = ExportFormat.JSON_MONGO_SHELL;
	private RichDocument document;
	/** Start offset of each document's text, in the order of the result. */
	private final List<Integer> offsets = new ArrayList<>();
	private boolean loaded;
	private boolean busy;
	private String title = "JSON View";

	public DataPanel(Composite parent, int style, DocsActions actions, DocumentContext dataContext) {
		super(parent, style);
		this.actions = actions;
		this.dataContext = dataContext;
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		editor = new ContextMenuComposite(this, this, SWT.BORDER, CodeLanguage.JAVA_JSON,
				CodeEditor.READ_ONLY | CodeEditor.SCROLL_BARS);
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		editor.setEditable(false);
	}

	/** The panel the result view treats as the JSON view's tool panel. */
	public DataPanel getToolPanel() {
		return this;
	}

	public CodeEditor getEditor() {
		return editor;
	}

	public DocumentContext getDataContext() {
		return dataContext;
	}

	public void setExportFormat(ExportFormat format) {
		this.format = format;
	}

	/**
	 * Shows the documents as JSON. Unless forced, a document already shown is not written again.
	 */
	public void setDocument(RichDocument document, boolean force) {
		if (!force && document == this.document && loaded) {
			return;
		}
		this.document = document;
		DocumentFormatter formatter = new DocumentFormatter().forFormat(format);
		StringBuilder text = new StringBuilder();
		offsets.clear();
		if (document != null) {
			for (Object entry : document.getEntries()) {
				offsets.add(text.length());
				text.append(formatter.format((DocNode) entry)).append(System.lineSeparator());
			}
		}
		editor.setText(text.toString());
		loaded = true;
	}

	/** Shows the result again after one of its documents was replaced. */
	public void replaceDocument(RichDocument document, RootNode node) {
		setDocument(document, true);
		updateRoot(node);
	}

	/** Moves the caret to the start of the document and scrolls the document into sight. */
	public void updateRoot(RootNode node) {
		int index = document == null ? -1 : document.indexOf(node);
		if (index >= 0 && index < offsets.size()) {
			int end = index + 1 < offsets.size() ? offsets.get(index + 1) : editor.getDocument().getLength();
			editor.setCaretPosition(offsets.get(index));
			editor.getViewer().revealRange(offsets.get(index), end - offsets.get(index));
		}
	}

	/** Shows the notice of a JSON format option above the text. */
	public void applyJsonFormatOption(MessageId id, String notice) {
		editor.showBanner(id, notice);
	}

	/** Takes the notice of a JSON format option away. */
	public void selectJsonFormat(MessageId id) {
		editor.hideBanner(id);
	}

	public void setFocusListener(FocusListener listener) {
		if (listener != null) {
			editor.getTextWidget().addFocusListener(listener);
		}
	}

	/** The document the caret stands in, or null. */
	public RootNode getSelectedDocument() {
		int index = getSelectedIndex();
		return index < 0 ? null : (RootNode) document.getEntry(index);
	}

	/** The position of the document the caret stands in, or -1. */
	public int getSelectedIndex() {
		if (document == null || offsets.isEmpty()) {
			return -1;
		}
		int caret = editor.getCaretPosition();
		int index = 0;
		while (index + 1 < offsets.size() && offsets.get(index + 1) <= caret) {
			index++;
		}
		return index;
	}

	public List getSelectedItems() {
		return getSelectedNodes();
	}

	public List getSelectedNodes() {
		List nodes = new ArrayList();
		RootNode selected = getSelectedDocument();
		if (selected != null) {
			nodes.add(selected);
		}
		return nodes;
	}

	public List getSelectedElements() {
		return getSelectedNodes();
	}

	public FieldContext getSelectionState() {
		return new FieldContext(actions, getSelectedNodes(), false);
	}

	/**
	 * The JSON view is ready once its editor exists; it writes a result only while it is shown,
	 * so a hidden view counts as loaded.
	 */
	public boolean isLoaded() {
		return !editor.isDisposed();
	}

	// ---------------------------------------------------------------- ToolPanel

	@Override
	public void setEnabledState(boolean enabled, boolean lock) {
		editor.setEnabled(enabled);
	}

	/** The JSON view has a single item, its text. */
	@Override
	public int addItem(String name, boolean enabled, boolean defaultShown) {
		title = name;
		return 0;
	}

	@Override
	public void refreshView() {
		setDocument(document, true);
	}

	@Override
	public boolean isItemVisible(int index) {
		return index == 0 && isVisible();
	}

	@Override
	public void reset() {
		document = null;
		offsets.clear();
		editor.setText("");
		loaded = false;
	}

	/** The text is read-only, so there is never anything to save. */
	@Override
	public boolean isDirty() {
		return false;
	}

	/** Writes the shown text again from the documents. */
	@Override
	public void save() {
		refreshView();
	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public boolean isOpen() {
		return !isDisposed();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setMenu(Menu menu) {
		editor.getTextWidget().setMenu(menu);
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public boolean isBusy() {
		return busy;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}
}
