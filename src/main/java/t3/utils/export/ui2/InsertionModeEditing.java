/*
 * Lets a user choose an import source's insertion mode from a list in the source table. The base
 * class's generic option hooks are routed to typed helpers: every InsertionMode value is offered
 * for each row, labeled with its long description, and a pick is written to the source, the row
 * refreshed and the table's onUpdate run.
 */
package t3.utils.export.ui2;

class InsertionModeEditing extends t3.utils.widgets.BaseEditingSupport {

    final SourceTable table;

    public InsertionModeEditing(SourceTable table) {
        super(table.viewer);
        this.table = table;
    }

    protected String labelOf(t3.utils.export.InsertionMode value) {
        return value.toLongDescription();
    }

    protected t3.utils.export.InsertionMode modeOf(Object element) {
        return ((ImportSource) element).getInsertionMode();
    }

    protected void setMode(Object element, t3.utils.export.InsertionMode mode) {
        ((ImportSource) element).setInsertionMode(mode);
        table.viewer.update(element, null);
        table.onUpdate.run();
    }

    protected t3.utils.export.InsertionMode[] getModes(Object element) {
        return t3.utils.export.InsertionMode.values();
    }

    @Override
    protected Object[] getOptions(Object element) {
        return getModes(element);
    }

    @Override
    protected void setSelectedOption(Object element, Object value) {
        setMode(element, (t3.utils.export.InsertionMode) value);
    }

    @Override
    protected Object getSelectedOption(Object element) {
        return modeOf(element);
    }

    @Override
    protected String getLabel(Object element) {
        // Here the element is an option from getOptions, not a table row, so it is cast to
        // InsertionMode rather than ImportSource.
        return labelOf((t3.utils.export.InsertionMode) element);
    }
}
