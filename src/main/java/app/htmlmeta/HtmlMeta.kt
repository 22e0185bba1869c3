/*
 * Holds an optional asset map; the constructor used sets kind, and only kind 1 prints the assets
 * in toString().
 */
package app.htmlmeta

import java.util.HashMap

class HtmlMeta {
    val kind: Int
    var assets: HashMap<Any, Any>? = null

    constructor() {
        kind = 0
    }

    constructor(assets: HashMap<Any, Any>) {
        kind = 1
        this.assets = assets
    }

    override fun toString(): String {
        return when (kind) {
            1 -> "HtmlMeta(assets=" + assets + ")"
            else -> super.toString()
        }
    }
}
