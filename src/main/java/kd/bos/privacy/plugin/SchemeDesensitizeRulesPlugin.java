/*
 * A dialog that builds one desensitization rule for a scheme. On OK, it reads the data
 * classification, description and desensitize code, and refuses a classification already
 * configured in PrivacySchemeSetting. Otherwise it returns a map with a new
 * t_privacy_scheme_desensitize id to the parent view and closes. Any property change shows the
 * extendrule field only while the code is "CD".
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.privacy.scheme.PrivacySchemeSetting;

public class SchemeDesensitizeRulesPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) {
		Button button = this.getView().getControl("btnok");
		button.addClickListener(this);
		super.registerListener(e);
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		Long pkId = null;
		switch (key) {
		case "btnok":
			pkId = ((Long) ((Button) evt.getSource()).getView().getFormShowParameter().getCustomParam("pkid"));
			String dataClassify = (String) getView().getModel().getValue("dataclassify");
			String desc = (String) getView().getModel().getValue("desc");
			String desensitizeCode = (String) getView().getModel().getValue("desensitize");
			String desensitizeType = "SYSTEM";
			String plugin = "";
			// 人为写
			if (desensitizeCode.equals("CD")) {
				desensitizeType = "CUSTOM";
				plugin = (String) getView().getModel().getValue("extendrule");
			}
			// 判重
			if (PrivacySchemeSetting.hasDataClassifyFromDesensitize(dataClassify)) {
				this.getView().showErrorNotification(ResManager.loadKDString("该数据分类已配置，无法重复添加。",
						"SchemeDesensitizeRulesPlugin_0", "bos-privacy-plugin"));
				return;
			}
			// The id is generated here, before the parent saves anything, so the parent receives a
			// complete row.
			Long fid = DB.genLongId("t_privacy_scheme_desensitize");
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("fid", fid);
			result.put("dataclassify", dataClassify);
			result.put("desensitizetype", desensitizeType);
			result.put("desensitizecode", desensitizeCode);
			result.put("desensitizedesc", desc);
			result.put("plugin", plugin);

			this.getView().returnDataToParent(result);
			this.getView().close();
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		ComboEdit obj = this.getView().getControl("desensitize");
		// The check runs on every property change, not only changes to desensitize, so the
		// visibility always follows the current code.
		if (obj.getModel().getValue("desensitize").equals("CD")) {
			this.getView().setVisible(true, "extendrule");
		} else {
			this.getView().setVisible(false, "extendrule");
		}

	}

}
