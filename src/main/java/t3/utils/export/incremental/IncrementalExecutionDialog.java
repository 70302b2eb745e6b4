/*
 * JFace dialog that turns incremental execution on or off for one unit. When it is on, the user
 * either starts fresh with a chosen resume field or picks one of the earlier resume points. The
 * constructor only stores the starting state. createDialogArea builds the unit section, then the
 * resume section, then syncs all widgets through setEnabledState, and only after that clears
 * initializing. updateOkButton allows OK when the unit is disabled or when a non-empty field name
 * is typed or chosen, and copies that name into fieldName. Callers read the outcome through
 * getFieldName, getResumePoint and isEnabled.
 */
package t3.utils.export.incremental;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import app.utils.gui.EnumComboBox;
import t3.utils.data.io.incremental.ResumePoint;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;

public class IncrementalExecutionDialog extends Dialog {
  /**
   * Starts with the caller's value and is then kept in step with the radio buttons by
   * setEnabledState.
   */
  private boolean enabled;
  /**
   * Stays true until createDialogArea finishes, so modify events fired while the field inputs get
   * their initial text do not run updateOkButton.
   */
  private boolean initializing = true;

  private Button disableButton;
  private Button enableButton;
  Text fieldText;
  Combo fieldCombo;
  /**
   * Rewritten by updateOkButton from the typed or chosen text, and by the point viewer from a
   * picked point's value.
   */
  String fieldName;
  /**
   * A null or invalid point makes the dialog open on the fresh-state choice with the field input
   * editable.
   */
  ResumePoint resumePoint;
  /**
   * Only the first point is checked for validity; if it is invalid, no point can be selected and
   * the viewer stays empty.
   */
  private Deque resumePoints;
  /**
   * When empty, a plain text field is shown; otherwise an editable combo lists these names.
   */
  private Set fieldNames;
  private Composite pointListPanel;
  private Composite resumeOptionsPanel;
  private Button freshStateButton;
  private Button selectPointButton;
  EnumComboBox pointViewer;
  /**
   * List of field types, filled and sorted by description once, when the class loads.
   */
  static final ArrayList supportedFieldTypes = new ArrayList();

  static {
    supportedFieldTypes.add(FieldType.STRING);
    supportedFieldTypes.add(FieldType.SYMBOL);
    supportedFieldTypes.add(FieldType.NUMBER);
    supportedFieldTypes.add(FieldType.NUMBER_INT);
    supportedFieldTypes.add(FieldType.NUMBER_LONG);
    supportedFieldTypes.add(FieldType.NUMBER_DECIMAL);
    supportedFieldTypes.add(FieldType.DATE);
    supportedFieldTypes.add(FieldType.TIMESTAMP);
    supportedFieldTypes.add(FieldType.OBJECT_ID);
    supportedFieldTypes.add(FieldType.BOOLEAN);
    supportedFieldTypes.add(FieldType.BINARY);
    supportedFieldTypes.add(FieldType.DBREF);
    supportedFieldTypes.sort(Comparator.comparing(FieldType::getDescription));
  }

  public IncrementalExecutionDialog(Shell parentShell, Set fieldNames, boolean enabled, String fieldName, ResumePoint resumePoint, Deque resumePoints) {
    super(parentShell);
    this.fieldNames = fieldNames;
    this.enabled = enabled;
    this.fieldName = fieldName;
    this.resumePoint = resumePoint;
    this.resumePoints = resumePoints;
  }

  /**
   * Sets the window title before the superclass builds the dialog area and the button bar.
   */
  @Override
  protected Control createContents(Composite composite) {
    getShell().setText("Incremental execution options");
    return super.createContents(composite);
  }

