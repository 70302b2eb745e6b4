package app.utils.gui;

import java.util.Optional;

/**
 * What a {@link FilteringContentProvider} filters by: the text the user typed into the filter
 * field, empty while there is none.
 */
public interface FilterSource {

    Optional<String> getFilterText();
}
