/*
 * Represents a compiled piece of SQL that can be rendered back to its text.
 */
package convert.veltavio;

public interface SqlFragment {
    String toSqlString();
}
