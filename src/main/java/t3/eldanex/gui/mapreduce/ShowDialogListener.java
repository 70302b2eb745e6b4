package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens the job's parameters dialog on the job tab's shell, reaching that
 * tab through the consumer's parent field.
 */
class ShowDialogListener extends SelectionAdapter {
    final ShowDetailsButtonConsumer consumer;

    ShowDialogListener(ShowDetailsButtonConsumer consumerP) {
        super();
        this.consumer = consumerP;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        super.widgetSelected( e );
        this.consumer.parent.showDialog( this.consumer.parent.getShell() );
    }
}
