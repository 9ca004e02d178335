/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    public TreeView() { }
    public void addNode(TreeNode p0) { /*STUB*/ }
    public void addTreeNodeClickListener(TreeNodeClickListener p0) { /*STUB*/ }
    public void expand(String p0) { /*STUB*/ }
    public void focusNode(TreeNode p0) { /*STUB*/ }
    public TreeState getTreeState() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setRootVisible(boolean p0) { /*STUB*/ }
    public void showNode(String p0) { /*STUB*/ }
    public void treeNodeClick(String p0, String p1) { /*STUB*/ }
    public void updateNode(TreeNode p0) { /*STUB*/ }
}
