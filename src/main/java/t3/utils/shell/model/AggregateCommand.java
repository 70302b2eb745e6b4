package t3.utils.shell.model;

import java.util.List;

import org.bson.Document;

/**
 * An aggregate command, {aggregate: "c", pipeline: [...], ...options}.
 */
public class AggregateCommand extends QueryCommand {

    public AggregateCommand(String database, Document command) {
        super(database, command);
    }

    /**
     * The pipeline stages; empty when the command has no pipeline.
     */
    public List getStages() {
        return getCommand().getList("pipeline", Document.class, List.of());
    }

    /**
     * The command's options: every entry but the collection and the pipeline.
     */
    public Document getOptions() {
        Document options = new Document(getCommand());
        options.remove(getCommand().keySet().iterator().next());
        options.remove("pipeline");
        return options;
    }
}
