/*
 * Tests the users dialog, the copy users dialog and the copy password dialog on a parent shell,
 * with an in-memory MongoServer on a local port behind the connection. Each test opens its dialog
 * without blocking and first schedules a repeating display timer that records the title of each
 * new shell and closes it or answers it. The test then cancels the timer and checks the recorded
 * titles and the widget state. start must run before each test so that the server and the parent
 * shell exist, and stop disposes the shell before shutting the server.
 */
package t3.eldanex.gui.roles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.auth.AuthManager;
import t3.utils.permission.Account;
import t3.utils.permission.Role;

/**
 * The users dialog reads the users of a database with usersInfo; copying users checks them against
 * the target database and asks for their passwords. The in-memory server refuses the user
 * commands, and the dialogs show the refusal. Continue in the copy password dialog waits for the
 * passwords of the chosen mode. Each user of the copy keeps its own roles choice.
 */
class UserRolesDialogTest {

    private MongoServer server;
    private OpenConnection connection;
    private Shell parent;
    /**
     * Titles of the shells the timers saw, in the order seen. It is one list per test because
     * JUnit 5 makes a new instance for each test method by default.
     */
    private final List<String> prompts = new ArrayList<>();

    @BeforeEach
    void start() {
        server = new MongoServer(new MemoryBackend());
        // The port comes from the returned address, so the connection below points at whichever
        // port the server got.
        InetSocketAddress address = server.bind();
        Connection2 config = new Connection2();
        config.setHostAndPort("127.0.0.1", String.valueOf(address.getPort()));
        connection = new OpenConnection(config);
        parent = new Shell(Display.getDefault());
    }

    @AfterEach
    void stop() {
        // Disposing the parent also disposes any dialog still open on it, before the server goes
        // away.
        parent.dispose();
        server.shutdown();
    }

