package builtins

import core.BuiltInsBase
import filters.DeclarationFilter
import storage.NamedStorageManager

/** Built-ins that create their module in fallback mode. */
object FallbackBuiltIns : BuiltInsBase(NamedStorageManager("FallbackBuiltIns")) {
    init {
        createModule(isFallback = true)
    }

    override fun getDeclarationFilter(): DeclarationFilter = DeclarationFilter.AcceptAll.INSTANCE
}
