/*
 * Lists component actions, each pairing a verb label with the component it applies to, "source" or
 * "target"; only the source side has a merge variant.
 */
package app.eldanex.gui;

public enum ComponentActionType {
	CHANGE_SOURCE("Change", "source"),
	CHANGE_MERGE_SOURCE("Change/merge", "source"),
	CHANGE_TARGET("Change", "target"),
	SELECT_SOURCE("Select", "source"),
	SELECT_TARGET("Select", "target");
	
	private String type;
	
	private String applicableComponent;

	private ComponentActionType(String type, String component) {
		this.type = type;
		this.applicableComponent = component;
	}

	public String getType() {
		return type;
	}

	public String getApplicableComponent() {
		return applicableComponent;
	}
}
