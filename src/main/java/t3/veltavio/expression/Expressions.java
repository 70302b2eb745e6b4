/*
 * Static factories for selection and list expressions. The varargs forms copy their arguments with
 * List.of, so null elements throw and the stored list is unmodifiable. The List forms pass the
 * caller's list through as it is.
 */
package t3.veltavio.expression;

import java.util.List;
import java.util.stream.Collectors;

public class Expressions {
    public static Expression columnNames(List<String> names) {
        // Each name becomes a ColumnName, so a null name fails inside its constructor; for
        // example, names a and b give a selection of two ColumnName nodes.
        return selection((List)names.stream().map(ColumnName::new).collect(Collectors.toList()));
    }

    public static Expression columnNamesOf(String... names) {
        return columnNames(List.of(names));
    }

    public static Expression selection(List expressions) {
        return new ColumnSelection(expressions);
    }

    public static Expression selectionOf(Expression... expressions) {
        return selection(List.of(expressions));
    }

    public static Expression exprList(List expressions) {
        return new ExpressionList(expressions);
    }

    public static Expression exprListOf(Expression... expressions) {
        return exprList(List.of(expressions));
    }
}
