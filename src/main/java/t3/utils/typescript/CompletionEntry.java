/*
 * Immutable record of one completion candidate: its name, kind and kind modifiers. The
 * package-private constructor means only this package creates entries, and TypeScriptEngine.warmUp
 * keeps the names of entries whose kind is supported.
 */
package t3.utils.typescript;

/**
 * A completion entry.
 */
public class CompletionEntry {

    private final String name;
    private final String kind;
    private final String kindModifiers;

    CompletionEntry (String name, String kind, String kindModifiers) {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
    }

    public String getName() {
        return this.name;
    }

    public String getKind() {
        return this.kind;
    }

    public String getKindModifiers() {
        return this.kindModifiers;
    }

    @Override
    public String toString() {
        return "CompletionEntry{name='" + this.name + "', kind='" + this.kind + "', kindModifiers='" + this.kindModifiers + "'}";
    }
}
