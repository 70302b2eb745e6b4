/*
 * Carries a toolbar hover tracker plus hint texts for the database and collection inputs. The
 * private constructors force creation through the factories: one create keeps the default
 * drag-and-drop hints, the other takes custom ones, and createEmpty sets both hints to empty
 * strings.
 */
package t3.utils.export.ui2;

public class OperatorTemplate {
    ToolBarHoverTracker tracker;
    String databaseHint = "Type the database name or drag and drop";
    String collectionHint = "Type the collection name or drag and drop";

    private OperatorTemplate(ToolBarHoverTracker tracker) {
        this.tracker = tracker;
    }

    private OperatorTemplate(ToolBarHoverTracker tracker, String databaseHint, String collectionHint) {
        this(tracker);
        this.databaseHint = databaseHint;
        this.collectionHint = collectionHint;
    }

    public static OperatorTemplate create(ToolBarHoverTracker tracker) {
        return new OperatorTemplate(tracker);
    }

    public static OperatorTemplate createEmpty(ToolBarHoverTracker tracker) {
        return new OperatorTemplate(tracker, "", "");
    }

    public static OperatorTemplate create(ToolBarHoverTracker tracker, String databaseHint, String collectionHint) {
        return new OperatorTemplate(tracker, databaseHint, collectionHint);
    }
}
