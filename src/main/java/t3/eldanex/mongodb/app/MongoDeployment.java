package t3.eldanex.mongodb.app;

import app.eldanex.gui.AppWindow;

/**
 * The phase the running application is in, as the main window tells it: running, or shutting
 * down once the window was told to shut down.
 */
public enum MongoDeployment {
    RUNNING,
    SHUTTING_DOWN;

    /**
     * The phase the application is in now; {@link #RUNNING} while there is no main window yet.
     */
    public static MongoDeployment currentDeployment() {
        AppWindow appWindow = AppWindow.getInstance();
        return appWindow != null && appWindow.isShuttingDown() ? SHUTTING_DOWN : RUNNING;
    }
}
