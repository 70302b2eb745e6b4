/*
 * Builds a C# snippet that opens a MongoClient and gets the collection as BsonDocument. It runs
 * Find with the filter and chains the optional Project, Sort, Skip and Limit calls before printing
 * each result.
 */
package t3.utils.codegen.csharp;

import org.bson.Document;

import app.utils.DocumentUtils;
import t3.utils.codegen.CodeGenerator;
import t3.utils.query.FindQuery;

/**
 * The query as C# code for the MongoDB .NET driver.
 */
public class CSharpGenerator extends CodeGenerator {

    public CSharpGenerator() {
        super("C#", null);
    }

    /** A verbatim string, so the JSON needs only its quotes doubled. */
    private static String parse(Document doc) {
        // In a verbatim string backslashes are literal, so JSON escapes such as \n reach
        // BsonDocument.Parse unchanged. For example {"a": 1} is written as @"{""a"": 1}".
        return "BsonDocument.Parse(@\"" + DocumentUtils.toJson(doc).replace("\"", "\"\"") + "\")";
    }

    @Override
    protected String generateFind(FindQuery query) {
        StringBuilder sb = new StringBuilder();
        sb.append("var client = new MongoClient(").append(string(uri(query))).append(");\n");
        sb.append("var collection = client.GetDatabase(").append(string(query.getDatabaseName()))
                .append(").GetCollection<BsonDocument>(").append(string(query.getCollectionName())).append(");\n\n");
        sb.append("var documents = collection.Find(").append(parse(orEmpty(query.getFilter()))).append(")");
        if (query.hasProjection()) {
            sb.append("\n    .Project(").append(parse(query.getProjection())).append(")");
        }
        if (query.hasSort()) {
            sb.append("\n    .Sort(").append(parse(query.getSort())).append(")");
        }
        // Skip and limit appear only when positive.
        if (query.getSkip() > 0) {
            sb.append("\n    .Skip(").append(query.getSkip()).append(")");
        }
        if (query.getLimit() > 0) {
            sb.append("\n    .Limit(").append(query.getLimit()).append(")");
        }
        // ToList runs the query and loads every matching document before the loop prints them.
        sb.append("\n    .ToList();\n\nforeach (var document in documents)\n{\n    Console.WriteLine(document);\n}\n");
        return sb.toString();
    }
}
