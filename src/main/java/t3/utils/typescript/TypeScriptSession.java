package t3.utils.typescript;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * Represents a session with the TypeScriptEngine.
 */
public class TypeScriptSession {

    /**
     * Each session gets a random script name, so many sessions can share one engine without their
     * documents colliding.
     */
    private final String scriptName = UUID.randomUUID() + ".js";
    private final LanguageService engine = LanguageService.getInstance();

    /**
     * Sessions are created only from inside this package. Each one starts with an empty script
     * registered under its own name.
     */
    TypeScriptSession() throws TypeScriptException {
        // register an empty script for this session
        engine.addScript(scriptName, "");
    }

    /**
     * Updates the content of the current TypeScript content.
     *
     * @param content the content of the current document
     * @throws TypeScriptException if an error occurs
     */
    public void updateSource (String content) throws TypeScriptException {
        engine.updateScript(scriptName, content);
    }

    /**
     * Gets a list a syntactic diagnostics.
     *
     * @return a list of diagnostics
     * @throws TypeScriptException if an error occurs
     */
    public List getSyntacticDiagnostics () throws TypeScriptException {
        return engine.getSyntacticDiagnostics(scriptName);
    }

    /**
     * Gets a list a semantic diagnostics for the current document.
     *
     * @return a list of diagnostics
     * @throws TypeScriptException if an error occurs
     */
    public List getSemanticDiagnostics () throws TypeScriptException {
        return engine.getSemanticDiagnostics(scriptName);
    }

    /**
     * Gets a list a suggestion diagnostics for the current document.
     *
     * @return a list of diagnostics
     * @throws TypeScriptException if an error occurs
     */
    public List getSuggestionDiagnostics () throws TypeScriptException {
        return engine.getSuggestionDiagnostics(scriptName);
    }

    /**
     * Gets a list of possible completions at the given position in the current document.
     *
     * @param position the position to look up completions at
     * @return the completions
     * @throws TypeScriptException if an error occurs
     */
    public CompletionInfo getCompletions (int position) throws TypeScriptException {
        return engine.getCompletions(scriptName, position);
    }

    /**
     * Gets the formatting edits for the current document at the given position.
     *
     * @param position the position to start at
     * @param keys the keys passed on to the formatter
     * @return the formatting edits
     * @throws TypeScriptException if an error occurs
     */
    public Map getFormattedEdits (int position, List keys) throws TypeScriptException {
        return engine.getFormattedEdits(scriptName, position, keys);
    }

    /**
     * Gets the range for the given start and end index in the current document.
     * @return the range as a pair
     * @throws TypeScriptException if an error occurs
     */
    public Pair getRange (int startIndex, int endIndex) throws TypeScriptException {
        return engine.getRange(scriptName, startIndex, endIndex);
    }

    /**
     * Closes the session
     * @throws TypeScriptException if an error occurs
     */
    public void close () throws TypeScriptException {
        // Running work is interrupted before the script is removed. After close, this session's
        // script name no longer exists in the engine.
        interrupt();
        engine.removeScript(scriptName);
    }

    /**
     * Interrupts the underlying GraalJs context.
     */
    public void interrupt () {
        // Does nothing when no engine is attached. A failed interruption is logged, not thrown, so
        // close still goes on to remove the script.
        if (engine != null && engine.typeScriptEngine != null) {
            try {
                engine.typeScriptEngine.interruptContext();
            } catch (Exception e) {
                Logger.error(e, "GraalJs execution interruption exception");
            }
        }
    }
}
