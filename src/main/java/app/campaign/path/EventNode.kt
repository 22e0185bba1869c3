/*
 * Models one node of an event graph: name, optional attributes, types, a mutable match flag and
 * ordered next nodes.
 */
package app.campaign.path

import java.util.LinkedHashSet
import org.json.JSONObject

data class EventNode(
    val eventName: String,
    val eventAttribute: JSONObject?,
    val eventType: EventType,
    val nodeType: NodeType,
    var hasNodeMatched: Boolean,
    val nextNodes: LinkedHashSet<EventNode>
)
