/*
 * Builds the preferences form where the user picks which shell executable runs, an optional
 * mongorc.js file, and two defaults for new tabs. It exposes getters and setters that a caller
 * uses to load and store those values. The constructor lays out three groups. Listener classes in
 * this package reach the package-private widget fields to switch dependent controls on and off.
 * Labels for the bundled shells start without a version; a background thread queries each bundled
 * shell and posts the finished label back to the UI thread. Whether a control is enabled depends
 * on both the panel-wide flag and the selection that governs it, and setEnabled recomputes that
 * combination.
 */
package t3.utils.connman.intellishell;

import com.google.common.base.Strings;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.command.MongoShell;
import app.utils.NamedThread;
import app.utils.Platform;
import app.utils.TriState;
import t3.utils.connman.version.MongoToolVersion;
import t3.utils.exec.BundledShell;
import t3.utils.exec.OnPathLocator;
import t3.utils.exec.ShellLocator;
import t3.utils.exec.ShellResolver;
import t3.utils.exec.ShellVersion;
import t3.utils.exec.UserSpecifiedShell;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Panel used to manage IntelliShell preferences.
 */
public class IntelliShellPreferencesPanel extends Composite {

  Button mongoButton;
  /**
   * Variant that is reported and resolved while the legacy bundled 'mongo' radio is selected.
   */
  private final ShellVersion mongoVariant = ShellVersion.V50;
  Button mongoshButton;
  /**
   * Variant that is reported and resolved for the bundled 'mongosh' radio.
   */
  private final ShellVersion mongoshVariant = ShellVersion.VSH;
  Button customPathButton;
  private ToolItem customPathPickerItem;
  private ToolBar customPathToolBar;
  Button pathButton;
  ToolBar mongorcToolBar;
  Text customPathText;
  Text mongorcPathText;
  Button mongorcCheckbox;
  private CheckboxField autoExecuteField;
  private Button disableQueryAssistButton;
  /**
   * These two hint bars are created only when bundled shells are unavailable, so they stay null
   * otherwise and setEnabled checks for null.
   */
  private ToolBar mongoshUnavailableBar;
  private ToolBar mongoUnavailableBar;
  /**
   * Always created, unlike the two bars above, so setEnabled uses it without a null check.
   */
  private ToolBar pathHintBar;

  public IntelliShellPreferencesPanel(Composite parent) {
    super(parent, SWT.NONE);
    initLayout();
  }

  private void initLayout() {
    setLayout(GridLayoutBuilder.builder().build());
    setLayoutData(GridDataBuilder.fill().align(4, 4).grab(true, true).build());

    // Creation order fixes the order in which the three groups are added to this composite.
    createExecutableGroup();
    createMongorcGroup();
    createAutoExecuteGroup();
  }

  private void createAutoExecuteGroup() {
    final var queryGroup = new Composite(this, SWT.NONE);
    queryGroup.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(0, 20).build());
    queryGroup.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    autoExecuteField = new CheckboxField(queryGroup);
    autoExecuteField.getButton()
        .setText("Automatically execute the default query when opening a new IntelliShell tab");

