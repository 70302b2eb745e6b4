package t3.eldanex.gui.migration;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.sqlexport.MigrationOptions;
import app.utils.sqlexport.mongomappings.SqlRecordSession;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Shows the log messages of a SQL record session (time, type, place and text) below a line that
 * counts them and tells how long the run took. The count listener is told the number of messages
 * each time they are shown.
 */
class SessionLogPanel extends Composite {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Label summary;
    private final TableViewer viewer;
    private SqlRecordSession session;
    private Supplier<MigrationOptions> statistics;
    private LongConsumer countListener;

    SessionLogPanel(Composite parent, int style) {
        super(parent, style);
        setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        summary = new Label(this, SWT.NONE);
        summary.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        viewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.create().grab(true, true).build());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        addColumn("Time", 140, m -> TIME.format(m.getTimestamp()));
        addColumn("Type", 70, m -> m.getType().name());
        addColumn("Field", 160, m -> m.getPath());
        addColumn("Table", 120, m -> m.getTable());
        addColumn("Message", 400, m -> m.getMessage());
    }

    private void addColumn(String title, int width, java.util.function.Function<SqlRecordSession.Log.Message, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String value = text.apply((SqlRecordSession.Log.Message) element);
                return value == null ? "" : value;
            }
        });
    }

    /**
     * Shows the session's messages; the supplier gives the run's statistics for the summary line.
     */
    void setSession(SqlRecordSession session, Supplier<MigrationOptions> statistics) {
        this.session = session;
        this.statistics = statistics;
        refresh(true);
    }

    void setCountListener(LongConsumer countListener) {
        this.countListener = countListener;
    }

    /**
     * Shows the messages logged so far. Unless forced, an unchanged message count shows nothing
     * new and the table is kept as it is.
     */
    void refresh(boolean force) {
        if (session == null) {
            return;
        }
        SqlRecordSession.Log log = session.getLog();
        List<SqlRecordSession.Log.Message> messages;
        synchronized (log) {
            messages = new ArrayList<>(log.getMessages());
        }
        if (force || viewer.getTable().getItemCount() != messages.size()) {
            viewer.setInput(messages);
        }
        MigrationOptions stats = statistics == null ? null : statistics.get();
        String took = stats == null || stats.getTimeout() == null ? "" : ", run took " + stats.getTimeout().toMillis() + " ms";
        summary.setText(log.getTotalCount() + " messages, " + log.getWarningCount() + " warnings" + took);
        layout(true, true);
        if (countListener != null) {
            countListener.accept(log.getTotalCount());
        }
    }
}
