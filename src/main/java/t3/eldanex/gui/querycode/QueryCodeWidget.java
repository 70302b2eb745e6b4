/*
 * Shows code generated from a query in a language chosen from a combo, with a toolbar for copying
 * and optional buttons that hand the query to other tabs. The query is set through setSourceModel
 * or applySource, and refreshContent regenerates the text for the combo's language through
 * selectLanguage and applyGenerator. A language switch goes through onLanguageChanged, which saves
 * the choice in the CodeGeneration property store on success and restores the stored choice
 * otherwise. The listener classes call refreshCode before they read the text or act, and the
 * optional buttons are enabled only for MongoDB Shell with a matching query type.
 */
package t3.eldanex.gui.querycode;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.tracking.QueryCodeTracker;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.analytics.Analytics;
import t3.utils.codegen.CodeGenerator;
import t3.utils.codegen.CodeGenerators;
import t3.utils.codegen.csharp.CSharpGenerator;
import t3.utils.codegen.php.PhpGenerator;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.codegen.ruby.RubyGenerator;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.aq.tabfolder.TabFolderContainer;
import t3.utils.query.AggregateQuery;
import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Base for Query Code Widget.
 */
public class QueryCodeWidget extends Composite {
  /**
   * Both constructors create it after the language bar, so restoreLanguage runs while it is still
   * null and applyGenerator then skips writing text.
   */
  protected CodeEditor editor;
  protected Combo languageCombo;
  /**
   * Keeps the last chosen language under lastSelectedLanguage; storeLanguage skips saving when the
   * store is null.
   */
  protected PropertyStore propertyStore =
      PreferencesManager.getInstance().getStore("CodeGeneration");
  /**
   * The query to render; the listeners read it to check its type. It stays null until
   * setSourceModel or applySource runs, including during the first restoreLanguage call.
   */
  CursorQuery source;
  private ToolBar toolBar;
  private ToolItem aggregationItem;
  private ToolItem collectionItem;
  private ToolItem intelliShellItem;
  /**
   * Set from the combo on each refresh; onLanguageChanged reads it before refreshing, so the log
   * gets both the old and the new language.
   */
  private String selectedLanguage;
  /**
   * Its tab name is used only in the analytics event for language switches.
   */
  private final TabKind tabKind;
  /**
   * Passed along when the query goes to IntelliShell or the Aggregation Editor.
   */
  private final String widgetKey = "queryCodeWidget";

  /**
   * Use constructor for non-menu version.
   */
  public QueryCodeWidget(Composite parent, int style, TabKind tabKind) {
    super(parent, style);

    buildLanguageBar(this);
    SwtUtils.setDefaultLayout(this);

    this.tabKind = Objects.requireNonNull(tabKind);
    editor = new CodeEditor(this, 0, CodeLanguage.JAVA_JSON, 5);
  }

  /**
   * Use constructor for editor version that has the menu.
   */
  public QueryCodeWidget(Composite parent, int style,
      SelectionAdapter selectionListener, TabKind tabKind) {
    super(parent, style);

    buildLanguageBar(this);
    SwtUtils.setDefaultLayout(this);

    this.tabKind = Objects.requireNonNull(tabKind);
    editor = new QueryCodeMenu(this, this, 0, CodeLanguage.JAVA_JSON, 5,
        selectionListener);
    // Only this constructor hooks editor focus to refreshCode.
    editor.addEditorFocusListener(new EditorFocusListener(this));
  }

  /**
   * Hook invoked before the code is read or acted on; empty by default.
   */
  public void refreshCode() { }

  public void setSourceModel(CursorQuery query) {
    applySource(query, false);
  }

  /**
   * retainTop restores the editor's previous top line after the text is replaced; setSourceModel
   * always passes false.
   */
  public void applySource(CursorQuery query, boolean retainTop) {
    source = query;
    refreshContent(retainTop);
  }

  public void setEditorLayout(GridData layoutData) {
    editor.setLayoutData(layoutData);
  }

  public void selectRange(int start, int stop) {
    editor.selectRange(start, stop);
  }

