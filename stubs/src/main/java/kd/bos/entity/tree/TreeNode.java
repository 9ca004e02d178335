/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.tree;

import java.util.List;
import java.util.function.Consumer;

public class TreeNode {
    public TreeNode() { /*STUB*/ }
    public TreeNode(String p0, String p1, String p2, Object p3) { /*STUB*/ }
    public void addChild(int p0, TreeNode p1) { /*STUB*/ }
    public void deleteChildNode(String p0) { /*STUB*/ }
    public List<TreeNode> getChildren() { /*STUB*/ throw new UnsupportedOperationException(); }
    public Object getData() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getId() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getParentid() { /*STUB*/ throw new UnsupportedOperationException(); }
    public String getText() { /*STUB*/ throw new UnsupportedOperationException(); }
    public TreeNode getTreeNode(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> p0, String p1, Consumer<TreeNode> p2, int p3) { /*STUB*/ throw new UnsupportedOperationException(); }
    public void setId(String p0) { /*STUB*/ }
    public void setIsOpened(boolean p0) { /*STUB*/ }
    public void setParentid(String p0) { /*STUB*/ }
    public void setText(String p0) { /*STUB*/ }
    public void setType(String p0) { /*STUB*/ }
}
