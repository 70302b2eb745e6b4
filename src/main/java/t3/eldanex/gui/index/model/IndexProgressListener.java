package t3.eldanex.gui.index.model;

/**
 * Told how far the server has got with an index build, in the words of the server's progress
 * message.
 */
public interface IndexProgressListener {

    void onProgress(String message);
}
