/*
 * Formats a two-argument log line on invocation, choosing the text by messageType and casting each
 * argument to the type that text expects.
 */
package inapp.cache

import payload.StatEvent
import java.io.Serializable
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.B_2

class MultiArgLog(private val fileManager: Any,private val str1:Serializable,private val str2:Any,private val messageType:Int) : Function0<String> {
    override fun invoke(): String {
        return when(messageType){
            // The casts throw ClassCastException if the arguments do not match the chosen type: 0
            // and 1 need two Strings, 2 needs a B_2 and a StatEvent, and other values need str1 to
            // be a String.
            0 ->"InApp_8.6.0_InAppFileManager getVideo(): will try to fetch video from the url for campaignId: ${str1 as String}, url: ${str2 as String}"
            1 -> "InApp_8.6.0_InAppRepository processError() : Campaign id: ${str1 as String}, error response: ${str2 as String}"
            2 -> "InApp_8.6.0_LocalRepositoryImpl writeStats(): saved : ${(str1 as B_2).a} , stats: ${str2 as StatEvent}"
            else -> "Core_Properties processObjectAttribute() : Will process: ${str1 as String} : ${str2}"
        }
    }
}
