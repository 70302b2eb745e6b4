package app.utils;

/**
 * Marks tab contents that the tab folder closes as a whole (with the tab).
 */
public interface Closeable2 {
}
