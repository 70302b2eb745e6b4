/*
 * Builds a PHP snippet for the MongoDB library. The filter and options are written as PHP array
 * literals through the base value method, with maps turned into [key => value] arrays and BSON
 * types into their MongoDB\BSON classes.
 */
package t3.utils.codegen.php;

import t3.utils.codegen.CodeGenerator;
import t3.utils.query.FindQuery;

/**
 * The query as PHP code for the MongoDB PHP library.
 */
public class PhpGenerator extends CodeGenerator {

    public PhpGenerator() {
        super("PHP", null);
    }

    @Override
    protected String mapOpen() {
        return "[";
    }

    @Override
    protected String mapClose() {
        return "]";
    }

    @Override
    protected String keySeparator() {
        return " => ";
    }

    @Override
    protected String objectId(String hex) {
        return "new MongoDB\\BSON\\ObjectId(" + string(hex) + ")";
    }

    @Override
    protected String decimal(String text) {
        return "new MongoDB\\BSON\\Decimal128(" + string(text) + ")";
    }

    @Override
    protected String date(String iso) {
        // DateTime parses the ISO-8601 instant text, and UTCDateTime converts it to a BSON date.
        return "new MongoDB\\BSON\\UTCDateTime(new DateTime(" + string(iso) + "))";
    }

    @Override
    protected String regex(String pattern, String options) {
        return "new MongoDB\\BSON\\Regex(" + string(pattern) + ", " + string(options) + ")";
    }

    @Override
    protected String string(String s) {
        // Single-quoted PHP strings interpret only \\ and \', so escaping those two is enough, and
        // a $ in a value is never interpolated.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    protected String generateFind(FindQuery query) {
        StringBuilder sb = new StringBuilder("<?php\n\n");
        sb.append("$client = new MongoDB\\Client(").append(string(uri(query))).append(");\n");
        sb.append("$collection = $client->selectCollection(").append(string(query.getDatabaseName())).append(", ")
                .append(string(query.getCollectionName())).append(");\n\n");
        // Each option is appended with a leading comma, and substring(2) drops the first one, so
        // ", 'limit' => 5" becomes ['limit' => 5]. With no options, find gets no second argument.
        StringBuilder options = new StringBuilder();
        if (query.hasProjection()) {
            options.append(", 'projection' => ").append(value(query.getProjection()));
        }
        if (query.hasSort()) {
            options.append(", 'sort' => ").append(value(query.getSort()));
        }
        if (query.getSkip() > 0) {
            options.append(", 'skip' => ").append(query.getSkip());
        }
        if (query.getLimit() > 0) {
            options.append(", 'limit' => ").append(query.getLimit());
        }
        sb.append("$cursor = $collection->find(").append(value(orEmpty(query.getFilter())));
        if (options.length() > 0) {
            sb.append(", [").append(options.substring(2)).append("]");
        }
        sb.append(");\n\nforeach ($cursor as $document) {\n    var_dump($document);\n}\n");
        return sb.toString();
    }
}
