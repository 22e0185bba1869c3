/*
 * Message lambdas for plugin initialization logs: each companion constant fixes an index, and
 * invoke builds that message's text anew on each call.
 */
package plugin

class InitMessages(
    val index: Int,
) : () -> String {
    override fun invoke(): String = buildString {
        // Indexes outside 0 to 3 fall to else, which BUNDLE_TO_JSON reaches with 4, so a new
        // message needs its own branch before else.
        when (index) {

            //Plugin Initializer
            0 -> append("MoEPluginBase_4.2.0_PluginInitializer initialize() : Initializing the SDK.")
            1 -> append("MoEPluginBase_4.2.0_PluginInitializer initialize()")
            2 -> append("MoEPluginBase_4.2.0_PluginInitializer setUpPushEventListeners() : Registering Push Kit Receiver.")
            3 -> append("MoEPluginBase_4.2.0_PluginInitializer setUpPushEventListeners() : ")

            //Utils
            else -> append("Utils bundleToJson() : ")
        }
    }

    companion object {
        //Initializer
        val INITIALIZE_START = InitMessages(0)
        val INITIALIZE_END = InitMessages(1)
        val PUSH_RECEIVER_REGISTER = InitMessages(2)
        val PUSH_LISTENERS_EMPTY = InitMessages(3)

        //Utils
        val BUNDLE_TO_JSON = InitMessages(4)
    }
}
