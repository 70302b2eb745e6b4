/*
 * Converts JSON-style backslash escapes back into characters in one left-to-right pass, copying
 * every other character unchanged and throwing, with the backslash's position, at any escape it
 * cannot read.
 */
package t3.utils.text;

import t3.utils.json.JsonParseException2;

/**
 * Turns the escapes of a JSON string (\n, \", \\, \u0041 ...) back into the characters they stand
 * for.
 */
public class StringUnescaper {

	/**
	 * @throws JsonParseException2 at an unknown or cut-off escape
	 */
	public String unescape(String text) throws JsonParseException2 {
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\') {
				result.append(c);
				continue;
			}
			// Moves past the backslash; a lone backslash at the end throws, with i - 1 pointing at
			// that backslash.
			if (++i >= text.length()) {
				throw new JsonParseException2("Escape at the end of the text", text, i - 1, null);
			}
			char e = text.charAt(i);
			switch (e) {
				case '"': case '\\': case '/': case '\'': result.append(e); break;
				case 'b': result.append('\b'); break;
				case 'f': result.append('\f'); break;
				case 'n': result.append('\n'); break;
				case 'r': result.append('\r'); break;
				case 't': result.append('\t'); break;
				case 'u':
					if (i + 4 >= text.length()) {
						throw new JsonParseException2("Incomplete unicode escape", text, i - 1, null);
					}
					try {
						result.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
					} catch (NumberFormatException ex) {
						throw new JsonParseException2("Invalid unicode escape", text, i - 1, ex);
					}
					// Skips the digits; the loop's own i++ then steps past the last one.
					i += 4;
					break;
				default:
					throw new JsonParseException2("Invalid escape \\" + e, text, i - 1, null);
			}
		}
		return result.toString();
	}
}
