package t3.eldanex.gui.index.language;

/**
 * The languages a text index can use besides its default, English. The constant names are the
 * names the server takes as default_language.
 */
public enum Language {
    danish("Danish"),
    dutch("Dutch"),
    finnish("Finnish"),
    french("French"),
    german("German"),
    hungarian("Hungarian"),
    italian("Italian"),
    norwegian("Norwegian"),
    portuguese("Portuguese"),
    romanian("Romanian"),
    russian("Russian"),
    spanish("Spanish"),
    swedish("Swedish"),
    turkish("Turkish"),
    none("None (simple tokenization, no stemming)");

    private final String fullText;

    Language(String fullText) {
        this.fullText = fullText;
    }

    /** The name the language combo shows. */
    public String getFullText() {
        return fullText;
    }

    /** The language the combo text names, or null. */
    public static Language fromFullText(String text) {
        for (Language language : values()) {
            if (language.fullText.equals(text)) {
                return language;
            }
        }
        return null;
    }

    /** The language of a stored default_language, or null for one not listed here. */
    public static Language getLanguageFromName(String name) {
        for (Language language : values()) {
            if (language.name().equals(name)) {
                return language;
            }
        }
        return null;
    }
}
