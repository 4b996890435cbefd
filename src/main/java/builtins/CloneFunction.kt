package builtins


import descriptors.CallableMember
import descriptors.FunctionDescriptor
import descriptors.Modality
import descriptors.SourceElement
import descriptors.Visibilities

import descriptorimpl.ClassDescriptorBase
import descriptorimpl.FunctionDescriptorImpl

import naming.Identifier
import resolution.DescriptorLookup
import scopes.FunctionListScope
import storage.StorageManager

class CloneFunction(storageManager: StorageManager, containingDeclaration: ClassDescriptorBase) :
FunctionListScope(storageManager, containingDeclaration) {

    companion object {
        val cloneName = Identifier.of("clone")
    }

    override fun createDeclaredFunctions(): List<FunctionDescriptor> =
            listOf(
                    FunctionDescriptorImpl.create(
                            containingClass,
                            cloneName,
                            CallableMember.Kind.DECLARATION,
                            SourceElement.NONE)
                    .apply {
                        initialize(
                                null,
                                containingClass.getThisReceiver(),
                                emptyList(),
                                emptyList(),
                                DescriptorLookup.builtInsOf(containingClass).getAnyType(),
                                Modality.OPEN,
                                Visibilities.CLONE_VISIBILITY)
                        })
}
