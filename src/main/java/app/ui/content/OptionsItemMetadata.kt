package app.ui.content

/**
 * Values gathered by bindOptions and passed to bindMetadata. The string fields hold empty strings,
 * not null, when nothing applies.
 */
data class OptionsItemMetadata(@JvmField val isOOHPlayable: Boolean,
                               @JvmField
                               val isPurchased: Boolean,
                               @JvmField
                               val titleText: String,
                               @JvmField
                               val secondaryText: String,
                               @JvmField
                               val qualityText: String,
                               @JvmField
                               val channelName: String,
                               @JvmField
                               val discontinuityText: String,
                               @JvmField
                               val rating: String,
                               val automationContentIds: String)
