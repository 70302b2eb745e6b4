/*
 * Runs in the background: it parses a model file as UTF-8 JSON and turns each element of its
 * top-level collections array into a HackoladeCollection, keeping file order. A file without that
 * array yields an empty list rather than an error.
 */
package t3.eldanex.gui.migration2;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.utils.connman.ProgressTrackerDialog;
import t3.utils.sqlmigration.HackoladeCollection;

/**
 * Reads the collections of a Hackolade model file (JSON with a "collections" array), reporting
 * each one in the progress dialog.
 */
class HackoladeImportTask implements Callable<List<HackoladeCollection>> {

  final MigrationFromSqlTab owner;
  final ProgressTrackerDialog tracker;
  final File file;

  HackoladeImportTask(MigrationFromSqlTab owner, ProgressTrackerDialog tracker, File file) {
    this.owner = owner;
    this.tracker = tracker;
    this.file = file;
  }

  @Override
  public List<HackoladeCollection> call() throws Exception {
    try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      JsonObject model = JsonParser.parseReader(reader).getAsJsonObject();
      List<HackoladeCollection> collections = new ArrayList<>();
      if (model.has("collections")) {
        // Each element must be a JSON object, because getAsJsonObject throws otherwise and the
        // task ends with that exception.
        for (JsonElement e : model.getAsJsonArray("collections")) {
          HackoladeCollection c = HackoladeCollection.fromJson(e.getAsJsonObject());
          // Progress is reported after parsing, so the name shown comes from the parsed
          // collection.
          tracker.report("Reading collection " + c.getCollectionName() + "...");
          collections.add(c);
        }
      }
      return collections;
    } finally {
      tracker.done();
    }
  }
}
