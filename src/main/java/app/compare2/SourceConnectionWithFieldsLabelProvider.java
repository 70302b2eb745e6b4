package app.compare2;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.comparison.CollectionConfig;
import app.utils.connman.Connection3;
import t3.utils.widgets.StyledColumnLabelProvider;

class SourceConnectionWithFieldsLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;
    SourceConnectionWithFieldsLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        ComparisonDescriptor descriptor = (ComparisonDescriptor) element;
        CollectionConfig config = descriptor.getSource();
        Connection3 connection = null;
        // Last matching id wins, and with no match, null goes to collectionLabel.
        for (Connection3 candidate : owner.sourceConnections) if (Objects.equals(config.getConnectionId(), candidate.getId())) connection = candidate;
        // Unlike the database-only label, this one also includes the collection name.
        return new StyledString(Connection3.collectionLabel(connection, config.getDatabaseName(), config.getCollectionName()));

    }

}
