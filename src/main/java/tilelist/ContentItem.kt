/*
 * Holds a name, an episode count and a playable-episodes flag. Equality and hashing use only the
 * name, so two items with the same name but different counts are equal.
 */
package tilelist

class ContentItem (val name: String,  val count: Int, val hasPlayableEpisodes: Boolean) {
    /**
     * Defaults count to 0.
     */
    constructor(name: String, hasPlayableEpisodes: Boolean) : this (name, 0, hasPlayableEpisodes)
    var hasName: Boolean = name.isNotEmpty()

    override fun equals(other: Any?): Boolean {
        other as ContentItem
        return name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
    override fun toString(): String {
        return "SeasonModelData(name=$name, count=$count, hasPlayableEpisodes=$hasPlayableEpisodes)"
    }
}
