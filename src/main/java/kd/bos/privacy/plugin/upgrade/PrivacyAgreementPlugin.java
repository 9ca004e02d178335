/*
 * Shows a privacy-risk notice in an Html control and, when the user clicks agree, stores the
 * signed agreement and schedules an upgrade task. Creating new data builds the notice markup from
 * localized resource strings, with HTML fragments slotted in by String.format. On agree, click
 * checks valid(), gathers request-context fields and a plain-text copy of the notice from
 * getProtocol, saves them through saveAgreement, then reads the notifier, message channels, start
 * time and algorithm from the model for generateScheduleTask. Last, it reports success to the
 * parent page and closes the view.
 */
package kd.bos.privacy.plugin.upgrade;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.Button;
import kd.bos.form.control.Html;

public class PrivacyAgreementPlugin extends AbstractUpgradePlugin {

    /**
     * Resource project name passed to every loadKDString call, so keys such as
     * PrivacyAgreementPlugin_2 are looked up in the same bundle.
     */
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void registerListener(EventObject e) {
        // Both buttons get listeners, but only the agree key is handled in click; disagree only
        // reaches super.click.
        this.addClickListeners("agree", "disagree");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The notice is filled in once, right after the form's new data is created.
        initHtml();
    }



    private void initHtml() {
        Html html = this.getControl("html");
        html.setConent(getHtmlContent());
    }