  /**
   * JFace creates the button bar after the dialog area, so the OK check made inside
   * setEnabledState during createDialogArea finds no button yet. This call applies the check once
   * OK exists.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    updateOkButton();
  }

  /**
   * The order matters here. setEnabledState touches widgets from both sections, so it runs only
   * after both are built. initializing is cleared last, so the text set up so far does not trigger
   * OK checks.
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite main = new Composite(parent, SWT.NONE);
    main.setLayout(GridLayoutBuilder.create().spacing(SWT.DEFAULT, 10).padding(15, 13).build());
    main.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grabExcess(true, true)
        .widthHint(475, SWT.DEFAULT)
        .build());

    buildUnitSection(main);
    SwtUtils.layoutChildren(main);
    buildResumeSection(main);
    SwtUtils.layoutChildren(parent);

    setEnabledState(enabled);
    initializing = false;
    return main;
  }

  private void buildUnitSection(Composite parent) {
    Composite panel = new Composite(parent, SWT.NONE);
    panel.setLayout(GridLayoutBuilder.create().padding(0, 0).spacing(SWT.DEFAULT, 10).build());
    panel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grabExcess(true, false)
        .build());

    Label sectionTitle = new Label(panel, SWT.NONE);
    sectionTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
    sectionTitle.setText("Unit configuration");

    disableButton = new Button(panel, SWT.RADIO);
    disableButton.setText("Disable incremental execution for this unit");
    enableButton = new Button(panel, SWT.RADIO);
    enableButton.setText("Enable incremental execution for this unit");

    disableButton.addSelectionListener(new DisableOptionListener(this));
    enableButton.addSelectionListener(new EnableOptionListener(this));
  }

  /**
   * Syncs the two unit radios and enables or disables the whole resume panel. When enabling, it
   * also picks the resume mode. With no valid resumePoint, fresh state is selected and the field
   * input is editable. With a valid one and a valid first stored point, select-point is chosen and
   * the field input is locked. Example: a valid resumePoint with an invalid first stored point
   * leaves neither radio selected and the field input disabled.
   */
  final void setEnabledState(boolean state) {
    disableButton.setSelection(!state);
    enableButton.setSelection(state);
    enabled = state;
    // Enables or disables every resume control first; the lines below then narrow that for the
    // select-point radio and the point viewer.
    SwtUtils.setEnabledRecursive(resumeOptionsPanel, state);

    // getFirst is reached only after this check, so a null or empty deque never throws here.
    boolean pointsAvailable = resumePoints != null && !resumePoints.isEmpty();
    selectPointButton.setEnabled(
        state
            && pointsAvailable
            && ((ResumePoint) resumePoints.getFirst()).isValid()
    );
    freshStateButton.setEnabled(state);
    if (enabled) {
      freshStateButton.setSelection(resumePoint == null || !resumePoint.isValid());
      if (fieldCombo != null)
        fieldCombo.setEnabled(resumePoint == null || !resumePoint.isValid());
      if (fieldText != null)
        fieldText.setEnabled(resumePoint == null || !resumePoint.isValid());
      selectPointButton.setSelection(resumePoint != null && resumePoint.isValid() && pointsAvailable
          && ((ResumePoint) resumePoints.getFirst()).isValid());
      pointViewer.setEnabled(pointsAvailable && ((ResumePoint) resumePoints.getFirst()).isValid());
    }
    updateOkButton();
  }

  /**
   * Places the fresh-state radio, field input, select-point radio and point viewer inside
   * resumeOptionsPanel, so setEnabledState can toggle them together. The section title stays
   * outside that panel.
   */
  private void buildResumeSection(Composite parent) {
    Label sectionTitle = new Label(parent, SWT.NONE);
    sectionTitle.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
    sectionTitle.setText("Resume point options");

    resumeOptionsPanel = new Composite(parent, SWT.NONE);
    resumeOptionsPanel.setLayout(GridLayoutBuilder.create().padding(0, 0).spacing(SWT.DEFAULT, 10).build());
    resumeOptionsPanel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grabExcess(true, false)
        .build());

    freshStateButton = new Button(resumeOptionsPanel, SWT.RADIO);
    freshStateButton.setText("Start from a fresh state");
    freshStateButton.addSelectionListener(new FreshStateListener(this));

