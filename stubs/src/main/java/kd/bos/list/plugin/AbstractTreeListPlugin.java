/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.mvc.list.ListView;

public class AbstractTreeListPlugin extends AbstractListPlugin implements SearchEnterListener {
    public ITreeModel getTreeModel() { return ((ListView) getView()).getTreeModel(); }
    public void initializeTree(EventObject e) { }
    public void search(SearchEnterEvent e) { }

    /** A node clicked in the tree becomes the current node, and the list shows its rows. */
    public void treeNodeClick(TreeNodeEvent e) {
        getTreeModel().setCurrentNodeId(e.getNodeId());
        ((ListView) getView()).refresh();
    }
}
