/*
 * Modal dialog shown when restored documents clash by _id with documents already in the target
 * collection. It lets the user pick one strategy for all conflicts or work through a paged compare
 * view document by document. The mode radios, the strategy combo and the page and action tool
 * items are wired to small listener classes that read and write applyMode, strategyCombo,
 * resultsPanel and pageEnd directly. After the dialog closes with OK, callers read the mode, the
 * strategy and three key sets from the getters. Those getters fall back to defaults when the
 * compare view could not be built.
 */
package app.history.ui;

import com.google.common.collect.Lists;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.comparison.CollectionConfig;
import app.diff.view.CompareView;
import t3.purge.HistorySet;
import t3.restore.key.DocumentKeySet;
import t3.history.batch.BatchJob;
import vault.store.StoreException;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocsViewMode;
import app.utils.gui.EnumComboBox;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.ContainerTabItem;

public class ConflictResolutionDialog extends Dialog {
  /**
   * Exclusive end of the row window shown in the compare view. It starts at one page, and the page
   * listeners move it in steps of 50.
   */
  int pageEnd = 50;
  private final int PAGE_SIZE = 50;
  private final String collectionName;
  private final OpenConnection connection;
  private final CollectionConfig sourceNamespace;
  private final CollectionConfig targetNamespace;
  private final BatchJob restoreOptions;
  CompareView resultsPanel;
  /**
   * Created before the compare view, so it exists even when building that view fails; okPressed
   * relies on this.
   */
  EnumComboBox<ConflictStrategy> strategyCombo;
  /**
   * Stays OVERWRITE_EXISTING_DOCUMENTS unless OK is pressed, even though the combo itself starts
   * on SKIP_CONFLICTED_DOCUMENTS.
   */
  private ConflictStrategy selectedStrategy = ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS;
  /**
   * Starts as APPLY_TO_ALL to match the initially selected radio. Only the two mode listeners
   * change it.
   */
  ConflictApplyMode applyMode = ConflictApplyMode.APPLY_TO_ALL;
  private final ContainerTabItem operationContext;

  protected ConflictResolutionDialog(
          Shell parentShell,
          String collectionName,
          OpenConnection connection,
          CollectionConfig sourceNamespace,
          CollectionConfig targetNamespace,
          BatchJob restoreOptions,
          ContainerTabItem operationContext) {
    super(parentShell);
    this.collectionName = collectionName;
    this.connection = connection;
    this.sourceNamespace = sourceNamespace;
    this.targetNamespace = targetNamespace;
    this.restoreOptions = restoreOptions;
    this.operationContext = operationContext;
  }

  public ConflictStrategy getStrategy() {
    return selectedStrategy;
  }

  @Override
  protected void okPressed() {
    // The combo value is copied before the base class closes the dialog and its widgets are
    // disposed, so getStrategy still works afterwards.
    selectedStrategy = strategyCombo.getSelected();
    super.okPressed();
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Resolve restore conflicts");
    newShell.setMinimumSize(800, 300);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite container = (Composite) super.createDialogArea(parent);
    container.setLayoutData(
            GridDataBuilder.createEmpty().size(1500, 500).grab(true, true).build());
    container.setLayout(GridLayoutBuilder.create().margins(10, 10).build());

    Label lblNewLabel = new Label(container, SWT.NONE);
    lblNewLabel.setText(
            String.format(
                    "The collection %s already contains documents with the same _id you are trying to restore. What would you like to do?",
                    collectionName));

    // Two-column panel, so each radio button sits beside its control: the combo next to the
    // apply-to-all radio.
    Composite strategyPanel = new Composite(container, SWT.NONE);
    strategyPanel.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());

    Button applyToAll = new Button(strategyPanel, SWT.RADIO);
    applyToAll.setText("Apply the following conflict resolution strategy to all items:");
    applyToAll.setSelection(true);

    strategyCombo =
            new EnumComboBox<>(
                    strategyPanel,
                    Lists.newArrayList(
                            ConflictStrategy.SKIP_CONFLICTED_DOCUMENTS,
                            ConflictStrategy.OVERWRITE_EXISTING_DOCUMENTS,
                            ConflictStrategy.ALWAYS_INSERT_AS_NEW_DOCUMENTS),
                    ConflictStrategy.SKIP_CONFLICTED_DOCUMENTS,
                    ConflictStrategy::toLongDescription);

