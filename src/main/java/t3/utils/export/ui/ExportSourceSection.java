/*
 * Shows an export unit's current source and lets the user replace it, either through an export
 * wizard or by dropping a single connection tree node. Both paths converge on acceptSource, which
 * checks and adjusts the new item, stores it in the export context, redraws the viewer and reports
 * a SourceChange to the consumer given at construction. The drop path first checks the node
 * against the unit's export format and may ask for a scan mode. The wizard path takes the scan
 * mode from the wizard's settings.
 */
package t3.utils.export.ui;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.GridFSBucket;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.reschema.ChangeMode;
import t3.eldanex.gui.changetype.ChangeTypeWizard;
import app.utils.ClipboardUtil;
import app.utils.connman.AuthMechanism;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.nodes.ConnectionTreeNode;
import t3.utils.export.wizard.ExportWizard;
import t3.utils.export.ExportFormat;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.items.AggregateQueryItem;
import t3.utils.export.items.CollectionItem;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ExportNodeFactory;
import t3.utils.export.items.ExportQuerySettings;
import t3.utils.export.items.ServerItem;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The section that displays export source, including a button to change the source.
 */
public class ExportSourceSection extends Composite {

	private ExportContext exportUnit;
	/**
	 * Receives a SourceChange each time acceptSource stores a new source.
	 */
	private Consumer sourceConsumer;
	private final Runnable onSourceChanged;
	private final Runnable onCancel;
	/**
	 * Stays null when the source has no copy text; in that case no viewer and no change actions
	 * are built.
	 */
	private DragAndDropComposite sourceViewer;
	
	/**
	 * The constructor for this class.
	 * @param parent the parent composite.
	 * @param exportUnit the export unit being edited.
	 */
	public ExportSourceSection(Composite parent, ExportContext exportUnit, Consumer sourceConsumer) {
		this(parent, exportUnit, sourceConsumer, null, null);
	}

	/**
	 * The constructor for this class.
	 * @param parent the parent composite.
	 * @param exportUnit the export unit being edited.
	 */
	public ExportSourceSection(Composite parent, ExportContext exportUnit, Consumer sourceConsumer, 
			Runnable onSourceChanged, Runnable onCancel) {
		super(parent, SWT.NONE);
		this.exportUnit = exportUnit;
		this.sourceConsumer = sourceConsumer;
		this.onSourceChanged = onSourceChanged;
		this.onCancel = onCancel;
		buildLayout();
	}
	
