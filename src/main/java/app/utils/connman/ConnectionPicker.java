package app.utils.connman;

/**
 * Marks a connection manager dialog that picks connections rather than opening one: its OK
 * takes a selection of any size, and it offers to import a connection string found on the
 * clipboard.
 */
public interface ConnectionPicker {
}
