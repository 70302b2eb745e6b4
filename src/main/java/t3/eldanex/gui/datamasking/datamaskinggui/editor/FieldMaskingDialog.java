/*
 * Implements a modal dialog for choosing, per data type, how one or more schema fields are masked,
 * and for naming the field when a new one is added. The shared rules list is the central state:
 * the rule table on the left shows it, the toolbar adds or removes entries, and the right side
 * switches between an empty hint panel and the options area. The options area holds a technique
 * combo, a stack with one panel per masking method, and a preview. Selecting a rule loads its
 * method's panel through refreshOptionsPanel. The panel values flow back into the rules through
 * applyOptions or applyCurrentOptions, and okPressed runs the confirmations before closing.
 * initializeValues relies on every widget having been built by createDialogArea beforehand.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import static eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod.*;
import static t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingMode.ADD_CHILD;
import static t3.eldanex.gui.datamasking.datamaskinggui.editor.MaskingMode.EDIT;
import static app.utils.Platform.isWindows;
import static app.utils.gui.ColorUtils.rgb;
import static t3.utils.gui.images.ImageKey.Add;
import static t3.utils.gui.images.ImageKey.Delete;
import static t3.utils.gui.images.ImageKey.Info;
import static t3.utils.gui.images.Images.get;
import static t3.utils.widgets.SwtUtils.addSeparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.MenuItemGroup;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldMapping;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskPreviewComposite;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethods;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.RuleTable;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.IndexRange;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.sqlexport.schema.SchemaType;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.WidgetFactory;

/**
 * Dialog whose result is read back through getFieldName, getRules and isAddingEmbedded after it
 * closes; in EDIT mode it works on the rules already attached to the selected fields rather than
 * on new ones.
 */
