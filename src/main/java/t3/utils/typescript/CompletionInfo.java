/*
 * Result of a completion request: three flags about where completion was asked, plus the candidate
 * list. The entries list is untyped; TypeScriptEngine.warmUp casts it to a list of CompletionEntry
 * and filters it by kind, then passes the names on to the formatter.
 */
package t3.utils.typescript;

import java.util.List;

/**
 * A completion info item. Contains a list of completion entries.
 */
public class CompletionInfo {

    private final boolean globalCompletion;
    private final boolean memberCompletion;
    private final boolean newIdentifierLocation;
    private final List entries;

    public CompletionInfo(boolean globalCompletion, boolean memberCompletion, boolean newIdentifierLocation, List entries) {
        this.globalCompletion = globalCompletion;
        this.memberCompletion = memberCompletion;
        this.newIdentifierLocation = newIdentifierLocation;
        this.entries = entries;
    }

    public boolean isGlobalCompletion() {
        return this.globalCompletion;
    }

    public boolean isMemberCompletion() {
        return this.memberCompletion;
    }

    public boolean isNewIdentifierLocation() {
        return this.newIdentifierLocation;
    }

    public List getEntries() {
        return this.entries;
    }

    @Override
    public String toString() {
        return "CompletionInfo{globalCompletion=" + this.globalCompletion + ", memberCompletion=" + this.memberCompletion + ", newIdentifierLocation=" + this.newIdentifierLocation + ", entries=" + this.entries + "}";
    }
}
