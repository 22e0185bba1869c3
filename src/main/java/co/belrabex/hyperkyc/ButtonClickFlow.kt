/*
 * Turns a button's taps into values sent through a producer scope's channel.
 */
package co.belrabex.hyperkyc

import android.view.View
import android.widget.Button
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

object ButtonClickFlow {

    suspend fun ProducerScope<View>.buttonClickFlow(button: Button) {
        button.setOnClickListener {
            trySend(button)
        }
        // Suspends until the channel closes, then detaches the click listener.
        awaitClose {
            button.setOnClickListener(null)
        }
    }

}
