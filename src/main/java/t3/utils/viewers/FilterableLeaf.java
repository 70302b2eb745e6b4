package t3.utils.viewers;

/**
 * A tree leaf that decides itself whether it is shown under the current filter.
 */
public interface FilterableLeaf {

	boolean isVisible();
}
