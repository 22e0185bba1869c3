/*
 * Delivers one result to a target chosen by option: the image fetcher held in tag, every listener
 * pending under the key in tag, or the listener in tag itself.
 */
package app.callback

import app.engine.ImageFetcher
import app.listener.ResultListener

class ResultDispatcher(
  val option: Int = 2,
  var tag: Any? = null,
) : ResultListener {

  override fun accept(value: Any?) {

    when (option) {
      0 -> {
        val task = value as RequestResult? ?: RequestResult(-3)

        val imageFetcher = tag as ImageFetcher

        imageFetcher.onResult(task)
      }

      1 -> {
        val result = value as RequestResult?

        var list: ArrayList<*>?

        synchronized(PendingRequests.lock) {
          // The list is read and removed under the lock so each listener runs only once; the
          // callbacks run after the lock is released.
          list = PendingRequests.pendingReplies.get(tag as String?) as ArrayList<*>?

          list ?: return

          PendingRequests.pendingReplies.remove(tag as String?)
        }

        list?.forEach {
          val listener = it as ResultListener

          listener.accept(result)
        }
      }

      else -> {
        val listener = tag as ResultListener?

        listener ?: throw NullPointerException("Listener is not set.")

        listener.accept(value)
      }
    }
  }
}
