/*
 * Column label provider whose styled text is the same right-arrow character for every row,
 * whatever element is passed in.
 */
package app.compare2;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.widgets.StyledColumnLabelProvider;

class ArrowLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;

    ArrowLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        return new StyledString("\u2192");
    }
}
