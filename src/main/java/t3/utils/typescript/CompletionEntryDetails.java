/*
 * Immutable detail record for one completion candidate. It holds the same name, kind and modifiers
 * as an entry, plus display parts and documentation as SymbolDisplayPart arrays. The getters
 * return the stored arrays themselves, so callers share them with this object, and toString prints
 * their contents through Arrays.toString.
 */
package t3.utils.typescript;

import java.util.Arrays;

/**
 * A completion entry's details.
 */
public class CompletionEntryDetails {

    private final String name;
    private final String kind;
    private final String kindModifiers;
    private final SymbolDisplayPart[] displayParts;
    private final SymbolDisplayPart[] documentation;

    CompletionEntryDetails (String name, String kind, String kindModifiers, SymbolDisplayPart[] displayParts, SymbolDisplayPart[] documentation) {
        this.name = name;
        this.kind = kind;
        this.kindModifiers = kindModifiers;
        this.displayParts = displayParts;
        this.documentation = documentation;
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

    public SymbolDisplayPart[] getDisplayParts() {
        return this.displayParts;
    }

    public SymbolDisplayPart[] getDocumentation() {
        return this.documentation;
    }

    @Override
    public String toString() {
        return "CompletionEntryDetails{name='" + this.name + "', kind='" + this.kind + "', kindModifiers='" + this.kindModifiers + "', displayParts=" + Arrays.toString(this.displayParts) + ", documentation=" + Arrays.toString(this.documentation) + "}";
    }



}
