package plugin

import java.util.LinkedHashMap

/**
 * Registry class to store and manage instances.
 */
abstract class InstanceRegistry {
    /**
     * Both maps are keyed by instance id and keep insertion order.
     */
    companion object {

        /**
         * Map to store instances identified by their unique instance ids.
         */
        @JvmField
        val instances = LinkedHashMap<String, BelveRaHandler>()

        @JvmField
        val secondaryInstances = LinkedHashMap<String, BelveRaHandler>()

        /**
         * Get the instance with the given [instanceId].
         * If none is available, create new instance and return it.
         *
         */
        @JvmStatic
        fun getInstance(instanceId: String): BelveRaHandler =
            synchronized(InstanceRegistry::class.java) {
                // The id is looked up under the lock, so two callers racing for the same missing id
                // receive the same BelveRaHandler.
                val instance = instances[instanceId] ?: BelveRaHandler()
                instances[instanceId] = instance
                instance
            }
    }
}
