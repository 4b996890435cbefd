package helpers;

/** A fingerprint of the network a login ran on. */
public final class HashHelper {
    public static String compute(String carrierCode, String networkType) {
        return Integer.toHexString((carrierCode + ":" + networkType).hashCode());
    }
}
