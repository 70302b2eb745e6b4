/*
 * Assembles a collection-to-collection copy: the source side reads the named source collection
 * through a find query, and the target side prepares and fills the destination.
 */
package t3.utils.transfer;

import app.utils.connman.OpenConnection;
import t3.utils.export.InsertionMode;
import t3.utils.transfer.docs.source.DocumentImportSession;
import t3.utils.query.FindQuery;

/**
 * Factory for DocumentTransfer object.
 */
public class TransferFactory {
  /**
   * Only the static method is meant to be used, so no instances are created.
   */
  private TransferFactory() {}
    
  public static DocumentTransfer createTransfer(OpenConnection srcConnection,
                                                String srcDatabase,
                                                String srcCollectionName,
                                                OpenConnection dstConnection,
                                                String dstDatabase,
                                                String dstCollectionName,
                                                boolean dropFirst,
                                                InsertionMode insertionMode,
                                                boolean ensureIndex,
                                                boolean copyValidator) {    

    // The session is also handed to CollectionSetup, which reads the source collation and
    // collStats through its client and query.
    DocumentImportSession source
      = new DocumentImportSession(srcConnection, FindQuery.forConnection(srcConnection, srcDatabase, srcCollectionName),
                                  true, true);
    // dstConnection, dstDatabase and dstCollectionName are passed twice, once to the CollectionRef
    // superclass and once for the validator step.
    CollectionSetup collectionSetup = new CollectionSetup(dstConnection, dstDatabase, dstCollectionName,
                                                 insertionMode, dropFirst,
                                                 source, srcConnection, srcDatabase, ensureIndex, copyValidator,
                                                 dstConnection, dstDatabase, dstCollectionName);

    return new DocumentTransfer(source, collectionSetup);
  }
}
