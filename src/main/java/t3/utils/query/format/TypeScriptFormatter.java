/*
 * Formats script text with a TypeScript session and maps a caret position into the result. The
 * session is created on first need and kept; if creating it fails, it stays null and creation is
 * retried on the next call. format returns null when there is no session or the session throws,
 * and callers treat null as failure.
 */
package t3.utils.query.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.preferences.AppPreferences;
import t3.utils.typescript.TypeScriptEngine;
import t3.utils.typescript.TypeScriptException;
import t3.utils.typescript.TypeScriptSession;

public class TypeScriptFormatter {
	
	private TypeScriptSession context;

	public TypeScriptFormatter() {
		getContext();
	}

	private TypeScriptSession getContext() {
		if (context == null) {
			TypeScriptEngine engineHolder = TypeScriptEngine.getInstance();
			try {
				context = engineHolder.createSession();
			} catch (TypeScriptException e) {
				// no session: format() returns null
			}

		}
		return context;
	}

	public Pair<String, Integer> format(String script, Integer caretPosition) {
		TypeScriptSession context = getContext();
		if (context == null) {
			 return null; 
		}	
		
		try {
			// The trailing space added here is removed again below.
			context.updateSource(script + " ");
			
			int maxLineLength = AppPreferences.getInstance().getMaxLineLength();
			Pair<String, Integer> result = context.getRange(caretPosition, maxLineLength);
			String formattedScript = result.getFirst();
			int formattedCaretPosition = result.getSecond();

			if (formattedScript.endsWith(" ")) {
				// If the caret sits after that space, it moves onto the real end: "a = 1 " with
				// caret 6 becomes "a = 1" with caret 5.
				if (formattedCaretPosition == formattedScript.length()) {
					formattedCaretPosition--;
				}
				formattedScript = formattedScript.substring(0, formattedScript.length() - 1);
			}

			// keep the caret in front of a \r\n pair instead of between its characters
			if (formattedCaretPosition > 0 && formattedCaretPosition < formattedScript.length() &&
					formattedScript.charAt(formattedCaretPosition - 1) == '\r' && formattedScript.charAt(formattedCaretPosition) == '\n') {
				formattedCaretPosition--;
			}
			return new Pair<String, Integer>(formattedScript, formattedCaretPosition);

		} catch (TypeScriptException e) {
			Logger.error(e, "Exception while formatting code with TypeScript");
			return null; 
		}
	}
	
}
