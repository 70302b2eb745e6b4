/*
 * Hosts the editor for one SQL-to-document migration unit. The left side holds an optional SQL
 * query panel, a schema (mapping) tree and a dataset tree. The right side holds the NULL and error
 * strategy selectors and a live document preview. Tree callbacks and dialogs change the shared
 * DataModel and then call refreshViews, which stamps lastChangeTime, notifies refresh listeners,
 * refreshes both trees and the toolbar, and restarts the preview on a background thread.
 * Dialog-driven edits go through runWhenFresh, which waits for the host's metadata prefetch and
 * drops the action if a refresh happened while it waited. Schema toolbar buttons are bound to
 * SchemaTreeAction lists and enabled according to the schema tree selection.
 */
package t3.eldanex.gui.migration2;

import static t3.eldanex.gui.migration2.SchemaTreeAction.*;

import com.google.common.collect.Lists;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.banner.BannerStrip;
import t3.eldanex.gui.banner.MessageId;
import convert.veltavio.QualifiedColumn;
import t3.veltavio.metadata.SelectedTable;
import t3.veltavio.connection.ForeignKey;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.mapping.MutableConversionOptions;
import t3.veltavio.model.ColumnModel;
import app.utils.AppInfo;
import app.utils.ExceptionUtils;
import app.utils.Messages;
import app.utils.TextUtils;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ui3.DocumentPreview;
import t3.utils.export.strategy.BadFieldStrategy;
import t3.utils.export.strategy.NullStrategy;
import app.utils.gui.ClosableTab;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.mapping.ChildEntry;
import t3.utils.mapping.ChildResolver;
import t3.utils.sqlmigration.MigrationUnit;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinKey;
import t3.utils.mapping.MetadataHelper;
import t3.utils.datamodel.MetadataProvider;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Placeholder;
import t3.utils.datamodel.Query;
import t3.utils.mapping.SelectionResolver;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.ak.lookup.SqlDataSource;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.StatefulFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.validation.DigitsVerifyListener;
import t3.utils.text.TextFields;
import t3.utils.transfer.CancellableCallbacks;
import t3.utils.transfer.DocumentTransfer;
import t3.utils.transfer.pipeline.preview.PreviewSource;

/**
 * A closable tab whose view state is built entirely in the constructor; it can always be closed,
 * and saveState wraps it in a MigrationState.
 */
public final class MigrationEditor extends AbstractTabContent implements ClosableTab {

  // VIEWS

  DatasetTree datasetTree;
  /**
   * Created by buildSchemaTree; the constructor calls populate on it only after every panel
   * exists.
   */
  SchemaTree schemaTree;
  /**
   * Kept separately because it is not bound through bindActions; updateToolbarState enables it
   * from the model's unused-dataset check and skips it once disposed.
   */
  private ToolItem cleanupItem;
  /**
   * Created only when the main source is a Query; for table-based models this and outdatedPanel
   * stay null.
   */
  ToolItem refreshItem;
  BannerStrip outdatedPanel;

  final DocumentPreview previewPanel;
  /**
   * Callbacks of the preview transfer currently running; startPreview cancels them before
   * launching a new one, so an earlier transfer is asked to stop.
   */
  private CancellableCallbacks currentPreview;

  /**
   * Both limit controls are created inside the DocumentPreview callback and read by startPreview
   * on every refresh.
   */
  Button limitArraysCheck;
  Text limitArraysText;

  // STATE

  final MigrationFromSqlTab host;
  /**
   * The migration unit this tab edits; the data model and import options come from it.
   */
  final MigrationUnit context;
  /**
   * One model instance shared with both trees through setDataModel, so in-place changes here show
   * up after their refresh.
   */
  DataModel dataModel;
  /**
   * Changed by the two strategy combos and passed to every SqlDataSource built for the preview.
   */
  private final MutableConversionOptions importOptions;

  /**
   * Run at the start of every refreshViews, before the disposal check, so they fire even after the
   * widget is gone.
   */
  private List<Runnable> refreshListeners = new ArrayList<>();

  /**
   * Written by refreshViews and compared in runWhenFresh's prefetch callback; volatile so that
   * callback sees the latest write whichever thread runs it.
   */
  private volatile Instant lastChangeTime;
  /**
   * Pairs each schema toolbar item with the actions it serves; filled by bindActions and scanned
   * by updateToolbarState.
   */
  private final Set<Pair<ToolItem, List<SchemaTreeAction>>> actionItems = new HashSet<>();

  /**
   * Datasets created by the one-to-many dialog, keyed by name, which findTable also consults so it
   * can resolve names alongside the model's own datasets.
   */
  final Map<String, Dataset> pendingDatasets = new HashMap<>();

  /**
   * Shared child resolver, handed to the dataset dialogs and used by listChildren to enumerate a
   * dataset's children.
   */
  final ChildResolver datasetResolver = new ChildResolverImpl(this);

  static final String TAB_NAME = "MigrationFromSqlUnitTab";

  // INITIALIZATION

