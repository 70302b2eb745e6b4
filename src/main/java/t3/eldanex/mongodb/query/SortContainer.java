/*
 * Holds a query's sort criteria as a vertical list of rows backed by a SortModel. It turns the
 * active entries into a sort document string and saves the model as component state. Rows come
 * from insertSort or from restored state, and the row list and the model are kept in the same
 * order, with the add row always last. Rows and the drop adapter set the drag, candidate and drop
 * rows; the paint listener draws drag feedback from them, and dropRow moves the row and resets
 * that drag state. Structural changes end in refreshLayout, which saves state, lays out again,
 * updates the tri-state root checkbox and fires both callbacks.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.Feature;
import app.utils.AppInfo;
import app.utils.TriState;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.ComponentState;
import t3.utils.state.Stateful;
import t3.utils.state.TabContext;
import t3.utils.text.StringEscapers;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * This is the composite container for the sort criteria rows
 */
public final class SortContainer  extends Composite  implements Stateful  {
    /**
     * Sort entries in the same order as the field rows in sortRows. List indexes therefore line up
     * with model indexes. readState replaces this object with the restored model.
     */
    private t3.eldanex.mongodb.ui.query.aggregation.SortModel sortModel = new t3.eldanex.mongodb.ui.query.aggregation.SortModel();
    /**
     * Row that a dragged row will be inserted above. While it is set and the callbacks allow it,
     * the paint listener draws a blue line just above it.
     */
    SortContainerRow                          dropRow;
    /**
     * Row under the pointer during a drag. It becomes dropRow when the drop adapter reports a
     * drop.
     */
    SortContainerRow                          candidateRow;
    /**
     * Row being dragged. While it is set, the paint listener frames it with a dotted rectangle.
     */
    private SortFieldRow                dragRow;
    /**
     * Holds the sort rows followed by one SortAddRow "add" row, which always stays last.
     */
    List                   sortRows       = new ArrayList<>();
    private QueryCallbacks               callbacks;
    /**
     * Stack of in-progress operation objects, fed by pushPending and consumed by popMatching. It
     * is cleared at the end of every drop.
     */
    List                pendingOps     = new ArrayList<>();
    private CheckboxField                rootButton;
    private boolean                      sortEnabled;
    private static final String          CONFIG_KEY = "SortContainer";

    /**
     * Rebuilds the container from saved tab state when Stateful.restore finds some. Otherwise it
     * builds a fresh container and initialises its state. The context keys must match the ones the
     * state constructor reads.
     */
    public static SortContainer create(Composite parent, QueryCallbacks callbacks, CheckboxField rootBtnInclude) {
        TabContext ctx = new TabContext("parent", parent, "callbacks", callbacks, "rootBtnInclude", rootBtnInclude);
        SortContainer component = (SortContainer) Stateful.restore(SortContainer.class, ctx);
        if (component==null) {
            component = new SortContainer(parent, callbacks, rootBtnInclude);
            component.initState();
        }
        return component;
    }

    private SortContainer(Composite parent, QueryCallbacks callbacks, CheckboxField rootBtnInclude) {
        super(parent, SWT.NONE);
        this.callbacks = callbacks;
        this.rootButton = rootBtnInclude;
        this.sortEnabled = AppPreferences.getInstance().isSortEnabled();
        setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).extendedMargins(0,0,5,0).spacing(0, 5).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The add row is added first, so it stays last: insertSort and readState always insert
        // just before the last index.
        SortAddRow addRow = new SortAddRow(this, this);
        addRow.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        sortRows.add(addRow);

