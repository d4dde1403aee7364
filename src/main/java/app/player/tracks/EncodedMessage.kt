package app.player.tracks

/** The renderer a [DecoderConfig] may name; nothing in the app reads it, so it has no members. */
interface EncodedMessage
