/*
 * Locates a MongoShell for a connection and, on failure, explains the problem and lets the user
 * correct the settings. createShellResolver returns a ResolverTask that calls createShell and maps
 * any failure to a message. It then either offers a Configure dialog that opens the
 * getConfigureTarget page before a second createShell, or, for connections that do not allow shell
 * configuration, only shows an information box.
 */
package t3.utils.toolresolve;

import com.google.common.base.Strings;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.command.CommandException;
import app.command.MongoShell;
import app.utils.ResolverTask;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.exec.ShellLocateException;
import t3.utils.exec.ShellSource;
import t3.utils.widgets.SwtUtils;

/**
 * Shell locator which resolves using a set of rules.
 */
public class MongoShellResolver {
    public MongoShell createShell(Connection2 connection) throws ShellLocateException {
        return MongoShell.fromConnection(connection);
    }

    /**
     * Preference page opened when the user picks Configure in the task's dialog.
     */
    public PreferenceCategory getConfigureTarget() {
        return PreferenceCategory.INTELLISHELL;
    }

    /**
     * Creates a resolver that resolves the shell installed.
     *
     * @param shell The shell on which to display dialogs
     * @param connection The connection for which to open the shell
     * @return A {@link ResolverTask} that attempts to resolve a {@link MongoShell} instance using the
     *         {@link #createShell(Connection2)} method and if unsuccessful, the method will display configuration
     *         dialogs for the user to correct the settings and have another attempt made at resolving the shell.
     */
    public ResolverTask createShellResolver(final Shell shell, final Connection2 connection) {
        // Nothing runs until the task is invoked; each invocation repeats the lookup, the messages
        // and the dialogs.
        return () -> {
            MongoShell mongoShell = null;

            final String TITLE = "MongoDB Shell";
            // An empty message means nothing went wrong; the later checks use that to choose the
            // fallback text and to decide whether to show a dialog.
            String message = "";
            try {
                mongoShell = createShell(connection);
            } catch (ShellLocateException se) {
                // A message is built only when checkShell returns true. Otherwise the fallback
                // below supplies the generic "could not be located" text.
                if (SwtUtils.checkShell(shell)) {
                    final ShellSource source = se.getSource();
                    // ON_PATH and BUNDLED always get the 'not set' text; other sources get it only
                    // when getPath is null or empty, so a path of "" gives 'not set' and any
                    // non-empty path gives 'invalid location'.
                    switch (source) {
                        case ON_PATH:
                        case BUNDLED:
                            message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nThe current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but the file path is currently not set.");
                            break;

                        default:
                            if (Strings.isNullOrEmpty(se.getPath())) {
                                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nThe current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but the file path is currently not set.");
                            } else {
                                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nThe current settings state to use the 'mongo' / 'mongosh' executable at a specified file path, but it is currently set to an invalid location.");
                            }
                            break;
                    }
                }
            } catch (CommandException ce) {
                // Caught after ShellLocateException, so this branch sees only the other command
                // failures; they are logged at debug level while the user sees the generic 'could
                // not be located' text.
                Logger.debug(ce);
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nA valid executable could not be located.");
            } catch (Exception e) {
                Logger.debug(e);
                // Any other failure embeds its getMessage in the text; a null message appears as
                // 'null' through String.format.
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nThere was an error locating an executable:\n\n%s", e.getMessage());
            }

            if (message.isEmpty() && mongoShell == null) {
                // Something happened that the exception handling above missed
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a 'mongo' or 'mongosh' executable in order to operate. It is called 'mongo' / 'mongosh' on Mac and Linux systems or 'mongo.exe' / 'mongosh.exe' on Windows systems.\n\nA valid executable could not be located.");
            }

            // Every failed first attempt reaches here with a message because of the fallback
            // above; a successful first attempt skips all dialogs.
            if (!message.isEmpty()) {

                if (connection.isShellConfigurable()) {
                    // Only a result of 0, the index of 'Configure' in the button labels, opens the
                    // preferences page; Cancel still leads to the retry below.
                    if (DialogUtils.showDialog(shell, TITLE, message + "\n\nPlease select 'Configure' below if you wish to update the settings.", 3, new String[]{"Configure", "Cancel"}, 0) == 0) {
                        DialogLauncher.showDialogFor(shell, getConfigureTarget());
                    }

                    // The retry runs whether or not the user changed anything, and unlike the
                    // first attempt it has no catch, so a ShellLocateException here leaves the
                    // task instead of producing another dialog.
                    mongoShell = createShell(connection);

                } else {
                    // Non-configurable connections get only an information box and no retry, so
                    // the task returns null in that case.
                    DialogUtils.showInfo(shell, TITLE, message + " Please update the settings in the 'Connection Settings' dialog, which is accessible from the 'Connection Manager'");
                }
            }

            return mongoShell;
        };
    }
}
