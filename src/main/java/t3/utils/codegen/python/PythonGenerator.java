/*
 * Builds a PyMongo snippet: imports, a client from the connection string, the collection by
 * subscript, then find with the filter and optional projection, followed by chained sort, skip and
 * limit. Document values come out as Python literals through the base value method, using None,
 * True and False and BSON wrapper calls.
 */
package t3.utils.codegen.python;

import java.util.stream.Collectors;

import t3.utils.codegen.CodeGenerator;
import t3.utils.query.FindQuery;

/**
 * The query as Python code for PyMongo.
 */
public class PythonGenerator extends CodeGenerator {

    public PythonGenerator() {
        super("Python", null);
    }

    @Override
    protected String comment(String text) {
        return "# " + text;
    }

    @Override
    protected String nullLiteral() {
        return "None";
    }

    @Override
    protected String booleanLiteral(boolean b) {
        return b ? "True" : "False";
    }

    @Override
    protected String decimal(String text) {
        return "Decimal128(" + string(text) + ")";
    }

    @Override
    protected String date(String iso) {
        return "parser.parse(" + string(iso) + ")";
    }

    @Override
    protected String regex(String pattern, String options) {
        return "Regex(" + string(pattern) + ", " + string(options) + ")";
    }

    @Override
    protected String generateFind(FindQuery query) {
        StringBuilder sb = new StringBuilder();
        // The imports cover every wrapper that value can emit: ObjectId from the base objectId,
        // Decimal128 and Regex from the overrides, and dateutil's parser for dates.
        sb.append("from pymongo import MongoClient\nfrom bson import Decimal128, ObjectId, Regex\nfrom dateutil import parser\n\n");
        sb.append("client = MongoClient(").append(string(uri(query))).append(")\n");
        sb.append("collection = client[").append(string(query.getDatabaseName())).append("][")
                .append(string(query.getCollectionName())).append("]\n\n");
        sb.append("cursor = collection.find(").append(value(orEmpty(query.getFilter())));
        if (query.hasProjection()) {
            // PyMongo takes the projection as the second positional argument of find.
            sb.append(", ").append(value(query.getProjection()));
        }
        sb.append(")");
        // For example, a sort of {age: -1, name: 1} becomes .sort([("age", -1), ("name", 1)]),
        // keeping the document's key order.
        if (query.hasSort()) {
            // PyMongo takes the sort as a list of (key, direction) pairs
            sb.append(".sort([").append(query.getSort().entrySet().stream()
                    .map(e -> "(" + string(e.getKey()) + ", " + value(e.getValue()) + ")")
                    .collect(Collectors.joining(", "))).append("])");
        }
        if (query.getSkip() > 0) {
            sb.append(".skip(").append(query.getSkip()).append(")");
        }
        if (query.getLimit() > 0) {
            sb.append(".limit(").append(query.getLimit()).append(")");
        }
        sb.append("\n\nfor document in cursor:\n    print(document)\n");
        return sb.toString();
    }
}
