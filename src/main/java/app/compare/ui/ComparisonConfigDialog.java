/*
 * Builds a modal dialog that edits a ComparisonConfig for comparing a source collection with a
 * target collection. The dialog has four tabs: Match On, Compare, Filter and Projection. The
 * constructor fills three local FieldMatcherLists with new FieldMatcher objects made from the
 * config's lists, and the table viewers edit those local lists. Widget states are seeded from
 * config while the pages are built, and the editor texts are seeded in initializeValues. Nothing
 * is written back to config until okPressed. On a later UI-thread turn it strips blank rows,
 * checks every filter and projection for valid JSON, checks that the active field lists are not
 * empty, and only then copies every setting into config and closes.
 */
package app.compare.ui;

import static app.utils.gui.LayoutUtils.createZeroMarginLayout;
import static t3.utils.widgets.GridDataBuilder.fillGridData;
import static t3.utils.widgets.GridDataBuilder.swtGridData;
import static t3.utils.widgets.GridLayoutBuilder.fillGridLayout;
import static t3.utils.widgets.GridLayoutBuilder.swtGridLayout;

import com.google.common.base.Strings;

import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.FieldMatcher;
import app.comparison.FieldMatcherList;
import app.comparison.MatchType;
import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.utils.Platform;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.FocusCellStrategy;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.EditorActivationSupport;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.validation.DigitsVerifyListener;
import t3.utils.json.JsonParseException2;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * This dialog lets the user configure a collection comparison
 */
public class ComparisonConfigDialog extends BaseDialog {

 /**
  * Local working lists for the Match On, Compare and Ignored tables. Each is the input of one
  * viewer, and rows are added, edited and removed here. The lists reach config only through the
  * setters at the end of okPressed, so Cancel leaves config's field lists as they were.
  */
 private final FieldMatcherList matchFields = new FieldMatcherList();
 private final FieldMatcherList compareFields = new FieldMatcherList();
 private final FieldMatcherList ignoredFields = new FieldMatcherList();

 /**
  * One parser is reused for every JSON check in okPressed. A parse failure surfaces as
  * JsonParseException2, which carries a message, line, column and offset.
  */
 private JsonParser jsonParser = new JsonParser();
 /**
  * The config that was passed in. It is read while the widgets are built and written only after
  * every check in okPressed has passed.
  */
 ComparisonConfig config;
 /** The choice of the null-as-missing box, handed to config in okPressed. */
 boolean treatNullAsMissing;

 CodeEditor sourceFilterEditor;
 private CodeEditor targetFilterEditor;
 CodeEditor sourceProjectionEditor;
 private CodeEditor targetProjectionEditor;
 ControlTabFolder tabs;
 /**
  * Stays null until setDocument is called. Each FieldNameEditingSupport receives whatever value
  * this holds when its table is built, and setDocument pushes later values to all three.
  */
 private RootNode document = null;
 private FieldNameEditingSupport compareFieldsEditing = null;
 private ColumnTableViewer compareFieldsViewer;
 ColumnTableViewer matchFieldsViewer;
 private FieldNameEditingSupport matchFieldsEditing;
 Button compareAllButton;
 Button sameFilterButton;
 Button sameProjectionButton;
 CodeEditor filterEditor;
 CodeEditor projectionEditor;
 Table matchFieldsTable;
 Table compareFieldsTable;
 Table ignoredFieldsTable;
 Button matchOnIdButton;
 Button compareSpecifiedButton;
 Button compareExceptIgnoredButton;
 private FieldNameEditingSupport ignoredFieldsEditing;
 private ColumnTableViewer ignoredFieldsViewer;
 /**
  * Holds digits only after the verify listener has run. okPressed parses it into config's batch
  * size.
  */
 private Text batchSizeText;

 Button numberTypesButton;

 /**
  * Only honoured while enabled: okPressed saves enabled && selected, so a checked but disabled box
  * saves false.
  */
 Button fuzzyButton;

 private final Connection2 sourceConnection;

 private final Connection2 targetConnection;

 private Composite contentComposite;

 private Composite sourceComposite;

 private Composite targetComposite;

 /**
  * The shell, config and both connections must be non-null. config is dereferenced at once, and
  * the connections are used in initializeValues.
  */
 public ComparisonConfigDialog(Shell shell, ComparisonConfig config,
                               Connection2 sourceConnection, Connection2 targetConnection) {
  super(shell);
  this.config = config;
  // Each entry is wrapped in a new FieldMatcher so that row edits act on this dialog's objects.
  // The config lists are replaced in okPressed, not edited in place.
  for (FieldMatcher fieldMatcher : this.config.getMatchFieldList()) {
   matchFields.addField(new FieldMatcher(fieldMatcher));
  }
  for (FieldMatcher comparisonField : this.config.getComparisonFields()) {
   compareFields.addField(new FieldMatcher(comparisonField));
  }
  for (FieldMatcher ignoredField : this.config.getIgnoredFields()) {
   ignoredFields.addField(new FieldMatcher(ignoredField));
  }
  this.sourceConnection = sourceConnection;
  this.targetConnection = targetConnection;
  // With blocking on, open() returns only after the dialog closes, so callers can read config
  // straight after it. SWT.APPLICATION_MODAL blocks other windows of the application meanwhile.
  setBlockOnOpen(true);
  setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
  setDialogTitle("Comparison Configuration");
 }

 /**
  * Exactly two buttons, OK as the default button and Cancel. Only OK runs okPressed and its
  * checks.
  */
 @Override protected void createButtonsForButtonBar(Composite parent) {
  createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
 }

 /**
  * Tabs are added in this order, which fixes the indexes that okPressed passes to
  * tabs.setSelection: 0 Match On, 1 Compare, 2 Filter, 3 Projection. Reordering these lines would
  * send validation errors to the wrong page.
  */
 @Override protected Control createDialogArea(Composite parent) {
  contentComposite = new Composite(parent, SWT.NONE);
  contentComposite.setLayoutData(fillGridData().grab(true, true).minSize(700, 500).create());
  contentComposite.setLayout(fillGridLayout().create());
  createSideLabels(contentComposite);
  // Built after createSideLabels, so the source and target info rows sit above the tab folder in
  // contentComposite's single-column layout.
  tabs = new ControlTabFolder(contentComposite, true);
  tabs.setLayoutData(fillGridData().grab(true, true).create());
  tabs.addTab("Match On", createMatchOnPage(tabs));
  tabs.addTab("Compare", createComparePage(tabs));
  tabs.addTab("Filter", createFilterPage(tabs));
  tabs.addTab("Projection", createProjectionPage(tabs));
  return contentComposite;
 }

