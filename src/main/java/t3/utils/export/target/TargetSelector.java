package t3.utils.export.target;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Chooses the MongoDB connection a job writes to, among the saved connections; the chosen one is
 * opened, and a choice of the user is reported to the listener.
 */
public class TargetSelector extends Composite {

    private final Combo combo;
    private final List<Connection2> connections;
    private final Consumer<UUID> listener;
    private OpenConnection source;

    public TargetSelector(Composite parent, String label, Consumer<UUID> listener) {
        super(parent, SWT.NONE);
        this.listener = listener;
        setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
        new Label(this, SWT.NONE).setText(label);
        combo = new Combo(this, SWT.READ_ONLY);
        combo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        connections = AppWindow.getInstance().getConnectionManager().getConnections().stream().collect(Collectors.toList());
        connections.forEach(c -> combo.add(c.getName()));
        combo.addListener(SWT.Selection, e -> {
            UUID id = connections.get(combo.getSelectionIndex()).getId();
            select(id);
            listener.accept(source == null ? null : id);
        });
    }

    /**
     * Chooses the saved connection with this id and opens it; the choice is cleared when it can't
     * be opened or no connection has the id.
     */
    public void select(UUID connectionId) {
        source = connectionId == null ? null : AppWindow.getInstance().getConnectionManager().loadConnection(connectionId, true);
        int index = -1;
        for (int i = 0; source != null && i < connections.size(); i++) {
            if (connections.get(i).getId().equals(connectionId)) index = i;
        }
        if (index < 0) {
            source = null;
            combo.deselectAll();
        } else {
            combo.select(index);
        }
    }

    /** The opened target connection; null while none is chosen. */
    public OpenConnection getSource() {
        return source;
    }
}
