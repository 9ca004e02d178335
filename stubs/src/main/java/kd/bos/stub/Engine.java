/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;

/** Opens forms and lists as the host does: builds the view, creates its plug-ins and fires the events in order. */
public final class Engine {
    static final Map<String, FormView> OPEN = new LinkedHashMap<>();
    private static int pages;

    private Engine() { }

    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + className + ": " + e, e);
        }
    }

    public static FormView view(String pageId) { return OPEN.get(pageId); }

    public static Map<String, FormView> open() { return OPEN; }

    /** Opens a form (a list for a ListShowParameter or a list definition) as a child of parent (or a root). */
    public static FormView show(FormShowParameter p, FormView parent) {
        if (p.getFormId() == null && p instanceof ListShowParameter) p.setFormId(((ListShowParameter) p).getBillFormId());
        JSONObject def = Meta.need(p.getFormId());
        boolean list = p instanceof ListShowParameter || "list".equals(def.getString("kind"));
        String entity = list && p instanceof ListShowParameter && ((ListShowParameter) p).getBillFormId() != null
                ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        JSONObject entityDef = Meta.need(entity);
        // Page ids here are a plain counter ("page1", "page2", ...) that reset() starts again from
        // one, unlike the platform, which generates its own page id strings.
        String pageId = "page" + (++pages);
        if (parent != null) p.setParentPageId(parent.getPageId());
        FormView v = list ? new ListView(p, entityDef, pageId, parent) : new FormView(p, def, pageId, parent);
        OPEN.put(pageId, v);
        JSONArray classes = list && entityDef.getJSONArray("listPlugins") != null ? entityDef.getJSONArray("listPlugins") : def.getJSONArray("plugins");
        for (Object c : classes == null ? new JSONArray() : classes) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) create(c.toString());
            plugin.setView(v);
            v.plugins().add(plugin);
        }
        Host.record("open " + p.getFormId() + (list ? " (list of " + entity + ")" : "") + " page=" + pageId
                + (p.getCustomParams().isEmpty() ? "" : " params=" + p.getCustomParams()));
        EventObject e = new EventObject(v);
        // Only these events reach the plug-ins in this stub. The platform also fires others while
        // opening a form, such as preOpenForm and beforeBindData, and plug-ins that rely on those
        // get no call here.
        v.each(AbstractFormPlugin::initialize);
        v.each(x -> x.registerListener(e));
        v.each(x -> { if (x instanceof AbstractTreeListPlugin) ((AbstractTreeListPlugin) x).initializeTree(e); });
        Object pk = p instanceof BillShowParameter ? ((BillShowParameter) p).getPkId() : null;
        if (pk != null) {
            LoadDataEventArgs args = new LoadDataEventArgs(pk);
            v.each(x -> x.loadData(args));
            v.getFormModel().load(pk);
            v.each(x -> x.afterLoadData(e));
        } else {
            BizDataEventArgs args = new BizDataEventArgs();
            v.each(x -> x.createNewData(args));
            v.getFormModel().createNewData();
            v.each(x -> x.afterCreateNewData(e));
        }
        v.bindAll();
        v.each(x -> x.afterBindData(e));
        return v;
    }

    /** Closes every view (a new session of the shell or a test). */
    public static void reset() {
        OPEN.clear();
        pages = 0;
    }
}
