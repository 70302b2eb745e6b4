package t3.utils.jsparser;

/**
 * Makes a JsParser over the given input.
 */
public class JsParserBuilder {
    private final ParserInput input;

    public JsParserBuilder(ParserInput input) {
        this.input = input;
    }

    public JsParser build() {
        return new JsParser(input);
    }
}
