/*
 * Value with final fields: a non-null user agent and a list of dates. It compares equal to any
 * HeartBeatEntry with the same agent and the same list.
 */
package app.heartbeat;

import java.util.ArrayList;
import java.util.List;

public final class HeartBeatResult extends HeartBeatEntry {
  public final String userAgent;
  public final List<String> usedDates;

  /**
   * Only userAgent is null-checked. The list is stored as passed, so later changes the caller
   * makes to it show through getUsedDates, equals and hashCode.
   */
  public HeartBeatResult(String userAgent, ArrayList<String> usedDates) {
    if (userAgent == null) {
      throw new NullPointerException("Null userAgent");
    }
    this.userAgent = userAgent;
    this.usedDates = usedDates;
  }

  @Override
  public List<String> getUsedDates() {
    return this.usedDates;
  }

  @Override
  public String getUserAgent() {
    return this.userAgent;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof HeartBeatEntry) {
      HeartBeatEntry that = (HeartBeatEntry) o;
      return this.userAgent.equals(that.getUserAgent()) && this.usedDates.equals(that.getUsedDates());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by a multiply and then an XOR. With userAgent "a" (hash 97), h is
    // 1000003 ^ 97 = 999970 before the next multiply, which wraps in int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= this.userAgent.hashCode();
    h *= 1000003;
    h ^= this.usedDates.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "HeartBeatResult{"
        + "userAgent=" + userAgent + ", "
        + "usedDates=" + usedDates
        + "}";
  }

}
