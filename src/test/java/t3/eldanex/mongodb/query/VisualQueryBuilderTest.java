package t3.eldanex.mongodb.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.query.FindQuery;

/**
 * The visual query builder: a find query loaded into it is written back to the query text
 * unchanged.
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

  @Test
  void loadedQueryIsWrittenBackUnchanged() throws Exception {
    FindQuery query = query("{ \"a\": 1, \"b\": { \"$gt\": 5 } }", "{ \"a\": 1 }", "{ \"a\": -1 }");
    builder.loadQuery(query);

    assertFalse(builder.needsUpdate(query, "db", "coll"));
    assertFalse(written.isEmpty());
  }

  @Test
  void groupsElementMatchAndListsRoundTrip() throws Exception {
    FindQuery query = query("{ \"$or\": [ { \"a\": 1 }, { \"b\": { \"$ne\": \"x\" } } ],"
        + " \"tags\": { \"$elemMatch\": { \"$eq\": \"red\" } }, \"n\": { \"$in\": [ 1, 2 ] } }", null, null);
    builder.loadQuery(query);

    assertFalse(builder.needsUpdate(query, "db", "coll"));
  }

  @Test
  void sameFieldTwiceIsWrittenWithAnd() throws Exception {
    builder.loadQuery(query("{ \"$and\": [ { \"a\": { \"$gt\": 1 } }, { \"a\": { \"$lt\": 9 } } ] }", null, null));

    assertTrue(builder.getQueryText().contains("$and"));
  }

  @Test
  void excludedQueryGivesEmptyFilter() throws Exception {
    builder.loadQuery(query("{ \"a\": 1 }", null, null));
    builder.getFilterPanel().setIncluded(false);

    assertEquals("{}", builder.getQueryText());
  }

  @Test
  void sortIsAscendingOnlyForOne() throws Exception {
    builder.loadQuery(query("{}", null, "{ \"a\": 1, \"b\": 2 }"));

    assertEquals("{ \"a\": 1, \"b\": -1 }", builder.getSortText());
  }

  @Test
  void formatValueUnescapesAndFallsBackOnBadEscapes() {
    assertEquals("\"say \\\"hi\\\"\"", VisualQueryBuilder.formatValue("say \\\"hi\\\""));
    assertEquals("\"\"", VisualQueryBuilder.formatValue("bad \\q escape"));
  }
}
