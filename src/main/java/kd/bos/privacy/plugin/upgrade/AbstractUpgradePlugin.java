/*
 * Sets up and submits a privacy upgrade form. On new data it fills the message-channel and
 * encryption-scheme combos, picks a default scheme, marks four fields required and limits the
 * start-time picker to a 30-day window. The protected valid() checks the required fields, the
 * start-time range, and that the chosen scheme can actually encrypt a sample string.
 * generateScheduleTask turns the form values into a business job and a one-shot plan whose cron
 * fires at the start time, enables the plan and writes an operation log; showSuccessMsg reports
 * back to another page.
 */
package kd.bos.privacy.plugin.upgrade;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.privacy.service.PrivacyEncryptService;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.api.RepeatModeEnum;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 升级初始化
 */
class AbstractUpgradePlugin extends AbstractFormPlugin {

    private static final String PROJECTNAME = "bos-privacy-plugin";
    /**
     * Checked by valid() in this order; the first missing field stops the check, so only one
     * notification appears per attempt.
     */
    private static final String[] fields = new String[]{"starttime", "algorithm", "notifier", "msgchannels"};
    private static final Log log = LogFactory.getLog(AbstractUpgradePlugin.class);

    /**
     * On each new form, fills both combos with their defaults, then marks the fields required and
     * bounds the start-time picker.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        initMsgChannelCombo();
        initAlgorithm();
        initMustInputControl();
    }

    /**
     * Offers every channel from getMsgChannelComboItems and preselects all of them; e.g. channels
     * a and b give the stored value ",a,b,". With no channels the value stays unset.
     */
    private void initMsgChannelCombo() {
        List<ComboItem> comboItemList = this.getMsgChannelComboItems();
        MulComboEdit combo = getView().getControl("msgchannels");
        combo.setComboItems(comboItemList);

        List<String> msgItems = new ArrayList<>(comboItemList.size());
        for (ComboItem item : comboItemList) {
            msgItems.add(item.getValue());
        }
        if (msgItems.size() > 0) {
            // multi-select value is stored wrapped in leading and trailing commas
            msgItems.add(0, "");
            msgItems.add("");
            this.getModel().setValue("msgchannels", String.join(",", msgItems));
        }
    }

    /**
     * Lists enabled encryption schemes except the one numbered LICENCE-SIGNATURE, with each
     * primary key as the item value. The first system scheme using SM4/GCM/NoPadding at length 128
     * becomes the default; if none matches, the field stays empty and the user must choose one.
     */
    private void initAlgorithm() {
        ComboEdit algorithm = getControl("algorithm");
        List<ComboItem> algorithms = new ArrayList<>(10);
        QFilter filterLicence = new QFilter("number", "!=", "LICENCE-SIGNATURE");
        QFilter enable = new QFilter("enable", "=", "1");
        DynamicObject[] datas = BusinessDataServiceHelper
                .load("perm_encryptionscheme",
                        "id, number,algorithm,length,name,is_system",  new QFilter[]{filterLicence, enable});
        Object defValue = null;
        boolean found = false;
        for (DynamicObject data : datas) {
            ILocaleString name = data.getLocaleString("name");
            Long pk = (Long)data.getPkValue();
            algorithms.add(new ComboItem(LocaleString.fromMap(name), pk.toString()));
            if (!found) {
                if (data.getBoolean("is_system")
                        && "SM4/GCM/NoPadding".equals(data.getString("algorithm"))
                        && "128".equals(data.getString("length"))) {
                    defValue = pk;
                    found = true;
                }
            }
        }
        algorithm.setComboItems(algorithms);
        if (defValue != null) {
            this.getModel().setValue("algorithm", defValue);
        }
    }

    private void initMustInputControl() {
        DateTimeEdit starttime = this.getView().getControl("starttime");
        starttime.setMustInput(true);

        FieldEdit msgchannels = this.getView().getControl("msgchannels");
        msgchannels.setMustInput(true);

        FieldEdit algorithm = this.getView().getControl("algorithm");
        algorithm.setMustInput(true);

        FieldEdit notifier = this.getView().getControl("notifier");
        notifier.setMustInput(true);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The picker allows from now up to 30 days ahead.
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        starttime.setMaxDate(calendar.getTime());
        // The lower bound is the moment the form opens, so the picker cannot go into the past;
        // valid() re-checks against its own, later lower bound.
        starttime.setMinDate(new Date());
    }