  MigrationEditor(Composite parent, MigrationUnit context, MigrationFromSqlTab host) {
    // The steps below must stay in this order: the schema tree, dataset tree and limit controls
    // have to exist before populate, updateToolbarState and startPreview run at the end.
    super(parent, SWT.NONE);
    this.host = host;
    this.context = context;
    this.dataModel = context.getDataModel();
    this.importOptions = context.getImportOptions();

    setLayout(GridLayoutBuilder.create()
                               .margins(8, 8, 0, 8)
                               .spacing(0, 5)
                               .build());

    // Horizontal split: the tree panes come first and sit on the left, and the form with
    // strategies and preview sits on the right.
    SashForm paneForm = new SplitPane(this, SWT.HORIZONTAL);
    paneForm.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    paneForm.setSashWidth(SwtUtils.scale(8));

    SplitPane panePreview = new SplitPane(paneForm, SWT.VERTICAL);
    panePreview.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    panePreview.setSashWidth(SwtUtils.scaleVertical(5));

    // With a Query source the left pane splits into three (query, mapping, datasets) with weights
    // 33/34/33. Otherwise only mapping and datasets are shown at 70/30, and buildQueryPanel never
    // runs.
    if (dataModel.getMainSource() instanceof Query) {
      buildQueryPanel(panePreview);
      buildMappingPanel(panePreview);
      buildDatasetsPanel(panePreview);

      panePreview.setWeights(new int[]{33, 34, 33});
    } else {
      buildMappingPanel(panePreview);
      buildDatasetsPanel(panePreview);

      panePreview.setWeights(new int[]{70, 30});
    }

    // The right-hand form stacks the strategy selector row above the document preview.
    Composite form = new Composite(paneForm, SWT.NONE);
    form.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    form.setLayout(GridLayoutBuilder.create().build());

    Composite toolbarHost = new Composite(form, SWT.NONE);
    toolbarHost.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    toolbarHost.setLayout(GridLayoutBuilder.create()
                                           .spacing(5, 5)
                                           .padding(0, 5)
                                           .columns(3)
                                           .build());
    Label lblNull = new Label(toolbarHost, SWT.NONE);
    lblNull.setText("SQL NULL values: ");
    EnumComboBox<NullStrategy> cboNulls = EnumComboBox.create(toolbarHost,
                                                              NullStrategy.class,
                                                              importOptions.getNullStrategy(),
                                                              NullStrategy::getUserFriendlyDescription);
    cboNulls.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Every strategy change is written straight into the unit's options and triggers a full
    // refresh, so the preview is rebuilt with the new NULL handling.
    cboNulls.addValueListener(s -> {
      importOptions.setNullStrategy(s);
      refreshViews();
    });

    SwtUtils.setTooltip(cboNulls, "How to handle SQL NULL values");

    Label lblErrorBehaviour = new Label(toolbarHost, SWT.NONE);
    lblErrorBehaviour.setText("On error: ");
    EnumComboBox<BadFieldStrategy> cboErrorBehaviour = EnumComboBox.create(toolbarHost,
                                                                           BadFieldStrategy.class,
                                                                           importOptions.getBadFieldStrategy(),
                                                                           BadFieldStrategy::getUserFriendlyDescription);
    cboErrorBehaviour.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Same pattern as the NULL selector: store the new bad-field strategy, then refresh.
    cboErrorBehaviour.addValueListener(f -> {
      importOptions.setBadFieldStrategy(f);
      refreshViews();
    });
    SwtUtils.setTooltip(cboErrorBehaviour, "How to handle errors on data import");

    // The callback adds the array-limit row into the preview's own container; the check box and
    // text field it creates are the ones startPreview reads.
    previewPanel = new DocumentPreview(form, SWT.BORDER, true, container -> {
      Composite panel = new Composite(container, SWT.NONE);
      panel.setLayoutData(GridDataBuilder.create().build());
      panel.setLayout(GridLayoutBuilder.createCompact()
                                       .columns(2)
                                       .build());

      String tooltip = "If enabled, all arrays in the preview will be limited to this length. Use this " +
                       "if your intended result has very large array which would otherwise slow down the preview";

      limitArraysCheck = new Button(panel, SWT.CHECK);
      limitArraysCheck.setLayoutData(GridDataBuilder.createDefault().build());
      limitArraysCheck.setText("Limit length of arrays in preview");
      limitArraysCheck.setToolTipText(tooltip);
      // Starts checked with a value of 5, so the first preview caps each array at five items.
      limitArraysCheck.setSelection(true);
      limitArraysCheck.addSelectionListener(new ArrayLimitListener(this));

      limitArraysText = new Text(panel, SWT.BORDER | SWT.SINGLE | SWT.CENTER);
      limitArraysText.setText("5");
      limitArraysText.setLayoutData(
          GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(30, -1).build());
      limitArraysText.setToolTipText(tooltip);

      // A letter key pressed in the limit field passes through TextFields.setDefault with 0 and
      // then refreshes the preview.
      ShortcutTable shortcuts = new ShortcutTable();
      shortcuts.create(ShortcutBinder.letterKeyMatcher())
               .bindRunnable(() -> {
                 TextFields.setDefault(limitArraysText, 0);
                 refreshViews();
               });
      limitArraysText.addKeyListener(ShortcutListeners.keyListener(shortcuts));
      limitArraysText.addVerifyListener(new DigitsVerifyListener());
    });
    previewPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    // Final setup: fill the mapping tree, set the initial button enablement, and start a preview
    // only when the host has an SQL connection.
    schemaTree.populate();
    updateToolbarState();
    if (getMetadataSource() != null) startPreview();
  }

