package t3.utils.export;

/**
 * Shows the rows of a documents grid elsewhere; the grid tells it when its rows change.
 */
public interface ComparePresenter {

    /** The grid's rows changed; shows them anew. */
    void refresh();
}
