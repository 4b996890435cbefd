/*
 * A singleton KotlinBuiltIns backed by its own lock-based storage manager, with its module created
 * once and its platform-dependent declaration filter set to the All instance.
 */
package builtins

import kotlin.reflect.jvm.internal.impl.builtins.KotlinBuiltIns
import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilter
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager

/** Built-ins that create their module in fallback mode. */
object FallbackBuiltIns : KotlinBuiltIns(LockBasedStorageManager("FallbackBuiltIns")) {
    init {
        // Runs once, when the object is first accessed. The true argument selects fallback mode.
        createBuiltInsModule(true)
    }

    override fun getPlatformDependentDeclarationFilter(): PlatformDependentDeclarationFilter = PlatformDependentDeclarationFilter.All.INSTANCE
}
