package t3.utils.gui.dialogs;

/**
 * Mutable holder for two integer indexes, the start and end of a range.
 */
public class IndexRange
{
	public int rangeStart;
	public int rangeEnd;
}
