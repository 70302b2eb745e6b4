package t3.utils.viewers;

/**
 * A tree node that decides itself whether it is shown under the current filter.
 */
public interface FilterableNode {

	boolean isVisible();
}
