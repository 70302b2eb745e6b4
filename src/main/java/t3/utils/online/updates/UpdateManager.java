package t3.utils.online.updates;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.banner.SettingsRegistry;
import t3.utils.preferences.PreferencesManager;
import t3.utils.preferences.PropertyStore;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.updatedialogs.DownloadWithSkipDialog;
import t3.utils.gui.updatedialogs.InstallWithSkipDialog;
import t3.utils.gui.updatedialogs.MandatoryUpdateDialog;
import t3.utils.gui.updatedialogs.UpdateReadyDialog;
import t3.utils.gui.updatedialogs.UpdateServerErrorDialog;

/**
 * Checks the update service for a newer version, downloads its installer and runs it. The service
 * address is the setting {@value #URL_PROPERTY} (a local address by default). The service answers
 * a check with 204 when there is nothing newer, or with a JSON object holding "version",
 * "message" and "download" (the installer address).
 * <p>
 * A version may be put off with "remind me later" a limited number of times; once those are used
 * up the update dialogs only offer updating or exiting.
 */
public final class UpdateManager {

    /** System property holding the address of the update service. */
    public static final String URL_PROPERTY = "t3.updates.url";
    private static final String DEFAULT_URL = "http://127.0.0.1:17480/updates";
    /** Reminders allowed for one version before the update is required. */
    static final int REMIND_ME_LATER_LIMIT = 3;

    private static final String SKIPPED_VERSION = "skippedVersion";
    private static final String REMINDER_VERSION = "reminderVersion";
    private static final String REMINDERS_USED = "remindersUsed";

    private static final UpdateManager INSTANCE = new UpdateManager();

    /** The skip and reminder state, with the other settings in the settings folder. */
    private final PropertyStore store = PreferencesManager.getInstance().getStore("Updates");
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /** The version offered by the last check, null when there is none. */
    private String offeredVersion;
    private String offeredMessage;
    private String downloadUrl;
    /** The installer once downloaded, with the arguments it is to be run with. */
    private Path installer;
    private List<String> installerArgs = List.of();
    private boolean downloading;
    private boolean installOnExit;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the update service for a newer version, on the calling (non-UI) thread, and shows the
     * outcome: the server error dialog, a "no update" note, or the download dialog.
     */
    public void performManualUpdateCheck() {
        boolean found;
        try {
            found = check();
        } catch (IOException | InterruptedException | RuntimeException e) {
            Logger.warn(e, "Update check failed");
            Display.getDefault().asyncExec(() -> new UpdateServerErrorDialog(null).open());
            return;
        }
        if (!found) {
            Display.getDefault().asyncExec(() -> DialogUtils.showInfo(null, "No update available",
                "You are using the latest version."));
            return;
        }
        Display.getDefault().asyncExec(() -> {
            // The download dialogs tell of the download in the main window's banner.
            SettingsRegistry settings = AppWindow.getInstance().getSettingsRegistry();
            if (getRemindMeLaterCount() <= 0) {
                new MandatoryUpdateDialog(this, offeredMessage, settings).open();
            } else {
                new DownloadWithSkipDialog(this, offeredMessage, settings).open();
            }
        });
    }

    /**
     * The check the program makes by itself once the main window is open, on the calling (non-UI)
     * thread: a newer version is downloaded in the background and then offered for installing
     * (or skipping). Nothing shows when there is none or the check fails.
     */
    public void performAutomaticUpdateCheck() {
        try {
            if (check()) {
                downloadUpdates("743", new String[]{"-q"}, true, UpdateTrigger.AUTOMATIC);
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            Logger.info("Automatic update check failed: {}", e.getMessage());
        }
    }

    /**
     * @return true when the service offers a version that is newer and not skipped
     */
    boolean check() throws IOException, InterruptedException {
        String current = currentVersion();
        HttpRequest request = HttpRequest.newBuilder(URI.create(serviceUrl() + "?version=" + current))
            .timeout(Duration.ofSeconds(20)).GET().build();
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() == 204) {
            offeredVersion = null;
            return false;
        }
        if (response.statusCode() != 200) {
            throw new IOException("Update service answered " + response.statusCode());
        }
        JsonObject answer = JsonParser.parseString(response.body()).getAsJsonObject();
        String version = answer.get("version").getAsString();
        if (version.equals(current) || version.equals(store.get(SKIPPED_VERSION))) {
            offeredVersion = null;
            return false;
        }
        offeredVersion = version;
        offeredMessage = answer.has("message") ? answer.get("message").getAsString() : "Version " + version;
        downloadUrl = answer.get("download").getAsString();
        if (!version.equals(store.get(REMINDER_VERSION))) {
            store.put(REMINDER_VERSION, version);
            store.putInt(REMINDERS_USED, 0);
            store.save();
        }
        return true;
    }

