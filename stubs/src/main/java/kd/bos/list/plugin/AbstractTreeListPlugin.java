/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class AbstractTreeListPlugin extends AbstractListPlugin implements SearchEnterListener {
    public AbstractTreeListPlugin() { /*STUB*/ }
    public ITreeModel getTreeModel() { /*STUB*/ throw new UnsupportedOperationException(); }
    public void search(SearchEnterEvent p0) { /*STUB*/ }
    public void initializeTree(EventObject p0) { /*STUB*/ }
}
