/*
 * Builds one condition row and writes it to filter text. The row has a drag handle, a field combo,
 * an operator combo, an include toggle and a delete button, with the value editor on its own line
 * beneath them. The value editor is rebuilt whenever the user changes the operator, and its kind
 * depends on the operator and on the current value's type. Under an element-match ancestor, the
 * row can stand for the array element, and then it writes only its operator part. State is saved
 * as field, operator name, value and included flag; ConditionState rebuilds a row from it.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bson.BsonNull;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.TriState;
import app.utils.document.FieldType;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.format.DocumentFormatter;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * One condition of the query builder: a field, a comparison and a value, written to the filter as
 * {@code "field": value} or {@code "field": { $op: value }}. Inside an element match the field is
 * the array element itself.
 */
public final class QueryCondition extends QueryNode {

  /** The field name shown for the array element inside an element match. */
  static final String ARRAY_ELEMENT = "<Array Element>";

  /**
   * Static and shared by all conditions. It detects the type of a value when an editor is chosen
   * and formats values into the query text.
   */
  private static final DocumentFormatter formatter = new DocumentFormatter();

  private final Combo fieldCombo;
  private final Combo operatorCombo;
  private final Composite valueHolder;
  private final CheckboxField includeToggle;
  ConditionValueEditor valueEditor;
  /**
   * The value given at creation or by setValue. getValue returns it only while no live editor
   * exists.
   */
  private Object value;
  /**
   * Set when the group has an element-match ancestor. In this mode, a field equal to ARRAY_ELEMENT
   * disables the field combo and drops the key from the query text.
   */
  private boolean arrayElementMode;
  private ArrayFieldCompleter completer;

  static {
    // Loading this class registers the condition and group factories; the guard in
    // StatefulFactoryHolder makes later calls do nothing.
    StatefulFactoryHolder.register();
  }

  /**
   * No value editor is built here, unlike create, so an empty row shows no value box until the
   * user changes the operator.
   */
  public static QueryCondition createEmpty(Composite parent, QueryGroup group) {
    return new QueryCondition(parent, group, null);
  }

  public static QueryCondition create(Composite parent, QueryGroup group, FieldCondition condition) {
    QueryCondition result = new QueryCondition(parent, group, condition);
    result.buildValueEditor();
    return result;
  }

  private QueryCondition(Composite parent, QueryGroup group, FieldCondition condition) {
    super(parent, SWT.NONE, group);
    setLayout(GridLayoutBuilder.create().columns(5).equalWidth(false).margins(0, 0, 0, 0).spacing(5, 0).build());

    Label dragHandle = new Label(this, SWT.NONE);
    dragHandle.setImage(ImageRegistry.getImage(IconName.Move));
    dragHandle.setToolTipText("Drag this icon to move this condition");
    DragSource dragSource = new DragSource(dragHandle, DND.DROP_MOVE);
    dragSource.setTransfer(new Transfer[]{TextTransfer.getInstance()});
    dragSource.addDragListener(new NodeDragListener(group, () -> this));

    fieldCombo = new Combo(this, SWT.DROP_DOWN);
    fieldCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(150, -1).build());
    ShortcutTable st = new ShortcutTable();
    // Every letter key typed in the field combo is passed to the group callbacks'
    // triggerProposals.
    st.create(ShortcutBinder.letterKeyMatcher()).bind(group.getCallbacks()::triggerProposals);
    fieldCombo.addKeyListener(ShortcutListeners.keyListener(st));

    operatorCombo = new Combo(this, SWT.READ_ONLY);
    operatorCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // Items are added in values() order, so a combo index equals the operator's ordinal;
    // getOperator and setOperator rely on this.
    for (ComparisonOp op : ComparisonOp.values()) {
      operatorCombo.add(op.toString());
    }
    operatorCombo.select(0);

