package app.core3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

internal fun <T> listSerializerOf(elementSerializer: KSerializer<T>) = ListSerializer(elementSerializer)

/**
 * Map keys are always serialized as String; only the value serializer varies per call.
 */
internal fun <V> mapSerializerOf(valueSerializer: KSerializer<V>) = MapSerializer(String.serializer(), valueSerializer)

// Only resolves the built-in String serializer; the result is not used
internal fun String.Companion.resolveStringSerializer() {
    String.serializer()
}
