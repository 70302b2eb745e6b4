package app.utils;

/**
 * The model of a check box option: the key its choice is stored under.
 */
public class OptionModel {

    public final String key;

    public OptionModel(String key) {
        this.key = key;
    }
}