  /**
   * Builds the SQL panel: a header with refresh and create-default buttons, a hidden outdated
   * banner, and a SQL editor loaded from the Query source.
   */
  private void buildQueryPanel(SplitPane panel) {
    Composite parent = new Composite(panel, SWT.NONE);
    parent.setLayoutData(GridDataBuilder.create().build());
    parent.setLayout(GridLayoutBuilder.create().build());

    Composite sqlToolbar = new Composite(parent, SWT.NONE);
    sqlToolbar.setLayoutData(GridDataBuilder.create().build());
    sqlToolbar.setLayout(GridLayoutBuilder.createCompact()
                                          .padding(0, 5)
                                          .columns(3)
                                          .build());

    Label lblSql = new Label(sqlToolbar, SWT.NONE);
    lblSql.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
    lblSql.setText("SQL Query");

    ToolBar toolbar = WidgetFactory2.TOOLBAR.createToolBar(sqlToolbar);
    toolbar.setLayoutData(GridDataBuilder.create().build());
    refreshItem = new ToolItem(toolbar, SWT.PUSH);
    refreshItem.setImage(ImageRegistry.get(IconName.Refresh));
    refreshItem.setToolTipText("Apply query and refresh preview");
    // Refresh stays disabled until the SQL text is edited, because the loaded query already
    // matches the preview.
    refreshItem.setEnabled(false);

    ToolItem createDefault = new ToolItem(toolbar, SWT.PUSH);
    createDefault.setToolTipText("Create default mapping for query");
    createDefault.setImage(ImageRegistry.get(IconName.Document));
    createDefault.setEnabled(true);

    outdatedPanel = new BannerStrip(parent, SWT.BORDER, true);
    // Hidden at start; showQueryOutdated reveals it on the first non-empty edit.
    outdatedPanel.setVisible(false);

    CodeEditor editor = new CodeEditor(parent, SWT.BORDER, CodeLanguage.SQL, SWT.MULTI);
    editor.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    editor.setText(((Query) dataModel.getMainSource()).getSql());

    // Blank SQL withdraws the outdated message and disables both buttons. Any non-empty edit
    // re-enables create-default and marks the results as out of date, which also enables refresh.
    editor.addModifyListener((ModifyListener) event -> {
      if (editor.getText().trim().isEmpty()) {
        outdatedPanel.remove(MessageId.RESULTS_OUT_OF_DATE);
        outdatedPanel.setVisible(false);
        refreshItem.setEnabled(false);
        createDefault.setEnabled(false);
      } else {
        createDefault.setEnabled(true);
        showQueryOutdated();
      }
    });

    // Both listeners receive the editor so they can read the current SQL text when clicked.
    refreshItem.addSelectionListener(new ApplyQueryListener(this, editor));

    createDefault.addSelectionListener(new CreateDefaultMappingListener(this, editor));
  }

  /**
   * Enables refresh and shows the out-of-date banner; called on every non-empty edit of the query
   * text.
   */
  private void showQueryOutdated() {
    refreshItem.setEnabled(true);
    outdatedPanel.show(MessageId.RESULTS_OUT_OF_DATE,
                       "Click refresh to execute the new query and update the preview, " +
                       "or create new default mapping if the schema was affected. " +
                       "Destructive statements may lead to data loss.");
    outdatedPanel.setVisible(true);
  }

  /**
   * The schema toolbar is added before the tree so it sits above it in the single-column layout.
   */
  private void buildMappingPanel(SplitPane panel) {
    Composite parent = new Composite(panel, SWT.NONE);
    parent.setLayoutData(GridDataBuilder.create().build());
    parent.setLayout(GridLayoutBuilder.create().build());

    buildSchemaToolbar(parent);
    buildSchemaTree(parent);
  }

  private void buildDatasetsPanel(SplitPane panel) {
    Composite composite = new Composite(panel, SWT.NONE);
    composite.setLayoutData(GridDataBuilder.create().build());
    composite.setLayout(GridLayoutBuilder.createCompact()
                                         .margins(0, 0, 5, 0)
                                         .build());

    Label heading = new Label(composite, SWT.NONE);
    heading.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
    heading.setText("Datasets view");

    buildDatasetTree(composite);
  }

