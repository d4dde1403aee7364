/*
 * Describes an error dialog by a code string and four integer values.
 */
package app.errors

interface ErrorDialogContent {
    val code: String
    val title: Int
    val message: Int
    val positiveButton: Int
    val negativeButton: Int
}
