package filter

import callbacks.ConsumerBase

class GenreActivationConsumer<T>(val model: FilterModel) :
    ConsumerBase<Filter> {

    /**
     * Applies the genre that the model's delayed subject emitted.
     */
    override fun accept(filter: Filter) {
        model.activateGenre(filter)
    }
}
