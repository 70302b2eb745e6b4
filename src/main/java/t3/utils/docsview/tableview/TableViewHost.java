package t3.utils.docsview.tableview;

/**
 * Makes, shows and disposes the panels that show values of type V, one panel per value.
 *
 * @param <P> the panel type
 * @param <V> the type of the values shown
 */
public interface TableViewHost<P, V> {

    P createPanel(V value);

    /**
     * Shows the panel if it shows the value.
     *
     * @return whether the panel was shown
     */
    boolean revealIfMatches(P panel, V value);

    void disposePanel(P panel);

    /**
     * Shows the panel and hides all others.
     */
    void showOnly(P panel);
}
