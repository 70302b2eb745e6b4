package t3.utils.codegen;

import t3.utils.query.FindQuery;

/**
 * The query as a mongo shell command.
 */
public class ShellGenerator extends CodeGenerator {

    public ShellGenerator() {
        super("MongoDB Shell", null);
    }

    @Override
    protected String generateFind(FindQuery query) {
        return "use " + query.getDatabaseName() + ";\n" + query + ";";
    }
}
