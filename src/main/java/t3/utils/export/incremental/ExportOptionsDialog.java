/*
 * Edits export defaults in a fixed-size JFace dialog with a general tab and an advanced tab. The
 * constructor copies values out of an ExportScope into fields, widget listeners write edits
 * straight back into those fields, and getSettings packs them into a new ExportScope. saveDefaults
 * writes the same fields to the ExportTab preference store. JFace builds the dialog area before
 * the button bar, so the path picker already exists when createButtonBar calls updateButtons.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.Feature;
import app.utils.Messages;
import app.utils.Platform;
import t3.utils.dataio.ExportPlaceholder;
import t3.utils.export.ExportScope;
import t3.utils.export.UpdatePolicy;
import app.utils.gui.FontKey;
import app.utils.gui.PlaceholderTextField;
import app.utils.gui.FontFactory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.FolderDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ExportOptionsDialog extends Dialog {

  /**
   * Platform-specific text listing the path restrictions, built once in the constructor by
   * buildPathRules.
   */
  final String pathRules;
  final boolean isNewExport;
  /**
   * Second condition for enabling OK and Set as default; it starts true and updateButtons combines
   * it with the path picker's validity.
   */
  boolean isEnabled = true;

  /**
   * Working copies of the constructor's settings. Listeners update only these fields, and both
   * saveDefaults and getSettings read them.
   */
  boolean disableCursorTimeout;
  private String defaultPath;
  String defaultFilePlaceholder;

  private String invalidCharReplacement;
  boolean showIncrementalExecution;
  boolean showDataMaskingIntegration;
  UpdatePolicy targetUpdateMode;

  /**
   * Its isValid result decides whether OK and Set as default can be pressed.
   */
  private PlaceholderTextField targetPathPicker;
  private Text invalidCharField;
  Button disableCursorTimeoutCheckbox;
  private Button setDefaultButton;
  private Button okButton;

  /**
   * Package-visible so listener classes in this package can reach it; moveCaretToEnd and
   * isValidFileName also read it.
   */
  Text fileNameText;

  /**
   * settings must be non-null because every value is read from it directly. targetUpdateMode must
   * also be non-null: createUpdateTargetRow switches on it and saveDefaults calls name() on it,
   * and both throw on null.
   */
  public ExportOptionsDialog(Shell parentShell, ExportScope settings, boolean isNewExport) {
    super(parentShell);
    this.pathRules = buildPathRules();
    this.isNewExport = isNewExport;

    // copy settings object
    disableCursorTimeout = settings.disableCursorTimeout;
    defaultPath = settings.getDefaultPath();
    defaultFilePlaceholder = settings.getDefaultFilePlaceholder();
    invalidCharReplacement = settings.invalidCharReplacement;
    showIncrementalExecution = settings.showIncrementalExecution;
    targetUpdateMode = settings.targetUpdateMode;
    showDataMaskingIntegration = settings.showDataMaskingIntegration;
  }

  /**
   * Wraps the standard OK/Cancel bar in a two-column composite. The left-aligned Set as default
   * button takes the first column and grabs the spare width, which pushes the standard buttons
   * right. The OK button exists only after super.createButtonBar, so getButton and the first
   * updateButtons call must follow it.
   */
  @Override
  protected Control createButtonBar(Composite parent) {
    Composite closeComposite = new Composite(parent, SWT.NONE);
    GridLayout layout = GridLayoutBuilder.create()
        .columns(2)
        .equalWidth(false)
        .margins(10, 0, 0, 0)
        .spacing(4, 4)
        .build();
    closeComposite.setLayout(layout);
    GridData layoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.BOTTOM)
        .grab(true, false)
        .build();
    closeComposite.setLayoutData(layoutData);

    setDefaultButton = new Button(closeComposite, SWT.PUSH);
    setDefaultButton.setText("Set as default");
    setDefaultButton.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.LEFT, SWT.CENTER)
        .grab(true, false)
        .build());
    setDefaultButton.addSelectionListener(new SetDefaultListener(this));

    super.createButtonBar(closeComposite);
    okButton = getButton(IDialogConstants.OK_ID);
    updateButtons();
    return closeComposite;
  }

  /**
   * Writes each working value under a fixed key and then saves the store; targetUpdateMode is
   * stored by its enum name. The flag showIncrementalExecution is stored under the key
   * showIncrementalExecutionOptions, not under its field name, so any code reading it back must
   * use that key.
   */
  final void saveDefaults() {
    PropertyStore d = PreferencesManager.getInstance().getStore("ExportTab");
    d.storeProperty("defaultPath", defaultPath);
    d.storeProperty("defaultFilePlaceholder", defaultFilePlaceholder);
    d.storeProperty("invalidCharReplacement", invalidCharReplacement);
    d.putBoolean("disableCursorTimeout", disableCursorTimeout);
    d.putBoolean("showIncrementalExecutionOptions", showIncrementalExecution);
    d.storeProperty("targetUpdateMode", targetUpdateMode.name());
    d.putBoolean("showDataMaskingIntegration", showDataMaskingIntegration);
    d.save();
  }

  /**
   * Sets the title and then delegates; the superclass builds the dialog area first and the button
   * bar second, the order that updateButtons depends on.
   */
  @Override
  protected Control createContents(Composite parent) {
    this.getShell().setText("Export settings");
    return super.createContents(parent);
  }

  /**
   * Replaces the default dialog area with a margin-free composite that fills the dialog and holds
   * the tabs.
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite dialogArea = new Composite(parent, SWT.NONE);
    GridLayout layout = GridLayoutBuilder.create()
        .margins(0, 0)
        .build();
    dialogArea.setLayout(layout);
    GridData layoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();
    dialogArea.setLayoutData(layoutData);
    createTabs(dialogArea);
    return dialogArea;
  }

  /**
   * The outer composite gets a width hint of 475 with the height left at -1, which matches the
   * minimum shell width set in configureShell. Each tab's content composite is created as a child
   * of the folder and attached with setControl.
   */
  private void createTabs(Composite parent) {
    Composite tabsComp = new Composite(parent, SWT.NONE);
    tabsComp.setLayout(GridLayoutBuilder.create()
        .margins(14, 14, 14, 0)
        .spacing(-1, 10)
        .build());
    GridData tabsCompLayoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .size(475, -1)
        .build();
    tabsComp.setLayoutData(tabsCompLayoutData);

    ControlTabFolder tabs = new ControlTabFolder(tabsComp, true);
    tabs.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build());

    CTabItem generalTabItem = new CTabItem(tabs, SWT.NONE);
    generalTabItem.setText("General export settings");
    generalTabItem.setControl(createGeneralTab(tabs));

    CTabItem advancedTabItem = new CTabItem(tabs, SWT.NONE);
    advancedTabItem.setText("Advanced features");
    advancedTabItem.setControl(createAdvancedTab(tabs));
  }

  /**
   * Rows stack in a single column, with separators before the reserved-character row and the
   * performance row.
   */
  private Composite createGeneralTab(Composite parent) {
    Composite generalTabComp = new Composite(parent, SWT.NONE);
    GridLayout generalTabLayout = GridLayoutBuilder.create()
        .margins(15, 15, 5, 25)
        .spacing(-1, 10)
        .build();
    generalTabComp.setLayout(generalTabLayout);
    GridData generalTabLayoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();
    generalTabComp.setLayoutData(generalTabLayoutData);

    createTargetFolderRow(generalTabComp);
    createFileNameRow(generalTabComp);
    createUpdateTargetRow(generalTabComp);
    SwtUtils.addSeparator(generalTabComp);
    createReplaceCharsRow(generalTabComp);
    SwtUtils.addSeparator(generalTabComp);
    createPerformanceRow(generalTabComp);
    return generalTabComp;
  }

  private void createTargetFolderRow(Composite parent) {
    Label targetFolderLabel = new Label(parent, SWT.NONE);
    targetFolderLabel.setText("Target folder for new export units");
    targetFolderLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    // Captured before any edit, so the third callback always returns the value the dialog opened
    // with.
    final String previousValue = defaultPath;
    // The first callback stores edited text into defaultPath. The second opens a folder browser at
    // the current defaultPath and updates the field only when a folder is chosen, returning null
    // on cancel.
    targetPathPicker = new PlaceholderTextField(parent,
        s -> defaultPath = (String) s,
        () -> {
          String path = new FolderDialog(getShell(), "Select Default Output Directory")
              .setInitialPath(defaultPath)
              .open();
          if (path != null) {
            defaultPath = path;
          }
          return path;
        },
        () -> previousValue);
    // The initial text is set before the listener is attached; after that, every text change
    // re-evaluates both buttons.
    targetPathPicker.setText(defaultPath);
    targetPathPicker.addTextListener(event -> updateButtons());
  }

  private void createFileNameRow(Composite parent) {
    Label fileNameLabel = new Label(parent, SWT.NONE);
    fileNameLabel.setText("File name for new file-based export units");
    fileNameLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    Label descriptionLabel = new Label(parent, SWT.WRAP);
    descriptionLabel.setText("New export units will use this as the default file name. By leaving this empty, Acme Desk will use the name of the source as the default instead.");
    GridData descriptionLayoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build();
    descriptionLabel.setLayoutData(descriptionLayoutData);

    Composite fileNameComposite = new Composite(parent, SWT.NONE);
    GridLayout fileNameLayout = GridLayoutBuilder.create()
        .margins(0, 0)
        .columns(3)
        .build();
    fileNameComposite.setLayout(fileNameLayout);
    fileNameComposite.setLayoutData(GridDataBuilder.create()
        .grab(true, false)
        .alignment(SWT.FILL, SWT.FILL)
        .build());

    // The modify listener is attached before the initial text is set, and SWT's setText fires a
    // modify event, so the listener also sees the starting value; a null placeholder leaves the
    // field empty.
    fileNameText = new Text(fileNameComposite, SWT.BORDER);
    fileNameText.setLayoutData(GridDataBuilder.createFlexible()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false).build());
    fileNameText.addModifyListener(new ResumeFieldModifyListener(this));
    if (defaultFilePlaceholder != null) {
      fileNameText.setText(defaultFilePlaceholder);
    }

    // Each menu item gets its own listener bound to this dialog. PlaceholderMenuListener receives
    // both the drop-down tool item and this menu.
    final Menu addPlaceholderMenu = new Menu(getShell());

    MenuItem l0 = new MenuItem(addPlaceholderMenu, SWT.NONE);
    l0.setText("Export source - " + ExportPlaceholder.EXPORT_SOURCE);
    l0.addSelectionListener(new InsertExportSourceListener(this));

    MenuItem l1 = new MenuItem(addPlaceholderMenu, SWT.NONE);
    l1.setText("Date and time - " + ExportPlaceholder.DATETIME);
    l1.addSelectionListener(new InsertDateTimeListener(this));

    MenuItem l3 = new MenuItem(addPlaceholderMenu, SWT.NONE);
    l3.setText("Date - " + ExportPlaceholder.DATE);
    l3.addSelectionListener(new InsertDateListener(this));

    MenuItem l4 = new MenuItem(addPlaceholderMenu, SWT.NONE);
    l4.setText("Time - " + ExportPlaceholder.TIME);
    l4.addSelectionListener(new InsertTimeListener(this));

    MenuItem l5 = new MenuItem(addPlaceholderMenu, SWT.NONE);
    l5.setText("Clear all");
    l5.addSelectionListener(new ClearTextListener(this));

    ToolBar menuToolBar = (ToolBar) WidgetFactory2.TOOLBAR.createToolBar(fileNameComposite);
    ToolItem addPlaceholderItem = new ToolItem(menuToolBar, SWT.DROP_DOWN);
    addPlaceholderItem.setImage(ImageRegistry.getImage(IconName.PlaceholderAdd));
    addPlaceholderItem.addSelectionListener(new PlaceholderMenuListener(this, addPlaceholderItem, addPlaceholderMenu));
  }

  /**
   * The three radio buttons share one parent composite, so SWT treats them as a single group. The
   * switch then checks the one button that matches targetUpdateMode, and a null mode throws there.
   */
  private void createUpdateTargetRow(Composite parent) {
    Label updateTargetLabel = new Label(parent, SWT.NONE);
    updateTargetLabel.setText("Update target path on source change");
    updateTargetLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    Composite updateTargetComposite = new Composite(parent, SWT.NONE);
    updateTargetComposite.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .spacing(-1, 5)
        .build());
    updateTargetComposite.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());

    Label descriptionLabel = new Label(updateTargetComposite, SWT.WRAP);
    descriptionLabel.setText("This option defines whether the target path of an export unit is automatically updated when its source is changed.");
    descriptionLabel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());

    Button alwaysAskButton = new Button(updateTargetComposite, SWT.RADIO);
    alwaysAskButton.setText("Always ask");
    alwaysAskButton.addSelectionListener(new AlwaysAskListener(this));

    Button updateButton = new Button(updateTargetComposite, SWT.RADIO);
    updateButton.setText("Always update target path");
    updateButton.addSelectionListener(new AlwaysUpdateListener(this));

    Button neverUpdateButton = new Button(updateTargetComposite, SWT.RADIO);
    neverUpdateButton.setText("Never update target path");
    neverUpdateButton.addSelectionListener(new NeverUpdateListener(this));

    switch (targetUpdateMode) {
      case ASK_NEXT_TIME:
        alwaysAskButton.setSelection(true);
        updateButton.setSelection(false);
        neverUpdateButton.setSelection(false);
        break;
      case ALWAYS_UPDATE:
        alwaysAskButton.setSelection(false);
        updateButton.setSelection(true);
        neverUpdateButton.setSelection(false);
        break;
      case NEVER_UPDATE:
        alwaysAskButton.setSelection(false);
        updateButton.setSelection(false);
        neverUpdateButton.setSelection(true);
        break;
    }
  }

  private void createReplaceCharsRow(Composite parent) {
    Label replaceInvalidCharsLabel = new Label(parent, SWT.NONE);
    replaceInvalidCharsLabel.setText("Replace OS reserved characters");
    replaceInvalidCharsLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    Composite invalidCharsComposite = new Composite(parent, SWT.NONE);
    invalidCharsComposite.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .spacing(-1, 5)
        .build());
    invalidCharsComposite.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());

    Label descriptionLabel = new Label(invalidCharsComposite, SWT.WRAP);
    descriptionLabel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());
    descriptionLabel.setText("Certain characters are reserved by the Operating System and may cause issues if present in the name of a file. "
        + AppInfo.getName()
        + " replaces them in database and collection names when exporting from Server, Database, Collections, Views, GridFS buckets or System collections with the following:");

    // setText requires a non-null invalidCharReplacement, since SWT rejects null text. The field
    // holds at most one character.
    invalidCharField = new Text(invalidCharsComposite, SWT.CENTER | SWT.BORDER);
    invalidCharField.setText(invalidCharReplacement);
    invalidCharField.setTextLimit(1);
    invalidCharField.setLayoutData(GridDataBuilder.create()
        .size(20, -1)
        .alignment(SWT.LEFT, SWT.FILL)
        .grab(false, false)
        .build());
    // Inserted text that Messages flags as invalid is refused before it reaches the field.
    // Deleting the character leaves invalidCharReplacement empty rather than restoring the old
    // value.
    invalidCharField.addVerifyListener(e -> e.doit = !Messages.containsInvalidChars(e.text));
    invalidCharField.addModifyListener(e -> invalidCharReplacement = invalidCharField.getText());
  }

  private void createPerformanceRow(Composite parent) {
    Label performanceLabel = new Label(parent, SWT.NONE);
    performanceLabel.setText("Export performance");
    performanceLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    Composite performanceComposite = new Composite(parent, SWT.NONE);
    performanceComposite.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .spacing(-1, 5)
        .build());
    performanceComposite.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());

    // The checkbox starts from disableCursorTimeout and is package-visible, so
    // DisableCursorTimeoutListener can reach it through the dialog.
    disableCursorTimeoutCheckbox = new Button(performanceComposite, SWT.CHECK);
    disableCursorTimeoutCheckbox.setText("Disable cursor timeout");
    disableCursorTimeoutCheckbox.setSelection(disableCursorTimeout);
    disableCursorTimeoutCheckbox.addSelectionListener(new DisableCursorTimeoutListener(this));

    Label descriptionLabel = new Label(performanceComposite, SWT.WRAP);
    descriptionLabel.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build());
    descriptionLabel.setText("This option ensures a cursor never times out in the middle of an export operation. Uncheck this if you encounter issues with zombie cursors after exporting.");
  }

  /**
   * Builds two sections, Data Masking and Incremental Execution, with a separator between them. If
   * the license lacks a section's feature, an info group with an icon and a sales contact link is
   * added under its heading. The radio buttons are still created either way and reflect the stored
   * flags.
   */
  private Composite createAdvancedTab(Composite parent) {
    Composite advancedTabComp = new Composite(parent, SWT.NONE);
    advancedTabComp.setLayout(GridLayoutBuilder.create()
        .margins(15, 15, 5, 25)
        .spacing(-1, 10)
        .build());
    advancedTabComp.setLayoutData(GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true).build());

    Composite dataMaskingComp = new Composite(advancedTabComp, SWT.NONE);
    dataMaskingComp.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .spacing(-1, 10)
        .build());
    GridData dataMaskingLayoutData = GridDataBuilder.createFlexible()
        .grab(true, false)
        .build();
    dataMaskingComp.setLayoutData(dataMaskingLayoutData);

    Label dataMaskingLabel = new Label(dataMaskingComp, SWT.NONE);
    dataMaskingLabel.setText("Data Masking integration");
    dataMaskingLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    if (!AppInfo.hasFeature(Feature.DATA_MASKING)) {
      Group notAvailableGroup = new Group(dataMaskingComp, SWT.NONE);
      notAvailableGroup.setLayout(GridLayoutBuilder.create().build());
      GridData layoutData = GridDataBuilder.createFlexible()
          .grab(true, false).build();
      notAvailableGroup.setLayoutData(layoutData);
      Label infoLabel = new Label(notAvailableGroup, SWT.NONE);
      infoLabel.setText("");
      Image infoImage = ImageRegistry.getImage(IconName.Info);
      infoLabel.setImage(infoImage);
      infoLabel.setLayoutData(GridDataBuilder.create()
          .alignment(SWT.FILL, SWT.TOP)
          .build());

      Link licenseInfoLink = new Link(notAvailableGroup, SWT.WRAP);
      licenseInfoLink.setText("Data masking is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " +
          ApplicationLinks.instance.getSalesEmail() + ".");
      SwtUtils.enableLinkBrowser(licenseInfoLink);
      licenseInfoLink.setLayoutData(GridDataBuilder.createFlexible()
          .alignment(SWT.FILL, SWT.BEGINNING)
          .grab(true, false).build());
    }

    Label panelLabel = new Label(dataMaskingComp, SWT.WRAP);
    panelLabel.setText("Show Data Masking panel for each export unit. Having it hidden will disable the feature.");
    panelLabel.setLayoutData(GridDataBuilder.createFlexible().grab(true, false).build());

    // Exactly one of each show/hide pair starts checked, because the second button is set from the
    // negated flag.
    Button showDataMaskingOptionsButton = new Button(dataMaskingComp, SWT.RADIO);
    showDataMaskingOptionsButton.setText("Show Data Masking options");
    showDataMaskingOptionsButton.setSelection(showDataMaskingIntegration);

    Button hideDataMaskingOptionsButton = new Button(dataMaskingComp, SWT.RADIO);
    hideDataMaskingOptionsButton.setText("Hide Data Masking options");
    hideDataMaskingOptionsButton.setSelection(!showDataMaskingIntegration);

    showDataMaskingOptionsButton.addSelectionListener(new SetFlagOnListener(this));
    hideDataMaskingOptionsButton.addSelectionListener(new SetFlagOffListener(this));

    SwtUtils.addSeparator(advancedTabComp);

    Composite incrExecComp = new Composite(advancedTabComp, SWT.NONE);
    incrExecComp.setLayout(GridLayoutBuilder.create()
        .margins(0, 0)
        .spacing(-1, 10)
        .build());
    // Only this section grabs vertical space, so any extra height in the tab goes below the last
    // radio buttons.
    GridData incrExecLayoutData = GridDataBuilder.createFlexible()
        .grab(true, true)
        .build();
    incrExecComp.setLayoutData(incrExecLayoutData);

    Label incrExecLabel = new Label(incrExecComp, SWT.NONE);
    incrExecLabel.setText("Incremental Execution");
    incrExecLabel.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

    if (!AppInfo.hasFeature(Feature.PYLO)) {
      Group notAvailableGroup = new Group(incrExecComp, SWT.NONE);
      notAvailableGroup.setLayout(GridLayoutBuilder.create().equalWidth(false).build());
      notAvailableGroup.setLayoutData(GridDataBuilder.create()
          .alignment(SWT.FILL, SWT.FILL)
          .grab(true, false).build());
      Label infoLabel = new Label(notAvailableGroup, SWT.NONE);
      infoLabel.setText("");
      Image infoImage = ImageRegistry.getImage(IconName.Info);
      infoLabel.setImage(infoImage);
      infoLabel.setLayoutData(GridDataBuilder.create()
          .alignment(SWT.FILL, SWT.TOP)
          .build());

      Link licenseInfoLink = new Link(notAvailableGroup, SWT.WRAP);
      licenseInfoLink.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " +
          ApplicationLinks.instance.getSalesEmail() + ".");
      SwtUtils.enableLinkBrowser(licenseInfoLink);
      licenseInfoLink.setLayoutData(GridDataBuilder.createFlexible()
          .alignment(SWT.FILL, SWT.BEGINNING)
          .grab(true, false).build());
    }

    Label descriptionLabel = new Label(incrExecComp, SWT.WRAP);
    GridData descriptionLayoutData = GridDataBuilder.create()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, false)
        .build();
    descriptionLabel.setText("Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
    descriptionLabel.setLayoutData(descriptionLayoutData);

    Button showIcExButton = new Button(incrExecComp, SWT.RADIO);
    showIcExButton.setText("Show Incremental Execution");
    showIcExButton.setSelection(showIncrementalExecution);
    Button hideIcExButton = new Button(incrExecComp, SWT.RADIO);
    hideIcExButton.setText("Hide Incremental Execution");
    hideIcExButton.setSelection(!showIncrementalExecution);

    showIcExButton.addSelectionListener(new ShowIncrementalListener(this));
    // Unlike the show listener, the hide listener is given both radio buttons of the pair.
    hideIcExButton.addSelectionListener(new HideIncrementalExecutionListener(this, hideIcExButton, showIcExButton));

    return advancedTabComp;
  }

  @Override
  protected boolean isResizable() {
    return false;
  }

  /**
   * This reflects every edit made while the dialog was open, because the fields are updated live.
   * Nothing in this class resets them when the dialog is cancelled.
   */
  public ExportScope getSettings() {
    return new ExportScope(defaultPath, invalidCharReplacement, disableCursorTimeout,
        defaultFilePlaceholder, showIncrementalExecution, targetUpdateMode, showDataMaskingIntegration);
  }

  /**
   * The minimum size is scaled from 475 by 675 through SwtUtils, so it keeps the 475 width used by
   * the tab composite.
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setMinimumSize(SwtUtils.scaleWidth(475), SwtUtils.scaleHeight(675));
  }

  /**
   * A selection at an offset equal to the text length collapses to a caret after the last
   * character; for example, text of length 8 puts the caret at offset 8.
   */
  final void moveCaretToEnd() {
    fileNameText.setSelection(fileNameText.getText().length());
  }

  /**
   * Returns false once the file name field is disposed, or when name is null. An empty name is
   * accepted, matching the label saying an empty name falls back to the source name. Any other
   * name fails if it is all whitespace, ends in a dot or a space, has characters that Messages
   * flags, or is a reserved name; for example, "report." fails on its trailing dot.
   */
  final boolean isValidFileName(String name) {
    if (SwtUtils.isDisposed(fileNameText) || name == null) {
      return false;
    }

    if (name.isEmpty()) {
      return true;
    }

    return !name.isBlank()
        && !name.endsWith(".")
        && !name.endsWith(" ")
        && !Messages.containsInvalidChars(name)
        && !Messages.isReservedName(name);
  }

  /**
   * Returns early while either button is disposed, so path text events never touch dead widgets.
   * Otherwise both buttons get the same state.
   */
  final void updateButtons() {
    if (SwtUtils.isDisposed(setDefaultButton) || SwtUtils.isDisposed(okButton)) {
      return;
    }

    setDefaultButton.setEnabled(targetPathPicker.isValid() && isEnabled);
    okButton.setEnabled(targetPathPicker.isValid() && isEnabled);
  }


  /**
   * On Windows the text gives four rules: the invalid characters, no trailing space or dot, not
   * only whitespace, and no reserved words. On other platforms it gives only the first and third,
   * with no trailing newline.
   */
  private String buildPathRules() {
    String invalid = Messages.getInvalidChars() + '\n';
    StringBuilder sb = new StringBuilder();
    if (Platform.isWindows()) {
      sb.append("The path can't contain any of the following characters: ");
      sb.append(invalid);
      sb.append("The path can't contain ended with space or dot\n");
      sb.append("The path can't consist of whitespace(s)\n");
      sb.append("The path can't contain any OS reserved words\n");
    } else {
      sb.append("The path can't contain any of the following characters: ");
      sb.append(invalid);
      sb.append("The path can't consist of whitespace(s)");
    }

    return sb.toString();
  }
}
