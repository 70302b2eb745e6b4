package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.AbstractTabContent;

/**
 * The base class for all tabs of a MapReduceTab
 *
 */
public abstract class AbstractJobTab extends AbstractTabContent {

    protected CTabItem tabItem;


    /**
     * Each tab creates and owns its own CTabItem. getTitle is called here, before any subclass
     * field initializers have run.
     */
    public AbstractJobTab(ControlTabFolder parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.createDefault().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());
        tabItem = SwtUtils.createTabItem(parent, SWT.NONE);
        // No close button on the item; tabs are closed only through close().
        tabItem.setShowClose(false);
        tabItem.setControl(this);
        tabItem.setText(getTitle());
    }

    public void onActivated(boolean active) {
    }

    public void close() {
        // Disposing the item fires its dispose listeners; ParametersTab uses one to unregister
        // itself.
        tabItem.dispose();
    }
    
    public abstract String getTitle();

    @Override
    public void onActivated() {
    }
}
