package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The controller behind a {@link FindQueryDialog}: it holds the items to search, the search text,
 * the matching results and the selected one, and tells the dialog's listeners when they change.
 * Every notice goes through the dialog's executor, which drops it once the dialog is gone.
 */
public class FindQueryController {

    /** Told when the list of matching items changes. */
    interface ResultsListener {
        void resultsChanged(List results);
    }

    /** Told when the selected item changes. */
    interface SelectionListener {
        void selectionChanged(Object selected);
    }

    private final String labelText;
    private final Supplier<List> source;
    private final Function<Object, String> formatter;
    private final Consumer<Object> onConfirm;

    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<ResultsListener> resultsListeners = new ArrayList<>();
    private final List<SelectionListener> selectionListeners = new ArrayList<>();

    private Consumer asyncExecutor = r -> ((Runnable) r).run();
    private List items = new ArrayList();
    private String searchText = "";
    private Object selected;

    /**
     * @param labelText the title the dialog shows over the results
     * @param source    reads the items to search; read again on each {@link #refresh()}
     * @param formatter the full text of an item: what is searched and what the preview shows
     * @param onConfirm takes the item the user picks
     */
    public FindQueryController(String labelText, Supplier<List> source, Function<Object, String> formatter, Consumer<Object> onConfirm) {
        this.labelText = labelText;
        this.source = source;
        this.formatter = formatter;
        this.onConfirm = onConfirm;
    }

    /** Reads the items to search again. */
    public void refresh() {
        items = new ArrayList(source.get());
    }

    public void setAsyncExecutor(Consumer asyncExecutor) {
        this.asyncExecutor = asyncExecutor;
    }

    void addListener(CloseCallback listener) {
        closeCallbacks.add(listener);
    }

    void addListener(ResultsListener listener) {
        resultsListeners.add(listener);
    }

    void addListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public String getLabelText() {
        return labelText;
    }

    public String getSearchText() {
        return searchText;
    }

    /** Takes the new search text and shows the items that match it. */
    public void updateSearchText(String text) {
        searchText = text;
        loadResults();
    }

    /**
     * Finds the items whose text holds the search text (any case; an empty text matches all) and
     * hands them to the results listeners.
     */
    public void loadResults() {
        String needle = searchText.toLowerCase(Locale.ROOT);
        List results = new ArrayList();
        for (Object item : items) {
            if (toText(item).toLowerCase(Locale.ROOT).contains(needle)) {
                results.add(item);
            }
        }
        asyncExecutor.accept((Runnable) () -> resultsListeners.forEach(l -> l.resultsChanged(results)));
    }

    public Object getSelectedItem() {
        return selected;
    }

    public void setSelected(Object item) {
        selected = item;
        asyncExecutor.accept((Runnable) () -> selectionListeners.forEach(l -> l.selectionChanged(item)));
    }

    public String toText(Object item) {
        return formatter.apply(item);
    }

    /** The text of an item's row (the dialog puts it on one line). */
    public String toRowText(Object item) {
        return toText(item);
    }

    /** Hands the selected item over and closes the dialog. */
    public void confirmSelection() {
        if (selected != null) {
            onConfirm.accept(selected);
            close();
        }
    }

    /** Closes the dialog; its listeners are dropped with it. */
    public void close() {
        List<CloseCallback> callbacks = new ArrayList<>(closeCallbacks);
        closeCallbacks.clear();
        resultsListeners.clear();
        selectionListeners.clear();
        asyncExecutor.accept((Runnable) () -> callbacks.forEach(CloseCallback::close));
    }
}
