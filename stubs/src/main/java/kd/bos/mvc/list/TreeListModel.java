/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ITreeModel;

public class TreeListModel implements ITreeModel {
    public TreeListModel() { }
    public void setGobackToRoot(boolean p0) { /*STUB*/ }
}
