/*
 * Options tab of the map-reduce editor, where the user picks the output action, output collection
 * and database, the sharded and non-atomic flags, and a preview limit. Widgets are built once in
 * the constructor, each registered under a key and marking the editor dirty on change. setOutput
 * and updateEnabledState keep the current action and the enabled state of the output controls in
 * step. A bidirectional map links the database combo's display labels to raw database names,
 * rebuilt from the editor's connection. parseEntries validates the options and writes them into a
 * parameter map, which toState turns into saved state; open restores such a state or builds a
 * fresh tab.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public final class MapReduceOptionsTab extends ParametersTab {
  /**
   * Action applied by buildLayout once all widgets exist.
   */
  public final t3.utils.jobs.OutputAction defaultAction = t3.utils.jobs.OutputAction.INLINE;
  public final boolean previewEnabled = false;
  public final boolean shardingSupported = false;

  /**
   * Current action, set by setOutput, OutputSelectionListener and restoreState; read by
   * updateEnabledState and parseEntries.
   */
  protected t3.utils.jobs.OutputAction outputAction;
  protected Label outputCollectionLabel;
  protected Text outputCollectionText;
  Text previewLimitText;
  Combo outputActionCombo;
  /**
   * Same order as the combo's items, so a combo index maps to an action and indexOf maps back.
   */
  protected List outputActions = new ArrayList();
  protected Label outputDatabaseLabel;
  protected Combo outputDatabaseCombo;
  /**
   * Display label to raw database name; inverse() turns raw names back into labels for selecting
   * in the combo.
   */
  private final BiMap databaseNames = HashBiMap.create();
  protected Button shardedCheck;
  protected Button nonAtomicCheck;
  private static final String TAB_NAME = "OptionsTab";

  /**
   * Tries to restore saved state with the editor placed in the context under "owner"; when nothing
   * is restored, builds a new tab and initializes it.
   */
  public static MapReduceOptionsTab open(MapReduceEditor owner) {
    final t3.utils.state.TabContext context = new t3.utils.state.TabContext("owner", owner);
    MapReduceOptionsTab result = (MapReduceOptionsTab) t3.utils.state.Stateful.restore(MapReduceOptionsTab.class,
        context);

    if (result == null) {
      result = new MapReduceOptionsTab(owner);
      result.initialize();
    }

    return result;
  }

  public MapReduceOptionsTab(MapReduceEditor owner) {
    super(owner);
    // All widgets are built here, so the fields that setOutput and updateEnabledState use exist
    // before any other call.
    this.buildLayout(this);
    tabItem.setToolTipText("Set the various options");
  }

  /**
   * Restore path: the main constructor builds the widgets, restoreControls refills the registered
   * controls, then restoreState sets the action field and enabled state.
   */
  MapReduceOptionsTab(final OptionsTabType stateP, t3.utils.state.TabContext context) {
    this((MapReduceEditor) context.getValue("owner"));
    this.restoreControls();
    this.restoreState(stateP);
  }

  @Override
  public String getTabName() {
    return "Options";
  }

  /** puts widgets in parent */
  protected void buildLayout(final Composite parent) {
    ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
        SWT.H_SCROLL | SWT.V_SCROLL);
    scrolledComposite.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true)
        .build());
    Composite content = new Composite(scrolledComposite, SWT.NONE);
    content.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());
    {
      final GridLayout layout = t3.utils.widgets.GridLayoutBuilder.create().spacing(5, 5).build();
      content.setLayout(layout);
    }

    this.buildOutputControls(content);
    
    // Runs only after the output controls exist, since setOutput touches each of them.
    this.setOutput(defaultAction, null);
    scrolledComposite.setContent(content);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // The minimum size is the content's natural size, so scrollbars appear when the tab is
    // smaller.
    scrolledComposite.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    return;
  }

  /** puts widgets in parent */
  protected void buildOutputControls(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    {
      // Each row holds a label, its input and the item added by addHelp.
      final GridLayout layout = t3.utils.widgets.GridLayoutBuilder.create().columns(3).build();
      composite.setLayout(layout);
    }
    composite.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());

    OutputOptionsFocusListener outputFocusListener = new OutputOptionsFocusListener(this);
    StagesSelectionListener stagesSelectionListener = new StagesSelectionListener(this);

    Label label;
    {
      label = new Label(composite, SWT.NONE);
      label.setText("Output action:");
    }
    
    {
      outputActionCombo = t3.utils.widgets.SwtUtils.createCombo(composite);
      outputActionCombo.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());

      // Items and outputActions are filled in one loop, so item i is action i.
      for (t3.utils.jobs.OutputAction action : t3.utils.jobs.OutputAction.values()) {
        outputActionCombo.add(action.toString());
        outputActions.add(action);
      }
      outputActionCombo.addSelectionListener(new OutputSelectionListener(this));
      outputActionCombo.addFocusListener(outputFocusListener);
      
      // Joins each action's upper-cased name and help text, separated by blank lines; get() would
      // throw if OutputAction had no constants.
      final String outputActionTooltip = Arrays.asList(t3.utils.jobs.OutputAction.values()).stream()
        .map(action -> {
          return action.toString().toUpperCase() + ": " + action.getHelp();
        }).reduce((acc, thisLine) -> {
          return acc == null ? thisLine : acc + "\n\n" + thisLine;
        }).get();
      
      outputActionCombo.setToolTipText(String.join("\n\n", outputActionTooltip));
      t3.utils.widgets.SwtUtils.addHelp(composite, outputActionTooltip);

      // Any change marks the editor dirty; selections are also handled by OutputSelectionListener.
      outputActionCombo.addModifyListener((ModifyEvent modifyEvent) -> {
        mainTab.setDirty(true);
      });
      
      registerControl(outputActionCombo, "outputAction");
    }

    {
      outputCollectionLabel = new Label(composite, SWT.NONE);
      outputCollectionLabel.setText("Output collection:");
    }

    {
      outputCollectionText = new Text(composite, SWT.BORDER);
      // This placeholder is replaced by an empty string when buildLayout calls setOutput right
      // after.
      outputCollectionText.setText("<collection_name>");
      outputCollectionText.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
      outputCollectionText.selectAll();
      t3.utils.widgets.SwtUtils.addHelp(composite, "The collection to export the results. Will be created if it does not already exist.");
      outputCollectionText.addModifyListener((ModifyEvent modifyEvent) -> {
        mainTab.setDirty(true);
      });
      outputCollectionText.addFocusListener(outputFocusListener);
      registerControl(outputCollectionText, "outputCollection");
    }

    {
      outputDatabaseLabel = new Label(composite, SWT.NONE);
      outputDatabaseLabel.setText("Output database:");
    }

    {
      outputDatabaseCombo = t3.utils.widgets.SwtUtils.createCombo(composite);
      outputDatabaseCombo.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
      String tip = "The name of the database that you want the map-reduce operation to write its output.\n\nBy default this will be the same database as the input collection.";
      t3.utils.widgets.SwtUtils.addHelp(composite, tip);

      outputDatabaseCombo.addModifyListener((ModifyEvent modifyEvent) -> {
        mainTab.setDirty(true);
      });
      outputDatabaseCombo.addFocusListener(outputFocusListener);
      // Fills the combo from the current connection before registering it; with nothing selected
      // yet, the editor's database is selected if it is listed.
      this.updateDatabaseSelection();
      registerControl(outputDatabaseCombo, "outputDatabase");

    }

    {
      Composite buttons = new Composite(composite, SWT.NONE);
      {
        // One row below the fields holding the checkboxes, a spacer, a filler and the preview
        // controls.
        final GridLayout layout = t3.utils.widgets.GridLayoutBuilder.create()
            .columns(8)
            .build();

        buttons.setLayout(layout);
      }

      buttons.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false)
          .span(3, 1).build());

      {
        shardedCheck = t3.utils.widgets.SwtUtils.createCheckbox(buttons);
        shardedCheck.setText("Sharded output");
        shardedCheck.setSelection(false);
        t3.utils.widgets.SwtUtils.addHelp(buttons,
            "If checked *and* you have enabled sharding on output database, the map-reduce operation will shard the output collection using the _id field as the shard key.");

        shardedCheck.addSelectionListener(new ApplyDataSelectionListener(this));
        shardedCheck.addFocusListener(outputFocusListener);
        shardedCheck.addSelectionListener(stagesSelectionListener);
        registerControl(shardedCheck, "sharded");
      }

      {

        new Label(buttons, SWT.NONE).setText("   ");

        nonAtomicCheck = t3.utils.widgets.SwtUtils.createCheckbox(buttons);
        nonAtomicCheck.setText("Non-atomic");
        nonAtomicCheck.setSelection(false);
        t3.utils.widgets.SwtUtils.addHelp(buttons,
            "By default unchecked. The map-reduce operation locks the database during post-processing. If checked, the post-processing step prevents MongoDB from locking the database: during this time, other clients will be able to read intermediate states of the output collection.\n\nThis applies only to the merge and reduce output modes, which may take minutes to execute.");

        nonAtomicCheck
            .addSelectionListener(new MarkDirtySelectionAdapter(this));
        nonAtomicCheck.addFocusListener(outputFocusListener);
        nonAtomicCheck.addSelectionListener(stagesSelectionListener);
        registerControl(nonAtomicCheck, "nonAtomic");

        {
          final Label filler = new Label(buttons, SWT.NONE);
          filler.setLayoutData(t3.utils.widgets.GridDataBuilder.create().build());
        }
      }
      this.buildPreviewControls(buttons);
    }
  }

  /**
   * Refills the combo while keeping the choice by raw name: the selection is read as a raw name
   * first, then mapped to its label in the fresh list. If it is no longer listed, indexOf gives
   * -1, which select ignores, leaving nothing selected.
   */
  void updateDatabaseSelection() {
    final String currentDbName = this.getSelectedDatabase();

    this.loadDatabaseNames();
    this.populateDatabases();
    outputDatabaseCombo.select(outputDatabaseCombo.indexOf(resolveDatabaseName(currentDbName)));
  }

  /** maps display names to raw database names */
  private void loadDatabaseNames() {
    final List names;
    // Without a connection the map is just cleared.
    if (mainTab.getConnection() == null) {
      names = new ArrayList();

    } else {
      names = new ArrayList(mainTab.getConnection().getDatabaseNames());
    }

    databaseNames.clear();
    names.forEach((Consumer<String>) raw -> {
      // Each raw name is stored under its display label; if two raw names share a label, the later
      // one replaces the earlier.
      final String niceName = app.utils.connman.OpenConnection.getDatabaseLabel(mainTab.getConnection(), raw).getString();
      databaseNames.put(niceName, raw);
    });
  }

  /**
   * Items are the labels in sorted order; setItems drops the current selection, so callers select
   * again afterwards.
   */
  void populateDatabases() {
    outputDatabaseCombo.setItems((String[]) databaseNames.keySet().stream()
        .sorted()
        .toArray(length -> new String[length]));
  }
  
  protected void buildPreviewControls(Composite composite) {
    Composite widget = new Composite(composite, SWT.NONE);
    widget.setLayout(t3.utils.widgets.GridLayoutBuilder.create().columns(2).build());
    widget.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
    
    Label label = new Label(widget, SWT.NONE);
    label.setText("Preview limit:");
    label.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).build());

    
    previewLimitText = new Text(widget, SWT.SINGLE | SWT.LEAD | SWT.BORDER);
    // Starts at 50 and is saved under the key "limit"; its help goes on the enclosing row.
    previewLimitText.setText("50");
    previewLimitText.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
    previewLimitText.addModifyListener((ModifyEvent modifyEvent) -> {
        mainTab.setDirty(true);
    });
    previewLimitText.addFocusListener(new StagesFocusListener(this));
    registerControl(previewLimitText, "limit");
    
    String tooltip = "Number of documents to show when viewing intermediate steps of the map-reduce process.\n\nThese are inline results of custom map-reduce jobs which are limited to maximum BSON document size";
    t3.utils.widgets.SwtUtils.addHelp(composite, tooltip);
  }

  /** Selects the output action and collection; without an action, INLINE or MERGE is chosen by whether a collection is given. */
  public void setOutput(final t3.utils.jobs.OutputAction actionP, final String collectionP) {
    // A null collection becomes "", so the text field is never set to null.
    final String collection = Strings.nullToEmpty(collectionP);
    final t3.utils.jobs.OutputAction action;

    if (null == actionP) {
      if (collection.isEmpty()) {
        action = t3.utils.jobs.OutputAction.INLINE;

      } else {
        action = t3.utils.jobs.OutputAction.MERGE;
      }

    } else {
      action = actionP;
    }

    // Relies on outputActions matching the combo order; the field is set before updateEnabledState
    // reads it.
    outputActionCombo.select(outputActions.indexOf(action));
    this.outputAction = action;
    outputCollectionText.setText(collection);
    this.updateEnabledState();
  }

  /**
   * Collection, database and sharded controls are disabled for INLINE, and non-atomic is enabled
   * only for MERGE and REDUCE; with MERGE everything is enabled, with INLINE only the action combo
   * and preview controls stay usable. parseEntries reads these enabled states to decide which
   * flags to write.
   */
  protected void updateEnabledState() {
    outputActionCombo.setToolTipText(outputAction != null ? outputAction.getHelp() : "");
    outputCollectionLabel.setEnabled(outputAction != t3.utils.jobs.OutputAction.INLINE);
    outputCollectionText.setEnabled(outputAction != t3.utils.jobs.OutputAction.INLINE);
    outputDatabaseLabel.setEnabled(outputAction != t3.utils.jobs.OutputAction.INLINE);
    outputDatabaseCombo.setEnabled(outputAction != t3.utils.jobs.OutputAction.INLINE);
    shardedCheck.setEnabled(outputAction != t3.utils.jobs.OutputAction.INLINE);
    nonAtomicCheck.setEnabled((outputAction == t3.utils.jobs.OutputAction.MERGE)
        || (outputAction == t3.utils.jobs.OutputAction.REDUCE));
  }

  /**
   * Accepts a raw name or a label: known raw names become their label, anything else is looked up
   * as given; an unknown name leaves the selection as it was.
   */
  public void selectDatabase(String databaseNameP) {
    if(outputDatabaseCombo.isDisposed()) {
      return;
    }
    
    final int index = outputDatabaseCombo.indexOf((String) databaseNames.inverse()
        .getOrDefault(databaseNameP, databaseNameP));

    if (index != -1) {
      outputDatabaseCombo.select(index);
    }
  }

  /**
   * Returns the raw name behind the selected label, or the editor's database when nothing is
   * selected. The map is reloaded first when empty so a label can be resolved; a label still
   * missing from it yields null.
   */
  public String getSelectedDatabase() {
    final int index = outputDatabaseCombo.getSelectionIndex();
    if (databaseNames.isEmpty()) {
      this.loadDatabaseNames();
    } else { // nothing
    }

    return index != -1 ? (String) databaseNames
        .get(outputDatabaseCombo.getItem(index)) : mainTab.getDatabaseName();
  }
  
  /**
   * Maps a raw name to its display label, returning the input unchanged when it is not known.
   */
  private String resolveDatabaseName(final String nameP) {
    return (String) databaseNames.inverse().getOrDefault(nameP, nameP);
  }
  
  @Override
  public void onActivated(final boolean selectedP) {
      super.onActivated(selectedP);
    // Selecting the tab puts focus on the action combo.
    if(selectedP) {
        this.outputActionCombo.setFocus();
    }
  }

  @Override
  protected List parseEntries(final Map map) {
    map.put("outAction", outputAction);
    map.put("inputDB", mainTab.getDatabaseName());
    map.put("mapReduce", mainTab.getCollectionName());
    
    final List errors = new ArrayList(1);

    // Expects a non-null collection name from the editor; when it is empty, focus also moves to
    // the collection field.
    if (mainTab.getCollectionName().isEmpty()) {
      errors.add("[Map-Reduce] Input collection required");
      mainTab.focusCollectionInput();
    } else {
      // nothing
    }

    if (outputAction == t3.utils.jobs.OutputAction.INLINE) {
      return errors;
    }
    
    final String outputCollection = outputCollectionText.getText().trim();
    if (outputCollection.isEmpty()) {
      errors.add("[" + this.getTabName() + "] Output collection missing");
    } else if (outputCollection.startsWith("$")) {
      errors.add("[" + this.getTabName() + "] Collection name cannot start with '$'");
    } else if (outputCollection.startsWith("system.")) {
      errors.add("[" + this.getTabName() + "] Collection name cannot start with 'system.'");
    } else if (outputCollection.startsWith(".")) {
      errors.add("[" + this.getTabName() + "] Collection name cannot start with '.'");
    } else {
      map.put("out", outputCollection);
    }

    map.put("db", this.getSelectedDatabase());

    // Flags are written only for enabled controls: sharded for any action but INLINE, nonAtomic
    // only for MERGE or REDUCE.
    if (shardedCheck.isEnabled()) {
      map.put("sharded", shardedCheck.getSelection());
    }

    if (nonAtomicCheck.isEnabled()) {
      map.put("nonAtomic", nonAtomicCheck.getSelection());
    }

    return errors;
  }
  
  
  public static String getSubordinateStateKey() {
    return "optionsTab";
  }
  
  /**
   * The state's params are filled through parseEntries and its messages are dropped, so an invalid
   * form still saves.
   */
  public final OptionsTabType toState() {
    final OptionsTabType result = new OptionsTabType();
    this.parseEntries(result.getParams());
    this.applyState(result);
    return result;
  }

  private void applyState(final OptionsTabType stateP) {
    // nothing
  }
  
  private void restoreState(final OptionsTabType stateP) {
    // A missing "outAction" entry becomes the string "null" before fromString sees it.
    this.outputAction = t3.utils.jobs.OutputAction.fromString(String.valueOf((Object) stateP.get("outAction")));
    this.updateEnabledState();
  }
  
  @Override
  public t3.utils.state.TabState saveState() {
    return this.toState();
  }
}