  /**
   * Creates the dataset tree and wires its edit, root-table, one-to-many, reload and rename
   * callbacks. Each callback changes dataModel and finishes with refreshViews.
   */
  private void buildDatasetTree(Composite parent) {
    datasetTree = new DatasetTree(parent, SWT.NONE);
    datasetTree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    datasetTree.setReportFactory(host::validateUnit);
    datasetTree.setDataModel(dataModel);
    datasetTree.onDatasetEdit((join, cond) -> {
      Dataset root = cond.getSource();
      // Only TableDataset and Placeholder roots can be edited; other dataset types are logged and
      // ignored.
      if (!(root instanceof TableDataset) && !(root instanceof Placeholder)) {
        Logger.error("This action is not implemented for this dataset type");
        return;
      }
      // Deferred until metadata is prefetched; it is silently dropped if the configuration changes
      // in the meantime.
      runWhenFresh(() -> {
        // The datasets that the join resolves to, minus the dataset being edited, are the ones it
        // may be linked to.
        List<Dataset> immediate =
            resolveSelection(join).stream()
                                  .filter(s -> !s.equals(root))
                                  .collect(Collectors.toList());
        // Names within immediate must be distinct, because Collectors.toMap throws on a duplicate
        // key.
        Map<String, Dataset> immediateByName = immediate.stream()
                                                        .collect(Collectors.toMap(Dataset::getName, s -> s));

        QualifiedColumn targetTab;
        // A TableDataset keeps its own table; a Placeholder gets the first candidate table, or null when
        // there is none.
        if (root instanceof TableDataset) {
          targetTab = ((TableDataset) root).getQualifiedColumn();
        } else {
          List<QualifiedColumn> targetTables = collectTargetTables(immediate);
          targetTab = targetTables.stream().findFirst().orElse(null);
        }

        // The dialog starts from the dataset currently referenced by cond's dataset id, the chosen
        // target table and the existing join keys.
        DatasetDialog configDialog = new DatasetDialog(getShell(),
                                                       ColumnConfig.ofFull(immediate,
                                                                           collectTargetTables(immediate),
                                                                           collectRelatedDatasets(
                                                                               immediate),
                                                                           datasetResolver,
                                                                           this::pickTable,
                                                                           immediateByName.get(cond.getDatasetId()),
                                                                           targetTab,
                                                                           cond.getKeys(),
                                                                           new ArrayList<>()));
        configDialog.setTitle("Edit dataset properties");

        // Cancelling leaves the model untouched and skips the refresh.
        if (configDialog.open() != Dialog.OK) return;

        Dataset oldDataset = cond.getSource();
        // The chosen table becomes a new TableDataset with a unique name. The model then renames
        // the old dataset to it before the condition's source is swapped, so existing references
        // follow the new name.
        Dataset newDataset = toConfigDataset(configDialog.getSelectedTable());
        dataModel.renameDataset(oldDataset.getName(), newDataset.getName());
        cond.setSource(newDataset);
        cond.setDatasetId(configDialog.getDataset().getName());
        cond.setKeys(configDialog.getFieldNames());

        refreshViews();
      });
    });
    // Lets the user replace a table or placeholder root with a new table; other dataset types are
    // ignored without logging.
    datasetTree.onChooseRootTable(s -> {
      Dataset root = s.getRightSource();
      if (!(root instanceof TableDataset) && !(root instanceof Placeholder)) return;
      runWhenFresh(() -> {
        // Null when there is no connection, the dialog is cancelled or nothing was selected; in
        // each case nothing changes.
        QualifiedColumn ref = chooseTable("Choose root dataset table", getShell());
        if (ref == null) return;
        TableDataset newRoot = toConfigDataset(ref);
        dataModel.renameDataset(root.getName(), newRoot.getName());
        s.setRightSource(newRoot);
        refreshViews();
      });
    });
    // Edits a one-to-many relationship by replacing the event's join with a new Join built from
    // the dialog results.
    datasetTree.onOneToMany(evt -> {
      runWhenFresh(() -> {
        Join parentJoin = evt.getJoin();
        Dataset root = parentJoin.getRightSource();
        if (!(root instanceof TableDataset) && !(root instanceof Placeholder)) {
          Logger.error("This action is not implemented for this dataset type");
          return;
        }

        // The join is first expanded by SelectionResolver, and that expanded join supplies both
        // the candidate datasets and the dialog's preselected dataset.
        Join selectionJoin = new SelectionResolver(dataModel).expand(evt.getJoin());
        List<Dataset> immediate =
            resolveSelection(selectionJoin).stream()
                                           .filter(s -> !s.equals(root))
                                           .collect(Collectors.toList());

        Dataset oldDataset = evt.getJoin().getRightSource();
        List<QualifiedColumn> targetTabs = new ArrayList<>();
        // A table-backed dataset offers only its own table; a placeholder falls back to every
        // candidate from collectTargetTables. The first entry becomes the preselected target.
        if (oldDataset instanceof TableDataset) {
          targetTabs.add(((TableDataset) oldDataset).getQualifiedColumn());
        }
        if (targetTabs.isEmpty()) targetTabs.addAll(collectTargetTables(immediate));

        OneToManyDatasetDialog presenter = new OneToManyDatasetDialog(getShell(),
                                                          ColumnConfig.ofFull(immediate,
                                                                              targetTabs,
                                                                              collectRelatedDatasets(immediate),
                                                                              datasetResolver,
                                                                              this::pickTable,
                                                                              selectionJoin.getRightSource(),
                                                                              targetTabs.stream()
                                                                                        .findFirst()
                                                                                        .orElse(null),
                                                                              evt.getJoin().getKeys(),
                                                                              new ArrayList<>()));
        presenter.setTitle("Edit one-to-many relationship");

        if (presenter.open() != Dialog.OK) return;

        Dataset ds = presenter.getDataset();
        Dataset info = toConfigDataset(presenter.getSelectedTable());
        List<JoinKey> fieldNames = presenter.getFieldNames();
        evt.setJoin(new Join(info, ds.getName(), fieldNames));

        // References to the old root move to the new dataset's name. The pending map drops the old
        // name and records the new dataset so findTable can resolve it.
        dataModel.renameDataset(root.getName(), info.getName());
        pendingDatasets.remove(root.getName());
        pendingDatasets.put(info.getName(), info);

        refreshViews();
      });
    });
    datasetTree.onReload(this::reloadConfiguration);
    // Input is trimmed first, so "  orders " becomes "orders". A name equal to the old one is a
    // no-op; blank names and names already used by any model dataset are refused with a message
    // and no change.
    datasetTree.onRename((oldName, enteredName) -> {
      String newName = enteredName.trim();
      if (newName.equals(oldName)) return;
      if (StringUtils.isBlank(newName)) {
        DialogUtils.showInfo(
            getShell(),
            "Empty name",
            "Please choose a non-blank name"
        );
        return;
      }
      Set<String> allNames = dataModel.getDatasets()
                                      .stream()
                                      .map(Dataset::getName)
                                      .collect(Collectors.toSet());
      if (allNames.contains(newName)) {
        DialogUtils.showInfo(
            getShell(),
            "Duplicate dataset name",
            String.format("This configuration already contains a dataset named '%s'", newName));
        return;
      }
      dataModel.renameDataset(oldName, newName);
      refreshViews();
    });
  }

