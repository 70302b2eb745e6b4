package t3.utils.model;

import java.util.LinkedHashMap;

/**
 * The definition of a saved task: the values it is stored with, as a map, tagged with the type
 * of the task.
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
public abstract class EditorModel extends LinkedHashMap<String, Object> {

	/**
	 * @return the type the definition is stored under, e.g. "DCSTask"
	 */
	public abstract String getType();
}
