package app.utils.connman;

/**
 * The columns of an entry table.
 */
enum EntryColumn {
    NAME,
    VALUE
}
