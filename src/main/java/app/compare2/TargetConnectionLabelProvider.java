/*
 * Column label provider that shows the target database for each row. It matches the row's target
 * connection id against the presenter's open target connections, in the same way the source
 * database column does.
 */
package app.compare2;

import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;

import t3.compare.compare2.model.ComparisonDescriptor;
import app.comparison.CollectionConfig;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.StyledColumnLabelProvider;

class TargetConnectionLabelProvider extends StyledColumnLabelProvider {

    final ComparePresenter owner;

    TargetConnectionLabelProvider(ComparePresenter owner) {
        this.owner = owner;
    }

    public StyledString getStyledText(Object element) {
        ComparisonDescriptor descriptor = (ComparisonDescriptor) element;
        CollectionConfig config = descriptor.getTarget();
        OpenConnection connection = null;
        // The last matching id wins; when nothing matches, a null connection is handed to
        // databaseLabel together with the database name.
        for (OpenConnection candidate: owner.targetConnections) 	if (Objects.equals(config.getConnectionId(), candidate.getId())) connection = candidate;
        return new StyledString(OpenConnection.databaseLabel(connection, config.getDatabaseName()));
    }

}