  /**
   * Builds the schema toolbar; each button is bound to one or more SchemaTreeAction values that
   * decide when it is enabled and what it runs.
   */
  private void buildSchemaToolbar(Composite parent) {
    Composite toolbarPane = new Composite(parent, SWT.NONE);
    toolbarPane.setLayoutData(GridDataBuilder.create().build());
    toolbarPane.setLayout(GridLayoutBuilder.createCompact()
                                           .columns(2)
                                           .padding(0, 5)
                                           .horizontalSpacing(SwtUtils.scale(16))
                                           .build());

    Label heading = new Label(toolbarPane, SWT.NONE);
    heading.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
    heading.setText("Schema view");

    ToolBar toolbar = WidgetFactory2.TOOLBAR.createToolBar(toolbarPane);
    toolbar.setLayoutData(GridDataBuilder.create().build());

    ToolItem o2oAdd = new ToolItem(toolbar, SWT.PUSH);
    o2oAdd.setImage(ImageRegistry.get(IconName.OneToOneAdd));
    o2oAdd.setToolTipText("Add dataset based on a one-to-one relationship. " +
                          "Optionally add all of its columns as fields too.");
    bindAction(o2oAdd, ADD_ONE_TO_ONE);

    SwtUtils.addSpacer(toolbar, 16);

    ToolItem addValue = new ToolItem(toolbar, SWT.PUSH);
    addValue.setImage(ImageRegistry.get(IconName.ColumnAdd));
    addValue.setToolTipText("Add field");
    // Bound to two actions so one button serves both adding a field to an object and setting a
    // value as array content; it is enabled when either applies.
    bindActions(addValue, Lists.newArrayList(ADD_FINAL_FIELD, SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY));

    ToolItem addArray = new ToolItem(toolbar, SWT.PUSH);
    addArray.setImage(ImageRegistry.get(IconName.ArrayAdd));
    addArray.setToolTipText("Add array");
    bindActions(addArray, Lists.newArrayList(ADD_ARRAY_FIELD, SET_ARRAY_AS_CONTENT_OF_ARRAY));

    ToolItem addObject = new ToolItem(toolbar, SWT.PUSH);
    addObject.setImage(ImageRegistry.get(IconName.ObjectAdd));
    addObject.setToolTipText("Add object");
    bindActions(addObject, Lists.newArrayList(ADD_OBJECT_FIELD, SET_OBJECT_AS_CONTENT_OF_ARRAY));

    SwtUtils.addSpacer(toolbar, 16);

    ToolItem edit = new ToolItem(toolbar, SWT.PUSH);
    edit.setImage(ImageRegistry.get(IconName.Edit));
    edit.setToolTipText("Edit / rename");
    // Edit and rename share a button; whichever the selection allows is the one available.
    bindActions(edit, Lists.newArrayList(EDIT, RENAME));

    ToolItem clearArray = new ToolItem(toolbar, SWT.PUSH);
    clearArray.setImage(ImageRegistry.get(IconName.ArrayRemove));
    clearArray.setToolTipText("Clear array content");
    bindAction(clearArray, CLEAR_ARRAY);

    ToolItem remove = new ToolItem(toolbar, SWT.PUSH);
    remove.setImage(ImageRegistry.get(IconName.Delete));
    remove.setToolTipText("Remove selected");
    bindActions(remove, Lists.newArrayList(REMOVE_MULTIPLE_FIELDS, REMOVE_ONE_FIELD));

    SwtUtils.addSpacer(toolbar, 16);

    ToolItem moveUp = new ToolItem(toolbar, SWT.PUSH);
    moveUp.setImage(ImageRegistry.get(IconName.MoveUp));
    moveUp.setToolTipText("Move selected field up");
    bindAction(moveUp, MOVE_FIELD_UP);

    ToolItem moveDown = new ToolItem(toolbar, SWT.PUSH);
    moveDown.setImage(ImageRegistry.get(IconName.MoveDown));
    moveDown.setToolTipText("Move selected field down");
    bindAction(moveDown, MOVE_FIELD_DOWN);

    SwtUtils.addSpacer(toolbar, 16);

    cleanupItem = new ToolItem(toolbar, SWT.PUSH);
    cleanupItem.setImage(ImageRegistry.get(IconName.Broom));
    cleanupItem.setToolTipText("Clean up unused datasets");
    // Not bound to actions; its enablement depends only on dataModel.hasUnusedDatasets.
    cleanupItem.addSelectionListener(new RemoveUnusedDatasetsListener(this));
  }

