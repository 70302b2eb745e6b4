package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an entry table, in display order.
 */
class EntryModel {

    final List<Entry> entries = new ArrayList<>();
}
