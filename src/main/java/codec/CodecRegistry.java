/*
 * Keeps the list of supported codecs, indexes them by name and by payload type, and chooses one to
 * match a peer's SDP offer. The static block builds both maps from codecs, then moves preferred
 * payload types to the end of the list. negotiate walks that list in order, lining up the offer's
 * formats with their rtpmap names. It picks the codec that matches the earliest offered format.
 */
package codec;

import app.hash.TextParser;

import java.util.HashMap;
import java.util.Vector;

import sdp.AttributeField;
import sdp.MediaDescription;
import sdp.MediaField;
import sdp.SessionDescriptor;

/**
 * Codecs repository and static utility methods.
 */
public final class CodecRegistry {
    /**
     * Double-brace initialization adds the single G729Codec instance. The Vector's order is the
     * order in which negotiate tries codecs.
     */
    public static final Vector<Codec> codecs = new Vector<Codec>() {
        {
            add(new G729Codec());
        }
    };

    public static final class CodecMatch {  // immutable
        public final int payloadType;
        public final Codec codec;

        public CodecMatch(final int payloadType, final Codec codec) {
            this.payloadType = payloadType;
            this.codec = codec;
        }

        @Override
        public final String toString() {
            return "Codecs.Map { "+payloadType+": "+codec+'}';
        }
    }
    /**
     * Both maps are filled once in the static block, and a later codec with the same name or
     * payload type would replace an earlier one.
     */
    public static final HashMap<Integer,Codec> byPayloadType;
    public static final HashMap<String,Codec> byName;

    // init
    static {
        final int size = codecs.size();
        byPayloadType = new HashMap<Integer,Codec>(size);
        byName = new HashMap<String,Codec>(size);

        for (Codec c : codecs) {
            byName.put(c.name(), c);
            byPayloadType.put(c.getPayloadType(), c);
        }

        // move preferred codecs to the end of the list.
        for (String s : "9".split(" ")) {
            // Listed payload types are moved to the end of codecs. With only G729Codec (18)
            // registered, 9 finds no codec and nothing moves.
            try {
                final Integer payloadType = Integer.parseInt(s);
                final Codec c = byPayloadType.get(payloadType);
                if (c != null) {
                    codecs.remove(c);
                    codecs.add(c);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
    * codec which the peer finds for us.
    * @param sd session description proposed by the other peer.
    */
    public static CodecMatch negotiate(final SessionDescriptor sd) {
        final MediaDescription media = sd.getMediaDescriptor();
        MediaField md = media == null ? null : media.mediaField;
        if (md == null) return null;

        final TextParser p = new TextParser(md.value);
        p.nextToken();  // media type
        p.nextToken();  // port

        final String kind = p.nextToken();
        if (!kind.equals("RTP/AVP") && !kind.equals("RTP/SAVP")) {
            return null;
        }

        // preference ordering: 1. name match  2. payload type match with no name
        final Vector<String> their = md.getFormats();
        final Vector<String> theirNames = new Vector<String>(their.size());
        final Vector<Integer> theirPayloadTypes = new Vector<Integer>(their.size());
        final Vector<Codec> theirCodecs = new Vector<Codec>(their.size());

        // instantiating associative vectors
        for (String s : their) {
            // Non-numeric formats are dropped, so the three parallel vectors align index by index
            // with the numeric formats only. The empty name marks a format the peer has not named.
            try {
                final Integer payloadType = Integer.parseInt(s);
                theirPayloadTypes.add(payloadType);
                theirNames.add("");             // wildcard name
                theirCodecs.add(null);          // to be associated with payload type / name match
            } catch (NumberFormatException e) {}  // not a number
        }

        // populate associations
        for (AttributeField a : (Vector<AttributeField>) media.getAttributes()) {
            if (!a.value.startsWith("rtpmap:")) continue;   // only rtpmap lines name a format
            // For example, "rtpmap:18 G729/8000" gives "18 G729", which splits at the space into
            // payload type 18 and name "g729". Payload types not in the format list are ignored.
            final String s = a.value.substring("rtpmap:".length(), a.value.indexOf("/"));   // retain all that is before '/'
            final int space = s.indexOf(" ");
            try {
                final String name = s.substring(space+1);
                final Integer payloadType = Integer.parseInt(s.substring(0, space));
                final int i = theirPayloadTypes.indexOf(payloadType);
                if (i >= 0)
                    theirNames.set(i, name.toLowerCase());  // normalized
            } catch (NumberFormatException ignore) {}
        }
        
        CodecMatch compromise = null;
        
        int codecPosition = their.size() + 1;    // worse than any position in their list
        // a lower position in their list means a better match.

        for (Codec c : codecs) {                 
            // Both hooks run for every registered codec before it is compared, whether or not it
            // matches.
            c.prepare();
            c.isValid();
            
            // primary algorithm, find the name from theirNames
            final int i = theirNames.indexOf(c.getEncodingName().toLowerCase());
            if (i>=0) {
                theirCodecs.set(i, c);   // connecting their index and the matched codec

                // A name match at an earlier index than the current best replaces it. A name match
                // that is not better falls through to the payload-type check.
                if (compromise == null || i<codecPosition) { // considerable candidate
                    compromise = new CodecMatch(theirPayloadTypes.elementAt(i), c);
                    codecPosition = i;
                    continue;
                }
            }
            // secondary algorithm, find the payload type from theirPayloadTypes
            final int k = theirPayloadTypes.indexOf(c.getPayloadType());
            // Payload-type matching applies only to formats the peer left unnamed. Type 18 offered
            // without rtpmap still matches G729Codec, but an rtpmap giving another name for 18
            // blocks it.
            if (k>=0 && theirNames.elementAt(k).equals("")) {
                theirCodecs.set(k, c);
                if (compromise == null || k<codecPosition) { // we found a wildcard
                    compromise = new CodecMatch(theirPayloadTypes.elementAt(k), c);
                    codecPosition = k;
                }
            }
        }

        return compromise;
    }
}
