/*
 * Identifies a work spec by its id and generation, compared by value.
 */
package app.engine

data class WorkGenerationalId(
    val workSpecId: String,
    val generation: Int
)