  /**
   * Builds a label, the language combo filled from the registered generators, and the copy
   * toolbar. The stored language is selected before the listeners are added, so that first
   * selection runs no language-change handling.
   */
  public Composite buildLanguageBar(Composite parent) {
    Composite bar = new Composite(parent, SWT.NONE);
    bar.setLayout(GridLayoutBuilder.fillDefaults()
        .numColumns(2)
        .equalWidth(false)
        .margins(5, 0).spacing(0, 5)
        .create());
    bar.setLayoutData(GridDataBuilder.fillDefaults()
        .align(SWT.LEFT, SWT.CENTER).grab(true, false)
        .create());

    Label languageLabel = new Label(bar, SWT.NONE);
    languageLabel.setText("Language:");
    languageLabel.setLayoutData(GridDataBuilder.swtDefaults()
        .align(SWT.LEFT, SWT.CENTER)
        .grab(false, false)
        .create());

    languageCombo = (Combo) WidgetFactory2.COMBO.create(bar);
    for (CodeGenerator generator : CodeGenerators.getGenerators()) {
      languageCombo.add(generator.getName());
    }

    languageCombo.setLayoutData(GridDataBuilder.swtDefaults()
        .align(SWT.FILL, SWT.CENTER)
        .create());
    restoreLanguage();
    languageCombo.addSelectionListener(new LanguageComboListener(this));
    languageCombo.addFocusListener(new ComboFocusListener(this));

    // The layout was created with two columns; one more lets the toolbar sit beside the label and
    // the combo.
    GridLayout layout = (GridLayout) bar.getLayout();
    layout.numColumns = layout.numColumns + 1;
    buildToolBar(bar);
    return bar;
  }

  public void buildToolBar(Composite bar) {
    toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(bar);
    toolBar.setLayoutData(GridDataBuilder.fillDefaults()
        .align(SWT.FILL, SWT.CENTER)
        .grab(false, false)
        .create());

    ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
    copyItem.setImage(ImageRegistry.getImage(IconName.Copy));
    copyItem.setText("Copy code");
    copyItem.setToolTipText("Copy code to clipboard");

    copyItem.addSelectionListener(new CopyCodeListener(this));
  }

  /**
   * Regenerates the code for the combo's text. On success the choice is saved and a generation is
   * recorded; if the generator is unavailable, the stored language is put back into the combo. The
   * button states are updated and the switch is logged in both cases.
   */
  final void onLanguageChanged() {
    refreshCode();
    String oldLanguage = selectedLanguage;
    if (refreshContent(false)) {
      saveLanguageSelection();
      QueryCodeTracker.INSTANCE.markQueryCodeGenerated();
    } else {
      restoreLanguage();
      // restoreLanguage does not set selectedLanguage, so it is read again from the restored
      // combo; if nothing could be restored, it keeps the rejected name.
      selectedLanguage = languageCombo.getText();
    }

    // The aggregation and collection buttons exist only after their add methods run, so each is
    // checked for null first.
    if (aggregationItem != null) {
      updateAggregationState();
    }

    if (collectionItem != null) {
      updateCollectionState();
    }

    updateIntelliShellState();

    Analytics.INSTANCE.logQueryCodeSwitchComboLanguage(tabKind.getTabName(), oldLanguage, selectedLanguage);

  }

  public void setSelectedLanguage(String language) {
    selectedLanguage = language;
  }

  /**
   * Adds a toolbar button that opens the query in IntelliShell, enabled or disabled at once for
   * the current language.
   */
  public void addIntelliShellButton() {

    intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
    intelliShellItem.setImage(ImageRegistry.getImage(IconName.IntelliShell));
    intelliShellItem.setText("Open in IntelliShell");
    intelliShellItem.setToolTipText("Open in IntelliShell");

    intelliShellItem.addSelectionListener(new IntelliShellListener(this));

    updateIntelliShellState();
  }

  public void addAggregationButton() {
    aggregationItem = new ToolItem(toolBar, SWT.PUSH);
    aggregationItem.setImage(ImageRegistry.getImage(IconName.Aggregation));
    aggregationItem.setText("Open in Aggregation Editor");
    aggregationItem.setToolTipText("Open in Aggregation Editor");

    aggregationItem.addSelectionListener(new AggregationEditorListener(this));
    updateAggregationState();
  }

  public void addCollectionButton() {
    collectionItem = new ToolItem(toolBar, SWT.PUSH);
    collectionItem.setImage(ImageRegistry.getImage(IconName.Collection));
    collectionItem.setText("Open in Collection Tab");
    collectionItem.setToolTipText("Open in Collection Tab");

    collectionItem.addSelectionListener(new CollectionTabListener(this));
    updateCollectionState();
  }

  /**
   * Does nothing when the IntelliShell button was never added or has been disposed.
   */
  public void updateIntelliShellState() {
    if (intelliShellItem != null && !intelliShellItem.isDisposed()) {
      intelliShellItem.setEnabled(isMongoShellSelected());
    }
  }

  /**
   * Enabled only for MongoDB Shell with a find query; this method checks neither null nor
   * disposal, so the collection button has to exist first.
   */
  public void updateCollectionState() {
    collectionItem.setEnabled(isMongoShellSelected() && source instanceof FindQuery);
  }

