/*
 * Checks a function name for a JFace input dialog: null means valid, otherwise an error message is
 * returned.
 */
package t3.utils.widgets;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

public class FunctionNameValidator implements IInputValidator {
/**
 * An underscore or ASCII letter, then letters, digits or underscores; "_a1" matches, "1a" and
 * "a-b" do not.
 */
static Pattern namePattern = Pattern.compile("^[_a-zA-Z][_a-zA-Z0-9]*$");
@Override
public String isValid(String name) {
	if (name.isEmpty()) {
		return "Function name cannot be empty...";
	}
	if (namePattern.matcher(name).matches()) return null;
	return "The function name \"" + name + "\" is invalid...";
}
}
