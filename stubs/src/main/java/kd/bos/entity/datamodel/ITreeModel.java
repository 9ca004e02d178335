/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    default Object getCurrentNodeId() { /*STUB*/ throw new UnsupportedOperationException(); }
    default TreeNode getRoot() { /*STUB*/ throw new UnsupportedOperationException(); }
    default void setCurrentNodeId(Object p0) { /*STUB*/ }
    default void setRoot(TreeNode p0) { /*STUB*/ }
}
