/*
 * Consumer that takes a container composite, widens its grid layout by one column and appends a
 * right-aligned "Show details" push button wired to a dialog listener.
 */
package t3.eldanex.gui.mapreduce;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class ShowDetailsButtonConsumer implements Consumer
{
    final JobTab parent;

    ShowDetailsButtonConsumer(JobTab parent)
    {
        this.parent = parent;
    }

    public void addShowDetailsButton(Composite composite)
    {
        // The cast requires the container to already use a GridLayout. The column count grows by
        // one for the button, so 3 columns become 4.
        GridLayout currentLayout = (GridLayout) composite.getLayout();
        GridLayoutBuilder gridLayout = GridLayoutBuilder.from(composite).columns(currentLayout.numColumns + 1);
        composite.setLayout(gridLayout.build());

        final Button button = new Button(composite, SWT.PUSH);
        button.setText("Show details");
        button.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).build());
        button.addSelectionListener(new ShowDialogListener(this));
    }

    @Override
    public void accept(Object composite)
    {
        // Because the Consumer type is raw, accept takes Object, and anything other than a
        // Composite fails the cast.
        addShowDetailsButton((Composite) composite);
    }
}
