/*
 * Row with a title label and a path area holding a server icon, the current path and a Choose
 * button. Pressing Choose runs the schema selection action, lets the user pick a connection and,
 * on a pick, updates the shown path and passes the connection to connectionAction, all through
 * ChooseServerListener.
 */
package t3.utils.export.ui3;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ServerChooserComposite extends Composite {
    public ServerChooserComposite(Composite parent, int style, String title, String currentPath, Runnable schemaSelectionAction, Consumer connectionAction) {
        super(parent, style);
        build(title,currentPath, schemaSelectionAction, connectionAction);
    }

    private void build(String title, String currentPath, Runnable schemaSelectionAction, Consumer connectionAction) {
        // Two columns: the title on the left and the path area grabbing the remaining width.
        setLayout(GridLayoutBuilder.create().columns(2).build());
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Label channelLabel = new Label(this, SWT.NONE);
        channelLabel.setText(title);
        Composite pathComposite = new Composite(this, SWT.NONE);
        // Three columns hold the icon, the path label and the button.
        pathComposite.setLayout(GridLayoutBuilder.create().margins(5, 5).columns(3).build());

        pathComposite.setLayoutData(GridDataBuilder.createBasic().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Label clientIcon = new Label(pathComposite, SWT.NONE);
        clientIcon.setImage(ImageRegistry.getImage(IconName.Server));
        // A CLabel shows the path; the listener rewrites its text after each successful choice.
        CLabel pathLabel = new CLabel(pathComposite, SWT.NONE);
        pathLabel.setLayoutData(GridDataBuilder.createBasic().span(0, 2).grab(true, false).build());
        pathLabel.setText(currentPath);
        Button chooseServer = new Button(pathComposite, SWT.PUSH);
        chooseServer.setLayoutData(GridDataBuilder.create().grab(false, false).build());
        chooseServer.setText("Choose");
        // The listener gets the path label so it can update it directly after a pick.
        chooseServer.addSelectionListener(new ChooseServerListener(this, schemaSelectionAction,
                pathLabel, connectionAction));
    }
}
