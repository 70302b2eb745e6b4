package t3.eldanex.mongodb.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.PaidEditions;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.query.FindQuery;

/**
 * The visual query builder: behind its licence in the free edition, and in a paid edition it keeps
 * the fields of the query it loads; the value formatting it writes conditions with.
 */
class VisualQueryBuilderTest {

  private Shell shell;
  private VisualQueryBuilder builder;
  private final List<Object> written = new ArrayList<>();

  @BeforeEach
  void setUp() {
    shell = new Shell(Display.getDefault());
    builder = VisualQueryBuilder.create(shell, written::add, p -> { }, s -> { }, () -> { });
  }

  @AfterEach
  void tearDown() {
    shell.dispose();
  }

  private FindQuery query(String filter, String projection, String sort) throws Exception {
    return FindQuery.forCollection("db", "coll").setFilterJsonWithMode(filter, projection, false).setSortJson(sort);
  }

  /** The visual query builder is not in the free edition: each condition asks for the upgrade. */
  @Test
  void loadingAQueryAsksForTheLicenceInTheFreeEdition() throws Exception {
    List<String> prompts = new ArrayList<>();
    Display display = shell.getDisplay();
    List<Shell> before = List.of(display.getShells());
    Runnable closePrompts = new Runnable() {
      public void run() {
        for (Shell prompt : display.getShells()) {
          if (!before.contains(prompt)) {
            prompts.add(prompt.getText());
            prompt.close();
          }
        }
        display.timerExec(200, this);
      }
    };
    display.timerExec(200, closePrompts);
    builder.loadQuery(query("{ \"a\": 1 }", null, null));
    display.timerExec(-1, closePrompts);

    assertEquals(List.of("Upgrade to unlock"), prompts);
    assertEquals("{}", builder.getQueryText());
  }

  @Test
  void aLoadedQueryKeepsItsFieldsInAPaidEdition() throws Exception {
    PaidEditions.set(true);
    try {
      builder.loadQuery(query("{ \"qty\": { \"$gt\": 5 } }", null, null));

      String text = builder.getQueryText();
      assertTrue(text.contains("\"qty\"") && text.contains("$gt") && text.contains("5"), text);
    } finally {
      PaidEditions.set(false);
    }
  }

