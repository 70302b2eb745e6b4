/*
 * Lets the user pick a database or server source for an IntelliShell script job unit, choose a
 * target file for it, and edit its script in an editor embedded below. The constructor builds the
 * UI with `updating` set, so the wrapped change listener stays silent during setup and reports to
 * the caller only afterwards. A new source, chosen from a dialog or dropped, is stored in the job
 * unit, the source widget is refreshed, and the editor is rebuilt. Rebuilding looks up the unit's
 * connection in ConnectionManager and opens it through a CachedConnectionProvider, which the panel
 * releases when it is replaced or when the tab is asked to close. Target field edits write a new
 * ScriptTarget into the unit and mirror the field's valid or invalid state into it.
 */
package t3.eldanex.gui.intellishell.script;

import java.io.File;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ComponentActionType;
import app.eldanex.gui.DragAndDropComposite;
import app.utils.ClipboardUtil;
import app.utils.FileType;
import app.utils.Messages;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import app.utils.gui.ClosableTab;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.intellishell.paths.ScriptPaths;
import t3.utils.export.incremental.ExportPaths;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.eldanex.gui.scripts.ScriptTarget;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.items.ExportNodeFactory;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ServerItem;

public class IntelliShellScriptPanel extends Composite implements ClosableTab {

	private DragAndDropComposite sourceWidget;
	private ScriptJobUnit source;
	private PlaceholderTextField targetFileField;
	private Supplier settingsSupplier;
	private ScriptEditor scriptEditor;
	/**
	 * Last path the job unit reported through its listener; chooseTargetFile starts from it in
	 * preference to the resolved default.
	 */
	private Optional<String> targetPathOverride = Optional.empty();
	private Runnable changeListener;
	private Composite editorHost;
	/**
	 * Obtained from `connector`; the two are released and replaced together in reloadEditor.
	 */
	private OpenConnection connection;
	private CachedConnectionProvider connector;
	/**
	 * While true, the wrapped change listener and onSourceChanged do nothing, and onTargetChanged
	 * ignores edits if a target already exists.
	 */
	private boolean updating = false;
	private final String tabId = "intellishellScriptUnitTab";

	public IntelliShellScriptPanel(Composite parent, ScriptJobUnit source, Runnable changeListener,
	                               Supplier jobSettingsSupplier) {
		super(parent, SWT.NONE);
		this.updating = true;
		this.source = source;
		// Wraps the caller's listener so that it only fires when `updating` is false; all internal
		// notifications go through this wrapper.
		this.changeListener = () -> {
			if (!updating) changeListener.run();
		};
		this.settingsSupplier = jobSettingsSupplier;

		buildUi();

		refreshSource();
		// Cleared only after the UI is built, so text set into the fields during construction is
		// never reported to the caller.
		this.updating = false;

	}

