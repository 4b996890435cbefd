/*
 * Declares a member scope for a class descriptor that holds exactly one function, clone. The scope
 * is built on the given storage manager and containing class, and exposes whatever
 * computeDeclaredFunctions returns.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations

import kotlin.reflect.jvm.internal.impl.descriptors.impl.ClassDescriptorBase
import kotlin.reflect.jvm.internal.impl.descriptors.impl.SimpleFunctionDescriptorImpl

import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class CloneFunction(storageManager: StorageManager, containingDeclaration: ClassDescriptorBase) :
GivenFunctionsMemberScope(storageManager, containingDeclaration) {

    companion object {
        /**
         * Kept in the companion so that other code can match the function by this shared name.
         */
        val cloneName = Name.identifier("clone")
    }

    /**
     * Creates a single descriptor with empty annotations, DECLARATION kind and no source element,
     * then initializes it in place through apply. The returned list therefore always has exactly
     * one element.
     */
    override fun computeDeclaredFunctions(): List<FunctionDescriptor> =
            listOf(
                    SimpleFunctionDescriptorImpl.create(
                            containingClass,
                            (Annotations.Companion as Annotations.Companion).empty,
                            cloneName,
                            CallableMemberDescriptor.Kind.DECLARATION,
                            SourceElement.NO_SOURCE)
                    .apply {
                        // Arguments in order: no extension receiver (null), the class's
                        // this-receiver as dispatch receiver, no type parameters, no value
                        // parameters, a return type of Any taken from the class's built-ins, open
                        // modality and protected visibility.
                        initialize(
                                null,
                                containingClass.thisAsReceiverParameter,
                                emptyList(),
                                emptyList(),
                                DescriptorUtilsKt.getBuiltIns(containingClass).anyType,
                                Modality.OPEN,
                                DescriptorVisibilities.PROTECTED)
                        })
}
