package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.widgets.GridDataBuilder;

/**
 * The masking rules of the field masking dialog, one row per data type: the type and, below it,
 * the masking method.
 */
public class RuleTable
{
    private final TableViewer viewer;
    /**
     * Told of each selection change after the onSelectionChanged consumers, so a listener that a
     * consumer sets hears of that change too.
     */
    private Consumer<SelectionChangedEvent> listener = e -> { };

    public static RuleTable create(Composite parent)
    {
        return new RuleTable(parent);
    }

    private RuleTable(Composite parent)
    {
        viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new DescriptionLabelProvider(this, new RuleTextProvider()));
    }

    public TableViewer getViewer()
    {
        return viewer;
    }

    public Control getControl()
    {
        return viewer.getControl();
    }

    /**
     * The selected rule, or null when none is selected.
     */
    public MaskingRule getSelectedRule()
    {
        return (MaskingRule) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    }

    public void selectRule(MaskingRule rule)
    {
        viewer.setSelection(new StructuredSelection(rule), true);
    }

    public void clearSelection()
    {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    /**
     * Tells the consumer of every change of the selected rule.
     */
    public void onSelectionChanged(Consumer<IStructuredSelection> consumer)
    {
        viewer.addSelectionChangedListener(e -> {
            consumer.accept((IStructuredSelection) e.getSelection());
            listener.accept(e);
        });
    }

    /**
     * Tells the listener of every selection event of the table, in place of the one set before.
     */
    public void addListener(Consumer<SelectionChangedEvent> listener)
    {
        this.listener = listener;
    }

    /**
     * The plain text of a row, which the description provider replaces for rules.
     */
    private static class RuleTextProvider extends LabelProvider implements IStyledLabelProvider
    {
        @Override
        public StyledString getStyledText(Object element)
        {
            return new StyledString(String.valueOf(element));
        }
    }
}
