package app.utils.docsview;

/**
 * The kind of change to an element (a node) of the documents a view shows, as told to
 * {@link ResultsListener#onElementEvent}.
 */
public enum ElementEvent {
}
