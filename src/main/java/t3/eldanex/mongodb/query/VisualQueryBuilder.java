/*
 * A three-section editor for a find query: a filter tree, a projection list and a sort list, each
 * in a bordered row with a header label and an include checkbox. loadQuery turns the filter,
 * projection and sort documents of a FindQuery into rows. If any part cannot be shown as rows, a
 * StackLayout swaps the scrolled editor for a problems page. Edits made in the sections reach the
 * three Consumer listeners as query strings, through callback objects that hold this builder. A
 * sample schema fills the field-name arrays that the sections read, and a static preferences store
 * keeps the type-label setting shared by all instances.
 */
package t3.eldanex.mongodb.query;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.query.builder.projection.ProjectionMode;
import app.utils.AppInfo;
import app.utils.DocumentContext;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TriState;
import app.utils.document.DocNode;
import app.utils.document.CollectionNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.utils.gui.ColorUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.format.DocumentFormatter;
import t3.utils.bsoncompare.DocumentComparator;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.query.FindQuery;
import t3.utils.state.Stateful;
import t3.utils.state.SubordinateState;
import t3.utils.state.TabContext;
import t3.utils.json.JsonParseException2;
import t3.utils.text.StringEscapers;
import t3.utils.text.StringUnescaper;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Instances come from create, which first tries to restore a saved one. Skip and limit cannot be
 * edited here; they are carried from the last loaded query so that needsUpdate can compare them.
 */
public final class VisualQueryBuilder extends Composite implements Stateful {
	private CheckboxField includeQueryToggle;
	private CheckboxField includeProjectionToggle;
	private CheckboxField includeSortToggle;
	private StackLayout stackLayout;
	private Composite stackHost;
	private Composite problemsPanel;
	private Label problemsLabel;
	private ScrolledComposite scrollArea;
	private Composite contentPanel;
	private Composite queryRow;
	private Composite projectionRow;
	private Composite sortRow;
	private Composite toggleHolder;
	/**
	 * Package-private so the callback objects and other classes in the package can reach the three
	 * section groups.
	 */
	QueryGroup queryGroup;
	ProjectionSection projectionGroup;
	SortContainer sortGroup;
	/**
	 * Default to 0 and are set only by loadQuery, whether or not parsing found problems.
	 */
	private int skipValue = 0;
	private int limitValue = 0;
	private Consumer queryListener;
	private Consumer projectionListener;
	private Consumer sortListener;
	/**
	 * Stored under the "runQuery" key of the tab context.
	 */
	Runnable refreshCallback;
	public static final int MAX_SIZE = 100;
	/**
	 * Filled by computeFields from a sample schema; before that they are empty arrays, never null.
	 */
	String[] fieldNames = new String[0];
	String[] arrayFieldNames = new String[0];
	Map fieldPathMap = new HashMap<>();
	TitleClickListener titleClickListener;
	/**
	 * Gates every notify*Listener call; it is switched by setEventsEnabled.
	 */
	private boolean showLabels = true;
	/**
	 * 0 means the glue-label width has not been measured yet. The paint listener in createQueryRow
	 * sets it on the first paint.
	 */
	int labelWidth = 0;
	/**
	 * Flags of the last loaded query, handed to QueryCondition.fromValue while conditions are
	 * parsed.
	 */
	private Set queryBase = null;
	/**
	 * Static, so the type-label flag, the store and the formatters are shared by every builder in
	 * the application.
	 */
	private static boolean showTypeLabelFlag;
	private static PropertyStore queryConfig;
	private static DocumentContext documentContext;
	private static StringUnescaper jsonUnescaper;
	private final Color headerBackground;
	private static final String CONFIG_KEY = "QueryBuilder";

	static {
		documentContext = new DocumentFormatter();
		jsonUnescaper = new StringUnescaper();
		queryConfig = PreferencesManager.getInstance().getStore("QueryBuilder");
		showTypeLabelFlag = queryConfig.getBoolean("showTypeLabel", true);
	}

	/**
	 * The context keys here must match the ones the restoring constructor reads. initState runs
	 * only for a newly built instance, not for a restored one.
	 */
	public static VisualQueryBuilder create(Composite composite, Consumer queryListener, Consumer projectionListener,
			Consumer sortListener, Runnable refreshCallback) {
		TabContext context = new TabContext("parent", composite, "setQueryBase", queryListener, "setQueryProjection",
				projectionListener, "setQuerySort", sortListener, "runQuery", refreshCallback);
		VisualQueryBuilder builder = (VisualQueryBuilder) Stateful.restore(VisualQueryBuilder.class, context);
		if (builder == null) {
			builder = new VisualQueryBuilder(composite, queryListener, projectionListener, sortListener, refreshCallback);
			builder.initState();
		}

		return builder;
	}

