// Stand-in for an interface of play-services-ads (not served): sip.SipMessageUtils implements it; no member of it is used.
package com.google.android.gms.ads.internal.util;

public interface zzbt {
}
