package app.recording.placeholder

/**
 * Placeholder recording client with no members of its own; LogFactory index 0 hands it out.
 */
class PlaceholderRecordingClient
