/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    Object getCurrentNodeId();
    TreeNode getRoot();
    void setCurrentNodeId(Object id);
    void setRoot(TreeNode root);
}
