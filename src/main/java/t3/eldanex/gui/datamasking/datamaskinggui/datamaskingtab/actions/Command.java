package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

/**
 * Command interface representing an operation that can be executed, undone and redone
 */
public interface Command {

    /**
     * Execute the command
     */
    boolean execute();


    /**
     * Undo the execution of the command
     */
    void undo();


    /**
     * Redo the execution of the command
     */
    void redo();

}
