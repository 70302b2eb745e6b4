/*
 * Column label provider that names the source collection as well as its database. It finds the
 * source connection by matching the row's connection id among the presenter's open source
 * connections and builds a collection label.
 */
package app.compare2;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.comparison.CollectionConfig;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceConnectionWithFieldsLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;
    SourceConnectionWithFieldsLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        ComparisonDescriptor descriptor = (ComparisonDescriptor) element;
        CollectionConfig config = descriptor.getSource();
        OpenConnection connection = null;
        // Every connection is scanned and the last id match is kept; if none matches, null goes to
        // collectionLabel.
        for (OpenConnection candidate : owner.sourceConnections) if (Objects.equals(config.getConnectionId(), candidate.getId())) connection = candidate;
        return new StyledString(OpenConnection.collectionLabel(connection, config.getDatabaseName(), config.getCollectionName()));

    }

}
