package t3.utils.toolresolve;

import com.google.common.base.Strings;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.command.CommandException;
import app.utils.Platform;
import app.utils.Tool;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.license.profile.PreferenceCategory;
import t3.utils.tools.ToolException;
import t3.utils.tools.ToolSource;
import t3.utils.widgets.SwtUtils;

/**
 * Resolves an executable using a set of rules.
 */
public abstract class ExecutableResolver {
    /**
     * Resolves an executable. This depends on the subclasses.
     * @param connection The connection to the database
     * @return The resolved executable
     * @throws ToolException If there's an error finding the executable.
     */
    public abstract Tool resolve(Connection2 connection) throws ToolException;

    /**
     * @return The name of the executable that the subclass will search for.
     */
    protected abstract String getExecutableName();

    /**
     * @param shell The shell on which the dialogs are displayed
     * @param connection The connection to the database
     * @return The supplier - when invoked, will be resolved using the {@link #resolve(Connection2)} method.
     */
    public Supplier createSupplier(final Shell shell, final Connection2 connection) {
        // The supplier yields null whenever no tool could be resolved, including after a failed
        // retry. Callers must handle null.
        return () -> {
            Tool tool = null;

            // The dialog title is the executable name. The same name fills the messages, for
            // example "mongodump" and "mongodump.exe".
            final String title = getExecutableName();
            String message = "";
            try {
                tool = resolve(connection);
            } catch (ToolException se) {
                // A message is built only when checkShell returns true. Otherwise message stays
                // empty and tool stays null, so the fallback below supplies the generic text.
                if (SwtUtils.checkShell(shell)) {
                    final ToolSource source = se.getSource();
                    switch (source) {
                        // BUNDLED and ON_PATH both get the "path not set" text, the same as an
                        // empty detail in the default case.
                        case BUNDLED:
                        case ON_PATH:
                            message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThe current settings state to use the '%s' executable at a specified file path, but the file path is currently not set.", getExecutableName(), getExecutableName(), getExecutableName(), getExecutableName());
                            break;

                        default:
                            // A non-empty detail means a path was configured but is unusable, so
                            // it is reported as an invalid location.
                            if (!Strings.isNullOrEmpty(se.getDetail())) {
                                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThe current settings state to use the '%s' executable at a specified file path, but it is currently set to an invalid location.", getExecutableName(), getExecutableName(), getExecutableName(), getExecutableName());
                            } else {
                                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThe current settings state to use the '%s' executable at a specified file path, but the file path is currently not set.", getExecutableName(), getExecutableName(), getExecutableName(), getExecutableName());
                            }
                            break;
                    }
                }
            } catch (CommandException ce) {
                Logger.debug(ce);
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nA valid executable could not be located.", getExecutableName(), getExecutableName(), getExecutableName());
                // The Ubuntu notes are added only for CommandException and only for these two
                // releases.
                if (Platform.isUbuntu22_04()) {
                    message += "\n\nNote that on Ubuntu 22.04, MongoDB Tools below version 4.2 are not supported.";
                } else if (Platform.isUbuntu20_04()) {
                    message += "\n\nNote that on Ubuntu 20.04, MongoDB Tools below version 4.0 are not supported.";
                }
            } catch (Exception e) {
                Logger.debug(e);
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nThere was an error locating an executable:\n\n%s", getExecutableName(), getExecutableName(), getExecutableName(), e.getMessage());
            }

            // The fallback guarantees that every null result reaches the dialog below instead of
            // failing silently.
            if (message.isEmpty() && tool == null) {
                // Something happened that the exception handling above missed
                message = String.format("A little configuration is required before we get going.\n\nThis option requires access to a '%s' executable in order to operate. It is called '%s' on Mac and Linux systems or '%s.exe' on Windows systems.\n\nA valid executable could not be located.", getExecutableName(), getExecutableName(), getExecutableName());
            }

            if (!message.isEmpty()) {
                if (connection.isToolsConfigurable()) { // Supports configuration by the user via the preference dialog
                    // Button index 0 is "Configure". Any other result, such as Cancel or closing
                    // the dialog, skips the preferences.
                    if (DialogUtils.showDialog(shell, title, message + "\n\nPlease select 'Configure' below if you wish to update the settings.", 3, new String[]{"Configure", "Cancel"}, 0) == 0) {
                        DialogLauncher.showDialogFor(shell, PreferenceCategory.MONGODB_TOOLS);
                    }

                    // Retry
                    try {
                        tool = resolve(connection);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                } else {
                    // No retry on this path, so the supplier returns null after the info dialog.
                    DialogUtils.showInfo(shell, title, message + "\n\nPlease update the settings in the 'Connection Settings' dialog, which is accessible from the 'Connection Manager'");
                }
            }

            return tool;
        };

    }

}
