/*
 * Status strip made of a swappable area, a vertical separator and a size label. The swappable area
 * uses a StackLayout to show either an index-count label or a progress area; inside the progress
 * area a second StackLayout shows, beside a status icon, either an indeterminate bar with text
 * while work is in progress or a plain text row for any other status. showStatus switches to the
 * progress area, showSummary switches back to the count, and updateSummary sets the count and size
 * texts without changing which view is visible.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

import app.utils.TextUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class IndexProgressPanel{

    private Composite container;
    /**
     * Chooses countLabel or progressArea as the visible child of the container field.
     */
    private StackLayout containerLayout=new StackLayout();
    private Label countLabel;
    private Composite progressArea;
    private Label statusIcon;
    private Composite statusArea;
    /**
     * Chooses progressRow or doneRow inside statusArea.
     */
    private StackLayout statusLayout=new StackLayout();
    private Composite progressRow;
    private ProgressBar progressBar;
    private Label progressLabel;
    private Composite doneRow;
    private Label doneLabel;
    private Label sizeLabel;

    public IndexProgressPanel(Composite parent){
        // This local container is the outer section; the field of the same name is the inner stack
        // composite assigned below.
        Composite container=SwtUtils.createSection(parent,1,true,true,false,true);
        Composite content=new Composite(container,SWT.NONE);
        content.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,true).build());
        // Three columns: the stack container, the separator and the size label.
        content.setLayout(GridLayoutBuilder.createCompact().columns(3).build());

        this.container=new Composite(content,SWT.NONE);
        this.container.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true,true).build());
        this.container.setLayout(containerLayout);

        countLabel=new Label(this.container,SWT.NONE);
        countLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true,true).build());

        progressArea=new Composite(this.container,SWT.NONE);
        progressArea.setLayout(GridLayoutBuilder.createCompact().columns(3).build());
        progressArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(true,true).build());

        statusIcon=new Label(progressArea,SWT.NONE);
        statusIcon.setLayoutData(GridDataBuilder.create().build());

        statusArea=new Composite(progressArea,SWT.NONE);
        statusArea.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).span(2,1).grab(true,true).build());
        statusArea.setLayout(statusLayout);

        progressRow=new Composite(statusArea,SWT.NONE);
        progressRow.setLayout(GridLayoutBuilder.createCompact().columns(2).build());
        progressRow.setLayoutData(GridDataBuilder.create().build());
        progressBar=new ProgressBar(progressRow,SWT.INDETERMINATE);
        progressBar.setMinimum(0);
        progressBar.setLayoutData(GridDataBuilder.create().build());
        progressLabel=new Label(progressRow,SWT.NONE);
        progressLabel.setLayoutData(GridDataBuilder.create().build());

        doneRow=new Composite(statusArea,SWT.NONE);
        doneRow.setLayout(GridLayoutBuilder.createCompact().build());
        doneRow.setLayoutData(GridDataBuilder.create().build());
        doneLabel=new Label(doneRow,SWT.NONE);
        doneLabel.setLayoutData(GridDataBuilder.createBasic().build());
        doneLabel.setLayoutData(GridDataBuilder.create().build());

        // A StackLayout shows nothing until topControl is set, so the count label is made visible
        // from the start.
        showSummary();

        new Label(content,SWT.SEPARATOR|SWT.VERTICAL).setLayoutData(GridDataBuilder.create().size(-1,20).build());

        sizeLabel=new Label(content,SWT.NONE);
        sizeLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL,SWT.CENTER).grab(false,true).build());
    }

    public void showStatus(String statusText,IndexStatus status){
        // Only progressArea is checked; once it is disposed, later status calls do nothing.
        if(SwtUtils.isDisposed(progressArea))return;
        statusIcon.setImage(status.getIcon());

        // Only IN_PROGRESS shows the bar; every other status shows its text in the done row.
        if(IndexStatus.IN_PROGRESS.equals(status)){
            statusLayout.topControl=progressRow;
            progressLabel.setText(statusText);
        }else{
            statusLayout.topControl=doneRow;
            doneLabel.setText(statusText);
        }

        statusArea.layout(true,true);

        containerLayout.topControl=progressArea;
        container.layout(true,true);
    }

    public void showSummary(){
        containerLayout.topControl=countLabel;
        container.layout(true,true);
        container.getParent().layout();
    }

    public void updateSummary(Integer fulltextIndexSize,Number allindexSize){
        // Only counts above 1 are pluralized: 1 gives '1 Index', 2 gives '2 Indexes', and 0 gives
        // '0 Index'; the value must not be null, since the comparison unboxes it.
        countLabel.setText(fulltextIndexSize+(fulltextIndexSize>1?" Indexes":" Index"));

        // Relayout is needed because the formatted size can change the label's width.
        sizeLabel.setText(TextUtils.formatNumber(allindexSize));
        sizeLabel.getParent().layout(true,true);
    }
}
