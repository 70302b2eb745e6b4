/*
 * When the inspector panel's items change and its tree model has a selection, passes that item's
 * data, cast to a field node, to the delegate's onBegin; selection changes do nothing.
 */
package app.chart.view;

class ReportListener implements ModelListener
{
    final ChoiceDelegate writer;
    final InspectorPanel source;

    ReportListener(InspectorPanel panel, ChoiceDelegate delegate)
    {
        source = panel;
        writer = delegate;
    }

    @Override
    public void onSelectionChanged()
    {
    }

    @Override
    public void onItemsChanged()
    {
        if (writer != null && source.treeModel.getSelected().isPresent()) {
            writer.onBegin((t3.f.analysis.FieldNode) ((ChoiceItem) source.treeModel.getSelected().get()).getData());
        }
    }
}
