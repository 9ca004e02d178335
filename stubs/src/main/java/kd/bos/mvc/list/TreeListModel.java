/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;

public class TreeListModel implements ITreeModel {
    private TreeNode root;
    private Object currentNodeId;
    private boolean gobackToRoot;

    public TreeNode getRoot() { return root; }
    public void setRoot(TreeNode root) { this.root = root; }
    public Object getCurrentNodeId() { return currentNodeId; }
    public void setCurrentNodeId(Object id) { this.currentNodeId = id; }
    public boolean isGobackToRoot() { return gobackToRoot; }
    public void setGobackToRoot(boolean gobackToRoot) { this.gobackToRoot = gobackToRoot; }
}
