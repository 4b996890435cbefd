/*
 * Callable that does one of two jobs, chosen by mode. Mode 0 treats source as a
 * HeartBeatController, reads that controller's stored entries under its lock, and returns them as
 * gzip-compressed, Base64-encoded JSON. Any other mode treats source as a RegistrationTask and
 * returns its result field. The controller runs mode 0 on its single-thread executor for
 * getHeartBeatsHeader.
 */
package app.heartbeat;

import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.RegistrationTask;

public final class HeartBeatPayloadTask implements Callable<Object> {
    public final int mode;
    public final Object source;

    public HeartBeatPayloadTask(Object source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Object call() throws IOException, JSONException {
        switch (this.mode){
            case 0: {
                HeartBeatController controller = (HeartBeatController) this.source;

                // This is the same monitor that getHeartBeatCode and StoreHeartBeatTask hold, so
                // no entry can be added or reset between the read and clearOld.
                synchronized (controller) {

                    HeartBeatStorage storage = controller.storageProvider.get();
                    // Entries are taken before clearOld runs, so the payload holds what was stored
                    // when this call began.
                    ArrayList<HeartBeatEntry> heartBeatsToFlush = storage.getStoredEntries();
                    storage.clearOld();

                    JSONArray heartBeats = new JSONArray();
                    // An empty list still yields a payload, with an empty heartbeats array.
                    for (int i = 0; i < heartBeatsToFlush.size(); i++) {
                        HeartBeatEntry heartBeatEntry = heartBeatsToFlush.get(i);
                        JSONObject heartBeatsJson = new JSONObject();
                        heartBeatsJson.put("agent", heartBeatEntry.getUserAgent());
                        heartBeatsJson.put("dates", new JSONArray(heartBeatEntry.getUsedDates()));
                        heartBeats.put(heartBeatsJson);
                    }

                    // For one entry the text has the shape
                    // {"heartbeats":[{"agent":"ua","dates":["d1"]}],"version":"2"} before
                    // compression.
                    JSONObject heartBeatsPayload = new JSONObject();
                    heartBeatsPayload.put("heartbeats", heartBeats);
                    heartBeatsPayload.put("version", "2");

                    // Gzip the JSON payload and encode it as unpadded, unwrapped URL-safe Base64
                    ByteArrayOutputStream heartBeatByteStream = new ByteArrayOutputStream();
                    // Bytes flow from gzip to Base64 to the byte array. Both streams must be
                    // closed before the buffer is read, so that the gzip trailer and the last
                    // Base64 characters are written.
                    try (Base64OutputStream base64OutputStream = new Base64OutputStream(heartBeatByteStream, Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                         GZIPOutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream)) {
                        gzipOutputStream.write(heartBeatsPayload.toString().getBytes("UTF-8"));
                    }
                    return heartBeatByteStream.toString("UTF-8");
                }
            }
            default:
                return ((RegistrationTask) this.source).result;
        }
    }
}
