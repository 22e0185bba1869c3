/*
 * Holds a sync job's id, interval, type and optional extras bundle; the secondary constructor
 * reorders its arguments and leaves extras null.
 */
package app.sync

import android.os.PersistableBundle

 class SyncMeta(
    val id: Int,
    val syncInterval: Long,
    val syncType: String,
    val extras: PersistableBundle?
) {
    constructor(syncInterval: Long, syncType: String, id: Int) : this(
        id, syncInterval, syncType, null
    )


    override fun toString(): String {
        return "SyncMeta(id=$id, syncInterval=$syncInterval, syncType='$syncType', extras=$extras)"
    }

}
