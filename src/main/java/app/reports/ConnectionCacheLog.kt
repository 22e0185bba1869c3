/*
 * Builds a log line about one batch in syncBatches: whether its connection will be closed, its
 * index, the batch list size and the value passed as pendingBatchCount. The text is built only
 * when the object is invoked.
 */
package app.reports

internal class ConnectionCacheLog(
  private val handler: ReportsHandler,
  private val closeConnection: Boolean,
  private val batchIndex: Int,
  private val batchedData: List<*>,
  private val pendingBatchCount: Long,
) : () -> String {
    override fun invoke(): String {
        val sb = StringBuilder().append("${handler.tag} syncData() : Connection Cache Data : ").apply {
            append("closeConnection = $closeConnection")
        }
        sb.append(", currentBatchIndex = $batchIndex")
        sb.append(" batchedDataSize = ${batchedData.size}")
        // syncBatches passes syncRepository.getLastBatchIndex() here, which can be -1.
        sb.append(", pendingBatchCount = $pendingBatchCount")
        sb.append(", ")
        return sb.toString()
    }
}
