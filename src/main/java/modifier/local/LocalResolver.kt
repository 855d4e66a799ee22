package modifier.local

import common.ModifierNodeBase
import node.LayoutNode
import node.LayoutNodeScope
import node.nodeOf
import ui.NodeChain

interface LocalResolver : ModifierNode, LayoutNodeScope {

    fun getProvider(): ModifierNodeBase = EmptyLocalProvider

    /**
     * Starts at this node's parent and walks up through ancestor layout nodes. The first provider
     * that provides the key wins; if none does, the key's computation supplies the value.
     */
    override fun resolve(key: LocalKey): Any? {
        val startNode = this as NodeChain
        // The node must be attached, since the search reads its parent and layout node.
        require(startNode.element.isAttached)
        check(startNode.element.isAttached)

        var searchNode = startNode.element.parent
        var searchLayoutNode: LayoutNode? = nodeOf()

        while (searchLayoutNode != null) {
            // 0x20 is the node kind checked before looking for a provider
            if ((searchLayoutNode.nodes.head.aggregatedChildKindSet and 0x20) != 0) {
                while (searchNode != null) {
                    if ((searchNode.kindSet and 0x20) != 0) {
                        if (searchNode is LocalResolver) {
                            if (searchNode.getProvider().provides(key)) {
                                return searchNode.getProvider().getCurrent(key)
                            }
                        }
                    }
                    searchNode = searchNode.parent
                }
            }
            searchLayoutNode = searchLayoutNode.parentNode
            // After the first layout node, the search restarts at the parent's tail.
            searchNode = searchLayoutNode?.nodes?.tail
        }

        return key.computation()
    }

}
