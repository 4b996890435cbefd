package sipipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the screens ask of SipService, through the binder it returns from onBind. The service runs
 * in the app's own process, so the binder is handed over as it is.
 */
public interface SipServiceInterface extends IInterface {
    void init() throws RemoteException;

    void showCallScreen() throws RemoteException;

    void configureAccount(String accId, String authId, String authName, String realm, String outboundProxy, String localProxy,
                          String mediaAddr, String marketUrl, String smsBalance, String mediaAddrs) throws RemoteException;

    boolean isRegistered() throws RemoteException;

    void registerAccount(String owner, String codecInfo, String localIp, int port, int packetTime, int localRtpPort, int mediaPort,
                         int dtmfPayloadType, int audioPayloadType, int vocoderRate, int isacFrameSize, boolean useCng,
                         String mediaEncryption, String bluetoothTarget, boolean transportTcp, boolean inviteEnabled,
                         int packetLostRate, String decoderConfig, String opCode) throws RemoteException;

    void connect(String number) throws RemoteException;

    void fetchOpcodeSettings(String hostPort, String carrierNumber) throws RemoteException;

    void sendMessage(int port, String host, String uri, String opCode, int unused) throws RemoteException;

    void setAutoAnswer(boolean enabled) throws RemoteException;

    void reset() throws RemoteException;

    void setMuted(boolean mute) throws RemoteException;

    void setSpeakerOn(boolean speakerOn) throws RemoteException;

    void release() throws RemoteException;

    void sendRequest(String hostPort, String params, String referCode, String from) throws RemoteException;

    void requestBalance(String url) throws RemoteException;

    void shutdown() throws RemoteException;

    long getUptime() throws RemoteException;

    /** The service side: a Binder that is the interface itself. */
    abstract class SipServiceStub extends Binder implements SipServiceInterface {
        public static SipServiceInterface asInterface(IBinder binder) {
            return (SipServiceInterface) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
