package sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import builtins.FallbackBuiltIns;

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.SimpleFunctionDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ValueParameterDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.load.kotlin.JvmType;
import kotlin.reflect.jvm.internal.impl.load.kotlin.TypeMappingMode;
import kotlin.reflect.jvm.internal.impl.load.kotlin.TypeSignatureMappingKt;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;
import kotlin.reflect.jvm.internal.impl.types.KotlinTypeFactory;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.checker.SimpleClassicTypeSystemContext;

import org.junit.Test;

/** Job 34: SipMessageUtils as kotlin-reflect's JvmTypeFactory, its type equality and its KProperty check. */
public class SipMessageUtilsTypesTest {
    private static final KotlinBuiltIns BUILT_INS = FallbackBuiltIns.INSTANCE;
    private static final SimpleClassicTypeSystemContext TYPES = SimpleClassicTypeSystemContext.INSTANCE;

    private static String mapped(KotlinType type) {
        JvmType jvmType = TypeSignatureMappingKt.mapBuiltInType(TYPES, type, SipMessageUtils.FIRST, TypeMappingMode.DEFAULT);
        return SipMessageUtils.FIRST.toString(jvmType);
    }

    @Test
    public void kotlinReflectMapsBuiltInTypesToJvmDescriptorsThroughTheFactory() {
        assertEquals("I", mapped(BUILT_INS.getIntType()));
        assertEquals("Ljava/lang/Integer;", mapped(BUILT_INS.getIntType().makeNullableAsSpecified(true)));
        assertEquals("[I", mapped(BUILT_INS.getPrimitiveArrayKotlinType(kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType.INT)));
        assertEquals("Ljava/lang/String;", mapped(BUILT_INS.getStringType()));
        assertEquals("Ljava/lang/Class;", SipMessageUtils.FIRST.toString(SipMessageUtils.FIRST.getJavaLangClassType()));
    }

    @Test
    public void descriptorsRoundTripThroughParseTypeAndGetDescriptor() {
        for (String descriptor : Arrays.asList("V", "Z", "C", "D", "[[J", "Ljava/lang/Object;", "[Ljava/util/List;")) {
            assertEquals(descriptor, SipMessageUtils.getDescriptor(SipMessageUtils.parseType(descriptor)));
        }
        assertEquals("java/util/List", ((JvmType.Object) ((JvmType.Array) SipMessageUtils.parseType("[Ljava/util/List;")).getElementType()).getInternalName());
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void anEmptyDescriptorThrows() {
        SipMessageUtils.parseType("");
    }

    private static SimpleType collection(TypeProjection argument) {
        return KotlinTypeFactory.simpleNotNullType(Annotations.Companion.getEMPTY(), BUILT_INS.getCollection(), Collections.singletonList(argument));
    }

    @Test
    public void typesAreEqualOnlyWithTheSameArgumentsVarianceStarsNullabilityAndFlexibleBounds() {
        SimpleType intType = BUILT_INS.getIntType();
        SimpleType nullableInt = intType.makeNullableAsSpecified(true);
        SimpleType collectionOfInt = collection(new TypeProjectionImpl(Variance.INVARIANT, intType));
        assertTrue(SipMessageUtils.areTypesEqual(TYPES, collectionOfInt, collection(new TypeProjectionImpl(Variance.INVARIANT, intType))));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, collectionOfInt, collection(new TypeProjectionImpl(Variance.INVARIANT, nullableInt))));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, collectionOfInt, collection(new TypeProjectionImpl(Variance.OUT_VARIANCE, intType))));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, collectionOfInt, collection(new StarProjectionImpl(BUILT_INS.getCollection().getDeclaredTypeParameters().get(0)))));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, intType, nullableInt));
        KotlinType flexible = KotlinTypeFactory.flexibleType(intType, nullableInt);
        assertTrue(SipMessageUtils.areTypesEqual(TYPES, flexible, KotlinTypeFactory.flexibleType(intType, nullableInt)));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, flexible, KotlinTypeFactory.flexibleType(intType, intType)));
        assertFalse(SipMessageUtils.areTypesEqual(TYPES, flexible, intType));
    }

    private static SimpleFunctionDescriptorImpl getValue(KotlinType secondParameterType) {
        ClassDescriptor owner = BUILT_INS.getAny();
        SimpleFunctionDescriptorImpl function = SimpleFunctionDescriptorImpl.create(owner, Annotations.Companion.getEMPTY(),
                Name.identifier("getValue"), CallableMemberDescriptor.Kind.DECLARATION, SourceElement.NO_SOURCE);
        function.initialize(null, null, Collections.emptyList(), Arrays.asList(
                new ValueParameterDescriptorImpl(function, null, 0, Annotations.Companion.getEMPTY(), Name.identifier("thisRef"),
                        BUILT_INS.getNullableAnyType(), false, false, false, null, SourceElement.NO_SOURCE),
                new ValueParameterDescriptorImpl(function, null, 1, Annotations.Companion.getEMPTY(), Name.identifier("property"),
                        secondParameterType, false, false, false, null, SourceElement.NO_SOURCE)),
                BUILT_INS.getIntType(), Modality.FINAL, DescriptorVisibilities.PUBLIC);
        return function;
    }

    @Test
    public void theSecondParameterMustAcceptAKProperty() {
        assertTrue(SipMessageUtils.FIRST.check(getValue(BUILT_INS.getNullableAnyType())));
        assertNull(SipMessageUtils.FIRST.invoke(getValue(BUILT_INS.getAnyType())));
        assertFalse(SipMessageUtils.FIRST.check(getValue(BUILT_INS.getIntType())));
        assertEquals("second parameter must be of type KProperty<*> or its supertype", SipMessageUtils.FIRST.invoke(getValue(BUILT_INS.getStringType())));
    }
}