  public void updateAggregationState() {
    if (!SwtUtils.isDisposed(aggregationItem)) {
      aggregationItem.setEnabled(isMongoShellSelected() && source instanceof AggregateQuery);
    }
  }

  /**
   * Looks up the buttons for the active folder of this shell's tab container, then opens the query
   * in IntelliShell from the lookup's callback; a failed lookup is ignored.
   */
  public void openInIntelliShell() {
    TabFolderContainer container = TabFolderContainer.getManager(getShell());
    AppWindow.getInstance().lookupButtons(container.getActiveFolder(), TabFolderContainerLookupButtons -> {
        AppWindow.getInstance().openInIntelliShell(container, TabFolderContainerLookupButtons, source);
    }, (e) -> {}, widgetKey);

  }

  public void sendToAggregationEditor() {
    // The cast holds only because the listener first checks that source is an AggregateQuery.
    AppWindow.getInstance().getAggregationEditorManager().openQuery((AggregateQuery) source, widgetKey);
  }

  public void sendToCollectionTab() {
    AppWindow.getInstance().openInCollectionTab(source);
  }

  public void disposeIntelliShellItem() {
    intelliShellItem.dispose();
  }

  /**
   * The enabled states of the buttons and all three forwarding listeners depend on this exact
   * display name in the combo.
   */
  public boolean isMongoShellSelected() {
    boolean isMongoShell = languageCombo.getText().equals("MongoDB Shell");
    return isMongoShell;
  }

  /**
   * Records the combo's text as selectedLanguage even when generation then fails, and returns
   * whether the generator was available.
   */
  public boolean refreshContent(boolean retainTopIndex) {
    String language = languageCombo.getText();
    selectedLanguage = language;
    return selectLanguage(language, retainTopIndex);
  }

  /**
   * The top line is read before setText so it can be put back when retainTopIndex is true; while
   * editor is null, the code is generated and then dropped.
   */
  private void applyGenerator(CodeGenerator generator, boolean retainTopIndex) {
    String text = generator.generateCode(source);

    if (editor != null) {
      int topIndex = editor.getSourceViewer().getTextWidget().getTopIndex();
      editor.setText(text);
      if (retainTopIndex) {
        editor.setTopIndex(topIndex);
      }
    }
  }

  /**
   * Returns false and leaves the editor untouched when checkAvailable, given the shell, rejects
   * the generator. Otherwise it replaces the text, picks highlighting from the generator's class
   * with JAVA_JSON for any generator not listed, then reapplies styling and the font size from
   * preferences.
   */
  public boolean selectLanguage(String language, boolean retainTopIndex) {
    CodeGenerator generator = CodeGenerators.findByName(language);
    if (!generator.checkAvailable(getShell())) {
      return false;
    }

    applyGenerator(generator, retainTopIndex);

    if (generator instanceof CSharpGenerator) {
      editor.setLanguage(CodeLanguage.CSHARP);
    } else if (generator instanceof PythonGenerator) {
      editor.setLanguage(CodeLanguage.PYTHON);
    } else if (generator instanceof PhpGenerator) {
      editor.setLanguage(CodeLanguage.PHP);
    } else if (generator instanceof RubyGenerator) {
      editor.setLanguage(CodeLanguage.RUBY);
    } else {
      editor.setLanguage(CodeLanguage.JAVA_JSON);
    }

    int fontSize = AppPreferences.getInstance().getFontSize();
    editor.refreshStyling();
    editor.setFontSize(fontSize);
    return true;
  }

  private void saveLanguageSelection() {
    String selection = languageCombo.getText();
    storeLanguage(selection);
  }

  private void storeLanguage(String selection) {
    if (propertyStore != null) {
      propertyStore.storeProperty("lastSelectedLanguage", selection);
      propertyStore.save();
    }
  }

  /**
   * Selects the stored language or its fallback in the combo, writes that choice back so the store
   * names a usable language, and regenerates while keeping the top line. When no generator is
   * available, the combo, the store and the editor stay as they are.
   */
  public void restoreLanguage() {
    String selected = propertyStore.getString("lastSelectedLanguage");
    CodeGenerator generator = CodeGenerators.findByName(selected);
    // Fall back to the first available generator when the stored one is missing or unavailable
    if (generator == null || !generator.isAvailable()) {
      generator = null;
      for (CodeGenerator g : CodeGenerators.getGenerators()) {
        if (g.isAvailable()) {
          generator = g;
          break;
        }
      }
      if (generator != null) {
        selected = generator.getName();
      }
    }

    if (generator != null) {
      // indexOf finds the generator by the same name that buildLanguageBar added to the combo.
      languageCombo.select(languageCombo.indexOf(generator.getName()));
      storeLanguage(selected);
      applyGenerator(generator, true);
      updateIntelliShellState();
    }
  }
}
