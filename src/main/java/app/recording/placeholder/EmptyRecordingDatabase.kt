/*
 * Declares a class with no members or constructor parameters.
 */
package app.recording.placeholder

class EmptyRecordingDatabase {}
