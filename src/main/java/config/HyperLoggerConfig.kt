package config

/**
 * Names the log file that [logging.HyperLogger] writes for one workflow run.
 */
data class HyperLoggerConfig(val fileName: String)
