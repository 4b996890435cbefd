/*
 * Callback contract for reporting registration state, call status, and the results of three
 * further UDP requests (outgoing message, balance and fetch), each with a status code and text
 * details.
 */
package com.prirara.zeo.sip;

public interface SipCallBack {
    void registrationCallback(int flag, String mode, String statusMsg, String sipCode, int ExpiryTime);

    void callStatusCallback(int statusCode, int status, String reason, int errorCode, String mediaIp, String marketUrl);

    void udpSmOutCallback(int status, String msg);

    void udpBalanceCallback(int status, String details);

    void udpFetchCallback(int status, String sipAddress, String header, String footer, String omsSettings, String dbver, String balSetup);


}
