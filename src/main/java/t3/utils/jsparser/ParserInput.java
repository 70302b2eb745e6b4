package t3.utils.jsparser;

/**
 * The JavaScript text to parse, as JsInputBuilder made it.
 */
public class ParserInput {
    private final String text;

    ParserInput(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
