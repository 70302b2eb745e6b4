/*
 * Weak reference queued on its cache's reference queue, hashing by the referent's identity hash
 * captured at construction, so the hash stays stable after the referent is cleared.
 */
package app.utils;

import java.lang.ref.WeakReference;

/** Weak reference that compares by the identity of its referent. */

class IdentityWeakRef extends WeakReference {
  int identityHash;
  final ReferenceCache owner;

  IdentityWeakRef(ReferenceCache aReferenceCache, Object r) {
    super(r, aReferenceCache.referenceQueue);

    owner = aReferenceCache;
    identityHash = System.identityHashCode(r);
  }

  @Override
  public int hashCode() {
    return identityHash;
  }

  @Override
  public boolean equals(Object aOther) {
    if (this == aOther) {
      return true;
    }

    final IdentityWeakRef other = (IdentityWeakRef) aOther;

    if (get() == other.get()) {
      return true;
    }

    return false;
  }
}
