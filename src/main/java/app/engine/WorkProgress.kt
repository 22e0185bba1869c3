package app.engine

/** Work specification ID and its progress. */
class WorkProgress(
    val workSpecId: String,
    val progress: androidx.work.i_2
)