 /**
  * Builds two rows, Source and Target, each holding a fixed-width label wrapper. sourceComposite
  * and targetComposite are kept in fields because initializeValues later fills them with
  * collection info.
  */
 private void createSideLabels(Composite parent) {
  // The width hint for the label column is 40 on Windows and 50 elsewhere, so the Source: and
  // Target: labels line up in both rows.
  int width = Platform.isWindows() ? 40 : 50;
  Composite topComposite = new Composite(parent, SWT.NONE);
  topComposite.setLayoutData(fillGridData().grab(true, false).create());
  // Zero spacing between rows, with margins of 5 above and 10 below separating the block from the
  // tabs.
  topComposite.setLayout(fillGridLayout().spacing(0, 0).extendedMargins(0, 0, 5, 10).create());
  sourceComposite = new Composite(topComposite, SWT.NONE);
  sourceComposite.setLayoutData(fillGridData().create());
  // Two columns: the label wrapper takes the first, and the composite itself is passed to
  // DataSelectors.fillCollectionInfo in initializeValues.
  sourceComposite.setLayout(swtGridLayout().numColumns(2).create());
  Composite sourceWrapper = new Composite(sourceComposite, SWT.NONE);
  // Vertical CENTER alignment keeps each label level with the collection info placed in the second
  // column.
  sourceWrapper.setLayoutData(fillGridData().align(SWT.FILL, SWT.CENTER).hint(width, -1).create());
  sourceWrapper.setLayout(swtGridLayout().create());
  Label sourceLabel = new Label(sourceWrapper, SWT.NONE);
  sourceLabel.setText("Source:");
  sourceLabel.setLayoutData(fillGridData().create());
  targetComposite = new Composite(topComposite, SWT.NONE);
  targetComposite.setLayoutData(fillGridData().create());
  targetComposite.setLayout(swtGridLayout().numColumns(2).create());

  Composite targetWrapper = new Composite(targetComposite, SWT.NONE);
  targetWrapper.setLayoutData(fillGridData().align(SWT.FILL, SWT.CENTER).hint(width, -1).create());
  targetWrapper.setLayout(swtGridLayout().create());
  Label targetLabel = new Label(targetWrapper, SWT.NONE);
  targetLabel.setText("Target:");
  targetLabel.setLayoutData(fillGridData().create());
 }

