/*
 * Abstract value that pairs a user-agent string with a list of date strings. HeartBeatResult is
 * its implementation.
 */
package app.heartbeat;

import java.util.List;

public abstract class HeartBeatEntry {
  public abstract List<String> getUsedDates();

  public abstract String getUserAgent();
}