    /** Closes each prompt that opens from now until the returned timer is cancelled. */
    private Runnable closePrompts(Display display) {
        // Shells that were open before the timer started are never recorded or closed.
        List<Shell> before = List.of(display.getShells());
        Runnable close = new Runnable() {
            public void run() {
                // Rescheduling first keeps the timer firing every 200 ms until timerExec(-1,
                // close) cancels it, even if closing a prompt opens another.
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    // The dialog under test has the parent shell as its parent, so it is skipped,
                    // while prompts opened over that dialog are closed.
                    if (!before.contains(prompt) && !prompt.isDisposed() && prompt.getParent() != parent) {
                        prompts.add(prompt.getText());
                        prompt.close();
                    }
                }
            }
        };
        display.timerExec(200, close);
        return close;
    }

    private UserRolesDialog openDialog(Display display) {
        UserRolesDialog dialog = new UserRolesDialog(parent, connection, "shop", new AuthManager());
        dialog.setBlockOnOpen(false);
        // The timer is scheduled before open() because the refusal prompt opens inside open() and
        // runs its own modal loop, and only a timer fires there. That is why prompts already holds
        // "Users" when open() returns.
        Runnable close = closePrompts(display);
        dialog.open();
        // A negative delay cancels the scheduled runnable in SWT.
        display.timerExec(-1, close);
        return dialog;
    }

    @Test
    void theUserListShowsTheServersRefusal() {
        Display display = Display.getDefault();
        UserRolesDialog dialog = openDialog(display);

        // Exactly one prompt was shown, and no user row was added after the refusal.
        assertEquals(List.of("Users"), prompts);
        assertEquals(0, dialog.table.getItemCount());
        dialog.close();
    }

    /** Types a password into the copy password dialog and continues; other prompts are closed. */
    private Runnable answerPrompts(Display display) {
        List<Shell> before = List.of(display.getShells());
        Runnable answer = new Runnable() {
            public void run() {
                display.timerExec(200, this);
                for (Shell prompt : display.getShells()) {
                    // Unlike closePrompts, this timer does not skip the dialog under test; it
                    // skips shells that are not visible yet.
                    if (before.contains(prompt) || prompt.isDisposed() || !prompt.isVisible()) {
                        continue;
                    }
                    prompts.add(prompt.getText());
                    if (prompt.getText().startsWith("Create password")) {
                        fill(prompt);
                    } else if (!prompt.getText().startsWith("Copy Users to")) {
                        prompt.close();
                    }
                }
            }
        };
        display.timerExec(200, answer);
        return answer;
    }

    private static void fill(Composite composite) {
        for (Control child : composite.getChildren()) {
            // Each enabled Text met before the Continue button gets "secret", so disabled fields
            // keep their content.
            if (child instanceof Text && child.getEnabled()) {
                ((Text) child).setText("secret");
            } else if (child instanceof Button && "Continue".equals(((Button) child).getText())) {
                ((Button) child).notifyListeners(SWT.Selection, new Event());
                // This return ends only the current composite. A caller further up goes on with
                // its remaining children.
                return;
            } else if (child instanceof Composite) {
                fill((Composite) child);
            }
        }
    }

    @Test
    void copiedUsersAreCheckedForMissingRolesAndGetAPassword() {
        Display display = Display.getDefault();
        Account alice = new Account("alice", "shop");
        alice.addRole(new Role("reader", "shop"));
        // Alice is copied from "shop" to "archive", a database with no roles.
        CopyUsersDialog copy = new CopyUsersDialog(parent, new AuthManager(), connection, "archive", List.of(alice));
        copy.setBlockOnOpen(false);
        // Scheduled before open() because the usersInfo check already prompts while the dialog
        // opens.
        Runnable answer = answerPrompts(display);
        copy.open();
        // The target has no role "reader": the user is flagged until its roles are left out.
        assertEquals("alice  (!)", copy.userList.getItem(0));
        copy.userList.select(0);
        // A programmatic select does not fire Selection in SWT, so the event is sent by hand to
        // run the dialog's handler.
        copy.userList.notifyListeners(SWT.Selection, new Event());
        assertTrue(copy.selectedUser.hasNonExistingRoleError());
        copy.rolesCheck.setSelection(false);
        copy.rolesCheck.notifyListeners(SWT.Selection, new Event());
        // refresh redraws the list labels, which drops the "(!)" marker now that the roles are
        // left out.
        copy.refresh();
        assertEquals("alice", copy.userList.getItem(0));

        // The answer timer is still running here, so the password prompt that copyUsers opens gets
        // filled and continued.
        copy.copyUsers();
        display.timerExec(-1, answer);

        // usersInfo (each check: on opening, again, before and after the copy) and createUser are
        // refused by the in-memory server; the user stays in the list.
        assertEquals(List.of("Copy Users", "Copy Users", "Copy Users", "Create password for copied users", "Copy Users",
                "Copy Users"),
                prompts.stream().filter(p -> !p.startsWith("Copy Users to")).toList());
        // createUser was refused, so Alice is still listed to be copied.
        assertEquals(1, copy.userList.getItemCount());
        copy.close();
    }

    /** Another user shown keeps its own roles choice (it took the choice shown for the user before). */
    @Test
    void selectingAnotherUserKeepsItsRolesChoice() {
        Display display = Display.getDefault();
        CopyUsersDialog copy = new CopyUsersDialog(parent, new AuthManager(), connection, "archive",
                List.of(new Account("alice", "shop"), new Account("bob", "shop")));
        copy.setBlockOnOpen(false);
        Runnable close = closePrompts(display);
        copy.open();
        copy.userList.select(0);
        copy.userList.notifyListeners(SWT.Selection, new Event());
        copy.rolesCheck.setSelection(false);
        copy.rolesCheck.notifyListeners(SWT.Selection, new Event());
        copy.userList.select(1);
        // Selecting Bob saves the unchecked box into Alice's state before the box is loaded from
        // Bob's state.
        copy.userList.notifyListeners(SWT.Selection, new Event());
        display.timerExec(-1, close);

        // items holds one UserCopyState per account, in the order the accounts were passed.
        assertFalse(((UserCopyState) copy.items.get(0)).rolesSelected);
        assertTrue(((UserCopyState) copy.items.get(1)).rolesSelected);
        // The box now shows Bob's own choice, which is still checked.
        assertTrue(copy.rolesCheck.getSelection());
        copy.close();
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; returns null when there
     * is none.
     */
    private static Button radio(Composite composite, String text) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = radio((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void continueWaitsForEveryPasswordOfTheChosenMode() {
        UserCopyState alice = new UserCopyState(null, new Account("alice", "shop"));
        UserCopyState bob = new UserCopyState(null, new Account("bob", "shop"));
        CopyPasswordDialog dialog = new CopyPasswordDialog(parent);
        dialog.setUsers(List.of(alice, bob));
        dialog.setBlockOnOpen(false);
        // No prompt timer is needed, because this dialog opens no prompts of its own.
        dialog.open();

        // Fields 0 and 1 belong to the two users in order; field 2 is the shared password.
        dialog.passwordFields.get(0).setText("a1");
        // Only Alice's field has text, so Continue stays disabled until Bob's field has text too.
        assertFalse(dialog.continueButton.getEnabled());
        dialog.passwordFields.get(1).setText("b1");
        assertTrue(dialog.continueButton.getEnabled());

        // The shared password takes over: the users' own fields are disabled and it goes to both.
        Button shared = radio(dialog.getShell(), "Use the same password for all copied users");
        Button own = radio(dialog.getShell(), "Type a password for each individual user");
        own.setSelection(false);
        // Setting a radio button in code neither clears its sibling nor fires an event, so both
        // are set and Selection is sent.
        shared.setSelection(true);
        shared.notifyListeners(SWT.Selection, new Event());
        assertFalse(dialog.continueButton.getEnabled());
        dialog.passwordFields.get(2).setText("same");
        assertTrue(dialog.continueButton.getEnabled());
        // Each user's pendingPassword takes the shared text as soon as it is typed.
        assertEquals("same", alice.pendingPassword.get());
        assertEquals("same", bob.pendingPassword.get());

        // Back to one password each: the fields typed before count again.
        shared.setSelection(false);
        own.setSelection(true);
        own.notifyListeners(SWT.Selection, new Event());
        assertEquals("a1", alice.pendingPassword.get());
        assertEquals("b1", bob.pendingPassword.get());
        dialog.close();
    }
}
