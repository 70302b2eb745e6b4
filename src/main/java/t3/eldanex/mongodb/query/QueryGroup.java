package t3.eldanex.mongodb.query;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.DropListener;
import app.utils.Feature;
import app.utils.Platform;
import app.utils.TriState;
import app.utils.document.DocNode;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class QueryGroup extends QueryNode
  implements Stateful {

  private static final String containerName = "GroupContainer";

  static {
    // Runs once when the class is initialized, so this registration is in place before create or
    // readMembers ask Stateful to rebuild any child node.
    QueryCondition.StatefulFactoryHolder.register();
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private LogicalOp logicalOp;

  /**
   * The same callbacks instance is handed to every nested group by createGroup and readMembers, so
   * the whole tree reports changes and reads field names through one object.
   */
  QueryCallbacks callbacks;

  /**
   * Receives the child labels and node widgets; the paint and drop listeners on it draw the drag
   * feedback and accept drops.
   */
  Composite childContainer;
  /**
   * Invariant: the last element is always the placeholder added by the constructor;
   * attachCondition, attachGroup and duplicateCondition insert before it, and clear stops once
   * only it remains.
   */
  List<QueryNode> children = new ArrayList<>();
  /**
   * Lets callers place a label above the end of the list.
   */
  private QueryPlaceholder placeholder;

  /**
   * Set by setPendingNode from the drag listeners; a drop on the child container uses it as the
   * node to insert before.
   */
  QueryNode pendingNode;
  /**
   * The node a dropped node is inserted in front of; while a drag is running, the paint listener
   * draws a blue line just above it.
   */
  QueryNode hoverNode;
  /**
   * Used as a stack by pushPending and consumePending, with the most recently pushed object on
   * top.
   */
  List<Object> pendingObjects = new ArrayList<>();

  /**
   * Drawn as a dotted blue rectangle by the paint listener; dropNode clears it.
   */
  QueryNode highlightedNode;

  //~~~~~~~~~~~~~~~~~~~~~~

  final Composite headerRow;
  /**
   * Fills the free width of the header; in child groups it is also a drag source, so grabbing
   * empty header space drags the group.
   */
  private final Label spacer;
  /**
   * Only exists for non-root groups; it stays null on the root.
   */
  Label dragHandle;
  private Composite arrayRow;
  private Label arrayLabel;
  private Combo arrayCombo;
  private ToolBar deleteBar;
  Combo operatorCombo;
  private ArrayFieldCompleter autoComplete;
  private CheckboxField includeToggle;
  private CheckboxField rootIncludeToggle;
  /**
   * True only while the operator is ELEM_MATCH or NOT_ELEM_MATCH; getArrayField returns an empty
   * string whenever this is false.
   */
  private boolean inElemMatch = false;
  /**
   * Last text seen by the array combo's modify listener, compared against new text to decide
   * whether children must reload suggestions.
   */
  private String arrayField = "";
  MenuItem proposalsItem;
  /**
   * Only the root reads this from preferences in addProposalsMenuItem; child groups keep the
   * default false.
   */
  boolean proposalsEnabled;
  ToolBar settingsBar;
  /**
   * Raised by reloadSuggestions so that resetting the array combo's items and text does not fire
   * the modify listener.
   */
  private boolean suppressModifyEvents;
  /**
   * Filled by refreshFieldNames and returned by getFieldNames; it starts as an empty array, not
   * null.
   */
  private String[] suggestedFields = {};

  //~~~~~~~~~~~~~~~~~~~~~~

  /**
   * Top-level groups (those with no parent) pass their root {@link CheckboxField} here.
   * Child groups pass {@code null}.
   */
  public static QueryGroup create(Composite parent, QueryGroup parentGroup, LogicalOp op, QueryCallbacks callbacks, CheckboxField rootInclude) {
    // These keys are read back by the GroupState constructor when a saved group is restored, so
    // both sides must use the same names.
    TabContext context = new TabContext(
        "parent", parent,
        "container", parentGroup,
        "glue", op,
        "callbacks", callbacks,
        "rootBtnInclude", rootInclude);

    // When restore yields no group, a new one is built with the given operator; otherwise the
    // restored group's saved operator and members win.
    QueryGroup group = (QueryGroup) Stateful.restore(QueryGroup.class, context);
    if (group == null) {
      group = newGroup(parent, parentGroup, op, callbacks, rootInclude);
    }
    return group;
  }

  private static QueryGroup newGroup(Composite parent, QueryGroup parentGroup, LogicalOp op, QueryCallbacks callbacks,
                                     CheckboxField rootInclude) {
    // A new group calls initState after construction, while the restoring constructor calls
    // finishRestore instead.
    QueryGroup node = new QueryGroup(parent, parentGroup, op, callbacks, rootInclude);
    node.initState();
    return node;
  }

  private QueryGroup(Composite parent, QueryGroup parentGroup, LogicalOp op, QueryCallbacks callbacks, CheckboxField rootInclude) {
    // The root is drawn without a border; each nested group gets SWT.BORDER, so nesting shows as
    // boxes within boxes.
    super(parent, parentGroup == null ? SWT.NONE : SWT.BORDER, parentGroup);

    logicalOp = op;
    this.callbacks = callbacks;
    rootIncludeToggle = rootInclude;

    // Two columns, with the header row spanning both.
    setLayout(GridLayoutBuilder.create()
        .columns(2)
        .equalWidth(false)
        .margins(0, 0, 0, 0)
        .spacing(5, 0)
        .build());

    // this composite acts as a panel for the operator combo-box, the array selector, and any
    // other group-specific widgets
    headerRow = new GroupHeaderRow(this);
    headerRow.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .span(2, 1)
        .build());

    // On the root the header holds the operator combo, the spacer, Clear, Run and the settings
    // bar, five cells in all.
    headerRow.setLayout(GridLayoutBuilder.create()
        .columns(isRoot() ? 5 : 6)
        .equalWidth(false)
        .marginSize(0, 0)
        .spacing(5, -1)
        .margins(0, 5, 0, 0)
        .build());

    // The header copies the group's background so it blends into the group panel; applyTheme
    // repeats this after a theme change.
    headerRow.setBackground(headerRow.getParent().getBackground());

    // allow users to drop query nodes on this row
    DropTarget dropTarget = new DropTarget(headerRow, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
    dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    // children always holds at least the placeholder, so children.get(0) is the first real node
    // or, in an empty group, the placeholder; either way a node dropped on the header lands at the
    // top of this group.
    dropTarget.addDropListener(new HeaderDropAdapter(this, (Consumer<QueryNode>) node -> {
      if (children.isEmpty()) {
        return;
      }
      // use the first query node that has been added to this group as the hover-node
      hoverNode = children.get(0);
      dropNode(node);
    }));

    // The root group cannot be dragged; only nested groups get a drag handle, a draggable header
    // and a draggable spacer.
    if (!isRoot()) {
      // user can drag this query-group to a new location; when initiated the
      // callback method will return this QueryGroup
      makeDraggable(headerRow);

      dragHandle = new Label(headerRow, SWT.NONE);
      dragHandle.setBackground(headerRow.getBackground());
      dragHandle.setImage(ImageRegistry.getImage(IconName.Move));
      dragHandle.setToolTipText("Drag this icon to move this query group");

      dragHandle.setLayoutData(GridDataBuilder.create()
          .align(SWT.FILL, SWT.CENTER)
          .indent(3, -1)
          .build());

      if (!Platform.isLinux()) {
        dragHandle.addMouseListener(new DragHandleMouseListener(this));
      }

      makeDraggable(dragHandle);
    }

    operatorCombo = (Combo) WidgetFactory2.COMBO.create(headerRow);
    operatorCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());

    // The combo lists LogicalOp.values() in order, so the selected index is the position of op in
    // that array.
    int index = 0;
    for (LogicalOp logicalOp : LogicalOp.values()) {
      operatorCombo.add(logicalOp.toString());
      if (logicalOp == op) {
        operatorCombo.select(index);
      }

      index++;
    }

    operatorCombo.addSelectionListener(new OperatorComboListener(this));
    registerControl(operatorCombo, "logicalOps");

    // fills the remaining space of the header row
    spacer = new Label(headerRow, SWT.NONE);
    spacer.setLayoutData(GridDataBuilder.create()
        .align(SWT.CENTER, SWT.CENTER)
        .grab(true, false)
        .build());

    // Only the root gets Clear, Run and the settings menu; child groups get a delete button and
    // their own include toggle instead.
    if (isRoot()) {
      Button clearButton = new Button(headerRow, SWT.PUSH);
      clearButton.setText("Clear");
      clearButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());

      clearButton.addSelectionListener(new ClearButtonListener(this, callbacks));

      // runButton stays null on child groups, so updateRunButton is only meant to be called on the
      // root.
      runButton = new Button(headerRow, SWT.PUSH);
      runButton.setText("Run");
      runButton.setLayoutData(GridDataBuilder.create()
          .align(SWT.FILL, SWT.CENTER)
          .indent(Platform.isMac() ? 0 : 5, 0).build());

      runButton.addSelectionListener(new RunButtonListener(this, callbacks));

      settingsBar = new ToolBar(headerRow, SWT.FLAT | SWT.RIGHT);
      settingsBar.setLayoutData(GridDataBuilder.create()
          .align(SWT.CENTER, SWT.CENTER)
          .span(1, 1)
          .grab(false, true)
          .build());

      settingsBar.setBackground(headerRow.getBackground());

      // create the Settings button for the root-group
      ToolItem settingsButton = new ToolItem(settingsBar, SWT.PUSH);
      settingsButton.setImage(ImageRegistry.getImage(IconName.CogWheel));
      settingsButton.setToolTipText("Settings");

      // menu to provide access to settings for the Visual-Query-Builder
      Menu menu = new Menu(getShell(), SWT.POP_UP);
      // The menu is parented to the shell, not to this composite, so it is not disposed with the
      // group unless this listener does it.
      addDisposeListener(dispose -> menu.dispose());

      // The same settings menu is attached to the header row as well as opened from the cog
      // button.
      SwtUtils.attachMenu(headerRow, menu);

      addProposalsMenuItem(menu);

      settingsButton.addSelectionListener(new SettingsButtonListener(this, menu));
    }
    else {
      // the spacer label should allow drag&drop to work
      makeDraggable(spacer);

      // Child groups only: a delete button and an include toggle sit on the right of the header.
      deleteBar = (ToolBar) WidgetFactory2.TOOLBAR.create(headerRow);
      deleteBar.setBackground(headerRow.getBackground());
      deleteBar.setLayoutData(GridDataBuilder.create()
              .align(SWT.RIGHT, SWT.CENTER)
              .indent(5, -1)
              .grab(false, false)
              .build());

      ToolItem deleteIcon = new ToolItem(deleteBar, SWT.PUSH);
      deleteIcon.setImage(ImageRegistry.getImage(IconName.Delete));

      deleteIcon.addSelectionListener(new DeleteGroupListener(this));

      // child groups have their own include toggle
      includeToggle = new CheckboxField(headerRow);

      includeToggle.setLayoutData(GridDataBuilder.create()
          .grab(false, false)
          .align(SWT.CENTER, SWT.CENTER)
          .indent(5,0)
          .build());

      includeToggle.setState(TriState.TRUE);
      includeToggle.setToolTipText("Include this group");

      // Any state other than FALSE counts as included; setIncluded pushes that choice down to
      // every child, and notifyChanged then recomputes the toggles upward.
      includeToggle.addStateListener((Consumer<TriState>) triState -> {
        setIncluded(triState != TriState.FALSE);
        notifyChanged();
      });
    }

    // Created after the header, so it sits in the second grid row below it.
    childContainer = new NodeContainer(this);
    childContainer.setBackground(getBackground());

    // Creating the placeholder here puts it first in children, and every later insert keeps it
    // last.
    createPlaceholder();

    // Dragging from empty space in the child container drags this whole group.
    makeDraggable(childContainer);

    // Both overlays are painted in child-container coordinates: each node's corners are mapped to
    // display coordinates and back, so the overlays stay correct wherever the node sits.
    childContainer.addPaintListener(event -> {
      event.gc.setAntialias(SWT.ON);

      // Insertion marker: for a hover node whose top edge maps to y=40 in the container, a 2-pixel
      // blue line is drawn at y=36 across the node's width, and only while callbacks reports a
      // drag in progress.
      if (SwtUtils.isAlive(hoverNode) && callbacks.isDragging()) {
        Rectangle bounds = hoverNode.getBounds();
        Point cs = hoverNode.toDisplay(0, 0);
        Point ce = hoverNode.toDisplay(bounds.width, 0);
        cs = childContainer.toControl(cs);
        ce = childContainer.toControl(ce);
        cs.y -= 4;
        ce.y -= 4;

        event.gc.setLineWidth(2);
        event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
        event.gc.drawLine(cs.x, cs.y, ce.x, ce.y);
      }

      // Selection marker, padded 3 pixels left and up and clamped at 0: a 100x20 node at (2,10)
      // gives corners (0,7) and (102,30), so the rectangle is 102 wide and 23 high.
      if (SwtUtils.isAlive(highlightedNode)) {
        Rectangle bounds = highlightedNode.getBounds();
        Point cs = highlightedNode.toDisplay(0, 0);
        Point ce = highlightedNode.toDisplay(bounds.width, bounds.height);

        cs = childContainer.toControl(cs);
        cs.x = Math.max(0, cs.x - 3);
        cs.y = Math.max(0, cs.y - 3);
        ce = childContainer.toControl(ce);

        event.gc.setLineWidth(1);
        event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
        event.gc.setLineStyle(SWT.LINE_DOT);

        event.gc.drawRectangle(cs.x, cs.y, ce.x - cs.x, ce.y - cs.y);
      }
    });

    DropTarget dteq = new DropTarget(childContainer, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
    dteq.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    // A drop on the container area inserts before pendingNode, the node last recorded by
    // setPendingNode from the drag listeners.
    dteq.addDropListener(new ContainerDropAdapter(this, (Consumer<QueryNode>) node -> {
      // the query node that was originally dropped over stored as pendingNode
      hoverNode = pendingNode;
      dropNode(node);
    }));

    // Called last because it sets the backgrounds of the header, spacer, child container and
    // placeholder, which must all exist by now.
    applyTheme();
  }

  private void addProposalsMenuItem(Menu menu) {
    // Seeds the check item from the stored preference, so the menu matches it when first opened.
    proposalsEnabled = AppPreferences.getInstance().isFieldNameProposalsEnabled();
    proposalsItem = new AcceleratorMenuItem(menu, SWT.CHECK);
    proposalsItem.setText("Enable Field Name Proposals");
    proposalsItem.setSelection(proposalsEnabled);

    proposalsItem.addSelectionListener(new ProposalsMenuListener(this));
  }

  private void refreshFieldNames() {
    String key = getArrayField();
    // Inside an element-match group with a chosen array, the proposals are that array's member
    // names; an array missing from getArrayFieldMembers gives an empty list, not the document
    // field names.
    if (!key.isEmpty()) {
      List<String> result = callbacks.getArrayFieldMembers().get(key);
      if (result != null) {
        suggestedFields = result.toArray(new String[0]);
      }
      else {
        suggestedFields = new String[0];
      }
      return;
    }
    // Outside element-match mode the proposals are the field names from callbacks.
    suggestedFields = callbacks.getFieldNames();
  }

  /**
   * Recomputes before returning, so the result follows the current operator and array text.
   */
  public String[] getFieldNames() {
    refreshFieldNames();
    return suggestedFields;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  QueryGroup(GroupState dm, TabContext tc) {
    // Builds the widgets with AND and then switches to the saved glue, so updateArrayRow and
    // updateElemMatchMode run as for a user change from AND.
    this((Composite) tc.get("parent"),
        (QueryGroup) tc.get("container"),
        LogicalOp.AND,
        (QueryCallbacks) tc.get("callbacks"),
        (CheckboxField) tc.get("rootBtnInclude")
    );
    // Children are attached only afterwards by readMembers, so the element-match traversal here
    // sees only the placeholder and leaves restored conditions in their saved mode.
    applyLogicalOp(dm.getGlue());

    finishRestore();
    readMembers(dm);
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private void applyLogicalOp(LogicalOp newOp) {
    // Unlike setLogicalOp, this also refreshes labels, layout and suggestions, but it leaves the
    // operator combo's selection alone.
    LogicalOp oldOp = logicalOp;
    logicalOp = newOp;

    updateArrayRow();
    updateElemMatchMode(oldOp, newOp);

    refreshAll();
    reloadSuggestions();
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  private void updateElemMatchMode(LogicalOp oldOp, LogicalOp newOp) {
    // if the mode does not change from elemMatch to a non-elemMatch, or from non-elemMatch to elemMatch, bail out
    if (oldOp.isElemMatch() == newOp.isElemMatch()) {
      // Only a change across the element-match boundary needs work; for example, AND to OR returns
      // here at once.
      return;
    }

    // Entering element-match mode: the traversal starts from the children, not from this, because
    // this group now reports isElemMatch and would stop the walk at once.
    if (!oldOp.isElemMatch() && newOp.isElemMatch()) {
      // the query group has switched from [AND, OR, NOR] to [ELEM_MATCH, NOT_ELEM_MATCH]...
      inElemMatch = true;

      // set the array field name for all query conditions in the elemMatch conditions and sub-groups
      Deque<QueryNode> stack = new ArrayDeque<>();
      // Nodes are taken from the front and appended at the back, so the walk runs breadth first;
      // the order does not affect the result.
      stack.addAll(children);
      while (!stack.isEmpty()) {
        QueryNode node = stack.removeFirst();
        if (node instanceof QueryCondition) {
          QueryCondition qc = (QueryCondition) node;
          if (qc.isEmpty()) {
            // Only empty conditions get the array-element field name, so any field a user already
            // typed is kept.
            qc.setFieldName("<Array Element>");
          }

          // switch the condition to array-element mode if need be
          if (!qc.isArrayElementMode()) {
            qc.enterArrayElementMode();
          }
          continue;
        }

        if (node instanceof QueryGroup) {
          QueryGroup qg = (QueryGroup) node;
          // if it is an [$elemMatch, $not-$elemMatch], then we stop the traversal
          if (qg.isElemMatch()) {
            // A nested element-match group keeps its own array context, so its subtree is left
            // untouched.
            continue;
          }
          stack.addAll(qg.children);
        }
      }
      return;
    }

    // the logical-op has been changed from [ELEM_MATCH, NOT_ELEM_MATCH] to [OR, AND, NOR]
    if (oldOp.isElemMatch() && !newOp.isElemMatch()) {
      // Leaving element-match mode: the walk may start at this, because logicalOp already holds
      // the new operator, so isElemMatch is false here and the children get traversed.
      inElemMatch = false;

      // traverse the group and all children, "this" was identified as having an ELEM_MATCH
      // operator before it was changed to [AND, OR, NOR]
      Deque<QueryNode> stack = new ArrayDeque<>();
      stack.add(this);

      while (!stack.isEmpty()) {
        QueryNode node = stack.removeFirst();
        if (node instanceof QueryCondition) {
          QueryCondition qc = (QueryCondition) node;

          if (qc.isArrayElementField()) {
            qc.setFieldName("");
          }

          // leave array-element mode if need be
          if (qc.isArrayElementMode()) {
            qc.leaveArrayElementMode();
          }
          continue;
        }

        if (node instanceof QueryGroup) {
          QueryGroup qg = (QueryGroup) node;
          // if it is an [$elemMatch, $not-elemMatch], stop
          if (qg.isElemMatch()) {
            continue;
          }
          stack.addAll(qg.children);
        }
      }
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public boolean hasElemMatchAncestor() {
    // Starts at this group, so a group that is itself an element match also returns true.
    QueryGroup parent = this;

    while (parent != null) {
      if (parent.isElemMatch()) {
        return true;
      }

      parent = parent.parentGroup;
    }

    return false;
  }

  private boolean isElemMatch() {
    return logicalOp.isElemMatch();
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  public void setArrayField(String text) {
    // Requires that updateArrayRow has created the combo; setting the text fires the modify
    // listener, which updates arrayField and reports a query change.
    arrayCombo.setText(text);
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  private void updateArrayRow() {
    // Returns early while the array row is still alive, so calling this again in element-match
    // mode creates the row only once.
    if (logicalOp.isElemMatch()) {
      inElemMatch = true;
      if (!SwtUtils.isDisposed(arrayRow)) {
        return;
      }

      arrayRow = new Composite(headerRow, SWT.NONE);
      arrayRow.setBackground(headerRow.getBackground());

      arrayRow.setLayoutData(GridDataBuilder.create()
          .align(SWT.FILL, SWT.CENTER)
          .grab(true, false)
          .span(5, 1)
          .build());

      arrayRow.setLayout(GridLayoutBuilder.create()
          .columns(isRoot() ? 5 : 6)
          .equalWidth(false)
          .marginSize(0, 5)
          .spacing(5, -1)
          .margins(5, 5, 0, 0)
          .build());

      arrayLabel = new Label(arrayRow, SWT.NONE);
      arrayLabel.setBackground(headerRow.getBackground());
      arrayLabel.setText("Array:");
      arrayLabel.setLayoutData(GridDataBuilder.create()
          .align(SWT.LEFT, SWT.CENTER)
          .grab(false, false)
          .build());

      arrayCombo = new Combo(arrayRow, SWT.DROP_DOWN);
      arrayCombo.setLayoutData(GridDataBuilder.create()
          .align(SWT.FILL, SWT.CENTER)
          .grab(true, false)
          .build());

      // Clears any suppression left from an earlier row before the new listener is attached.
      suppressModifyEvents = false;
      arrayCombo.addModifyListener(event -> {
        if (suppressModifyEvents) {
          return;
        }

        // onQueryChanged fires on every edit, but children reload their suggestions only when the
        // text really differs from the last value seen.
        boolean textChanged = !Objects.equals(arrayCombo.getText(), arrayField);
        arrayField = arrayCombo.getText();

        callbacks.onQueryChanged();
        refreshFieldNames();

        if (textChanged) {
          for (QueryNode node : children) {
            node.reloadSuggestions();
          }
        }
      });

      // Letter keys typed in the array combo open the proposal popup through callbacks.
      ShortcutTable st = new ShortcutTable();
      st.create(ShortcutBinder.letterKeyMatcher())
          .bind(callbacks::triggerProposals);

      arrayCombo.addKeyListener(ShortcutListeners.keyListener(st));

      arrayCombo.setItems(callbacks.getArrayFieldNames());

      // The completer gets the same array names as the drop-down items; reloadSuggestions replaces
      // it when the names change.
      autoComplete = new ArrayFieldCompleter(arrayCombo, callbacks.getArrayFieldNames());

      // allow a document field (array field) to be dropped on the array combo
      DropTarget dteq = new DropTarget(arrayCombo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      dteq.setTransfer(new Transfer[]{TextTransfer.getInstance()});
      // Only the first dragged entry is used, and its document path becomes the array field.
      dteq.addDropListener(new DropListener(arrayCombo, (Consumer<List>) list1 -> {
        if (!list1.isEmpty()) {
          arrayCombo.setText(((DocNode) list1.get(0)).getPath());
        }
      }));

      // Focus is set after the current event finishes, once the new row has been laid out.
      getDisplay().asyncExec(() -> arrayCombo.setFocus());

      arrayRow.moveAbove(headerRow);

      refreshAll();
    }
    else {
      // get rid of the array-row, it is not needed
      if (arrayRow != null) {
        // The references are cleared after disposal so that a later switch back to element match
        // rebuilds the row, and reloadSuggestions skips the completer.
        arrayRow.dispose();
        arrayRow = null;
        autoComplete = null;
        arrayLabel = null;
        arrayCombo = null;
        inElemMatch = false;
        refreshAll();
      }
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  public void dropNode(QueryNode pending) {
    // Rejects drops that cannot be applied: nothing to drop, no target, a node dropped on itself,
    // the group into itself, a group into one of its own descendants, or a node without a label.
    try {
      if (pending == null || hoverNode == null) {
        return;
      }

      if (pending == hoverNode) {
        return;
      }

      if (pending == this) {
        return;
      }

      if (pending.contains(this)) {
        return;
      }

      Label label = pending.getLabel();
      if (label == null) {
        return;
      }

      // the query node was dropped from another group, so move it to this group
      if (pending.getGroup() != this) {
        // we no longer need the old label; a new one is created in this QueryGroup
        label.dispose();

        // get a reference to the QueryGroup that the QueryNode is moving from,
        // so we can clean up other UI elements
        QueryGroup group = pending.getGroup();

        // remove the QueryNode from the group that is losing it
        group.children.remove(pending);

        // create a fresh label which will be positioned below after the QueryNode moves to this QueryGroup
        Label storedLabel = new Label(childContainer, SWT.NONE);
        // The moved node needs a label inside this container; its old label belonged to the source
        // group's container and has been disposed.
        setLabelLayout(storedLabel);

        label = storedLabel;
        pending.setLabel(label);

        // move the node to containment in this QueryGroup
        pending.setParent(childContainer);

        // add the QueryNode to the right parent group
        pending.parentGroup = this;
        // The node is appended here only for a moment; the steps below remove it and reinsert it
        // before hoverNode.
        children.add(pending);

        // The source group has lost a child, so its highlight, include state, labels, layout and
        // drawing are refreshed.
        group.highlightedNode = null;
        group.updateIncludeState();
        group.refreshLabels();
        group.layout(true, true);
        group.redrawAll();
      }

      // move the QueryNode to the correct place in the chain of children in the group
      children.remove(pending);
      // Example: children [A, B, P] and C dropped onto B; after removal the index of B is 1,
      // giving [A, C, B, P]. If hoverNode is not in children, the insert throws, and the catch
      // below logs it.
      int index = children.indexOf(hoverNode);
      children.add(index, pending);

      // The placeholder is moved against directly; for other nodes the label goes above the hover
      // node's label, so each label stays just before its node.
      if (hoverNode instanceof QueryPlaceholder) {
        label.moveAbove(hoverNode);
      }
      else {
        label.moveAbove(hoverNode.getLabel());
      }

      // The widget order in the container follows the list: label, then node.
      pending.moveBelow(label);

      refreshAll();
    }
    catch (Exception e) {
      // Failures are logged, not rethrown, so a bad drop never escapes the drop listener.
      Logger.error(e);
    }
    finally {
      // make sure to reset all pending values
      highlightedNode = null;
      // The finally block also runs after each early return above, so no drop leaves stale drag
      // state or an old marker on screen.
      hoverNode = null;
      pendingNode = null;
      redrawAll();
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private void refreshLabels() {
    // Example: in an AND group with three conditions, the first label gets getFirstLabel and the
    // other two get getCombinationLabel.
    for (int i = 0; i < children.size(); i++) {
      Label label = children.get(i).getLabel();
      if (label != null) {
        label.setText(i == 0 ? logicalOp.getFirstLabel() : logicalOp.getCombinationLabel());
      }
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  public boolean isRoot() {
    return parentGroup == null;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public void redrawAll() {
    headerRow.redraw();
    childContainer.redraw();
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  /**
   * Returns {@code true} when two or more included children return the same non-null
   * {@link QueryNode#getGlueName()} value.  When duplicates exist the top-level $and
   * is written explicitly in {@link #toQueryString()}.
   */
  private boolean hasDuplicateFields() {
    // Example: two included conditions both on "age" make this return true, so toQueryString
    // writes an explicit $and instead of an object with a duplicate key.
    Set<String> seen = new HashSet<>();

    for (QueryNode child : children) {
      // an element match group writes its array field as its key
      String field = child instanceof QueryGroup && ((QueryGroup) child).isElemMatch()
          ? ((QueryGroup) child).arrayCombo.getText() : child.getGlueName();

      // children without a name or that are excluded are skipped
      if (field == null || child.getIncludeState() == TriState.FALSE) {
        continue;
      }

      if (seen.contains(field)) {
        return true;
      }
      seen.add(field);
    }

    return false;
  }

  private CheckboxField getIncludeToggle() {
    // The root uses the toggle passed in by its caller; child groups use the one built in their
    // own header.
    return rootIncludeToggle != null ? rootIncludeToggle : includeToggle;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  void updateLabelLayouts() {
    // Recurses into nested groups, so every label in the subtree picks up the current
    // callbacks.getLabelWidth().
    for (QueryNode node : children) {
      Label label = node.getLabel();
      if (label != null) {
        setLabelLayout(label);
      }
      if (node instanceof QueryGroup) {
        ((QueryGroup) node).updateLabelLayouts();
      }
    }

    if (!SwtUtils.isDisposed(childContainer)) {
      childContainer.layout(true, true);
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  protected void setLabelLayout(Label label) {
    // Width comes from callbacks so labels line up across nested groups; -1 leaves the height at
    // its default.
    label.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .hint(callbacks.getLabelWidth(), -1)
        .build());
  }

  public void duplicateCondition(QueryCondition condition) {
    // The copy is created blank, given the original's operator, field and value, and only then
    // gets its value editor built.
    Label label = new Label(childContainer, SWT.NONE);
    setLabelLayout(label);

    QueryCondition copy = QueryCondition.createEmpty(childContainer, this);

    copy.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

    copy.setLabel(label);

    copy.setOperator(condition.getOperator());
    copy.setFieldName(condition.getFieldName());
    copy.setValue(condition.getValue());

    String[] fields = callbacks.getFieldNames();
    for (String field : fields) {
      copy.addFieldProposal(field);
    }

    copy.buildValueEditor();

    // insert after the original; if it is not found, insert before the placeholder
    int index = children.size();
    // Example: for children [A, B, P], duplicating A gives index 1 and [A, A', B, P]; if the
    // condition is not found, index starts at size and is clamped to size - 1, so the copy lands
    // just before the placeholder.
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i) == condition) {
        index = i + 1;
        break;
      }
    }

    if (index >= children.size()) {
      index = children.size() - 1;
    }

    children.add(index, copy);

    // The copy's label follows the original and the copy follows its label, so the widget order
    // matches the list.
    label.moveBelow(condition);
    label.setBackground(getBackground());

    copy.moveBelow(label);

    // Deferred so the value field gets focus after refreshAll has laid out the new widgets.
    getDisplay().asyncExec(copy::focusValue);

    refreshAll();
  }

  public void addDefaultCondition() {
    // addField always passes a non-null FieldCondition to addCondition, so a default condition
    // gets focus on its value, not its field.
    addField(null);
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  protected void addField(DocNode field) {
    // A null DocNode still gives a condition, built with the EQUALS operator.
    addCondition(new FieldCondition(field, ComparisonOp.EQUALS), true);
    layout(true, true);
    updateIncludeState();

    callbacks.onQueryChanged();
    callbacks.onLayoutChanged();
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public QueryCondition addCondition(FieldCondition fieldCondition, boolean initialize) {
    // The two-argument form always refreshes; use addConditionWith with update false to batch
    // several adds.
    return addConditionWith(fieldCondition, initialize, true);

  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public QueryCondition addConditionWith(FieldCondition fieldCondition, boolean initialize, boolean update) {

    // Returns null when the feature check fails; callers must handle it, as addValueCondition
    // does.
    if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_QUERY_BUILDER)) {
      return null;
    }
    Label label = new Label(childContainer, SWT.NONE);

    QueryCondition condition = createCondition(fieldCondition);

    // offer the current field names as proposals
    String[] fields = getFieldNames();
    for (String field : fields) {
      condition.addFieldProposal(field);
    }

    attachCondition(label, condition);

    // A new blank condition gets focus on its field name; one built from a given FieldCondition
    // gets focus on its value.
    if (initialize) {
      if (fieldCondition == null) {
        condition.focusField();
      }
      else {
        condition.focusValue();
      }
    }

    if (update) {
      refreshAll();
    }
    return condition;
  }

  protected QueryCondition createCondition(FieldCondition fieldCondition) {
    // Overridable hook; the other add paths build their conditions through this method.
    return QueryCondition.create(childContainer, this, fieldCondition);
  }

  public void addValueCondition(FieldCondition fieldCondition, String value, boolean valueCase, boolean valueDiacritics) {
    // Added without focus or refresh, because the editor text is set first and refreshAll runs
    // once at the end.
    QueryCondition condition = addConditionWith(fieldCondition, false, false);
    if (condition == null) {
      return;
    }
    condition.buildValueEditor();
    // The text and matching flags are applied only when the built editor is a
    // TextSearchValueEditor; for other editors they are ignored.
    if (condition.valueEditor instanceof TextSearchValueEditor) {
      TextSearchValueEditor vec = (TextSearchValueEditor) condition.valueEditor;
      vec.setText(value);
      vec.setMatchCase(valueCase);
      vec.setMatchDiacritics(valueDiacritics);
    }
    refreshAll();
  }

  private void attachCondition(Label label, QueryCondition condition) {
    setLabelLayout(label);
    condition.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

    condition.setLabel(label);

    // Inserted at size - 1 so the placeholder stays last, and the label is moved above the
    // placeholder so the widget order matches.
    children.add(children.size() - 1, condition);

    label.moveAbove(placeholder);

    label.setBackground(getBackground());

    condition.moveBelow(label);

    refreshLabels();
  }

  public void refreshAll() {
    // Labels are set before layout so the new texts are measured; notifyChanged comes last so
    // listeners see the final tree.
    refreshLabels();
    layout(true, true);
    callbacks.onLayoutChanged();
    notifyChanged();
  }

  public void notifyChanged() {
    // Include state is recomputed before listeners hear of the change, so the toggles are current
    // when the query is rebuilt.
    updateIncludeState();
    callbacks.onQueryChanged();
    onStateChanged();
  }

  /**
   * Returns the array field name that is associated with this QueryGroup, if the glue-type for the group
   * is either '$elem-match' or '$not-elem-match'.  Even if this group is a child of another QueryGroup that has a defined
   * array field, this method will continue to return an empty string until the operator is switched (see #updateElemMatchMode).
   */
  public String getArrayField() {
    // Example: switching from ELEM_MATCH to OR clears inElemMatch, so a later call here resets a
    // stale "tags" to "" and returns that.
    if (!inElemMatch) {
      arrayField = "";
    }
    return arrayField;
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private void createPlaceholder() {
    placeholder = new QueryPlaceholder(childContainer, this);

    // The placeholder spans both columns, having no label in front of it.
    placeholder.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .span(2, 1)
        .build());

    children.add(placeholder);
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public void removeNode(QueryNode node) {
    ((Stateful) node).discardState();

    // State is discarded first, then the node leaves the list, then its label and widget are
    // disposed; clear depends on the list shrinking by one each call.
    children.remove(node);

    node.disposeLabel();
    node.dispose();
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  public QueryGroup addGroup(LogicalOp op) {

    // Returns null without building anything when the feature check fails.
    if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_QUERY_BUILDER)) {
      return null;
    }

    QueryGroup group = attachGroup(new Label(childContainer, SWT.NONE), createGroup(op));
    refreshAll();
    return group;
  }

  /**
   * Child groups always pass {@code null} for the root-include toggle because they have
   * their own local toggle.
   */
  private QueryGroup createGroup(LogicalOp op) {
    // The new group shares this group's callbacks and is placed in this group's child container.
    return newGroup(childContainer, this, op, callbacks, null);
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  private QueryGroup attachGroup(Label label, QueryGroup group) {
    setLabelLayout(label);

    group.setLayoutData(GridDataBuilder.create()
        .align(SWT.FILL, SWT.CENTER)
        .grab(true, false)
        .build());

    group.setLabel(label);

    // Same placement rule as attachCondition: insert before the placeholder and move the label
    // above it.
    children.add(children.size() - 1, group);

    label.moveAbove(placeholder);

    // The label takes the group background only on Windows or in Linux dark mode.
    if (Platform.isWindows() || (Platform.isLinux() && ThemeSettings.INSTANCE.isDarkMode())) {
      label.setBackground(getBackground());
    }

    group.moveBelow(label);
    // A group created or restored with an element-match operator needs its array row built once it
    // is in place.
    group.updateArrayRow();

    layout(true, true);
    callbacks.onQueryChanged();
    callbacks.onLayoutChanged();

    return group;
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private void makeDraggable(Control control) {
    DragSource dragSource = new DragSource(control, DND.DROP_MOVE);
    dragSource.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    // Every drag source on the group supplies this same group, so the header, spacer, handle and
    // container all drag the whole group.
    dragSource.addDragListener(new NodeDragListener(this, () -> this));
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  boolean consumePending(Object object) {
    // Example: with [x, y] pending, consumePending(y) returns true and leaves [x];
    // consumePending(x) returns false and leaves [y]; an empty stack accepts anything.
    if (pendingObjects.isEmpty()) {
      return true;
    }

    if (pendingObjects.get(pendingObjects.size() - 1) == object) {
      pendingObjects.remove(pendingObjects.size() - 1);
      return true;
    }

    // Removes the object wherever it sits, or does nothing if it is absent, and reports false
    // because it was not on top.
    pendingObjects.remove(object);
    return false;
  }


  //~~~~~~~~~~~~~~~~~~~~~~  

  void clear() {
    // Always removes index 0, so only the placeholder, which is last, survives.
    while (children.size() > 1) {
      removeNode(children.get(0));
    }

    // Resets to AND through applyLogicalOp, which also removes any array row and refreshes; the
    // combo is set separately because applyLogicalOp leaves it alone.
    applyLogicalOp(LogicalOp.AND);

    if (!SwtUtils.isDisposed(operatorCombo)) {
      operatorCombo.select(0);
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  public void setLogicalOp(LogicalOp op) {
    // Unlike applyLogicalOp, this syncs the combo but does not refresh labels, layout or
    // suggestions.
    LogicalOp oldOp = logicalOp;

    logicalOp = op;

    updateArrayRow();
    updateElemMatchMode(oldOp, logicalOp);

    if (SwtUtils.isDisposed(operatorCombo)) {
      return;
    }

    // The combo item is found by its text, which works because the items were filled from
    // LogicalOp.toString.
    String[] items = operatorCombo.getItems();

    for (int i = 0; i < items.length; i++) {
      if (logicalOp.toString().equals(items[i])) {
        operatorCombo.select(i);
        break;
      }
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  private int countDepth() {
    // Example: the root gives 0 and a group nested directly in the root gives 1.
    int result = 0;
    QueryGroup parent = parentGroup;

    while (parent != null) {
      result++;
      parent = parent.parentGroup;
    }
    return result;
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  protected void applyTheme() {
    super.applyTheme();

    // Plain white when theming is off, otherwise the theme's primary-background color.
    Color primaryBackground = !ThemeSettings.INSTANCE.isThemeEnabled()
        ? getDisplay().getSystemColor(SWT.COLOR_WHITE)
        : Theme.getColor("primary-background");

    setBackground(primaryBackground);

    if (settingsBar != null) {
      settingsBar.setBackground(primaryBackground);
    }

    // Set after the group background, because the header copies its parent, which is this group.
    headerRow.setBackground(headerRow.getParent().getBackground());

    if (dragHandle != null) {
      dragHandle.setBackground(headerRow.getBackground());
    }

    if (deleteBar != null) {
      deleteBar.setBackground(headerRow.getBackground());
    }

    if (!SwtUtils.isDisposed(arrayRow)) {
      arrayRow.setBackground(getBackground());
    }

    if (!SwtUtils.isDisposed(arrayLabel)) {
      arrayLabel.setBackground(getBackground());
    }

    if (!SwtUtils.isDisposed(includeToggle)) {
      includeToggle.setBackground(getBackground());
    }

    spacer.setBackground(headerRow.getBackground());

    childContainer.setBackground(getBackground());

    if (!SwtUtils.isDisposed(placeholder)) {
      placeholder.applyTheme();
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  @Override
  public void reloadSuggestions() {
    if (!SwtUtils.isDisposed(arrayCombo)) {

      // The try/finally clears the flag even if refilling throws, so later user edits still reach
      // the modify listener.
      suppressModifyEvents = true;
      try {
        // The current text is saved and put back around setItems, so replacing the list keeps the
        // user's entry.
        String text = arrayCombo.getText();

        arrayCombo.setItems(callbacks.getArrayFieldNames());
        arrayCombo.setText(text);

        // The completer is rebuilt only while the array row exists; updateArrayRow sets it to null
        // when the row is removed.
        if (autoComplete != null) {
          autoComplete.detach();
          autoComplete = new ArrayFieldCompleter(arrayCombo, callbacks.getArrayFieldNames());
        }
      }
      finally {
        suppressModifyEvents = false;
      }
    }


    // Recurses over every child, so the whole subtree refreshes its suggestions.
    for (QueryNode node : children) {
      node.reloadSuggestions();
    }
  }

  public Boolean getProposalsEnabled() {
    // Returns the boxed form of a primitive, so the result is never null.
    return proposalsEnabled;
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  public boolean isEmpty() {
    /*
     * The root query-group is always considered empty if there is only one child, a QueryPlaceholder.
     * The QueryPlaceholder extends QueryNode, so it is a child of this Group.
     */
    if (isRoot()) {
      // The root counts as empty when only the placeholder remains.
      return children.size() <= 1;
    }
    // A child group is never empty here, so toQueryString always visits it and its own include
    // state decides whether it adds text.
    return false;
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  void resetEditors() {
    // Passes the reset to every child, including nested groups.
    for (QueryNode node : children) {
      node.resetEditors();
    }
  }

  @Override
  QueryGroup getRootGroup() {
    // The root returns itself; other groups defer to QueryNode.
    if (isRoot()) {
      return this;
    }
    return super.getRootGroup();
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  public TriState getIncludeState() {
    // a missing or disposed toggle counts as excluded
    CheckboxField toggle = getIncludeToggle();
    // A missing or disposed toggle is reported as FALSE, so such a group is left out of the query.
    if (SwtUtils.isDisposed(toggle)) {
      return TriState.FALSE;
    }
    return toggle.getState();
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  public void setIncluded(boolean state) {
    // The toggle is set only if it is alive, but the state is still pushed to every child.
    CheckboxField toggle = getIncludeToggle();
    if (!SwtUtils.isDisposed(toggle)) {
      toggle.setState(state ? TriState.TRUE : TriState.FALSE);
      updateEnabledState();
    }

    for (QueryNode node : children) {
      node.setIncluded(state);
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  /**
   * Derives the include state of this group from its children and propagates it to the parent group.
   */
  public void updateIncludeState() {
    // Starting from null, each real child's state is combined with TriState.and; if there are no
    // such children the value stays null and the toggle is not touched.
    TriState currentState = null;

    for (QueryNode node : children) {
      // the QueryPlaceholder has no include state
      if (!(node instanceof QueryPlaceholder)) {
        currentState = TriState.and(node.getIncludeState(), currentState);
      }
    }

    // Setting the toggle here does not call setIncluded, so the children keep their own states.
    CheckboxField toggle = getIncludeToggle();
    if (currentState != null && !SwtUtils.isDisposed(toggle)) {
      toggle.setState(currentState);
      updateEnabledState();
    }

    // Recursion up to the root keeps every ancestor's toggle consistent with the change.
    if (!SwtUtils.isDisposed(parentGroup)) {
      parentGroup.updateIncludeState();
    }
  }

  /**
   * Enables or disables the array combo and operator combo based on whether
   * this group is included in the query.
   */
  private void updateEnabledState() {
    // Any state other than FALSE enables the combos; a FALSE group greys out its operator and
    // array inputs.
    boolean included = getIncludeState() != TriState.FALSE;

    if (!SwtUtils.isDisposed(arrayCombo)) {
      arrayCombo.setEnabled(included);
    }

    if (!SwtUtils.isDisposed(operatorCombo)) {
      operatorCombo.setEnabled(included);
    }
  }

  //~~~~~~~~~~~~~~~~~~~~~~

  @Override
  public String toQueryString() {

    // Disposed groups add nothing, which lets a parent skip them without a separate check.
    if (isDisposed()) {
      return "";
    }

    // Only the root can be empty, and it then renders as the empty filter.
    if (isEmpty()) {
      return "{}";
    }

    // An excluded root still yields a valid empty filter; an excluded child yields nothing, so its
    // parent skips it.
    if (getIncludeState() == TriState.FALSE) {

      if (isRoot()) {
        return "{}";
      }
      return "";
    }

    StringBuilder builder = new StringBuilder();

    // Only the root adds the outer braces; a parent that wraps children in an array adds "{ " and
    // " }" around each child itself.
    if (isRoot()) {
      builder.append("{ ");
    }

    boolean first;

    // A $and group normally wraps conditions in { $and: [{...}, {...}] }.
    // At the top level, when no two active children share the same key, the $and operator is
    // omitted: { field1: cond1, field2: cond2 } already implies AND semantics in MongoDB.
    if (logicalOp == LogicalOp.AND) {
      first = true;
      // Example: a root AND with an included condition on a and one on b gives "{ " + a + ", " + b
      // + " }" with no $and key.
      if (isRoot() && !hasDuplicateFields()) {
        // no duplicate fields at top-level: omit the $and wrapper
        for (int index = 0; index < children.size() - 1; index++) {
          // Each loop stops at size - 1 to skip the placeholder and also skips children that are
          // empty or excluded.
          if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
            if (!first) {
              builder.append(", ");
            }
            builder.append(children.get(index).toQueryString());
            first = false;
          }
        }
      }
      else {
        // duplicate fields detected (or nested AND group): wrap in explicit { $and: [...] }
        builder.append("$and: [ ");
        // Example: a nested AND over conditions a and b renders as "$and: [ { a }, { b } ]".
        for (int index = 0; index < children.size() - 1; index++) {
          if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
            if (!first) {
              builder.append(", ");
            }
            builder.append("{ ");
            builder.append(children.get(index).toQueryString());
            builder.append(" }");
            first = false;
          }
        }
        builder.append(" ]");
      }
    }
    else if (logicalOp == LogicalOp.OR) {
      first = true;
      // $or and $nor always wrap each child in its own object inside the array.
      builder.append("$or: [ ");
      for (int index = 0; index < children.size() - 1; index++) {
        if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
          if (!first) {
            builder.append(", ");
          }
          builder.append("{ ");
          builder.append(children.get(index).toQueryString());
          builder.append(" }");
          first = false;
        }
      }
      builder.append(" ]");
    }
    else if (logicalOp == LogicalOp.NOR) {
      first = true;
      // Same layout as $or; with no included children the result is "$nor: [  ]".
      builder.append("$nor: [ ");
      for (int index = 0; index < children.size() - 1; index++) {
        if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
          if (!first) {
            builder.append(", ");
          }
          builder.append("{ ");
          builder.append(children.get(index).toQueryString());
          builder.append(" }");
          first = false;
        }
      }
      builder.append(" ]");
    }
    else if (logicalOp == LogicalOp.ELEM_MATCH) {
      first = true;
      // The array field from the combo, quoted by VisualQueryBuilder.quoteField, becomes the key,
      // and the children's text forms the $elemMatch object.
      builder.append(VisualQueryBuilder.quoteField(arrayCombo.getText()));
      builder.append(": { $elemMatch: {");

      for (int index = 0; index < children.size() - 1; index++) {
        if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
          if (!first) {
            builder.append(", ");
          }
          builder.append(children.get(index).toQueryString());
          first = false;
        }
      }
      builder.append(" } }");
    }
    else if (logicalOp == LogicalOp.NOT_ELEM_MATCH) {
      first = true;
      // Same as ELEM_MATCH, with the $elemMatch object wrapped in $not, which needs one more
      // closing brace.
      builder.append(VisualQueryBuilder.quoteField(arrayCombo.getText()));
      builder.append(": { $not: { $elemMatch: {");

      for (int index = 0; index < children.size() - 1; index++) {
        if (!children.get(index).isEmpty() && children.get(index).getIncludeState() != TriState.FALSE) {
          if (!first) {
            builder.append(", ");
          }
          builder.append(children.get(index).toQueryString());
          first = false;
        }
      }
      builder.append(" } } }");
    }

    // Closes the brace that only the root opened.
    if (isRoot()) {
      builder.append(" }");
    }

    return builder.toString();
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  @Override
  public String getGlueName() {
    // Serialized with the operator's internal name, the same value writeGlue stores.
    return logicalOp != null ? logicalOp.getInternalName() : null;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public QueryCallbacks getCallbacks() {
    // The shared callbacks object of the tree.
    return callbacks;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public void setPendingNode(QueryNode node) {
    // Called by the drag listeners; dropNode clears it when a drop finishes.
    pendingNode = node;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public QueryNode getHoverNode() {
    // Lets the drop listeners read the current insertion target.
    return hoverNode;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public void setHoverNode(QueryNode node) {
    // Also sets where the paint listener draws the insertion line.
    hoverNode = node;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public void pushPending(Object object) {
    // Pushes onto the stack that consumePending pops.
    pendingObjects.add(object);
  }

  public void clearPending() {
    // Empties the whole stack at once.
    pendingObjects.clear();
  }

  public void setHighlightedNode(QueryNode node) {
    // Drawn by the child container's paint listener until dropNode clears it.
    highlightedNode = node;
  }

  /**
   * Only assigned in the constructor for the root group.
   */
  private Button runButton;

  /**
   * Disabled while any node in the tree reports hasInvalidChild.
   */
  public void updateRunButton() {
    // the run button is disabled while any node in the query tree is invalid
    runButton.setEnabled(!hasInvalidChild());
  }

  @Override
  protected boolean hasInvalidChild() {
    // True as soon as any child, searched in depth, reports an invalid node.
    for (QueryNode node : children) {
      if (node.hasInvalidChild()) {
        return true;
      }
    }
    return false;
  }

  //~~~~~~~~~~~~~~~~~~~~~~  

  public List getEntries() {
    // Returns the live list, placeholder included, so changes made through it affect this group.
    return children;
  }

  public static String getSubordinateStateKey() {
    // The key name this group's saved state is filed under.
    return "query";
  }

  // --------------------------------------------------------------------------
  // Persistence
  // --------------------------------------------------------------------------

  /**
   * Returns a {@link GroupState} that describes the group-tree rooted at this group,
   * including the glue operator and all children (conditions and nested sub-groups).
   */
  public final GroupState toDocument() {
    // Order: glue first, then members, then writeState, which runs last.
    GroupState dm = new GroupState();

    writeGlue(dm);
    writeMembers(dm);

    writeState(dm);

    return dm;
  }

  /**
   * Writes the glue (the logical operator for this group: AND/OR/NOR/ELEM_MATCH/NOT_ELEM_MATCH)
   * using the {@code "glue"} key.  Called by {@link #toDocument()}.
   */
  private void writeGlue(GroupState dm) {
    dm.put("glue", logicalOp.getInternalName());
  }

  /**
   * Writes the children (conditions and sub-groups) using the {@code "members"} key.
   * Each child is serialised into its own map and collected into a list.
   * Called by {@link #toDocument()}.
   */
  @SuppressWarnings("rawtypes")
  private void writeMembers(GroupState dm) {
    List mapList = new ArrayList();
    // The placeholder is neither a condition nor a group, so it is skipped; the others keep their
    // list order, which readMembers restores.
    for (QueryNode node : children) {
      Map memberMap;
      if (node instanceof QueryCondition) {
        QueryCondition condition = (QueryCondition) node;
        memberMap = condition.toMemberMap(dm);
      }
      else if (node instanceof QueryGroup) {
        QueryGroup sub = (QueryGroup) node;
        memberMap = sub.toMemberMap(dm);
      }
      else {
        continue;
      }
      mapList.add(memberMap);
    }
    dm.put("members", mapList);
  }

  /**
   * Restores the children of this group from the {@code "members"} key.
   *
   * <p>Child conditions and sub-groups are instantiated through {@link Stateful}
   * via a shared {@link TabContext}.
   */
  @SuppressWarnings("unchecked")
  private void readMembers(GroupState dm) {
    // rootBtnInclude is null because restored subgroups build their own include toggles, and
    // "container" makes this group their parent.
    TabContext context = new TabContext(
        "parent", this.childContainer,
        "container", this,
        "glue", LogicalOp.AND,
        "callbacks", this.callbacks,
        "rootBtnInclude", null);

    ((List) dm.get("members")).forEach((Consumer<Map>) map -> {
      // A label is made for each member first, since the attach helpers place the label before the
      // node.
      Label label = new Label(this.childContainer, SWT.NONE);
      // Each member is rebuilt through Stateful and attached in saved order, each before the
      // placeholder.
      Stateful node = Stateful.createFromMap(Stateful.class, map, context);

      if (node instanceof QueryCondition) {
        QueryCondition condition = (QueryCondition) node;
        attachCondition(label, condition);
      }
      else if (node instanceof QueryGroup) {
        QueryGroup sub = (QueryGroup) node;
        attachGroup(label, sub);
      }
    });

    // One refresh after all members are attached, not one per member.
    refreshAll();
  }

  //--------------------------------------------------------------------------
  // Stateful interface
  // --------------------------------------------------------------------------

  @Override
  public SavedState saveState() {
    return toDocument();
  }

}