        this.addPaintListener(evt -> {
            evt.gc.setAntialias(SWT.ON);

            if (dropRow!=null && callbacks.isDropLineVisible()) {
                evt.gc.setLineWidth(2);
                evt.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                // Maps the drop row's top edge into this container's coordinates through display
                // coordinates, so this works whatever the row's parent is. The line is raised two
                // pixels so it sits in the gap above the row.
                Rectangle bounds = dropRow.getBounds();
                Point loc = dropRow.toDisplay(0, 0);
                Point r2 = dropRow.toDisplay(bounds.width, 0);
                Point y1 = this.toControl(loc);
                Point y2 = this.toControl(r2);
                y1.y-=2;
                y2.y-=2;
                evt.gc.drawLine(y1.x,y1.y,y2.x,y2.y);
            }

            if (dragRow!=null) {
                Rectangle bounds = dragRow.getBounds();
                Point loc = dragRow.toDisplay(0,0);
                Point lowerR = dragRow.toDisplay(bounds.width,bounds.height);
                Point topLeft = this.toControl(loc);
                // The frame is pushed 3 pixels left and 1 up, clamped at 0 so it never starts
                // outside the container.
                topLeft.x = Math.max(0, topLeft.x - 3);
                topLeft.y = Math.max(0, topLeft.y - 1);
                Point lowerRight = this.toControl(lowerR);
                evt.gc.setLineWidth(1);
                evt.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                evt.gc.setLineStyle(SWT.LINE_DOT);
                evt.gc.drawRectangle(topLeft.x, topLeft.y, lowerRight.x - topLeft.x, lowerRight.y - topLeft.y);
            }
        });
        // Accepts text transfers only. On a drop the candidate row becomes the drop row before
        // dropRow moves the dragged row.
        DropTarget t = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        t.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        t.addDropListener(new SortContainerDropAdapter(this, row -> {
            dropRow = candidateRow;
            dropRow(row);
        }));
    }


    /**
     * Create a new instance based on the state data and tab context.
     * 
     * @param state The state data
     * @param ctx Information about the tab
     */
    @SuppressWarnings({"unused"})
    SortContainer(SubordinateState state, TabContext ctx) {
        // Rebuilds the widgets through the normal constructor, which creates the add row, before
        // readState inserts the restored rows ahead of it.
        this((Composite)ctx.get("parent"), (QueryCallbacks)ctx.get("callbacks"), (CheckboxField)ctx.get("rootBtnInclude"));
        readState(state);
    }

    public void addField(String field) {
        // A new field is sorted ascending and its row gets focus.
        addSort(field, true, true);
    }

    public void addSort(String field, boolean ascending, boolean setFocus) {
       insertSort(field, ascending, setFocus, true);
    }

    public void insertSort(String field, boolean ascending, boolean setFocus, final boolean notifyChanged) {
        // Nothing is added unless the visual query builder feature check passes.
        if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_QUERY_BUILDER))
            return;

        final t3.eldanex.mongodb.ui.query.aggregation.SortField entry = new t3.eldanex.mongodb.ui.query.aggregation.SortField();
        // The field name is escaped before it is stored in the model entry.
        entry.setField(StringEscapers.NAME_ESCAPER.escape(field));
        entry.setDirection(ascending ? t3.eldanex.mongodb.ui.query.aggregation.SortDirection.ASCENDING : t3.eldanex.mongodb.ui.query.aggregation.SortDirection.DESCENDING);
        sortModel.add(entry);
        final SortFieldRow sortRow = createRow(entry);
        // Example: rows [A, add]. Then size()-1 is 1, the list becomes [A, B, add], and moveAbove
        // keeps the widget order the same. The model entry was appended, so both orders still
        // agree.
        sortRows.add(sortRows.size()-1, sortRow);
        sortRow.moveAbove((Control) sortRows.get(sortRows.size()-1));
        sortRow.packRow();

        if (setFocus) {
            sortRow.requestFocus();
        }

        // With notifyChanged false, the state, layout, root button and callbacks are not refreshed
        // here.
        if (notifyChanged) {
            refreshLayout();
        }
    }

    private SortFieldRow createRow(t3.eldanex.mongodb.ui.query.aggregation.SortField sortModel) {
        return new SortFieldRow(this, this, sortModel);
    }

    public void removeRow(SortFieldRow row) {
        sortRows.remove(row);
        sortModel.remove(row.getModel());
        refreshLayout();
    }
    
    public void refreshLayout() {
        // State is saved first, then layout is redone, then the root checkbox is updated.
        // Structural and value notifications go out last, once everything is consistent.
        onStateChanged();
        layout(true, true);
        updateRootButton();
        callbacks.notifyStructureChanged();
        callbacks.notifyChanged();
    }

    /**
     * Moves the dragged row above dropRow in the list, the model and the widget order. Example:
     * rows [A, B, C, add], drag C onto A. Removing C gives [A, B, add], A is at index 0, and the
     * result is [C, A, B, add]. Dropping A on the add row gives [B, C, A, add]; the model insert
     * at index 2 then puts A at its end.
     */
    public void dropRow(SortFieldRow dragRow) {
        try {
            if (dragRow==null||dropRow==null) return;
            if (dragRow==dropRow) return;
    
            sortRows.remove(dragRow);
            sortModel.remove(dragRow.getModel());
            
            // The index is taken after the removal, so it is correct for both the list and the
            // model. That works because model entries match field rows one to one and the add row
            // is last.
            int index = sortRows.indexOf(dropRow);
            sortRows.add(index, dragRow);
            sortModel.insert(index, dragRow.getModel());
            dragRow.moveAbove(dropRow);
            refreshLayout();
        } catch (Exception ex) {
            Logger.error(ex);
        } finally {
            // The finally block runs on every path, including early returns and failures. It
            // resets all drag state and repaints so the drop line and dotted frame disappear.
            dropRow = null;
            candidateRow = null;
            this.dragRow = null;
            pendingOps.clear();
            redraw();
            update();
        }
    }

    /**
     * Returns true when the stack is empty, or when o is on top; in that case o is popped.
     * Otherwise it removes the first occurrence of o, if any, and returns false. Example: with [x,
     * y], popMatching(y) gives true and leaves [x]. Then popMatching(z) gives false and leaves [x]
     * unchanged.
     */
    boolean popMatching(Object o) {
        if (pendingOps.isEmpty())
            return true;

        if (pendingOps.get(pendingOps.size()-1)==o) {
            pendingOps.remove(pendingOps.size()-1);
            return true;
        }
        else {
            pendingOps.remove(o);
            return false;
        }
    }

    /**
     * Offers the current field names in every sort row, after the sample documents changed.
     */
    public void refreshFields() {
        for (Object row : sortRows) {
            if (row instanceof SortFieldRow) ((SortFieldRow) row).refreshFields();
        }
    }

    public void packRows() {
        // Every row is packed, including the add row.
        for (SortContainerRow toolbar : (List<SortContainerRow>) sortRows) toolbar.packRow();
    }


    /**
     * True when no model entry is active, including when there are no entries at all.
     */
    public boolean isEmpty() {
        for (t3.eldanex.mongodb.ui.query.aggregation.SortField e : sortModel.getEntries()) {
            if (e.isActive()) {
                return false;
            }
        }
        
        return true;
    }
    
    void clear() {
        sortModel.clearEntries();
        // Removes and disposes rows from the front until only the add row is left.
        while (sortRows.size()>1) {
            ((SortFieldRow)sortRows.remove(0)).dispose();
        }
        // Only the state is recorded; there is no relayout and no callback notification.
        onStateChanged();
    }
    
    public void setAllEnabled(boolean enabled) {
        // The add row's included flag is set too, while only field rows update their model entry's
        // active flag.
        for (SortContainerRow a : (List<SortContainerRow>) sortRows) {
            a.setIncluded(enabled);
            if (a instanceof SortFieldRow) {
                ((SortFieldRow)a).getModel().setActive(enabled);
            }
        }
    }

    public void updateRootButton() {
        boolean any = sortModel.isAnyEnabled();
        boolean all = sortModel.isAllEnabled();
        TriState state = TriState.FALSE;
        // The all-enabled check comes before the any-enabled check. This gives TRUE when every
        // entry is enabled, MIDDLE when only some are, and FALSE otherwise.
        if (all) {
            state = TriState.TRUE;
        } else if (any) {
            state = TriState.MIDDLE;
        }
        rootButton.setState(state);
    }
    
    public String toQueryString() {
        StringBuilder buf = new StringBuilder();

        // No active entries give "{}".
        if (isEmpty()) return "{}";
        
        buf.append("{ ");
        boolean first = true;
        
        // Rows are visited in display order, and only non-empty active rows contribute. Fragments
        // f1 and f2 produce "{ f1, f2 }".
        for (SortContainerRow row : (List<SortContainerRow>) sortRows) {
            if (!row.isEmpty() && row.isActive()) {
                if (first)
                    first=false;
                else
                    buf.append(", ");
                buf.append(row.toQueryString());
            }
        }
        
        buf.append(" }");

        return buf.toString();
    }

    public QueryCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCandidateRow(SortContainerRow currentRow) {
        this.candidateRow = currentRow;
    }

    public void setDropRow(SortContainerRow dropRow) {
        this.dropRow = dropRow;
    }

    public SortContainerRow getDropRow() {
        return dropRow;
    }

    /**
     * Add a pending operation object. This is used to keep information about in-progress
     * operations such as drag-and-drop operations. 
     * 
     * @param data The operation data
     */
    public void pushPending(Object data) {
        // Pushes onto the top of the stack that popMatching checks.
        pendingOps.add(data);
    }

    public void clearPending() {
        pendingOps.clear();
    }

    /**
     * Set the drag row being moved
     * 
     * @param row The row that is being moved with a drag-n-drop operation
     */
    public void setDragRow(SortFieldRow row) {
        this.dragRow = row;
    }

    public List getRows() {
        return sortRows;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    public void setSortEnabled(boolean enabled) {
        this.sortEnabled = enabled;
    }

    /**
     * Return the subordinate state key
     */
    public static String getSubordinateStateKey() {
        return "sort";
    }

    /**
     * Return the state of the class
     * 
     * @return The state date
     */
    public final SubordinateState getState() {
        SubordinateState state = new SubordinateState();
        writeState(state);
        return state;
    }

    /**
     * Write the state of this class to the map provided
     * 
     * @param state The state data
     */
    private void writeState(SubordinateState state) {
        // Only the model is stored; readState rebuilds the rows from it.
        Map model = sortModel.toMap();
        state.put("sortState", model);
    }

    /**
     * Read state information from the state data provided
     * 
     * @param state The state data
     */
    private void readState(SubordinateState state) {
        // Runs after the constructor has created the add row. Each restored entry gets a row
        // inserted just before the add row, with its enabled state applied.
        if (state.get("sortState")!=null) {
            Map map = (Map)state.get("sortState");
            sortModel = t3.eldanex.mongodb.ui.query.aggregation.SortModel.fromMap(map);
            for (t3.eldanex.mongodb.ui.query.aggregation.SortField entry : sortModel.getEntries()) {
                SortFieldRow sortRow = new SortFieldRow(this, this, entry);
                sortRow.updateEnabledState();
                sortRows.add(sortRows.size()-1, sortRow);
            }
        }
        // New rows are created after the add row as children, so the add row is moved below the
        // last field row. Example: [S1, S2, add] moves add below S2.
        if (sortRows.size()>1) {
            ((SortAddRow)sortRows.get(sortRows.size()-1)).moveBelow((Control)sortRows.get(sortRows.size()-2));
        }
        // refreshLayout saves the restored state, lays out, updates the root checkbox and notifies
        // the callbacks.
        refreshLayout();
    }
    
    @Override
    public ComponentState saveState() {
        return getState();
    }

}
