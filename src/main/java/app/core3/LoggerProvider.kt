package app.core3

import logging.HyperLogger

/**
 * The SDK's callers reach the one [HyperLogger] through these names.
 */
object LoggerProvider {
    @JvmStatic
    fun getLogger(): HyperLogger = HyperLogger.getInstance()

    @JvmStatic
    fun logger(): HyperLogger = getLogger()

    @JvmStatic
    fun get(): HyperLogger = getLogger()

    @JvmStatic
    fun getInstance(): HyperLogger = getLogger()

    @JvmStatic
    fun getTag(owner: Any): String = owner.javaClass.simpleName
}
