/*
 * Presents a CSV import tab's chosen target connection, database and collection as a content
 * piece, reading the owner's fields afresh on each call. Until all three are set, names are null,
 * the alias prompts to select a target collection, and the entry is never disabled. Once complete,
 * it is disabled only when the read-only lock feature is available and that connection is
 * read-only locked.
 */
package t3.utils.export.ui2;

import app.utils.AppInfo;
import app.utils.Feature;

class TargetCollectionInfo implements t3.utils.export.ContentPiece {
  TargetCollectionInfo(CsvImportTab owner) {
    this.owner = owner;
  }

  @Override
  public String getDisplayName() {
    // Empty when the owner has no import source; otherwise the current job config supplies the
    // text.
    return owner.importSource == null
        ? ""
        : owner.currentJobConfig().describe();
  }

  @Override
  public String getTargetName() {
    if (isIncomplete()) {
      return null;
    } else {
      return owner.targetConnection.getSettings().getName();
    }
  }

  @Override
  public String getDatabaseName() {
    return isIncomplete() ? null : owner.targetDatabase;
  }

  @Override
  public String getCollectionName() {
    return isIncomplete() ? null : owner.targetCollection;
  }

  @Override
  public String getStyledDatabaseName() {
    return getConnectionLabel(owner.targetConnection);
  }

  @Override
  public String getStyledCollectionName() {
    return getFullPathLabel(owner.targetConnection);
  }

  @Override
  public String getAliasName() {
    return isIncomplete() ? "Select target collection" : null;
  }

  @Override
  public boolean isDisabled() {
    if (isIncomplete()) {
      return false;
    } else {
      return AppInfo.hasFeature(Feature.READ_ONLY_LOCK) &&
             owner.targetConnection.getSettings().isReadOnlyLock();
    }
  }

  private boolean isIncomplete() {
    return owner.targetConnection == null
           || owner.targetDatabase == null
           || owner.targetCollection == null;
  }

  final CsvImportTab owner;
}
