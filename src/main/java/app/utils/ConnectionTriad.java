/*
 * Holds three BaseVersion values, fixed at construction, together with the CompletionItem they
 * belong to; the versions have getters, while owner is only package-visible.
 */
package app.utils;

import t3.utils.connman.version.BaseVersion;

public class ConnectionTriad {
  final private BaseVersion first;
  final private BaseVersion second;
  final private BaseVersion third;
  final CompletionItem owner;

  public ConnectionTriad(CompletionItem a, BaseVersion aFirst, BaseVersion aSecond, BaseVersion aThird) {
    owner = a;
    first = aFirst;
    second = aSecond;
    third = aThird;
  }

  public BaseVersion getFirst() {
    return first;
  }

  public BaseVersion getSecond() {
    return second;
  }

  public BaseVersion getThird() {
    return third;
  }

}
