package media;

import android.content.Context;
import android.media.AudioManager;

/** The audio routing of a call: communication mode while it runs, speaker and microphone state. */
public final class AudioRouter {
    public final AudioManager audioManager;

    public AudioRouter(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void begin() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void end() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
