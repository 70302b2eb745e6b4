/*
 * Builds a runnable Java snippet that creates a client from the connection string and selects the
 * database and collection. It then runs find with the filter, chains the optional cursor options
 * and prints each document as JSON.
 */
package t3.utils.codegen;

import org.bson.Document;

import app.utils.DocumentUtils;
import t3.utils.query.FindQuery;

/**
 * The query as Java code for the MongoDB Java driver.
 */
public class JavaGenerator extends CodeGenerator {

    public JavaGenerator() {
        super("Java", null);
    }

    private String parse(Document doc) {
        // The document is serialized to JSON and embedded as an escaped Java string literal, so
        // the generated code rebuilds it at run time with Document.parse instead of field by
        // field.
        return "Document.parse(" + string(DocumentUtils.toJson(doc)) + ")";
    }

    @Override
    protected String generateFind(FindQuery query) {
        StringBuilder sb = new StringBuilder();
        sb.append("MongoClient mongoClient = MongoClients.create(").append(string(uri(query))).append(");\n");
        sb.append("MongoDatabase database = mongoClient.getDatabase(").append(string(query.getDatabaseName())).append(");\n");
        sb.append("MongoCollection<Document> collection = database.getCollection(")
                .append(string(query.getCollectionName())).append(");\n\n");
        // A null filter becomes an empty Document, so find always receives a parsed document.
        sb.append("FindIterable<Document> result = collection.find(").append(parse(orEmpty(query.getFilter()))).append(")");
        if (query.hasProjection()) {
            sb.append("\n        .projection(").append(parse(query.getProjection())).append(")");
        }
        if (query.hasSort()) {
            sb.append("\n        .sort(").append(parse(query.getSort())).append(")");
        }
        // Skip and limit are written only when positive, so zero leaves the driver's defaults.
        if (query.getSkip() > 0) {
            sb.append("\n        .skip(").append(query.getSkip()).append(")");
        }
        if (query.getLimit() > 0) {
            sb.append("\n        .limit(").append(query.getLimit()).append(")");
        }
        sb.append(";\n\nfor (Document document : result) {\n    System.out.println(document.toJson());\n}\n");
        return sb.toString();
    }
}
