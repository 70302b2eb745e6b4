package t3.utils.an;

/**
 * Keeps the state of a view's widgets on behalf of the view (see
 * {@code app.utils.docsview.HelperProvider}).
 */
public interface StateHelper {
}