    Button applyOneByOne = new Button(strategyPanel, SWT.RADIO);
    applyOneByOne.setText("Let me choose what to do for each conflicting document:");
    applyOneByOne.setSelection(false);

    // Indented, bordered group that holds every per-document control: paging, the action buttons
    // and the compare view.
    Composite optionsGroupContainer = new Composite(container, SWT.BORDER);
    optionsGroupContainer.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    optionsGroupContainer.setLayoutData(
            GridDataBuilder.create().align(SWT.FILL, SWT.FILL).indent(18, 0).grab(true, true).build());

    Composite tableToolbar = new Composite(optionsGroupContainer, SWT.NONE);
    tableToolbar.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(
            true, false).build());
    tableToolbar.setLayout(
        GridLayoutBuilder.create().columns(3).margins(0,0).padding(10, 0, 5, 0).build());

    Label label = new Label(tableToolbar, SWT.NONE);
    label.setLayoutData(
        GridDataBuilder.createEmpty().align(SWT.END, SWT.CENTER).build());
    // Matches the initial window of rows 0 to pageEnd; the page listeners rewrite it.
    label.setText("0 - 50");

    ToolBar toolBar = WidgetFactory2.TOOLBAR.createToolBar(tableToolbar);
    toolBar.setLayoutData(
        GridDataBuilder.createEmpty().align(SWT.BEGINNING, SWT.CENTER).grab(true,
                false).build());

    ToolItem firstItem = new ToolItem(toolBar, SWT.PUSH);
    firstItem.setImage(ImageRegistry.get(IconName.FirstPage));
    firstItem.setToolTipText("Show first page of results");
    // With pageEnd at 50 this evaluates 0 > 0, so going to the first page starts disabled.
    firstItem.setEnabled(pageEnd - PAGE_SIZE > 0);

    final ToolItem prevPageItem = new ToolItem(toolBar, SWT.PUSH);
    prevPageItem.setImage(ImageRegistry.get(IconName.PrevPage));
    prevPageItem.setToolTipText("Show previous page of results");
    // Enabled only when at least one full page lies before the current one. Initially 0 >= 50 is
    // false.
    prevPageItem.setEnabled(pageEnd - PAGE_SIZE >= PAGE_SIZE);

    final ToolItem nextPageItem = new ToolItem(toolBar, SWT.PUSH);
    nextPageItem.setImage(ImageRegistry.get(IconName.NextPage));
    nextPageItem.setToolTipText("Show next page of results");

    // All three paging listeners share the same label, tool items and group, so each can update
    // every button's enabled state after it moves the window.
    nextPageItem.addSelectionListener(
            new NextPageListener(this, label, firstItem, nextPageItem, prevPageItem, optionsGroupContainer));
    prevPageItem.addSelectionListener(
            new PreviousPageListener(this, label, firstItem, nextPageItem, prevPageItem, optionsGroupContainer));
    firstItem.addSelectionListener(
            new PageSizeListener(this, label, firstItem, nextPageItem, prevPageItem, optionsGroupContainer));

    new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

    final ToolItem skipItem = new ToolItem(toolBar, SWT.PUSH);
    skipItem.setImage(ImageRegistry.get(IconName.Skip));
    skipItem.setText("Skip document");
    // The three per-document actions start disabled. The compare view's toolbar listener turns
    // them on and off with its selection.
    skipItem.setEnabled(false);

    final ToolItem overwriteDocItem = new ToolItem(toolBar, SWT.PUSH);
    overwriteDocItem.setImage(ImageRegistry.get(IconName.Overwrite));
    overwriteDocItem.setText("Overwrite with Collection History");
    overwriteDocItem.setEnabled(false);

    final ToolItem insertAsNewItem = new ToolItem(toolBar, SWT.PUSH);
    insertAsNewItem.setImage(ImageRegistry.get(IconName.InsertAsNewDocument));
    insertAsNewItem.setText("Insert as new document");
    insertAsNewItem.setEnabled(false);

    final ToolItem showLegendItem = new ToolItem(toolBar, SWT.PUSH);
    showLegendItem.setImage(ImageRegistry.get(IconName.ShowLegend));
    showLegendItem.setText("Show legend");
    showLegendItem.addSelectionListener(new ShowLegendListener(this));

    new Label(optionsGroupContainer, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(
        GridDataBuilder.createEmpty().grab(true, false).build());

    Composite comparePanel = new Composite(optionsGroupContainer, SWT.NONE);
    comparePanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    comparePanel.setLayout(GridLayoutBuilder.createPlain().margins(15, 0).build());

    // docs view
    try {
      // If the view cannot be built, the dialog still opens, but resultsPanel stays null and the
      // getters below return their fallback sets.
      resultsPanel = new CompareView(comparePanel, DocsViewMode.DEFAULT, connection, true, false,
              restoreOptions);
    } catch (StoreException e1) {
      DialogUtils.showError(getShell(), "Operation error", e1);
      // without a compare view only the apply-to-all choice can be used
      applyOneByOne.setEnabled(false);
      SwtUtils.setEnabledRecursively(optionsGroupContainer, false);
      // Returning here skips attaching the mode listeners, so the selected apply-to-all radio
      // cannot be changed.
      return container;
    }

    resultsPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    resultsPanel.setCallbacks(operationContext);
    HistorySet historySet = restoreOptions.getHistory();
    // Called before the sorted entries, the filtered set and the version are read from the history
    // set.
    historySet.fillEntries();
    resultsPanel.markClosing();
    resultsPanel.setConnection(connection);
    resultsPanel.setEntries(historySet.getSortedEntries());
    resultsPanel.setNamespaces(sourceNamespace, targetNamespace);
    resultsPanel.setJobItems(restoreOptions.getItems());
    resultsPanel.setFilteredEntries(historySet.getFiltered());
    resultsPanel.setComparisonSet(historySet.getVersion());
    // Shows only the first page, rows 0 to 50, to match the label and pageEnd.
    resultsPanel.setRowRange(0, pageEnd);
    resultsPanel.setMode(0);
    // per-document actions follow the compare view's selection
    resultsPanel.setToolbarListener(enabled -> {
          skipItem.setEnabled(enabled);
          overwriteDocItem.setEnabled(enabled);
          insertAsNewItem.setEnabled(enabled);
        }
    );
    // Next is enabled only when rows exist past the first page. For example, 120 rows gives 50 <
    // 120, so it is enabled; 50 rows gives false.
    nextPageItem.setEnabled(PAGE_SIZE < resultsPanel.getRowCount());

    overwriteDocItem.addSelectionListener(new OverwriteDocumentListener(this));
    skipItem.addSelectionListener(new SkipDocumentListener(this));
    insertAsNewItem.addSelectionListener(new InsertAsNewListener(this));

    applyToAll.addSelectionListener(
        new ApplyModeAllListener(this, applyToAll, applyOneByOne, optionsGroupContainer));
    // The argument order is swapped relative to the other listener; see that class for how it uses
    // the two buttons.
    applyOneByOne.addSelectionListener(
        new ApplyModeOneByOneListener(this, applyOneByOne, applyToAll, optionsGroupContainer));

    // one-by-one controls stay disabled until that mode is chosen
    SwtUtils.setEnabledRecursively(optionsGroupContainer, false);
    // Lays out the whole shell once more after the current event finishes, once all controls exist
    // and the enabled states are set, unless the dialog has closed by then.
    SwtUtils.runAsync(() -> {
      if (getShell() != null) {
        getShell().layout(true, true);
      }
    });

    return container;
  }

  public ConflictApplyMode getApplyMode() {
    return applyMode;
  }

  public DocumentKeySet getFirstResults() {
    // Source-side selection from the compare view, or an empty set when the view failed to build.
    return resultsPanel == null ? DocumentKeySet.create() : resultsPanel.getSourceSelection();
  }

  public DocumentKeySet getSecondResults() {
    // Target-side selection from the compare view, or an empty set when the view failed to build.
    return resultsPanel == null ? DocumentKeySet.create() : resultsPanel.getTargetSelection();
  }

  public DocumentKeySet getThirdResults() {
    // Without a compare view, this falls back to the whole history version set, so a restore can
    // still cover every entry.
    return resultsPanel == null ? restoreOptions.getHistory().getVersion() : resultsPanel.getComparisonSet();
  }
}
