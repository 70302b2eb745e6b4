/*
 * Carries the two detected tool versions from the background thread to the UI update. Either may
 * be null if detection failed.
 */
package t3.utils.connman.ui;

import t3.utils.connman.version.MongoToolVersion;

class VersionPair {

    MongoToolVersion restoreVersion;
    MongoToolVersion dumpVersion;

    VersionPair(MongoToolVersion restoreVersion, MongoToolVersion dumpVersion) {
        this.restoreVersion = restoreVersion;
        this.dumpVersion = dumpVersion;
    }
}
