/*
 * Abstract base that joins the document label provider with the styled-label interface that styled
 * cell providers delegate to.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;

import app.utils.docsview.DocumentLabelProvider;

public abstract class StyledNodeLabelProvider extends DocumentLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
    protected StyledNodeLabelProvider() {
    }
}
