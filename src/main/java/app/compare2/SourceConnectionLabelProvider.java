/*
 * Column label provider that labels each comparison row with its source database. It finds the
 * source connection by matching the row's connection id against the presenter's open source
 * connections.
 */
package app.compare2;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.comparison.CollectionConfig;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceConnectionLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;

    SourceConnectionLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        ComparisonDescriptor descriptor = (ComparisonDescriptor) element;
        CollectionConfig config = descriptor.getSource();
        OpenConnection connection = null;
        // If ids repeat, the last match wins; with no match, connection stays null and is still
        // passed to databaseLabel.
        for (OpenConnection candidate : owner.sourceConnections) if (Objects.equals(config.getConnectionId(), candidate.getId())) connection = candidate;
        return new StyledString(OpenConnection.databaseLabel(connection, config.getDatabaseName()));
    }


}
