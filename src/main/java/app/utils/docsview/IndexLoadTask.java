/*
 * Background operation that finds one named index on a collection, adds a size from the
 * connection's index statistics and shows the index description as a result document. execute
 * walks the server's index list and converts each match into a tree node through CommandBuilder
 * and the controller. It wraps the nodes in a DocumentQuery tied to a find query and passes the
 * result to the host on the UI thread, which first clears the old results.
 */
package app.utils.docsview;

import com.mongodb.client.ListIndexesIterable;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import app.utils.DocumentQuery;
import t3.utils.query.FindQuery;
import app.utils.connman.OpenConnection;
import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;
import t3.utils.tasks2.Operation;

class IndexLoadTask extends Operation {
  final OpenConnection connection;
  final String databaseName;
  final String collectionName;
  final String indexName;
  final ResultHost host;
  final MongoDocumentController controller;

  IndexLoadTask(MongoDocumentController controller, OpenConnection connection, String databaseName, String collectionName,
      String indexName, ResultHost host) {
    this.controller = controller;
    this.connection = connection;
    this.databaseName = databaseName;
    this.collectionName = collectionName;
    this.indexName = indexName;
    this.host = host;
  }

  @Override
  public void execute() {
    ListIndexesIterable<Document> indexList = controller.getCollection(connection, databaseName, collectionName)
        .listIndexes();
    // The find query's database and collection names stay empty unless an index with the requested
    // name is found, so a miss yields an empty result on a query with empty names.
    String qdb = "";
    String qc = "";
    List<RootNode> nodes = new ArrayList<>();
    for (Document d : indexList) {
      // Entries without a name key are skipped.
      if (d.containsKey("name") && indexName.equals(d.getString("name"))) {
        qdb = databaseName;
        qc = collectionName;
        Document indexStats = connection.getStatistics().indexStats(connection.database(databaseName), collectionName, indexName);
        // indexSize is appended only when the statistics call returned a non-empty document.
        if (!indexStats.isEmpty()) {
          d.append("indexSize", indexStats.get("indexSize"));
        }
        RootNode node = CommandBuilder.fromDocument(d);
        node.setLabel("(1) {index properties}");
        nodes.add(controller.convertIndexSize(node));
      }
    }

    FindQuery q = FindQuery.forConnection(connection, qdb, qc);

    DocumentQuery result = new DocumentQuery(q);
    nodes.forEach(result::addDocument);

    // Clearing before applying means the index result replaces whatever the host showed, rather
    // than being added to it.
    host.asyncExecOnUiThread(() -> {
      host.clearResults();
      host.applyResult(result, false);
    });
  }
}
