/*
 * Three table-drop choices, each with display text that toString returns and fromDescription maps
 * back to the constant.
 */
package app.utils.sqlexport.mongomappings;

import com.google.common.base.Strings;

public enum DropOption {
	NO_DROP("Do not drop"),
	DROP("Drop"),
	DROP_CASCADE("Drop and Cascade");

	private final String description;
	
	private  DropOption(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Null or empty text, or text that matches no description exactly, yields null.
	 */
	public static DropOption fromDescription(String desc) {
		if (! Strings.isNullOrEmpty(desc)) {
			for(DropOption next : DropOption.values()) {
				if (next.description.equals(desc)) {
					return next;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		return this.description;
	}
}
