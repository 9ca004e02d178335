/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BatchFillRowItem;
import kd.bos.entity.datamodel.events.BeforeBatchFillEntryArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/** A form's view: model, controls, plug-ins and page cache; what it shows is recorded for the shell. */
public class FormView implements IBillView {
    protected final FormShowParameter param;
    protected final JSONObject def;
    private final String pageId;
    private final FormView parent;
    private final FormModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Set<String> hidden = new LinkedHashSet<>();
    private final Map<String, Set<DynamicObject>> unbound = new HashMap<>();
    private final Map<String, Map<String, Object>> lists = new HashMap<>();
    private ConfirmCallBackListener confirm;
    private Object returnData;
    private boolean closed;
    private BillOperationStatus billStatus;

    public FormView(FormShowParameter param, JSONObject def, String pageId, FormView parent) {
        this.param = param;
        this.def = def;
        this.pageId = pageId;
        this.parent = parent;
        this.model = new FormModel(Types.build(def), this);
        JSONArray cs = def.getJSONArray("controls");
        for (int i = 0; cs != null && i < cs.size(); i++) if (cs.getJSONObject(i).getBooleanValue("hidden")) hidden.add(cs.getJSONObject(i).getString("key"));
    }

    public List<AbstractFormPlugin> plugins() { return plugins; }

