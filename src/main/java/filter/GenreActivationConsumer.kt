/*
 * Adapts FilterModel.activateGenre to an RxJava Consumer so that delayed genre emissions select
 * the genre.
 */
package filter

import io.reactivex.rxjava3.functions.Consumer

class GenreActivationConsumer<T>(val model: FilterModel) :
    Consumer<Filter> {

    override fun accept(filter: Filter) {
        model.activateGenre(filter)
    }
}