	private void buildLayout() {
		ExportItem source = exportUnit.getSource();
		ExportFormat format = exportUnit.getFormat();
		setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 8).build());
		setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());
		Label l = new Label(this, SWT.NONE);
		l.setText("Export source");
		l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// The viewer, together with its wizard and drop actions, is created only when the current
		// source has copy text.
		if (!Strings.isNullOrEmpty(source.getCopyText())) {
			sourceViewer = new DragAndDropComposite(this, ComponentActionType.CHANGE_SOURCE, () -> {
				// Rereads the source on each call so the label and the stale note follow later
				// source changes.
				ExportItem currentSource = exportUnit.getSource();
				StyledString ss = currentSource.getStyledDisplayName();
				ss.append(currentSource.isStale()? "\n- This export source is stale and cannot be exported. Please select a new export source." : "");
				return ss;
				}, 
				() -> {
					// Uses the source captured when the layout was built to pick the wizard kind
					// and, for ConnectionExportSource items, the connection id and database; other
					// sources leave the id null and the database empty.
					UUID connectionId= null;
					String databaseName = "";
					ExportSource exportSource;
					if (source instanceof ExportQuerySettings)
						exportSource = ExportSource.FIND_QUERY;
					else if (source instanceof AggregateQueryItem)
						exportSource = ExportSource.AGGREGATE_QUERY;
					else 
						exportSource = ExportSource.CONNECTION_TREE_ITEM;
					if (source instanceof ConnectionExportSource) {
						ConnectionExportSource conn = (ConnectionExportSource) source;
						connectionId = conn.getId();
						databaseName = conn.getDatabaseName();
					}
					OpenConnection connection = AppWindow.getInstance().getConnectionManager().loadConnection(connectionId, false);
					ExportWizard ewf = new ExportWizard(exportSource, format, connection, databaseName, exportUnit.getSettings());
					if (new SourceWizardDialog(this, getShell(), ewf).open() == Window.OK) {
						ChangeMode changeMode = ewf.getSettings().getScanMode();
						// Settings are applied for every outcome except DO_NOT_SCAN, including a
						// null scan mode, while the scan flag passed on is true only for a
						// non-null mode other than DO_NOT_SCAN.
						if (changeMode != ChangeMode.DO_NOT_SCAN) {
							exportUnit.applySettings(ewf.getSettings());
						}
						acceptSource(ewf.getSourceConnection(), ewf.getCurrentSource(), changeMode != null && changeMode != ChangeMode.DO_NOT_SCAN);
					}
				}, 
				onSourceChanged, onCancel,
				() -> ClipboardUtil.toText(exportUnit.getSource().getCopyText()), nodes -> {
					// A drop must carry exactly one node; any other count shows an error.
					if (((List) nodes).size() == 1) {
						ChangeMode changeMode = null;
						ConnectionTreeNode connectionModelItem = (ConnectionTreeNode)((List) nodes).get(0);
						// A null result means the node kind has no export item; the else branch
						// below then picks a message for the known kinds.
						ExportItem exportNode = ExportNodeFactory.toExportSource(connectionModelItem);
						if (exportNode != null) {
							ExportItem compatibleNode = null;
							// Starts with the format title and is completed with a reason by the
							// matching case; it is shown only if no compatible node is found.
							String errorMessage = "The selected source is not compatible with the format of this export unit ("+ format.getDescriptionTitle() + ").\n";
							// Formats without a case leave compatibleNode null, so the drop is
							// rejected with only this prefix as the message.
							switch(format) {
								case JSON: 
								case JSON_MONGO_SHELL:
								case JSON_MONGOSH:
								case JSON_SIMPLE_MULTILINE:
								case JSON_PURE_MULTILINE:
								case JSON_MONGOEXPORT:
									compatibleNode = exportNode;	
									break;
								case MONGODUMP:
									// Looks up the stored connection by the export item's id to
									// read its authentication mechanism; OIDC connections are
									// refused before the source kind is checked.
									Connection2 connection = (Connection2) AppWindow.getInstance().getConnectionManager().getConnections().get(exportNode.getId());
									if (connection.getAuthMechanism().equals(AuthMechanism.OIDC)) {
										errorMessage += "This format does not support OIDC authenticated connections.";
										break;
									}
									// The reason is appended even when the node qualifies, but it
									// is only shown when compatibleNode stayed null.
									if (supportsSource(exportNode))
										compatibleNode = exportNode;	
									errorMessage += "This format only supports Server, Database and Collection sources";
									break;									
								case EXCEL:
								case SQL:
								case CSV:
									if ((exportNode instanceof CollectionItem) || (exportNode instanceof GridFSBucket))
										compatibleNode = exportNode;
									
									// For these formats a compatible node also needs a scan mode
									// from the change-type wizard; cancelling it returns without
									// changing the source or showing an error.
									if (compatibleNode != null) {
										ChangeTypeWizard ctw = new ChangeTypeWizard("Change source", true, compatibleNode.isAppendEnabled(), compatibleNode.isReplaceEnabled(), exportUnit.getSettings());
										if (new PageContext(getShell(), ctw).open() == Window.OK) {
											changeMode = ctw.getChangeSet().getScanMode();
											if (changeMode != ChangeMode.DO_NOT_SCAN) {
												exportUnit.applySettings(ctw.getChangeSet());
											}
										}
										else return;
									}
									errorMessage += "This format only supports Collection and GridFSBucket sources";
									break;
								case COLLECTION:
									if ((exportNode instanceof CollectionItem) || (exportNode instanceof GridFSBucket))
										compatibleNode = exportNode;
									errorMessage += "This format only supports Collection and GridFSBucket sources";
									break;
							}
							
							// changeMode is set only on the EXCEL, SQL and CSV path, so a dropped
							// source triggers a scan only when that wizard chose a mode other than
							// DO_NOT_SCAN.
							if (compatibleNode != null) {
								acceptSource(connectionModelItem.getConnection(), compatibleNode, changeMode != null && changeMode != ChangeMode.DO_NOT_SCAN);
							} else DialogUtils.showError(getShell(), "Invalid export source", errorMessage);
						}
						else {
							String errorMessage = null;
							if (ExportNodeFactory.isIndex(connectionModelItem)) {
								errorMessage = "Indexes can not be selected as an export source.";
							}
							else if (ExportNodeFactory.isPlaceholder(connectionModelItem)) {
								errorMessage = "Placeholders can not be selected as an export source.";
							}	
							else if (ExportNodeFactory.isFunction(connectionModelItem)) {
								errorMessage = "Functions can not be selected as an export source.\nTo export functions, choose the System > system.js node.";
							}	
							else if (ExportNodeFactory.isUser(connectionModelItem)) {
								errorMessage = "Users can not be selected as an export source.";
							}	
							else if (ExportNodeFactory.isRole(connectionModelItem)) {
								errorMessage = "Roles can not be selected as an export source.";
							}	
							// Node kinds not matched above are ignored without a message.
							if (errorMessage != null)
								DialogUtils.showError(getShell(), "Invalid export source", errorMessage);
						}				
					}
					else DialogUtils.showError(getShell(), "Invalid export source", "An export unit may only have one export source.");
				}, 
				!exportUnit.getSource().isAppendEnabled() && !exportUnit.getSource().isReplaceEnabled(), 
				false);
		}
		
		refreshSourceView();
	}
	
	private static boolean supportsSource(ExportItem node) {
		// Only server, database and collection items qualify; the MONGODUMP case uses this check.
		if ((node instanceof ServerItem) || (node instanceof DatabaseItem) || (node instanceof CollectionItem)) return true;
		return false;
	}
	
	private void acceptSource(OpenConnection connection, ExportItem tempSource, boolean scan) {
		boolean preserveFindOptions = true;
		// Read before setSource so the reported flag describes the source being replaced.
		boolean isDirty = exportUnit.getSource().isPendingSource();
		// A collection export may not read from its own target collection; such a source is
		// refused and nothing changes.
		if ((tempSource instanceof CollectionItem) && (exportUnit instanceof CollectionExportUnit)) {
			CollectionItem newSource = (CollectionItem)tempSource;
			CollectionExportUnit target = (CollectionExportUnit) exportUnit;
			if (newSource.isSameCollection(target.getTargetConnectionId(), target.getTargetDatabase(), target.getTargetCollection())) {
				DialogUtils.showError(getShell(), "Invalid export source", "The source of a collection export cannot be the same as the target.");
				return;
			}
		}
		else {
			// Swapping one aggregate query for another keeps the old pipeline and options and
			// takes only the id, database and collection from the new item; preserveFindOptions is
			// then reported as false.
			if ((tempSource instanceof AggregateQueryItem) && (exportUnit.getSource() instanceof AggregateQueryItem)) {
				AggregateQueryItem oldQuery = (AggregateQueryItem)exportUnit.getSource();
				tempSource = new AggregateQueryItem(tempSource.getId(), tempSource.getDatabaseName(), tempSource.getCollectionName(), oldQuery.getPipeline(), oldQuery.getOptions());
				preserveFindOptions = false;
			}
			else if ((tempSource instanceof ExportQuerySettings) && (exportUnit.getSource() instanceof ExportQuerySettings)) {
				ExportQuerySettings oldQuery = (ExportQuerySettings)exportUnit.getSource();
				tempSource = new ExportQuerySettings(tempSource.getId(), tempSource.getDatabaseName(), tempSource.getCollectionName(), 
						oldQuery.getFilter(), oldQuery.getProjection(), oldQuery.getSort(), 
						oldQuery.getSkip(), oldQuery.getLimit(), oldQuery.isDiskUseAllowed(), oldQuery.getCollation());
				preserveFindOptions = false;
			}
		}
		// Stores the source, redraws, then notifies, so the consumer sees a context that already
		// holds the new source.
		exportUnit.setSource(tempSource);
		refreshSourceView();
		sourceConsumer.accept(new SourceChange(connection, isDirty, scan, preserveFindOptions));
	}
	
	public void refreshSourceView() {
		// the viewer is only created when the source has copy text
		if (sourceViewer != null)
			sourceViewer.setContentPiece(exportUnit.getSource());
		// Lays out this section and all its descendants even when no viewer exists.
		layout(true, true);
	}
}
