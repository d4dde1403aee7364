package contract

import guide.RequestHolder

/**
 * The model of a browse page: the request that fills it, its title and its analytics name.
 */
interface ContentSource {
    fun getSource(): RequestHolder

    fun getLabel(): String

    fun getId(): String
}
