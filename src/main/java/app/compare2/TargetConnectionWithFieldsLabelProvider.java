/*
 * Gives the styled text of the target cell of a comparison pair. It looks up the pair's target
 * connection by id among the owner's target connections and builds the label from that connection
 * plus the database and collection names.
 */
package app.compare2;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.comparison.CollectionConfig;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.StyledColumnLabelProvider;

/**
 * The target collection of a pair, as {@link SourceConnectionWithFieldsLabelProvider} shows the
 * source one.
 */
class TargetConnectionWithFieldsLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;
    TargetConnectionWithFieldsLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        ComparisonDescriptor descriptor = (ComparisonDescriptor) element;
        CollectionConfig config = descriptor.getTarget();
        OpenConnection connection = null;
        // The last connection with a matching id wins; when none matches, connection stays null
        // and is passed on as null.
        for (OpenConnection candidate : owner.targetConnections) if (Objects.equals(config.getConnectionId(), candidate.getId())) connection = candidate;
        return new StyledString(OpenConnection.collectionLabel(connection, config.getDatabaseName(), config.getCollectionName()));
    }
}