    /**
     * Downloads the installer of the offered version. When it is in, the "update ready" dialog
     * shows. A second request while a download runs is ignored.
     *
     * @param applicationId id of the application in the update service
     * @param args arguments the installer is run with
     * @param wait true to download on the calling thread
     * @param trigger what asked for the download
     */
    public void downloadUpdates(String applicationId, String[] args, boolean wait, UpdateTrigger trigger) {
        synchronized (this) {
            if (downloading || downloadUrl == null) {
                return;
            }
            downloading = true;
            installerArgs = new ArrayList<>(Arrays.asList(args));
        }
        Runnable download = () -> {
            try {
                HttpRequest request = HttpRequest.newBuilder(
                    URI.create(downloadUrl + "?app=" + applicationId + "&trigger=" + trigger.name())).GET().build();
                HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
                if (response.statusCode() != 200) {
                    throw new IOException("Update service answered " + response.statusCode());
                }
                Path file = Files.createTempFile("update-" + offeredVersion, ".installer");
                try (InputStream in = response.body()) {
                    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                }
                file.toFile().setExecutable(true);
                installer = file;
                // One the program fetched by itself may also be skipped.
                Display.getDefault().asyncExec(() -> (trigger == UpdateTrigger.AUTOMATIC
                    ? new InstallWithSkipDialog(this, offeredMessage) : new UpdateReadyDialog(this, offeredMessage)).open());
            } catch (IOException | InterruptedException | RuntimeException e) {
                Logger.warn(e, "Update download failed");
                Display.getDefault().asyncExec(() -> new UpdateServerErrorDialog(null).open());
            } finally {
                synchronized (this) {
                    downloading = false;
                }
            }
        };
        if (wait) {
            download.run();
        } else {
            new Thread(download, "downloadUpdates").start();
        }
    }

    /** Runs the downloaded installer and ends this program so the installer can replace it. */
    public void update() {
        if (runInstaller()) {
            System.exit(0);
        }
    }

    /** Runs the downloaded installer when the program exits. */
    public synchronized void scheduleUpdate() {
        if (!installOnExit && installer != null) {
            installOnExit = true;
            Runtime.getRuntime().addShutdownHook(new Thread(this::runInstaller, "installUpdate"));
        }
    }

    private boolean runInstaller() {
        if (installer == null) {
            Logger.warn("No downloaded update to install");
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add(installer.toString());
        command.addAll(installerArgs);
        try {
            new ProcessBuilder(command).inheritIO().start();
            return true;
        } catch (IOException e) {
            Logger.error(e, "Cannot start the update installer");
            return false;
        }
    }

    /** The offered version is not offered again. */
    public void skipThisVersion() {
        if (offeredVersion != null) {
            store.put(SKIPPED_VERSION, offeredVersion);
            store.save();
        }
    }

    /**
     * Puts the offered version off.
     *
     * @param unlimited false when the reminder counts against the limit for this version
     */
    public void remindMeLater(boolean unlimited) {
        if (!unlimited) {
            store.putInt(REMINDERS_USED, store.getInt(REMINDERS_USED, 0) + 1);
            store.save();
        }
    }

    /**
     * Puts the offered version off until the next start.
     *
     * @param chosen true when the user chose it; a dismissed dialog counts against the limit
     */
    public void remindMeOnNextStart(boolean chosen) {
        if (!chosen) {
            remindMeLater(false);
        }
    }

    /** @return how many more times the offered version may be put off */
    public int getRemindMeLaterCount() {
        return Math.max(0, REMIND_ME_LATER_LIMIT - store.getInt(REMINDERS_USED, 0));
    }

    private static String serviceUrl() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    private static String currentVersion() {
        String version = UpdateManager.class.getPackage().getImplementationVersion();
        return version != null ? version : "0";
    }
}