 /**
  * Builds the Filter tab: one shared editor and a source/target pair, stacked so only one set is
  * visible. The checkbox picks which set okPressed validates and saves.
  */
 private Composite createFilterPage(Composite parent) {
  Composite composite = new Composite(parent, SWT.NONE);
  composite.setLayout(swtGridLayout().margins(5, 10).extendedMargins(5, 5, 5, 5).create());
  Composite labelComp = new Composite(composite, SWT.NONE);
  labelComp.setLayout(createZeroMarginLayout(2));
  labelComp.setLayoutData(fillGridData().grab(true, false).create());
  Label label = new Label(labelComp, SWT.NONE);
  label.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  label.setText("Enter the filter criteria to limit the set of documents to compare:");
  SwtUtils.addHelpIcon(labelComp, "Enter the (source and target) JSON filter criteria " +
                               "to limit the set of documents from the source and target collection to compare.\n\n" +
                               "Use the same JSON syntax you would use to specify the criteria inside a " +
                               "db.collection.find(...) call.");

  sameFilterButton = new Button(composite, SWT.CHECK);
  sameFilterButton.setText("&Use the same filter criteria for source and target");
  sameFilterButton.setLayoutData(swtGridData().span(2, 1).create());
  // Starts checked when both stored filters are equal according to Objects.equals. For example two
  // null filters, or both "{}", give a checked box and the single editor; "{a:1}" against "{}"
  // gives the split pair.
  sameFilterButton.setSelection(Objects.equals(config.getSourceConfig().getFilterQuery(),
      config.getTargetConfig().getFilterQuery()));
  Composite editorComposite = new Composite(composite, SWT.NONE);
  editorComposite.setLayoutData(fillGridData().grab(true, true).create());
  // A StackLayout shows only topControl. Both panes are created under editorComposite, and one of
  // them is chosen as top at the end of this method.
  StackLayout stackLayout = new StackLayout();
  editorComposite.setLayout(stackLayout);

  // The single pane holds one editor whose text okPressed writes to both source and target when
  // the box is checked.
  Composite singleComposite = new Composite(editorComposite, SWT.NONE);
  singleComposite.setLayout(createZeroMarginLayout(1));
  label = new Label(singleComposite, SWT.NONE);
  label.setText("Filter criteria");
  filterEditor = new CodeEditor(singleComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  filterEditor.setLayoutData(fillGridData().grab(true, true).create());

  // Two-column pane: the two labels fill the first row, then the source and target editors sit
  // side by side below them.
  Composite splitComposite = new Composite(editorComposite, SWT.NONE);
  splitComposite.setLayout(createZeroMarginLayout(2));
  label = new Label(splitComposite, SWT.NONE);
  label.setText("Source filter criteria");
  label = new Label(splitComposite, SWT.NONE);
  label.setText("Target filter criteria");
  sourceFilterEditor = new CodeEditor(splitComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  sourceFilterEditor.setLayoutData(fillGridData().grab(true, true).create());
  targetFilterEditor = new CodeEditor(splitComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  targetFilterEditor.setLayoutData(fillGridData().grab(true, true).create());
  // The listener receives the stack layout, both panes and their parent, so it can switch the
  // visible pane when the box changes.
  sameFilterButton.addSelectionListener(
      new SameFilterListener(
          this, stackLayout, singleComposite,
          splitComposite, editorComposite)
  );
  // The starting pane follows the initial checkbox state computed above, so the visible editors
  // match the box before any click.
  stackLayout.topControl = sameFilterButton.getSelection() ? singleComposite : splitComposite;
  return composite;
 }

 /**
  * Mirrors createFilterPage for projections: a checkbox, then a stack with one shared editor and a
  * source/target pair. okPressed also runs the _id exclusion check on whichever set is active.
  */
 private Composite createProjectionPage(Composite parent) {
  Composite composite = new Composite(parent, SWT.NONE);
  composite.setLayout(swtGridLayout().margins(5, 10).extendedMargins(5, 5, 5, 5).create());
  Composite labelComp = new Composite(composite, SWT.NONE);
  labelComp.setLayout(createZeroMarginLayout(2));
  labelComp.setLayoutData(fillGridData().grab(true, false).create());
  Label label = new Label(labelComp, SWT.NONE);
  label.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  label.setText("Enter the projection to limit the fields to compare:");
  SwtUtils.addHelpIcon(labelComp, "Enter the (source and target) JSON projection " +
                               "to limit fields from the source and target collection to compare.\n\n" +
                               "Use the same JSON syntax you would use to specify the criteria inside a " +
                               "db.collection.find(...) call.");

  sameProjectionButton = new Button(composite, SWT.CHECK);
  sameProjectionButton.setText("&Use the same projection for source and target");
  sameProjectionButton.setLayoutData(swtGridData().span(2, 1).create());
  // Equal stored projections, including both null, start the dialog on the single shared editor.
  sameProjectionButton.setSelection(Objects.equals(
   config.getSourceConfig().getProjectionFields(),
   config.getTargetConfig().getProjectionFields()
  ));
  Composite editorComposite = new Composite(composite, SWT.NONE);
  editorComposite.setLayoutData(fillGridData().grab(true, true).create());
  StackLayout stackLayout = new StackLayout();
  editorComposite.setLayout(stackLayout);
  Composite singleComposite = new Composite(editorComposite, SWT.NONE);
  singleComposite.setLayout(createZeroMarginLayout(1));
  label = new Label(singleComposite, SWT.NONE);
  label.setText("Projection");
  projectionEditor = new CodeEditor(singleComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  projectionEditor.setLayoutData(fillGridData().grab(true, true).create());
  Composite splitComposite = new Composite(editorComposite, SWT.NONE);
  splitComposite.setLayout(createZeroMarginLayout(2));
  label = new Label(splitComposite, SWT.NONE);
  label.setText("Source projection");
  label = new Label(splitComposite, SWT.NONE);
  label.setText("Target projection");
  sourceProjectionEditor = new CodeEditor(splitComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  sourceProjectionEditor.setLayoutData(fillGridData().grab(true, true).create());
  targetProjectionEditor = new CodeEditor(splitComposite,
   Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
  targetProjectionEditor.setLayoutData(fillGridData().grab(true, true).create());
  sameProjectionButton.addSelectionListener(
      new SameProjectionListener(
          this, stackLayout, singleComposite,
          splitComposite, editorComposite)
  );
  // The starting pane is chosen from the checkbox, as on the Filter tab.
  stackLayout.topControl = sameProjectionButton.getSelection() ? singleComposite : splitComposite;
  return composite;
 }

 /**
  * Builds the Match On tab: radio buttons for _id versus listed fields, a null-as-missing box, an
  * editable single-column table bound to matchFields, and Add/Remove buttons. Enablement is seeded
  * from config.isMatchOnId() at the end.
  */
 private Composite createMatchOnPage(Composite parent) {
  Composite composite = new Composite(parent, SWT.NONE);
  composite.setLayout(swtGridLayout().margins(5, 10).extendedMargins(5, 5, 5, 5).numColumns(2).create());

  Composite labelComp = new Composite(composite, SWT.NONE);
  labelComp.setLayout(createZeroMarginLayout(2));
  labelComp.setLayoutData(fillGridData().grab(true, false).span(2, 1).create());
  Label label = new Label(labelComp, SWT.NONE);
  label.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  label.setText("Enter fields that source and target documents need to match on:");
  SwtUtils.addHelpIcon(labelComp, "The specified match fields will be used to determine which document from " +
                               "the source collection should be compared to which document from the target " +
                               "collection.\n\nIt is highly recommended to choose fields\n" +
                               "  1) that have only unique values, and\n" +
                               "  2) for which the collections have an index.");

  // The two radio buttons share the composite parent, so SWT keeps exactly one of them selected.
  matchOnIdButton = new Button(composite, SWT.RADIO);
  matchOnIdButton.setText("&Match on '_id'");
  matchOnIdButton.setLayoutData(fillGridData().span(2, 1).create());
  Button matchOnSelectedButton = new Button(composite, SWT.RADIO);
  matchOnSelectedButton.setText("Match on &selected fields");
  matchOnSelectedButton.setLayoutData(fillGridData().span(2, 1).create());
  // The link's listener gets this dialog, so its handling can reach the dialog's fields and tabs.
  Link omitIdLink = new Link(composite, SWT.PUSH);
  omitIdLink.setText(
      "When not matching on '_id', consider <a>omitting or ignoring</a> '_id' in the comparison");
  omitIdLink.setLayoutData(fillGridData().span(2, 1).indent(15, 0).create());
  omitIdLink.addSelectionListener(new OmitIdLinkListener(this));
  // Its selection reaches config only through the treatNullAsMissing field, which okPressed
  // copies.
  Button treatNullAsMissingButton = new Button(composite, SWT.CHECK);
  treatNullAsMissingButton.setText("Treat fields with null values as missing fields");
  treatNullAsMissingButton.setLayoutData(fillGridData().span(2, 1).indent(15, 0).create());
  treatNullAsMissingButton.addSelectionListener(
      new TreatNullListener(this, treatNullAsMissingButton));
  // The listener is attached before the selection is set, and then fired once by hand. A
  // programmatic setSelection does not raise an event, so without the manual notify the listener's
  // handling would not run for the initial value.
  treatNullAsMissingButton.setSelection(config.isTreatNullAsMissing());
  treatNullAsMissingButton.notifyListeners(SWT.Selection, null);
  // The listener is given the other radio button and the null box, so a change of match mode can
  // update them.
  matchOnIdButton.addSelectionListener(
      new MatchOnIdListener(
          this,
          matchOnSelectedButton,
          treatNullAsMissingButton));

  Composite tableComposite = new Composite(composite, SWT.NONE);
  tableComposite.setLayoutData(fillGridData().indent(15, 0).grab(true, true).create());
  // The table lives inside its own composite because TableColumnLayout must be the layout of the
  // table's direct parent.
  matchFieldsTable = (Table) WidgetFactory2.TABLE.create(tableComposite);
  TableColumn matchField = new TableColumn(matchFieldsTable, SWT.NONE);
  matchField.setText("Match Field");

  TableColumnLayout layout = new TableColumnLayout();
  // Weight 1 on the only column makes it take the full table width whenever the table resizes.
  layout.setColumnData(matchField, new ColumnWeightData(1));
  tableComposite.setLayout(layout);

  matchFieldsViewer = new ColumnTableViewer(matchFieldsTable);
  TableViewerColumn fieldColumn = new TableViewerColumn(matchFieldsViewer, matchField);
  fieldColumn.setLabelProvider(new MatchFieldLabelProvider(this));
  // The editing support gets the document field as it stands now, often null. setDocument updates
  // it later through the matchFieldsEditing reference.
  matchFieldsEditing = new FieldNameEditingSupport(matchFieldsViewer);
  matchFieldsEditing.setDocument(document);
  fieldColumn.setEditingSupport(matchFieldsEditing);
  // The focus cell manager tracks the focused cell for keyboard navigation. TableViewerEditor ties
  // it to the activation strategy that decides when a cell editor opens.
  TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(matchFieldsViewer,
      new FocusCellStrategy(matchFieldsViewer));
  matchFieldsViewer.setFocusCellManager(focusManager);
  EditorActivationSupport activationStrategy = new EditorActivationSupport(matchFieldsViewer);
  TableViewerEditor.create(matchFieldsViewer, focusManager, activationStrategy, 40);
  matchFieldsViewer.setContentProvider(new MatchFieldsContentProvider(this));
  // The viewer reads rows straight from the matchFields list, so after add or remove only refresh
  // is needed, with no new input.
  matchFieldsViewer.setInput(matchFields);
  matchFieldsTable.addMouseListener(new MatchFieldsMouseListener(this));
  Menu menu = new Menu(matchFieldsTable);
  matchFieldsTable.setMenu(menu);
  menu.addMenuListener(new MatchFieldsMenuListener(this, menu));
  ShortcutTable shortcutTable = new ShortcutTable();
  // The shared remove-item shortcut runs the same removeMatchFields as the Remove button, acting
  // on the current table selection.
  shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeMatchFields);
  ShortcutListeners.attach(matchFieldsTable, shortcutTable);

  Composite buttonComposite = new Composite(composite, SWT.NONE);
  buttonComposite.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(false, true).create());
  buttonComposite.setLayout(fillGridLayout().margins(5, 2).spacing(0, 0).create());
  Button addButton = new Button(buttonComposite, SWT.PUSH);
  addButton.setText("&Add");
  addButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  addButton.setAlignment(SWT.CENTER);
  addButton.addSelectionListener(new AddMatchFieldListener(this));
  Button removeButton = new Button(buttonComposite, SWT.PUSH);
  removeButton.setText("R&emove");
  removeButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  // Disabled here and then set again from the radio state at the end of this method, so this value
  // applies only until then.
  removeButton.setEnabled(false);
  removeButton.setAlignment(SWT.CENTER);
  removeButton.addSelectionListener(new RemoveMatchFieldListener(this));

  label = new Label(composite, SWT.NONE);
  label.setText("Hint: For better performance, it is recommended to use a single match field");
  label.setLayoutData(fillGridData().span(2, 1).indent(15, 0).create());

  // The table's selection listener is given the Remove button so it can update that button as rows
  // are selected.
  matchFieldsTable.addSelectionListener(new MatchFieldsSelectionListener(this, removeButton));
  matchOnSelectedButton.addSelectionListener(
      new MatchOnSelectedListener(this, matchOnSelectedButton, addButton, removeButton));
  // Seeds both radios and every dependent control from the stored mode. With matchOnId true, the
  // table, Add, Remove and the null box all start disabled.
  boolean matchOnId = config.isMatchOnId();
  matchOnIdButton.setSelection(matchOnId);
  matchOnSelectedButton.setSelection(!matchOnId);
  addButton.setEnabled(matchOnSelectedButton.getSelection());
  removeButton.setEnabled(matchOnSelectedButton.getSelection());
  matchFieldsTable.setEnabled(!matchOnId);
  // The null box is enabled only when matching on selected fields, and its check is restored from
  // config after the earlier notify.
  treatNullAsMissingButton.setEnabled(!matchOnId);
  treatNullAsMissingButton.setSelection(config.isTreatNullAsMissing());

  return composite;
 }

 /**
  * Builds the Compare tab: batch size, number-type and fuzzy options, and three radios (all,
  * specified, all except ignored). The last two each own a collapsible table pane that
  * showSpecificFieldsPane and showIgnoredFieldsPane swap.
  */
 private Composite createComparePage(Composite parent) {
  Composite composite = new Composite(parent, SWT.NONE);
  composite.setLayout(swtGridLayout().margins(5, 5).extendedMargins(5, 5, 5, 5).create());

  Composite sizeComposite = new Composite(composite, SWT.NONE);
  sizeComposite.setLayout(createZeroMarginLayout(4));
  sizeComposite.setLayoutData(fillGridData().grab(true, false).create());
  Label labelL = new Label(sizeComposite, SWT.NONE);
  labelL.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  labelL.setText("Compare documents in batches of");
  batchSizeText = (Text) WidgetFactory2.TEXT.create(sizeComposite);
  batchSizeText.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).hint(75, -1).create());
  // Shown as the decimal text of the stored int, for example 1000 becomes "1000". okPressed parses
  // it back.
  batchSizeText.setText(config.getBatchSize() + "");
  batchSizeText.addVerifyListener(new DigitsVerifyListener());
  Label labelR = new Label(sizeComposite, SWT.NONE);
  labelR.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  labelR.setText("documents");
  SwtUtils.addHelpIcon(sizeComposite, "This specifies the number of documents that will be read in one " +
                                   "batch into memory for comparison." +
                                   "\n\nIn general, the larger this number, the faster the comparison will proceed, " +
                                   "but the more memory is needed." +
                                   "\n\nIf this number becomes too large, the resulting match query that needs to be run on the target " +
                                   "server for each batch of source documents might also become too large to fit into "+
                                   "the maximum BSON size of 16MB per query." +
                                   "\n\n1000 is the default batch size.");

  Composite numberComposite = new Composite(composite, SWT.NONE);
  numberComposite.setLayout(createZeroMarginLayout(2));
  numberComposite.setLayoutData(fillGridData().grab(true, false).indent(0, 5).create());

  // The listener gets this dialog, so it can reach fuzzyButton, whose enablement depends on this
  // box.
  numberTypesButton = new Button(numberComposite, SWT.CHECK);
  numberTypesButton.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  numberTypesButton.setText("Treat all Number types (Int32, Int64, Double) as equal");
  numberTypesButton.setSelection(config.isNumbersEqual());
  numberTypesButton.addSelectionListener(new NumberTypesListener(this));
  SwtUtils.addHelpIcon(numberComposite, "If left unchecked, NumberInt(5), NumberLong(5), and 5.0 will " +
                                     "be considered different values and and will show up as differences.\n\n" +
                                     "If checked, equal values in Int32, Int64 and Double fields will be considered equal " +
                                     "and not show up as differences.");

  Composite fuzzyComposite = new Composite(composite, SWT.NONE);
  fuzzyComposite.setLayout(createZeroMarginLayout(3));
  fuzzyComposite.setLayoutData(fillGridData().grab(true, false).indent(0, 5).create());
  fuzzyButton = new Button(fuzzyComposite, SWT.CHECK);
  fuzzyButton.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  fuzzyButton.setText("Fuzzy comparison of floating point (Double) numbers");
  // When all number types count as equal, fuzzy is forced off and disabled at startup, whatever
  // config says. Otherwise the stored tolerance flag is shown.
  if (numberTypesButton.getSelection()) {
   fuzzyButton.setSelection(false);
   fuzzyButton.setEnabled(false);
  } else {
   fuzzyButton.setSelection(config.isCompareFloatsWithTolerance());
  }
  SwtUtils.addHelpIcon(fuzzyComposite, "If left unchecked, floating point numbers will be compared exactly " +
                                     "so that for instance 1.0 equals only to 1.0." +
                                     "\n\nIf checked, the comparison will be fuzzy and tolerate minor differences, " +
                                     "allowing a *relative* difference between the values to be up to 10^-6. So for " +
                                     "instance 1.0 will be considered equal to 1.000001 and likewise " +
                                     "1000000.0 to 1000001.0");

  Composite labelComp = new Composite(composite, SWT.NONE);
  labelComp.setLayout(createZeroMarginLayout(2));
  labelComp.setLayoutData(fillGridData().grab(true, false).indent(0, 5).create());
  Label label = new Label(labelComp, SWT.NONE);
  label.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.CENTER).create());
  label.setText("Compare the following fields:");
  SwtUtils.addHelpIcon(labelComp, "For each source document, the specified compare fields will be compared to " +
                               "their respective namesakes in the matched target document to determine how these " +
                               "matching documents differ.\n\nYou can also choose 'Compare all fields'. " +
                               "In that (default) case, each field of a source document will be compared with its " +
                               "namesake in the matched target document.");

  // The three Compare radios share this composite, so selecting one clears the others.
  compareAllButton = new Button(composite, SWT.RADIO);
  compareAllButton.setText("&Compare all fields");
  compareAllButton.setLayoutData(fillGridData().indent(5, 0).create());
  // A zero-height label used only as a spacer row between the first two radios.
  Label separatorLabel = new Label(composite, SWT.NONE);
  separatorLabel.setLayoutData(fillGridData().grab(false, false).hint(-1, 0).create());
  compareSpecifiedButton = new Button(composite, SWT.RADIO);
  compareSpecifiedButton.setText("C&ompare specified fields only");
  compareSpecifiedButton.setLayoutData(fillGridData().indent(5, 0).create());
  Composite compareFieldsComp = new Composite(composite, SWT.NONE);
  // Collapsed by a 0x0 size hint with no grab, so the hidden pane takes no space. The show methods
  // replace this layout data to expand it.
  compareFieldsComp.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.MIN).grab(false, false).hint(0, 0).create());
  compareFieldsComp.setLayout(createZeroMarginLayout(2));
  // Hidden from the start. It becomes visible only through showSpecificFieldsPane.
  compareFieldsComp.setVisible(false);
  createCompareFieldsTable(compareFieldsComp);
  Composite compareFieldsButtonsComp = new Composite(compareFieldsComp,
      SWT.NONE);
  compareFieldsButtonsComp.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(false, true).create());
  compareFieldsButtonsComp.setLayout(fillGridLayout().margins(5, 2).spacing(0, 0).create());
  Button addCompareFieldButton = new Button(compareFieldsButtonsComp, SWT.PUSH);
  addCompareFieldButton.setText("&Add");
  addCompareFieldButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  addCompareFieldButton.setAlignment(SWT.CENTER);
  addCompareFieldButton.addSelectionListener(new AddCompareFieldListener(this));
  Button removeCompareFieldButton = new Button(compareFieldsButtonsComp,
      SWT.PUSH);
  removeCompareFieldButton.setText("R&emove");
  removeCompareFieldButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  removeCompareFieldButton.setAlignment(SWT.CENTER);
  removeCompareFieldButton.setEnabled(false);
  removeCompareFieldButton.addSelectionListener(new RemoveCompareFieldListener(this));
  compareFieldsTable.addSelectionListener(
      new CompareFieldsSelectionListener(this, removeCompareFieldButton));
  compareExceptIgnoredButton = new Button(composite, SWT.RADIO);
  compareExceptIgnoredButton.setText("Compar&e all fields except specified ignored fields");
  compareExceptIgnoredButton.setLayoutData(fillGridData().indent(5, 0).create());
  Composite ignoredFieldsComp = new Composite(composite, SWT.NONE);
  ignoredFieldsComp.setLayout(createZeroMarginLayout(2));
  // Collapsed the same way as the compare pane until showIgnoredFieldsPane gives it grabbing
  // layout data.
  ignoredFieldsComp.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.MIN).grab(false, false).hint(0, 0).create());
  createIgnoredFieldsTable(ignoredFieldsComp);
  Composite ignoredFieldsButtonsComp = new Composite(ignoredFieldsComp, SWT.NONE);
  ignoredFieldsButtonsComp.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(false, true).create());
  ignoredFieldsButtonsComp.setLayout(fillGridLayout().margins(5, 2).spacing(0, 0).create());
  Button addIgnoredFieldButton = new Button(ignoredFieldsButtonsComp, SWT.PUSH);
  addIgnoredFieldButton.setText("&Add");
  addIgnoredFieldButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  addIgnoredFieldButton.setAlignment(SWT.CENTER);
  addIgnoredFieldButton.addSelectionListener(new AddIgnoredFieldListener(this));
  Button removeIgnoredFieldButton = new Button(ignoredFieldsButtonsComp,
      SWT.PUSH);
  removeIgnoredFieldButton.setText("R&emove");
  removeIgnoredFieldButton.setLayoutData(swtGridData().align(SWT.FILL, SWT.FILL).grab(true, false).create());
  removeIgnoredFieldButton.setAlignment(SWT.CENTER);
  removeIgnoredFieldButton.setEnabled(false);
  removeIgnoredFieldButton.addSelectionListener(new RemoveIgnoredFieldListener(this));
  ignoredFieldsTable.addSelectionListener(
      new IgnoredFieldsSelectionListener(this,
          removeIgnoredFieldButton));

  // Exactly one radio is selected when getCompareMode() holds one of the three shown constants.
  // Any other value leaves all three unselected.
  compareAllButton.setSelection(config.getCompareMode() == CompareMode.ALL_FIELDS);
  compareSpecifiedButton.setSelection(config.getCompareMode() == CompareMode.SPECIFIC_FIELDS);
  compareExceptIgnoredButton.setSelection(config.getCompareMode() == CompareMode.IGNORE_FIELDS);
  // Each mode listener receives the page and both panes, so it can call the show methods to expand
  // the matching pane.
  compareAllButton.addSelectionListener(
      new CompareAllListener(
          this,
          compareFieldsComp,
          ignoredFieldsComp,
          composite));
  compareSpecifiedButton.addSelectionListener(
      new CompareSpecifiedListener(
          this,
          composite,
          compareFieldsComp,
          ignoredFieldsComp));
  compareExceptIgnoredButton.addSelectionListener(
      new CompareExceptIgnoredListener(
          this,
          composite,
          compareFieldsComp,
          ignoredFieldsComp));

  // Expands the pane for the stored mode. With ALL_FIELDS neither show method runs, so both panes
  // keep their collapsed layout data.
  if (compareSpecifiedButton.getSelection()) {
   showSpecificFieldsPane(composite, compareFieldsComp, ignoredFieldsComp);
  } else if (compareExceptIgnoredButton.getSelection()) {
   showIgnoredFieldsPane(composite, compareFieldsComp,
       ignoredFieldsComp);
  }
  return composite;
 }

 /**
  * Builds the two-column Compare Field / Match on table bound to compareFields. The field name and
  * the MatchType are each editable in place, with the same focus, menu and shortcut wiring as the
  * match table.
  */
 private void createCompareFieldsTable(Composite parent) {
  Composite tableComposite = new Composite(parent, SWT.NONE);
  tableComposite.setLayoutData(fillGridData().grab(true, true).indent(15, 0).create());
  compareFieldsTable = (Table) WidgetFactory2.TABLE.create(tableComposite);
  TableColumn compareField = new TableColumn(compareFieldsTable,
      SWT.NONE);
  compareField.setText("Compare Field");
  TableColumn matchField = new TableColumn(compareFieldsTable, SWT.NONE);
  matchField.setText("Match on");

  TableColumnLayout layout = new TableColumnLayout();
  // Weights 5:2 give the field name about 71% of the width and the match type about 29%, for
  // example 500 and 200 pixels in a 700-pixel table.
  layout.setColumnData(compareField, new ColumnWeightData(5));
  layout.setColumnData(matchField, new ColumnWeightData(2));
  tableComposite.setLayout(layout);

  compareFieldsViewer = new ColumnTableViewer(compareFieldsTable);
  TableViewerColumn fieldColumn = new TableViewerColumn(compareFieldsViewer, compareField);
  TableViewerColumn filterColumn = new TableViewerColumn(compareFieldsViewer, matchField);
  fieldColumn.setLabelProvider(new CompareFieldLabelProvider(this));
  filterColumn.setLabelProvider(new CompareMatchTypeLabelProvider(this));
  compareFieldsEditing = new FieldNameEditingSupport(compareFieldsViewer);
  compareFieldsEditing.setDocument(document);
  fieldColumn.setEditingSupport(compareFieldsEditing);
  // The second column edits each row's MatchType, while column 0 edits the field name through
  // FieldNameEditingSupport.
  filterColumn.setEditingSupport(new MatchTypeEditingSupport(compareFieldsViewer));
  TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(compareFieldsViewer,
      new FocusCellStrategy(compareFieldsViewer));
  compareFieldsViewer.setFocusCellManager(focusManager);
  EditorActivationSupport activationStrategy = new EditorActivationSupport(compareFieldsViewer);
  TableViewerEditor.create(compareFieldsViewer, focusManager, activationStrategy, 40);
  compareFieldsViewer.setContentProvider(new CompareFieldsContentProvider(this));
  // Bound to the local compareFields list, never to config's list.
  compareFieldsViewer.setInput(compareFields);
  compareFieldsTable.addMouseListener(new CompareFieldsMouseListener(this));
  Menu menu = new Menu(compareFieldsTable);
  compareFieldsTable.setMenu(menu);
  menu.addMenuListener(new CompareFieldsMenuListener(this, menu));
  ShortcutTable shortcutTable = new ShortcutTable();
  shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeCompareFields);
  ShortcutListeners.attach(compareFieldsTable, shortcutTable);
 }

 /**
  * Same structure as createCompareFieldsTable, bound to ignoredFields and wired to the
  * ignored-field listeners and removeIgnoredFields.
  */
 private void createIgnoredFieldsTable(Composite parent) {
  Composite tableComposite = new Composite(parent, SWT.NONE);
  tableComposite.setLayoutData(fillGridData().grab(true, true).indent(15, 0).create());
  ignoredFieldsTable = (Table) WidgetFactory2.TABLE.create(tableComposite);
  TableColumn ignoredField = new TableColumn(ignoredFieldsTable, SWT.NONE);
  ignoredField.setText("Ignored Field");
  TableColumn matchField = new TableColumn(ignoredFieldsTable, SWT.NONE);
  matchField.setText("Match on");

  TableColumnLayout layout = new TableColumnLayout();
  layout.setColumnData(ignoredField, new ColumnWeightData(5));
  layout.setColumnData(matchField, new ColumnWeightData(2));
  tableComposite.setLayout(layout);
  ignoredFieldsViewer = new ColumnTableViewer(ignoredFieldsTable);
  TableViewerColumn fieldColumn = new TableViewerColumn(ignoredFieldsViewer, ignoredField);
  TableViewerColumn filterColumn = new TableViewerColumn(ignoredFieldsViewer, matchField);
  fieldColumn.setLabelProvider(new IgnoredFieldLabelProvider(this));
  filterColumn.setLabelProvider(new IgnoredMatchTypeLabelProvider(this));
  ignoredFieldsEditing = new FieldNameEditingSupport(ignoredFieldsViewer);
  ignoredFieldsEditing.setDocument(document);
  fieldColumn.setEditingSupport(ignoredFieldsEditing);
  // MatchType editing for ignored rows, matching the compare table's second column.
  filterColumn.setEditingSupport(new MatchTypeEditingSupport(ignoredFieldsViewer));
  TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(ignoredFieldsViewer,
      new FocusCellStrategy(ignoredFieldsViewer));
  ignoredFieldsViewer.setFocusCellManager(focusManager);
  EditorActivationSupport activationStrategy = new EditorActivationSupport(ignoredFieldsViewer);
  TableViewerEditor.create(ignoredFieldsViewer, focusManager, activationStrategy, 40);
  ignoredFieldsViewer.setContentProvider(new IgnoredFieldsContentProvider(this));
  ignoredFieldsViewer.setInput(ignoredFields);
  ignoredFieldsTable.addMouseListener(new IgnoredFieldsMouseListener(this));
  Menu menu = new Menu(ignoredFieldsTable);
  ignoredFieldsTable.setMenu(menu);
  menu.addMenuListener(new IgnoredFieldsMenuListener(this, menu));
  ShortcutTable shortcutTable = new ShortcutTable();
  shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeIgnoredFields);
  ShortcutListeners.attach(ignoredFieldsTable, shortcutTable);
 }

 /**
  * Expands the specific-fields pane and collapses the ignored pane. Changing layout data alone
  * does not move anything until layout is called at the end.
  */
 final void showSpecificFieldsPane(Composite pageComposite,
                                   Composite specificFieldsComposite,
                                   Composite ignoredFieldsComposite) {
  specificFieldsComposite.setLayoutData(fillGridData().grab(true, true).create());
  specificFieldsComposite.setVisible(true);
  ignoredFieldsComposite
      .setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.MIN).grab(false, false).hint(0, 0).create());
  ignoredFieldsComposite.setVisible(false);
  // layout(true, true) flushes cached sizes and lays out all descendants, so both panes pick up
  // their new layout data in one pass.
  pageComposite.layout(true, true);
 }

 /**
  * Counterpart of showSpecificFieldsPane with the roles of the two panes reversed.
  */
 final void showIgnoredFieldsPane(Composite pageComposite,
                                  Composite specificFieldsComposite,
                                  Composite ignoredFieldsComposite) {
  ignoredFieldsComposite.setLayoutData(fillGridData().grab(true, true).create());
  ignoredFieldsComposite.setVisible(true);
  specificFieldsComposite.setLayoutData(fillGridData().align(SWT.BEGINNING, SWT.MIN).grab(false, false).hint(0, 0).create());
  specificFieldsComposite.setVisible(false);
  pageComposite.layout(true, true);
 }

 /**
  * Adds one blank row and opens its name editor. The work is deferred so the table gets focus
  * first, and any earlier blank rows are dropped so repeated Add presses leave at most one empty
  * row.
  */
 final void addMatchField() {
  // Taking focus here lets focus events for the cell editor that was open run before the deferred
  // block changes the list.
  matchFieldsTable.forceFocus();
  // asyncExec queues the block on the UI thread after pending events, so it sees the list after
  // any in-progress edit has been handled.
  getShell().getDisplay().asyncExec(() -> {
   removeBlankEntries(matchFields);
   // Match fields start with MatchType.N_A, while compare and ignored fields start with
   // ABSOLUTE_PATH, since the match table has no Match on column to edit the type.
   FieldMatcher newMatchField = new FieldMatcher("", MatchType.N_A);
   matchFields.addField(newMatchField);
   matchFieldsViewer.refresh(true);
   matchFieldsViewer.setSelection(new StructuredSelection(""), true);
   // Opens the cell editor on column 0 of the new row, so the user types the field name at once.
   matchFieldsViewer.editElement(newMatchField, 0);
  });
 }

 /**
  * Removes every selected row from matchFields. It does nothing when nothing is selected or the
  * first selected row's data is not a FieldMatcher.
  */
 final void removeMatchFields() {
  TableItem[] items = matchFieldsViewer.getTable().getSelection();
  if (items == null || items.length == 0 ||
      !(items[0].getData() instanceof FieldMatcher)) {
   return;
  }
  // Removes by each item's data object, so all selected rows go in one pass, before a single
  // refresh redraws the table.
  for (TableItem item : items) {
   matchFields.removeField(item.getData());
  }
  matchFieldsViewer.refresh(true);
 }

 /**
  * Same deferred add-and-edit sequence as addMatchField, for the compare table, with new rows
  * defaulting to ABSOLUTE_PATH.
  */
 final void addCompareField() {
  compareFieldsTable.forceFocus();
  getShell().getDisplay().asyncExec(() -> {
   removeBlankEntries(compareFields);
   FieldMatcher newComparisonField =
       new FieldMatcher("", MatchType.ABSOLUTE_PATH);
   compareFields.addField(newComparisonField);
   compareFieldsViewer.refresh(true);
   compareFieldsViewer.setSelection(new StructuredSelection(""), true);
   compareFieldsViewer.editElement(newComparisonField, 0);
  });
 }

 /**
  * Mirrors removeMatchFields for the compare list.
  */
 final void removeCompareFields() {
  TableItem[] items = compareFieldsViewer.getTable().getSelection();
  if (items == null || items.length == 0 ||
      !(items[0].getData() instanceof FieldMatcher)) {
   return;
  }
  for (TableItem item : items) {
   compareFields.removeField(item.getData());
  }
  compareFieldsViewer.refresh(true);
 }

 /**
  * Same deferred add-and-edit sequence for the ignored table.
  */
 final void addIgnoredField() {
  ignoredFieldsTable.forceFocus();
  getShell().getDisplay().asyncExec(() -> {
   removeBlankEntries(ignoredFields);
   FieldMatcher newIgnoredField =
       new FieldMatcher("", MatchType.ABSOLUTE_PATH);
   ignoredFields.addField(newIgnoredField);
   ignoredFieldsViewer.refresh(true);
   ignoredFieldsViewer.setSelection(new StructuredSelection(""), true);
   ignoredFieldsViewer.editElement(newIgnoredField, 0);
  });
 }

 /**
  * Mirrors removeMatchFields for the ignored list.
  */
 final void removeIgnoredFields() {
  TableItem[] items = ignoredFieldsViewer.getTable().getSelection();
  if (items == null || items.length == 0 ||
      !(items[0].getData() instanceof FieldMatcher)) {
   return;
  }
  for (TableItem item : items) {
   ignoredFields.removeField(item.getData());
  }
  ignoredFieldsViewer.refresh(true);
 }

 /**
  * Runs after the dialog area exists: fills the two side rows with collection info and loads the
  * six JSON editors from config.
  */
 @Override protected void initializeValues() {
  CollectionConfig sourceConfig = config.getSourceConfig();
  // A separate OpenConnection wraps each side's connection, and the source and target rows each
  // get their own database and collection names.
  OpenConnection connection = new OpenConnection(sourceConnection);
  DataSelectors.fillCollectionInfo(
      sourceComposite, connection,
      sourceConfig.getDatabaseName(), sourceConfig.getCollectionName(),
      CollectionNodeType.COLLECTION, Optional.empty());
  CollectionConfig targetConfig = config.getTargetConfig();
  connection = new OpenConnection(targetConnection);
  DataSelectors.fillCollectionInfo(
      targetComposite, connection,
      targetConfig.getDatabaseName(), targetConfig.getCollectionName(),
      CollectionNodeType.COLLECTION, Optional.empty());
  // The shared filter editor is seeded from the source filter. When the two filters differ, the
  // shared editor still shows the source text while the split pane is on top.
  filterEditor.setText(sourceConfig.getFilterQuery());
  sourceFilterEditor.setText(sourceConfig.getFilterQuery());
  targetFilterEditor.setText(targetConfig.getFilterQuery());
  // The shared projection editor likewise starts from the source projection.
  projectionEditor.setText(sourceConfig.getProjectionFields());
  sourceProjectionEditor.setText(sourceConfig.getProjectionFields());
  targetProjectionEditor.setText(targetConfig.getProjectionFields());
  // Lays out again so the side rows resize around the collection info that was just added.
  contentComposite.layout();
 }

 /**
  * Removes null entries and entries whose fieldName is null or "" from the list, in place. For
  * example ["a", "", "b"] becomes ["a", "b"] and an empty list stays empty.
  */
 private static void removeBlankEntries(FieldMatcherList fields) {
  int i = 0;
  while (i < fields.size()) {
   FieldMatcher field = fields.getField(i);
   // After a removal i is not advanced, because the next entry has shifted into slot i.
   if (field == null) {
    fields.removeFieldAt(i);
    continue;
   }
   // A non-blank entry advances i. The break when i reaches size ends the scan just as the while
   // test would.
   if (Strings.isNullOrEmpty(field.fieldName)) {
    fields.removeFieldAt(i);
    continue;
   } else if (++i >= fields.size()) break;
  }
 }

 /**
  * Validates and commits the dialog's state. Every check that fails shows a message, switches to
  * the relevant tab and returns before any config setter runs, leaving config unchanged and the
  * dialog open.
  */
 @Override protected void okPressed() {
  // On macOS each table is given focus in turn so that focus events for an open cell editor are
  // queued before the deferred block reads the field lists.
  if (Platform.isMac()) {
   matchFieldsTable.forceFocus();
   compareFieldsTable.forceFocus();
   ignoredFieldsTable.forceFocus();
  }
  // The whole check and commit runs in a later UI-thread turn, after the focus events queued
  // above. super.okPressed is called only from inside, when every check has passed.
  getShell().getDisplay().asyncExec(() -> {
   // Blank rows are stripped before the emptiness checks, so a list holding only blank names
   // counts as empty.
   removeBlankEntries(matchFields);
   removeBlankEntries(compareFields);
   removeBlankEntries(ignoredFields);

   // check filters
   if (sameFilterButton.getSelection()) {
    // With one shared filter only filterEditor is parsed. The split editors are ignored, just as
    // they are when the filters are saved below.
    try {
     jsonParser.parse(filterEditor.getText(), false);
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Filter query contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     // Tab index 2 is Filter, the third tab added in createDialogArea.
     tabs.setSelection(2);
     // An empty selection at the error offset puts the caret where parsing failed.
     filterEditor.select(error.getOffset(),
         error.getOffset());
     filterEditor.setFocus();
     return;
    }
   } else {
    try {
     jsonParser.parse(sourceFilterEditor.getText(), false);
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Source filter query contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     tabs.setSelection(2);
     sourceFilterEditor.select(error.getOffset(),
         error.getOffset());
     sourceFilterEditor.setFocus();
     return;
    }
    // The target filter is checked only once the source filter has parsed, so at most one error
    // dialog appears per OK press.
    try {
     jsonParser.parse(targetFilterEditor.getText(), false);
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Target filter query contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     tabs.setSelection(2);
     targetFilterEditor.select(error.getOffset(),
         error.getOffset());
     targetFilterEditor.setFocus();
     return;
    }
   }

   // check projections
   if (sameProjectionButton.getSelection()) {
    // Projections must parse and also pass checkIdProjection. If the user cancels the _id prompt,
    // the dialog returns to tab 3 without an error message.
    try {
     RootNode root =
         jsonParser.parse(projectionEditor.getText(), false);
     if (!checkIdProjection(root)) {
      tabs.setSelection(3);
      // On the _id prompt no error offset exists, so the caret goes to the start of the editor.
      projectionEditor.select(0, 0);
      projectionEditor.setFocus();
      return;
     }
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Projection contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     tabs.setSelection(3);
     projectionEditor.select(error.getOffset(),
         error.getOffset());
     projectionEditor.setFocus();
     return;
    }
   } else {
    // In split mode the source projection is checked first, and the target is checked only if the
    // source passes both tests.
    try {
     RootNode root = jsonParser.parse(
         sourceProjectionEditor.getText(), false);
     if (!checkIdProjection(root)) {
      tabs.setSelection(3);
      sourceProjectionEditor.select(0, 0);
      sourceProjectionEditor.setFocus();
      return;
     }
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Source projection contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     tabs.setSelection(3);
     sourceProjectionEditor.select(error.getOffset(),
         error.getOffset());
     sourceProjectionEditor.setFocus();
     return;
    }
    try {
     RootNode root = jsonParser.parse(
         targetProjectionEditor.getText(), false);
     if (!checkIdProjection(root)) {
      tabs.setSelection(3);
      targetProjectionEditor.select(0, 0);
      targetProjectionEditor.setFocus();
      return;
     }
    } catch (JsonParseException2 error) {
     DialogUtils.showInfo(getShell(), "JSON Validation",
         "Target projection contains invalid JSON:\n\n" +
             error.getMessage() + " at line " + error.getLine() +
             ", col " + error.getColumn());
     tabs.setSelection(3);
     targetProjectionEditor.select(error.getOffset(),
         error.getOffset());
     targetProjectionEditor.setFocus();
     return;
    }
   }

   // Listed-field matching needs at least one non-blank field. Matching on _id skips this check
   // whatever the list holds.
   if (!matchOnIdButton.getSelection() && matchFields.isEmpty()) {
    DialogUtils.showInfo(getShell(), "Match Fields",
        "Please fill out empty match fields.");
    tabs.setSelection(0);
    return;
   }
   // The Compare mode is set in config inside this chain, but the specified and ignored modes
   // first require their own list to be non-empty. Both errors go to tab 1. If no radio is
   // selected, config keeps its current mode.
   if (compareAllButton.getSelection()) {
    config.setCompareMode(CompareMode.ALL_FIELDS);
   } else if (compareSpecifiedButton.getSelection()) {
    if (compareFields.isEmpty()) {
     DialogUtils.showInfo(getShell(), "Comparison Fields",
         "Please fill out empty comparison fields.");
     tabs.setSelection(1);
     return;
    }
    config.setCompareMode(CompareMode.SPECIFIC_FIELDS);
   } else if (compareExceptIgnoredButton.getSelection()) {
    if (ignoredFields.isEmpty()) {
     DialogUtils.showInfo(getShell(), "Ignored Fields",
         "Please fill out empty ignored fields.");
     tabs.setSelection(1);
     return;
    }
    config.setCompareMode(CompareMode.IGNORE_FIELDS);
   }
   // From here on every check has passed, so config gets all values in one uninterrupted block.
   config.setMatchOnId(matchOnIdButton.getSelection());
   // All three local lists are saved, including those for inactive modes, so entries survive a
   // mode switch on the next opening.
   config.setMatchFields(matchFields);
   config.setComparisonFields(compareFields);
   config.setIgnoredFields(ignoredFields);

   // The shared editor's text goes to both sides in shared mode. Otherwise each side takes its own
   // editor.
   if (sameFilterButton.getSelection()) {
    config.getSourceConfig().setFilterQuery(filterEditor.getText());
    config.getTargetConfig().setFilterQuery(filterEditor.getText());
   } else {
    config.getSourceConfig().setFilterQuery(sourceFilterEditor.getText());
    config.getTargetConfig().setFilterQuery(targetFilterEditor.getText());
   }
   if (sameProjectionButton.getSelection()) {
    config.getSourceConfig()
        .setProjectionFields(projectionEditor.getText());
    config.getTargetConfig()
        .setProjectionFields(projectionEditor.getText());
   } else {
    config.getSourceConfig()
        .setProjectionFields(sourceProjectionEditor.getText());
    config.getTargetConfig()
        .setProjectionFields(targetProjectionEditor.getText());
   }
   try {
    // Empty text, or digits beyond int range such as "99999999999", throw NumberFormatException.
    // The catch then leaves config's batch size at its earlier value.
    config.setBatchSize(Integer.parseInt(batchSizeText.getText()));
   } catch (NumberFormatException e) { }
   config.setNumbersEqual(numberTypesButton.getSelection());
   config.setTreatNullAsMissing(treatNullAsMissing);
   // A checked but disabled fuzzy box counts as off. For example, with all number types treated as
   // equal, fuzzy is disabled and false is saved.
   config.setCompareFloatsWithTolerance(
       fuzzyButton.getEnabled() && fuzzyButton.getSelection());
   // The relative tolerance is always written as 1e-6, the 10^-6 value given in the fuzzy help
   // text, even when fuzzy comparison is off.
   config.setFloatComparisonTolerance(1e-6);

   // Closes the dialog with the OK return code only after every setter above has run.
   super.okPressed();
  });
 }

 // Asks for confirmation when the projection excludes the _id field
 private boolean checkIdProjection(RootNode root) {
  // Only a top-level _id entry of the root is looked at. A projection without _id passes at once.
  DocNode node = root.findChild("_id");
  if (node != null) {
   Object value = node.getValue();
   // The test uses equals, so it matches an Integer 0 or a Double 0.0 value. Other values such as
   // 1 or true return true without asking.
   if (value.equals(0) ||
       value.equals(0.0)) {
    // The prompt's result becomes the return value, so Cancel returns false and stops okPressed.
    // The remembered variant can answer without showing the prompt once the user has chosen to
    // remember their answer.
    return DialogUtils.askRememberedOkCancel(getShell(),
        "Projection",
        "Your projection criteria is excluding the _id field.\n\n" +
            "This will make it impossible to display and synchronize " +
            "differing documents.\n\nDo you want to proceed anyway?",
        "Proceed anyway");
   }
  }
  // No _id entry, or an _id value other than 0 or 0.0, means nothing needs confirming.
  return true;
 }

 /**
  * Works before or after the pages are built. The field is always stored for editing supports
  * created later, and the null checks skip any support that does not exist yet.
  */
 public void setDocument(RootNode document) {
  this.document = document;
  if (matchFieldsEditing != null) {
   matchFieldsEditing.setDocument(document);
  }
  if (compareFieldsEditing != null) {
   compareFieldsEditing.setDocument(document);
  }
  if (ignoredFieldsEditing != null) {
   ignoredFieldsEditing.setDocument(document);
  }
 }
}
