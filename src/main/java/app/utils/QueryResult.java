/*
 * Public mutable holder for a result's text, entries, and per-key values and errors.
 */
package app.utils;

import java.util.ArrayList;
import java.util.Map;

public class QueryResult {
    public String text;
    public ArrayList entries;

    public Map valuesByKey;
    public Map errorsByKey;
}