    /**
     * Returns true only if all required fields are filled, the start time lies in [now + 10
     * minutes, now + 10 minutes + 30 days] inclusive, and the selected scheme encrypts a test
     * string successfully. Each failure shows one error notification and returns false; the
     * out-of-range message formats both bounds in the user's time zone.
     */
    protected boolean valid() {
        for (String field : fields) {
            if (!this.requiredValidator(field)) {
                return false;
            }
        }

        Date start = (Date) this.getModel().getValue("starttime");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // min is now plus 10 minutes, and max is min plus 30 days (30 days and
        // 10 minutes from now), one step wider than the picker allows.
        calendar.add(Calendar.MINUTE, 10);
        Date min = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, 30);
        Date max = calendar.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(KDDateUtils.getUserTimeZone());
        if (!start.before(min) && !start.after(max)) {
            try {
                PrivacyEncryptService service = new PrivacyEncryptService();
                // The combo stores the scheme primary key as a string, so it is parsed back to a
                // Long; a non-numeric value throws and is reported below as an unusable scheme.
                Long schemeId = Long.parseLong(String.valueOf(this.getModel().getValue("algorithm")));
                JSONObject result = service.encryptData(schemeId, "test");
                boolean supported = result.getBoolean("success");
                if (supported) {
                    return true;
                } else {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("加密方案不可用，%s", "AbstractUpgradePlugin_5", PROJECTNAME), result.getString("description")));
                    return false;
                }
            } catch (Exception e) {
                // Any exception from parsing the id or from the trial encryption is logged and
                // shown with its message instead of propagating.
                log.error(e);
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("加密方案不可用，%s", "AbstractUpgradePlugin_5", PROJECTNAME), e.getMessage()));
                return false;
            }
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("启动时间需要不能早于 %1$s，不能晚于 %2$s", "AbstractUpgradePlugin_0", PROJECTNAME, df.format(min), df.format(max)));
            return false;
        }
    }

    /**
     * Treats a field as missing only when its control is a FieldEdit whose property supports
     * validation and whose compare property's value comparator matches the current model value;
     * any control that does not fit this shape passes.
     */
    private boolean requiredValidator(String fieldCtl) {
        Control ctl = this.getView().getControl(fieldCtl);
        if (ctl instanceof FieldEdit) {
            IDataEntityProperty fieldProp = ((FieldEdit) ctl).getProperty();
            if (fieldProp instanceof IValidatorHanlder) {
                DynamicProperty prop = ((IValidatorHanlder) fieldProp).getCompareProp();
                if (prop instanceof IValidatorHanlder && ((IValidatorHanlder) prop).getValueComparator().compareValue(this.getModel().getValue(prop.getName()))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请填写”%s“", "AbstractUpgradePlugin_1", PROJECTNAME, ((FieldEdit) ctl).getDisplayName()));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns enabled channels except sysnotice (matched ignoring case), captioned in the current
     * locale or with an empty caption when no name is stored. A null or empty load yields an empty
     * list, which leaves the channel field without a default.
     */
    protected List<ComboItem> getMsgChannelComboItems() {
        DynamicObject[] channelArray = BusinessDataServiceHelper.load("msg_channel", "id, number, name, enable", null);
        List<ComboItem> comboItemList = new ArrayList<>(10);
        if (channelArray != null && channelArray.length > 0) {
            for (DynamicObject channelDo : channelArray) {
                ILocaleString name = channelDo.getLocaleString("name");
                String number = channelDo.getString("number");
                boolean enable = channelDo.getBoolean("enable");
                if (enable && !"sysnotice".equalsIgnoreCase(number)) {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setValue(number);
                    comboItem.setCaption(new LocaleString(name != null ? name.getLocaleValue() : ""));
                    comboItemList.add(comboItem);
                }
            }
        }
        return comboItemList;
    }

    /**
     * The job is created first because the plan needs the id the scheduler returns; the plan is
     * then created and enabled, and the log records the plan id. Blank entries from the
     * comma-wrapped value are dropped, e.g. ",a,b," becomes [a, b] and reaches the job as "a,b". A
     * failure while enabling is rethrown unchecked after the job and plan already exist.
     */
    protected void generateScheduleTask(long notifierId, String msgChannels, Date startTime, String algorithm) {
        List<String> msgChannelList = new ArrayList<>(3);
        for (String it : msgChannels.split(",")) {
            if (StringUtils.isNotBlank(it)) {
                msgChannelList.add(it);
            }
        }

        JobInfo jobInfo = this.createJob(notifierId, msgChannelList, algorithm);
        String jobId = ScheduleServiceHelper.createJob(jobInfo);
        PlanInfo scheduleInfo = this.createSchedule(jobInfo, startTime);
        scheduleInfo.setJobId(jobId);
        String schId = ScheduleServiceHelper.createPlan(scheduleInfo);
        List<String> schIds = new ArrayList<>(1);
        schIds.add(schId);
        try {
            ScheduleServiceHelper.enableSchedule(schIds);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        UpgradeUtils.addOpLog(this.getView().getFormShowParameter().getFormId(), "createSchedule"
                , ResManager.loadKDString("生成隐私升级定时任务", "AbstractUpgradePlugin_4", PROJECTNAME)
                , schId);
    }

    /**
     * Packs the three settings into the parameters for PrivacyUpgradeJob; the job runs as the
     * current user and never concurrently with itself. Name and number share a yyyyMMddHHmmss
     * suffix, so the number is PRI_PRESET_ followed by 14 digits.
     */
    private JobInfo createJob(Long notifierId, List<String> msgChannels, String algorithm) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("msgChannels", String.join(",", msgChannels));
        params.put("notifierId", notifierId);
        params.put("algorithm", algorithm);

        JobInfo jobInfo = new JobInfo();
        jobInfo.setId(DB.genGlobalLongId() + "");
        jobInfo.setRunConcurrently(false);
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setTaskDefineId(UpgradeUtils.UPGRADETASKDEFINEDID);
        jobInfo.setTaskClassname(PrivacyUpgradeJob.class.getName());
        jobInfo.setParams(params);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());

        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(time);
        jobInfo.setName(this.getPrefixName() + dateStr);
        jobInfo.setNumber(this.getPrefixNumber() + dateStr);
        return jobInfo;
    }

    private String getPrefixName() {
        return ResManager.loadKDString("隐私预置", "AbstractUpgradePlugin_2", PROJECTNAME);
    }

    private String getPrefixNumber() {
        return "PRI_PRESET_";
    }

    /**
     * The plan's window opens three minutes before now and closes three days after the chosen
     * start, with no repeat, so the cron's single firing at startTime falls inside it.
     */
    private PlanInfo createSchedule(JobInfo jobInfo, Date startTime) {
        PlanInfo scheduleInfo = new PlanInfo();
        scheduleInfo.setId(DB.genGlobalLongId() + "");
        scheduleInfo.setJobId(jobInfo.getId());
        scheduleInfo.setName(jobInfo.getName());
        scheduleInfo.setNumber(jobInfo.getNumber());
        scheduleInfo.setEnable(true);
        scheduleInfo.setRepeatMode(RepeatModeEnum.NONE);
        scheduleInfo.setEnable(true);
        Calendar start = Calendar.getInstance();
        start.setTime(new Date());
        start.add(Calendar.MINUTE, -3);
        scheduleInfo.setStartTime(start);
        Calendar end = Calendar.getInstance();
        end.setTime(startTime);
        end.add(Calendar.DAY_OF_MONTH, 3);
        scheduleInfo.setEndTime(end);
        scheduleInfo.setCronExpression(this.getCron(startTime));
        return scheduleInfo;
    }

    // one-shot cron expression firing exactly at the given date
    private String getCron(Date date) {
        // Fields are second, minute, hour, day, month, '?' for weekday, then year, formatted in
        // the JVM default time zone; e.g. a time of 08:05:30 starts the expression with "30 05
        // 08". A null date returns null.
        String dateFormat = "ss mm HH dd MM ? yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String cron = null;
        if (date != null) {
            cron = sdf.format(date);
        }
        return cron;
    }

    /**
     * Looks up the page by pageId without running its plugins, queues a success notification on
     * it, and sends that queued action to the client through the current view.
     */
    protected void showSuccessMsg(String pageId) {
        IFormView view = this.getView().getViewNoPlugin(pageId);
        view.showSuccessNotification(ResManager.loadKDString("配置已完成，启用生效后请进入“基础服务云—安全管理—隐私管理\"查看。", "AbstractUpgradePlugin_3", PROJECTNAME));
        this.getView().sendFormAction(view);
    }
}
