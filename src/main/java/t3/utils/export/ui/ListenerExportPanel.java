package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtil;
import app.utils.FileTypeGroup;
import app.utils.document.RootNode;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.export.items.ExportListener;
import t3.utils.export.unit.ExportContext;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.stream.CommandBuilder;
import t3.utils.widgets.GridDataBuilder;

/**
 * The options view of a unit that exports documents selected in a result view: which documents
 * they are. Documents pasted as JSON (one document or an array of them) take their place.
 */
public class ListenerExportPanel extends AbstractExportSource {
	private Label selectionLabel;

	public ListenerExportPanel(Composite parent, int style, ExportContext exportUnit, Runnable onChanged) {
		super(parent, style, exportUnit, onChanged);
	}

	@Override
	protected void buildControls() {
		selectionLabel = new Label(this, SWT.WRAP);
		selectionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.TOP).build());
		update();
	}

	@Override
	public void update() {
		selectionLabel.setText("Exports the " + exportUnit.getSource().getDisplayName());
	}

	/** The tab of the main window changed; the selection is shown again. */
	public void handleEvent(ContainerTabItem tab) {
		update();
	}

	/** Copies the selected documents to the clipboard, as an array in the mongo shell's JSON. */
	@Override
	public void refreshSource() {
		List<String> documents = new ArrayList<>();
		for (Object document : ((ExportListener) exportUnit.getSource()).getDocuments()) {
			documents.add(new DocumentFormatter().format((RootNode) document).text);
		}
		ClipboardUtil.copy("[\n" + String.join(",\n", documents) + "\n]");
	}

	/**
	 * The documents of the text (one JSON document or an array of them) become the selection; a
	 * text that holds none is shown as an error and changes nothing.
	 */
	@Override
	public void applyContent(UUID connectionId, String content) {
		List documents = new ArrayList();
		try {
			if (content.trim().startsWith("[")) {
				for (BsonValue document : BsonArray.parse(content)) {
					documents.add(CommandBuilder.fromDocument(Document.parse(document.asDocument().toJson())));
				}
			} else {
				documents.add(CommandBuilder.fromDocument(Document.parse(content)));
			}
		} catch (RuntimeException e) {
			Logger.error("A paste from clipboard error occured");
			DialogUtils.showError(getShell(), "Failed to paste", "Failed to paste the documents\n\nSyntax Error:\n" + e.getMessage());
			return;
		}
		ExportListener selection = (ExportListener) exportUnit.getSource();
		exportUnit.setSource(new ExportListener(documents, selection.getSession(), selection.getId(), selection.getDatabaseName(),
				selection.getCollectionName()));
		update();
		onChanged.run();
	}

	/**
	 * The height of the whole settings area, which holds the source and target row above this
	 * label: the area takes the height it needs.
	 */
	@Override
	public int getSourceIndex() {
		return SWT.DEFAULT;
	}

	@Override
	public FileTypeGroup getFileChooserDescriptor() {
		return FileTypeGroup.QUERY;
	}
}
