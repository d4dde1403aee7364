/*
 * Pairs a ViewModel class with the function that builds it from creation extras.
 */
package viewmodelfactory

import androidx.lifecycle.ViewModel

class ViewModelInitializer<T : ViewModel>(
    val modelClass: Class<T>,
    val initializer: (CreationExtras) -> T,
)
