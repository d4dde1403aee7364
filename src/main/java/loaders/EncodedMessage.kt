package loaders

/**
 * A candidate of ExclusionSelector: its id, the group it is excluded and ordered by, and its
 * weight in the random pick.
 */
class EncodedMessage(@JvmField val id: String, @JvmField val group: Int, @JvmField val weight: Int)
