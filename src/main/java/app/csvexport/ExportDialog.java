/*
 * Builds the dialog that sets how differences are exported as CSV: clipboard or file target, which
 * fields are exported and in what order, delimiter, quote and record separator through a preset or
 * custom values, and two flags. Listener classes in this package write straight into the dialog's
 * package-private fields. format stays null until a preset, quote or record separator change first
 * sets it. buildOptions reads delimiter, quoteChar, separator, the flags, the target and the
 * ticked field names into a CopyMode, so the widgets must already have been built by
 * createDialogArea.
 */
package app.csvexport;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ExportDialog extends TrayDialog {

	private Button fileRadio;
	private Button clipboardRadio;
	/**
	 * Mirrors which target radio is selected; only selectClipboardTarget and selectFileTarget
	 * change it.
	 */
	private boolean clipboardMode = true;

	private Composite fileTargetPanel;
	/**
	 * Package-private so BrowseFileListener can show a chosen path in it.
	 */
	Text filePathText;
	private ToolItem browseItem;
	/**
	 * Starts empty, but becomes the default Documents path once buildExportTarget fills the text
	 * field, because the modify listener keeps it in step with the text.
	 */
	String filePath = "";

	private final List fields;
	private FieldPanel fieldPanel;

	private static final String CUSTOM_PRESET = "Custom";
	/**
	 * Stays null until a preset, quote or record separator listener first builds it; the Other
	 * delimiter field then edits this instance.
	 */
	CSVFormat format;
	/**
	 * The delimiter, quote and separator start from CSVFormat.DEFAULT (comma, double quote, CRLF);
	 * buildOptions passes these values on, not format.
	 */
	char delimiter = CSVFormat.DEFAULT.getDelimiter();
	char quoteChar = CSVFormat.DEFAULT.getQuoteCharacter();
	String separator = CSVFormat.DEFAULT.getRecordSeparator();
	boolean escapeControlChars = true; // default value
	boolean leaveNullsEmpty = true; // default value

	/**
	 * Only stores the field list; no widget exists until JFace calls createDialogArea.
	 */
	public ExportDialog(Shell parentShell, List fields) {
		super(parentShell);
		this.fields = fields;
	}

	/**
	 * Wraps all sections in one composite that fills the dialog area and grabs the extra space
	 * both ways.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).create());
		buildContent(composite);
		return composite;
	}

	/**
	 * The order of the calls sets the top-to-bottom order of the sections; the last separator is
	 * added to the outer composite, after the content panel.
	 */
	private void buildContent(Composite composite) {
		Composite contentPanel = new Composite(composite, SWT.NONE);
		contentPanel.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(15, 15, 10, 6).spacing(-1, 15).create());
		contentPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		buildImageNote(contentPanel);
		buildExportTarget(contentPanel);
		SwtUtils.addSeparator(contentPanel);
		buildFieldPanel(contentPanel);
		SwtUtils.addSeparator(contentPanel);
		buildCsvFormat(contentPanel);
		SwtUtils.addSeparator(contentPanel);
		buildOtherOptions(contentPanel);

		SwtUtils.addSeparator(composite);
	}

	/**
	 * Shows an info icon next to a note on which documents the export can contain.
	 */
	private void buildImageNote(Composite composite) {
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Label imageLabel = new Label(panel, SWT.NONE);
		imageLabel.setImage(ImageRegistry.getImage(IconName.Info));

		Label textLabel = (Label) SwtUtils.createLabel(panel, false);
		textLabel.setText("Documents removed after execution of comparison job will not appear in the export differences.");

	}

	/**
	 * Builds the clipboard and file radios and the file path row with its browse button; ends in
	 * clipboard mode.
	 */
	private void buildExportTarget(Composite composite) {
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Label label = new Label(panel, SWT.NONE);
		label.setText("Export target");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		label.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());

		clipboardRadio = new Button(panel, SWT.RADIO);
		clipboardRadio.setText("Clipboard");
		clipboardRadio.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
		// The clipboard radio comes first and spans both columns; the file radio shares its row
		// with the path panel.
		clipboardRadio.addSelectionListener(new ClipboardSelectionListener(this));

		fileRadio = new Button(panel, SWT.RADIO);
		fileRadio.setText("File");
		fileRadio.setLayoutData(GridDataBuilder.swtDefaults().align(GridData.FILL, SWT.CENTER).create());
		fileRadio.addSelectionListener(new FileTargetListener(this));

		fileTargetPanel = new Composite(panel, SWT.NONE);
		fileTargetPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
		fileTargetPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		filePathText = (Text) WidgetFactory2.TEXT.create(fileTargetPanel);
		filePathText.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create());
		// The listener is registered before the initial text is set, so filePath picks up the
		// default path.
		filePathText.addModifyListener(event -> filePath = filePathText.getText());
		// With a home of /home/user this gives /home/user/Documents/differences.csv, using the
		// platform file separator.
		String initialPath = Paths.get(System.getProperty("user.home")).toString() + File.separator + "Documents" + File.separator + "differences.csv";
		filePathText.setText(initialPath);

		ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(fileTargetPanel);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
		browseItem = new ToolItem(toolBar, SWT.PUSH);
		browseItem.setImage(ImageRegistry.getImage(IconName.FilePicker));
		// The content panel is passed so the file dialog opens on its shell.
		browseItem.addSelectionListener(new BrowseFileListener(this, composite));

		// Starts in clipboard mode, which disables the path field and the browse button.
		selectClipboardTarget();
	}

	/**
	 * Both radios are set explicitly because calling setSelection on an SWT radio does not clear
	 * its siblings. The browse item is a ToolItem rather than a Control, so it is toggled
	 * directly.
	 */
	final void selectClipboardTarget() {
		clipboardRadio.setSelection(true);
		fileRadio.setSelection(false);
		SwtUtils.setEnabledRecursively(fileTargetPanel, false);
		browseItem.setEnabled(false);
		clipboardMode = true;
	}

	/**
	 * Mirror of selectClipboardTarget: it enables the path panel and the browse item and clears
	 * clipboardMode.
	 */
	final void selectFileTarget() {
		clipboardRadio.setSelection(false);
		fileRadio.setSelection(true);
		SwtUtils.setEnabledRecursively(fileTargetPanel, true);
		browseItem.setEnabled(true);
		clipboardMode = false;
	}

	/**
	 * Builds the preset combo and the delimiter, quote and record separator controls, and wires
	 * each of them to a listener that keeps the dialog's format fields in step.
	 */
	private void buildCsvFormat(Composite composite) {
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Label headerLabel = new Label(panel, SWT.NONE);
		headerLabel.setText("CSV format");
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		headerLabel.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());

		Label presetLabel = new Label(panel, SWT.NONE);
		presetLabel.setText("Preset:");
		presetLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).create());

		Combo presetCombo = (Combo) WidgetFactory2.COMBO.create(panel);
		presetCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).create());
		// "Custom" sits at index 0, followed by each predefined format name, so CSVFormat.valueOf
		// can parse any entry except Custom.
		presetCombo.add(CUSTOM_PRESET);
		CSVFormat.Predefined[] predefined = CSVFormat.Predefined.values();
		for (CSVFormat.Predefined f : predefined) {
			presetCombo.add(f.toString());
		}

		// default
		presetCombo.select(presetCombo.indexOf(CSVFormat.Predefined.Default.toString()));

		// The group has three columns: delimiter label, combo and Other panel, then quote label,
		// text and a filler, then the record separator row.
		Group otherPanel = new Group(panel, SWT.NONE);
		otherPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		otherPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(GridData.FILL, GridData.FILL).span(2, 1).create());

		Label delimiterLabel = new Label(otherPanel, SWT.NONE);
		delimiterLabel.setText("Delimiter:");
		delimiterLabel.setLayoutData(GridDataBuilder.fillDefaults().create());

		Combo delimiterCombo = (Combo) WidgetFactory2.COMBO.create(otherPanel);
		delimiterCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).create());

		// One item for each Delimiter description, with "Other" last; PresetSelectionListener
		// looks up "Other" by this exact text.
		for (Delimiter d : Delimiter.values()) {
			delimiterCombo.add(d.getDescription());
		}
		delimiterCombo.add("Other");

		// default
		delimiterCombo.select(delimiterCombo.indexOf(Delimiter.COMMA.getDescription()));

		// Hidden until a delimiter outside the Delimiter enum is in use; PresetSelectionListener
		// shows it and fills in the character.
		Composite delimiterTextPanel = new Composite(otherPanel, SWT.NONE);
		delimiterTextPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).margins(0, 0).create());
		delimiterTextPanel.setLayoutData(GridDataBuilder.fillDefaults().create());
		delimiterTextPanel.setVisible(false);
		SwtUtils.applyLayoutData(delimiterTextPanel, GridDataBuilder.fillDefaults().align(SWT.LEFT, GridData.FILL).hint(1, 20).create());

		// initially an invisible field
		Label textLabel = new Label(delimiterTextPanel, SWT.NONE);
		textLabel.setText("Other:");

		Text delimiterText = new Text(delimiterTextPanel, SWT.BORDER);
		delimiterText.setLayoutData(GridDataBuilder.fillDefaults().hint(30, -1).create());
		// DelimiterKeyListener applies the first character of this field to the format.
		delimiterText.addKeyListener(new DelimiterKeyListener(this, delimiterText));

		// The delimiter combo listener also gets the preset combo and the Other panel and field.
		delimiterCombo.addSelectionListener(new DelimiterComboListener(this, presetCombo, delimiterCombo, delimiterTextPanel, delimiterText));

		Label quoteLabel = new Label(otherPanel, SWT.NONE);
		quoteLabel.setText("Encapsulate complex values with:");
		quoteLabel.setLayoutData(GridDataBuilder.fillDefaults().create());

		Text quoteText = new Text(otherPanel, SWT.BORDER);
		quoteText.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).create());
		quoteText.setText(CSVFormat.DEFAULT.getQuoteCharacter().toString());
		// QuoteKeyListener applies the first character of this field as the quote and switches the
		// preset to Custom.
		quoteText.addKeyListener(new QuoteKeyListener(this, presetCombo, quoteText));

		// An empty cell that completes the quote row of the three-column grid, so the record
		// separator label starts a new row.
		Label filler = new Label(otherPanel, SWT.NONE);

		Label recordSeparatorLabel = new Label(otherPanel, SWT.NONE);
		recordSeparatorLabel.setText("Record separator:");
		recordSeparatorLabel.setLayoutData(GridDataBuilder.fillDefaults().create());

		// WINDOWS_LF is the default, matching the CRLF separator of CSVFormat.DEFAULT.
		EnumComboBox recordSeparatorPicker = new EnumComboBox(otherPanel, Arrays.asList(RecordSeparator.values()), RecordSeparator.WINDOWS_LF,
			(Function<RecordSeparator, String>) RecordSeparator::getDescription);
		recordSeparatorPicker.onSelection((Consumer<RecordSeparator>) recSep -> {
			// With no format yet, the format of the selected preset is used as the base before the
			// separator is changed.
			if (format == null)
				format = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
			// Any separator choice turns the preset into Custom, and the dialog's separator field
			// is updated along with format.
			presetCombo.select(presetCombo.indexOf(CUSTOM_PRESET));
			format = format.withRecordSeparator(recSep.getSeparator());
			separator = recSep.getSeparator();
		});

		// Registered last, because the listener needs every control created above, including the
		// record separator picker.
		presetCombo.addSelectionListener(new PresetSelectionListener(this, presetCombo, delimiterText, delimiterCombo, delimiterTextPanel, quoteText, recordSeparatorPicker));
	}

	/**
	 * The checkboxes start from the dialog's flag fields, so their defaults are set in one place.
	 */
	private void buildOtherOptions(Composite composite) {
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

		Label headerLabel = new Label(panel, SWT.NONE);
		headerLabel.setText("Other options");
		headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Button escapeCharsButton = new Button(panel, SWT.CHECK);
		escapeCharsButton.setText("Escape control characters in strings (with \\)");
		escapeCharsButton.setLayoutData(GridDataBuilder.fillDefaults().create());
		escapeCharsButton.setSelection(this.escapeControlChars);
		escapeCharsButton.addSelectionListener(new EscapeSelectionListener(this, escapeCharsButton));

		Button leaveNullsEmptyButton = new Button(panel, SWT.CHECK);
		leaveNullsEmptyButton.setText("Leave null fields empty");
		leaveNullsEmptyButton.setLayoutData(GridDataBuilder.fillDefaults().create());
		leaveNullsEmptyButton.setSelection(this.leaveNullsEmpty);
		leaveNullsEmptyButton.addSelectionListener(new LeaveNullsListener(this, leaveNullsEmptyButton));
	}

	/**
	 * fieldPanel is assigned here, and buildOptions relies on it, so options can only be built
	 * after the dialog area exists.
	 */
	private void buildFieldPanel(Composite composite) {
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.swtDefaults().create());
		panel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());

		fieldPanel = new FieldPanel(panel, fields);
	}

	/**
	 * Relabels the OK button as Export; the null check covers a button bar that has no OK button.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.setText("Export");
		}
		return control;
	}

	/**
	 * Sets the window title.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Export differences");
	}

	/**
	 * Keeps the height JFace computes but fixes the width to 600 units, scaled by SwtUtils.scale.
	 */
	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		size.x = SwtUtils.scale(600);
		return size;
	}

	/**
	 * Centres the dialog on its parent: for parent bounds x 100, y 50, 1000 by 800 and a 600 by
	 * 400 dialog, the location is (300, 250).
	 */
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell parent = getParentShell();
		Rectangle parentBounds = parent.getBounds();
		int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
		int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
		return new Point(x, y);
	}

	/**
	 * Uses the separate delimiter, quoteChar and separator fields and the ticked names from the
	 * field panel.
	 */
	public CopyMode buildOptions() {
		return new CopyMode(clipboardMode, filePath, fieldPanel.getTickedFieldNames(), delimiter, quoteChar, separator, escapeControlChars, leaveNullsEmpty);
	}
}
