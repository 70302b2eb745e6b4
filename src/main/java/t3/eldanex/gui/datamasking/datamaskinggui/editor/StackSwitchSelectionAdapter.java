/*
 * Switches a stack layout between two pages according to the percent-subtract panel's
 * fixed-percentage button, and records the choice on the panel. A checked button shows the first
 * page; otherwise the second page is shown.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class StackSwitchSelectionAdapter extends SelectionAdapter
{
    final StackLayout stackLayout;
    final Composite firstPage, secondPage, pageHolder;
    final PercentSubtractPanel settingsPanel;

    StackSwitchSelectionAdapter(
        PercentSubtractPanel settingsPanel,
        StackLayout stackLayout,
        Composite firstPage,
        Composite secondPage,
        Composite pageHolder)
    {
        super();
        this.settingsPanel = settingsPanel;
        this.stackLayout = stackLayout;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
        this.pageHolder = pageHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        boolean setSubtractFixedPercentage = this.settingsPanel.fixedPercentageButton.getSelection();

        this.stackLayout.topControl = setSubtractFixedPercentage ? this.firstPage : this.secondPage;
        // Makes the chosen page visible at once; the layout call that follows then applies the
        // stack layout to the holder's pages.
        this.stackLayout.topControl.setVisible(true);

        this.pageHolder.layout();
        // The flag mirrors the button after the switch: for example, an unchecked button sets it
        // to false and shows the second page.
        this.settingsPanel.useSubtractFixedPercentage = setSubtractFixedPercentage;
    }
}
