/*
 * Wraps the functions that the JavaScript language service puts in the engine's js bindings, and
 * turns their GraalVM values into plain Java objects. Script edits go through runOnEngine and
 * return nothing. Queries go through callEngine, and each one builds its Diagnostic list,
 * CompletionInfo, details map or Pair inside that same lambda. So no Value is read outside the
 * engine's task. A single instance, made lazily, shares the engine that
 * TypeScriptEngine.getInstance returns.
 */
package t3.utils.typescript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.graalvm.polyglot.Value;

/**
 * The TypeScript language service (languageService.js) as the sessions see it: one script per
 * session, by name. Every call runs on the engine's thread through callEngine or runOnEngine.
 */
class LanguageService {

    /**
     * Made on the first getInstance call; the synchronized accessor keeps two threads from
     * creating two instances.
     */
    private static LanguageService instance;

    final TypeScriptEngine typeScriptEngine;

    private LanguageService (TypeScriptEngine typeScriptEngine) {
        this.typeScriptEngine = typeScriptEngine;
    }

    static synchronized LanguageService getInstance () {
        if (instance == null) {
            instance = new LanguageService(TypeScriptEngine.getInstance());
        }
        return instance;
    }

    void addScript (String scriptName, String content) throws TypeScriptException {
        // The function is looked up inside the task, so the bindings are read on the engine's
        // thread as well.
        typeScriptEngine.runOnEngine(() -> function("addScript").executeVoid(scriptName, content));
    }

    void updateScript (String scriptName, String content) throws TypeScriptException {
        typeScriptEngine.runOnEngine(() -> function("updateScript").executeVoid(scriptName, content));
    }

    void removeScript (String scriptName) throws TypeScriptException {
        typeScriptEngine.runOnEngine(() -> function("removeScript").executeVoid(scriptName));
    }

    List getSyntacticDiagnostics (String scriptName) throws TypeScriptException {
        // Each element of the returned list is a Diagnostic built by toDiagnostics.
        return (List) typeScriptEngine.callEngine(() -> toDiagnostics(function("getSyntacticDiagnostics").execute(scriptName)));
    }

    List getSemanticDiagnostics (String scriptName) throws TypeScriptException {
        return (List) typeScriptEngine.callEngine(() -> toDiagnostics(function("getSemanticDiagnostics").execute(scriptName)));
    }

    List getSuggestionDiagnostics (String scriptName) throws TypeScriptException {
        return (List) typeScriptEngine.callEngine(() -> toDiagnostics(function("getSuggestionDiagnostics").execute(scriptName)));
    }

    /**
     * Null where the service offers no completion.
     */
    CompletionInfo getCompletions (String scriptName, int position) throws TypeScriptException {
        return (CompletionInfo) typeScriptEngine.callEngine(() -> {
            final Value info = function("getCompletions").execute(scriptName, position);
            // Value.isNull is true for both a JavaScript null and undefined, and either one means
            // no completion here.
            if (info.isNull()) {
                return null;
            }
            final List entries = new ArrayList();
            final Value values = info.getMember("entries");
            // Entries are copied into CompletionEntry objects one by one, so the caller holds no
            // GraalVM values.
            for (long i = 0; i < values.getArraySize(); i++) {
                final Value entry = values.getArrayElement(i);
                entries.add(new CompletionEntry(entry.getMember("name").asString(),
                    entry.getMember("kind").asString(), entry.getMember("kindModifiers").asString()));
            }
            return new CompletionInfo(isTrue(info.getMember("isGlobalCompletion")),
                isTrue(info.getMember("isMemberCompletion")),
                isTrue(info.getMember("isNewIdentifierLocation")), entries);
        });
    }

    /**
     * The details of the given completion names at the position, as a map from name to
     * CompletionEntryDetails; names the service knows nothing about are left out.
     */
    Map getFormattedEdits (String scriptName, int position, List keys) throws TypeScriptException {
        return (Map) typeScriptEngine.callEngine(() -> {
            // The service answers with a JavaScript object keyed by completion name, and each of
            // its members becomes one map entry under the same key.
            final Value details = function("getCompletionDetails").execute(scriptName, position, keys.toArray());
            final Map result = new HashMap();
            for (String key : details.getMemberKeys()) {
                final Value d = details.getMember(key);
                result.put(key, new CompletionEntryDetails(d.getMember("name").asString(),
                    d.getMember("kind").asString(), d.getMember("kindModifiers").asString(),
                    toParts(d.getMember("displayParts")), toParts(d.getMember("documentation"))));
            }
            return result;
        });
    }

    /**
     * The script formatted, and where the caret ends up in it. The service's formatter breaks no
     * lines, so lines longer than maxLineLength stay as they are.
     */
    Pair getRange (String scriptName, int caret, int maxLineLength) throws TypeScriptException {
        // The Pair holds the formatted text first and the caret offset in that text second.
        return (Pair) typeScriptEngine.callEngine(() -> {
            final Value result = function("formatScript").execute(scriptName, caret);
            return new Pair(result.getMember("text").asString(), result.getMember("caret").asInt());
        });
    }

    private Value function (String name) {
        // Called only from the lambdas handed to the engine, so the Graal context is touched only
        // on the engine's thread.
        return typeScriptEngine.graalContext.getBindings("js").getMember(name);
    }

    private static boolean isTrue (Value value) {
        // getMember gives null for a missing member, so an absent or non-boolean flag counts as
        // false.
        return value != null && value.isBoolean() && value.asBoolean();
    }

    private static List toDiagnostics (Value values) {
        final List result = new ArrayList();
        for (long i = 0; i < values.getArraySize(); i++) {
            // Each diagnostic needs category, start, length and messageText. The category text is
            // mapped through Severity.fromText, and start and length are read as ints.
            final Value d = values.getArrayElement(i);
            result.add(new Diagnostic(Severity.fromText(d.getMember("category").asString()),
                d.getMember("start").asInt(), d.getMember("length").asInt(),
                d.getMember("messageText").asString()));
        }
        return result;
    }

    private static SymbolDisplayPart[] toParts (Value values) {
        // The array is sized from the JavaScript array's length narrowed to int. A part with text
        // and kind becomes one SymbolDisplayPart at the same index.
        final SymbolDisplayPart[] parts = new SymbolDisplayPart[(int) values.getArraySize()];
        for (int i = 0; i < parts.length; i++) {
            final Value part = values.getArrayElement(i);
            parts[i] = new SymbolDisplayPart(part.getMember("text").asString(), part.getMember("kind").asString());
        }
        return parts;
    }
}
