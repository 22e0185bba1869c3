/*
 * Checks that kotlinx.serialization serializers run only with the Json format. Any other encoder
 * or decoder fails with IllegalStateException naming its actual class.
 */
package app.core3

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Only checks the type. The cast result is discarded, so callers that need a JsonEncoder must cast
 * again.
 */
internal fun Encoder.ensureJsonEncoder() {
    this as? JsonEncoder ?: error(
        "This serializer can be used only with Json format." +
                "Expected Encoder to be JsonEncoder, got ${this::class}"
    )
}

/**
 * Returns the same decoder, typed as JsonDecoder.
 */
internal fun Decoder.asJsonDecoder(): JsonDecoder {
    return this as? JsonDecoder ?: error(
        "This serializer can be used only with Json format." +
                "Expected Decoder to be JsonDecoder, got ${this::class}"
    )
}
