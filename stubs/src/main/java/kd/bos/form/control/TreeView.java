/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.stub.Host;

/** The tree shown on the client: nodes added, expanded and focused are recorded. */
public class TreeView extends Control {
    private final TreeState treeState = new TreeState();
    private TreeNode root;

    public TreeNode getRoot() { return root; }
    public void addTreeNodeClickListener(TreeNodeClickListener l) { listeners.add(l); }
    public TreeState getTreeState() { return treeState; }

    public void addNode(TreeNode node) {
        root = node;
        Host.record("tree " + getKey() + ": " + describe(node));
    }

    public void updateNode(TreeNode node) {
        if (root == null || node.getId().equals(root.getId())) root = node;
        Host.record("tree " + getKey() + " node " + describe(node));
    }

    public void expand(String nodeId) { Host.record("tree " + getKey() + " expand " + nodeId); }
    public void showNode(String nodeId) { Host.record("tree " + getKey() + " show " + nodeId); }
    /**
     * Does nothing in this stub, so root visibility is neither stored nor recorded, whereas the
     * host's tree view passes the setting on to the client.
     */
    public void setRootVisible(boolean visible) { }

    public void focusNode(TreeNode node) {
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", node.getId());
        focus.put("parentid", node.getParentid());
        focus.put("text", node.getText());
        treeState.setFocusNode(focus);
        Host.record("tree " + getKey() + " focus " + node.getId());
    }

    /** A click on a node: focuses it and tells the listeners. */
    public void treeNodeClick(String parentId, String nodeId) {
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", nodeId);
        focus.put("parentid", parentId);
        treeState.setFocusNode(focus);
        for (Object l : listeners) ((TreeNodeClickListener) l).treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
    }

    private static String describe(TreeNode n) {
        StringBuilder sb = new StringBuilder(n.getId() + "(" + n.getText() + ")");
        if (n.getChildren() != null && !n.getChildren().isEmpty()) {
            sb.append(" [");
            for (int i = 0; i < n.getChildren().size(); i++) sb.append(i > 0 ? ", " : "").append(describe(n.getChildren().get(i)));
            sb.append(']');
        }
        return sb.toString();
    }
}
