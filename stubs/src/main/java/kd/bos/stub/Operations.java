/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/** Runs an entity's operation on objects with its operation plug-ins, as the host's operation service does. */
public final class Operations {
    private Operations() { }

    /** The operation's definition; save and delete exist on every entity even when not listed. */
    public static JSONObject find(JSONObject def, String key) {
        JSONArray ops = def.getJSONArray("operations");
        for (int i = 0; ops != null && i < ops.size(); i++) {
            if (key.equalsIgnoreCase(ops.getJSONObject(i).getString("key"))) return ops.getJSONObject(i);
        }
        if ("save".equals(key) || "delete".equals(key)) {
            JSONObject op = new JSONObject();
            op.put("key", key);
            op.put("type", key);
            return op;
        }
        return null;
    }

    public static OperationResult run(String entity, String key, DynamicObject[] objs, OperateOption option) {
        JSONObject op = find(Meta.need(entity), key);
        if (op == null) throw new IllegalArgumentException("no operation " + key + " on " + entity);
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (Object cls : op.getJSONArray("plugins") == null ? new JSONArray() : op.getJSONArray("plugins")) {
            AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) Engine.create(cls.toString());
            p.init(result, option == null ? OperateOption.create() : option);
            plugins.add(p);
        }
        boolean write = "save".equals(op.getString("type")) || "delete".equals(op.getString("type"));
        if (objs.length == 0 && write) result.addError("no data for " + key);
        for (DynamicObject o : "save".equals(op.getString("type")) ? objs : new DynamicObject[0]) {
            for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : o.getDataEntityType().getProperties()) {
                if (p.getDef().getBooleanValue("must") && p.getValueComparator().compareValue(o.get(p.getName()))) result.addError(p.getDisplayName() + " is required");
            }
        }
        if (!result.isSuccess()) return result;
        BeforeOperationArgs before = new BeforeOperationArgs(key, objs);
        for (AbstractOperationServicePlugIn p : plugins) p.beforeExecuteOperationTransaction(before);
        if (before.isCancel()) {
            result.setSuccess(false);
            result.setMessage(before.getCancelMessage());
            return result;
        }
        try (kd.bos.db.tx.TXHandle tx = kd.bos.db.tx.TX.required()) {
            try {
                // Plug-ins get beginOperationTransaction here, but unlike the host's operation
                // service, this stub never calls onPreparePropertys, onAddValidators or
                // endOperationTransaction on them.
                for (AbstractOperationServicePlugIn p : plugins) p.beginOperationTransaction(new BeginOperationTransactionArgs(key, objs));
                MainEntityType t = Meta.type(entity);
                for (DynamicObject o : objs) {
                    if ("save".equals(op.getString("type"))) Orm.save(o);
                    else if ("delete".equals(op.getString("type"))) Orm.delete(t, o.getPkValue());
                    result.getSuccessPkIds().add(o.getPkValue());
                }
            } catch (RuntimeException e) {
                // Unlike the host service, which calls rollbackOperation on each plug-in after a
                // rollback, this stub only marks the rollback and reports the error.
                tx.markRollback();
                result.setSuccess(false);
                result.getAllErrorInfo().clear();
                result.setMessage(e.getMessage());
                return result;
            }
        }
        for (AbstractOperationServicePlugIn p : plugins) p.afterExecuteOperationTransaction(new AfterOperationArgs(key, objs));
        return result;
    }

    /** Variables of an option, as the operation's parameters. */
    public static Map<String, Object> variables(OperateOption option) {
        return option == null ? new java.util.HashMap<>() : new java.util.HashMap<>(option.getVariables());
    }
}
