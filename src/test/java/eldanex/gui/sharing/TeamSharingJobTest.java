package eldanex.gui.sharing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.query.tree.TeamSharingPanel;
import app.sharing.folder.ShareFolderDialog;
import app.task.ReschemaTask;
import t3.eldanex.gui.reschema.ReschemaJob;
import t3.utils.state.TabContext;

/**
 * Team sharing in the free edition: creating a shared folder (the My resources pane's Add button
 * and the connection manager's entry) and quick-sharing a resource from the sharing tree ask for
 * the upgrade and open nothing.
 */
class TeamSharingJobTest {

    @Test
    void sharingAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> prompts = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable closePrompts = new Runnable() {
            public void run() {
                for (Shell prompt : display.getShells()) {
                    if (!before.contains(prompt) && !prompt.isDisposed()) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closePrompts);
        assertEquals(Window.CANCEL, new ShareFolderDialog().createFolder("Resource pane"));
        TeamSharingPanel tree = new TeamSharingPanel(window, window.getShell(), () -> {
        });
        tree.quickShare(new ReschemaTask("Split addresses", new ReschemaJob()), "task");
        display.timerExec(-1, closePrompts);
        tree.dispose();

        assertEquals(List.of("Upgrade to unlock", "Upgrade to unlock"), prompts);
    }
}