    valueHolder = new Composite(this, SWT.NONE);
    valueHolder.setLayout(GridLayoutBuilder.create().columns(1).margins(0, 0, 0, 0).build());
    // Spanning all 5 columns gives the value box a full row of the grid.
    valueHolder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).minimumSize(SWT.DEFAULT, SWT.DEFAULT).span(5, 1).build());

    includeToggle = new CheckboxField(this);
    includeToggle.setState(TriState.TRUE);
    includeToggle.setToolTipText("Include this condition");
    includeToggle.addStateListener(state -> {
      // Only FALSE excludes the condition; a MIDDLE state counts as included.
      setIncluded(state != TriState.FALSE);
      parentGroup.notifyChanged();
    });

    ToolBar deleteBar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
    ToolItem deleteIcon = new ToolItem(deleteBar, SWT.PUSH);
    deleteIcon.setImage(ImageRegistry.getImage(IconName.Delete));
    deleteIcon.setToolTipText("Delete this condition");
    deleteIcon.addListener(SWT.Selection, e -> {
      QueryGroup owner = parentGroup;
      owner.removeNode(this);
      owner.refreshAll();
    });
    // the value box takes a line of its own below the field and the operator, so all three keep usable widths
    valueHolder.moveBelow(deleteBar);

    if (condition != null) {
      setFieldName(condition.getFieldName());
      setOperator(condition.getOperator());
      // The value is held in the field until buildValueEditor shows it in an editor; create calls
      // that right after this constructor.
      value = condition.getValue();
    }
    if (group.hasElemMatchAncestor()) {
      // Only an empty new condition takes the array-element name; a condition with a field keeps
      // its field.
      if (isEmpty()) {
        setFieldName(ARRAY_ELEMENT);
      }
      // This calls reloadSuggestions, which already sets the completer when proposals are on, so
      // the check below then skips.
      enterArrayElementMode();
    }
    if (completer == null && group.getRootGroup().getProposalsEnabled()) {
      completer = new ArrayFieldCompleter(fieldCombo, group.getFieldNames());
    }

    // the user's edits change the query; the values set above do not
    fieldCombo.addModifyListener(e -> notifyChanged());
    operatorCombo.addModifyListener(e -> {
      // The editor is rebuilt before notifying, because toQueryString for a text search casts
      // valueEditor to the text search editor, and the old editor would not fit that cast.
      buildValueEditor();
      notifyChanged();
    });
    applyTheme();
  }

  // ------------------------------------------------------------------ model

  public String getFieldName() {
    return fieldCombo.getText();
  }

  public void setFieldName(String name) {
    fieldCombo.setText(name == null ? "" : name);
  }

  public ComparisonOp getOperator() {
    int index = operatorCombo.getSelectionIndex();
    // With no selection, the operator falls back to EQUALS.
    return index < 0 ? ComparisonOp.EQUALS : ComparisonOp.values()[index];
  }

  public void setOperator(ComparisonOp op) {
    operatorCombo.select(op.ordinal());
  }

  /** The value entered; the value the condition was created with while no editor shows one. */
  public Object getValue() {
    // The text search editor is checked first; its value is the search text, not a field value.
    if (valueEditor instanceof TextSearchValueEditor) {
      return ((TextSearchValueEditor) valueEditor).getSearch();
    }
    if (valueEditor != null && !valueEditor.isDisposed()) {
      return valueEditor.getFieldValue().getValue();
    }
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public void addFieldProposal(String field) {
    fieldCombo.add(field);
  }

  /** The field is the array element of an enclosing element match. */
  public boolean isArrayElementField() {
    return ARRAY_ELEMENT.equals(getFieldName());
  }

  public boolean isArrayElementMode() {
    return arrayElementMode;
  }

  public void enterArrayElementMode() {
    arrayElementMode = true;
    reloadSuggestions();
  }

  public void leaveArrayElementMode() {
    arrayElementMode = false;
    reloadSuggestions();
  }

  @Override
  public boolean isEmpty() {
    // A field name made only of spaces counts as empty.
    return getFieldName().trim().isEmpty();
  }

  // ------------------------------------------------------------------ editors

  /**
   * Builds the value editor for the operator: a typed value, the text search fields, or none for
   * the exists operators. The current value carries over.
   */
  public void buildValueEditor() {
    // The value is read before the old editor is disposed, so it carries over: switching from $gt
    // with 5 to $lt keeps 5.
    Object current = getValue();
    if (valueEditor != null) {
      valueEditor.dispose();
      valueEditor = null;
    }
    ComparisonOp op = getOperator();
    if (op == ComparisonOp.TEXT_INDEX_SEARCH) {
      valueEditor = new TextSearchValueEditor(valueHolder, current, parentGroup.getCallbacks());
    }
    else if (op == ComparisonOp.IN || op == ComparisonOp.NOT_IN) {
      // the operand of $in and $nin is a list, edited as JSON text
      valueEditor = new JsonValueEditor(valueHolder, current instanceof List ? current : new ArrayList<>(), parentGroup.getCallbacks());
    }
    else if (op.hasValue() && current != null && !TypedValueEditor.supportedTypes.contains(formatter.detectType(current))
        && formatter.detectType(current) != FieldType.NULL) {
      // documents and arrays are edited as JSON text
      valueEditor = new JsonValueEditor(valueHolder, current, parentGroup.getCallbacks());
    }
    else if (op.hasValue()) {
      // A condition without a value starts with a string editor.
      FieldType type = current == null ? FieldType.STRING : formatter.detectType(current);
      valueEditor = new TypedValueEditor(valueHolder, this, type, current, parentGroup.getCallbacks()) {
        @Override
        protected void refreshEditor() {
          editor.setValue(value.getValue());
        }
      };
    }
    // The exists operators leave valueEditor null, so the value line stays empty.
    if (valueEditor != null) {
      valueEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      // The new editor follows the row's include state, with MIDDLE counting as enabled.
      valueEditor.setEnabled(getIncludeState() != TriState.FALSE);
      valueEditor.updateColors();
    }
    layout(true, true);
  }

  public void focusField() {
    fieldCombo.setFocus();
  }

  public void focusValue() {
    if (valueEditor != null && !valueEditor.isDisposed()) {
      valueEditor.focusEditor();
    }
  }

  @Override
  public void reloadSuggestions() {
    if (SwtUtils.isDisposed(fieldCombo)) {
      return;
    }
    String text = fieldCombo.getText();
    String[] names = parentGroup.getFieldNames();
    fieldCombo.setItems(names);
    // The text is read before setItems and put back after, so reloading the proposals keeps what
    // the user typed.
    fieldCombo.setText(text);
    // The combo is disabled only when the row is in array-element mode and shows the array-element
    // name; setIncluded applies the same rule.
    fieldCombo.setEnabled(!arrayElementMode || !isArrayElementField());
    if (completer != null) {
      // The old completer is detached before the new one is made, so the combo never has two
      // completers at once.
      completer.detach();
    }
    completer = parentGroup.getRootGroup().getProposalsEnabled() ? new ArrayFieldCompleter(fieldCombo, names) : null;
  }

  @Override
  void resetEditors() {
    if (valueEditor != null && !valueEditor.isDisposed()) {
      valueEditor.refreshAll();
    }
  }

  @Override
  protected void applyTheme() {
    super.applyTheme();
    setBackground(getParent().getBackground());
    valueHolder.setBackground(getBackground());
    includeToggle.setBackground(getBackground());
  }

  // ------------------------------------------------------------------ include state

  @Override
  public TriState getIncludeState() {
    return includeToggle.getState();
  }

  @Override
  public void setIncluded(boolean state) {
    includeToggle.setState(state ? TriState.TRUE : TriState.FALSE);
    fieldCombo.setEnabled(state && !(arrayElementMode && isArrayElementField()));
    operatorCombo.setEnabled(state);
    if (valueEditor != null && !valueEditor.isDisposed()) {
      valueEditor.setEnabled(state);
    }
  }

  @Override
  protected boolean hasInvalidChild() {
    // Only the value editor can be invalid; a row without one never is.
    return valueEditor != null && !valueEditor.isDisposed() && valueEditor.hasError();
  }

  private void notifyChanged() {
    // A row without a live group sends nothing. Otherwise the filter is rewritten and the Run
    // button is updated.
    if (parentGroup != null && !parentGroup.isDisposed()) {
      parentGroup.notifyChanged();
      parentGroup.getRootGroup().updateRunButton();
    }
  }

  // ------------------------------------------------------------------ query

  @Override
  public String getGlueName() {
    // An empty condition writes no key.
    return isEmpty() ? null : getFieldName();
  }

  @Override
  public String toQueryString() {
    ComparisonOp op = getOperator();
    if (op == ComparisonOp.TEXT_INDEX_SEARCH) {
      TextSearchValueEditor text = (TextSearchValueEditor) valueEditor;
      // A search without a language writes only $search, $caseSensitive and $diacriticSensitive;
      // $language is added only when the language text is not empty.
      StringBuilder builder = new StringBuilder("$text: { $search: ").append(formatter.format(text.getSearch()));
      if (!text.getLanguage().isEmpty()) {
        builder.append(", $language: ").append(formatter.format(text.getLanguage()));
      }
      builder.append(", $caseSensitive: ").append(text.isMatchCase());
      builder.append(", $diacriticSensitive: ").append(text.isMatchDiacritics());
      return builder.append(" }").toString();
    }
    String operand;
    if (op == ComparisonOp.EXISTS || op == ComparisonOp.NOT_EXISTS) {
      // EXISTS gives "$exists: true" and NOT_EXISTS gives "$exists: false"; neither reads the
      // value.
      operand = "$exists: " + (op == ComparisonOp.EXISTS);
    }
    else {
      operand = op.getOperator() + ": " + formatter.format(getValue());
    }
    // the array element of an element match is compared without a field name
    if (arrayElementMode && isArrayElementField()) {
      // Under an element match, only the operand is returned, such as "$exists: true", with no
      // field key.
      return operand;
    }
    String key = VisualQueryBuilder.quoteField(getFieldName());
    if (op == ComparisonOp.EQUALS) {
      // EQUALS writes the value straight after the key, with no operator document, and the operand
      // built above goes unused.
      return key + ": " + formatter.format(getValue());
    }
    return key + ": { " + operand + " }";
  }

  /**
   * The condition of a "$text" key, searching the given words.
   */
  static FieldCondition textCondition(String key, Object search) {
    return new FieldCondition(key, ComparisonOp.TEXT_INDEX_SEARCH, search);
  }

  /**
   * The condition that a key and value of a filter stand for: {@code {$gt: 5}} gives GREATER with
   * 5, a document of another form or any other value gives EQUALS with the value.
   *
   * @param flags the flags of the parsed query
   */
  static FieldCondition fromValue(String key, Object value, Set flags) {
    // Only a one-key document can be an operator, so {$gt: 5, $lt: 9} falls through to EQUALS with
    // the whole document.
    if (value instanceof Document && ((Document) value).size() == 1) {
      String operator = ((Document) value).keySet().iterator().next();
      Object operand = ((Document) value).get(operator);
      ComparisonOp op = ComparisonOp.fromOperator(operator, operand);
      if (op != null) {
        // An operator without a value, such as an exists operator, stores Java null. An unknown
        // operator falls through to EQUALS.
        return new FieldCondition(key, op, op.hasValue() ? orNull(operand) : null);
      }
    }
    return new FieldCondition(key, ComparisonOp.EQUALS, orNull(value));
  }

  /**
   * A null of the query as a value (BsonNull, edited as JSON "null"); a condition without a value
   * holds Java null.
   */
  private static Object orNull(Object value) {
    // A query null becomes BsonNull, which keeps it apart from the Java null of a condition
    // without a value.
    return value == null ? BsonNull.VALUE : value;
  }

  // ------------------------------------------------------------------ state

  @Override
  public SavedState saveState() {
    ConditionState state = new ConditionState();
    state.put("field", getFieldName());
    state.put("operator", getOperator().name());
    // The value comes from the live editor when there is one, otherwise from the stored value.
    state.put("value", getValue());
    // A MIDDLE state is saved as included.
    state.put("included", getIncludeState() != TriState.FALSE);
    return state;
  }

  /**
   * The saved state of a condition, and the factory that rebuilds it in its group.
   */
  static final class ConditionState extends TabState {

    ConditionState() {
      super();
    }

    @Override
    public String getType() {
      return "QueryCondition";
    }

    @Override
    public Stateful createView(TabContext context) {
      // The section being restored is preferred, and this state is used when none is set.
      SavedState state = Stateful.getCurrentSection();
      if (state == null) {
        state = this;
      }
      QueryGroup group = context.get("container");
      String operator = state.get("operator");
      QueryCondition condition = QueryCondition.create(context.get("parent"), group, new FieldCondition((String) state.get("field"),
          operator == null ? ComparisonOp.EQUALS : ComparisonOp.valueOf(operator), state.get("value")));
      // A missing "included" entry counts as included; only an explicit FALSE excludes the
      // condition.
      condition.setIncluded(!Boolean.FALSE.equals(state.get("included")));
      return condition;
    }
  }

  /** Registers the factories that rebuild the saved conditions and groups. */
  static final class StatefulFactoryHolder {
    private static boolean registered;

    static synchronized void register() {
      // Being synchronized with a flag means each factory is registered only once, even if
      // register is called again.
      if (!registered) {
        t3.utils.state.StatefulFactoryRegistry.getInstance().register(new ConditionState());
        t3.utils.state.StatefulFactoryRegistry.getInstance().register(new GroupState());
        registered = true;
      }
    }
  }
}
