/*
 * Base SWT panel for one kind of export source. The constructor stores the export context, the
 * change callback and an optional supplier, applies a fill-and-grab grid layout, and then calls
 * the subclass's buildControls. Subclasses supply the controls, the file chooser description and
 * applyContent. The shared helpers importFromFile and resolvePasteConflict feed text from a file
 * into applyContent and decide how a pasted query's collection name relates to the current source.
 */
package t3.utils.export.ui;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.FileTypeGroup;
import app.utils.FileType;
import app.utils.connman.OpenConnection;
import t3.utils.export.items.ExportItem;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.MessageType;
import t3.utils.widgets.FileDialogWrapper;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class AbstractExportSource extends Composite {
	
	protected ExportContext exportUnit;
	protected Runnable onChanged;
	protected Supplier sourceSupplier;

	public AbstractExportSource(Composite parent, int style, ExportContext exportUnit, Runnable onChanged) {
		this(parent, style, exportUnit, onChanged, null);
	}
	
	public AbstractExportSource(Composite parent, int style, ExportContext exportUnit, Runnable onChanged, Supplier sourceSupplier) {
		super(parent, style);
		this.exportUnit = exportUnit;
		this.onChanged = onChanged;
		this.sourceSupplier = sourceSupplier;
		setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// This runs inside the base constructor, so an overriding subclass has not yet run any of
		// its own field initializers or constructor body; only the three fields set above are
		// usable here.
		buildControls();
	}
	
	protected abstract void buildControls();
	
	public abstract void refreshSource();
	
	public abstract void applyContent(UUID connectionId, String content);
	
	@Override
	public abstract void update();
	
	public abstract int getSourceIndex();
	
	public abstract FileTypeGroup getFileChooserDescriptor();
	
	protected void importFromFile(ExportItem exportNode) {
		FileTypeGroup chooserDescriptor = getFileChooserDescriptor();
        FileType[] fileTypes = chooserDescriptor.getFileTypes();
		try {
			FileDialogWrapper fileDialog = new FileDialogWrapper(SwtUtils.getDisplay().getActiveShell(), "Open " + chooserDescriptor.getName()).withFileTypes(fileTypes);
			File file = fileDialog.open();
			// A null file means the dialog was dismissed, and nothing is applied.
			if (file != null) {
				// Reads the whole file as text in the platform default charset and hands it to
				// applyContent under the export item's id.
				String fileContent = Files.readString(file.toPath(),	Charset.defaultCharset());
				applyContent(exportNode.getId(), fileContent);
			}
		}
		catch (Throwable t) {
			DialogUtils.showError(SwtUtils.getDisplay().getActiveShell(), "Execution Error", "Could not execute the operation. Please try again.", t);
			Logger.error(t, "Could not execute the operation. Please try again.");	
		}
	}
	
	protected PasteCollectionChoice resolvePasteConflict(UUID connectionId, String collectionName) {
		OpenConnection connection = AppWindow.getInstance().getConnectionManager().loadConnection(connectionId, false);
		// Without a loadable connection or a collection name in the pasted text there is nothing
		// to compare, so the current collection is kept.
		if (connection == null || collectionName == null)
			return PasteCollectionChoice.KEEP;
		
		String currentCollection = exportUnit.getSource().getCollectionName();
		if (collectionName.equals(currentCollection))
			return PasteCollectionChoice.KEEP;
		
		String [] options = new String[]{"Keep current collection","Switch to query collection","Cancel"};
		int result = DialogUtils.showRememberable(SwtUtils.getDisplay().getActiveShell(), "Paste query", 
				"The pasted query contains a collection name that is different from the current collection.\n"
			    	+ "Would you like to keep the current collection or switch to the collection in the pasted query?",
			    	MessageType.INFORMATION.imageID, "ExportSourceComposite::pasteDifferentVersion2",options,1, 2);

		// Maps the chosen button index: 0 keeps the current collection, 1 switches to the pasted
		// one, and any other value cancels.
		switch(result) {
			case 0: return PasteCollectionChoice.KEEP;
			case 1: return PasteCollectionChoice.SWITCH;
	    	default: return PasteCollectionChoice.CANCEL;
		}
	}
}
