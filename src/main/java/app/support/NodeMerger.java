/*
 * Declares, with no behaviour of its own, the checks and actions a subclass must supply. Three
 * methods test a NodeHolder against an expected and an actual value, and two act on ThreadNode
 * objects.
 */
package app.support;

import nodes.LinkedNode;
import nodes.NodeHolder;
import nodes.ThreadNode;

public abstract class NodeMerger {
    public abstract boolean canMergeNodes(NodeHolder target, LinkedNode expected, LinkedNode actual);

    public abstract boolean canMergeValues(NodeHolder target, Object expected, Object actual);

    public abstract boolean canMergeGroups(NodeHolder target, ThreadNode expected, ThreadNode actual);

    public abstract void mergeGroups(ThreadNode target, ThreadNode source);

    public abstract void dispatchToThread(ThreadNode target, Thread current);
}
