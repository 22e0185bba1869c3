package app.core.logmessages

// Formats a single byte as two lowercase hex digits.
class ByteHexFormatter : Function1<Byte, String> {

    /**
     * A negative byte prints as its unsigned value, so 10 gives "0a" and -1 gives "ff".
     */
    override fun invoke(value: Byte): String = String.format("%02x", value)

    companion object {
        @JvmField
        val INSTANCE = ByteHexFormatter()
    }
}
