/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.stub.FormView;
import kd.bos.stub.Host;
import kd.bos.stub.Orm;

/** The list of an entity: its list plug-ins and controls, rows in billlistap, selected rows. */
public class ListView extends FormView implements IListView {
    public static final String LIST = "billlistap";
    private final TreeListModel treeModel = new TreeListModel();

    public ListView(FormShowParameter param, JSONObject entityDef, String pageId, FormView parent) {
        super(param, entityDef, pageId, parent);
    }

    @Override
    protected JSONArray controlDefs() {
        JSONArray a = super.controlDefs();
        if (def.getJSONArray("listControls") != null) a.addAll(def.getJSONArray("listControls"));
        JSONObject list = new JSONObject();
        list.put("key", LIST);
        list.put("type", "BillList");
        a.add(list);
        return a;
    }

    public String entity() { return def.getString("number"); }
    public ITreeModel getTreeModel() { return treeModel; }
    public ListSelectedRowCollection getSelectedRows() { return ((BillList) getControl(LIST)).getSelectedRows(); }

    /** Redraws the view, the list's rows included. */
    @Override
    public void updateView() {
        super.updateView();
        bindList(LIST, entity(), true);
    }

    public void refresh() {
        bindList(LIST, entity(), true);
        Host.record("refresh " + entity());
    }

    /** Selects rows; a single-select list (a picker opened with isMultiSelect false) takes one row only. */
    public ListSelectedRowCollection select(int... idx) {
        if (idx.length > 1 && param instanceof kd.bos.list.ListShowParameter && !((kd.bos.list.ListShowParameter) param).isMultiSelect()) {
            throw new IllegalStateException("refused: " + param.getFormId() + " is single select");
        }
        return selectListRows(LIST, idx);
    }

    /** Clicks (or double-clicks) a row: it is selected and the row-click listeners hear of it. */
    public void rowClick(int idx, boolean twice) {
        ListSelectedRowCollection sel = select(idx);
        ListRowClickEvent e = new ListRowClickEvent(getControl(LIST), sel);
        each(p -> {
            if (p instanceof ListRowClickListener) {
                if (twice) ((ListRowClickListener) p).listRowDoubleClick(e); else ((ListRowClickListener) p).listRowClick(e);
            }
        });
    }

    /** Returns the selected rows to the parent and closes (an F7 or a picker). */
    public void pick(int... idx) {
        returnDataToParent(select(idx));
        close();
    }

    @Override
    protected DynamicObject[] operationData() {
        List<DynamicObject> objs = new ArrayList<>();
        for (ListSelectedRow r : getSelectedRows()) {
            DynamicObject o = Orm.loadById(Orm.type(entity()), r.getPrimaryKeyValue(), 0);
            if (o != null) objs.add(o);
        }
        return objs.toArray(new DynamicObject[0]);
    }

    @Override
    protected void afterOperation(OperationResult result) {
        if (result.isSuccess()) bindList(LIST, entity(), true);
    }
}
