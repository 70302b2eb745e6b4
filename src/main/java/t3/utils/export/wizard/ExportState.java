/*
 * Holds the mutable state the export wizard and its pages read and write: source type and kind,
 * name filters, selected sources, target, format, connections and scan settings. Fields are public
 * and set directly. The constructor seeds the source type and format from the export wizard
 * preference store.
 */
package t3.utils.export.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.connman.OpenConnection;
import t3.utils.export.dialogs.wizard.common.ExportOptions;
import t3.utils.export.dialogs.wizard.common.ExportSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportTarget;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import app.utils.sqlexport.schema.SchemaField;

public class ExportState {
	public ExportSource sourceType;
	public boolean ignoreErrors = false;
	public ExportOptions sourceKind;
	public Set includedNames;
	public Set excludedNames;
	public SchemaField sqlSettings;
	/**
	 * Starts as an empty list rather than null, so size and isEmpty can be checked before anything
	 * is selected.
	 */
	public List selectedSources = new ArrayList<>();
	public ExportTarget exportSettings;
	public boolean hasPendingSource = false;
	public ExportFormat exportFormat;
	public OpenConnection connection = null;
	public OpenConnection sourceConnection = null;
	public String sourceLabel = null;
	public ScanSettings settings = null;

	public ExportState() {
		// restore the last used source type and format
		PropertyStore store = PreferencesManager.getInstance().getStore("ExportWizard");
		// valueOf throws IllegalArgumentException when a stored name matches no constant. With
		// nothing stored, the connection tree source and JSON format are the defaults.
		sourceType = ExportSource.valueOf(store.getProperty("lastSelectedNewSourceType", ExportSource.CONNECTION_TREE_ITEM.toString()));
		exportFormat = ExportFormat.valueOf(store.getProperty("lastSelectedExportFormat", ExportFormat.JSON.toString()));
	}
}
