package app.utils;

import java.lang.ref.ReferenceQueue;

/**
 * Holds objects weakly, by identity ({@link IdentityWeakRef}); the references of collected
 * objects are queued on {@link #referenceQueue}.
 */
class ReferenceCache {

  /** Where the references whose objects were collected are queued. */
  final ReferenceQueue referenceQueue = new ReferenceQueue();
}
