/*
 * Answers JAAS callbacks for a Kerberos login with SWT dialogs and a username and password held in
 * static fields. A caller can set the username and password in advance; a password callback uses
 * the stored password if there is one and otherwise asks the user, storing the answer for later
 * requests. Each dialog runs through Display.syncExec, so the calling thread waits until the user
 * closes it. Callbacks are handled in array order, and an unsupported one throws, leaving the rest
 * unanswered.
 */
package t3.utils.connman.prompt;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.utils.gui.dialogs.AuthType;
import t3.utils.gui.dialogs.CredentialsDialog;

public class KerberosCallbackHandler implements CallbackHandler {
    /**
     * Held across the whole password branch, so when two logins ask at once the second waits for
     * the first prompt and then finds the stored password instead of prompting again.
     */
    private static final Object LOCK = new Object();
    /**
     * Static, so the username and password are shared by every handler instance and every thread.
     */
    private static String username = null;
    private static char[] password = null;

    public KerberosCallbackHandler() {
    }

    public static void setPassword(char[] p) {
        Logger.debug("On thread ID {0} setting password", new Object[]{threadLabel()});
        // The old array is overwritten with '0' before it is dropped, so the previous password
        // does not stay readable in memory.
        if(password != null) {
            Arrays.fill(password, '0');
        }

        if(p == null) {
            password = null;
        } else {
            // A copy is stored, so the caller may wipe its own array without losing the stored
            // password.
            password = Arrays.copyOf(p, p.length);
        }
    }

    public static void setUsername(String u) {
        Logger.debug("On thread ID {0} username={1}", new Object[]{threadLabel(), u});
        username = u;
    }

    protected static String getUsername() {
        Logger.debug("Username: {0}", new Object[]{username});
        return username;
    }

    protected static char[] getPassword() {
        Logger.debug("Password char array: {0}", new Object[]{password});
        return password;
    }

    public static void clearPassword() {
        Logger.debug("On Thread ID {0} : Deleting passwords from memory", new Object[]{threadLabel()});
        if(password != null) {
            Arrays.fill(password, '0');
        }

        password = null;
    }

    /**
     * Formats the current thread for log lines, e.g. "17 (main)".
     */
    private static String threadLabel() {
        return String.format("%d (%s)", new Object[]{Long.valueOf(Thread.currentThread().getId()), Thread.currentThread().getName()});
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Logs only the class name of each callback, not its contents.
        Logger.debug("On thread ID {0} with callbacks {1}", new Object[]{threadLabel(), Arrays.asList(callbacks).stream().map((callback) -> {
            return callback.getClass().toString();
        }).collect(Collectors.toList())});

        for(int i = 0; i < callbacks.length; ++i) {
            String text;
            if(callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback message = (TextOutputCallback)callbacks[i];
                text = "";
                // Picks a prefix by message type: 0 adds none, 1 adds "Warning: ", 2 adds "Error:
                // ", and any other type throws; e.g. type 2 with "no ticket" shows "Error: no
                // ticket".
                switch(message.getMessageType()) {
                    case 0:
                        text = "";
                        break;
                    case 1:
                        text = "Warning: ";
                        break;
                    case 2:
                        text = "Error: ";
                        break;
                    default:
                        throw new UnsupportedCallbackException(callbacks[i], "Unrecognized message type");
                }

                String display = message.getMessage();
                if(display != null) {
                    text = text + display;
                }

                // An effectively final copy of the text is needed for the lambda below.
                String finalText = text;
                // The dialog must be opened on the UI thread; syncExec blocks this login thread
                // until the user dismisses it.
                Display.getDefault().syncExec(() -> {
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Kerberos Authentication", finalText);
                });
                // Every message, including plain information, is logged at error level.
                Logger.error(text);
            } else {
                if(callbacks[i] instanceof NameCallback) {
                    NameCallback nc = (NameCallback)callbacks[i];
                    // A missing username is sent as an empty string rather than null.
                    text = Strings.nullToEmpty(getUsername());
                    nc.setName(text);
                    Logger.debug("On Thread ID {0} handled the username request and set to {1}", new Object[]{threadLabel(), text});
                } else if(callbacks[i] instanceof PasswordCallback) {
                    final PasswordCallback pc = (PasswordCallback)callbacks[i];
                    synchronized(LOCK) {
                        final char[] cached = getPassword();
                        // An empty stored array counts as no password, so the user is prompted.
                        if(cached != null && cached.length > 0) {
                            pc.setPassword(cached);
                            Logger.debug("On Thread ID {0} handled the password request, returned cached password.", new Object[]{threadLabel()});
                        } else {
                            // The stored username fills in the dialog's user field.
                            String username = getUsername();
                            Display.getDefault().syncExec(() -> {
                                CredentialsDialog dialog = null;

                                try {
                                    dialog = new CredentialsDialog(Display.getDefault().getActiveShell(), "Kerberos (GSSAPI) Authentication: Password", String.format("Please provide the authentication details to connect to your MongoDB server.%n%s will obtain the Kerberos Service Ticket from your local KDC.", new Object[]{AppInfo.getName()}), username, AuthType.KERBEROS);
                                    // A return code of 0 is JFace's OK; on cancel the password is
                                    // neither stored nor set, so the callback keeps no password.
                                    if(0 == dialog.open()) {
                                        KerberosCallbackHandler.this.setPassword(dialog.getPassword());
                                        pc.setPassword(dialog.getPassword());
                                    }
                                } catch (Exception e) {
                                    // Prompt failures are only logged, so the login goes on with
                                    // no password set.
                                    Logger.error(e, "Failed to prompt for credentials");
                                } finally {
                                    // The dialog's own copy of the password is cleared whether the
                                    // prompt succeeded, was cancelled or failed.
                                    if(null != dialog) {
                                        dialog.clearPassword();
                                    }

                                }

                            });
                            Logger.debug("On Thread ID {0} handled the password request by asking the user for the password", new Object[]{threadLabel()});
                        }
                    }
                } else {
                    // Any callback not handled above throws, which ends handling of the remaining
                    // callbacks.
                    if(!(callbacks[i] instanceof ConfirmationCallback)) {
                        throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
                    }

                    final ConfirmationCallback confirmation = (ConfirmationCallback)callbacks[i];

                    try {
                        Display.getDefault().syncExec(() -> {
                            // The callback's options become the button labels and its default
                            // option the default button, so the pressed button's index maps
                            // straight back to an option.
                            ConfirmationDialog dialog = new ConfirmationDialog(this, Display.getDefault().getActiveShell(), "Confirm", null, confirmation.getPrompt(), 5, confirmation.getOptions(), confirmation.getDefaultOption(), confirmation);
                            dialog.open();
                        });
                    } catch (Exception e) {
                        // If the dialog cannot be shown, the error is only logged and the callback
                        // keeps whatever selection it already had.
                        Logger.error(e, "Error asking user confirmation through UI MessageDialog on Thread ID {0}", new Object[]{threadLabel()});
                    }
                }
            }
        }

    }
}
