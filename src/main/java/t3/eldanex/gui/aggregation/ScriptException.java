package t3.eldanex.gui.aggregation;

/**
 * A part of an aggregation script that cannot be read as an aggregation.
 */
public class ScriptException extends Exception {

    public ScriptException(String message) {
        super(message);
    }
}
