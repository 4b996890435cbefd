package com.prirara.zeo.sip;

/**
 * Callbacks from the SIP layer for registration, call state and the udp side requests.
 */
public interface SipCallBack {
    void registrationCallback(int flag, String mode, String statusMsg, String sipCode, int ExpiryTime);

    void callStatusCallback(int status, int callType, String statusMsg, int code, String caller, String callId);

    void udpSmOutCallback(int status, String msg);

    void udpBalanceCallback(int status, String details);

    void udpFethCallback(int status, String mode, String sourcenum, String source, String number, String flag, String data);


}
