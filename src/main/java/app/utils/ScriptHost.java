package app.utils;

/**
 * Marks the classes whose objects are handed to script code (the script engine's console and
 * library functions) or stored as script-visible option values.
 */
public interface ScriptHost {
}
