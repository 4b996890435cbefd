/*
 * Background job that records one heartbeat, the current user agent with the current time, into
 * fresh storage. It holds the controller's monitor, so it cannot interleave with getHeartBeatCode
 * or the header build.
 */
package app.heartbeat;

import java.util.concurrent.Callable;

public final class StoreHeartBeatTask implements Callable<Object> {
    public final HeartBeatController controller;
    
    public StoreHeartBeatTask(HeartBeatController controller) {
        this.controller = controller;
    }
    
    @Override
    public Object call() {
        synchronized (controller) {

            HeartBeatStorage storage = controller.storageProvider.get();
            long currentTime = System.currentTimeMillis();
            storage.addHeartBeat(controller.userAgentProvider.get().getUserAgent(), currentTime);

            return null;
        }
    }
    
}