  /**
   * The array of an element match and the fields of the projection and sort are typed or loaded,
   * not only picked from the sample's field names (none here).
   */
  @Test
  void aLoadedQueryKeepsItsArrayProjectionAndSortFields() throws Exception {
    PaidEditions.set(true);
    try {
      builder.loadQuery(query("{ \"items\": { \"$elemMatch\": { \"qty\": 2 } } }", "{ \"name\": 1 }", "{ \"qty\": -1 }"));
      while (shell.getDisplay().readAndDispatch()) {
      }

      assertEquals("{ \"items\": { $elemMatch: {\"qty\": 2 } } }", builder.getQueryText());
      assertEquals("{ \"name\": 1 }", builder.getProjectionText());
      assertEquals("qty", ((org.eclipse.swt.widgets.Combo) find(builder.getSortPanel(), org.eclipse.swt.widgets.Combo.class)).getText());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** The value the user types into a condition's value box goes into the query. */
  @Test
  void aTypedValueGoesIntoTheQuery() {
    PaidEditions.set(true);
    try {
      builder.getFilterPanel().addDefaultCondition();
      QueryCondition condition = (QueryCondition) find(builder, QueryCondition.class);
      condition.setFieldName("city");
      while (shell.getDisplay().readAndDispatch()) {
      }
      ((Text) find(condition, Text.class)).setText("Rome");
      while (shell.getDisplay().readAndDispatch()) {
      }

      assertEquals("{ \"city\": \"Rome\" }", builder.getQueryText());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** A value typed that its type cannot take disables Run, and a valid one enables it again. */
  @Test
  void anInvalidTypedValueDisablesRun() throws Exception {
    PaidEditions.set(true);
    try {
      builder.loadQuery(query("{ \"qty\": 5 }", null, null));
      Text value = (Text) find(find(builder, QueryCondition.class), Text.class);
      Button run = button(builder, "Run");
      value.setText("abc");
      while (shell.getDisplay().readAndDispatch()) {
      }
      assertFalse(run.isEnabled());
      value.setText("7");
      while (shell.getDisplay().readAndDispatch()) {
      }
      assertTrue(run.isEnabled());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** A value typed for a Decimal128 condition goes into the query as a Decimal128, as typed. */
  @Test
  void aValueTypedAsDecimal128StaysADecimal() throws Exception {
    PaidEditions.set(true);
    try {
      builder.loadQuery(query("{ \"price\": NumberDecimal(\"2.50\") }", null, null));
      ((Text) find(find(builder, QueryCondition.class), Text.class)).setText("1.10");
      while (shell.getDisplay().readAndDispatch()) {
      }

      assertEquals("{ \"price\": NumberDecimal(\"1.10\") }", builder.getQueryText());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** Choosing Double in the type menu of a Decimal128 value keeps its number. */
  @Test
  void aDecimal128ValueChangedToDoubleKeepsItsNumber() throws Exception {
    PaidEditions.set(true);
    try {
      builder.loadQuery(query("{ \"price\": NumberDecimal(\"1.10\") }", null, null));
      TypedValueEditor value = (TypedValueEditor) find(builder, TypedValueEditor.class);
      Arrays.stream(value.getMenu().getItems()).filter(item -> item.getText().equals("Double")).findFirst().orElseThrow()
          .notifyListeners(SWT.Selection, new Event());
      while (shell.getDisplay().readAndDispatch()) {
      }

      assertEquals("{ \"price\": 1.1 }", builder.getQueryText());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** A condition and an element match on one array are both in the query (the element match's key replaced the condition's). */
  @Test
  void aConditionAndAnElementMatchOnOneArrayAreBothInTheQuery() {
    PaidEditions.set(true);
    try {
      builder.getFilterPanel().addDefaultCondition();
      QueryCondition exists = (QueryCondition) builder.getFilterPanel().getEntries().get(0);
      exists.setFieldName("tags");
      exists.setOperator(ComparisonOp.EXISTS);
      button(builder, "+ OR Group").notifyListeners(SWT.Selection, new Event());
      QueryGroup group = (QueryGroup) builder.getFilterPanel().getEntries().get(1);
      group.operatorCombo.select(LogicalOp.ELEM_MATCH.ordinal());
      group.operatorCombo.notifyListeners(SWT.Selection, new Event());
      group.setArrayField("tags");
      group.addDefaultCondition();
      while (shell.getDisplay().readAndDispatch()) {
      }
      ((Text) find((Control) group.getEntries().get(0), Text.class)).setText("a");
      while (shell.getDisplay().readAndDispatch()) {
      }

      assertEquals("{ $and: [ { \"tags\": { $exists: true } }, { \"tags\": { $elemMatch: {$eq: \"a\" } } } ] }", builder.getQueryText());
    } finally {
      PaidEditions.set(false);
    }
  }

  /** A text search asks for the licence in the free edition like any condition (it failed on the missing condition). */
  @Test
  void loadingATextSearchAsksForTheLicenceInTheFreeEdition() throws Exception {
    Display display = shell.getDisplay();
    List<Shell> before = List.of(display.getShells());
    Runnable closePrompts = new Runnable() {
      public void run() {
        for (Shell prompt : display.getShells()) {
          if (!before.contains(prompt)) {
            prompt.close();
          }
        }
        display.timerExec(200, this);
      }
    };
    display.timerExec(200, closePrompts);
    try {
      builder.loadQuery(query("{ \"$text\": { \"$search\": \"coffee\" } }", null, null));
    } finally {
      display.timerExec(-1, closePrompts);
    }

    assertEquals("{}", builder.getQueryText());
  }

  /** A new condition of an element match compares the array element, whose field cannot be edited. */
  @Test
  void theArrayElementFieldOfAnElementMatchConditionIsLocked() {
    PaidEditions.set(true);
    try {
      QueryGroup group = builder.getFilterPanel().addGroup(LogicalOp.ELEM_MATCH);
      group.addDefaultCondition();
      while (shell.getDisplay().readAndDispatch()) {
      }
      Combo field = (Combo) find((Control) group.getEntries().get(0), Combo.class);

      assertEquals(QueryCondition.ARRAY_ELEMENT, field.getText());
      assertFalse(field.getEnabled());
    } finally {
      PaidEditions.set(false);
    }
  }

  private static Button button(Control control, String text) {
    if (control instanceof Button && text.equals(((Button) control).getText())) {
      return (Button) control;
    }
    for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
      Button found = button(child, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The array fields of the sample documents are offered as the array of an element match. */
  @Test
  void anElementMatchOffersTheArrayFieldsOfTheSample() throws Exception {
    PaidEditions.set(true);
    try {
      builder.setSampleSchema(new JsonParser().parse("{ \"tags\": [ \"a\" ], \"name\": \"b\" }", false));
      builder.loadQuery(query("{ \"tags\": { \"$elemMatch\": { \"$eq\": \"a\" } } }", null, null));
      while (shell.getDisplay().readAndDispatch()) {
      }

      Combo array = combo(((QueryGroup) builder.getFilterPanel().getEntries().get(0)).headerRow, "tags");
      assertEquals(List.of("tags"), List.of(array.getItems()));
    } finally {
      PaidEditions.set(false);
    }
  }

  /** The combo under the control that shows the text. */
  private static Combo combo(Control control, String text) {
    if (control instanceof Combo && text.equals(((Combo) control).getText())) {
      return (Combo) control;
    }
    for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
      Combo found = combo(child, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static Control find(Control control, Class<?> type) {
    if (type.isInstance(control)) {
      return control;
    }
    for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
      Control found = find(child, type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  void formatValueUnescapesAndFallsBackOnBadEscapes() {
    assertEquals("\"say \\\"hi\\\"\"", VisualQueryBuilder.formatValue("say \\\"hi\\\""));
    assertEquals("\"\"", VisualQueryBuilder.formatValue("bad \\q escape"));
  }
}
