/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.portal.model.PortalFormShowInfo;
import kd.bos.portal.service.IExtPrivacyStatementService;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * The host shell: reads commands, one a line, from script files or standard input, and prints after each
 * what a user would see. Its commands are listed in the README.
 */
public final class Shell {
    private final PrintStream out;
    private FormView current;

    public Shell(PrintStream out) { this.out = out; }

    public static void main(String[] args) throws Exception {
        Shell shell = new Shell(System.out);
        if (args.length == 0) {
            shell.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
        for (String a : args) {
            shell.run(new BufferedReader(new StringReader(new String(Files.readAllBytes(new File(a).toPath()), StandardCharsets.UTF_8))));
        }
    }

    /** Runs a whole script and returns what it printed (for tests). */
    public static String script(String text) {
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        try (PrintStream ps = new PrintStream(buf, true, "UTF-8")) {
            new Shell(ps).run(new BufferedReader(new StringReader(text)));
            return buf.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void run(BufferedReader in) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            String cmd = line.trim();
            if (cmd.isEmpty() || cmd.startsWith("#")) continue;
            out.println("> " + cmd);
            java.util.Set<String> before = new java.util.HashSet<>(Engine.open().keySet());
            try {
                exec(cmd);
            } catch (IllegalStateException | IllegalArgumentException e) {
                Host.record(e.getMessage() != null && e.getMessage().startsWith("refused") ? e.getMessage() : "failed: " + e.getMessage());
            } catch (Exception e) {
                Throwable c = e.getCause() != null && e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                Host.record("exception: " + c);
            }
            for (String r : Host.drain()) out.println("  " + r);
            for (Map.Entry<String, FormView> e : Engine.open().entrySet()) if (!before.contains(e.getKey())) current = e.getValue();
        }
    }

    private FormView view() {
        while (current != null && current.isClosed()) current = current.parent();
        if (current == null) for (FormView v : Engine.open().values()) current = v;
        if (current == null) throw new IllegalStateException("no form is open");
        return current;
    }

    private ListView list() {
        if (!(view() instanceof ListView)) throw new IllegalStateException("the current page is not a list");
        return (ListView) view();
    }

    private static int[] ints(String s) {
        String[] p = s.split(",");
        int[] r = new int[p.length];
        for (int i = 0; i < p.length; i++) r[i] = Integer.parseInt(p[i].trim());
        return r;
    }

    /** A typed value; "now+N" / "now-N" (minutes, or with d for days) is that time as a timestamp text. */
    private static Object value(String s) {
        if (s != null && s.matches("now[+-]\\d+d?")) {
            long n = Long.parseLong(s.substring(3).replace("d", "").replace("+", ""));
            return new java.sql.Timestamp(System.currentTimeMillis() + n * (s.endsWith("d") ? 1440 : 1) * 60000L).toString();
        }
        return s == null || "null".equals(s) ? null : s;
    }

    /** "k=v" words after the first n become custom parameters (a JSON value is parsed, a whole number is a Long). */
    private static void params(FormShowParameter p, String[] w, int from) {
        for (int i = from; i < w.length; i++) {
            if (w[i].startsWith("parent=")) continue;
            int eq = w[i].indexOf('=');
            String v = w[i].substring(eq + 1);
            Object val = v;
            if (v.startsWith("[") || v.startsWith("{")) val = JSON.parse(v);
            else if (v.matches("-?[1-9][0-9]{0,17}")) val = Long.valueOf(v);
            p.setCustomParam(w[i].substring(0, eq), val);
        }
    }

    /** The page a "parent=<pageId>" word names (the form opens as its child), or null (a root page). */
    private static FormView parentOf(String[] w) {
        for (String s : w) {
            if (s.startsWith("parent=") && Engine.view(s.substring(7)) == null) throw new IllegalArgumentException("no open page " + s.substring(7));
            if (s.startsWith("parent=")) return Engine.view(s.substring(7));
        }
        return null;
    }

    private void exec(String cmd) throws Exception {
        String[] w = cmd.split("\\s+");
        String rest = cmd.length() > w[0].length() ? cmd.substring(w[0].length()).trim() : "";
        switch (w[0]) {
            case "sql":
                if (rest.toLowerCase().startsWith("select")) {
                    for (Map<String, Object> r : Orm.rows(rest)) out.println("  " + r);
                } else {
                    DB.execute(DBRoute.of("sys"), rest);
                }
                break;
            case "load":
                Meta.load(new File(rest));
                break;
            case "set":
                Host.set(w[1], w.length > 2 ? cmd.substring(cmd.indexOf(w[1]) + w[1].length()).trim() : null);
                break;
            case "open": {
                FormShowParameter p = new FormShowParameter();
                p.setFormId(w[1]);
                params(p, w, 2);
                current = Engine.show(p, parentOf(w));
                break;
            }
            case "bill": {
                BillShowParameter p = new BillShowParameter();
                p.setFormId(w[1]);
                if (!"new".equals(w[2])) p.setPkId(Long.valueOf(w[2]));
                params(p, w, 3);
                current = Engine.show(p, parentOf(w));
                break;
            }
            case "list": {
                ListShowParameter p = new ListShowParameter();
                p.setFormId(w[1]);
                p.setBillFormId(w[1]);
                params(p, w, 2);
                current = Engine.show(p, parentOf(w));
                break;
            }
            case "page":
                current = Engine.view(w[1]);
                if (current == null) throw new IllegalArgumentException("no open page " + w[1]);
                break;
            case "value":
                view().input(w[1], value(w.length > 2 ? rest.substring(w[1].length()).trim() : null), -1);
                break;
            case "rowvalue":
                view().input(w[1], value(w.length > 3 ? rest.substring(rest.indexOf(w[2], w[1].length()) + w[2].length()).trim() : null), Integer.parseInt(w[2]));
                break;
            case "click":
                view().click(w[1]);
                break;
            case "item":
                view().itemClick(w[1]);
                break;
            case "op":
                view().userOperation(w[1]);
                break;
            case "answer":
                view().answer("yes".equalsIgnoreCase(w[1]));
                break;
            case "f7":
                current = view().f7(w[1], w.length > 2 ? Integer.parseInt(w[2]) : -1);
                break;
            case "select":
                if (w.length > 2) view().selectListRows(w[1], ints(w[2])); else list().select(ints(w[1]));
                break;
            case "pick":
                list().pick(ints(w[1]));
                break;
            case "listclick":
                list().rowClick(Integer.parseInt(w[1]), false);
                break;
            case "listdblclick":
                list().rowClick(Integer.parseInt(w[1]), true);
                break;
            case "rowclick":
                view().rowClick(w[1], w.length > 2 ? ints(w[2]) : new int[0]);
                break;
            case "search":
                view().search(w[1], w.length > 2 ? rest.substring(w[1].length()).trim() : "");
                break;
            case "node":
                view().treeClick(w[1], w[2]);
                break;
            case "filter": {
                FilterContainerSearchClickArgs a = new FilterContainerSearchClickArgs(view());
                for (int i = 1; i < w.length; i++) {
                    Map<String, List<Object>> f = new LinkedHashMap<>();
                    List<Object> names = new ArrayList<>();
                    names.add(w[i].substring(0, w[i].indexOf('=')));
                    List<Object> vals = new ArrayList<>(java.util.Arrays.asList((Object[]) w[i].substring(w[i].indexOf('=') + 1).split("\\|")));
                    f.put("FieldName", names);
                    f.put("Value", vals);
                    a.getFastFilterValues().add(f);
                }
                list().each(p -> { if (p instanceof AbstractListPlugin) ((AbstractListPlugin) p).filterContainerSearchClick(a); });
                list().refresh();
                break;
            }
            case "remove": {
                F7SelectedList l = view().getControl(w[1]);
                boolean all = "all".equals(w[2]);
                F7SelectedListRemoveEvent e = new F7SelectedListRemoveEvent(l, all ? null : w[2]);
                for (Object o : all ? new ArrayList<Object>(l.getRemoveAllListeners()) : l.getListeners()) ((F7SelectedListRemoveListener) o).RemoveClick(e);
                break;
            }
            case "close":
                view().close();
                break;
            case "show":
                show(view());
                break;
            case "rows": {
                String list = w.length > 1 ? w[1] : ListView.LIST;
                List<Map<String, Object>> rows = view().listCells(list);
                for (int i = 0; i < rows.size(); i++) out.println("  [" + i + "] " + rows.get(i));
                if (rows.isEmpty()) out.println("  (no rows)");
                out.println("  total: " + view().listCount(list));
                break;
            }
            case "pages":
                for (FormView v : Engine.open().values()) out.println("  " + v.getPageId() + " " + v.getFormShowParameter().getFormId() + (v == current ? " (current)" : ""));
                break;
            case "job": {
                AbstractTask t = (AbstractTask) Engine.create(w[1]);
                int from = w.length > 2 && !w[2].contains("=") ? 3 : 2;
                t.setTaskId(from == 3 ? w[2] : "task" + DB.genGlobalLongId());
                Map<String, Object> jobParams = new LinkedHashMap<>();
                for (int i = from; i < w.length; i++) jobParams.put(w[i].substring(0, w[i].indexOf('=')), w[i].substring(w[i].indexOf('=') + 1));
                t.execute(RequestContext.get(), jobParams);
                break;
            }
            case "upgrade": {
                IUpgradeService s = (IUpgradeService) Engine.create(w[1]);
                UpgradeResult r = "before".equals(w[2]) ? s.beforeExecuteSqlWithResult(w[3], w[4], w[5], w[6]) : s.afterExecuteSqlWithResult(w[3], w[4], w[5], w[6]);
                out.println("  success=" + r.isSuccess() + " log=" + r.getLog() + " error=" + r.getErrorInfo());
                break;
            }
            case "portal": {
                PortalFormShowInfo info = ((IExtPrivacyStatementService) Engine.create(w[1])).getExtPsmtFormShowInfo();
                out.println("  " + (info == null ? "no form info" : "show=" + info.isShowForm() + " form=" + info.getFormId()));
                if (info != null && info.isShowForm()) {
                    FormShowParameter p = new FormShowParameter();
                    p.setFormId(info.getFormId());
                    FormView home = current;
                    while (home != null && home.isClosed()) home = home.parent();
                    current = Engine.show(p, home);
                }
                break;
            }
            case "reset":
                Host.reset();
                Engine.reset();
                current = null;
                break;
            default:
                throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    private void show(FormView v) {
        out.println("  page " + v.getPageId() + " " + v.getFormShowParameter().getFormId());
        DynamicObject d = v.getFormModel().getDataEntity();
        for (DynamicProperty p : d.getDataEntityType().getProperties()) {
            if (p.getItemType() != null && !"mulbasedata".equals(p.getKind())) {
                out.println("  " + p.getName() + ":");
                List<Integer> shown = v.shownRows(p.getName());
                for (int i : shown) out.println("    [" + i + "] " + text(d.getDynamicObjectCollection(p.getName()).get(i)));
            } else {
                out.println("  " + p.getName() + " = " + cell(d, p));
            }
        }
    }

    private static String text(DynamicObject row) {
        StringBuilder sb = new StringBuilder();
        for (DynamicProperty p : row.getDataEntityType().getProperties()) sb.append(sb.length() > 0 ? ", " : "").append(p.getName()).append('=').append(cell(row, p));
        return sb.toString();
    }

    private static Object cell(DynamicObject o, DynamicProperty p) {
        Object v = o.get(p.getName());
        if (v instanceof DynamicObject) return ((DynamicObject) v).getPkValue();
        if (v instanceof java.util.Collection) {
            List<Object> ids = new ArrayList<>();
            for (Object r : (java.util.Collection<?>) v) ids.add(r instanceof DynamicObject && ((DynamicObject) r).containsProperty("fbasedataid_id") ? ((DynamicObject) r).get("fbasedataid_id") : r);
            return ids;
        }
        return v;
    }
}