	private VisualQueryBuilder(Composite composite, Consumer queryListener, Consumer projectionListener,
			Consumer sortListener, Runnable refreshCallback) {
		// 0x800 and 2048 are the same style bit, so it is added only when the parent does not
		// already carry it, which avoids drawing it twice.
		super(composite, (composite.getStyle() & 0x800) == 0 ? 2048 : 0);
		// A theme colour wins when one is defined. Otherwise a system colour is blended, with a
		// lighter factor on Mac than elsewhere.
		headerBackground = Theme.getColor("vqb-group-header-background",
				ColorUtils.blend(getDisplay().getSystemColor(32),
						Platform.isMac() ? 0.275F : 0.4F));
		setLayout(
				GridLayoutBuilder.create()
						.columns(1)
						.equalWidth(false)
						.padding(0, 0, 0, 0)
						.spacing(0, 0)
						.margin(5, 0)
						.build()
				);
		setLayoutData(
				GridDataBuilder.createSpanning()
						.alignment(4, 4)
						.grab(true, true)
						.build()
		);
		this.queryListener = queryListener;
		this.projectionListener = projectionListener;
		this.sortListener = sortListener;
		this.refreshCallback = refreshCallback;
		// Runs after the listeners are stored, because building the rows creates callback objects
		// that hold this builder.
		initComponents();
	}

	/**
	 * Used when restoring. It reads the same context keys that create writes and ignores the
	 * listener argument.
	 */
	VisualQueryBuilder(DropListener listener, TabContext context) {
		this((Composite) context.get("parent"), (Consumer) context.get("setQueryBase"),
				(Consumer) context.get("setQueryProjection"),
				(Consumer) context.get("setQuerySort"), (Runnable) context.get("runQuery"));
	}