  /**
   * Creates the schema tree, connects it to the shared model and the action runner, and keeps
   * toolbar enablement and the dataset tree selection in sync with it.
   */
  private void buildSchemaTree(Composite parent) {
    schemaTree = new SchemaTree(parent, SWT.NONE);
    schemaTree.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    schemaTree.setReportFactory(host::validateUnit);
    schemaTree.setDataModel(dataModel);
    schemaTree.setActionListener(new SchemaTreeActionRunner(this));
    schemaTree.onChange(this::updateToolbarState);
    // Reads datasetTree when a change fires, not at registration; it is non-null by then because
    // populate runs only after the datasets panel is built.
    schemaTree.onChange(() -> datasetTree.select(schemaTree.getSelectedDataset()));

    // A rename is applied only if the name actually changed, passes Messages.validateName and is
    // not already a field of the same node. The field keeps its current value under the new name.
    schemaTree.setRenameListener((node, oldName, newName) -> {
      if (newName.equals(oldName)) return;

      List<String> errors = Messages.validateName(newName, "");
      if (!errors.isEmpty()) {
        reportInvalidFieldNames(errors);
        return;
      }

      if (node.containsField(newName)) {
        reportDuplicateField(newName);
        return;
      }

      node.renameField(oldName, newName, node.getValue(oldName));
      refreshViews();
    });
  }

  final void reportDuplicateField(String newName) {
    DialogUtils.showError(
        getShell(),
        "Duplicate field name",
        String.format("This object already contains a field named '%s'", newName));
  }

  /**
   * Pluralises for more than one name: ["a", "b"] gives "The datasets 'a,b' cannot be referenced
   * in the target context".
   */
  final void reportUnknownReference(List<String> unknownRefs) {
    DialogUtils.showError(
        getShell(),
        "Unknown Reference",
        String.format("The dataset%s '%s' cannot be referenced in the target context",
                      unknownRefs.size() > 1 ? "s" : "",
                      String.join(",", unknownRefs)));
  }

  final void reportInvalidFieldNames(List<String> errors) {
    DialogUtils.showError(
        getShell(),
        "Invalid field name",
        String.join("\n", errors));
  }

  final void reportUnreadableColumns() {
    DialogUtils.showError(
        getShell(),
        "Cannot read the list of columns",
        AppInfo.getName() + " cannot determine which columns are available in this context");
  }

  final void reportColumnError(Exception ex) {
    DialogUtils.showError(
        getShell(),
        "Cannot read the list of columns",
        ex.getMessage());
  }

  public MigrationUnit getContext() {
    return context;
  }

  public DataModel getConfiguration() {
    return dataModel;
  }

  public MutableConversionOptions getImportOptions() {
    return importOptions;
  }

  /**
   * Null means the host has no SQL connection; previews are then cleared instead of started, and
   * table choosers return null.
   */
  private SqlConnection getMetadataSource() {
    return host.getSqlConnection();
  }

  /**
   * May be null; every caller in this class checks before using it.
   */
  final MetadataProvider getMetadataService() {
    return host.getSchemaCache();
  }

  final MetadataHelper createMetadataHelper() {
    return new MetadataHelper(getMetadataService());
  }

  /**
   * Reloads cached metadata when a cache exists, then refreshes everything whether or not it did.
   */
  final void reloadConfiguration() {
    if (getMetadataService() != null) getMetadataService().reload();
    refreshViews();
  }

  private void bindAction(ToolItem item, SchemaTreeAction action) {
    bindActions(item, Collections.singletonList(action));
  }

  /**
   * Registers the item for enablement updates and attaches a listener that runs its actions; each
   * item should be bound once.
   */
  private void bindActions(ToolItem item, List<SchemaTreeAction> actions) {
    actionItems.add(new Pair<>(item, actions));
    item.addSelectionListener(new SqlMigrationAction(this, actions));
  }

