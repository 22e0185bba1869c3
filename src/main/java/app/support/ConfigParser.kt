/*
 * Turns the platform's JSON configuration into a ConfigPayload and then into a CoreConfig.
 * parsePlatformConfig only reads values and supplies a default for each absent key, so a sparse
 * object still parses. createSDKConfig then converts each status string through getBlockStatus,
 * which throws on anything but "allowed" or "blocked". It also scales several times by 1000 and
 * merges default event sets with the server's. Call parsePlatformConfig first and pass its result
 * to createSDKConfig.
 */
package app.support

import app.moengage.PermissionUtils
import app.config.CoreConfig
import app.config.DefaultConfigValues
import app.config.events.CampaignConfig
import app.config.feature.FeatureConfig
import app.config.module.DispatchConfig
import app.config.tracking.DataSyncConfig
import app.config.tracking.InAppConfig
import app.sdk.ConfigPayload
import app.sdk.core.LogLevelMap
import org.json.JSONObject
import java.util.HashSet

fun parsePlatformConfig(configJson: JSONObject): ConfigPayload {
    // Status fields keep the raw string, and defaults differ per key: a missing "a_s" counts as
    // allowed, but a missing "in_s" counts as blocked.
    val isAccountStatusBlocked = configJson.optString(
        "a_s",
        "allowed"
    )
    val isInAppStatusBlocked = configJson.optString(
        "i_s",
        "allowed"
    )
    val isGeofenceStatusBlocked = configJson.optString(
        "g_s",
        "allowed"
    )
    val isInAppStateStatusBlocked = configJson.optString(
        "in_s",
        "blocked"
    )
    val isDeviceTokenStatusBlocked = configJson.optString(
        "d_t",
        "blocked"
    )
    val isPushFailedStatusBlocked =
        configJson.optString(
            "p_f_s",
            "allowed"
        )
    val isPlatformServerLogStatusBlocked = configJson.optString(
        "s_log",
        "blocked"
    )
    // Numeric reads fall back to the given default when the key is missing or its value cannot be
    // read as a number.
    val dataSyncInterval = configJson.optLong(
        "d_s_r_i",
        1800L
    )
    val pushFailedEventTTL = configJson.optLong(
        "p_f_t",
        60L
    )
    val batchSize = configJson.optInt(
        "e_b_c",
        30
    )
    val cacheTTL = configJson.optLong(
        "cid_ex",
        2419200000L
    )
    val maxSyncTime = configJson.optLong(
        "m_s_t",
        10800L
    )
    // Array-backed sets go through PermissionUtils.getSetFromJsonArray; the flag is false for
    // every key except "pt_w_o", which passes lowerCase = true.
    val blockedEvents = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("b_e"),
        false
    )
    val filteredEvents = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("f_e"),
        false
    )
    val userAttributeCacheTime = configJson.optLong(
        "u_a_c_t",
        1800L
    )
    val deviceTokenAllowedEvents = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("d_t_w_e"),
        false
    )
    val blockedLoggerMetaUidList = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("b_uid_r"),
        false
    )
    val syncCompressionTimeGap = configJson.optLong(
        "dt_s_t",
        10800L
    )
    val sessionIdleTime = configJson.optLong(
        "s_i_d",
        1800L
    )
    val campaignEventExtensionList = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("src_ext"),
        false
    )
    // The log level stays a string here; createSDKConfig maps it through LogLevelMap later.
    val sdkLogLevel = configJson.optString("log_level", "no_log")
    val blockedAttributes = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("b_ua"),
        false
    )
    val isCampaignStatusBlocked = configJson.optString(
        "c_s",
        "blocked"
    )
    val inAppTriggerStatusBlocked =
        configJson.optString("in_st_s", "allowed")
    val nonTokenStringDataType = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("pt_w_o"),
        lowerCase = true
    )
    val deliveryWhitelistEvents = PermissionUtils.getSetFromJsonArray(
        configJson.optJSONArray("w_e"),
        false
    )
    val pushTokenSyncExtraTreatTime = configJson.optLong(
        "b_m_d_s_i",
        43200L
    )
    val isGzipBlocked =
        configJson.optString("gzip", "blocked")
    val dataSyncExpiryCacheTime = configJson.optLong(
        "r_c_s_i",
        604800L
    )
    val maxRetryAttempt = configJson.optInt(
        "r_a_b_m_r_c",
        1000
    )

    // Every value is passed on as read; no status string is validated until createSDKConfig.
    return ConfigPayload(
        accountStatus = isAccountStatusBlocked,
        inAppStatus = isInAppStatusBlocked,
        geofenceStatus = isGeofenceStatusBlocked,
        inAppStateStatus = isInAppStateStatusBlocked,
        deviceTokenStatus = isDeviceTokenStatusBlocked,
        pushFailedEventStatus = isPushFailedStatusBlocked,
        platformServerLogStatus = isPlatformServerLogStatusBlocked,
        dataSyncInterval = dataSyncInterval,
        pushFailedEventTTL = pushFailedEventTTL,
        batchSize = batchSize,
        maxCampaignCacheTime = cacheTTL,
        maxSyncTime = maxSyncTime,
        blockedEvents = blockedEvents,
        filteredEvents = filteredEvents,
        userAttributeCacheTime = userAttributeCacheTime,
        deviceTokenWhitelistedEvents = deviceTokenAllowedEvents,
        blockedLoggerMetaUidList = blockedLoggerMetaUidList,
        syncCompressionTimeGap = syncCompressionTimeGap,
        sessionIdleTime = sessionIdleTime,
        campaignEventExtensionList = campaignEventExtensionList,
        logLevel = sdkLogLevel,
        blockedAttributes = blockedAttributes,
        isCampaignModuleEnabled = isCampaignStatusBlocked,
        isNudgeModuleEnabled = inAppTriggerStatusBlocked,
        nonTokenDataTypeAttributeList = nonTokenStringDataType,
        deliveryWhitelistedEvents = deliveryWhitelistEvents,
        pushTokenSyncExtraTreatTime = pushTokenSyncExtraTreatTime,
        isGzipApplicable = isGzipBlocked,
        dataSyncExpiryCacheTime = dataSyncExpiryCacheTime,
        maxRetryAttemptCount = maxRetryAttempt
    )
}

