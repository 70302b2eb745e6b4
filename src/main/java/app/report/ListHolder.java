/*
 * Paragraph implementation that only keeps the untyped list reference handed to its constructor.
 */
package app.report;

import java.util.List;

class ListHolder implements Paragraph {
    public List items;

    public ListHolder(List items) {
        this.items = items;
    }
}