	/**
	 * The stack host has two pages: the scrolled editor holding the three rows, and a problems
	 * page. The content panel must be set on the scroll area before the rows are created inside
	 * it.
	 */
	private void initComponents() {
		stackLayout = new StackLayout();
		stackHost = new Composite(this, 0);
		stackHost.setLayout(stackLayout);
		stackHost.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		scrollArea = new ScrolledComposite(stackHost, 512);
		scrollArea.setLayout(GridLayoutBuilder.createCompact().margin(0, 0).build());
		scrollArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		scrollArea.setAlwaysShowScrollBars(true);
		scrollArea.setShowFocusedControl(true);
		contentPanel = new Composite(scrollArea, 0);
		contentPanel.setLayout(
				GridLayoutBuilder.createCompact()
						.columns(1)
						.equalWidth(true)
						.margin(5, 3).spacing(3, 3)
						.padding(0, Platform.isMac() ? 13 : 0, 0, 0)
						.build()
		);
		contentPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		scrollArea.setContent(contentPanel);
		scrollArea.addControlListener(new ResizeListener(this));
		createQueryRow();
		resizeContent();
		createProjectionRow();
		createSortRow();
		// Problems page: an info icon, a fixed message, and problemsLabel, whose text showProblems
		// fills.
		problemsPanel = new Composite(stackHost, 0);
		problemsPanel.setLayout(GridLayoutBuilder.createCompact().margin(8, 8).spacing(16, 16).build());
		problemsPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		Label label = new Label(problemsPanel, 0);
		label.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(16777216, 128).build());
		label.setImage(ImageRegistry.get(IconName.Info));
		Label label1 = new Label(problemsPanel, 0);
		label1.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(16777216, 128).build());
		label1.setText("The current query cannot be represented in the query builder.");
		problemsLabel = new Label(problemsPanel, 0);
		problemsLabel.setLayoutData(GridDataBuilder.create().grab(true, true).alignment(1, 128).build());
		problemsLabel.setText("");
		// The editor page starts on top.
		showBuilder();
	}

	private void createQueryRow() {
		queryRow = new BuilderSection(contentPanel, 2048);
		queryRow.setBackground(headerBackground);
		Label label = new Label(queryRow, 0);
		label.setAlignment(16777216);
		label.setText("Query");
		label.setBackground(headerBackground);
		label.setLayoutData(GridDataBuilder.create().grab(true, false).alignment(16777216, 16777216).build());
		// the glue label width is measured once from the widest glue word
		label.addPaintListener(event -> {
			if (labelWidth == 0) {
				labelWidth = Math.max(Math.max(event.gc.textExtent("Either").x, event.gc.textExtent("Where").x),
						event.gc.textExtent("Neither").x);
				if (Platform.isMac()) {
					labelWidth += SwtUtils.scale(5);
				}

				if (queryGroup != null) {
					queryGroup.updateLabelLayouts();
				}
			}

		});
		// toggleHolder is reassigned by each create*Row method, so after construction it points to
		// the sort row's holder.
		toggleHolder = new Composite(queryRow, 0);
		toggleHolder.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		toggleHolder.setLayout(
				GridLayoutBuilder.createCompact()
						.spacing(0, 0)
						.margin(0, 0)
						.columns(1).padding(0, Platform.isWindows() ? 6 : 0, 0, 0)
						.build()
		);
		toggleHolder.setBackground(headerBackground);
		includeQueryToggle = new CheckboxField(toggleHolder);
		includeQueryToggle.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		includeQueryToggle.setBackground(headerBackground);
		includeQueryToggle.setState(TriState.TRUE);
		includeQueryToggle.setToolTipText("Include query criteria");
		// Only FALSE excludes the section; a mixed state still counts as included. notifyChanged
		// then pushes the change through the callbacks.
		includeQueryToggle.addStateListener((Consumer<TriState>) o -> {
			queryGroup.setIncluded(o != TriState.FALSE);
			queryGroup.getCallbacks().notifyChanged();
		});
		// Created after the checkbox, because the group receives the toggle.
		queryGroup = createQueryGroup();
		queryGroup.setLayoutData(
				GridDataBuilder.createSpanning()
						.alignment(4, 16777216)
						.grab(true, false)
						.span(2, 1)
						.hint(0, -1)
						.build()
		);
	}

	private QueryGroup createQueryGroup() {
		// The root group has no parent and joins its entries with AND.
		return QueryGroup.create(queryRow, null, LogicalOp.AND, createQueryCallbacks(), includeQueryToggle);
	}

	private QueryCallbacks createQueryCallbacks() {
		return new QueryGroupCallbacks(this);
	}

	/**
	 * Clears all three sections, rechecks the toggles, then notifies the listeners before resizing
	 * the content to its new, smaller height.
	 */
	final void resetAll() {
		queryGroup.clear();
		projectionGroup.clear();
		sortGroup.clear();
		includeQueryToggle.setState(TriState.TRUE);
		includeProjectionToggle.setState(TriState.TRUE);
		includeSortToggle.setState(TriState.TRUE);
		notifyListeners();
		resizeContent();
	}

	/**
	 * Keeps only entries that are QueryCondition and maps each one to its value, in entry order.
	 */
	final List getQueryValues() {
		return (List) queryGroup.getEntries()
				.stream()
				.filter(a -> a instanceof QueryCondition)
				.map(a -> ((QueryCondition) a).getValue())
				.collect(Collectors.toList());
	}

	final List getProjectionValues() {
		return (List) projectionGroup.getItems()
				.stream()
				.filter(item -> item instanceof ProjectionItem)
				.map(item -> ((ProjectionItem) item).getValue())
				.collect(Collectors.toList());
	}

	final List getSortValues() {
		return (List) sortGroup.getRows()
				.stream()
				.filter(row -> row instanceof SortFieldRow)
				.map(row -> ((SortFieldRow) row).getValue())
				.collect(Collectors.toList());
	}

	/**
	 * Null entries are skipped. Every other element must be Toggleable, or the cast in the loop
	 * throws.
	 */
	private void setNodesEnabled(List nodes, boolean enabled) {
		for (Toggleable node : (List<Toggleable>) nodes) {
			if (node == null) {
				continue;
			}

			if (enabled) {
				node.enable();
			} else {
				node.disable();
			}
		}
	}

	/**
	 * Same layout as the query row, except that the section grabs vertical space as well.
	 */
	private void createProjectionRow() {
		projectionRow = new BuilderSection(contentPanel, 2048);
		projectionRow.setBackground(headerBackground);
		Label label = new Label(projectionRow, 0);
		label.setAlignment(16777216);
		label.setText("Projection");
		label.setBackground(headerBackground);
		label.setLayoutData(GridDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
		toggleHolder = new Composite(projectionRow, 0);
		toggleHolder.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		toggleHolder.setLayout(
				GridLayoutBuilder.createCompact()
						.spacing(0, 0)
						.margin(0, 0)
						.columns(1).padding(0, Platform.isWindows() ? 6 : 0, 0, 0)
						.build()
		);
		toggleHolder.setBackground(headerBackground);
		includeProjectionToggle = new CheckboxField(toggleHolder);
		includeProjectionToggle.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		includeProjectionToggle.setBackground(headerBackground);
		includeProjectionToggle.setState(TriState.TRUE);
		includeProjectionToggle.setToolTipText("Include projections");
		includeProjectionToggle.addStateListener((Consumer<TriState>) o -> {
			// Unlike the query row, the whole projection list is enabled or disabled as a block.
			projectionGroup.setAllEnabled(o != TriState.FALSE);
			projectionGroup.getCallbacks().notifyChanged();
		});
		projectionGroup = createProjectionGroup();
		projectionGroup.setLayoutData(
				GridDataBuilder.createSpanning()
						.alignment(4, 4)
						.grab(true, true)
						.span(2, 1)
						.hint(0, -1)
						.build()
		);
	}

	private ProjectionSection createProjectionGroup() {
		return ProjectionSection.create(projectionRow, createProjectionCallbacks(), includeProjectionToggle);
	}

	private QueryCallbacks createProjectionCallbacks() {
		return new ProjectionCallbacks(this);
	}

	private void createSortRow() {
		sortRow = new BuilderSection(contentPanel, 2048);
		sortRow.setBackground(headerBackground);
		Label label = new Label(sortRow, 0);
		label.setAlignment(16777216);
		label.setText("Sort");
		label.setBackground(headerBackground);
		label.setLayoutData(GridDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
		toggleHolder = new Composite(sortRow, 0);
		toggleHolder.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		toggleHolder.setLayout(
				GridLayoutBuilder.createCompact()
						.spacing(0, 0)
						.margin(0, 0)
						.columns(1).padding(0, Platform.isWindows() ? 6 : 0, 0, 0)
						.build()
		);
		toggleHolder.setBackground(headerBackground);
		includeSortToggle = new CheckboxField(toggleHolder);
		includeSortToggle.setLayoutData(GridDataBuilder.create().alignment(16777216, 16777216).build());
		includeSortToggle.setBackground(headerBackground);
		includeSortToggle.setState(TriState.TRUE);
		includeSortToggle.setToolTipText("Include sort");
		includeSortToggle.addStateListener((Consumer<TriState>) o -> {
			sortGroup.setAllEnabled(o != TriState.FALSE);
			sortGroup.getCallbacks().notifyChanged();
		});
		sortGroup = createSortGroup();
		sortGroup.setLayoutData(
				GridDataBuilder.createSpanning()
						.alignment(4, 4)
						.grab(true, true)
						.span(2, 1)
						.hint(0, -1)
						.build()
		);
	}

	private SortContainer createSortGroup() {
		return SortContainer.create(sortRow, createSortCallbacks(), includeSortToggle);
	}

	private QueryCallbacks createSortCallbacks() {
		return new SortCallbacks(this);
	}

	/**
	 * layout(true, true) is needed so that the StackLayout actually shows the new top control.
	 */
	public void showBuilder() {
		stackLayout.topControl = scrollArea;
		stackHost.layout(true, true);
	}

	/**
	 * For example, ["a", "b"] becomes "Problems:\n - a\n - b". An empty list leaves the label
	 * blank, but the problems page is still shown.
	 */
	public void showProblems(List problems) {
		if (problems.isEmpty()) {
			problemsLabel.setText("");
		} else {
			problemsLabel.setText(
					(String) problems.stream()
							.map(s -> " - " + s)
							.collect(Collectors.joining("\n", "Problems:\n", ""))
			);
		}

		stackLayout.topControl = problemsPanel;
		stackHost.layout(true, true);
	}

	/**
	 * queryBase is set before parsing because fromValue reads it. Redraw is turned off while the
	 * rows are rebuilt and restored in finally, even if parsing throws. Listeners are notified
	 * only when no problem was found.
	 */
	public void loadQuery(FindQuery query) {
		List problems = new LinkedList<>();
		queryBase = query.getFlags();
		queryGroup.setRedraw(false);

		try {
			clear();
			Document document = query.getFilter();
			if (document != null) {
				parseFilter(document, problems);
			}

			document = query.getProjection();
			if (document != null) {
				parseProjection(document, problems);
			}

			document = query.getSort();
			if (document != null) {
				parseSort(document, problems);
			}

			if (problems.isEmpty()) {
				showBuilder();
				notifyQueryListener();
				notifyProjectionListener();
				notifySortListener();
			} else {
				showProblems(problems);
			}

			skipValue = query.getSkip();
			limitValue = query.getLimit();
		} finally {
			queryGroup.setRedraw(true);
		}

	}

	/**
	 * Conditions go straight into the root group, and refreshAll runs once after they are all
	 * added.
	 */
	private void parseFilter(Document document, List problems) {
		parseConditions(queryGroup, document, problems);
		queryGroup.refreshAll();
	}

	/**
	 * Each list element adds its keys as conditions of the same group. A null element is reported
	 * with its index and the group's glue name.
	 */
	private void parseConditionList(QueryGroup group, List documents, List problems) {
		for (int i = 0; i < documents.size(); i++) {
			Document document = (Document) documents.get(i);
			if (document != null) {
				parseConditions(group, document, problems);
			} else {
				problems.add("Null value at index " + i + " of " + group.getGlueName());
			}
		}

	}

	/**
	 * Key checks run in a fixed order: logical operators (only when the value is a List), then
	 * $elemMatch, then $not/$elemMatch, then $text, then a plain field condition. For example,
	 * {"tags": {"$elemMatch": {"a": 1}}} becomes an ELEM_MATCH group on "tags" that holds the
	 * condition a. An "$and" key whose value is not a List drops through to the later branches.
	 */
	private void parseConditions(QueryGroup group, Document document, List problems) {
		for (String s : (Set<String>) (Set) document.keySet()) {
			Object value = document.get(s);
			if ("$and".equals(s) && document.get(s) instanceof List) {
				List dl = getDocumentList(document, s);
				QueryGroup qg = group.addGroup(LogicalOp.AND);
				parseConditionList(qg, dl, problems);
				qg.refreshAll();
			} else if ("$or".equals(s) && document.get(s) instanceof List) {
				List dl = getDocumentList(document, s);
				QueryGroup qg = group.addGroup(LogicalOp.OR);
				parseConditionList(qg, dl, problems);
				qg.refreshAll();
			} else if ("$nor".equals(s) && document.get(s) instanceof List) {
				List dl = getDocumentList(document, s);
				QueryGroup qg = group.addGroup(LogicalOp.NOR);
				parseConditionList(qg, dl, problems);
				qg.refreshAll();
			} else if (findNested(value, "$elemMatch") != null) {
				Object nested = findNested(value, "$elemMatch");
				if (nested instanceof Document) {
					QueryGroup qg = group.addGroup(LogicalOp.ELEM_MATCH);
					qg.setArrayField(s);
					parseConditions(qg, (Document) nested, problems);
					qg.refreshAll();
				} else {
					problems.add("Unsupported value of key " + s + " of " + group.getGlueName());
				}
			} else if (findNested(value, "$not", "$elemMatch") != null) {
				Object nested = findNested(value, "$not", "$elemMatch");
				if (nested instanceof Document) {
					QueryGroup qg = group.addGroup(LogicalOp.NOT_ELEM_MATCH);
					qg.setArrayField(s);
					parseConditions(qg, (Document) nested, problems);
					qg.refreshAll();
				} else {
					problems.add("Unsupported value of key " + s + " of " + group.getGlueName());
				}
			} else if ("$text".equals(s)) {
				if (value instanceof Document) {
					Document textDocument = (Document) value;
					if (textDocument.get("$search") instanceof String) {
						FieldCondition textCondition = new FieldCondition(
								QueryCondition.textCondition(s, textDocument.get("$search")),
								ComparisonOp.TEXT_INDEX_SEARCH);
						try {
							// Document.getString and getBoolean throw ClassCastException on values
							// of the wrong type. continue skips the plain-condition line below
							// only when all three options read cleanly.
							group.addValueCondition(textCondition, textDocument.getString("$language"),
									textDocument.getBoolean("$caseSensitive", false),
									textDocument.getBoolean("$diacriticSensitive", false));
							continue;
						} catch (ClassCastException e) {
							// options of the wrong type: fall back to a plain condition
						}
					}
				}

				group.addConditionWith(QueryCondition.fromValue(s, value, queryBase), false, false);
			} else {
				FieldCondition condition = QueryCondition.fromValue(s, value, queryBase);
				group.addConditionWith(condition, false, false);
			}
		}
	}

	/**
	 * getList throws when an element is not a Document. In that case the caller's group stays
	 * empty and no problem is recorded, only a log line. Null elements pass through and are
	 * reported by parseConditionList.
	 */
	private List getDocumentList(Document document, String s) {
		try {
			return document.getList(s, Document.class);
		} catch (ClassCastException e) {
			Logger.warn(e, "Could not parse query into Visual Query Builder.");
			return Collections.emptyList();
		}
	}

	// Follows the key path through nested documents; null unless the last key is present.
	private Object findNested(Object value, String... keyArgs) {
		Object result = null;
		Object lastNode = value;

		// A missing key does not stop the walk: lastNode stays where it is, so the next key is
		// looked up in the same document. For example, with keys ($not, $elemMatch) and the value
		// {"$elemMatch": X}, X is returned.
		for (int i = 0; i < keyArgs.length; ++i) {
			String arg = keyArgs[i];
			if (!(lastNode instanceof Document)) {
				break;
			}

			Document doc = (Document) lastNode;
			if (doc.containsKey(arg)) {
				Object obj = doc.get(arg);
				if (i == keyArgs.length - 1) {
					result = obj;
				}

				lastNode = obj;
			}
		}

		return result;
	}

	/**
	 * A number means include unless it is zero, so 1 and -1 include and 0 excludes. A nested
	 * document adds one item for each of its keys: $slice (matched case-insensitively) with a
	 * number or a pair of numbers gives SLICE, and anything else gives CUSTOM with the whole
	 * nested document. Booleans, strings and other types are reported as problems.
	 */
	private void parseProjection(Document document, List problems) {
		for (String s : (Set<String>) (Set) document.keySet()) {
			Object o = document.get(s);
			if (o instanceof Number) {
				boolean include = ((Number) o).doubleValue() != 0.0;
				projectionGroup.addItem(s, include ? ProjectionMode.INCLUDE : ProjectionMode.EXCLUDE, null, false, false);
			} else if (o instanceof Document) {
				for (String key : (Set<String>) (Set) ((Document) o).keySet()) {
					if (key.equalsIgnoreCase("$slice")) {
						Object value = ((Document) o).get(key);
						if (value instanceof Number) {
							projectionGroup.addItem(s, ProjectionMode.SLICE, value, false, false);
						} else if (value instanceof ArrayList && ((ArrayList) value).size() == 2) {
							if (((ArrayList) value).get(0) instanceof Number && ((ArrayList) value).get(1) instanceof Number) {
								projectionGroup.addItem(s, ProjectionMode.SLICE, value, false, false);
							} else {
								projectionGroup.addItem(s, ProjectionMode.CUSTOM, o, false, false);
							}
						} else {
							projectionGroup.addItem(s, ProjectionMode.CUSTOM, o, false, false);
						}
					} else {
						projectionGroup.addItem(s, ProjectionMode.CUSTOM, o, false, false);
					}
				}
			} else {
				problems.add("Unsupported projection on '" + s + "'");
			}
		}

		projectionGroup.refreshAll();
	}

	/**
	 * Ascending only when the value is exactly 1, so -1, 0 and 2 all sort descending. Non-numeric
	 * values, such as nested documents, are reported as problems.
	 */
	private void parseSort(Document document, List problems) {
		for (String s : (Set<String>) (Set) document.keySet()) {
			Object o = document.get(s);
			if (o instanceof Number) {
				boolean ascending = ((Number) o).doubleValue() == 1.0;
				sortGroup.insertSort(s, ascending, false, false);
			} else {
				problems.add("Unsupported sort on '" + s + "'");
			}
		}

		sortGroup.refreshLayout();
	}

	/**
	 * The width is the builder's width minus 2, minus the vertical bar when it is enabled and the
	 * platform is not Mac. The height is the content's preferred height. For example, 400 wide
	 * with a 15-pixel bar gives 383.
	 */
	final void resizeContent() {
		int scrollBarWidth = 0;
		if (!Platform.isMac() && scrollArea.getVerticalBar().isEnabled()) {
			scrollBarWidth = scrollArea.getVerticalBar().getSize().x;
		}

		int width = this.getSize().x;
		contentPanel.setSize(width - 2 - scrollBarWidth, contentPanel.computeSize(-1, -1).y);
		contentPanel.layout(true, true);
	}

	public void setEventsEnabled(boolean b) {
		showLabels = b;
	}

	/**
	 * Sends nothing when the feature is unavailable, the group is empty, or events are switched
	 * off.
	 */
	final void notifyQueryListener() {
		if (AppInfo.hasFeature(Feature.VISUAL_QUERY_BUILDER)) {
			if (!SwtUtils.isEmpty(queryGroup) && showLabels) {
				queryListener.accept(queryGroup.toQueryString());
			}
		}
	}

	final void notifyProjectionListener() {
		if (AppInfo.hasFeature(Feature.VISUAL_QUERY_BUILDER)) {
			if (!SwtUtils.isEmpty(projectionGroup) && showLabels) {
				projectionListener.accept(projectionGroup.toQueryString());
			}
		}
	}

	final void notifySortListener() {
		if (AppInfo.hasFeature(Feature.VISUAL_QUERY_BUILDER)) {
			if (!SwtUtils.isEmpty(sortGroup) && showLabels) {
				sortListener.accept(sortGroup.toQueryString());
			}
		}
	}

	public void clear() {
		queryGroup.clear();
		projectionGroup.clear();
		sortGroup.clear();
		contentPanel.layout(true, true);
	}

	public void notifyListeners() {
		notifyQueryListener();
		notifyProjectionListener();
		notifySortListener();
	}

	/**
	 * An empty section yields "" rather than an empty document string.
	 */
	public String getQueryText() {
		return SwtUtils.isEmpty(queryGroup)
				? ""
				: queryGroup.toQueryString();
	}

	public String getProjectionText() {
		return SwtUtils.isEmpty(projectionGroup)
				? ""
				: projectionGroup.toQueryString();
	}

	public String getSortText() {
		return SwtUtils.isEmpty(sortGroup)
				? ""
				: sortGroup.toQueryString();
	}

	public int getSkip() {
		return skipValue;
	}

	public int getLimit() {
		return limitValue;
	}

	/**
	 * Builds a query from the builder's current text and compares it with the given one. The
	 * filter is always compared; projection and sort are compared by content only when both sides
	 * have one, otherwise a difference in presence alone counts as modified. JsonParseException2
	 * propagates from building that query.
	 */
	public boolean needsUpdate(FindQuery query, String database, String collection) throws JsonParseException2 {
		// Skip and limit come from the last loaded query, so only a change there, or in the
		// sections' text, shows up as a difference.
		FindQuery originalQuery = FindQuery.forCollection(database, collection)
				.setFilterJsonWithMode(getQueryText(), getProjectionText(), false)
				.setSortJson(getSortText())
				.setSkip(getSkip())
				.setLimit(getLimit());
		if (!DocumentComparator.isEqual(originalQuery.getFilter(), query.getFilter())) {
			return true;
		} else if (originalQuery.hasProjection() && query.hasProjection() && !DocumentComparator.isEqual(originalQuery.getProjection(), query.getProjection())) {
			return true;
		} else if (originalQuery.hasProjection() != query.hasProjection()) {
			return true;
		} else if (originalQuery.hasSort() && query.hasSort() &&
				!DocumentComparator.isEqual(originalQuery.getSort(), query.getSort())) {
			return true;
		} else if (originalQuery.hasSort() != query.hasSort()) {
			return true;
		} else {
			// Reached only when filter, projection and sort all match. For example, builder skip 0
			// against query skip 20 returns true.
			return query.getSkip() != originalQuery.getSkip() ||
					query.getLimit() != originalQuery.getLimit();
		}
	}

	public void setSampleSchema(RootNode docProvider) {
		computeFields(docProvider);
	}

	/**
	 * For each top-level field name, the escaped paths of its nodes go into the field's path list
	 * with the field prefix stripped, and into fieldNames as full paths. Collection nodes of ARRAY
	 * type also go into arrayFieldNames. Every list is de-duplicated and sorted, and the three
	 * fields are replaced together at the end. For example, "address" with the node path
	 * "address.city" gives pathMap["address"] = ["city"] and adds "address.city" to fieldNames.
	 */
	private void computeFields(RootNode docProvider) {
		Map fieldMap = docProvider.getFieldMap(false);
		Map pathMap = new HashMap<>();
		List leafNodes = new ArrayList<>();
		List containerNodes = new ArrayList<>();

		for (String fieldName : (Set<String>) fieldMap.keySet()) {
			List dataNodes = (List) fieldMap.get(fieldName);
			List leafList = (List) pathMap.computeIfAbsent(fieldName, (Function<String, List>) s -> new ArrayList<>());

			for (DocNode dataNode : (List<DocNode>) dataNodes) {
				if (dataNode instanceof CollectionNode) {
					if (dataNode.getType() == FieldType.ARRAY) {
						containerNodes.add(StringEscapers.XmlEscaper.escape(getPathString(dataNode)));
					}
				}

				// Escaping happens before stripPrefix, so the prefix is matched against the
				// escaped path.
				leafList.add(stripPrefix(fieldName, StringEscapers.XmlEscaper.escape(getPathString(dataNode))));
				leafNodes.add(StringEscapers.XmlEscaper.escape(getPathString(dataNode)));
			}

			List distLeaf = (List) leafList.stream().distinct().collect(Collectors.toList());
			Collections.sort(distLeaf);
			pathMap.replace(fieldName, distLeaf);
		}

		containerNodes = (List) containerNodes.stream().distinct().collect(Collectors.toList());
		Collections.sort(containerNodes);
		leafNodes = (List) leafNodes.stream().distinct().collect(Collectors.toList());
		Collections.sort(leafNodes);
		arrayFieldNames = (String[]) containerNodes.toArray(new String[0]);
		fieldNames = (String[]) leafNodes.toArray(new String[0]);
		fieldPathMap = pathMap;
	}

	// Dotted path of the node; objects directly inside arrays add no segment.
	private String getPathString(DocNode node) {
		String pathStr = "";

		// A node with no parent adds no segment. For example, root → items (array) → object →
		// price gives "items.price".
		for (DocNode docNode : (List<DocNode>) node.getPathNodes()) {
			FieldType type = docNode.getType();
			if (docNode.getParent() != null) {
				FieldType parentType = docNode.getParent().getType();
				if (type == FieldType.OBJECT && parentType == FieldType.ARRAY) {
					continue;
				}

				pathStr = pathStr + docNode.getName() + ".";
			}
		}

		// Drops the trailing dot; a path with no segments stays "".
		if (!pathStr.isEmpty()) {
			pathStr = pathStr.substring(0, pathStr.length() - 1);
		}

		return pathStr;
	}

	/**
	 * "address.city" with prefix "address" gives "city". Both "address" itself and "addressBook.x"
	 * come back unchanged, because the dot is required.
	 */
	private String stripPrefix(String prefix, String path) {
		return path.startsWith(prefix + ".") ? path.substring(prefix.length() + 1) : path;
	}

	static boolean isShowTypeLabel() {
		return showTypeLabelFlag;
	}

	/**
	 * Flips the flag for every instance and writes the new value under "showTypeLabel" in the
	 * QueryBuilder store.
	 */
	static void toggleTypeLabel() {
		showTypeLabelFlag = !showTypeLabelFlag;
		queryConfig.putBoolean("showTypeLabel", showTypeLabelFlag);
	}

	/**
	 * Unescapes the value, then reformats it as JSON. A parse failure yields two quote characters,
	 * the empty JSON string.
	 */
	static String formatValue(String value) {
		try {
			String unescaped = jsonUnescaper.unescape(value);
			return documentContext.getFormatter().format(unescaped);
		} catch (JsonParseException2 e) {
			return "\"\"";
		}
	}

	/**
	 * The field name as a quoted key of the query, e.g. "address.city".
	 */
	static String quoteField(String field) {
		return documentContext.format(field);
	}

	/**
	 * Replaces only fieldNames; arrayFieldNames and fieldPathMap keep their values from
	 * computeFields.
	 */
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public QueryGroup getFilterPanel() {
		return queryGroup;
	}

	public ProjectionSection getProjectionPanel() {
		return projectionGroup;
	}

	public SortContainer getSortPanel() {
		return sortGroup;
	}

	/**
	 * Stored weights are used only when both are non-empty, parse as ints, are non-negative and
	 * are not both zero. For example, "3"/"1" gives [3, 1], while "0"/"0" or "x"/"1" keeps the
	 * defaults.
	 */
	public static int[] loadWeights(PropertyStore store, int defaultLeft, int defaultRight) {
		int[] weights = new int[]{defaultLeft, defaultRight};
		if (store != null) {
			String storedLeft = store.getString("left_weight");
			String storedRight = store.getString("right_weight");
			if (!Strings.isNullOrEmpty(storedLeft) && !Strings.isNullOrEmpty(storedRight)) {
				try {
					int left = Integer.parseInt(storedLeft);
					int right = Integer.parseInt(storedRight);
					if (left >= 0 && right >= 0 && left + right != 0) {
						weights[0] = left;
						weights[1] = right;
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}

		return weights;
	}

	/**
	 * Only arrays of exactly two weights are written, and the store is saved immediately.
	 */
	public static void saveSashWeights(PropertyStore store, int[] weights) {
		if (store != null && weights != null && weights.length == 2) {
			store.putInt("left_weight", weights[0]);
			store.putInt("right_weight", weights[1]);
			store.save();
		}

	}

	public static String getSubordinateStateKey() {
		return "queryBuilder";
	}

	/**
	 * The state holds the three sections in query, projection, sort order.
	 */
	public final DropListener buildState() {
		DropListener state = new DropListener();
		state.add(queryGroup);
		state.add(projectionGroup);
		state.add(sortGroup);
		return state;
	}

	@Override
	public SubordinateState saveState() {
		return buildState();
	}
}
