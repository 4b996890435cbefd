package builtins;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind;
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Modality;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ClassDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;

import org.junit.Test;

public class CloneFunctionTest {
    @Test
    public void cloneableOfTheFallbackBuiltInsDeclaresProtectedOpenCloneReturningAny() {
        FallbackBuiltIns builtIns = FallbackBuiltIns.INSTANCE;
        LockBasedStorageManager storage = new LockBasedStorageManager("test");
        ClassDescriptorImpl cloneable = new ClassDescriptorImpl(
                builtIns.getBuiltInsModule().getPackage(new FqName("kotlin")).getFragments().get(0),
                Name.identifier("Cloneable"), Modality.ABSTRACT, ClassKind.INTERFACE,
                Collections.singletonList(builtIns.getAnyType()), SourceElement.NO_SOURCE, false, storage);
        CloneFunction scope = new CloneFunction(storage, cloneable);
        cloneable.initialize(scope, Collections.emptySet(), null);

        List<SimpleFunctionDescriptor> functions = new ArrayList<>(scope.getContributedFunctions(CloneFunction.Companion.getCloneName(), NoLookupLocation.FROM_TEST));
        assertEquals(1, functions.size());
        SimpleFunctionDescriptor clone = functions.get(0);
        assertEquals("clone", clone.getName().asString());
        assertEquals(Modality.OPEN, clone.getModality());
        assertEquals(DescriptorVisibilities.PROTECTED, clone.getVisibility());
        assertEquals(builtIns.getAnyType(), clone.getReturnType());
        assertEquals(cloneable.getThisAsReceiverParameter(), clone.getDispatchReceiverParameter());
        assertEquals(0, clone.getValueParameters().size());
        assertEquals(cloneable, clone.getContainingDeclaration());
    }
}
