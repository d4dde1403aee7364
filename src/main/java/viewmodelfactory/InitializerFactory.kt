/*
 * Creates ViewModels from a list of initializers matched by exact class equality; the overload
 * without extras always throws.
 */
package viewmodelfactory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class InitializerFactory(
    vararg initializers: ViewModelInitializer<*>
) : ViewModelProvider.Factory {

    val initializers = initializers

    public override fun <T : ViewModel> create(modelClass: Class<T>): T {
        throw UnsupportedOperationException(
            "Factory.create(String) is unsupported.  This " +
            "Factory requires `CreationExtras` to be passed into `create` method."
        )
    }

    /**
     * Every matching initializer is invoked, but only the last one's result is kept; with no
     * match, requireNotNull throws IllegalArgumentException naming the class.
     */
    public fun <T : ViewModel> create(modelClass: Class<T>, extras: MutableCreationExtras): T {
        // The last initializer registered for the class wins
        var viewModel: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.modelClass == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