    private String   getHtmlContent()
    {
        StringBuilder builder = new StringBuilder();
        // The outer div holds the font, colour, line height, first-line indent and width cap for
        // the whole notice; it is closed just before the builder is returned.
        builder.append("<div style=\"       font-family: MicrosoftYaHei;\n" +
                "        font-size: 14px;\n" +
                "        color: #111111;\n" +
                "        letter-spacing: 0;\n" +
                "        line-height: 31px;\n" +
                "        font-weight: 400;\n" +
                "        text-indent:2em;\n" +
                "        max-width:1180px;\">");
        // 概述部分
        builder.append("<p>")
                .append(ResManager.loadKDString("根据《中华人民共和国数据安全法》、《中华人民共和国个人信息保护法》等法规要求，"
                                + "企业需对其收集、处理的个人信息采取加密、去标识化等安全技术措施，以防止个人信息被未经授权的访问"
                                + "或发生个人信息泄露、篡改、丢失等网络安全事件。", "PrivacyAgreementPlugin_2",
                        BOS_PRIVACY_PLUGIN))
                .append("</p>");
        // The format arguments fill the numbered placeholders with opening and closing strong
        // tags, so the localized text carries no markup. Positional %n$ specifiers let a
        // translation move the bold span without reordering arguments.
        builder.append("<p>")
                .append(String.format(ResManager.loadKDString("本产品已提供数据加密存储、脱敏展示等隐私管理功能，"
                                + "并在产品使用方（指用户“您”或您所代表的企业/单位）"
                                + "对本风险告知书点击%1$S同意%2$S，"
                                + "同时选择相关配置后对中国法律强制要求加密、去标识化的敏感个人信息（身份证号、个人银行卡号等字段）进行%3$S默认预置加密及脱敏%4$S处理。",
                        "PrivacyAgreementPlugin_3",
                        BOS_PRIVACY_PLUGIN),
                        "<strong style=\"font-weight:700;\">",
                        "</strong>",
                        "<strong style=\"font-weight:700;\">",
                        "</strong>"))
                .append("</p>");
        // A plain localized paragraph with no placeholders, appended as is.
        builder.append("<p>")
                .append( ResManager.loadKDString("在完成预置加密任务之后，"
                                + "产品使用方（指用户“您”或您所代表的企业/单位）仍需"
                                + "根据业务所在国家/地区的法律法规要求，结合实际企业业务需要，"
                                + "使用隐私管理功能进行进一步的加密及脱敏配置，以满足有关数据合"
                                + "规及业务要求。",
                        "PrivacyAgreementPlugin_4",
                        BOS_PRIVACY_PLUGIN))
                .append("</p>");
        builder.append("</br>");

        //重要提示部分
        builder.append("<p>")
                .append(String.format(
                        ResManager.loadKDString("%1$s请注意：当前数据加密功能会对数据库中的个人信息进行加密处理，"
                                        + "%2$s可能会影响到您对系统的部分功能的使用，例如对加密字段的"
                                        + "模糊搜索和部分SQL查询功能。如您的系统与第三方交互的系统存在"
                                        + "引用已配置加密的个人信息字段，可能会导致相关交互页面出现报错，"
                                        + "具体的配置启用效果及报错解决措"
                                        + "施，详见社区指引文档：%3$s",
                                "PrivacyAgreementPlugin_5",
                                BOS_PRIVACY_PLUGIN),
                        "<span style=\"color: #FF0000;\">*</span>",
                        "<strong  style=\"font-weight:700;\">",
                        "</strong><span style=\"color: rgb(14, 95, 216); font-weight: 700; \"><a href=\"https://community.example/article/461173747643414016\" target=\"_blank\">https://community.example/article/461173747643414016</a></span>"))
                .append("</p>");

        //法律法规尽告部分
        builder.append("<p>")
                .append(String.format(
                        ResManager.loadKDString("请您确认并知悉，个人信息的合规处理是法律法规赋予您及您所在企业/单位的相关义务，"
                                        + "示例科技已尽最大努力提供隐私管理工具促使您的个人信息处理符合有关规定，%1$S"
                                        + "如您拒绝隐私管理配置，由此导致的安全风险与责任，"
                                        + "将由您及您所代表的企业 / 单位自行承担。%2$S",
                                "PrivacyAgreementPlugin_17",
                                BOS_PRIVACY_PLUGIN),
                        "<strong  style=\"font-weight:700;\">",
                        "</strong>"))
                .append("</p>");
        builder.append("</p>");
        builder.append("</div>");
        return builder.toString();

    }



    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object ctl = evt.getSource();
        // Only a Button whose key is agree starts the signing steps; other click sources fall
        // through with no effect here.
        if ((ctl instanceof Button) && "agree".equals(((Button)ctl).getKey())) {
            // When valid() returns false the handler stops before anything is saved, scheduled or
            // closed.
            if(!valid()){
                return;
            }
            // 生成升级信息
            Map<String, Object> data = new HashMap<>(10);
            // A new formatter per click; the pattern ends in a time-zone name, so the stored
            // signature date records the server's zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            RequestContext rc = RequestContext.get();
            // Account, tenant and user ids all come from the current request's context.
            data.put("accountId", rc.getAccountId());
            data.put("tenantId", rc.getTenantId());
            data.put("ver", "1.0");
            data.put("userId", rc.getCurrUserId());
            data.put("signatureDate", df.format(new Date()));
            // Status is the string "1" inside the JSON, matching the CHAR '1' written to FSTATUS
            // by saveAgreement.
            data.put("status", "1");
            data.put("comments", ResManager.loadKDString("同意隐私方案自动方案升级", "PrivacyAgreementPlugin_0", BOS_PRIVACY_PLUGIN));
            // The stored protocol is the plain-text version from getProtocol, not the HTML shown
            // on screen.
            data.put("protocol", getProtocol());
            // 保存协议
            saveAgreement(data);
            // These model values are read only after the agreement is saved. The notifier field
            // must hold a value, since its primary key is read and cast to Long.
            String msgChannels = (String)this.getModel().getValue("msgchannels");
            DynamicObject notifier = (DynamicObject)this.getModel().getValue("notifier");
            Date start = (Date)this.getModel().getValue("starttime");
            String algorithm = (String) this.getModel().getValue("algorithm");
            generateScheduleTask((Long)notifier.getPkValue(), msgChannels, start, algorithm);
            // The parent page id is read before close, so the success message targets the page
            // that opened this form.
            showSuccessMsg(this.getView().getFormShowParameter().getParentPageId());
            this.getView().close();
        }
    }

    /**
     * Inserts a row only when UpgradeUtils.existAgreement() reports none, so clicking agree again
     * writes no second agreement and logs no second operation.
     */
    private void saveAgreement(Map<String, Object> data) {
        if(!UpgradeUtils.existAgreement()) {
            String sql = "insert into T_PRIVACY_UPGRADEPROTOCOL(FID,FUSERID,FDATA,FSTATUS,FCREATETIME) VALUES(?,?,?,?,?)";
            // FID comes from DB.genGlobalLongId(), FDATA holds the data map serialized to JSON as
            // NCLOB, FSTATUS is '1' and FCREATETIME is the current time.
            SqlParameter[] params = { new SqlParameter(":FID", Types.BIGINT, DB.genGlobalLongId()),
                    new SqlParameter(":FUSERID", Types.BIGINT, RequestContext.get().getCurrUserId()),
                    new SqlParameter(":FDATA", Types.NCLOB, SerializationUtils.toJsonString(data)),
                    new SqlParameter(":FSTATUS", Types.CHAR, '1'), new SqlParameter(":FCREATETIME", Types.TIMESTAMP, new Date()) };
            // The insert runs against the sys route with the five parameters in column order.
            DB.execute(DBRoute.of("sys"), sql, params);
            // The operation log records this form's id and the operation name saveAgreement, and
            // is written only when the insert ran.
            UpgradeUtils.addOpLog(this.getView().getFormShowParameter().getFormId(), "saveAgreement",
                    ResManager.loadKDString("签署协议", "PrivacyAgreementPlugin_1", BOS_PRIVACY_PLUGIN), "");
        }
    }

    /**
     * Builds the notice text for storage from resource keys 6 to 16, each piece ending in a
     * newline. The first line is indented by three spaces and each later line by eight, giving a
     * fixed-width plain-text layout.
     */
    private String getProtocol() {
        StringBuilder builder = new StringBuilder();
        builder.append("   ").append(ResManager.loadKDString("根据《中华人民共和国数据安全法》、《中华人民共和国个人信息保护法》等法规要求，企业需对其收集、处理的个人信息采取加密、去标识化等安全\n", "PrivacyAgreementPlugin_6",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("技术措施，以防止个人信息被未经授权的访问或发生个人信息泄露、篡改、丢失等网络安全事件。\n", "PrivacyAgreementPlugin_7",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("本产品已提供数据加密存储、脱敏展示等隐私管理功能，并在产品使用方（指用户“您”或您所代表的企业/单位）对本风险告知书点击“同意”，同时\n", "PrivacyAgreementPlugin_8",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("选择相关配置后对中国法律强制要求加密、去标识化的敏感个人信息（身份证号、个人银行卡号等字段）进行默认预置加密及脱敏处理。\n", "PrivacyAgreementPlugin_9",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("在完成预置加密任务之后，产品使用方（指用户“您”或您所代表的企业/单位）仍需根据业务所在国家/地区的法律法规要求，结合实际企业业务需\n", "PrivacyAgreementPlugin_10",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("要，使用隐私管理功能进行进一步的加密及脱敏配置，以满足有关数据合规及业务要求。\n", "PrivacyAgreementPlugin_11",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("请注意：当前数据加密功能会对数据库中的个人信息进行加密处理，可能会影响到您对系统的部分功能的使用，例如对加密字段的模糊搜索和部分SQL\n", "PrivacyAgreementPlugin_12",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("查询功能。如您的系统与第三方交互的系统存在引用已配置加密的个人信息字段，可能会导致相关交互页面出现报错，具体的配置启用效果及报错解决措\n", "PrivacyAgreementPlugin_13",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("施，详见社区指引文档： https://community.example/article/461173747643414016\n", "PrivacyAgreementPlugin_14",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("请您确认并知悉，个人信息的合规处理是法律法规赋予您及您所在企业/单位的相关义务，示例科技已尽最大努力提供隐私管理工具促使您的个人信息处理符\n", "PrivacyAgreementPlugin_15",BOS_PRIVACY_PLUGIN))
                .append("        ").append(ResManager.loadKDString("合有关规定，如您拒绝隐私管理配置，由此导致的安全风险与责任，将由您及您所代表的企业 / 单位自行承担。\n", "PrivacyAgreementPlugin_16",BOS_PRIVACY_PLUGIN));
        // Returns the joined text with its trailing newline; the caller puts it in the map under
        // protocol.
        return builder.toString();
    }



}
