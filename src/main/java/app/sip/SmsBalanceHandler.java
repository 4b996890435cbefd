/*
 * Listens on its own UDP transport for the outcome of a SIP transaction and reports it through
 * udpSmOutCallback: 5000 with a balance string, 5001 on a failure response, 5002 when sending
 * failed, while provisional responses are ignored. On success the balance header body is decoded
 * either as JSON whose Answer[0].data holds Base64 JSON, or through NetworkHelper helpers. The
 * first element of the resulting array is taken as the balance.
 */
package app.sip;

import android.content.Context;
import android.util.Base64;

import address.NameAddress;

import app.dialer.DialerHelper;
import app.dialer.NetworkHelper;

import com.prirara.zeo.sip.SipCallBack;

import message.SipMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import transaction.SipTransaction;
import transaction.SipTransportListener;

import transport.UdpTransport;

public final class SmsBalanceHandler implements SipTransportListener {
    public NameAddress fromAddress = null;
    public final Context context;
    public final UdpTransport provider;
    public final SipCallBack callback;

    public SmsBalanceHandler(SipCallBack callback, Context context) {
        this.callback = callback;
        this.provider = new UdpTransport(NetworkHelper.getLocalIpAddress(), DialerHelper.nextPort());
        synchronized (provider) {
            // Set under the provider's lock, the same way SipRegistrar assigns its transport's
            // serverAddress.
            provider.transportName = "udp";
        }
        this.context = context;
    }

    @Override
    public void onFailureResponse(SipTransaction transaction, SipMessage response) {
        this.callback.udpSmOutCallback(5001, null);
    }

    @Override
    public void onSuccessResponse(SipTransaction transaction, SipMessage response) {
        // Stays "invalid" when the header is missing, any check fails or parsing throws; 5000 is
        // still reported in those cases.
        String balance = "invalid";
        try {
            if (response.hasHeader("balance")) {
                String s = response.getHeader("balance").body;
                if (DialerHelper.isValidJson(s)) {
                    // JSON body: Answer[0].data holds a Base64-encoded JSON array
                    JSONObject bodyJson = new JSONObject(s);
                    if (bodyJson.has("Answer")) {
                        JSONArray answerDataArray = bodyJson.getJSONArray("Answer");
                        String balanceEncoded = answerDataArray.getJSONObject(0).getString("data").trim();
                        // Empty or "." data counts as no balance and leaves the default.
                        if (!balanceEncoded.equals("") && !balanceEncoded.equals(".")) {
                            // Decoded with NO_PADDING and read as UTF-8 text, which must itself be
                            // valid JSON.
                            String decodedString = new String(Base64.decode(balanceEncoded.trim(), Base64.NO_PADDING), "UTF-8");
                            if (DialerHelper.isValidJson(decodedString)) {
                                JSONArray balanceDataArray = new JSONArray(decodedString.trim());
                                if (balanceDataArray.length() >= 1) {
                                    // Only the first array element is used, trimmed and stripped
                                    // of spaces, so [" 12.50 "] yields "12.50".
                                    balance = balanceDataArray.get(0).toString().trim().replace(" ", "");
                                }
                            }
                        }
                    }
                } else {
                    // Non-JSON bodies go through parseByteArray and then resolveDns with the
                    // context; only a JSON result is read as an array.
                    String encodedBalance = NetworkHelper.parseByteArray(s);
                    String jsonString = NetworkHelper.resolveDns(encodedBalance, context);
                    if (DialerHelper.isValidJson(jsonString)) {
                        if (DialerHelper.isValidJson(jsonString)) {
                            JSONArray balanceDataArray = new JSONArray(jsonString.trim());
                            if (balanceDataArray.length() >= 1) {
                                balance = balanceDataArray.get(0).toString().trim().replace(" ", "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed here so the callback below still fires.
            e.getMessage();
        }

        this.callback.udpSmOutCallback(5000, balance);
    }

    @Override
    public void onProvisionalResponse(SipTransaction transaction, SipMessage response) {}

    @Override
    public void onSendFailed(SipTransaction transaction) {
        this.callback.udpSmOutCallback(5002, null);
    }
}