  /**
   * An item is enabled when any of its actions appears in the key set of the schema tree's
   * selected columns. For example, a selection offering only EDIT enables the edit/rename button
   * and disables the add-field button.
   */
  private void updateToolbarState() {
    Set<?> selection = schemaTree.getSelectedColumns().keySet();
    for (Pair<ToolItem, List<SchemaTreeAction>> it : actionItems) {
      it.getFirst().setEnabled(it.getSecond().stream().anyMatch(selection::contains));
    }
    if (!SwtUtils.isDisposed(cleanupItem)) {
      cleanupItem.setEnabled(dataModel.hasUnusedDatasets());
    }
  }

  /**
   * An empty list covers both a missing metadata cache and a failed lookup; a failure is also
   * shown to the user in an error dialog.
   */
  private List<ColumnModel> fetchTables(Dataset source) {
    try {
      if (getMetadataService() == null) {
        return Collections.emptyList();
      }
      return getMetadataService().listTables(source);
    } catch (Exception ex) {
      reportColumnError(ex);
      return Collections.emptyList();
    }
  }

  /**
   * Resolves the datasets that feed the given node, then lists each one's children tagged with its
   * name.
   */
  final List<ChildEntry> listDatasetsFor(ModelNode col) {
    SelectionResolver resolver = new SelectionResolver(dataModel);
    Join s = resolver.sourcesOf(col);
    return expandSelection(s);
  }

  private List<ChildEntry> expandSelection(Join s) {
    List<ChildEntry> datasets = new ArrayList<>();
    // Children are collected dataset by dataset, in the order the resolver returns them.
    for (Dataset parent : resolveSelection(s)) {
      datasets.addAll(listChildren(parent));
    }
    return datasets;
  }

  private List<Dataset> resolveSelection(Join s) {
    return new SelectionResolver(dataModel).resolve(s);
  }

  /**
   * Resolves the datasets that feed a union node, using the same two resolver steps as
   * listDatasetsFor but without expanding children.
   */
  final List<Dataset> listFieldsOf(UnionNode node) {
    SelectionResolver resolver = new SelectionResolver(dataModel);
    Join s = resolver.sourcesOf(node);
    return resolver.resolve(s);
  }

  private List<ChildEntry> listChildren(Dataset dataset) {
    return datasetResolver.childrenOf(dataset).stream()
                          .map(child -> new ChildEntry(dataset.getName(), child))
                          .collect(Collectors.toList());
  }

  /**
   * Returns the table metadata whose name matches the entry's child name within its named dataset,
   * or null when the dataset is unknown or no table matches.
   */
  private ColumnModel findTable(ChildEntry join) {
    try {
      Map<String, Dataset> nameLookup = new HashMap<>();
      // Pending datasets go in first, so a model dataset with the same name replaces the pending
      // one.
      nameLookup.putAll(pendingDatasets);

      List<Dataset> datasets = dataModel.getDatasets();
      for (Dataset ds : datasets) {
        nameLookup.put(ds.getName(), ds);
      }

      Dataset ds = nameLookup.get(join.getDatasetName());
      if (ds == null) return null;
      List<ColumnModel> tables = fetchTables(ds);
      for (ColumnModel tab : tables) {
        if (tab.getName().equals(join.getChildName())) return tab;
      }
      return null;
    } catch (Exception ex) {
      reportColumnError(ex);
      return null;
    }
  }

  /**
   * The dataset is named after the column, made unique against the model's current dataset names;
   * pending datasets are not part of that check.
   */
  private TableDataset toConfigDataset(QualifiedColumn ref) {
    Set<String> names = dataModel.getDatasets()
                                 .stream()
                                 .map(Dataset::getName)
                                 .collect(Collectors.toSet());
    String colName = ref.getColumn();
    String datasetName = TextUtils.makeUnique(colName, names);
    return new TableDataset(datasetName, ref.getSchema(), ref.getTable(), ref.getColumn());
  }

  /**
   * Gathers the foreign keys of each table-backed target dataset; with no metadata cache the
   * result is empty.
   */
  final List<ForeignKey> collectRelatedDatasets(List<Dataset> targetDatasets) {
    if (getMetadataService() == null) return Collections.emptyList();
    List<ForeignKey> refs = new ArrayList<>();
    for (Dataset dataset : targetDatasets) {
      // Only TableDataset datasets have a table whose relations can be listed; other types add nothing.
      if (dataset instanceof TableDataset) {
        refs.addAll(getMetadataService().getForeignKeys(((TableDataset) dataset).getQualifiedColumn()));
      }
    }
    return ExceptionUtils.distinct(refs);
  }

  /**
   * Both ends of each foreign key of each target table are added, trimmed, so the candidates
   * include columns the targets point to and columns pointing at them.
   */
  private List<QualifiedColumn> collectColumnNames(List<QualifiedColumn> targetTables) {
    List<QualifiedColumn> refs = new ArrayList<>();
    if (getMetadataService() == null) return refs;
    for (QualifiedColumn table : targetTables) {
      List<ForeignKey> relations = getMetadataService().getForeignKeys(table);
      for (ForeignKey rel : relations) {
        refs.add(rel.getSourceColumn().trimmed());
        refs.add(rel.getTargetColumn().trimmed());
      }
    }
    return ExceptionUtils.distinct(refs);
  }

