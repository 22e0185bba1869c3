/*
 * Produces data-utility and properties-builder log lines chosen by a case index, as a Function0
 * whose text is built only on invoke. Callers can use the shared companion instances for common
 * cases instead of allocating new ones.
 */
package app.core.logmessages

import properties.PropertiesBuilder

class DataUtilsLogMessages(
    private val caseIndex: Int,
) : Function0<String> {

    // The builder is not read; it only selects this constructor.
    constructor(builder: PropertiesBuilder, caseIndex: Int) : this(caseIndex)

    /**
     * Index 6 and the else branch carry PropertiesBuilder prefixes, so any index other than 0–6
     * yields the putAttrLocation text.
     */
    override fun invoke() = when (caseIndex) {
        0 -> "Core_DataUtils getDeviceId() : "
        1 -> "Core_DataUtils getDeviceId() : "
        2 -> "Core_DataUtils isArrayOf() : "
        3 -> "Core_DataUtils writeDataPointToStorage(): isStorageAndAPICallEnabled: false"
        4 -> "Core_DataUtils writeDataPointToStorage(): User Deletion is in progress, Cannot Write Data Point To Storage"
        5 -> "getActivities() : "
        6 -> "Core_PropertiesBuilder putAttrDate() "
        else -> "Core_PropertiesBuilder putAttrLocation() "
    }

    /**
     * The shared instances cover indexes 0 to 5 only; the two PropertiesBuilder messages need a
     * new instance built with 6 or another index.
     */
    companion object {
        @JvmField
        val GET_DEVICE_ID = DataUtilsLogMessages(0)

        @JvmField
        val GET_DEVICE_ID_FAILED = DataUtilsLogMessages(1)

        @JvmField
        val IS_ARRAY_OF = DataUtilsLogMessages(2)

        @JvmField
        val STORAGE_AND_API_DISABLED = DataUtilsLogMessages(3)

        @JvmField
        val USER_DELETION_IN_PROGRESS = DataUtilsLogMessages(4)

        @JvmField
        val GET_ACTIVITIES = DataUtilsLogMessages(5)
    }
}