public class FieldMaskingDialog
    extends BaseDialog {

  /**
   * Starts empty in add modes and is updated on every keystroke in the name input; in EDIT mode it
   * is the comma-joined names of the selected fields.
   */
  private String fieldName = "";

  /**
   * Only confirmEmbeddedChoice changes this, so it stays true unless the user picks the index
   * option in that prompt.
   */
  private boolean addingEmbedded = true;

  private final MaskingMode mode;

  Combo typeCombo;

  /**
   * Switches optionsHolder between the per-method panels; its topControl is always one of the
   * panelsByMethod values or null, which the resize listener's casts rely on.
   */
  private StackLayout optionsStack;

  private Composite optionsHolder;

  EventDispatcher preview;

  /**
   * One panel per masking method, shared by every rule using that method, so two rules with the
   * same method read from and write to the same widgets.
   */
  private final HashMap<MaskingMethod, AbstractMaskingPanel> panelsByMethod = new HashMap<>();

  RuleTable ruleTable;

  /**
   * Live list edited in place by the add and remove actions and handed out unchanged by getRules.
   */
  final List<MaskingRule> rules;

  private Composite optionsComposite;

  private Label descriptionLabel;

  /**
   * Chooses between emptyPanel when no rules exist and optionsComposite otherwise;
   * updateVisibility keeps it in step with the rules list.
   */
  private StackLayout panelStack;

  private Composite panelComposite;

  private Composite emptyPanel;

  /**
   * Kept so updateVisibility can enable removal only while at least one rule exists.
   */
  private ToolItem removeItem;

  private Label headerLabel;

  /**
   * True when any selected field is named "_id"; okPressed then asks before masking it.
   */
  private final boolean hasIdField;

  /**
   * Only meaningful in ADD_CHILD mode, where it skips the embedded-object-or-index prompt.
   */
  private final boolean hasEmbeddedField;

  /**
   * Computed once when the class loads, so a theme change made later is not reflected here.
   */
  private static final Color defaultBackground =
      ThemeSettings.instance.isCustomTheme() ? Theme.getColor("primary-background")
          : rgb(227, 227, 227);

  /**
   * Precondition: in ADD_CHILD mode selectedFields must hold at least one entry, because the
   * parent of the first field decides hasEmbeddedField.
   */
  FieldMaskingDialog(Shell shell, List<FieldMapping> selectedFields, MaskingMode maskingMode) {
    super(shell);

    this.mode = maskingMode;

    if (maskingMode == MaskingMode.EDIT) {
      this.fieldName = selectedFields.stream()
          .map(FieldMapping::getField)
          .map(SchemaField::getName)
          .collect(Collectors.joining(", "));
      // Rules are collected only when editing; both add modes start with an empty, mutable list.
      this.rules = this.distinctRules(selectedFields);
    } else {
      this.rules = new ArrayList<>();
    }

    this.hasIdField =
        selectedFields.stream().anyMatch(fs -> fs.getField().getName().equals("_id"));
    this.hasEmbeddedField = maskingMode == MaskingMode.ADD_CHILD
        && selectedFields.get(0).getParentField().isEmbeddedObject();
  }

  /**
   * Generates all distinct rules that are in the selection.
   *
   * @param selectedFields selected fields
   * @return all distinct rules that are in the selection
   */
  private List<MaskingRule> distinctRules(List<FieldMapping> selectedFields) {

    // Flattens the rule lists of all selected fields into one list, keeping field order, so that
    // the first field's rule wins for a shared type.
    List<MaskingRule> types = selectedFields.stream()
        .map(FieldMapping::getTypes)
        .collect(LinkedList::new, List::addAll, List::addAll);

    // Example: field A has String and Int32 rules and field B has its own String rule; the result
    // is A's String and A's Int32, and B's String is dropped because its type was already seen.
    List<MaskingRule> rules = types.stream()
        .filter(distinctByKey(MaskingRule::getMongoType))
        .collect(Collectors.toList());

    return rules;
  }

  // Accepts only the first element seen for each key.
  private static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
    // A fresh set is made per call, so each returned predicate remembers keys only for its own
    // stream; it adds the key and passes the element only when the add succeeds.
    Set<Object> seen = ConcurrentHashMap.newKeySet();
    return t -> seen.add(keyExtractor.apply(t));
  }

  @Override
  protected Control createDialogArea(Composite parent) {

    Composite composite = (Composite) super.createDialogArea(parent);
    Composite container = new Composite(composite, SWT.NONE);

    GridLayout layout = GridLayoutBuilder.builder()
        .margins(0, 0)
        .build();

    container.setLayout(layout);
    GridData layoutData = GridDataBuilder.builder()
        .grab(true, true)
        .build();
    container.setLayoutData(layoutData);

    Composite headerComposite = new Composite(container, SWT.NONE);
    // A second column is reserved for the name input, which only the add modes show.
    GridLayout headerCompositeLayout = GridLayoutBuilder.builder()
        .columns(this.mode != EDIT ? 2 : 1)
        .margins(0, 0)
        .build();
    headerComposite.setLayout(headerCompositeLayout);
    GridData headerCompositeLayoutData = GridDataBuilder.builder()
        .grab(true, false)
        .build();
    headerComposite.setLayoutData(headerCompositeLayoutData);
    this.headerLabel = new Label(headerComposite, SWT.WRAP);

    GridData headerLabelLayoutData = GridDataBuilder.builder()
        .alignment(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build();
    this.headerLabel.setLayoutData(headerLabelLayoutData);
    this.headerLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

    if (this.mode != EDIT) {
      Text fieldNameInput = (Text) WidgetFactory.TEXT.create(headerComposite);
      GridData fieldNameInputLayoutData = GridDataBuilder.builder()
          .grab(true, false)
          .build();
      fieldNameInput.setLayoutData(fieldNameInputLayoutData);
      // Every edit rechecks the OK button, which needs both a non-blank name and at least one
      // rule.
      fieldNameInput.addModifyListener(e -> {
        this.fieldName = fieldNameInput.getText();
        this.updateOkState();
      });
    }

    addSeparator(container);

    Label typesLabel = new Label(container, SWT.NONE);
    GridData typesLabelLayoutData = GridDataBuilder.builder()
        .grab(true, false)
        .build();
    typesLabel.setLayoutData(typesLabelLayoutData);
    typesLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    typesLabel.setText("Select data types to mask");
    this.descriptionLabel = new Label(container, SWT.WRAP);
    layoutData = GridDataBuilder.builder()
        .grab(true, false)
        .build();
    this.descriptionLabel.setLayoutData(layoutData);

    SplitPane splitPane = new SplitPane(container, SWT.HORIZONTAL);
    GridData splitPaneLayoutData = GridDataBuilder.builder()
        .grab(true, true)
        .build();
    splitPane.setLayoutData(splitPaneLayoutData);

    Composite ruleTableComposite = new Composite(splitPane, SWT.BORDER);
    GridLayout ruleTableCompositeLayout = GridLayoutBuilder.builder()
        .margins(0, 0)
        .verticalSpacing(0)
        .build();
    ruleTableComposite.setLayout(ruleTableCompositeLayout);
    GridData ruleTableCompositeLayoutData = GridDataBuilder.builder()
        .grab(true, true)
        .build();
    ruleTableComposite.setLayoutData(ruleTableCompositeLayoutData);

    this.ruleTable = RuleTable.create(ruleTableComposite);

    // The right pane starts on emptyPanel when adding and on the options when editing, because
    // only an edited field can already have rules.
    this.panelStack = new StackLayout();
    this.panelComposite = new Composite(splitPane, SWT.BORDER);
    GridData panelCompositeLayoutData = GridDataBuilder
        .fillBuilder()
        .grab(true, true)
        .build();
    this.panelComposite.setLayoutData(panelCompositeLayoutData);
    this.panelComposite.setLayout(this.panelStack);

    this.emptyPanel = this.createEmptyPanel(this.panelComposite);

    this.optionsComposite = new Composite(this.panelComposite, SWT.NONE);
    Layout optionsCompositeLayout = GridLayoutBuilder.defaultBuilder()
        .columns(2)
        .equalWidth(false)
        .spacing(10, 10)
        .margins(10, 10)
        .build();
    this.optionsComposite.setLayout(optionsCompositeLayout);
    GridData optionsCompositeLayoutData = GridDataBuilder.builder()
        .grab(true, true)
        .alignment(SWT.FILL, SWT.FILL)
        .build();
    this.optionsComposite.setLayoutData(optionsCompositeLayoutData);

    if (this.mode != EDIT) {
      this.panelStack.topControl = this.emptyPanel;
    } else {
      this.panelStack.topControl = this.optionsComposite;
    }

    Composite ruleTableToolbarComposite = new Composite(ruleTableComposite, SWT.NONE);
    ruleTableToolbarComposite.setLayoutData(GridDataBuilder
        .builder()
        .grab(true, false)
        .alignment(SWT.FILL, SWT.CENTER)
        .build());
    ruleTableToolbarComposite.setLayout(GridLayoutBuilder.builder().build());
    ToolBar ruleTableToolbar =
        (ToolBar) WidgetFactory.TOOLBAR.create(ruleTableToolbarComposite);
    ruleTableToolbar.setLayoutData(GridDataBuilder
        .builder()
        .alignment(SWT.RIGHT, SWT.FILL)
        .grab(true, true)
        .build());
    ruleTableToolbar.setLayout(GridLayoutBuilder.builder()
        .margins(0, 0)
        .build());

    ToolItem add, remove;

    // Add and remove swap places by platform; both end up on the same toolbar, with a separator
    // between them.
    if (isWindows()) {
      add = new ToolItem(ruleTableToolbar, SWT.PUSH);
      new ToolItem(ruleTableToolbar, SWT.SEPARATOR | SWT.VERTICAL);
      remove = new ToolItem(ruleTableToolbar, SWT.RIGHT);
    } else {
      remove = new ToolItem(ruleTableToolbar, SWT.PUSH);
      new ToolItem(ruleTableToolbar, SWT.SEPARATOR | SWT.VERTICAL);
      add = new ToolItem(ruleTableToolbar, SWT.RIGHT);
    }

    this.removeItem = remove;
    Menu menu = new Menu(ruleTableToolbar);
    ruleTableToolbar.setMenu(menu);

    remove.setImage(get(Delete));
    add.setImage(get(Add));

    // The add button opens a menu of further data types and the remove button deletes the selected
    // rule; removal starts disabled when there are no rules yet.
    add.addSelectionListener(new OtherTypesMenuAdapter(this, menu));
    remove.addSelectionListener(new RemoveSelectionListener(this));
    remove.setEnabled(!this.rules.isEmpty());

    Label optionsHeaderLabel = new Label(this.optionsComposite, SWT.NONE);
    optionsHeaderLabel.setLayoutData(GridDataBuilder.fillBuilder()
        .span(2, 1)
        .alignment(SWT.FILL, SWT.BOTTOM)
        .build());
    Font defaultFont = optionsHeaderLabel.getFont();
    FontData[] fontData = defaultFont.getFontData();
    if (fontData.length > 0) {
      // A derived bold font is allocated here, and the dispose listener frees it together with the
      // label, since SWT does not free fonts created by the application.
      Font boldFont = new Font(defaultFont.getDevice(),
          fontData[0].getName(),
          fontData[0].getHeight(),
          fontData[0].getStyle() | SWT.BOLD
      );
      optionsHeaderLabel.addDisposeListener(e -> boldFont.dispose());
      optionsHeaderLabel.setFont(boldFont);
    }
    optionsHeaderLabel.setText("Data masking options");

    Label dataMaskingTechniqueLabel = new Label(this.optionsComposite, SWT.LEFT);
    dataMaskingTechniqueLabel.setText("Data masking technique:");
    dataMaskingTechniqueLabel.setLayoutData(GridDataBuilder.builder().grab(false, false).build());

    this.typeCombo = (Combo) WidgetFactory.COMBO.create(this.optionsComposite);
    GridData typeComboLayoutData = GridDataBuilder.fillBuilder()
        .alignment(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build();
    this.typeCombo.setLayoutData(typeComboLayoutData);
    this.typeCombo.addSelectionListener(new TechniqueSelectionListener(this));
    addKeyBindings(this.typeCombo);

    // Every method panel is created inside optionsHolder, so this stack can show exactly one of
    // them at a time.
    this.optionsStack = new StackLayout();
    this.optionsHolder = new Composite(this.optionsComposite, SWT.NONE);
    this.optionsHolder.setLayoutData(GridDataBuilder.builder()
        .grab(true, false)
        .span(2, 1)
        .build());
    this.optionsHolder.setLayout(this.optionsStack);

    // The dispatcher is created before the panels because every panel receives it for preview
    // updates.
    this.preview = new EventDispatcher(this);
    this.createPanels();

    Composite previewHeaderComposite = new Composite(this.optionsComposite, SWT.NONE);
    previewHeaderComposite.setLayout(GridLayoutBuilder.defaultBuilder()
        .equalWidth(true)
        .margins(0, 5)
        .padding(0, 0, 1, 0)
        .build());
    previewHeaderComposite.setLayoutData(GridDataBuilder.fillBuilder()
        .span(2, 1)
        .grab(true, false)
        .alignment(SWT.FILL, SWT.BOTTOM)
        .build());

    addSeparator(previewHeaderComposite);

    Label previewLabel = new Label(previewHeaderComposite, SWT.NONE);
    previewLabel.setLayoutData(GridDataBuilder.fillBuilder()
        .alignment(SWT.FILL, SWT.BOTTOM)
        .build());

    defaultFont = previewLabel.getFont();
    fontData = defaultFont.getFontData();
    if (fontData.length > 0) {
      Font boldFont = new Font(defaultFont.getDevice(),
          fontData[0].getName(),
          fontData[0].getHeight(),
          fontData[0].getStyle() | SWT.BOLD
      );
      previewLabel.addDisposeListener(e -> boldFont.dispose());
      previewLabel.setFont(boldFont);
    }
    previewLabel.setText("Data masking preview");

    MaskPreviewComposite maskPreviewComposite =
        createPreview(this.optionsComposite, this.preview);
    maskPreviewComposite.setLayoutData(GridDataBuilder.builder()
        .span(2, 1)
        .grab(true, false)
        .build());
    // Connects the preview widget to the dispatcher so that events from the panels reach it.
    this.preview.bind(maskPreviewComposite);

    this.createPanels();

    // The rule table gets the theme background under a custom theme and plain white otherwise.
    this.ruleTable.getControl().setBackground(
        ThemeSettings.instance.isCustomTheme()
            ? defaultBackground
            : Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    // Gives the rule table a quarter of the width and the options three quarters.
    splitPane.setWeights(new int[] {25, 75});

    return composite;
  }

  private void updateOkState() {
    // OK is enabled only with a non-blank name and a non-empty rules list; for example, a name
    // made only of spaces keeps it disabled.
    this.getButton(IDialogConstants.OK_ID).setEnabled(!this.fieldName.isBlank() && !this.rules.isEmpty());
  }

  /**
   * Offers a menu entry for dataType unless addedTypes already contains it; choosing the entry
   * adds a NOT_MASKED rule for that type.
   */
  final void addTypeItem(MenuItemGroup menu, Set addedTypes, SchemaType dataType) {
    if (addedTypes.contains(dataType)) {
      return;
    }
    menu.addItem(dataType.toString(), true, () -> this.addMaskingRule(dataType));
  }

  /**
   * Creates an empty panel to be shown when no masking rule has been set.
   *
   * @param composite parent composite
   * @return empty panel
   */
  private Composite createEmptyPanel(Composite composite) {

    final Composite comp = new Composite(composite, SWT.NONE);
    final GridLayout layout =
        GridLayoutBuilder.builder().build();
    comp.setLayout(layout);
    final GridData layoutData = GridDataBuilder.builder()
        .alignment(SWT.CENTER, SWT.CENTER)
        .grab(true, true)
        .build();
    comp.setLayoutData(layoutData);

    final Label topSpacer = new Label(comp, SWT.NONE);
    GridData ld = GridDataBuilder.builder()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();
    topSpacer.setLayoutData(ld);

    final Label iconLabel = new Label(comp, SWT.NONE);
    iconLabel.setImage(get(Info));
    ld = GridDataBuilder.builder()
        .grab(true, false)
        .alignment(SWT.CENTER, SWT.CENTER)
        .build();
    iconLabel.setLayoutData(ld);

    final Label textLabel = new Label(comp, SWT.NONE);
    ld = GridDataBuilder.builder()
        .grab(true, false)
        .alignment(SWT.CENTER, SWT.CENTER)
        .build();
    textLabel.setLayoutData(ld);
    textLabel.setText("To select masking options, add a data type to this mapping");

    final Label bottomSpacer = new Label(comp, SWT.NONE);
    ld = GridDataBuilder.builder()
        .alignment(SWT.FILL, SWT.FILL)
        .grab(true, true)
        .build();
    bottomSpacer.setLayoutData(ld);

    comp.setEnabled(false);

    return comp;
  }

  /**
   * Shows the panel for the selected rule's method after loading that rule's values into it; it
   * does nothing when no rule is selected, when the rule has no method, or when no panel exists
   * for that method.
   */
  final void refreshOptionsPanel() {

    MaskingRule ruleBoundToCurrentSelection = this.ruleTable.getSelectedRule();
    if (ruleBoundToCurrentSelection == null) {
      return;
    }

    MaskingMethod method = ruleBoundToCurrentSelection.getMethod();
    if (method == null) {
      return;
    }

    AbstractMaskingPanel panel =
        this.panelsByMethod.get(method);
    if (panel == null) {
      Logger.warn("No composite defined for the selected data masking method");
      return;
    }

    // The values are read before initContent and the layout, so the panel is built from this
    // rule's state rather than from the previous rule's.
    panel.readFrom(ruleBoundToCurrentSelection);
    panel.initContent();
    panel.layout(true, true);

    this.optionsStack.topControl = panel;
    // Firing Resize runs the listener added in initializeValues, which resizes optionsHolder for
    // the newly shown panel before it is laid out.
    this.optionsComposite.notifyListeners(SWT.Resize, null);
    this.optionsHolder.layout();
  }

  private void refreshTypeCombo() {
    MaskingRule selectedRule = this.ruleTable.getSelectedRule();
    if (selectedRule == null) {
      return;
    }

    // Only the methods valid for the rule's type are listed, sorted by their description text, so
    // combo indices follow that sorted order and not the order in which the methods are declared.
    List<MaskingMethod> methods = MaskingMethods.forType(selectedRule.getMongoType()).stream()
        .sorted(Comparator.comparing(MaskingMethod::getDescription))
        .collect(Collectors.toList());
    this.typeCombo.setItems(methods.stream()
        .map(MaskingMethod::getDescription)
        .toArray(String[]::new));
    // indexOf gives -1 when the rule's current method is not among the listed methods.
    this.typeCombo.select(methods.indexOf(selectedRule.getMethod()));
    this.refreshOptionsPanel();
  }

  private void addMaskingRule(SchemaType type) {
    // New rules always start as NOT_MASKED with the warning flag off.
    MaskingRule maskingRule = MaskingRule.create(type, NOT_MASKED, false);
    // Types are compared with ==, so only one rule per type is allowed; a duplicate shows a
    // warning and selects the existing rule instead of adding.
    Optional<MaskingRule> existingRule =
        this.rules.stream().filter(r -> r.getMongoType() == type).findAny();

    if (existingRule.isPresent()) {
      DialogUtils.showWarning(
          this.getShell(),
          "Data Masking - Masking Rule Already Defined",
          "A masking rule for selected type already exists."
      );
      this.ruleTable.selectRule(existingRule.get());
      return;
    }

    this.rules.add(maskingRule);
    // Runs before the table update, so the options area and the remove button are active by the
    // time the new rule is selected.
    this.updateVisibility();
    // The table receives a fresh array copy of the rules, so it has to be reset after every change
    // to the list.
    this.ruleTable.getViewer().setInput(this.rules.toArray(MaskingRule[]::new));
    this.ruleTable.selectRule(maskingRule);
    this.ruleTable.getViewer().refresh();
  }

  /**
   * Removes whatever rule is selected, then clears the selection and falls back to the empty panel
   * if the list is now empty.
   */
  final void removeMaskingRule() {
    MaskingRule selectedRule = this.ruleTable.getSelectedRule();
    this.rules.remove(selectedRule);
    this.ruleTable.getViewer().setInput(this.rules.toArray(MaskingRule[]::new));
    this.ruleTable.clearSelection();
    this.ruleTable.getViewer().refresh();
    this.updateVisibility();
  }

  private void updateVisibility() {
    if (this.rules.isEmpty()) {
      this.panelStack.topControl = this.emptyPanel;
      this.removeItem.setEnabled(false);
    } else {
      this.panelStack.topControl = this.optionsComposite;
      this.removeItem.setEnabled(true);
    }

    this.updateOkState();
    // A StackLayout shows a new topControl only after its composite is laid out again.
    this.panelComposite.layout();
  }

  MaskingRule getCurrentRule() {
    return this.ruleTable.getSelectedRule();
  }


  public String getFieldName() {
    return this.fieldName;
  }

  // Registers no-op actions for the arrow keys on the control.
  private static void addKeyBindings(Control control) {
    ShortcutTable table = new ShortcutTable();

    table.createForKeyCode(SWT.ARROW_UP)
        .bindRunnable(() -> { });
    table.createForKeyCode(SWT.ARROW_DOWN)
        .bindRunnable(() -> { });
    table.createForKeyCode(SWT.ARROW_LEFT)
        .bindRunnable(() -> { });
    table.createForKeyCode(SWT.ARROW_RIGHT)
        .bindRunnable(() -> { });

    control.addKeyListener(ShortcutListeners.keyListener(table));
  }

  /**
   * Each method gets its own panel; the simple methods share TechniqueOptionsPanel and differ only
   * in the basic method passed in, so SHUFFLING maps to SHUFFLE and EXCLUDE_FIELD to REMOVE_FIELD.
   * Every rule's method must have an entry here, because the loop below and applyOptions look the
   * panel up without checking.
   */
  private void createPanels() {
    this.panelsByMethod.put(NOT_MASKED,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.NOT_MASKED,
            this.preview));
    this.panelsByMethod.put(NULL_OUT, new TechniqueOptionsPanel(
        this.optionsHolder,
        BasicMaskingMethod.NULL_OUT,
        this.preview));
    this.panelsByMethod.put(SHUFFLING,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.SHUFFLE,
            this.preview));
    this.panelsByMethod.put(EXCLUDE_FIELD,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.REMOVE_FIELD,
            this.preview));
    this.panelsByMethod.put(SHOW_ONLY_FIRST_CHARACTERS,
        new ShowFirstCharsComposite(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(SHOW_ONLY_LAST_CHARACTERS,
        new LastCharactersPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(SCRAMBLE_CHARACTERS,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.SCRAMBLE_CHARACTERS,
            this.preview));
    this.panelsByMethod.put(MASK_ENTIRE_STRING,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.MASK_ENTIRE_STRING,
            this.preview));
    this.panelsByMethod.put(MASK_STRING_BY_REGEX,
        new RegexPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(MASK_ENTIRE_STRING_BY_FIXED_VALUE,
        new FixedValuePanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(MASK_WITH_RANDOM_STRING,
        new RandomStringPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(SUBSTITUTE_ENTIRE_NUMERIC_VALUE,
        new NumericPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(ADD_PERCENTAGE_TO_NUMBER,
        new PercentAddPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(SUBTRACT_PERCENTAGE_FROM_NUMBER,
        new PercentSubtractPanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(RANDOM_DATE,
        new RandomDatePanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(MaskingMethod.FIXED_DATE,
        new FixedDatePanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(NEGATE_BOOLEAN_VALUE,
        new BooleanNegatePanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(SUBSTITUTE_ENTIRE_BOOLEAN_VALUE,
        new BooleanSubstitutePanel(
            this.optionsHolder,
            this.preview));
    this.panelsByMethod.put(EMPTY_ARRAY,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.EMPTY_ARRAY,
            this.preview));
    this.panelsByMethod.put(GENERATE_NEW_OBJECT_ID,
        new TechniqueOptionsPanel(
            this.optionsHolder,
            BasicMaskingMethod.GENERATE_NEW_OBJECT_ID,
            this.preview));

    // Each panel is preloaded from its rules; when several rules share a method, the last rule
    // read determines what the panel shows.
    for (MaskingRule rule : this.rules) {
      this.panelsByMethod.get(rule.getMethod())
          .readFrom(rule);
    }
  }

  /**
   * Returns the live list, so the caller sees all edits made in this dialog.
   */
  public List<MaskingRule> getRules() {
    return this.rules;
  }

  @Override
  protected void initializeValues() {
    this.ruleTable.getViewer().setInput(this.rules.toArray(MaskingRule[]::new));

    if (this.mode != EDIT) {
      this.headerLabel.setText("Add field masking option for field: ");
    } else {
      this.headerLabel
          .setText(
              "Edit field masking options for field: " + this.fieldName);
    }
    this.descriptionLabel
        .setText("Multiple data types can be individually added and masked, allowing for fine " +
            "control in case the currently selected field has a different type.");
    // Recomputes the height hint of the options holder from the visible panel's content.
    this.optionsComposite.addListener(SWT.Resize, event -> {

      GC gc = new GC(this.optionsHolder);
      try {
        Control topControl = this.optionsStack.topControl;
        if (topControl == null) {
          return;
        }

        // The panel's natural height is taken as the sum of its children's heights.
        int maxItemY = Arrays.stream(((AbstractMaskingPanel) topControl)
            .getChildren()).mapToInt(w -> w.getBounds().height).sum();

        Point labelTextSize = gc
            .textExtent(((AbstractMaskingPanel) topControl).descriptionLabel.getText());
        int labelTextHeight = gc
            .textExtent(((AbstractMaskingPanel) topControl).descriptionLabel.getText()).y;

        // The description's pixel width is divided by its line height; for example, a 600 by 15
        // pixel text adds 40.
        int wrappedLabelHeight = labelTextSize.x / labelTextHeight;

        // NULL_OUT panels also add their value field's width divided by its height, in the same
        // way as the description.
        if (topControl instanceof TechniqueOptionsPanel
            && ((TechniqueOptionsPanel) topControl).method == BasicMaskingMethod.NULL_OUT) {

          int charsPerline = gc
              .textExtent(((TechniqueOptionsPanel) topControl).valueField.getText()).x;
          int textHeight = gc
              .textExtent(((TechniqueOptionsPanel) topControl).valueField.getText()).y;
          maxItemY += charsPerline / textHeight;
        }

        if (((AbstractMaskingPanel) topControl).warnCheckbox != null) {
          maxItemY += ((AbstractMaskingPanel) topControl).warnCheckbox.getBounds().height;
        }

        // Example: children of 25, 30 and 20 pixels plus a description adding 40 give a height
        // hint of 115.
        int computedY = maxItemY + wrappedLabelHeight;
        ((GridData) this.optionsHolder.getLayoutData())
            .heightHint = computedY;
      } finally {
        gc.dispose();
      }

      this.optionsComposite.layout(true);
    });

    // Each selection change reloads the options panel for the newly selected rule.
    this.ruleTable.onSelectionChanged(selection -> {
      refreshOptionsPanel();
      this.ruleTable.addListener(event -> {
        refreshTypeCombo();
        this.preview.dispatch(MaskingEvent.TYPE_CHANGE, null);
      });
    });
    // An edited field opens with its (first) rule selected, so its technique shows at once.
    if (!this.rules.isEmpty()) {
      this.ruleTable.selectRule(this.rules.get(0));
    }

    // The shell is resized before the final layout so the layout works with the new size.
    this.getShell().setSize(computeShellSize());
    // The labels' texts were set above, after the first layout, whose sizes a resize reuses.
    this.getShell().layout(true, true);

    // Adding starts with OK disabled because there is neither a name nor a rule yet; editing keeps
    // the default state.
    if (this.mode != EDIT) {
      this.getButton(IDialogConstants.OK_ID).setEnabled(false);
    }
  }

  /**
   * Widens the shell to at least 711 pixels and makes it at least 600 pixels high, adding height
   * for the widest method description. Any failure is logged and the current size is kept.
   */
  private Point computeShellSize() {

    GC gc = new GC(this.optionsComposite);
    Point existingSize = this.getShell().getSize();

    try {
      // Finds the description label whose text is widest in pixels, measured with this GC.
      Optional<Label> optionalLabel = this.panelsByMethod.values().stream()
          .map(p -> p.descriptionLabel)
          .max(Comparator.comparing(label -> gc.textExtent(label.getText()).x));
      if (optionalLabel.isEmpty()) {
        return existingSize;
      }

      Label longest = optionalLabel.get();
      int longestLength = gc.textExtent(longest.getText()).x;
      int height = gc.textExtent(longest.getText()).y;
      // Descriptions are set only when their panel is first shown, so here the longest may be
      // empty and 0 px wide; it then adds no height.
      int width = Math.max(longest.getBounds().width, 1);

      int minX = 711;
      int maxX = Math.max(existingSize.x, minX);
      int minY = 600;
      // Example: text 900 pixels wide, a label 300 pixels wide and a line height of 16 give 900 /
      // 300 * 15 = 45 extra pixels on top of the current height.
      int maxY = existingSize.y + (longestLength / width * (height - 1));

      return new Point(maxX, Math.max(maxY, minY));

    } catch (Exception any) {
      Logger.error(any);
      return existingSize;
    } finally {
      gc.dispose();
    }
  }

  private static MaskPreviewComposite createPreview(Composite parentComposite,
                                                    EventDispatcher dispatcher) {
    return MaskPreviewComposite.create(parentComposite, dispatcher);
  }

  @Override
  protected void okPressed() {

    // Declining or cancelling the embedded-object prompt leaves the dialog open with nothing
    // written.
    if (!this.confirmEmbeddedChoice()) {
      return;
    }

    // The panel's values are written into the selected rule before the "_id" question, so they stay
    // written even when the user declines and the dialog stays open. The other rules took theirs as
    // they were edited (EventDispatcher).
    this.applyCurrentOptions();

    // A true result means the user declined masking "_id", so the dialog stays open.
    if (this.confirmIdMasking()) {
      return;
    }

    super.okPressed();
  }

  /**
   * Returns true to continue; it asks only in ADD_CHILD mode when the parent field is not an
   * embedded object.
   */
  private boolean confirmEmbeddedChoice() {
    if (this.mode != ADD_CHILD || this.hasEmbeddedField) {
      return true;
    }

    IndexRange choice = DialogUtils.showChoice(
        this.getShell(),
        "Data masking",
        "Do you wish to add this masking rule for field representing an embedded object or an index?",
        0,
        new String[] { IDialogConstants.OK_LABEL, "Cancel" },
        0,
        "",
        new String[] { "Add masking rule for a field representing an embedded object",
            "Add masking rule for field representing an index" },
        0);

    // rangeStart is treated as the pressed button, where 0 is OK, and rangeEnd as the chosen
    // option, where 0 is the embedded-object option.
    if (choice.rangeStart != 0) {
      return false;
    }

    this.addingEmbedded = (choice.rangeEnd == 0);
    return true;
  }

  /**
   * Returns true when the user does not confirm; it asks only when "_id" is among the selected
   * fields and at least one rule uses a method other than NOT_MASKED.
   */
  private boolean confirmIdMasking() {
    if (!this.hasIdField || this.rules.stream().noneMatch(
        s -> s.getMethod() != NOT_MASKED)) {
      return false;
    }

    StringBuilder message = new StringBuilder();
    // The note about MongoDB generating a new "_id" is added only when some rule removes the
    // field.
    if (this.rules.stream().anyMatch(s -> s.getMethod() == EXCLUDE_FIELD)) {
      message.append(
          "The \"_id\" field is a requirement for all MongoDB documents. If this field is excluded " +
              "during the Data Masking process, MongoDB will generate a new one.");
      message.append(System.lineSeparator());
      message.append(System.lineSeparator());
    }
    message.append("Masking the '_id' field might result in an incomplete set of "
        + "documents in the target collection. Do you wish to proceed?");
    return !DialogUtils.askRememberedYesNo(this.getShell(),
        "Data Masking",
        message.toString(),
        "Proceed");
  }

  /**
   * Applies the configured masking rules.
   */
  public void applyOptions() {
    // Writes every rule from the panel of its method; since panels are shared per method, rules
    // with the same method all receive the same values.
    for (MaskingRule rule : this.rules) {
      AbstractMaskingPanel panel = this.panelsByMethod.get(rule.getMethod());

      panel.writeTo(rule);
      rule.setWarnOnChange(panel.isWarnOnChange());
    }
  }

  /**
   * Applies the current masking rule.
   */
  public void applyCurrentOptions() {
    // Does nothing when no rule is selected; otherwise only the selected rule is written.
    MaskingRule rule = this.getCurrentRule();
    if (rule == null) {
      return;
    }

    AbstractMaskingPanel panel = this.panelsByMethod.get(rule.getMethod());

    panel.writeTo(rule);
    rule.setWarnOnChange(panel.isWarnOnChange());
  }

  /**
   * @return masking rule type
   */
  public SchemaType getCurrentType() {
    // Returns null when no rule is selected.
    MaskingRule selectedRule = this.ruleTable.getSelectedRule();
    if (selectedRule == null) {
      return null;
    }

    return selectedRule.getMongoType();
  }

  /**
   * Meaningful only after OK in ADD_CHILD mode; otherwise it keeps its initial value of true.
   */
  public boolean isAddingEmbedded() {
    return this.addingEmbedded;
  }
}
