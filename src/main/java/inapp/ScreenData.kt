package inapp

/**
 * Screen metadata holding an activity name and orientation; [kind] selects the form of [toString].
 */
internal class ScreenData {
    /**
     * kind is fixed at construction: 2 for the no-arg constructor, 3 for the single-argument one,
     * otherwise whatever the caller passes.
     */
    @JvmField val kind: Int
    @JvmField var activityName: String?
    @JvmField var activityOrientation: Int

    constructor() {
        kind = 2
        activityName = null
        activityOrientation = 0
    }

    constructor(activityName: String?) {
        kind = 3
        this.activityName = activityName
        activityOrientation = 0
    }

    constructor(activityName: String?, activityOrientation: Int, kind: Int) {
        this.kind = kind
        this.activityName = activityName
        this.activityOrientation = activityOrientation
    }

    /**
     * Decodes the next value from [activityName] starting at index [activityOrientation].
     * Chars from 0xD800 up carry 13 bits each and continue the value; the first lower char ends it.
     */
    fun readNextValue(): Int {
        // activityName is the encoded source and activityOrientation is the read cursor, left just
        // past the consumed chars. A null name or reading past the end throws. Example: chars
        // 0xD801 then 0x0002 give 1 or (2 shl 13) = 16385.
        var result = activityName!![activityOrientation++].code
        if (result < 0xD800) {
            return result
        }
        result = result and 0x1FFF
        var shift = 13
        while (true) {
            val c = activityName!![activityOrientation++]
            if (c.code < 0xD800) {
                // The final char below 0xD800 contributes all of its bits at the current shift.
                result = result or (c.code shl shift)
                break
            }
            result = result or ((c.code and 0x1FFF) shl shift)
            shift += 13
        }
        return result
    }

    override fun toString(): String {
        when (kind) {
            2 -> {
                return "ConfigChangeMeta(activityName=$activityName, activityOrientation=$activityOrientation)"
            }

            else -> {
                // Only kind 2 prints the ConfigChangeMeta form.
                return super.toString()
            }
        }
    }
}
