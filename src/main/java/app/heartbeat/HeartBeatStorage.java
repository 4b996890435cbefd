package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Heartbeats kept in SharedPreferences: the UTC days on which each user agent was used (at most one
 * stored day a day, kept until flushed by {@link #clearOld}), and the day the last heartbeat code was
 * handed out.
 */
public final class HeartBeatStorage {
  static final String AGENT = "agent:", LAST_STORED = "last-stored-date", LAST_CODE = "last-code-date";

  public final SharedPreferences prefs;

  public HeartBeatStorage(Context context, String storageName) {
    prefs = context.getSharedPreferences("heartbeat-" + storageName, Context.MODE_PRIVATE);
  }

  static String day(long millis) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(millis));
  }

  /** True when no heartbeat code was handed out on the day of {@code now}. */
  public boolean isHeartBeatDue(long now) {
    return !day(now).equals(prefs.getString(LAST_CODE, null));
  }

  public void resetHeartBeat() {
    prefs.edit().putString(LAST_CODE, day(System.currentTimeMillis())).commit();
  }

  /** Records the day of {@code millis} for the agent, unless a heartbeat was already stored that day. */
  public void addHeartBeat(String userAgent, long millis) {
    String day = day(millis);
    if (day.equals(prefs.getString(LAST_STORED, null))) return;
    Set<String> days = new HashSet<>(prefs.getStringSet(AGENT + userAgent, Collections.emptySet()));
    days.add(day);
    prefs.edit().putStringSet(AGENT + userAgent, days).putString(LAST_STORED, day).commit();
  }

  public ArrayList<HeartBeatEntry> getStoredEntries() {
    ArrayList<HeartBeatEntry> entries = new ArrayList<>();
    for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
      if (!e.getKey().startsWith(AGENT)) continue;
      ArrayList<String> days = new ArrayList<>((Set<String>) e.getValue());
      Collections.sort(days);
      entries.add(new HeartBeatResult(e.getKey().substring(AGENT.length()), days));
    }
    return entries;
  }

  /** Drops the stored days once they have been read out. */
  public void clearOld() {
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : prefs.getAll().keySet()) {
      if (key.startsWith(AGENT)) editor.remove(key);
    }
    editor.commit();
  }
}
