/*
 * Keeps heartbeat records in storage and turns them into a header string. Storage work runs on one
 * background thread: storeHeartBeat queues a StoreHeartBeatTask, and getHeartBeatsHeader queues a
 * mode-0 HeartBeatPayloadTask. Both tasks, like getHeartBeatCode, hold this controller's monitor
 * while they use storage, so reads, writes and resets never overlap. On API 24 and later both
 * queued paths are skipped until the user has unlocked the device.
 */
package app.heartbeat;

import android.content.Context;
import android.os.Build;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import platform.UserAgentInfo;

import javax.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HeartBeatController implements HeartBeatInfoSource, HeartBeatCodeProvider {

  public final Set<HeartBeatInfo> clients;
  public final Context context;
  public final Executor executor;
  public final Provider<UserAgentInfo> userAgentProvider;
  public final Provider<HeartBeatStorage> storageProvider;
  public static final HeartBeatThreadFactory THREAD_FACTORY = new HeartBeatThreadFactory();

  public HeartBeatController(Context context, String storageName, Set<HeartBeatInfo> clients, Provider<UserAgentInfo> userAgentProvider) {
    // Each get() builds a new HeartBeatStorage over the same storageName, so every use gets a
    // fresh object rather than a shared one.
    Provider<HeartBeatStorage> storageProvider = () -> new HeartBeatStorage(context, storageName);
    // With core size 0, a maximum of 1 and an unbounded queue, tasks run one at a time in
    // submission order on a single thread. That thread exits after 30 idle seconds and is created
    // again when needed.
    Executor executor = new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), THREAD_FACTORY);
    this.storageProvider = storageProvider;
    this.clients = clients;
    this.executor = executor;
    this.userAgentProvider = userAgentProvider;
    this.context = context;
  }

  @Override
  public Task<String> getHeartBeatsHeader() {

    // Below API 24 the check is skipped. From 24 on, a locked user gets an empty header and
    // storage is not touched.
    if (Build.VERSION.SDK_INT >= 24 ? UserManagerCompat.isUserUnlocked(this.context) : true) {
      return (Task) Tasks.call(this.executor, new HeartBeatPayloadTask(this, 0));
    } else {
      return Tasks.forResult("");
    }
  }

  @Override
  public synchronized int getHeartBeatCode() {
    long currentTime = System.currentTimeMillis();
    HeartBeatStorage storage = this.storageProvider.get();
    // When no heartbeat is due the result is 1. When one is due, the stored state is reset before
    // 3 is returned, so a repeat call sees the reset state.
    if (!storage.isHeartBeatDue(currentTime)) {
      return 1;
    } else {
      storage.resetHeartBeat();
      return 3;
    }
  }

  public void storeHeartBeat() {
    // With no registered clients, nothing is queued.
    if (this.clients.size() <= 0) {
      Tasks.forResult(null);
    } else {
      if (Build.VERSION.SDK_INT >= 24 ? UserManagerCompat.isUserUnlocked(this.context) : true) {
        Tasks.call(this.executor, new StoreHeartBeatTask(this));
      } else {
        Tasks.forResult(null);
      }
    }
  }

  public HeartBeatController() {
    throw null;
  }
}