fun createSDKConfig(configPayload: ConfigPayload): CoreConfig {
    // Copies the defaults and adds the server's "f_e" events, so the default list is not modified
    // and duplicates collapse into one entry.
    val blockedEvents =
        HashSet(DefaultConfigValues.blockedEventsList)
            .apply { addAll(configPayload.filteredEvents) }

    // Built the same way from the default whitelist plus the "d_t_w_e" events.
    val whitelistedEvents =
        HashSet(DefaultConfigValues.whitelistedEventList)
            .apply { addAll(configPayload.deviceTokenWhitelistedEvents) }
    // Each getBlockStatus call here and below throws IllegalStateException for a string that is
    // not exactly "allowed" or "blocked", so one bad field aborts the whole conversion.
    val isAppEnabled = getBlockStatus(configPayload.accountStatus)
    val isInAppEnabled = getBlockStatus(configPayload.inAppStatus)
    // Only validated here; an unknown state throws.
    getBlockStatus(configPayload.geofenceStatus)
    getBlockStatus(configPayload.inAppStateStatus)
    getBlockStatus(configPayload.deviceTokenStatus)
    val accountConfig = DispatchConfig(
        isInAppEnabled,
        getBlockStatus(configPayload.isCampaignModuleEnabled)
    )
    // The user attribute cache time is multiplied by 1000 (the default 1800 becomes 1800000),
    // while the sync interval and push-failed TTL pass through unscaled.
    val dataSyncConfig = DataSyncConfig(
        configPayload.dataSyncInterval,
        configPayload.pushFailedEventTTL,
        configPayload.batchSize,
        configPayload.blockedEvents,
        blockedEvents,
        configPayload.userAttributeCacheTime * 1000,
        whitelistedEvents,
        configPayload.blockedLoggerMetaUidList,
        configPayload.blockedAttributes,
        getBlockStatus(configPayload.pushFailedEventStatus),
        HashSet(configPayload.deliveryWhitelistedEvents),
        configPayload.pushTokenSyncExtraTreatTime,
        configPayload.maxRetryAttemptCount
    )
    // Session idle time is scaled the same way: the default 1800 becomes 1800000.
    val campaignConfig = CampaignConfig(
        configPayload.sessionIdleTime * 1000,
        configPayload.campaignEventExtensionList
    )
    // The campaign cache time is passed without the 1000 scaling the neighbouring values get.
    val attributeConfig = CampaignConfig(
        configPayload.maxCampaignCacheTime,
        configPayload.nonTokenDataTypeAttributeList as Set<String>
    )
    // A log level string that is not a key in LogLevelMap yields 0.
    val inAppConfig = InAppConfig(
        LogLevelMap.logLevels[configPayload.logLevel] ?: 0,
        getBlockStatus(configPayload.platformServerLogStatus)
    )
    // The last argument is the expiry cache time times 1000: the default 604800 becomes 604800000.
    return CoreConfig(
        isAppEnabled,
        accountConfig,
        dataSyncConfig,
        campaignConfig,
        attributeConfig,
        inAppConfig,
        FeatureConfig(),
        DispatchConfig(0.toByte(), getBlockStatus(configPayload.isNudgeModuleEnabled)),
        DispatchConfig(0.toByte(), getBlockStatus(configPayload.isGzipApplicable)),
        configPayload.dataSyncExpiryCacheTime * 1000
    )
}

/**
 * Matching is exact and case-sensitive, so "Allowed" or an empty string throws rather than mapping
 * to a Boolean.
 */
fun getBlockStatus(state: String): Boolean {
    return when (state) {
        "allowed" -> true
        "blocked" -> false
        else -> throw IllegalStateException("Invalid State")
    }
}
