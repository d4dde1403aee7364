/*
 * Immutable offer record whose display position defaults to -1 when not given.
 */
package app.offers

data class RawOffer(val offerId: String,
                    val thumbnailId: String = "",
                    val thumbnailFormats: List<String>,
                    val displayPosition: Long = -1)
