/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.servicehelper.devportal;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Orm;

/** Business apps: the rows of bos_devportal_bizapp (t_meta_bizapp), under the clouds of bos_devportal_bizcloud. */
public class BizAppServiceHelp {
    static final String APP = "bos_devportal_bizapp";

    public BizAppServiceHelp() { }

    public static DynamicObjectCollection getAllBizApps() {
        DynamicObjectCollection apps = new DynamicObjectCollection(Orm.type(APP), null);
        apps.addAll(Orm.load(APP, null));
        return apps;
    }

    public static String getAppIdByAppNumber(String number) {
        for (DynamicObject app : Orm.load(APP, new QFilter[] {new QFilter("number", "=", number)})) return app.getString("id");
        return null;
    }

    public static DynamicObject getBizAppByID(String id) { return Orm.loadById(Orm.type(APP), id, 0); }

    /**
     * A root over the clouds (node data "cloud"); for leaf type "app" each cloud holds its apps that have no master
     * app (node data "app"). The code asks for whole trees, so the other arguments are not used here.
     */
    public static Object getSubsysTree(String[] cloudIds, String[] appIds, String industryId, String leafType, boolean isRuntime, boolean onlyVisible, boolean onlyDeployed) {
        TreeNode root = new TreeNode(null, "root", "root", null);
        List<DynamicObject> apps = "app".equals(leafType) ? Orm.load(APP, null) : Collections.emptyList();
        for (DynamicObject cloud : Orm.load(BizCloudServiceHelp.CLOUD, null)) {
            String cloudId = cloud.getString("id");
            TreeNode cloudNode = new TreeNode(root.getId(), cloudId, cloud.getString("name"), "cloud");
            for (DynamicObject app : apps) {
                if (cloudId.equals(app.getString("bizcloud")) && StringUtils.isBlank(app.getString("masterid"))) {
                    add(cloudNode, new TreeNode(cloudId, app.getString("id"), app.getString("name"), "app"));
                }
            }
            add(root, cloudNode);
        }
        return root;
    }

    private static void add(TreeNode parent, TreeNode child) {
        parent.addChild(parent.getChildren() == null ? 0 : parent.getChildren().size(), child);
    }
}
