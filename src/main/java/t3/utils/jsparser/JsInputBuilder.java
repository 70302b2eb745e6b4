package t3.utils.jsparser;

/**
 * Makes the parser input from a function's source; in strict mode the source is preceded by the
 * 'use strict' directive, on the same line so that line numbers stay as they are.
 */
public class JsInputBuilder {
    private final String source;
    private boolean strict;

    public JsInputBuilder(String source) {
        this.source = source;
    }

    public JsInputBuilder setStrict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public ParserInput build() {
        return new ParserInput(strict ? "'use strict'; " + source : source);
    }
}