    public void each(Consumer<AbstractFormPlugin> c) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) c.accept(p);
    }

    public JSONObject getDef() { return def; }
    public FormModel getFormModel() { return model; }
    public FormModel getModel() { return model; }
    public FormShowParameter getFormShowParameter() { return param; }
    public String getPageId() { return pageId; }
    public IFormView getParentView() { return parent; }
    public FormView parent() { return parent; }
    public boolean isClosed() { return closed; }
    public Object getReturnData() { return returnData; }
    public BillOperationStatus getBillStatus() { return billStatus; }
    public Set<String> hiddenKeys() { return hidden; }
    public ConfirmCallBackListener pendingConfirm() { return confirm; }

    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) { return cache.get(key); }
            public void put(String key, String value) { cache.put(key, value); }
        };
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // Only IPageCache is served here and every other type throws, while the platform's view
        // also serves other services, such as its client view proxy.
        if (type == IPageCache.class) return (T) getPageCache();
        throw new IllegalArgumentException("no view service " + type.getName());
    }

    /**
     * Returns the open view with its plug-ins still attached, so calls on it can reach them. The
     * platform's getViewNoPlugin gives a view that runs no plug-ins.
     */
    public IFormView getViewNoPlugin(String pageId) { return Engine.view(pageId); }

    // ------------------------------------------------------------------ controls

    protected JSONArray controlDefs() {
        JSONArray a = new JSONArray();
        if (def.getJSONArray("controls") != null) a.addAll(def.getJSONArray("controls"));
        return a;
    }

    /** The definition of a control, or of the control holding an item with that key; null if none. */
    public JSONObject controlDef(String key) {
        for (Object o : controlDefs()) {
            JSONObject c = (JSONObject) o;
            if (key.equalsIgnoreCase(c.getString("key"))) return c;
        }
        return null;
    }

    public String toolbarOf(String item) {
        for (Object o : controlDefs()) {
            JSONObject c = (JSONObject) o;
            JSONArray items = c.getJSONArray("items");
            if (items != null && items.contains(item)) return c.getString("key");
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String k = key.toLowerCase();
        Control c = controls.get(k);
        if (c == null) {
            String type = null;
            JSONObject cd = controlDef(key);
            DynamicProperty p = model.property(key);
            if (cd != null) type = cd.getString("type");
            else if (p != null && p.getKind().equals("entry")) type = "EntryGrid";
            else if (p != null && (p.getKind().equals("basedata") || p.getKind().equals("mulbasedata"))) type = "BasedataEdit";
            else if (p != null && p.getKind().equals("combo")) type = "ComboEdit";
            else if (p != null && p.getKind().equals("mulcombo")) type = "MulComboEdit";
            else if (p != null && p.getKind().startsWith("date")) type = "DateTimeEdit";
            else if (p != null) type = "FieldEdit";
            if (type == null) return null;
            c = (Control) Engine.create(controlClass(type));
            c.init(key, this);
            controls.put(k, c);
        }
        return (T) c;
    }

    private static String controlClass(String type) {
        for (String pkg : new String[] {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list."}) {
            try {
                Class.forName(pkg + type);
                return pkg + type;
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new IllegalArgumentException("no control type " + type);
    }

    // ------------------------------------------------------------------ what the view shows

    public void showErrorNotification(String msg) { Host.record("error: " + msg); }
    /**
     * These notifications are only recorded for the shell, while the platform sends them to the
     * client to be shown.
     */
    public void showTipNotification(String msg) { Host.record("tip: " + msg); }
    public void showSuccessNotification(String msg) { Host.record("success: " + msg); }
    public void showMessage(String msg) { Host.record("message: " + msg); }
    public void showConfirm(String msg, MessageBoxOptions options) { showConfirm(msg, options, null, null); }
    public void showConfirm(String msg, MessageBoxOptions o, ConfirmCallBackListener l) { showConfirm(msg, o, null, l); }

    /**
     * The ConfirmTypes argument is ignored here. Only one confirm can wait at a time, so a new
     * call replaces the pending listener. The platform shows the box on the client and calls the
     * listener back once the user answers.
     */
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirm = listener;
        Host.record("confirm: " + msg + " [" + options + "]" + (listener == null ? "" : " (answer yes/no)"));
    }

    /**
     * Only recorded, while the platform has the client open the address.
     */
    public void openUrl(String url) { Host.record("url: " + url); }
    /**
     * Only records the target page, while the platform sends that view's pending changes to the
     * client.
     */
    public void sendFormAction(IFormView view) {
        if (view != null) Host.record("sent to page " + view.getPageId() + " " + view.getFormShowParameter().getFormId());
    }
    public void setBillStatus(BillOperationStatus status) {
        billStatus = status;
        Host.record("status: " + status);
    }

    public void setVisible(Boolean visible, String... keys) {
        if (visible) hidden.removeAll(Arrays.asList(keys)); else hidden.addAll(Arrays.asList(keys));
        Host.record((visible ? "shown: " : "hidden: ") + String.join(",", keys));
    }

    /**
     * Only entry grids are bound again here, while the platform's updateView refreshes every
     * control of the form.
     */
    public void updateView() {
        for (DynamicProperty p : model.getDataEntityType().getProperties()) {
            if (p.getItemType() != null && !"mulbasedata".equals(p.getKind())) bindGrid(p.getName());
        }
    }

    /**
     * Does nothing for a header field, while the platform refreshes that field's control too.
     */
    public void updateView(String key) {
        DynamicProperty p = model.getDataEntityType().find(key);
        if (p != null && p.getItemType() != null) bindGrid(key);
    }

    /**
     * Empty in this stub, while the platform refreshes that field's cell in the given row.
     */
    public void updateView(String key, int row) { }

    public void showForm(FormShowParameter p) { Engine.show(p, this); }

    public void returnDataToParent(Object data) {
        returnData = data;
        Object shown = data instanceof DynamicObject ? ((DynamicObject) data).toMap() : data;
        if (data instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject r : (DynamicObjectCollection) data) rows.add(r.toMap());
            shown = rows;
        }
        Host.record("returned: " + JSON.toJSONString(shown));
    }

    public void close() {
        if (closed) return;
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        each(p -> p.beforeClosed(e));
        closed = true;
        Engine.OPEN.remove(pageId);
        Host.record("close " + param.getFormId() + " page=" + pageId);
        CloseCallBack cb = param.getCloseCallBack();
        if (cb == null) return;
        if (cb.getTarget() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) cb.getTarget()).closedCallBack(new ClosedCallBackEvent(parent, cb.getActionId(), returnData));
        } else if (cb.getTarget() instanceof Consumer) {
            @SuppressWarnings("unchecked")
            Consumer<Object> c = (Consumer<Object>) cb.getTarget();
            c.accept(returnData);
        }
    }

    // ------------------------------------------------------------------ binding

    public void firePropertyChanged(PropertyChangedArgs args) {
        each(p -> p.beforePropertyChanged(args));
        each(p -> p.propertyChanged(args));
    }

    public void bindAll() {
        updateView();
        for (Object o : controlDefs()) {
            String k = ((JSONObject) o).getString("key");
            if ("ListCardView".equals(((JSONObject) o).getString("type"))) recordHiddenItems((JSONArray) ((kd.bos.list.ListCardView) getControl(k)).getClientMeta().get("items"));
        }
        for (Object o : controlDefs()) {
            JSONObject c = (JSONObject) o;
            if ("BillList".equals(c.getString("type")) && c.getString("entity") != null) bindList(c.getString("key"), c.getString("entity"), false);
        }
    }

    /** Card items a plug-in hid in the client metadata (vi 0). */
    private void recordHiddenItems(JSONArray items) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (Integer.valueOf(0).equals(items.getJSONObject(i).get("vi"))) {
                hidden.add(items.getJSONObject(i).getString("id"));
                Host.record("hidden: " + items.getJSONObject(i).getString("id") + " (card item)");
            }
            recordHiddenItems(items.getJSONObject(i).getJSONArray("items"));
        }
    }

    /** Binds an entry grid: its bind listeners may take rows out of what is shown. */
    public void bindGrid(String entry) {
        DynamicObjectCollection rows = model.getEntryEntity(entry);
        List<RowDataEntity> data = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) data.add(new RowDataEntity(i, rows.get(i)));
        EntryGrid grid = getControl(entry);
        EntryGridBindDataEvent e = new EntryGridBindDataEvent(grid, data);
        for (Object l : grid.getListeners()) {
            if (l instanceof EntryGridBindDataListener) ((EntryGridBindDataListener) l).entryGridBindData(e);
        }
        Set<DynamicObject> out = new HashSet<>(rows);
        for (RowDataEntity r : data) out.remove(r.getDataEntity());
        unbound.put(entry.toLowerCase(), out);
    }

    /** The rows shown: all but those the last bind took out (rows added since then show). */
    public List<Integer> shownRows(String entry) {
        Set<DynamicObject> out = unbound.getOrDefault(entry.toLowerCase(), Collections.emptySet());
        DynamicObjectCollection rows = model.getEntryEntity(entry);
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) if (!out.contains(rows.get(i))) all.add(i);
        return all;
    }

    /** Binds a list control: filters, bind listeners, data provider (columns of the control or the entity), rows, then packageData per column. */
    public void bindList(String key, String entity, boolean main) {
        BillList list = getControl(key);
        JSONObject ed = Meta.need(entity);
        List<QFilter> filters = new ArrayList<>();
        String orderBy = ed.getString("orderBy");
        if (main && param instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) param).getListFilterParameter().getQFilters());
            if (((ListShowParameter) param).getListFilterParameter().getOrderBy() != null) orderBy = ((ListShowParameter) param).getListFilterParameter().getOrderBy();
        }
        SetFilterEvent fe = new SetFilterEvent(filters, orderBy);
        if (main) each(p -> { if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).setFilter(fe); });
        for (SetFilterListener l : list.getFilterListeners()) l.setFilter(fe);
        BeforeBindDataEvent be = new BeforeBindDataEvent(list);
        for (BeforeBindDataListener l : new ArrayList<>(list.getBindListeners())) l.beforeBindData(be);
        BeforeCreateListDataProviderArgs pa = new BeforeCreateListDataProviderArgs(list);
        if (main) each(p -> { if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).beforeCreateListDataProvider(pa); });
        for (CreateListDataProviderListener l : list.getProviderListeners()) l.createListDataProvider(pa);
        ListDataProvider provider = pa.getListDataProvider() == null ? new ListDataProvider() : pa.getListDataProvider();
        List<String> columns = new ArrayList<>(Collections.singletonList("id"));
        JSONArray cols = main || controlDef(key).getJSONArray("listColumns") == null ? ed.getJSONArray("listColumns") : controlDef(key).getJSONArray("listColumns");
        if (cols != null) for (Object c : cols) columns.add(c.toString());
        provider.init(entity, String.join(",", columns), fe.getQFilters(), fe.getOrderBy());
        DynamicObjectCollection rows = provider.getData(0, Integer.parseInt(Host.setting("list.pagesize", "10000")));
        List<Map<String, Object>> shownRows = new ArrayList<>();
        JSONObject opCol = ed.getJSONObject("operationColumn");
        for (DynamicObject row : rows) {
            Map<String, Object> cells = new LinkedHashMap<>();
            for (int i = 0; i < row.getDataEntityType().getProperties().size(); i++) {
                String col = row.getDataEntityType().getProperties().get(i).getName();
                PackageDataEvent e = new PackageDataEvent(new AbstractColumnDesc(col, col), row, row.get(col));
                if (main) each(p -> { if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).packageData(e); });
                cells.put(col, e.getFormatValue());
            }
            if (opCol != null) {
                List<OperationColItem> items = new ArrayList<>();
                for (Object it : opCol.getJSONArray("items")) items.add(new OperationColItem(it.toString()));
                PackageDataEvent e = new PackageDataEvent(new ListOperationColumnDesc(opCol.getString("key")), row, items);
                if (main) each(p -> { if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).packageData(e); });
                cells.put(opCol.getString("key"), items);
            }
            shownRows.add(cells);
        }
        Map<String, Object> state = new HashMap<>();
        state.put("rows", rows);
        state.put("cells", shownRows);
        state.put("count", provider.getMaxCount());
        lists.put(key.toLowerCase(), state);
        list.setSelectedRows(new ListSelectedRowCollection());
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> listCells(String key) {
        Map<String, Object> s = lists.get(key.toLowerCase());
        return s == null ? Collections.emptyList() : (List<Map<String, Object>>) s.get("cells");
    }

    /** The total count that the list's paging shows (its data provider's). */
    public Object listCount(String key) {
        Map<String, Object> s = lists.get(key.toLowerCase());
        return s == null ? 0 : s.get("count");
    }

    /** Selects rows (by position) of a bound list control. */
    public ListSelectedRowCollection selectListRows(String key, int... idx) {
        Map<String, Object> s = lists.get(key.toLowerCase());
        if (s == null) throw new IllegalArgumentException("no list " + key + " shown");
        DynamicObjectCollection rows = (DynamicObjectCollection) s.get("rows");
        ListSelectedRowCollection sel = new ListSelectedRowCollection();
        for (int i : idx) {
            DynamicObject r = rows.get(i);
            ListSelectedRow lr = new ListSelectedRow(r.getPkValue());
            if (r.containsProperty("number")) lr.setNumber(r.getString("number"));
            if (r.containsProperty("name")) lr.setName(r.getString("name"));
            lr.setRowKey(i);
            sel.add(lr);
        }
        ((BillList) getControl(key)).setSelectedRows(sel);
        return sel;
    }

    // ------------------------------------------------------------------ user actions (the shell)

    private void refuseHidden(String key) {
        if (hidden.contains(key)) throw new IllegalStateException("refused: " + key + " is hidden");
        if (getControl(key) == null) throw new IllegalStateException("refused: " + key + " is not on the form");
    }

    public void click(String key) {
        refuseHidden(key);
        Control c = getControl(key);
        BeforeClickEvent be = new BeforeClickEvent(c);
        for (Object l : new ArrayList<>(c.getListeners())) if (l instanceof ClickListener) ((ClickListener) l).beforeClick(be);
        if (be.isCancel()) return;
        EventObject e = new EventObject(c);
        for (Object l : new ArrayList<>(c.getListeners())) if (l instanceof ClickListener) ((ClickListener) l).click(e);
        String opKey = controlDef(key) == null ? null : controlDef(key).getString("operation");
        if ("true".equals(opKey)) opKey = key;
        if (opKey != null && Operations.find(def, opKey) != null) invokeOperation(opKey, null);
    }

    /** An operation the user starts by its key: refused when its item, or a control that runs it, is hidden. */
    public void userOperation(String key) {
        for (Object o : controlDefs()) {
            JSONObject c = (JSONObject) o;
            if (key.equals(c.getString("operation")) && hidden.contains(c.getString("key"))) refuseHidden(c.getString("key"));
        }
        if (hidden.contains(key)) refuseHidden(key);
        invokeOperation(key, null);
    }

    /** A toolbar item: before-click (may cancel), item click, then the operation of that key if there is one. */
    public void itemClick(String item) {
        String tb = toolbarOf(item);
        if (hidden.contains(item) || (tb != null && hidden.contains(tb))) throw new IllegalStateException("refused: " + item + " is hidden");
        Control bar = getControl(tb == null ? "toolbarap" : tb);
        Object src = bar == null ? this : bar;
        BeforeItemClickEvent be = new BeforeItemClickEvent(src, item);
        each(p -> p.beforeItemClick(be));
        if (be.isCancel()) return;
        ItemClickEvent e = new ItemClickEvent(src, item);
        each(p -> p.itemClick(e));
        if (Operations.find(def, item) != null) invokeOperation(item, null);
    }

    public void invokeOperation(String key, OperateOption option) {
        JSONObject op = Operations.find(def, key);
        if (op == null) throw new IllegalArgumentException("no operation " + key + " on " + def.getString("number"));
        String type = op.getString("type");
        FormOperate operate = "save".equals(type) ? new Save() : "newentry".equals(type) ? new NewEntry() : new FormOperate();
        operate.setOperateKey(key);
        operate.setType(type);
        operate.setView(this);
        operate.getParameter().putAll(Operations.variables(option));
        doOperation(operate, option);
    }

    /** Runs a form operation: beforeDoOperation, the work, afterDoOperation, then the default message. */
    public void doOperation(FormOperate operate, OperateOption option) {
        String key = operate.getOperateKey();
        BeforeDoOperationEventArgs be = new BeforeDoOperationEventArgs(operate);
        each(p -> p.beforeDoOperation(be));
        if (be.isCancel()) return;
        OperationResult result;
        String type = operate.getType();
        JSONObject op = Operations.find(def, key);
        if ("new".equals(type)) {
            kd.bos.bill.BillShowParameter bp = new kd.bos.bill.BillShowParameter();
            bp.setFormId(def.getString("number"));
            showForm(bp);
            return;
        } else if ("newentry".equals(type)) {
            model.createNewEntryRow(op.getString("entry"));
            updateView(op.getString("entry"));
            result = new OperationResult();
        } else if ("batchfill".equals(type)) {
            batchFill(op.getString("entry"), op.getString("field"));
            result = new OperationResult();
        } else if ("deleteentry".equals(type)) {
            model.deleteEntryRow(op.getString("entry"), model.getEntryCurrentRowIndex(op.getString("entry")));
            updateView(op.getString("entry"));
            result = new OperationResult();
        } else {
            OperateOption o = option == null ? OperateOption.create() : option;
            for (Map.Entry<String, Object> v : operate.getParameter().entrySet()) o.setVariableValue(v.getKey(), String.valueOf(v.getValue()));
            result = Operations.run(def.getString("number"), key, operationData(), o);
        }
        AfterDoOperationEventArgs ae = new AfterDoOperationEventArgs(operate, key, result);
        each(p -> p.afterDoOperation(ae));
        if (result.isShowMessage()) {
            StringBuilder sb = new StringBuilder();
            for (OperateErrorInfo i : result.getAllErrorInfo()) sb.append(sb.length() > 0 ? "; " : "").append(i.getMessage());
            if (result.getMessage() != null) sb.insert(0, result.getMessage() + (sb.length() > 0 ? "; " : ""));
            if (!result.isSuccess()) Host.record("error: " + (sb.length() > 0 ? sb : key + " failed"));
            else if (!"newentry".equals(type) && !"deleteentry".equals(type)) Host.record("success: " + key + " done" + (sb.length() > 0 ? " (" + sb + ")" : ""));
        }
        afterOperation(result);
    }

    /** Copies the current row's value of a field to the other rows of its entry that the plug-ins let through. */
    private void batchFill(String entry, String field) {
        BeforeBatchFillEntryArgs args = new BeforeBatchFillEntryArgs();
        each(p -> p.beforeBatchFillEntry(args));
        int current = model.getEntryCurrentRowIndex(entry);
        Object value = model.getValue(field, current);
        for (int i = 0; i < model.getEntryRowCount(entry); i++) {
            if (i != current && args.getPredicate().test(new BatchFillRowItem(model.property(field), i, value))) model.setValue(field, value, i);
        }
    }

    protected DynamicObject[] operationData() { return new DynamicObject[] {model.getDataEntity(true)}; }

    protected void afterOperation(OperationResult result) { }

    /** The user's answer to the pending confirm. */
    public void answer(boolean yes) {
        ConfirmCallBackListener l = confirm;
        if (l == null) throw new IllegalStateException("no confirm is waiting");
        confirm = null;
        if (l.getOwner() instanceof FormOperate) {
            FormOperate op = (FormOperate) l.getOwner();
            if (!yes) return;
            OperateOption o = OperateOption.create();
            o.setVariableValue("sourceName", "MessageCallBackType");
            op.getView().invokeOperation(op.getOperateKey(), o);
        } else if (l.getOwner() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) l.getOwner()).confirmCallBack(new MessageBoxClosedEvent(this, l.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No));
        }
    }

    /** A value typed by the user: the model changes and the plug-ins hear of it. */
    public void input(String key, Object value, int row) {
        refuseHidden(key);
        String entry = model.entryOf(key);
        if (entry != null && row >= 0) model.setEntryCurrentRowIndex(entry, row);
        model.setValue(key, value, row);
    }

    /** Opens the F7 list of a basedata field; the row picked there becomes the field's value. */
    public FormView f7(String key, int row) {
        refuseHidden(key);
        DynamicProperty p = model.property(key);
        String entry = model.entryOf(key);
        if (entry != null && row >= 0) model.setEntryCurrentRowIndex(entry, row);
        ListShowParameter lp = new ListShowParameter();
        lp.setFormId(p.getRef());
        lp.setBillFormId(p.getRef());
        BasedataEdit edit = getControl(key);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, row, lp);
        for (Object l : edit.getListeners()) if (l instanceof BeforeF7SelectListener) ((BeforeF7SelectListener) l).beforeF7Select(e);
        lp.setCloseCallBack(new CloseCallBack((Consumer<Object>) data -> {
            if (data instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) data).isEmpty()) {
                ListSelectedRowCollection sel = (ListSelectedRowCollection) data;
                if ("mulbasedata".equals(p.getKind())) {
                    List<Object> pks = new ArrayList<>();
                    for (ListSelectedRow r : sel) pks.add(r.getPrimaryKeyValue());
                    model.setValue(key, pks, row);
                } else {
                    model.setValue(key, sel.get(0).getPrimaryKeyValue(), row);
                }
            }
        }, "f7"));
        return Engine.show(lp, this);
    }

    public void search(String key, String text) {
        Search s = getControl(key);
        JSONArray fields = controlDef(key) == null ? null : controlDef(key).getJSONArray("fields");
        SearchEnterEvent e = new SearchEnterEvent(s, text, fields == null ? new ArrayList<>() : fields.toJavaList(String.class));
        List<Object> ls = new ArrayList<>(s.getListeners());
        if (ls.isEmpty()) for (AbstractFormPlugin p : plugins) if (p instanceof SearchEnterListener) ls.add(p);
        for (Object l : ls) ((SearchEnterListener) l).search(e);
    }

    public void treeClick(String key, String nodeId) {
        TreeView tv = getControl(key);
        String parentId = null;
        if (tv.getRoot() != null && tv.getRoot().getTreeNode(nodeId) != null) parentId = tv.getRoot().getTreeNode(nodeId).getParentid();
        tv.treeNodeClick(parentId, nodeId);
    }

    /** Selects entry rows in a grid and clicks the last of them. */
    public void rowClick(String gridKey, int... rows) {
        EntryGrid g = getControl(gridKey);
        g.getEntryState().setSelectedRows(rows);
        if (rows.length > 0) model.setEntryCurrentRowIndex(g.getEntryKey(), rows[rows.length - 1]);
        RowClickEvent e = new RowClickEvent(g, rows.length == 0 ? -1 : rows[rows.length - 1]);
        for (Object l : new ArrayList<>(g.getListeners())) if (l instanceof RowClickEventListener) ((RowClickEventListener) l).entryRowClick(e);
    }
}
