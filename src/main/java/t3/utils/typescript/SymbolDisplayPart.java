/*
 * Immutable pair of a text fragment and its kind, the unit from which completion details build
 * their display parts and documentation.
 */
package t3.utils.typescript;

/**
 * A symbol display part.
 */
public class SymbolDisplayPart {

    private final String text;
    private final String kind;

    public SymbolDisplayPart(String text, String kind) {
        this.text = text;
        this.kind = kind;
    }

    public String getText() {
        return this.text;
    }

    public String getKind() {
        return this.kind;
    }

    @Override
    public String toString() {
        return "SymbolDisplayPart{text='" + this.text + "', kind='" + this.kind + "'}";
    }
}