    disableQueryAssistButton = new Button(queryGroup, SWT.CHECK);
    disableQueryAssistButton.setText("Disable Query Assist by default for new IntelliShell tabs");
  }


  private void createMongorcGroup() {
    final var mongorcGroup = new Composite(this, SWT.NONE);
    mongorcGroup.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(5, 10).columns(4).build());
    mongorcGroup.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    mongorcCheckbox = new Button(mongorcGroup, SWT.CHECK);
    mongorcCheckbox.setLayoutData(GridDataBuilder.plain().span(4, 1).build());
    mongorcCheckbox.setText("Use the following mongorc.js file");

    mongorcPathText = WidgetFactory2.TEXT.create(mongorcGroup);
    mongorcPathText.setLayoutData(GridDataBuilder.fill().grab(true, false).span(3, 1).build());

    mongorcToolBar = WidgetFactory2.TOOLBAR.create(mongorcGroup);
    mongorcToolBar.setLayoutData(GridDataBuilder.fill().build());
    final var mongorcToolItem = new ToolItem(mongorcToolBar, SWT.PUSH);
    mongorcToolItem.setImage(ImageRegistry.get(IconName.FilePicker));
    mongorcToolItem.addSelectionListener(new MongorcPickerListener(this));
    // The picker starts disabled because the checkbox starts cleared; MongorcToggleListener
    // enables and disables the field and toolbar together.
    mongorcToolBar.setEnabled(false);

    mongorcCheckbox.addSelectionListener(new MongorcToggleListener(this, mongorcToolItem));
    mongorcCheckbox.setSelection(false);
    mongorcPathText.setEnabled(false);

    // ToolItem.isEnabled also reflects the disabled toolbar, so on Linux this swaps in a greyed
    // icon from the start.
    updatePickerIcon(mongorcToolItem);
  }

  private void createExecutableGroup() {
    final Composite executableGroup = new Composite(this, SWT.NONE);
    executableGroup.setLayout(GridLayoutBuilder.builder().margins(5, 5).spacing(2, 5).columns(4).build());
    executableGroup.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

    mongoshButton = new Button(executableGroup, SWT.RADIO);
    // The label first shows no version; the asynchronous refresh below replaces it once the
    // bundled shell reports its version.
    mongoshButton.setText(describeBundledExecutable("mongosh", ""));
    refreshMongoshVersionAsync();
    mongoshButton.addSelectionListener(new MongoshOptionListener(this));
    mongoshButton.setLayoutData(GridDataBuilder.plain().span(4, 1).build());

    // Without bundled shells, each bundled radio shrinks to one of the four columns and a hint bar
    // fills the other three. With bundled shells, the radio spans the whole row with a top offset
    // of 7 on Linux and 2 elsewhere.
    final var mongoshAvailable = ShellResolver.isBundledAvailable();
    if (!mongoshAvailable) {
      mongoshButton.setEnabled(false);
      mongoshButton.setLayoutData(GridDataBuilder.plain().span(1, 1).build());
      mongoshUnavailableBar = SwtUtils.createHintBar(executableGroup,
          "This option is only available in versions of Studio 3T with bundled MongoDB Shells.",
          200);
      mongoshUnavailableBar.setLayoutData(GridDataBuilder.fill()
          .align(SWT.LEFT, SWT.CENTER)
          .span(3, 1)
          .grab(false, false)
          .build());
    } else {
      mongoshButton.setLayoutData(GridDataBuilder.plain()
          .offset(0, Platform.isLinux() ? 7 : 2)
          .span(4, 1)
          .build());
    }

    mongoButton = new Button(executableGroup, SWT.RADIO);
    mongoButton.setText(describeBundledExecutable("mongo", ""));
    refreshMongoVersionAsync();
    mongoButton.addSelectionListener(new MongoOptionListener(this));
    if (!mongoshAvailable) {
      mongoButton.setEnabled(false);
      mongoButton.setLayoutData(GridDataBuilder.plain().span(1, 1).build());
      mongoUnavailableBar = SwtUtils.createHintBar(executableGroup,
          "This option is only available in versions of Studio 3T with bundled MongoDB Shells.",
          200);
      mongoUnavailableBar.setLayoutData(GridDataBuilder.fill()
          .align(SWT.LEFT, SWT.CENTER)
          .span(3, 1)
          .grab(false, false)
          .build());
    } else {
      mongoButton.setLayoutData(GridDataBuilder.plain()
          .offset(0, Platform.isLinux() ? 7 : 2)
          .span(4, 1)
          .build());
    }

    pathButton = new Button(executableGroup, SWT.RADIO);
    if (!mongoshAvailable) {
      // Spans two columns so the hint bar created next shares the row. Without bundled shells it
      // gets a negative offset instead: -7 on Linux, -2 elsewhere.
      pathButton.setLayoutData(GridDataBuilder.plain().offset(0, Platform.isLinux() ? -7 : -2).span(2, 1).build());
    } else {
      pathButton.setLayoutData(GridDataBuilder.plain().span(2, 1).build());
    }
    pathButton.setText("Use the 'mongo' or 'mongosh' executable found on the 'PATH' environment variable");
    pathButton.addSelectionListener(new PathOptionListener(this));
    pathHintBar = SwtUtils.createHintBar(executableGroup,
        "This option will look for a 'mongo' executable defined in the system PATH. "
            + "If not found, it will look for a 'mongosh' executable instead.",
        200);
    if (!mongoshAvailable && Platform.isLinux()) {
      pathHintBar.setLayoutData(GridDataBuilder.fill().offset(0, -5).build());
    }

    customPathButton = new Button(executableGroup, SWT.RADIO);
    customPathButton.setLayoutData(GridDataBuilder.plain().span(4, 1).build());
    customPathButton.setText("Use the following 'mongo' or 'mongosh' (starting from 1.1.1) executable:");

    // Nested two-column composite that keeps the text field and its picker on one row spanning all
    // four outer columns.
    final var executablePathGroup = new Composite(executableGroup, SWT.NONE);
    executablePathGroup.setLayout(GridLayoutBuilder.builder()
        .margins(0, Platform.isLinux() ? 7 : 2)
        .spacing(5, -1)
        .columns(2)
        .build());
    executablePathGroup.setLayoutData(GridDataBuilder.fill().span(4, 1).grab(true, false).build());

    customPathText = WidgetFactory2.TEXT.create(executablePathGroup);
    customPathText.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    // The field and picker start disabled; setCustomPathEnabled turns them on, called from
    // CustomPathOptionListener or from setSelectedShell for a user-specified shell.
    customPathText.setEnabled(false);
    customPathButton.addSelectionListener(new CustomPathOptionListener(this));

    customPathToolBar = WidgetFactory2.TOOLBAR.create(executablePathGroup);
    customPathToolBar.setLayoutData(GridDataBuilder.fill().build());
    customPathPickerItem = new ToolItem(customPathToolBar, SWT.PUSH);
    customPathPickerItem.setImage(ImageRegistry.get(IconName.FilePicker));
    customPathPickerItem.addSelectionListener(new ExecutablePickerListener(this));
    customPathToolBar.setEnabled(false);
  }


  /**
   * Example: ("mongosh", "version 1.2.3") yields "Use the 'mongosh' executable (ver. 1.2.3) "
   * followed by the fixed suffix. A null or empty version leaves out the parenthesised part
   * entirely, and only the first "version " is stripped.
   */
  private String describeBundledExecutable(String executable, String version) {
    final var versionText = Strings.isNullOrEmpty(version) ? "" : "(ver. " + version.replaceFirst("version ", "") + ") ";
    final var suffix = "bundled with Studio 3T";
    return "Use the '" + executable + "' executable " + versionText + suffix;
  }

  /**
   * Used by the radio listeners, resetSelection, setSelectedShell and setEnabled. The icon update
   * has to come after the toolbar change because it reads the item's effective enabled state.
   */
  final void setCustomPathEnabled(boolean enabled) {
    customPathText.setEnabled(enabled);
    customPathToolBar.setEnabled(enabled);
    updatePickerIcon(customPathPickerItem);
  }

  /**
   * Has an effect only on Linux. A disabled item that has an image gets a greyed copy of that
   * image. In every other case the stock picker icon is set, which also replaces an earlier greyed
   * copy.
   */
  final void updatePickerIcon(ToolItem pickerItem) {
    if (Platform.isLinux()) {
      if (!pickerItem.isEnabled() && pickerItem.getImage() != null) {
        pickerItem.setImage(SwtUtils.toDisabledImage(pickerItem.getImage()));
      } else {
        pickerItem.setImage(ImageRegistry.get(IconName.FilePicker));
      }
    }
  }

  /**
   * The version probe runs off the UI thread. The label change is posted back to it because SWT
   * widgets may only be accessed from the UI thread.
   */
  final void refreshMongoVersionAsync() {
    new NamedThread(() -> {
      final var versionLabel = fetchVersionLabel(mongoVariant);
      SwtUtils.runOnUiThread(() -> updateShellLabel("mongo", versionLabel));
    }, "IntelliShellPreferences::updateMongoVersion").start();
  }

  final void refreshMongoshVersionAsync() {
    new NamedThread(() -> {
      final var versionLabel = fetchVersionLabel(mongoshVariant);
      SwtUtils.runOnUiThread(() -> updateShellLabel("mongosh", versionLabel));
    }, "IntelliShellPreferences::updateMongoshVersion").start();
  }

  /**
   * Any exception from resolving or probing the shell is logged at debug level and produces null,
   * which describeBundledExecutable shows as a label with no version.
   */
  private String fetchVersionLabel(ShellVersion variant) {
    MongoToolVersion mongoToolVersion = null;
    try {
      mongoToolVersion = MongoShell.fromTool(ShellResolver.bundledShell(variant)).getToolVersion();
    } catch (Exception ex) {
      Logger.debug(ex);
    }
    return mongoToolVersion == null ? null : mongoToolVersion.toFullString();
  }

  /**
   * Returns the legacy variant only while the mongo radio is selected; every other choice,
   * including PATH lookup and custom path, reports the mongosh variant.
   */
  public ShellVersion getSelectedVersionVariant() {
    if (mongoButton.getSelection()) {
      return mongoVariant;
    } else {
      return mongoshVariant;
    }
  }

  /**
   * Clears every choice first because setSelection on an SWT radio does not deselect its siblings.
   * A bundled shell then picks mongo or mongosh by its legacy flag. Any other locator type, or
   * null, which fails every instanceof check, falls back to mongosh.
   */
  public void setSelectedShell(ShellLocator shell) {
    resetSelection();
    if (shell instanceof BundledShell) {
      if (((BundledShell) shell).isLegacyShell()) {
        mongoButton.setSelection(true);
      } else {
        mongoshButton.setSelection(true);
      }
    } else if (shell instanceof OnPathLocator) {
      pathButton.setSelection(true);
    } else if (shell instanceof UserSpecifiedShell) {
      customPathButton.setSelection(true);
      // Enables the field and picker before the configured path is written into the field.
      setCustomPathEnabled(true);
      customPathText.setText(shell.getConfiguredPath());
    } else {
      mongoshButton.setSelection(true);
    }
  }

  /**
   * Also empties and disables the custom path controls, so only the user-specified branch of
   * setSelectedShell turns them back on.
   */
  private void resetSelection() {
    mongoButton.setSelection(false);
    mongoshButton.setSelection(false);
    pathButton.setSelection(false);
    customPathButton.setSelection(false);
    mongoshButton.setSelection(false);
    customPathText.setText("");
    setCustomPathEnabled(false);
  }

  /**
   * Maps the selected radio to a locator, checking the radios in the order mongo, mongosh, PATH
   * lookup, custom path. If none is selected it returns null, which callers have to handle.
   */
  public ShellLocator getSelectedShell() {
    if (mongoButton.getSelection()) {
      return ShellResolver.bundledShell(mongoVariant);
    } else if (mongoshButton.getSelection()) {
      return ShellResolver.bundledShell(mongoshVariant);
    } else if (pathButton.getSelection()) {
      return ShellResolver.defaultShell();
    } else if (customPathButton.getSelection()) {
      // The field text goes to the resolver exactly as typed, even when it is empty.
      return ShellResolver.userShell(customPathText.getText());
    } else {
      return null;
    }
  }


  /**
   * Has no effect once the field is disposed; the getter below returns null in that case.
   */
  public void setAutoExecute(Boolean run) {
    if (SwtUtils.isAlive(autoExecuteField)) {
      autoExecuteField.setState(TriState.fromBoolean(run));
    }
  }

  public Boolean getAutoExecute() {
    if (SwtUtils.isAlive(autoExecuteField)) {
      return autoExecuteField.getValue().toBoolean();
    }
    return null;
  }

  /**
   * The checkbox stores the inverse: checked means assist is disabled. Example:
   * setQueryAssistEnabled(true) clears it and isQueryAssistEnabled then returns true. After
   * disposal the getter defaults to true.
   */
  public void setQueryAssistEnabled(boolean assistEnabled) {
    if (SwtUtils.isAlive(disableQueryAssistButton)) {
      disableQueryAssistButton.setSelection(!assistEnabled);
    }
  }

  public boolean isQueryAssistEnabled() {
    if (SwtUtils.isAlive(disableQueryAssistButton)) {
      return !disableQueryAssistButton.getSelection();
    }
    return true;
  }

  /**
   * The path field and picker follow both the checkbox and the panel's own enabled state, so
   * checking the box on a disabled panel leaves them disabled.
   */
  public void setMongorcEnabled(boolean enabled) {
    if (!SwtUtils.isDisposed(mongorcCheckbox)) {
      mongorcCheckbox.setSelection(enabled);
      mongorcPathText.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
      mongorcToolBar.setEnabled(mongorcCheckbox.getSelection() && isEnabled());
    }
  }

  public void setMongorcPath(String path) {
    if (!SwtUtils.isDisposed(mongorcPathText)) {
      mongorcPathText.setText(path);
    }
  }

  public String getMongorcPath() {
    if (!SwtUtils.isDisposed(mongorcPathText)) {
      return mongorcPathText.getText();
    }
    return null;
  }

  /**
   * True only when the box is checked and the path is non-empty. A checked box with an empty path
   * counts as not configured, and so does a disposed widget.
   */
  public boolean isMongorcConfigured() {
    if (!SwtUtils.isDisposed(mongorcCheckbox) && !SwtUtils.isDisposed(mongorcPathText)) {
      final boolean useCustom = mongorcCheckbox.getSelection();
      final String path = getMongorcPath();
      return useCustom && !Strings.isNullOrEmpty(path);
    } else {
      return false;
    }
  }

  /**
   * Runs on the UI thread after the background probe. The panel may have been disposed in the
   * meantime, hence the checks. Laying out the button's parent again lets the longer label take
   * its full width.
   */
  private void updateShellLabel(String shell, String versionLabel) {
    if (!SwtUtils.isDisposed(this)) {
      if (shell.equals("mongosh") && !SwtUtils.isDisposed(mongoshButton)) {
        mongoshButton.setText(describeBundledExecutable(shell, versionLabel));
      } else if (shell.equals("mongo") && !SwtUtils.isDisposed(mongoButton)) {
        mongoButton.setText(describeBundledExecutable(shell, versionLabel));
      }
      mongoButton.getParent().layout(true, true);
    }
  }

  /**
   * Sets each control explicitly, combining the panel-wide flag with the selection that governs
   * that control.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    // The bundled radios stay disabled while bundled shells are unavailable, whatever the flag
    // says.
    final boolean availableBundled = ShellResolver.isBundledAvailable();

    mongoshButton.setEnabled(availableBundled && enabled);
    mongoButton.setEnabled(availableBundled && enabled);

    customPathButton.setEnabled(enabled);
    // The custom path field and picker are enabled only if the panel is enabled and the custom
    // radio is selected; the picker icon is refreshed through setCustomPathEnabled.
    setCustomPathEnabled(customPathButton.getSelection() && enabled);
    pathButton.setEnabled(enabled);

    mongorcCheckbox.setEnabled(enabled);
    mongorcPathText.setEnabled(mongorcCheckbox.getSelection() && enabled);
    mongorcToolBar.setEnabled(mongorcCheckbox.getSelection() && enabled);

    autoExecuteField.getButton().setEnabled(enabled);
    disableQueryAssistButton.setEnabled(enabled);

    // The items of each hint bar are switched together with the bar itself.
    if (mongoshUnavailableBar != null) {
      mongoshUnavailableBar.setEnabled(enabled);
      Arrays.stream(mongoshUnavailableBar.getItems()).forEach(item -> item.setEnabled(enabled));
    }

    if (mongoUnavailableBar != null) {
      mongoUnavailableBar.setEnabled(enabled);
      Arrays.stream(mongoUnavailableBar.getItems()).forEach(item -> item.setEnabled(enabled));
    }

    pathHintBar.setEnabled(enabled);
    Arrays.stream(pathHintBar.getItems()).forEach(item -> item.setEnabled(enabled));
  }
}
