/*
 * Collects optional criteria through setters and turns them into a map for the server's currentOp
 * command. Each criterion pairs its value with a flag, or for secsRunning a null check, so toMap
 * emits only the keys a caller set. Calling a setter again overwrites the earlier value, except
 * that op types accumulate in a set. Range setters wrap the number in a one-entry operator map
 * such as {$gt=5}, and namespace and client criteria become anchored regex Patterns built when
 * toMap runs.
 */
package app.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Builds a filter for the server's currentOp command. Field names match those the server
  * reports for each operation.
  */

public class CurrentOpFilter {
  /**
   * Sent as the $all key, and left out entirely until setAllUsers is called, even when false is
   * wanted.
   */
  protected boolean allUsers; protected boolean allUsersSpecified = false;

  protected String database = "";
  protected String collection = "";

  /**
   * Raised by any non-blank database or collection and never lowered, so blanking both later makes
   * toMap emit a pattern matching every namespace.
   */
  protected boolean namespaceSpecified = false;

  protected boolean waitingForLock; protected boolean waitingForLockSpecified = false;

  protected boolean active;protected boolean activeSpecified = false;

  /**
   * Holds either a plain int or an operator map from setNumYieldsAbove or setNumYieldsBelow;
   * whichever setter ran last wins.
   */
  protected Object numYields; protected boolean numYieldsSpecified = false;

  /**
   * setOpType looks names up by position here, so index 2 selects insert.
   */
  public final static String[] opTypes =
    new String[] {"none",
                  "update",
                  "insert",
                  "query",
                  "getmore",
                  "remove",
                  "killcursors",
                 };

  /**
   * Op names only accumulate here; nothing removes them, and repeated names collapse into one
   * entry.
   */
  protected Set ops;protected boolean opsSpecified = false;

  protected Object secsRunning = null;

  protected String clientPrefix = ""; protected boolean clientPrefixSpecified = false;

  /**
   * Builds a mutable one-key map for operator clauses, e.g. ("$lt", 10) gives {$lt=10}.
   */
  public static Map singleEntryMap(String aKey, Object aValue) {
    var lMap = new HashMap();

    lMap.put(aKey, aValue);

    return lMap;
  }

  public CurrentOpFilter() {
    ops = new HashSet(4);
  }

  public void setAllUsers(boolean aAllUsers) {
    allUsers = aAllUsers;
    allUsersSpecified = true;
  }

  /**
   * Trims first; a blank value stores an empty prefix but keeps an earlier flag, which then yields
   * the pattern ^.* matching every client.
   */
  public void setClientPrefix(String a) {
    clientPrefix = a.trim();

    if (!clientPrefix.isEmpty()) {
      clientPrefixSpecified = true;
    }
  }

  /**
   * Indexes outside the array, negatives included, are ignored without error.
   */
  public void setOpType(int aTypeIndex) {
    if (aTypeIndex >= 0 && aTypeIndex < opTypes.length) {
      addOp(opTypes[aTypeIndex]);
    }
  }

  protected void addOp(String aOpType) {
    ops.add(aOpType);
    opsSpecified = true;
  }

  public void setOpNone() {
    addOp("none");
  }

  public void setOpUpdate() {
    addOp("update");
  }

  public void setOpInsert() {
    addOp("insert");
  }

  public void setOpQuery() {
    addOp("query");
  }

  public void setOpGetMore() {
    addOp("getmore");
  }

  public void setOpRemove() {
    addOp("remove");
  }

  public void setOpKillCursors() {
    addOp("killcursors");
  }

  protected void setNumYieldsRaw(Object aNumYields) {
    numYields = aNumYields;
    numYieldsSpecified = true;
  }

  public void setNumYields(int aNumYields) {
    setNumYieldsRaw(aNumYields);
  }

  /**
   * For example 5 becomes {$gt=5}, replacing any exact count set before.
   */
  public void setNumYieldsAbove(int aNumYields) {
    setNumYieldsRaw(singleEntryMap("$gt", aNumYields));
  }

  public void setNumYieldsBelow(int aNumYields) {
    setNumYieldsRaw(singleEntryMap("$lt", aNumYields));
  }

  public void setDatabase(String a) {
    database = a.trim();

    if (!database.isEmpty()) {
      namespaceSpecified = true;
    }
  }

  public void setCollection(String a) {
    collection = a.trim();

    if (!collection.isEmpty()) {
      namespaceSpecified = true;
    }
  }

  public void setWaitingForLock(boolean aWaitingForLock) {
    waitingForLock = aWaitingForLock;
    waitingForLockSpecified = true;
  }

  public void setActive(boolean aActive) {
    active = aActive;
    activeSpecified = true;
  }

  /** Internal, raw interface, for usage and/or compatibility.
    *
    * @param aSecsRunning any number or operator map; null leaves it out of the filter.
    */

  protected void setSecsRunningRaw(Object aSecsRunning) {
    secsRunning = aSecsRunning;
  }

  /** Filter only operations running longer than the given number of seconds. */

  public void setSecsRunningAbove(int aSecsRunning) {
    setSecsRunningRaw(singleEntryMap("$gt", aSecsRunning));
  }

  /** Filter only operations running shorter than the given number of seconds. */

  public void setSecsRunningBelow(int aSecsRunning) {
    setSecsRunningRaw(singleEntryMap("$lt", aSecsRunning));
  }

  /**
   * Builds a fresh HashMap on each call, so the key order of the result is unspecified.
   */
  public Map toMap() {
    var lFilters = new HashMap();

    if (allUsersSpecified) {
      lFilters.put("$all", allUsers);
    }

    if (namespaceSpecified) {
      // With database "test" and no collection this gives ^test\..*; with only collection "users"
      // it gives ^[^.]*\.\Qusers\E$, matching that collection in any database.
      lFilters.put("ns", Pattern.compile("^" + (database.isEmpty() ? "[^.]*" : database) + "\\." + (collection.isEmpty() ? ".*" : Pattern.quote(collection) + "$")));
    }

    if (secsRunning != null) {
      lFilters.put("secs_running", secsRunning);
    }

    if (waitingForLockSpecified) {
      lFilters.put("waitingForLock", waitingForLock);
    }

    if (activeSpecified) {
      lFilters.put("active", active);
    }

    if (numYieldsSpecified) {
      lFilters.put("numYields", numYields);
    }

    if (opsSpecified) {
      // The filter's own ops set goes into {$in=...} as is, not a copy.
      lFilters.put("op", singleEntryMap("$in", ops));
    }

    if (clientPrefixSpecified) {
      // A prefix of "srv" yields ^srv.*, matching client values that start with it.
      lFilters.put("client", Pattern.compile("^" + clientPrefix + ".*"));
    }

    return lFilters;
  }

  @Override
  public String toString() {
    return toMap().toString();
  }
}
