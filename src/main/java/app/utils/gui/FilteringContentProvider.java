/*
 * Content provider that wraps another structured provider and narrows its elements by the owner's
 * filter text. inputChanged is passed straight to the delegate. getElements fetches the elements
 * and filters them by lowercase whitespace-separated tokens through a FilterCache of the given
 * size, whose matchers are built with FilterMatcher(true). It then hands the unfiltered and
 * filtered arrays to postProcess, which subclasses may override.
 */
package app.utils.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.FilterableItem;
import t3.utils.filter.FilterCache;
import t3.utils.filter.FilterMatcher;

/**
 * Wrapper that filters the contents and delegates to the wrapped provider
 */
@Deprecated
public class FilteringContentProvider implements IStructuredContentProvider {
    final FilterSource owner;
    private final FilterCache filterer;
    protected final IStructuredContentProvider delegate;

    public FilteringContentProvider(FilterSource owner, IStructuredContentProvider delegate) {
        this(owner, delegate, 5);
    }

    public FilteringContentProvider(FilterSource owner, IStructuredContentProvider delegate, int cacheSize) {
        this.owner = owner;
        this.delegate = Objects.requireNonNull(delegate);
        filterer = new FilterCache(cacheSize, () -> new FilterMatcher(true));
    }

    /**
     * A null or empty input gives an empty array. A missing or empty filter text gives the input
     * unchanged.
     */
    protected Object[] filterElements(Object[] elements) {
        if ((elements == null) || (elements.length == 0)) {
            return new Object[0];
        }

        if (!owner.getFilterText().isPresent()) {
            return elements;
        }

        String filterText = owner.getFilterText().get().toLowerCase();

        if (filterText.isEmpty()) {
            return elements;
        }

        List<FilterableItem> filterables = Arrays.stream(elements)
                .filter(FilterableItem.class::isInstance)
                .map(FilterableItem.class::cast)
                .collect(Collectors.toList());

        // If even one element is not a FilterableItem, the whole array is returned unfiltered
        // rather than partly filtered.
        if (filterables.size() != elements.length) {
            return elements;
        }

        // Example: the filter "  Foo foo bar" is lowercased and split into "", "foo", "foo" and
        // "bar". The empty token is dropped and the set merges the duplicate, leaving {foo, bar}.
        Set<String> filterTokens = Stream.of(filterText.split("\\s+"))
                .filter(t -> !t.isEmpty())
                .map(String::toLowerCase)
                .collect(Collectors.toSet());

        return filterer.withItems(filterables.toArray(new FilterableItem[0]))
                .matching(filterTokens)
                .toArray();
    }

    protected Object[] postProcess(final Object[] elements, final Object[] filteredElements) {
        return filteredElements;
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        delegate.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // delegate.getElements is called twice, once for the original array and once for the array
        // to filter.
        return postProcess(delegate.getElements(inputElement), filterElements(delegate.getElements(inputElement)));
    }
}
