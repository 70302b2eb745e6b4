/*
 * A JFace dialog that asks how to copy or duplicate a collection whose target already exists. The
 * caller constructs it, passes source and target through setCollections, then opens it. The copy
 * mode combo drives a handler that swaps a stacked label and control below it: the documents
 * insertion mode for APPEND, a new name field for CREATE_NEW_TARGET, and nothing otherwise. Each
 * change refreshes the summary through initializeValues. okPressed copies the widget state into
 * fields, so the getters stay valid after the widgets are gone.
 */
package t3.utils.export;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.OpenConnection;
import app.utils.gui.EnumComboBox;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class CopyCollectionDialog extends BaseDialog
{
	private Composite summaryPanel;
	private Label sourceCollectionLabel;
	private Label targetCollectionLabel;

	private EnumComboBox<InsertionMode> documentsModeCombo;

	private String sourceConnectionName;
	private String sourceConnectionUri;
	private String sourceDatabase;
	private String sourceCollection;
	private String targetConnectionName;
	private String targetConnectionUri;
	private String targetDatabase;
	private String targetCollection = null;
	/**
	 * Target name shown in the summary in place of targetCollection. When it is empty, the
	 * existing target name is shown, as in APPEND and REPLACE_TARGET.
	 */
	private Optional<String> pendingTargetName = Optional.empty();

	/**
	 * These hold the dialog's result. They start from the constructor and field defaults, and
	 * okPressed overwrites them from the widgets. After Cancel they keep their starting values.
	 */
	private CopyMode copyMode;
	private InsertionMode documentsCopyMode = InsertionMode.OVERWRITE_EXISTING;
	private String targetName = "";
	private boolean showApplyAll;
	private String applyAllLabel =
			"Apply to all remaining name clashes";
	private final CopyStrategy operation;
	private boolean applyToAll = false;
	/**
	 * Nothing in this class writes these after the constructor. They set the initial state of the
	 * two checkboxes and are what isCopyIndexes and isCopyValidator return.
	 */
	boolean copyIndexes;
	boolean copyValidator;

	/**
	 * In the row below the copy mode combo, modeStack shows one label and nameStack shows one
	 * control. A null topControl shows neither.
	 */
	private StackLayout modeStack = null;
	private StackLayout nameStack = null;
	private Label documentsModeLabel = null;
	private EnumComboBox<CopyMode> copyModeCombo = null;
	private Label newNameLabel;
	private Text newNameText;
	private Button applyAllButton = null;
	private Label messageLabel;
	private Font titleFont = null;
	/**
	 * Stays null until createButtonsForButtonBar runs. The new-name modify listener relies on that
	 * null check.
	 */
	private Button okButton = null;

	public CopyCollectionDialog(Shell parentShell,
	                            String targetName,
	                            boolean showApplyAll,
	                            boolean copyIndexes,
	                            boolean copyValidator,
	                            CopyStrategy operation)
	{
		super(parentShell);
		this.targetName = targetName;
		this.showApplyAll = showApplyAll;
		this.copyIndexes = copyIndexes;
		this.operation = operation;
		// Starts from the operation's default mode. A later setCopyMode or createModeArea may
		// replace it.
		this.copyMode = operation.defaultCopyMode;
		this.copyValidator = copyValidator;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(this.operation == CopyStrategy.DUPLICATE ?
		                 "Duplicate Collection" :
		                 "Copy Collection");
	}

	/**
	 * Takes effect only before the dialog area is built. There, a mode the operation does not
	 * offer falls back to the operation's default.
	 */
	public void setCopyMode(CopyMode copyMode)
	{
		this.copyMode = copyMode;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite control = new Composite(parent, SWT.NONE);
		// Makes the dialog area at least 500 by 150 pixels and lets it grow in both directions.
		control.setLayoutData(GridDataBuilder.fillDefaults()
		                                     .align(SWT.FILL,
		                                            SWT.FILL)
		                                     .grab(true, true)
		                                     .minSize(500, 150)
		                                     .create());
		control.setLayout(GridLayoutBuilder.fillDefaults()
		                                   .numColumns(1)
		                                   .margins(10,
		                                            10)
		                                   .spacing(10,
		                                            10)
		                                   .create());

		// The summary must be built before the mode area, because the mode handler calls
		// initializeValues while the dialog area is still being created.
		createSummaryArea(control);
		createModeArea(control);

		// options for copying indexes and the document validator

		Button includeIndexesButton = new Button(control, SWT.CHECK);
		includeIndexesButton.setText("Copy indexes from the source collection");
		includeIndexesButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		includeIndexesButton.setSelection(copyIndexes);
		includeIndexesButton.addSelectionListener(new IncludeOptionListener(this, includeIndexesButton));

		Button copyValidatorButton = new Button(control, SWT.CHECK);
		copyValidatorButton.setText("Copy document validator from the source collection");
		copyValidatorButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// The validator checkbox is enabled only when copyValidator was true at construction. When
		// it was false, the box shows unchecked and cannot be turned on.
		copyValidatorButton.setEnabled(copyValidator);
		copyValidatorButton.setSelection(copyValidator);
		copyValidatorButton.addSelectionListener(new OptionToggleListener(this, copyValidatorButton));

		return control;
	}

	@Override
	protected void handleShellCloseEvent()
	{
		// titleFont is an SWT font made by this dialog, so it is disposed here and again when the
		// message label is disposed. It stays null when the label had no font data.
		if (this.titleFont != null) {
			this.titleFont.dispose();
		}

		super.handleShellCloseEvent();
	}

	protected void createSummaryArea(Composite parent)
	{
		this.summaryPanel = new Composite(parent, SWT.NONE);
		this.summaryPanel.setLayoutData(GridDataBuilder.fillDefaults()
		                                               .align(SWT.FILL,
		                                                      SWT.FILL)
		                                               .span(1, 1)
		                                               .grab(true, false)
		                                               .create());
		this.summaryPanel.setLayout(GridLayoutBuilder.fillDefaults()
		                                             .numColumns(1)
		                                             .extendedMargins(0, 0, 0, 0)
		                                             .create());

		// Placeholder text only; initializeValues replaces it as soon as the mode handler first
		// runs.
		this.messageLabel = new Label(this.summaryPanel, SWT.NONE);
		this.messageLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		this.messageLabel
				.setText("Target collection already exists");

		// Builds a bold font from the label's first FontData entry, keeping its name and height.
		// If the label has no font data, it keeps its own font.
		FontData[] fds = this.messageLabel.getFont().getFontData();
		if (fds.length > 0) {
			this.titleFont = new Font(Display.getDefault(), fds[0].getName(),
			                          fds[0].getHeight(), SWT.BOLD);
			this.messageLabel.setFont(this.titleFont);
			// Checks isDisposed first, because handleShellCloseEvent may already have disposed the
			// font.
			this.messageLabel.addDisposeListener(e -> {
				if (!this.titleFont.isDisposed()) {
					this.titleFont.dispose();
				}
			});
		}

		// A two-column grid of caption and value for the source and the target. The value labels
		// are filled in by initializeValues.
		Composite summary = new Composite(this.summaryPanel, SWT.NONE);
		summary.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).indent(0, 5).create());
		summary.setLayout(PopupShells.createZeroMarginLayout(2));
		Label sourceLabel = new Label(summary, SWT.NONE);
		sourceLabel.setText("Source Collection:");
		this.sourceCollectionLabel = new Label(summary, SWT.NONE);
		this.sourceCollectionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		Label targetLabel = new Label(summary, SWT.NONE);
		// For DUPLICATE the target row names only a database. This matches initializeValues, which
		// then formats it without a collection.
		targetLabel.setText(this.operation == CopyStrategy.DUPLICATE ?
		                    "Target Database:" :
		                    "Target Collection:");
		this.targetCollectionLabel = new Label(summary, SWT.NONE);
		this.targetCollectionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
	}

	private void createModeArea(Composite parent)
	{
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayout(PopupShells.createZeroMarginLayout(2));
		control.setLayoutData(GridDataBuilder.fillDefaults()
		                                     .align(SWT.FILL, SWT.FILL)
		                                     .grab(true, true)
		                                     .create());

		// The label and the filler are hidden and given zero height hints, so this first row of
		// the two-column grid takes no vertical space.
		Label newNameTargetLabel = new Label(control, SWT.NONE);
		newNameTargetLabel.setText("New Target Collection Name:");
		newNameTargetLabel.setVisible(false);
		newNameTargetLabel.setLayoutData(GridDataBuilder.swtDefaults().hint(-1, 0).create());

		Label filler = new Label(control, SWT.NONE);
		filler.setVisible(false);
		filler.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).hint(-1, 0).create());

		Label copyModeLabel = new Label(control, SWT.NONE);
		copyModeLabel.setText("Collections Copy Mode:");

		List<CopyMode> offeredCopyModes = this.operation.offeredCopyModes;
		// Example: if the preset mode is APPEND but the operation does not offer it, the combo
		// opens on the operation's default mode instead.
		if (!offeredCopyModes.contains(this.copyMode)) {
			this.copyMode = this.operation.defaultCopyMode;
		}

		this.copyModeCombo = new EnumComboBox<>(control,
		                                        offeredCopyModes,
		                                        this.copyMode,
		                                        CopyMode::toLongDescription);

		GridData gridData = GridDataBuilder.fillDefaults()
		                                   .align(GridData.FILL, GridData.FILL)
		                                   .grab(true,
		                                         false)
		                                   .create();
		this.copyModeCombo.setLayoutData(gridData);

		// These two cells form the row under the combo. Their StackLayouts let the mode handler
		// show a label in the left cell and a control in the right cell, or leave both empty.
		Composite labelComposite = new Composite(control, SWT.NONE);
		labelComposite.setLayoutData(GridDataBuilder.fillDefaults()
		                                            .align(GridData.FILL,
		                                                   GridData.CENTER)
		                                            .grab(false, false)
		                                            .create());
		Composite nameComposite = new Composite(control, SWT.NONE);
		nameComposite.setLayoutData(GridDataBuilder.fillDefaults()
		                                           .align(GridData.FILL, GridData.FILL)
		                                           .grab(true,
		                                                 false)
		                                           .create());

		this.modeStack = new StackLayout();
		this.nameStack = new StackLayout();

		labelComposite.setLayout(this.modeStack);
		nameComposite.setLayout(this.nameStack);

		this.documentsModeLabel = new Label(labelComposite, SWT.NONE);
		this.documentsModeLabel
				.setText("Documents Copy Mode:");

		// Offers five insertion modes and starts on documentsCopyMode, which is OVERWRITE_EXISTING
		// unless already changed.
		this.documentsModeCombo = new EnumComboBox<>(nameComposite,
		                                             Lists.newArrayList(InsertionMode.OVERWRITE_EXISTING,
		                                                                InsertionMode.ALWAYS_INSERT_WITH_NEW_ID,
		                                                                InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH,
		                                                                InsertionMode.SKIP,
		                                                                InsertionMode.ABORT),
		                                             this.documentsCopyMode,
		                                             InsertionMode::toLongDescription);
		this.newNameLabel = new Label(labelComposite, SWT.NONE);
		this.newNameLabel.setText("New Target Collection Name:");

		this.newNameText = (Text)WidgetFactory2.TEXT.create(nameComposite);
		// The OK button is created after the dialog area, so this listener does nothing during
		// construction. Once the button exists, OK is disabled while the new name is that of the
		// source collection in its own database on its own server.
		this.newNameText.addModifyListener(e -> {
			if (okButton != null) {
				// Example: the source is shop.orders on URI A, the target database is shop on URI
				// A, and the typed name is orders, so OK is disabled. Changing the name, the
				// database or the URI enables it.
				okButton.setEnabled(!newNameText.getText()
				                                .equals(this.sourceCollection)
				                    || !this.targetDatabase.equals(this.sourceDatabase)
				                    || !this.targetConnectionUri.equals(this.sourceConnectionUri));
				// Each edit also updates the target name shown in the summary.
				this.pendingTargetName = Optional.of(newNameText.getText());
				initializeValues();
			}
		});

		// While the OK button is still null, setting the text fires the listener without effect.
		// That is why pendingTargetName is set directly on the next line.
		this.newNameText.setText(this.targetName);
		this.pendingTargetName = Optional.of(this.targetName);

		Consumer<CopyMode> consumer = d -> {
			// APPEND resets the typed name to the initial targetName and clears pendingTargetName,
			// so the summary shows the existing targetCollection.
			if (d == CopyMode.APPEND) {
				this.modeStack.topControl = this.documentsModeLabel;
				this.nameStack.topControl = this.documentsModeCombo;
				this.newNameText.setText(this.targetName);
				this.pendingTargetName = Optional.empty();
				initializeValues();
			} else if (d == CopyMode.CREATE_NEW_TARGET) {
				this.modeStack.topControl = this.newNameLabel;
				this.nameStack.topControl = this.newNameText;
				this.newNameText.setFocus();
				this.pendingTargetName = Optional.of(this.newNameText.getText());
				initializeValues();
			} else if (d == CopyMode.REPLACE_TARGET) {
				this.pendingTargetName = Optional.empty();
				this.modeStack.topControl = null; // hide
				this.nameStack.topControl = null;
				initializeValues();
			} else {
				this.modeStack.topControl = null; // hide
				this.nameStack.topControl = null;
			}

			// Relays out the whole dialog area and its children. Without this, the new StackLayout
			// tops would not appear and the sizes would not be recomputed.
			control.getParent().layout(true, true);
		};

		this.copyModeCombo.addSelectionHandler(consumer);
		// Runs the handler once for the starting mode, so the stacks and the summary match it
		// before the dialog is shown.
		consumer.accept(this.copyMode); // initialize
	}

	/**
	 * Keeps only names and URIs as strings. Call it before opening: the summary formats these
	 * fields, and the OK check calls equals on targetDatabase and targetConnectionUri. getInfo and
	 * getUri are called on both connections.
	 */
	public void setCollections(OpenConnection sourceConnection,
	                           String sourceDatabase,
	                           String sourceCollection,
	                           OpenConnection targetConnection,
	                           String targetDatabase,
	                           String targetCollection)
	{
		this.sourceConnectionName = sourceConnection.getInfo().getName();
		this.sourceConnectionUri = sourceConnection.getUri();
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.targetConnectionName = targetConnection.getInfo().getName();
		this.targetConnectionUri = targetConnection.getUri();
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
	}

	@Override
	protected void initializeValues()
	{
		if (this.operation == CopyStrategy.DUPLICATE) {
			// Example: source "orders", target "orders", and "orders2" typed in CREATE_NEW_TARGET
			// mode gives "Copying 'orders' into 'orders2'". In APPEND mode the same case gives
			// "Copying 'orders' into 'orders'".
			this.messageLabel.setText(String.format("Duplicating '%s'",
			                                        this.sourceCollection));
		} else {
			this.messageLabel.setText(String.format("Copying '%s' into '%s'",
			                                        this.sourceCollection,
			                                        this.pendingTargetName
					                                        .orElse(this.targetCollection)));
		}
		this.sourceCollectionLabel.setText(String.format("%s.%s @ %s",
		                                                 this.sourceDatabase,
		                                                 this.sourceCollection,
		                                                 this.sourceConnectionName));

		this.sourceCollectionLabel.setToolTipText(this.sourceConnectionUri);

		if (this.operation != CopyStrategy.DUPLICATE) {
			this.targetCollectionLabel.setText(String.format("%s.%s @ %s",
			                                                 this.targetDatabase,
			                                                 this.pendingTargetName
					                                                 .orElse(this.targetCollection),
			                                                 this.targetConnectionName));
			this.targetCollectionLabel.setToolTipText(this.targetConnectionUri);
		} else {
			// In DUPLICATE mode pendingTargetName is ignored, so the target shows as "database @
			// connection" with no collection part.
			this.targetCollectionLabel.setText(String.format("%s @ %s",
			                                                 this.targetDatabase,
			                                                 this.targetConnectionName));
			this.targetCollectionLabel.setToolTipText(this.targetConnectionUri);
		}

		// Relays out the summary because the label texts change length.
		this.summaryPanel.layout(true, true);
	}

	protected String getApplyAllLabel()
	{
		return this.applyAllLabel;
	}

	/**
	 * Returns its argument unchanged. It affects the checkbox text only if called before the
	 * button bar is built.
	 */
	public String setApplyAllLabel(String label)
	{
		this.applyAllLabel = label;
		return label;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// optional "apply to all" checkbox followed by a horizontal filler
		if (this.showApplyAll) {
			((GridLayout) parent.getLayout()).numColumns += 2;
			((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
			// The two columns added above hold this checkbox and the filler. Because columns may
			// differ in width, the filler can take up the spare space and push the buttons to the
			// right.
			this.applyAllButton = new Button(parent, SWT.CHECK);
			this.applyAllButton.setText(getApplyAllLabel());
			Label horzFill = new Label(parent, SWT.NONE);
			horzFill.setLayoutData(GridDataBuilder.fillDefaults()
			                                      .align(SWT.FILL, SWT.FILL)
			                                      .grab(true, false)
			                                      .create());
		}

		// OK is the default button. Its label follows the operation, like the shell title.
		this.okButton = createButton(parent, IDialogConstants.OK_ID,
		                             this.operation != CopyStrategy.DUPLICATE ?
		                             "Copy Collection" :
		                             "Duplicate Collection",
		                             true);
		createButton(parent, IDialogConstants.CANCEL_ID,
		             IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		// With the checkbox present, the bar is stretched across the full width so the filler has
		// room to grow. Otherwise the bar keeps the default layout.
		if (this.showApplyAll) {
			Control buttonBar = super.createButtonBar(parent);
			buttonBar.setLayoutData(GridDataBuilder.fillDefaults()
			                                       .align(SWT.FILL, SWT.CENTER)
			                                       .grab(true, false)
			                                       .create());
			return buttonBar;
		}

		return super.createButtonBar(parent);
	}

	@Override
	protected void okPressed()
	{
		// Reads every widget before super.okPressed closes the dialog. targetName is read in every
		// mode, and in APPEND the field was already reset to the initial name.
		this.copyMode = this.copyModeCombo.getSelectedValue();
		this.documentsCopyMode = this.documentsModeCombo.getSelectedValue();
		this.targetName = this.newNameText.getText();

		if (this.applyAllButton != null) {
			// Without the checkbox, applyToAll stays false.
			this.applyToAll = this.applyAllButton.getSelection();
		}

		super.okPressed();
	}

	public InsertionMode getDocumentsCopyMode()
	{
		return this.documentsCopyMode;
	}

	public CopyMode getCopyMode()
	{
		return this.copyMode;
	}

	public String getTargetName()
	{
		return this.targetName;
	}

	public boolean isApplyToAll()
	{
		return this.applyToAll;
	}

	public boolean isCopyIndexes()
	{
		return copyIndexes;
	}

	public boolean isCopyValidator()
	{
		return this.copyValidator;
	}
}
