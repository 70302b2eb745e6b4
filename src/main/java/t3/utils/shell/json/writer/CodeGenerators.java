package t3.utils.shell.json.writer;

import org.bson.json.JsonMode;

/**
 * The JSON writers of the shell.
 */
public final class CodeGenerators {

    private static final CodeGenerator DEFAULT = new CodeGenerator(JsonMode.RELAXED);

    private CodeGenerators() {
    }

    /** Writes relaxed extended JSON, as the shell shows it: ObjectIds as {"$oid": "..."}. */
    public static CodeGenerator defaultGenerator() {
        return DEFAULT;
    }
}
