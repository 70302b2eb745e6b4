/*
 * Holder whose final fields pair a name and a type string with a list of options.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

class NamedOptions {

	final String name;
	final String type;
	final List options;

	public NamedOptions(final String name, final String type, final List options) {
		this.name = name;
		this.type = type;
		this.options = options;
	}

}
