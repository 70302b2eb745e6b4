/*
 * Column label provider that shows the source connection name stored in each row's descriptor
 * config, without looking up any open connection.
 */
package app.compare2;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;
    SourceLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        return new StyledString(((ComparisonDescriptor) element).getSource().getConnectionName());
    }
}
