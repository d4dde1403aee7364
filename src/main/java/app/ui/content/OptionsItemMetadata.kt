package app.ui.content

/**
 * Values gathered by bindOptions and passed to bindMetadata. The string fields hold empty strings,
 * not null, when nothing applies.
 */
data class OptionsItemMetadata(val isOOHPlayable: Boolean,
                               val isPurchased: Boolean,
                               val titleText: String,
                               val secondaryText: String,
                               val qualityText: String,
                               val channelName: String,
                               val discontinuityText: String,
                               val rating: String,
                               val automationContentIds: String)