	private void buildUi() {
		this.setLayout(GridLayoutBuilder.create().margins(0, 0, 5, 0).build());
		// TOP CONTAINER

		var topGroup = new Composite(this, SWT.NONE);
		topGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		topGroup.setLayout(GridLayoutBuilder.create().equalWidth(true).margins(8, 8, 0, 5).numColumns(2).build());


		var sourceGroup = new Composite(topGroup, SWT.NONE);
		sourceGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		sourceGroup.setLayout(GridLayoutBuilder.create().spacing(0, 8).build());

		var sourceLabel = new Label(sourceGroup, SWT.NONE);
		sourceLabel.setText("IntelliShell Script Source");
		sourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Arguments in order: display-name supplier (an empty styled string when there is no
		// source or label), change-source action, copy action using the label's display name, and
		// drop handler.
		sourceWidget = new DragAndDropComposite(sourceGroup, ComponentActionType.CHANGE_SOURCE, () -> {
			return null != source && null != source.getLabel() ? source.getLabel().getStyledDisplayName() : new StyledString("");
		}, () -> {
			var d = new SourceSelectionDialog(getShell(), null == source ? null : source.getSource());
			// A cancelled dialog or a null selection leaves the current source untouched.
			if (d.open() != Window.OK) return;
			var selection = d.getSelection();
			if (null == selection) return;
			source.setSource(selection);
			onSourceChanged();
			reloadEditor();
		}, null, null, () -> ClipboardUtil.formatText(source.getLabel().getDisplayName()), (Consumer<List>) currentObject -> {
			// Copy to the jobUnit drag and drop
			if (null != source) {
				source.getSource();
			}

			// only a single dropped item is handled
			if (currentObject.size() == 1) {
				// Dropping two or more items at once is ignored entirely.
				var exportReference = ExportNodeFactory.toExportSource(currentObject.get(0));
				// Only database or server references are accepted. Anything else shows an error and
				// leaves the source unchanged.
				boolean valid = (null != exportReference && exportReference instanceof DatabaseItem)
								|| (exportReference instanceof ServerItem);

				if (!valid) {
					DialogUtils.showError(getShell(), "Invalid source", "Invalid source selected, please select a valid one.");
					return;
				}

				source.setSource(exportReference);
				onSourceChanged();
				reloadEditor();
			}


		}, false, false, true);

		// TARGET SECTION
		buildTargetSection(topGroup);

		SwtUtils.bindKeys(this);

		editorHost = new Composite(this, SWT.NONE);
		editorHost.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		editorHost.setLayout(GridLayoutBuilder.create().build());

		// editorHost must exist before this call, because the editor is created inside it.
		reloadEditor();

		refreshSource();
	}

	/*
	  Creates or Recreates the internal editor, load up the script within it and bind it with the local source and callback listener
	 */
	private void reloadEditor() {

		// The old editor is disposed first so that editorHost holds only one editor.
		if (!SwtUtils.isDisposed(scriptEditor)) scriptEditor.dispose();

		// If no connection exists for the source id, only an error is logged and the host stays
		// empty after the disposal above.
		var thisConnection = (Connection2) ConnectionManager.getInstance().getConnection(source.getSourceId());
		if (thisConnection != null) {
			// Get a connection using thisConnection
			try {
				// The previous provider is released before a new one is created, so each reload
				// holds at most one connection.
				if (null != connection) {
					connector.release();
					this.connection = null;
				}
				this.connector = ConnectionProviders.create(thisConnection);
				this.connection = connector.getConnection();
			} catch (Exception e) {
				// On a failed connection the error is shown and no editor is opened.
				DialogUtils.showError(getShell(),
					"Error Opening File",
					"Could not connect to the Source: " + source.getLabel().getDisplayName());
				if (null != connection) connector.release();
				return;
			}

			try {
				if (null != connection) {
					// Captured before opening so that a script changed by loading can be detected
					// afterwards.
					var oldScript = source.getScript();

					AppWindow.getInstance().openScriptEditor(
						getShell(),
						connection, source.getLabel().getDatabaseName(), null,
						source.getScript(), null, null,
						(Consumer<ContainerTabItem>) buttonCallbacks -> ((ScriptEditor) buttonCallbacks.getContent()).bind(
							this.source,
							this.changeListener), exception -> {

							},
						editorHost, (Consumer<ScriptEditor>) scriptEditor1 -> {
							// Set while binding and loading so that filling the editor does not
							// report a change.
							this.updating = true;
							scriptEditor1.setLayoutData(GridDataBuilder.create().grab(true, true).build());
							scriptEditor1.bind(source, changeListener);
							scriptEditor1.load();

							scriptEditor1.layout(true, true);
							this.editorHost.getParent().layout(true, true);
							// Stored only once it is bound and loaded; getEditor returns null
							// before that.
							this.scriptEditor = scriptEditor1;
							this.updating = false;
						}, tabId);
					// Fires only when both scripts are non-blank and differ: "a" becoming "b"
					// fires, but "" becoming "b" does not.
					if (StringUtils.isNotBlank(oldScript) && StringUtils.isNotBlank(source.getScript()) &&
						!oldScript.equals(source.getScript())) {
						this.changeListener.run();
					}
				}
			} catch (Exception e) {
				// Reset here so that a failed open does not leave later edits muted.
				this.updating = false;
				Logger.warn("Unable to edit the script from intellishell script task tab");
				if (null != connection) {
					connector.release();
					this.connection = null;
				}
			}
		} else {
			Logger.error("Could not resolve source connection for executing IntelliShell script: "
			             + source.getSourceId());
		}
	}

	/**
	 * Retrieve a reference to the IDE used within the tab
	 *
	 * @return the tab's internal IDE
	 */
	public ScriptEditor getEditor(){
		return this.scriptEditor;
	}

	@Override
	public boolean canClose(boolean handleUnsaved) {
		// Releases the provider held by this panel if a connection is open, then returns false.
		if (null != connection) connector.release();
		return false;
	}

	/**
	 * Creates the TARGET selector row.
	 */
	private void buildTargetSection(Composite container) {
		var scriptTargetRow = new Composite(container, SWT.NONE);
		scriptTargetRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		scriptTargetRow.setLayout(GridLayoutBuilder.create().spacing(0, 8).build());

		var targetLabel = new Label(scriptTargetRow, SWT.NONE);
		targetLabel.setLayoutData(GridDataBuilder.createLabel().spanAndAlign(4, SWT.CENTER).build());
		targetLabel.setText("IntelliShell Script Target File");
		targetLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// Path strings reported by the job unit become the chooser's override; a null value clears
		// it through Optional.ofNullable, and reports arriving after disposal are ignored.
		this.source.addListener((Consumer<String>) state -> {
			if (!SwtUtils.isDisposed(this))
				this.targetPathOverride = Optional.ofNullable(state);
		});
		// Callbacks in order: text changed, browse for a file, and supplier of the default target
		// path.
		this.targetFileField = new PlaceholderTextField(scriptTargetRow, (Consumer<String>) newValue -> {
			onTargetChanged(newValue);
		}, () -> {
			return chooseTargetFile(this.source);
		}, () -> {
			return ScriptPaths.defaultTargetFile(((ExportScope) settingsSupplier.get()).getDefaultPath(), this.source, ((ExportScope) settingsSupplier.get()).invalidCharReplacement, ((ExportScope) settingsSupplier.get()).getDefaultFilePlaceholder());
		});
		// The valid and invalid listeners only affect the unit when it already has a target.
		this.targetFileField.addValidListener((Consumer<Boolean>) success -> {
			if (source.getTarget() != null) {
				source.getTarget().setValid(success);
			}
		});

		this.targetFileField.addInvalidListener((Consumer<String>) invalid -> {
			if (source.getTarget() != null) {
				source.getTarget().setInvalidPath(invalid);
			}
		});
		// A second invalid listener notifies the owner after the invalid path has been stored.
		this.targetFileField.addInvalidListener((Consumer<String>) invalid -> {
			changeListener.run();
		});

		this.targetFileField.setErrorMessage(Messages.INVALID_PATH_MESSAGE);
		this.targetFileField.setSeparator(source.getTargetFilePath());
		// A target marked invalid shows the raw invalid text again, so the user sees what they
		// typed rather than a computed default.
		boolean isInvalidPath = source.getTarget() != null && !source.getTarget().isValid();

		if (isInvalidPath) {
			this.targetFileField.setText(source.getTarget().getInvalidPath());
		} else {
			var targetFile = ScriptPaths.resolveTargetFile(((ExportScope) this.settingsSupplier.get()).getDefaultPath(), this.source, ((ExportScope) this.settingsSupplier.get()).invalidCharReplacement, ((ExportScope) this.settingsSupplier.get()).getDefaultFilePlaceholder());
			// The resolved path is split by ExportPaths.splitPath and rejoined with
			// File.separator, so the field shows the platform separator.
			var filePathForUi = String.join(File.separator, ExportPaths.splitPath(targetFile, ((ExportScope) this.settingsSupplier.get()).invalidCharReplacement));
			this.targetFileField.setText(filePathForUi);
		}

		if (SwtUtils.isUsable(container)) {
			// this resized control
			container.layout(true, true);
		}
	}

	private String chooseTargetFile(ScriptJobUnit source) {
		// The chosen path supplies both the dialog's proposed file name (its last segment) and its
		// filter path (the full path).
		var p = Paths.get(this.targetPathOverride.orElse(ScriptPaths.resolveTargetFile(
			((ExportScope) settingsSupplier.get()).getDefaultPath(),
			source,
			((ExportScope) settingsSupplier.get()).invalidCharReplacement,
			((ExportScope) settingsSupplier.get()).getDefaultFilePlaceholder()
		)));
		FileSaveDialog dlg = new FileSaveDialog(getShell(), "Select target file");
		// The filter pattern is "*" followed by the unit's target file path value.
		dlg.setFileTypes(new FileType("Text Files", "*" + source.getTargetFilePath()), FileType.ALL_FILES);
		dlg.setFileName(TextUtils.asText(p.getFileName()));
		dlg.setFilterPath(p.toString());
		return dlg.chooseFile();
	}

	private void onTargetChanged(String targetPath) {
		// While updating, edits are dropped only if a target exists; during construction with no
		// target, the first text still creates one.
		if (updating && source.getTarget() != null) return;
		// Normalised the same way as the displayed text before it is turned into a FileSource.
		var targetFile = String.join(File.separator, ExportPaths.splitPath(targetPath, ((ExportScope) this.settingsSupplier.get()).invalidCharReplacement));
		source.setTarget(new ScriptTarget(FileSource.fromPath(Paths.get(targetFile))));
		changeListener.run();
	}

	public void refreshSource() {
		sourceWidget.setContentPiece(source.getSource());
		layout(true, true);
	}

	protected void onSourceChanged() {
		// While updating, both the widget refresh and the notification are skipped.
		if (!this.updating) {
			refreshSource();
			changeListener.run();
		}
	}

	protected void refreshTargetText() {
		var defaultPath = ScriptPaths.defaultTargetFile(((ExportScope) settingsSupplier.get()).getDefaultPath(), source, ((ExportScope) settingsSupplier.get()).invalidCharReplacement, ((ExportScope) settingsSupplier.get()).getDefaultFilePlaceholder());
		// Outside an update the field shows the default path; during an update it shows the
		// current target's description.
		if (!this.updating) targetFileField.setText(defaultPath);
		else targetFileField.setText(null != source ? source.getTarget().describe() : defaultPath);
	}
}
