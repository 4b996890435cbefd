package sip;

import kotlin.text.CharsKt;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.google.android.gms.ads.internal.util.zzbj;
import com.google.android.gms.ads.internal.util.zzbt;
import com.google.android.gms.measurement.internal.zzab;

import kotlin.text.StringsKt;

import headers.AddressHeader;
import headers.CSeqHeader;
import headers.FromHeader;
import headers.ExtensionHeader;
import headers.GenericHeader;
import headers.HeaderList;
import headers.RequestLine;
import headers.RouteEntry;
import headers.ToHeader;
import headers.ValueHeader;
import headers.ViaHeader;

import app.heartbeat.HeartbeatListener;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.FindClassInModuleKt;
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ParameterDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;

import transcoding.BufferPoolFactory;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import checks.CheckFailedException;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.types.model.FlexibleTypeMarker;
import kotlin.reflect.jvm.internal.impl.types.model.SimpleTypeMarker;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl;
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt;

import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmTypeFactory;

import kotlin.reflect.jvm.internal.impl.types.model.TypeArgumentMarker;
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker;
import kotlin.reflect.jvm.internal.impl.types.model.TypeSystemContext;

import com.bumptech.glide.load.engine.cache.DiskCache;
import kotlin.reflect.jvm.internal.impl.util.Check;
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType;
import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType;
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames;
import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType;
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt;
import kotlin.collections.CollectionsKt;
import address.NameAddress;
import address.SipUri;
import message.ReasonPhrases;
import message.SipMessage;
import message.SipMethods;
import transport.ConnectionManager;
import transport.SipConfig;
import transport.UdpTransport;
import transport.UriParser;
import app.hash.ByteMixer;
import app.hash.SeededRandom;
import app.hash.TextParser;
import sdp.Attribute;
import sdp.MediaDescription;
import sdp.MediaField;
import sdp.SdpLine;
import sdp.SessionDescription;
import dialog.RequestContext;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import pools.BufferPool;
import adapters.BufferPoolAdapter;
import com.google.android.material.color.MaterialColors;
import androidx.core.graphics.ColorUtils;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.google.android.material.shape.ShapePath;

/**
 * Utility methods for building SIP requests and responses, parsing type descriptors,
 * computing hash codes, and holding styleable attribute arrays.
 */
