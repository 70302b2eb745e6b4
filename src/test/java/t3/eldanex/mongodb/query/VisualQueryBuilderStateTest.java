/*
 * Saves a new visual query builder's state and writes a descending "qty" sort into its
 * "SortContainer" section. The state is sent through XStream XML and back, and a builder is
 * restored from that copy. The TabContext supplies the parent shell and the four callbacks under
 * their keys, and the check is the restored sort panel's query string.
 */
package t3.eldanex.mongodb.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.XStreamSerializer;
import t3.eldanex.mongodb.ui.query.aggregation.SortDirection;
import t3.eldanex.mongodb.ui.query.aggregation.SortField;
import t3.eldanex.mongodb.ui.query.aggregation.SortModel;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;

/**
 * The query builder is saved with its tab, its sort within it, and both come back from the saved
 * state.
 */
class VisualQueryBuilderStateTest {

  private Shell shell;

  @BeforeEach
  void setUp() {
    shell = new Shell(Display.getDefault());
  }

  @AfterEach
  void tearDown() {
    shell.dispose();
  }

  @Test
  void theSortComesBackWithTheBuilder() {
    VisualQueryBuilder builder = VisualQueryBuilder.create(shell, q -> { }, p -> { }, s -> { }, () -> { });
    // The test relies on this shape of the saved state: a DropListener whose "SortContainer" entry
    // is a SubordinateState with a "sortState" param.
    DropListener saved = (DropListener) builder.saveState();
    // A sort as a licensed edition saves it (the free edition adds none).
    SortField field = new SortField();
    field.setField("qty");
    // DESCENDING is what shows up as -1 in the restored sort's query string.
    field.setDirection(SortDirection.DESCENDING);
    SortModel model = new SortModel();
    model.add(field);
    ((SubordinateState) saved.get("SortContainer")).put("sortState", model.toMap());

    StatefulFactory read = (StatefulFactory) XStreamSerializer.fromXML(XStreamSerializer.toXml(saved));
    // The raw Consumer and Runnable casts let the lambdas go into the TabContext's untyped key and
    // value arguments.
    TabContext context = new TabContext("parent", shell, "setQueryBase", (java.util.function.Consumer) q -> { },
        "setQueryProjection", (java.util.function.Consumer) p -> { }, "setQuerySort", (java.util.function.Consumer) s -> { },
        "runQuery", (Runnable) () -> { });
    VisualQueryBuilder restored = Stateful.createContent(VisualQueryBuilder.class, read, context);

    // One field "qty" with DESCENDING becomes { "qty": -1 }.
    assertEquals("{ \"qty\": -1 }", restored.getSortPanel().toQueryString());
  }
}
