/*
 * First wizard page, offering a choice between working on one collection and merging two. The
 * choice is shown as a pair of radio buttons whose listeners receive this page.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs2.AbstractWizardPage;

public class StartPage extends AbstractWizardPage
{
    /**
     * Starts as true, so isSingle reports single-collection mode before either radio button is
     * selected.
     */
    boolean single = true;

    public StartPage()
    {
        super("Start");
    }

    @Override
    protected void createPageContent(Composite parent)
    {
        Button btnSingleCollection = new Button(parent, SWT.RADIO);
        btnSingleCollection.setText("Single collection");
        btnSingleCollection.addSelectionListener(new SingleCollectionListener(this));

        Button btnMergeTwoCollections = new Button(parent, SWT.RADIO);
        btnMergeTwoCollections.setText("Merge two collections");
        btnMergeTwoCollections.addSelectionListener(new MergeTwoCollectionsListener(this));
    }

    public boolean isSingle()
    {
        return single;
    }
}