public class SipMessageUtils implements HeartbeatListener, BufferPoolFactory, ResourceTranscoder<GifDrawable, byte[]>,
        zzbj, zzbt, JvmTypeFactory<JvmType>, DiskCache, Check {
    public static SipMessageUtils instance;
    /**
     * The position of each entry is the index that a TypedArray obtained with this array uses for
     * that attribute, so inserting, removing or reordering entries shifts every index read against
     * it.
     */
    public static final int[] COUNTRY_CODE_PICKER_ATTRS = {
            com.zayan.ui2.R.attr.ccpDialog_allowSearch,
            com.zayan.ui2.R.attr.ccpDialog_backgroundColor,
            com.zayan.ui2.R.attr.ccpDialog_fastScroller_bubbleColor,
            com.zayan.ui2.R.attr.ccpDialog_fastScroller_bubbleTextAppearance,
            com.zayan.ui2.R.attr.ccpDialog_fastScroller_handleColor,
            com.zayan.ui2.R.attr.ccpDialog_initialScrollToSelection,
            com.zayan.ui2.R.attr.ccpDialog_keyboardAutoPopup,
            com.zayan.ui2.R.attr.ccpDialog_searchEditTextTint,
            com.zayan.ui2.R.attr.ccpDialog_showCloseIcon,
            com.zayan.ui2.R.attr.ccpDialog_showFastScroller,
            com.zayan.ui2.R.attr.ccpDialog_showFlag,
            com.zayan.ui2.R.attr.ccpDialog_showNameCode,
            com.zayan.ui2.R.attr.ccpDialog_showPhoneCode,
            com.zayan.ui2.R.attr.ccpDialog_showTitle,
            com.zayan.ui2.R.attr.ccpDialog_textColor,
            com.zayan.ui2.R.attr.ccp_areaCodeDetectedCountry,
            com.zayan.ui2.R.attr.ccp_arrowColor,
            com.zayan.ui2.R.attr.ccp_arrowSize,
            com.zayan.ui2.R.attr.ccp_autoDetectCountry,
            com.zayan.ui2.R.attr.ccp_autoDetectLanguage,
            com.zayan.ui2.R.attr.ccp_autoFormatNumber,
            com.zayan.ui2.R.attr.ccp_clickable,
            com.zayan.ui2.R.attr.ccp_contentColor,
            com.zayan.ui2.R.attr.ccp_countryAutoDetectionPref,
            com.zayan.ui2.R.attr.ccp_countryPreference,
            com.zayan.ui2.R.attr.ccp_customMasterCountries,
            com.zayan.ui2.R.attr.ccp_defaultLanguage,
            com.zayan.ui2.R.attr.ccp_defaultNameCode,
            com.zayan.ui2.R.attr.ccp_defaultPhoneCode,
            com.zayan.ui2.R.attr.ccp_excludedCountries,
            com.zayan.ui2.R.attr.ccp_flagBorderColor,
            com.zayan.ui2.R.attr.ccp_hintExampleNumber,
            com.zayan.ui2.R.attr.ccp_hintExampleNumberType,
            com.zayan.ui2.R.attr.ccp_rememberLastSelection,
            com.zayan.ui2.R.attr.ccp_selectionMemoryTag,
            com.zayan.ui2.R.attr.ccp_showArrow,
            com.zayan.ui2.R.attr.ccp_showFlag,
            com.zayan.ui2.R.attr.ccp_showFullName,
            com.zayan.ui2.R.attr.ccp_showNameCode,
            com.zayan.ui2.R.attr.ccp_showPhoneCode,
            com.zayan.ui2.R.attr.ccp_textGravity,
            com.zayan.ui2.R.attr.ccp_textSize,
            com.zayan.ui2.R.attr.ccp_useDummyEmojiForPreview,
            com.zayan.ui2.R.attr.ccp_useFlagEmoji
    };
    /**
     * Indexes here are name at 0, id at 1 and tag at 2.
     */
    public static final int[] FRAGMENT_ATTRS = {
            android.R.attr.name,
            android.R.attr.id,
            android.R.attr.tag
    };
    /**
     * Unlike FRAGMENT_ATTRS there is no id entry, so tag is at index 1 rather than 2.
     */
    public static final int[] FRAGMENT_CONTAINER_ATTRS = {
            android.R.attr.name,
            android.R.attr.tag
    };
    /**
     * Two entries: the colour at index 0 and the pressed ring width at index 1.
     */
    public static final int[] CIRCLE_BUTTON_ATTRS = {
            com.zayan.ui2.R.attr.cb_color,
            com.zayan.ui2.R.attr.cb_pressedRingWidth
    };
    public static zzab measurementEntry;
    public static final int[] BORDER_ATTRS = {
            com.zayan.ui2.R.attr.border,
            com.zayan.ui2.R.attr.border_color,
            com.zayan.ui2.R.attr.border_width,
            com.zayan.ui2.R.attr.shadow
    };
    /**
     * Eleven entries. Code that reads the resulting TypedArray depends on this exact order.
     */
    public static final int[] TAB_STRIP_ATTRS = {
            com.zayan.ui2.R.attr.pstsDividerColor,
            com.zayan.ui2.R.attr.pstsDividerPadding,
            com.zayan.ui2.R.attr.pstsIndicatorColor,
            com.zayan.ui2.R.attr.pstsIndicatorHeight,
            com.zayan.ui2.R.attr.pstsScrollOffset,
            com.zayan.ui2.R.attr.pstsShouldExpand,
            com.zayan.ui2.R.attr.pstsTabBackground,
            com.zayan.ui2.R.attr.pstsTabPaddingLeftRight,
            com.zayan.ui2.R.attr.pstsTextAllCaps,
            com.zayan.ui2.R.attr.pstsUnderlineColor,
            com.zayan.ui2.R.attr.pstsUnderlineHeight
    };
    public static final int[] COORDINATOR_LAYOUT_ATTRS = {
            com.zayan.ui2.R.attr.keylines,
            com.zayan.ui2.R.attr.statusBarBackground
    };
    /**
     * Mixes a framework attribute at index 0 with app attributes at indexes 1 to 6.
     */
    public static final int[] COORDINATOR_LAYOUT_CHILD_ATTRS = {
            android.R.attr.layout_gravity,
            com.zayan.ui2.R.attr.layout_anchor,
            com.zayan.ui2.R.attr.layout_anchorGravity,
            com.zayan.ui2.R.attr.layout_behavior,
            com.zayan.ui2.R.attr.layout_dodgeInsetEdges,
            com.zayan.ui2.R.attr.layout_insetEdge,
            com.zayan.ui2.R.attr.layout_keyline
    };
    public static final SipMessageUtils FIRST = new SipMessageUtils();
    public static final SipMessageUtils SECOND = new SipMessageUtils();
    /**
     * Shared by createInvite and createMessage to draw the digits of each From tag.
     */
    private static final SecureRandom TAG_RANDOM = new SecureRandom();

    /**
     * The match is exact and case-sensitive, so only "GET" and "HEAD" return false. Any other
     * string, including "get", returns true. A null method throws from the parameter check before
     * any comparison.
     */
    public static final boolean isUnsafeMethod(String str) {
        Intrinsics.checkNotNullParameter(str, "method");
        return (Intrinsics.areEqual(str, "GET") || Intrinsics.areEqual(str, "HEAD")) ? false : true;
    }

    // scrambles the bits of a hash code
    public static int mixHash(int hashCode) {
        // The int multiplications wrap silently on overflow, and the 15-bit rotation moves low
        // bits into the high half before the second multiply. An input of 0 stays 0.
        return Integer.rotateLeft(hashCode * (-862048943), 15) * 461845907;
    }

    /**
     * Cheap checks run first: argument count, the nullable mark, whether each side is
     * definitely-not-null, and the type constructor. Any mismatch returns false. Because the
     * counts are equal past that point, indexing the other type with the same index stays in
     * range.
     */
    public static boolean areSimpleTypesEqual(TypeSystemContext ops, SimpleTypeMarker type, SimpleTypeMarker other) {
        if (ops.argumentsCount(type) != ops.argumentsCount(other) || ops.isMarkedNullable(type) != ops.isMarkedNullable(other) || (ops.asDefinitelyNotNullType(type) == null) != (ops.asDefinitelyNotNullType(other) == null) || !ops.areEqualTypeConstructors(ops.typeConstructor(type), ops.typeConstructor(other))) {
            return false;
        }
        // When identicalArguments says so, the per-argument walk is skipped.
        if (ops.identicalArguments(type, other)) {
            return true;
        }
        int argumentCount = ops.argumentsCount(type);
        // With zero arguments the constructors have already matched, so the types are equal.
        if (argumentCount <= 0) {
            return true;
        }
        int index = 0;
        // Visits indexes 0 through argumentCount-1 and returns true only after every pair has
        // passed.
        while (true) {
            int next = index + 1;
            TypeArgumentMarker argument = ops.getArgument(type, index);
            TypeArgumentMarker otherArgument = ops.getArgument(other, index);
            // A star projection on only one side makes the types differ.
            if (ops.isStarProjection(argument) != ops.isStarProjection(otherArgument)) {
                return false;
            }
            // When both sides are star projections, variance and type are not compared.
            if (!ops.isStarProjection(argument)) {
                if (ops.getVariance(argument) != ops.getVariance(otherArgument)) {
                    return false;
                }
                // Recurses through areTypesEqual. Nested arguments such as Map<K, List<V>> are
                // compared depth first, so recursion depth follows the nesting depth.
                if (!areTypesEqual(ops, ops.getType(argument), ops.getType(otherArgument))) {
                    return false;
                }
            }
            if (next >= argumentCount) {
                return true;
            }
            index = next;
        }
    }

    /**
     * Reference identity short-circuits. When both sides are simple types they are compared
     * directly. Otherwise both must be flexible, and both the lower and the upper bounds must
     * match. If either side is neither, the result is false.
     */
    public static boolean areTypesEqual(TypeSystemContext ops, KotlinTypeMarker type, KotlinTypeMarker other) {
        if (type == other) {
            return true;
        }
        SimpleTypeMarker simpleType = ops.asSimpleType(type);
        SimpleTypeMarker otherSimpleType = ops.asSimpleType(other);
        if (simpleType != null && otherSimpleType != null) {
            return areSimpleTypesEqual(ops, simpleType, otherSimpleType);
        }
        FlexibleTypeMarker flexibleType = ops.asFlexibleType(type);
        FlexibleTypeMarker otherFlexibleType = ops.asFlexibleType(other);
        if (flexibleType == null || otherFlexibleType == null) {
            return false;
        }
        return areSimpleTypesEqual(ops, ops.lowerBound(flexibleType), ops.lowerBound(otherFlexibleType)) && areSimpleTypesEqual(ops, ops.upperBound(flexibleType), ops.upperBound(otherFlexibleType));
    }

    /**
     * Arrays add one '[' per dimension ahead of the element descriptor, so an array of arrays of
     * java/lang/String gives "[[Ljava/lang/String;". An object type gives 'L', the internal name
     * and ';'.
     */
    public static String getDescriptor(JvmType type) {
        String descriptor;
        Intrinsics.checkNotNullParameter(type, "type");
        if (type instanceof JvmType.Array) {
            return Intrinsics.stringPlus("[", getDescriptor(((JvmType.Array) type).getElementType()));
        }
        if (type instanceof JvmType.Primitive) {
            JvmPrimitiveType primitiveType = ((JvmType.Primitive) type).getJvmPrimitiveType();
            // A Primitive whose JvmPrimitiveType is null stands for void and yields "V". parseType
            // builds that same value for 'V', so the two methods round-trip.
            return (primitiveType == null || (descriptor = primitiveType.getDesc()) == null) ? "V" : descriptor;
        }
        if (type instanceof JvmType.Object) {
            return "L" + ((JvmType.Object) type).getInternalName() + ';';
        }
        // Reached only for a JvmType subtype other than Array, Primitive and Object.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * The message is formatted only on the failing path, from the format string and the receiver.
     */
    public static void require(Object receiver, String messageFormat, boolean requirement) {
        if (!requirement) {
            throw new CheckFailedException(Messages.format(messageFormat, receiver));
        }
    }

    public static JvmType parseType(String representation) {
        JvmType type;
        Intrinsics.checkNotNullParameter(representation, "representation");
        // The input must not be empty, because charAt(0) throws on "".
        char firstChar = representation.charAt(0);
        JvmPrimitiveType primitiveType = null;
        // Only the first character is matched against each primitive descriptor's first character.
        // Any trailing text is ignored, so "I" and "Ixyz" both give int.
        for (JvmPrimitiveType candidate : JvmPrimitiveType.values()) {
            if (candidate.getDesc().charAt(0) == firstChar) {
                primitiveType = candidate;
                break;
            }
        }
        if (primitiveType != null) {
            return new JvmType.Primitive(primitiveType);
        }
        // 'V' gives a Primitive with a null JvmPrimitiveType, which getDescriptor turns back into
        // "V".
        if (firstChar == 'V') {
            type = new JvmType.Primitive(null);
        } else if (firstChar == '[') {
            String elementRepresentation = representation.substring(1);
            Intrinsics.checkNotNullExpressionValue(elementRepresentation, "(this as java.lang.String).substring(startIndex)");
            JvmType elementType = parseType(elementRepresentation);
            type = new JvmType.Array(elementType);
        } else {
            if (firstChar == 'L' && representation.length() > 0) {
                // the result is not used: a missing trailing ';' is not rejected
                CharsKt.equals(representation.charAt(StringsKt.getLastIndex(representation)), ';', false);
            }
            // Any other leading character is treated as an object descriptor: the first and last
            // characters are dropped, so "Ljava/lang/String;" gives "java/lang/String". A
            // one-character input throws, because the end index falls before the start index.
            String internalName = representation.substring(1, representation.length() - 1);
            Intrinsics.checkNotNullExpressionValue(internalName, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
            type = new JvmType.Object(internalName);
        }
        return type;
    }

    public static SipMessage createInvite(UdpTransport transport, SipUri requestUri, NameAddress to, NameAddress from, NameAddress contact, String body) {
        // Each INVITE starts a new call: a new call id from the transport, CSeq 1, no To tag and
        // no caller-chosen branch.
        String callId = transport.newCallId();
        byte[] tagBytes = new byte[12];
        for (int index = 0; index < 12; index++) {
            // Each byte is 48 plus a digit from 0 to 9, that is the ASCII characters '0' to '9',
            // so the tag is 12 decimal digits such as "402118736590".
            tagBytes[index] = (byte) (TAG_RANDOM.nextInt(10) + 48);
        }
        Random random = SeededRandom.random;
        String fromTag = new String(tagBytes);
        // With no contact given, one is built from the transport's own host and port.
        if (contact == null) {
            contact = new NameAddress(new SipUri(transport.host, transport.port));
        }
        return buildRequest(transport, "INVITE", requestUri, to, from, contact, callId, 1L, fromTag, body);
    }

    public static SipMessage createMessage(UdpTransport transport, NameAddress to, NameAddress from, String headerValue, String text) {
        // The request URI is the To address's URI, and no Contact is passed.
        SipUri requestUri = to.uri;
        String callId = transport.newCallId();
        byte[] tagBytes = new byte[12];
        for (int index = 0; index < 12; index++) {
            tagBytes[index] = (byte) (TAG_RANDOM.nextInt(10) + 48);
        }
        Random random = SeededRandom.random;
        SipMessage message = buildRequest(transport, "MESSAGE", requestUri, to, from, null, callId, 1L, new String(tagBytes), null);
        // Runs after buildRequest has already set a CSeq from "MESSAGE" and sequence 1. It sets a
        // CSeqHeader built from the caller's headerValue, then gives the body the text/plain type.
        message.setHeader(new CSeqHeader(headerValue));
        message.setBody("text/plain", text);
        return message;
    }

    public static SipMessage createInDialogRequest(RequestContext requestContext, String method) {
        NameAddress remoteParty = requestContext.remoteParty;
        NameAddress localParty = requestContext.localParty;
        // The request URI comes from the remote target when one is known, otherwise from the
        // remote party. If the chosen address has a null URI, the remote party's URI is used.
        NameAddress target = requestContext.remoteTarget;
        if (target == null) {
            target = remoteParty;
        }
        SipUri requestUri = target.uri;
        if (requestUri == null) {
            requestUri = remoteParty.uri;
        }
        UdpTransport transport = requestContext.transport;
        String host = transport.host;
        int port = transport.port;
        boolean useRport = transport.useRport;
        // Order of precedence: a secure context gives "tls", then a secure request URI, then the
        // URI's transport parameter, then the transport's default name. For example, a non-secure
        // context with ";transport=tcp" on the URI gives "tcp".
        String transportName = requestContext.secure ? "tls" : requestUri.secure ? "tls" : requestUri.hasParameter("transport") ? requestUri.getParameter("transport") : transport.transportName;
        NameAddress contact = requestContext.localContact;
        if (contact == null) {
            contact = new NameAddress(new SipUri(transport.host, transport.port));
        }
        // ACK and CANCEL reuse the current localSequence. Every other method increments the shared
        // context first, so a context at 1 sends CSeq 2. Calling this twice for one logical
        // request uses up two sequence numbers.
        if (!method.equalsIgnoreCase("ACK") && !method.equalsIgnoreCase("CANCEL")) {
            requestContext.localSequence++;
        }
        // To carries the remote party and the remote tag, From the local party and the local tag.
        // A null branch means the full builder makes a new one.
        SipMessage request = buildRequest(method, requestUri, remoteParty, localParty, contact, transportName, host, port, useRport, requestContext.callId, requestContext.localSequence, requestContext.localTag, requestContext.remoteTag, null, null);
        Vector routeSet = requestContext.routeSet;
        if (routeSet != null && routeSet.size() > 0) {
            // The whole route set is written as a single Route header list placed after Via.
            request.addHeaderAfter(new HeaderList("Route", routeSet).toString(), "Via");
        }
        if (request.hasRoute()) {
            HeaderList routes = request.getRoutes();
            routes.getFirst();
            String firstRoute = routes.getFirst().value;
            // the first route is a strict router (no "lr" parameter)
            if (!new UriParser(firstRoute).parseAddress().uri.hasParameter("lr")) {
                String strictRoute = routes.getFirst().value;
                NameAddress strictRouteAddress = new UriParser(strictRoute).parseAddress();
                SipUri originalUri = request.getRequestLine().uri;
                // The first route is removed from the list before the old request URI is appended
                // as the last entry, so the list length stays the same.
                routes.entries.removeElementAt(0);
                routes.add(new RouteEntry(new NameAddress(originalUri), 1));
                // The existing Route headers are removed before the rewritten list is added, so
                // the message does not hold both.
                if (request.hasRoute()) {
                    request.removeHeader("Route");
                }
                request.addHeaderAfter(routes.toString(), "Via");
                // The method is kept and only the URI is changed to the first route's.
                request.setRequestLine(new RequestLine(request.getRequestLine().method, strictRouteAddress.uri));
            }
        }
        return request;
    }

    /**
     * Chooses the transport name the same way as createInDialogRequest, except there is no
     * context-level secure flag. It passes no To tag and no branch, so every request built here
     * gets a new branch.
     */
    public static SipMessage buildRequest(UdpTransport transport, String method, SipUri requestUri, NameAddress to, NameAddress from, NameAddress contact, String callId, long sequence, String fromTag, String body) {
        String host = transport.host;
        int port = transport.port;
        boolean useRport = transport.useRport;
        return buildRequest(method, requestUri, to, from, contact, requestUri.secure ? "tls" : requestUri.hasParameter("transport") ? requestUri.getParameter("transport") : transport.transportName, host, port, useRport, callId, sequence,
                fromTag, null, null, body);
    }

    /**
     * Via is added first with a flag of true. The other headers are then set in order: a
     * GenericHeader(70, 1), To with toTag, From with fromTag, the call id, CSeq from the method
     * and sequence, an optional raw Contact line, a ValueHeader from SipConfig.expires and an
     * optional extension header.
     */
    public static SipMessage buildRequest(String method, SipUri requestUri, NameAddress to, NameAddress from, NameAddress contact, String transportName, String host, int port,
            boolean useRport, String callId, long sequence, String fromTag, String toTag, String branch, String body) {
        SipMessage request = new SipMessage();
        request.setRequestLine(new RequestLine(method, requestUri));
        ViaHeader viaHeader = new ViaHeader(port, transportName, host);
        if (useRport) {
            // rport is added as a parameter with no value.
            viaHeader.setParameter("rport", null);
        }
        // A caller-supplied branch is used as given. Otherwise UdpTransport.newBranch() is called
        // for each request.
        viaHeader.setParameter("branch", branch == null ? UdpTransport.newBranch() : branch);
        request.addHeader(viaHeader.toString(), true);
        request.setHeader(new GenericHeader(70, 1));
        request.setHeader(new ToHeader(toTag, to));
        request.setHeader(new FromHeader(fromTag, from));
        request.setHeader(new ValueHeader(callId, 0));
        request.setHeader(new CSeqHeader(method, sequence));
        if (contact != null) {
            // Contact is written as a raw header line, so it must end with CRLF.
            request.addHeader("Contact: " + contact.toString() + "\r\n", false);
        }
        request.setHeader(new ValueHeader(String.valueOf(SipConfig.expires), 1));
        // SipConfig is read on every call, so a change to it affects every request built
        // afterwards.
        String extension = SipConfig.requestExtension;
        if (extension != null) {
            request.setHeader(new ExtensionHeader(extension));
        }
        // The application/sdp type is always passed, even when body is null.
        request.setBody("application/sdp", body);
        return request;
    }

    public static SipMessage createResponse(SipMessage request, int statusCode, NameAddress contact) {
        boolean createsDialog = false;
        if (request.isRequest()) {
            String method = request.getRequestLine().method;
            // Only the first two entries of SipMethods.DIALOG_METHODS are compared, ignoring case.
            for (int index = 0; index < 2; index++) {
                if (method.equalsIgnoreCase(SipMethods.DIALOG_METHODS[index])) {
                    createsDialog = true;
                    break;
                }
            }
        }
        // responses to dialog-creating requests get a To tag derived from the request
        String toTag;
        // All three conditions must hold: the method is one of those two, the request's To has no
        // tag yet, and either every response is tagged or the status is 2xx. With tagAllResponses
        // off, a 180 gets no tag and a 200 does.
        if (createsDialog && !request.getTo().hasParameter("tag") && (SipConfig.tagAllResponses || (statusCode >= 200 && statusCode < 300))) {
            ConnectionManager connections = UdpTransport.connections;
            // The tag is the hex digest of the whole request text, so sending the same request
            // text again yields the same tag each time.
            toTag = toHex(new ByteMixer(request.toString()).digest());
        } else {
            toTag = null;
        }
        SipMessage response = new SipMessage();
        String reasonPhrase = ReasonPhrases.forCode(statusCode);
        if (response.hasFirstLine() && response.hasFirstLine()) {
            response.removeFirstLine();
        }
        // The status line is put ahead of any existing text, for example "SIP/2.0 486 " plus the
        // reason phrase and CRLF.
        String statusLine = "SIP/2.0 " + statusCode + " " + reasonPhrase + "\r\n";
        response.text = statusLine + response.text;
        // Via headers are copied in the request's order and added with the same flag of true that
        // buildRequest uses for Via.
        HeaderList vias = request.getVias();
        if (response.hasHeader("Via")) {
            response.removeHeader("Via");
        }
        response.addHeader(vias.toString(), true);
        // Record-Route is copied only for statuses 180 through 299, and only when the request
        // carries it.
        if (statusCode >= 180 && statusCode < 300 && request.hasHeader("Record-Route")) {
            HeaderList recordRoutes = request.getRecordRoutes();
            if (response.hasHeader("Record-Route")) {
                response.removeHeader("Record-Route");
            }
            response.addHeaderAfter(recordRoutes.toString(), "CSeq");
        }
        AddressHeader toHeader = request.getTo();
        if (toTag != null) {
            // The tag is set on the header that request.getTo() returns, before that header is set
            // on the response.
            toHeader.setParameter("tag", toTag);
        }
        response.setHeader(toHeader);
        response.setHeader(request.getFrom());
        response.setHeader(request.getCallId());
        response.setHeader(request.getCSeq());
        if (contact != null) {
            String contactValue = contact.toString();
            if (response.hasHeader("Contact")) {
                response.removeHeader("Contact");
            }
            response.addHeader("Contact: " + contactValue + "\r\n", false);
        }
        String extension = SipConfig.responseExtension;
        if (extension != null) {
            response.setHeader(new GenericHeader(extension));
        }
        // The application/sdp type is passed with a null body.
        response.setBody("application/sdp", null);
        return response;
    }

    public static int getThemeColor(View view, int attribute) {
        return MaterialColors.getColor(view, attribute);
    }

    /**
     * Adds up the element hash codes, counting null as 0, so the result does not depend on
     * iteration order. Overflow wraps, and an empty set gives 0.
     */
    public static int setHashCode(Set set2) {
        Iterator it = set2.iterator();
        int hash = 0;
        while (it.hasNext()) {
            Object next = it.next();
            hash += next != null ? next.hashCode() : 0;
        }
        return hash;
    }

    public static int blendColor(float f, int background, int foreground) {
        // Scales the foreground's alpha by f, rounding, then composites it over the background.
        // With f 0.5 and an opaque foreground (alpha 255) the alpha becomes round(127.5) = 128.
        // With f 0 the alpha is 0, leaving the background colour.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(foreground, Math.round(f * Color.alpha(foreground))), background);
    }

    public static SessionDescription intersectMedia(SessionDescription local, SessionDescription remote) {
        // The copy starts from the local session, and its media list is emptied so that only
        // matched entries are added back.
        SessionDescription result = new SessionDescription(local);
        result.mediaDescriptions.setSize(0);
        Vector localMedia = local.mediaDescriptions;
        Vector remoteMedia = remote.mediaDescriptions;
        Vector matched = new Vector();
        // This is a working copy, so removing matched entries never touches the local session's
        // own list.
        Vector unmatchedLocal = new Vector(localMedia);
        // Each remote media line claims the first unmatched local line of the same type. A remote
        // line with no match adds nothing. The result follows the remote order, and each local
        // line answers at most once.
        for (int i = 0; i < remoteMedia.size(); i++) {
            MediaDescription remoteDescription = (MediaDescription) remoteMedia.elementAt(i);
            String mediaType = remoteDescription.media.getType();
            int j = 0;
            while (j < unmatchedLocal.size()) {
                MediaDescription localDescription = (MediaDescription) unmatchedLocal.elementAt(j);
                if (!localDescription.media.getType().equals(mediaType)) {
                    j++;
                    continue;
                }
                MediaField localField = localDescription.media;
                Vector localFormats = localField.getFormats();
                Vector remoteFormats = remoteDescription.media.getFormats();
                Vector commonFormats = new Vector();
                // Common formats keep the remote order: remote "8 0 101" with local "0 8" gives "8
                // 0".
                for (int k = 0; k < remoteFormats.size(); k++) {
                    String format = (String) remoteFormats.elementAt(k);
                    for (int m = 0; m < localFormats.size(); m++) {
                        if (format.equals((String) localFormats.elementAt(m))) {
                            commonFormats.addElement(format);
                            break;
                        }
                    }
                }
                Vector attributes = localDescription.getAttributes();
                Vector keptAttributes = new Vector();
                // Local attributes are kept when the text after their first colon starts with a
                // common format. With format "0", "rtpmap:0 PCMU/8000" is kept. The check is a
                // prefix match, so format "1" also keeps a value that begins "101". Attributes
                // with no colon are never kept.
                for (int k = 0; k < commonFormats.size(); k++) {
                    String format = (String) commonFormats.elementAt(k);
                    for (int m = 0; m < attributes.size(); m++) {
                        SdpLine attribute = (Attribute) attributes.elementAt(m);
                        int colonIndex = attribute.value.indexOf(":");
                        String attributeValue = colonIndex < 0 ? null : attribute.value.substring(colonIndex + 1);
                        if (attributeValue != null && attributeValue.startsWith(format)) {
                            keptAttributes.addElement(attribute);
                        }
                    }
                }
                String type = localField.getType();
                int port = localField.getPort();
                // The protocol is the third token of the local media line; the first two tokens
                // are read and skipped.
                TextParser textParser = new TextParser(localField.line);
                textParser.nextToken();
                textParser.nextToken();
                String protocol = textParser.nextToken();
                // Type and port come from the local media line, and the formats are the common
                // ones.
                MediaField field = new MediaField(type, port, protocol, commonFormats);
                matched.addElement(new MediaDescription(field, null, keptAttributes));
                // The matched local entry is removed and the inner scan ends, so the next remote
                // line starts again from the remaining local entries.
                unmatchedLocal.removeElementAt(j);
                break;
            }
        }
        result.addMediaDescriptions(matched);
        return result;
    }

    public static void setHintFromParent(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        // An existing hint is never overwritten, and nothing is done when there is no input
        // connection.
        if (inputConnection == null || editorInfo.hintText != null) {
            return;
        }
        Object parent = view.getParent();
        // The walk climbs through View ancestors only, stops at the first WithHint it finds, and gives
        // up at the first parent that is not a View.
        while (true) {
            if (!(parent instanceof View)) {
                return;
            }
            if (parent instanceof WithHint) {
                editorInfo.hintText = ((WithHint) parent).getHint();
                return;
            }
            parent = ((View) parent).getParent();
        }
    }

    public String toString(JvmType obj) {
        // Serialises through getDescriptor, so an int primitive gives "I".
        return getDescriptor(obj);
    }

    @Override
    public File get(Key key) {
        // No cache file is ever provided, and put ignores its arguments.
        return null;
    }

    @Override
    public void put(Key key, DiskCache.Writer writer) {
    }

    @Override
    public void delete(Key key) {
    }

    @Override
    public void clear() {
    }

    @Override
    public BufferPool createPool(int size) {
        // Clamps the requested size to between 4096 and 1048576. A request of 100 gives 4096,
        // 2000000 gives 1048576, and 65536 stays 65536.
        return new BufferPool(new BufferPoolAdapter(), Math.min(1048576, Math.max(4096, size)));
    }

    @Override
    public String invoke(FunctionDescriptor functionDescriptor) {
        // Uses Check's default implementation with this object as the check. It pairs check() with
        // the text from getDescription().
        return Check.DefaultImpls.invoke(this, functionDescriptor);
    }

    @Override
    public String getDescription() {
        return "second parameter must be of type KProperty<*> or its supertype";
    }

    // maps 0..2 to 1..3, anything else to 1
    public static int valueForOrdinal(int spec) {
        int[] values = {1, 2, 3};
        for (int index = 0; index < 3; index++) {
            int value = values[index];
            int ordinal = value - 1;
            if (value == 0) {
                throw null;
            }
            // Returns the first value whose value minus one equals spec. A spec of 2 gives 3.
            if (ordinal == spec) {
                return value;
            }
        }
        return 1;
    }

    /**
     * Only the PAGE and PAGE_SIZE extras are compared, with -1 standing for a missing key; all
     * other keys are ignored. A null bundle matches one that has neither key, and two nulls match
     * by identity.
     */
    public static boolean areSameOptions(Bundle options, Bundle otherOptions) {
        if (options == otherOptions) {
            return true;
        }
        if (options == null) {
            return otherOptions.getInt("android.media.browse.extra.PAGE", -1) == -1 && otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
        }
        if (otherOptions == null) {
            return options.getInt("android.media.browse.extra.PAGE", -1) == -1 && options.getInt("android.media.browse.extra.PAGE_SIZE", -1) == -1;
        }
        return options.getInt("android.media.browse.extra.PAGE", -1) == otherOptions.getInt("android.media.browse.extra.PAGE", -1) && options.getInt("android.media.browse.extra.PAGE_SIZE", -1) == otherOptions.getInt("android.media.browse.extra.PAGE_SIZE", -1);
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        // The read-only duplicate has its own position and limit, so copying its remaining bytes
        // leaves the drawable's buffer position unchanged.
        ByteBuffer buffer = ((GifDrawable) resource.get()).getBuffer().asReadOnlyBuffer();
        byte[] bytes = ByteBufferUtil.toBytes(buffer);
        return new BytesResource(bytes);
    }

    public static String toHex(byte[] buf) {
        int length = buf.length;
        StringBuffer stringBuffer = new StringBuffer();
        for (int index = 0; index < length + 0; index++) {
            // The byte is sign-extended before the shift, but the mask keeps only 4 bits. A byte
            // of -85 (0xAB) therefore gives "a" then "b". Each byte becomes two lowercase hex
            // characters, and an empty array gives "".
            stringBuffer.append(Integer.toHexString((buf[index] >>> 4) & 15));
            stringBuffer.append(Integer.toHexString(buf[index] & 15));
        }
        return stringBuffer.toString();
    }

    public static void appendObjectIdentity(StringBuilder builder, Object object) {
        if (object == null) {
            builder.append("null");
        } else {
            String simpleName = object.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the part of the full class name
            // after the last '.' (character 46) is used instead.
            if (simpleName.length() <= 0) {
                simpleName = object.getClass().getName();
                int lastDot = simpleName.lastIndexOf(46);
                if (lastDot > 0) {
                    lastDot++;
                    simpleName = simpleName.substring(lastDot);
                }
            }
            builder.append(simpleName);
            // Writes "{" and the identity hash in hex, such as "ArrayList{1b6d3586", and adds no
            // closing brace.
            builder.append('{');
            builder.append(Integer.toHexString(System.identityHashCode(object)));
        }
    }

    // returns 0 when granted, -1 when the permission is denied, -2 when the app op is not allowed
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = -1;
        // A denied runtime permission returns -1 at once. Otherwise the app op check runs only
        // when the permission maps to an op, which needs API 23 or higher. Below 23, or with no
        // op, the result is 0.
        if (checkPermission != -1) {
            int sdkInt = Build.VERSION.SDK_INT;
            String op;
            if (sdkInt >= 23) {
                op = AppOpsManagerCompat.permissionToOp(permission);
            } else {
                op = null;
            }
            if (op != null) {
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    // With no package name and no package for the uid, the result is -1.
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return result;
                    }
                    packageName = packagesForUid[0];
                }
                int currentUid = android.os.Process.myUid();
                String currentPackageName = context.getPackageName();
                // The default of 1 is not 0, so if no branch sets the mode, the result is -2.
                int mode = 1;
                // When the package is this app's own, API 29 and higher checks the op for the
                // calling uid first. Only if that is allowed (0) does it check again for this uid
                // with the op package name.
                if (currentUid == myUid && ObjectsCompat.equals(currentPackageName, packageName)) {
                    if (sdkInt >= 29) {
                        AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                        mode = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                        if (mode == 0) {
                            mode = manager.checkOpNoThrow(op, myUid, context.getOpPackageName());
                        }
                    } else if (sdkInt >= 23) {
                        mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(op,
                                packageName);
                    }
                } else if (sdkInt >= 23) {
                    // For any other package, a proxy op is noted instead of checked.
                    mode = ContextCompat.getSystemService(context, AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                }
                if (mode != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }

    public JvmType.Object createObjectType(String internalName) {
        Intrinsics.checkNotNullParameter(internalName, "internalName");
        // The internal name is stored as given, without checking its form.
        return new JvmType.Object(internalName);
    }

    public JvmType.Primitive createPrimitiveType(PrimitiveType type) {
        // This switch depends on the declaration order of PrimitiveType. Reordering that enum silently
        // changes the mapping, and ordinals above 7 throw.
        switch (type.ordinal()) {
            case 0:
                return JvmType.Companion.getBOOLEAN$descriptors_jvm();
            case 1:
                return JvmType.Companion.getCHAR$descriptors_jvm();
            case 2:
                return JvmType.Companion.getBYTE$descriptors_jvm();
            case 3:
                return JvmType.Companion.getSHORT$descriptors_jvm();
            case 4:
                return JvmType.Companion.getINT$descriptors_jvm();
            case 5:
                return JvmType.Companion.getFLOAT$descriptors_jvm();
            case 6:
                return JvmType.Companion.getLONG$descriptors_jvm();
            case 7:
                return JvmType.Companion.getDOUBLE$descriptors_jvm();
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public boolean check(FunctionDescriptor functionDescriptor) {
        Intrinsics.checkNotNullParameter(functionDescriptor, "functionDescriptor");
        ParameterDescriptor secondParameter = functionDescriptor.getValueParameters().get(1);
        Intrinsics.checkNotNullExpressionValue(secondParameter, "secondParameter");
        ClassDescriptor kPropertyClass = FindClassInModuleKt.findClassAcrossModuleDependencies(DescriptorUtilsKt.getModule(secondParameter), StandardNames.FqNames.kProperty);
        SimpleType kPropertyType;
        // If KProperty cannot be found in the module, the check returns false.
        if (kPropertyClass == null) {
            kPropertyType = null;
        } else {
            Annotations annotations = Annotations.Companion.getEMPTY();
            List<TypeParameterDescriptor> parameters = kPropertyClass.getTypeConstructor().getParameters();
            Intrinsics.checkNotNullExpressionValue(parameters, "kPropertyClass.typeConstructor.parameters");
            // Throws unless KProperty's type constructor has exactly one type parameter.
            Object single = CollectionsKt.single(parameters);
            Intrinsics.checkNotNullExpressionValue(single, "kPropertyClass.typeConstructor.parameters.single()");
            TypeParameterDescriptor typeParameter = (TypeParameterDescriptor) single;
            // The single type argument is a star projection over that type parameter, and the
            // annotations are empty.
            kPropertyType = KotlinTypeFactory.simpleNotNullType(annotations, kPropertyClass, CollectionsKt.listOf(new StarProjectionImpl(typeParameter)));
        }
        boolean result;
        if (kPropertyType == null) {
            result = false;
        } else {
            KotlinType type = secondParameter.getType();
            Intrinsics.checkNotNullExpressionValue(type, "secondParameter.type");
            KotlinType notNullType = TypeUtilsKt.makeNotNullable(type);
            result = TypeUtilsKt.isSubtypeOf(kPropertyType, notNullType);
        }
        return result;
    }

    public JvmType.Object getJavaLangClassType() {
        // Built anew on each call with the slash-separated internal name.
        return new JvmType.Object("java/lang/Class");
    }

    public JvmType createFromString(String representation) {
        // Throws for an empty string, as parseType does.
        return parseType(representation);
    }

    // a primitive becomes the object type of its wrapper class, e.g. int gives java/lang/Integer
    public JvmType boxType(JvmType type) {
        // Object types, arrays and the void primitive (null JvmPrimitiveType) are returned
        // unchanged.
        if (!(type instanceof JvmType.Primitive) || ((JvmType.Primitive) type).getJvmPrimitiveType() == null) {
            return type;
        }
        return createObjectType(((JvmType.Primitive) type).getJvmPrimitiveType().getWrapperFqName().asString().replace('.', '/'));
    }

    public void buildEdgePath(float x, float y, ShapePath path) {
    }
}