  /**
   * Candidates are every TableDataset table in the whole model, not just the targets, plus columns from
   * the relations of the target tables.
   */
  final List<QualifiedColumn> collectTargetTables(List<Dataset> targetDatasets) {
    List<QualifiedColumn> refs = new ArrayList<>();
    for (Dataset ds : dataModel.getDatasets()) {
      if (ds instanceof TableDataset) {
        refs.add(((TableDataset) ds).getQualifiedColumn());
      }
    }
    List<QualifiedColumn> targetTables = new ArrayList<>();
    for (Dataset ds : targetDatasets) {
      if (ds instanceof TableDataset) {
        targetTables.add(((TableDataset) ds).getQualifiedColumn());
      }
    }
    // Model tables come first, then relation columns, so the first candidate is usually an
    // existing table; callers such as the Placeholder edit rely on the first entry.
    refs.addAll(collectColumnNames(targetTables));
    return ExceptionUtils.distinct(refs);
  }

  /**
   * The single refresh path for edits. It marks the change time for runWhenFresh, notifies
   * listeners, redraws both trees, updates the toolbar and restarts or clears the preview.
   */
  void refreshViews() {
    lastChangeTime = Instant.now();
    for (Runnable r : refreshListeners) {
      r.run();
    }
    // Listeners have already run, but disposed widgets must not be touched.
    if (SwtUtils.isDisposed(this)) return;

    datasetTree.refresh();
    schemaTree.refresh();
    updateToolbarState();

    if (getMetadataSource() != null) startPreview();
    else previewPanel.clear();
  }

  private void startPreview() {
    // The preview reads at most 10 nesting levels; numItems of -1 means arrays are not truncated.
    int levels = 10;
    int numItems;
    if (limitArraysCheck.getSelection()) {
      // The limit field takes digits only, so this is the array length the user typed; an empty or
      // out-of-range value leaves arrays unlimited.
      numItems = NumberUtils.toInt(limitArraysText.getText(), -1);
    } else {
      numItems = -1;
    }

    SqlDataSource cat = new SqlDataSource(
        getMetadataSource(),
        dataModel,
        importOptions,
        levels,
        numItems);
    PreviewSource tgt = new PreviewSource();
    DocumentTransfer transfer = new DocumentTransfer(
        cat,
        tgt);
    CancellableCallbacks cb = new CancellableCallbacks(new TableListLoadListener(this, tgt));
    transfer.setCallbacks(cb);
    // The previous transfer's callbacks are cancelled before being replaced, so only the newest
    // preview is meant to reach the panel.
    if (currentPreview != null) currentPreview.cancel();
    currentPreview = cb;
    previewPanel.setProgressVisible(true);
    // The transfer runs on its own thread so the UI stays responsive; results come back through
    // TableListLoadListener.
    new Thread(transfer).start();
  }

  final QualifiedColumn pickTable(Shell shell) {
    return chooseTable("Select table", shell);
  }

  /**
   * Returns the chosen table as a trimmed QualifiedColumn, or null when there is no connection,
   * the dialog is cancelled or no table was selected.
   */
  private QualifiedColumn chooseTable(String title, Shell parent) {
    if (getMetadataSource() == null) return null;
    TableChooserDialog dialog = new TableChooserDialog(parent, getMetadataSource());
    dialog.setDialogTitle(title);
    if (dialog.open() != Dialog.OK) return null;
    SelectedTable tab = dialog.getSelectedTable();
    if (tab == null) return null;
    return new QualifiedColumn(tab.getCatalog(), tab.getSchema(), tab.getName()).trimmed();
  }

  // Runs the action once metadata is ready, unless the configuration changed in the meantime
  private void runWhenFresh(Runnable runnable) {
    // Example: the action is requested at t0, and a combo change at t1 > t0 sets lastChangeTime.
    // When the prefetch completes, t1 is after t0, so the action is skipped. A null lastChangeTime
    // means nothing has been refreshed yet, so the action runs.
    Instant startTime = Instant.now();
    host.prefetchMetadata(dataModel, () -> {
      if (lastChangeTime != null && lastChangeTime.isAfter(startTime)) {
        Logger.warn("Configuration changed while fetching metadata; aborting.");
        return;
      }
      // Also skipped if the tab was closed while metadata was loading.
      if (SwtUtils.isDisposed(this)) return;
      runnable.run();
    });
  }

  /**
   * Listeners accumulate and are never removed here; each one runs on every refreshViews.
   */
  public void addRefreshListener(Runnable runnable) {
    refreshListeners.add(runnable);
  }

  @Override
  public boolean canClose(final boolean isAppClosing) {
    return true;
  }

  @Override
  public final StatefulFactory saveState() {
    return new MigrationState(this);
  }
}