    Composite down = new Composite(resumeOptionsPanel, SWT.NONE);
    down.setLayout(GridLayoutBuilder.create().padding(0, 0).spacing(5, 10).build());
    down.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .minimumSize(20, -1)
        .grabExcess(true, true)
        .build());
    Label description = new Label(down, SWT.WRAP);
    description.setText("Type the name of a unique and sortable field to use for incremental execution, or pick one of the automatically detected fields:");
    description.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grabExcess(true, false).build());

    // With no detected names, a free text field is prefilled with fieldName, or with "_id" when
    // fieldName is null or empty.
    if (fieldNames.isEmpty()) {
      fieldText = new Text(down, SWT.BORDER);
      fieldText.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grabExcess(true, false).build());
      if (com.google.common.base.Strings.isNullOrEmpty(fieldName))
        fieldText.setText("_id");
      else
        fieldText.setText(fieldName);
      fieldText.addModifyListener(e -> {
        if (initializing)
          return;
        updateOkButton();
      });
    } else {
      fieldCombo = new Combo(down, SWT.BORDER);
      fieldCombo.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grabExcess(true, false).build());
      List fieldNamesList = new ArrayList(fieldNames);
      fieldCombo.setItems((String[]) fieldNamesList.toArray(new String[0]));
      // With no field name, "_id" is selected if it is among the names. Otherwise indexOf gives
      // -1, which Combo.select ignores, leaving nothing selected. A known name is selected; an
      // unknown non-empty name is typed into the combo text.
      if (com.google.common.base.Strings.isNullOrEmpty(fieldName)) {
        fieldCombo.select(fieldNamesList.indexOf("_id"));
      } else if (fieldNames.contains(fieldName)) {
        fieldCombo.select(fieldNamesList.indexOf(fieldName));
      } else if (!com.google.common.base.Strings.isNullOrEmpty(fieldName)) {
        fieldCombo.setText(fieldName);
      }
      fieldCombo.addModifyListener(e -> {
        if (initializing)
          return;
        updateOkButton();
      });
    }

    selectPointButton = new Button(resumeOptionsPanel, SWT.RADIO);
    selectPointButton.setText("Select a resume point:");
    selectPointButton.addSelectionListener(new SelectResumePointListener(this));

    pointListPanel = new Composite(resumeOptionsPanel, SWT.NONE);
    pointListPanel.setLayout(GridLayoutBuilder.create().padding(0, 0).spacing(5, 10).build());
    pointListPanel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .minimumSize(20, -1)
        .grabExcess(true, true)
        .build());
    Label description2 = new Label(pointListPanel, SWT.WRAP);
    description2.setText("Select one of the previous resume points. Studio 3T will resume the next export from the document with the next greatest value.");
    description2.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grabExcess(true, false).build());
    pointViewer = new EnumComboBox(pointListPanel, (Function<ResumePoint, String>) ResumePoint::getLabel);
    pointViewer.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grabExcess(true, false).build());
    // The viewer is filled only when the first stored point is valid, and that point is
    // preselected.
    if (resumePoints != null && !resumePoints.isEmpty() && ((ResumePoint) resumePoints.getFirst()).isValid())
      pointViewer.setItems(new ArrayList(resumePoints), (ResumePoint) resumePoints.getFirst());

    // Picking a point copies its value into fieldName. A later text edit can overwrite that,
    // because updateOkButton copies the input text into fieldName.
    pointViewer.addValueListener((Consumer<ResumePoint>) point -> {
      fieldName = point.getValue();
      resumePoint = point;
    });
  }

  /**
   * getButton(0) is the OK button, since OK's id is 0. A disabled unit always allows OK. Otherwise
   * OK needs non-empty input text, and that text becomes fieldName. Example: clearing the text
   * field to "" disables OK and leaves fieldName at its last value.
   */
  private void updateOkButton() {
    Button okButton = getButton(0);
    if (SwtUtils.isUnavailable(okButton))
      return;
    if (disableButton.getSelection()) {
      okButton.setEnabled(true);
      return;
    }
    if (fieldText != null) {
      if (com.google.common.base.Strings.isNullOrEmpty(fieldText.getText())) {
        okButton.setEnabled(false);
      } else {
        fieldName = fieldText.getText();
        okButton.setEnabled(true);
      }
    } else if (fieldCombo != null) {
      if (com.google.common.base.Strings.isNullOrEmpty(fieldCombo.getText())) {
        okButton.setEnabled(false);
      } else {
        fieldName = fieldCombo.getText();
        okButton.setEnabled(true);
      }
    }
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * The 475 minimum width matches the width hint given to the main area, scaled through SwtUtils.
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setMinimumSize(SwtUtils.scaleWidth(475), SwtUtils.scaleHeight(400));
  }

  public String getFieldName() {
    return fieldName;
  }

  public ResumePoint getResumePoint() {
    return resumePoint;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
