/*
 * Prepares the destination collection before documents are written, copying the source
 * collection's collation, capped limits, time-series settings, clustered index and validator.
 * execute reads the collation and collStats of the source through the transfer's client and
 * collects everything into one CreateCollectionOptions. It then creates the collection, builds
 * indexes, and finally applies the validator to the destination with collMod. All fields are fixed
 * at construction; the src* fields are read only for the time-series listing and the dst* fields
 * only for the validator step.
 */
package t3.utils.transfer;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.Collation;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.TimeSeriesGranularity;
import com.mongodb.client.model.TimeSeriesOptions;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.bson.BsonDocument;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.validation.ValidationHelper;
import app.utils.DocumentUtils;
import app.utils.connman.OpenConnection;
import t3.utils.export.InsertionMode;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.data.io.targets.CollectionRef;
import t3.utils.mongo.ResponseChecker;

class CollectionSetup extends CollectionRef {
  final boolean dropFirst;
  final DocumentImportSession transfer;
  final OpenConnection srcConnection;
  final String srcDatabase;
  final boolean ensureIndex;
  final boolean copyValidator;
  final OpenConnection dstConnection;
  /**
   * Database that receives the validator collMod command; it is held separately from the database
   * passed to the superclass.
   */
  final String dstDatabose;
  final String dstCollectionName;

  CollectionSetup(OpenConnection connection, String database, String collectionName,
                  InsertionMode insertionMode, boolean dropFirst,
                  DocumentImportSession transfer,
                  OpenConnection srcConnection, String srcDatabase,
                  boolean ensureIndex, boolean copyValidator,
                  OpenConnection dstConnection, String dstDatabose, String dstCollectionName) {
    super(connection, database, collectionName, insertionMode);
    this.dropFirst = dropFirst;
    this.transfer = transfer;
    this.srcConnection = srcConnection;
    this.srcDatabase = srcDatabase;
    this.ensureIndex = ensureIndex;
    this.copyValidator = copyValidator;
    this.dstConnection = dstConnection;
    this.dstDatabose = dstDatabose;
    this.dstCollectionName = dstCollectionName;
  }

  @Override
  protected void execute() {
    // Dropping happens before anything is read from the source, so it still takes effect when
    // collStats later fails and nothing is created.
    if (dropFirst) {
      dropCollection();
    }
    Collation collation = DocumentUtils.getCollation(transfer.getClient(), transfer.query.getDatabaseName(), transfer.query.getCollectionName());
    CreateCollectionOptions options = new CreateCollectionOptions();
    // An empty collation document means the source has none, and such a value is left out of the
    // options.
    if (collation != null && !collation.asDocument().isEmpty()) {
        options.collation(collation);
    }

    // collection options
    String sourceName = transfer.query.getCollectionName();
    MongoDatabase database = transfer.getClient().getDatabase(transfer.query.getDatabaseName());
    MongoCollection coll = database.getCollection(sourceName);
    // collStats runs on the transfer's client, not on srcConnection, against the source database
    // and collection named by the query.
    Document collStats = database.runCommand(new Document("collStats", sourceName));
    // On a non-ok reply the method logs and returns, so no collection, indexes or validator are
    // created and no exception reaches the caller.
    if (!ResponseChecker.isOk(collStats)) {
        Logger.warn("Collection stats cannot be retrieved. Terminating operation");
        return;
    }

    // 1. Capped collection
    if (collStats.getBoolean("capped")) {
      // The capped size and document limit are copied directly from the collStats fields "maxSize"
      // and "max".
      Number maxSize = collStats.get("maxSize", Number.class);
      Number max = collStats.get("max", Number.class);
      options.capped(true).sizeInBytes(maxSize.longValue()).maxDocuments(max.longValue());
    }

    // 2. Time series

    boolean isTs = collStats.containsKey("timeseries");
    if (isTs) {
        // Time-series options come from the collection listing, not from collStats. The source
        // collection must appear in the list, or info is null and this throws.
        BsonDocument info = srcConnection.getDatabase(srcDatabase).listCollections(BsonDocument.class)
                .filter(new Document("name", sourceName)).first();

        BsonDocument tsOpt = (BsonDocument)info.getDocument("options").get("timeseries");
        String timefield = null;
        String gran = null;
        String metaFields = null;
        long expire = 0;

        // get TS options
        TimeSeriesOptions tsOptions = null;
        if (tsOpt.get("timeField") != null) {
            timefield = tsOpt.get("timeField").asString().getValue();
            tsOptions = new TimeSeriesOptions(timefield);
        }
        if (tsOpt.get("granularity") != null) {
            // The stored granularity is upper-cased to match the enum constant, for example
            // "minutes" becomes "MINUTES" and selects TimeSeriesGranularity.MINUTES; a value with
            // no matching constant makes valueOf throw IllegalArgumentException.
            gran = tsOpt.get("granularity").asString().getValue().toUpperCase();
            tsOptions.granularity(TimeSeriesGranularity.valueOf(gran));
        }
        if (tsOpt.get("metaField") != null) {
            metaFields = tsOpt.get("metaField").asString().getValue();
            tsOptions.metaField(metaFields);
        }
        options.timeSeriesOptions(tsOptions);

        // expireAfterSeconds sits at the top level of the listing's options, next to timeseries,
        // and is read as a 64-bit integer.
        if (info.getDocument("options").get("expireAfterSeconds") != null) {
            expire = info.getDocument("options").get("expireAfterSeconds").asInt64().getValue();
            options.expireAfter(expire, TimeUnit.SECONDS);
        }
    }

    // 3. Clustered collection
    if (ensureIndex && !isTs) {
        ClusteredIndexOptions cOpts = buildClusteredIndexOptions(coll);
        if (cOpts != null) {
          options.clusteredIndexOptions(cOpts);
        }
    }

    // create collection according to given options
    createCollection(options);

    // After collection is created, create indices
    if (ensureIndex) {
      // createIndex runs only after createCollection and is given coll, the handle of the source
      // collection.
      createIndex(coll);
    }

    // Copy Validator
    if (copyValidator && ValidationHelper.callOrDefault(
            () -> ValidationHelper.isValidatorSupported(dstConnection, dstDatabose, dstCollectionName), false)) {
      Optional<ValidationOptions> validationOptions = ValidationHelper.callOrDefault(
              () -> ValidationHelper.getValidationOptions(database, sourceName), Optional.empty());
      validationOptions.ifPresent(vo -> {
          // collMod applies the source's validator, validation level and action to the destination
          // collection created above; a non-ok reply is logged and thrown as a RuntimeException
          // that carries the reply as JSON.
          Document createOptions = new Document();
          createOptions.append("collMod", this.dstCollectionName);
          createOptions.append("validator", vo.getValidator().toBsonDocument());          
          createOptions.append("validationLevel", vo.getValidationLevel().getValue());
          createOptions.append("validationAction", vo.getValidationAction().getValue());
          
          Document doc = dstConnection.getDatabase(this.dstDatabose).runCommand(createOptions);
          if (!ResponseChecker.isOk(doc)) {
              String error = "Collection validator cannot be copyied. Terminating operation.\n" + doc.toJson();
              Logger.error(error);
              throw new RuntimeException(error);
          }
      });
    }
  }
}
