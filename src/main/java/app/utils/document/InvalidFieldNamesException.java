/*
 * Gathers field names rejected for MongoDB into one exception, mapping each name to a message that
 * says what is wrong with it.
 */
package app.utils.document;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Exception raised to detect field names that are not authorized in MongoDB.
 * Contains a map from each invalid field name to the detected problem.
 *
 */
public class InvalidFieldNamesException extends RuntimeException {

	protected final Map problems = new LinkedHashMap();

	public InvalidFieldNamesException(final Collection dollarFields,
		final Collection dotFields, final Collection indexFields,
		final Collection collisionFields) {
		super("invalid field names for MongoDB");
		// A name found in several collections keeps its first map position but takes the message
		// of the last put, so index beats dot, dot beats dollar, and dollar beats collision.
		collisionFields.forEach((Consumer<String>) fieldName -> problems.put(
			fieldName, "field name collision : " + fieldName));
		dollarFields.forEach((Consumer<String>) fieldName -> problems.put(
			fieldName, "field names cannot contain '$' : " + fieldName));
		dotFields.forEach((Consumer<String>) fieldName -> problems.put(
			fieldName, "field names cannot contain '.' : " + fieldName));
		indexFields.forEach((Consumer<String>) fieldName -> problems.put(
			fieldName, "invalid array index in dot notation : " + fieldName));
	}

	public Map getProblems() {
		// Callers get a read-only view rather than a copy.
		return Collections.unmodifiableMap(problems);
	}

	@Override
	public String toString() {
		// Prints the message, a blank line, then every name with its problem.
		return String.format("%s\n\n%s",
			getMessage(), problems.toString());
	}
}
