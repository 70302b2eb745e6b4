/*
 * Reads the server's in-progress operations and turns each one into a tree document for the view.
 * execute builds the request arguments from the filter. From 3.2 on it runs the currentOp command
 * on admin; on older servers it queries the $cmd.sys.inprog collection of a database. It then adds
 * one RootNode per entry of the reply's inprog list to the collector under the given handle.
 * Errors reach errorHolder[0] as a built operations message, taken either from a thrown
 * MongoException or from an errmsg or err field in the reply.
 */
package app.utils.docsview;

import com.google.common.collect.Lists;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.analytics.Analytics;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.stream.CommandBuilder;

class CurrentOpsLoader extends t3.utils.tasks2.Operation {
    
    final app.utils.connman.OpenConnection connection;
    final app.utils.CurrentOpFilter filter;
    final boolean includeOwnOps;
    final String databaseName;
    /**
     * One-element out-parameter: slot 0 receives the error message and is written only on a
     * failure path.
     */
    final String[] errorHolder;
    final app.utils.DocumentQuery collector;
    final DocumentHandle token;
    final MongoDocumentController controller;

    CurrentOpsLoader(
        MongoDocumentController controller,
        app.utils.connman.OpenConnection connection, 
        app.utils.CurrentOpFilter filter, 
        boolean includeOwnOps, 
        String databaseName, 
        String[] errorHolder,
        app.utils.DocumentQuery collector, 
        DocumentHandle token) {
      super();
      this.controller = controller;
      this.connection = connection;
      this.filter = filter;
      this.includeOwnOps = includeOwnOps;
      this.databaseName = databaseName;
      this.errorHolder = errorHolder;
      this.collector = collector;
      this.token = token;
    }

    @Override
    public void execute() {
      MongoClient client = connection.getClient();
      
      Document inprog = null;
      
      // Without a filter the request is {$all: true}. $ownOps is added only when it is asked for
      // and the server is at least 3.2.9, so older servers never receive it.
      Document argDoc = filter == null ? new Document("$all", true) : new Document(filter.toMap());
      if (includeOwnOps && connection.supports(MongoServerVersion.of(3, 2, 9))) {
        argDoc.put("$ownOps", true);
      }
      
      
      try {
      if (connection.supports(MongoServerVersion.ofMajorMinor(3, 2))) {
        Document cmd = new Document("currentOp", 1);
        // The filter fields sit beside currentOp in one command document, for example {currentOp:
        // 1, $all: true}.
        cmd.putAll(argDoc);
        inprog = client.getDatabase("admin").runCommand(cmd);
      } else {
        String dbName;
        if (databaseName == null) {
          try {
            // When no database is given, the first name the server lists is used; if listing
            // fails, the name stays null.
            dbName = Lists.newArrayList(client.listDatabaseNames()).get(0);
          } catch (MongoException e) {
            Logger.warn(e, "Failed to get database name");
            dbName = null;
          }
        } else {
          dbName = databaseName;
        }
        inprog = controller.getCollection(connection, dbName, "$cmd.sys.inprog").find(argDoc).first();
      }
      } catch (MongoException e) {
        // On failure inprog stays null, so no documents are added below, though the collector's
        // handle is still set.
        Analytics.INSTANCE.logFailedReadingCurrentOps(e);
        errorHolder[0] = controller.buildOperationsError(e.getMessage());
      }
      
      // process the current op
      collector.setHandle(token);
      if (inprog != null && inprog.containsKey("inprog")) {
        List list = inprog.getList("inprog", Document.class);
        // Returning here also skips the errmsg and err checks below.
        if (list == null)
          return;
        int i = 0;
        for (Document operation : (List<Document>)list) {
          app.utils.document.RootNode opNode = CommandBuilder.fromDocument(operation);
          opNode.setRootKey("opid");
          
          // update document root name
          StringBuilder builder = new StringBuilder();
          // Names each entry by its 1-based position, the opid child's string form and, when
          // present, the desc value. For example, the third entry with desc conn7 becomes (3)
          // {<opid> conn7}.
          builder.append("(").append(++i).append(") {").append(opNode.findChild("opid"));
          if(opNode.findChild("desc") != null) {
            builder.append(" ").append(opNode.findChild("desc").getValue().toString());
          }
          builder.append("}");
          
          opNode.setName(builder.toString()); 
          
          collector.addDocument(opNode);
        }
      }
      if (inprog != null) {
        
        // When the reply carries both fields, errmsg takes precedence over err.
        if (inprog.containsKey("errmsg")) {
          errorHolder[0] = controller.buildOperationsError(
              inprog.getString("errmsg"));
        } else if (inprog.containsKey("err")) {
          errorHolder[0] = controller.buildOperationsError(
              inprog.getString("err"));            
        }
        return;
        
      }    
    }
  }
