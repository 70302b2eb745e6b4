package t3.utils.shell.commands.builders;

import t3.utils.json.JsonParseException2;

/**
 * Builds the query that a shell command stands for.
 */
public interface QueryFactory {

    /**
     * @throws JsonParseException2 when an argument of the command is no valid JSON
     */
    Object create() throws JsonParseException2;
}
