/*
 * Contract for stages that can show their input data and their output data, with default menu
 * labels for each action.
 */
package t3.eldanex.gui.mapreduce;

public interface ShowableTab {

    void showInput();

    void showOutput();

    default String getInputLabel() {
        return "Show input...";
    }

    default String getOutputLabel() {
        return "Show output...";
    }
}
