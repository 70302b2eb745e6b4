package t3.utils.sections;

/**
 * Tells of which kind the view of a section of the results is, by the name of its type.
 */
public abstract class SectionAdapter {

	/** The name of the view type, e.g. "LiveCursorView". */
	public abstract String getType();
}
