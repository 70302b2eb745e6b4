package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtil;
import app.utils.FileTypeGroup;
import app.utils.Platform;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * The options view of a unit that exports the result of an aggregation query: its pipeline, which
 * a pipeline pasted from the clipboard (a JSON array of stages) replaces.
 */
public class AggregateQueryPanel extends AbstractExportSource {
	/** The unit's source, the query whose pipeline is shown. */
	AggregateQueryItem exportItem;
	private Text pipelineText;

	public AggregateQueryPanel(Composite parent, int style, ExportContext exportUnit, Runnable onChanged) {
		super(parent, style, exportUnit, onChanged);
	}

	@Override
	protected void buildControls() {
		exportItem = (AggregateQueryItem) exportUnit.getSource();

		ToolBar queryToolbar = WidgetFactory2.TOOLBAR.createToolBar(this);
		ToolItem pasteItem = new ToolItem(queryToolbar, SWT.PUSH);
		pasteItem.setImage(ImageRegistry.getImage(IconName.Paste));
		pasteItem.setText("Paste from clipboard");
		pasteItem.addSelectionListener(new AggregateQuerySelectionListener(this));

		pipelineText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		pipelineText.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
		update();
	}

	@Override
	public void update() {
		exportItem = (AggregateQueryItem) exportUnit.getSource();
		pipelineText.setText(toText(exportItem.getPipeline()));
	}

	/** The stages as a JSON array, a stage per line. */
	private static String toText(List pipeline) {
		List<String> stages = new ArrayList<>();
		for (Object stage : pipeline) {
			stages.add(stage instanceof Document ? ((Document) stage).toJson() : String.valueOf(stage));
		}
		return "[\n" + String.join(",\n", stages) + "\n]";
	}

	/** Copies the pipeline to the clipboard. */
	@Override
	public void refreshSource() {
		ClipboardUtil.copy(toText(exportItem.getPipeline()));
	}

	/**
	 * Takes the pipeline of the text, a JSON array of stages, as the query's, on the given
	 * connection; a text that is no such array is shown as an error and changes nothing.
	 */
	@Override
	public void applyContent(UUID connectionId, String content) {
		List<Document> pipeline = new ArrayList<>();
		try {
			for (BsonValue stage : BsonArray.parse(content)) {
				pipeline.add(Document.parse(stage.asDocument().toJson()));
			}
		} catch (RuntimeException e) {
			Logger.error("A paste from clipboard error occured");
			DialogUtils.showError(getShell(), "Failed to paste", "Failed to paste the pipeline\n\nSyntax Error:\n" + e.getMessage());
			return;
		}
		exportUnit.setSource(new AggregateQueryItem(connectionId, exportItem.getDatabaseName(),
				exportItem.getCollectionName(), pipeline, exportItem.getOptions()));
		update();
		onChanged.run();
	}

	@Override
	public int getSourceIndex() {
		// Height for the pipeline, scaled up on Linux as the find query's view is
		double factor = Platform.isLinux() ? 1.2 : 1;
		return (int) (factor * 170);
	}

	@Override
	public FileTypeGroup getFileChooserDescriptor() {
		return FileTypeGroup.QUERY;
	}
}
