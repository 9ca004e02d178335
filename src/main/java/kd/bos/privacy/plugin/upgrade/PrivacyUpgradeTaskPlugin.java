/*
 * Form plugin for the upgrade-confirmation dialog. When new data is created, it fills the "tip"
 * field with three localized notices. A click then passes the inherited valid() check before
 * anything else happens. For the "agree" button, it reads the notifier, message channels, start
 * time and algorithm from the model and passes them to the inherited generateScheduleTask. It then
 * shows a success message on the parent page and closes the dialog.
 */
package kd.bos.privacy.plugin.upgrade;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;

public class PrivacyUpgradeTaskPlugin extends AbstractUpgradePlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registering the "agree" key here is what routes that button's clicks into click() below.
		addClickListeners("agree");
	}

	@Override
	public void afterCreateNewData(EventObject e) {

		super.afterCreateNewData(e);

		StringBuilder tip = new StringBuilder();
		String tip1 = ResManager.loadKDString("为了保障平台隐私合规，系统升级后，检测到存在多个隐私方案需要更新，请您配合执行。",
				"PrivacyUpgradeTaskPlugin_0", "bos-privacy-plugin");

		String tip2 = ResManager.loadKDString("1、启动时间建议设置为非工作时间，以免在工作时间影响正在访问的用户。",
				"PrivacyUpgradeTaskPlugin_1", "bos-privacy-plugin");

		String tip3 = ResManager.loadKDString("2、请妥善维护通知人与通知渠道信息，系统将在隐私任务执行失败时通知到您。",
				"PrivacyUpgradeTaskPlugin_2", "bos-privacy-plugin");

		// The three notices are joined with "\n", giving one line each in the tip field.
		tip.append(tip1).append("\n").append(tip2).append("\n").append(tip3);

		this.getModel().setValue("tip", tip.toString());

	}

	@Override
	public void click(EventObject evt) {
		// Validation runs before the event source is even inspected, so an invalid form stops
		// every registered click.
		if (!valid()) {
			return;
		}

		Object ctl = evt.getSource();
		if (ctl instanceof Button) {
			Button btn = (Button) ctl;
			if ("agree".equals(btn.getKey())) {
				String msgChannels = (String) this.getModel().getValue("msgchannels");
				DynamicObject notifier = (DynamicObject) this.getModel().getValue("notifier");
				Date start = (Date) this.getModel().getValue("starttime");
				String algorithm = (String) this.getModel().getValue("algorithm");

				// The notifier's primary key is cast to Long, so the notifier reference must carry
				// a Long key.
				generateScheduleTask((Long) notifier.getPkValue(), msgChannels, start, algorithm);

				// The success message goes to the parent page by id, because this dialog is closed
				// right after.
				showSuccessMsg(this.getView().getFormShowParameter().getParentPageId());

				getView().close();
			}
		}
	}

}
