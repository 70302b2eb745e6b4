package t3.eldanex.mongodb.app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * Application-level actions that act on the running process.
 */
public final class Studio3TApp {

    private Studio3TApp() {
    }

    /**
     * Starts a new instance of the program with the command line of this process, then exits this
     * one. When the command line is not known, the process stays up and the failure is logged.
     */
    public static void restart() {
        ProcessHandle.Info info = ProcessHandle.current().info();
        if (info.command().isEmpty()) {
            Logger.error("Cannot restart: the command line of this process is unknown");
            return;
        }
        List<String> command = new ArrayList<>();
        command.add(info.command().get());
        info.arguments().ifPresent(args -> command.addAll(Arrays.asList(args)));
        try {
            new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            Logger.error(e, "Cannot restart");
            return;
        }
        System.exit(0);
    }
}
