package t3.utils.codegen;

import t3.utils.query.CursorQuery;
import t3.utils.query.FindQuery;

/**
 * The query as a mongo shell command.
 */
public class ShellGenerator extends CodeGenerator {

    public ShellGenerator() {
        super("MongoDB Shell", null);
    }

    /** An aggregation too is written as its shell command, not as a comment. */
    @Override
    public String generateCode(CursorQuery query) {
        return query == null ? "" : "use " + query.getDatabaseName() + ";\n" + query + ";";
    }

    @Override
    protected String generateFind(FindQuery query) {
        return generateCode(query);
    }
}
