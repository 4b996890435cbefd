package app.heartbeat;

import app.threading.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/** Daemon threads named heartbeat-information-executor-N for the controller's executor. */
public final class HeartBeatThreadFactory implements ThreadFactory {
  public final ThreadFactory threads = new NamedThreadFactory(
      Executors.defaultThreadFactory(), "heartbeat-information-executor-%d", new AtomicLong(1), true);

  @Override
  public Thread newThread(Runnable r) {
    return threads.newThread(r);
  }
}
