/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private Object data;
    private String type;
    private boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() { }

    public TreeNode(String parentid, String id, String text, Object data) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.data = data;
    }

    public void addChild(int index, TreeNode child) {
        if (children == null) children = new ArrayList<>();
        children.add(index, child);
    }

    public void deleteChildNode(String childId) {
        if (children != null) children.removeIf(c -> childId != null && childId.equals(c.getId()));
    }

    public TreeNode getTreeNode(String nodeId) {
        if (nodeId != null && nodeId.equals(id)) return this;
        if (children != null) {
            for (TreeNode c : children) {
                TreeNode found = c.getTreeNode(nodeId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Depth first, this node first; the loader runs on a node before its children are searched. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> result, String search, Consumer<TreeNode> loader, int max) {
        if (result.size() >= max) return result;
        if (text != null && search != null && text.contains(search)) result.add(this);
        if (loader != null) loader.accept(this);
        if (children != null) {
            for (TreeNode c : children) {
                c.getTreeNodeListByText(result, search, loader, max);
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }
}
