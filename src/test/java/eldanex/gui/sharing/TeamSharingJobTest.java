package eldanex.gui.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bson.types.ObjectId;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.eldanex.gui.PromptCloser;
import app.query.tree.TeamSharingPanel;
import app.sharing.SharePermission;
import app.sharing.ShareTarget;
import app.sharing.folder.ManageAccessDialog;
import app.sharing.folder.ShareFolderDialog;
import app.task.ReschemaTask;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.utils.state.TabContext;

/**
 * Team sharing in the free edition: creating a shared folder (the My resources pane's Add button
 * and the connection manager's entry) and quick-sharing a resource from the sharing tree ask for
 * the upgrade and open nothing. The dialogs behind the gate open with their member tables.
 */
class TeamSharingJobTest {

    @Test
    void sharingAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> prompts = PromptCloser.closeWhile(display, () -> {
            assertEquals(Window.CANCEL, new ShareFolderDialog().createFolder("Resource pane"));
            TeamSharingPanel tree = new TeamSharingPanel(window, window.getShell(), () -> {
            });
            tree.quickShare(new ReschemaTask("Split addresses", new ReschemaJob()), "task");
            tree.dispose();
        });

        assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), prompts);
    }

    @Test
    void theSharedFolderAndAccessDialogsOpen() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> opened = PromptCloser.closeWhile(display, () -> {
            new ShareFolderDialog().open();
            new ManageAccessDialog(new ShareTarget(new ObjectId(), "Reports", SharePermission.ADMIN)).open();
        });

        assertEquals(List.of("Create Shared Folder", "Manage access for Reports"), opened);
    }
}
