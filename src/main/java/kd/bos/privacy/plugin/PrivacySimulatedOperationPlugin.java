/*
 * Previews how a desensitization strategy turns a test value into masked output. When the run
 * button is clicked, it reads the value field and uses the strategy named by the strategy
 * parameter. Otherwise it builds a regular-expression strategy from the matchrules and replacement
 * parameters, then writes the result to desenvalue. Any failure is written to that same field as
 * error text in place of the masked value.
 */
package kd.bos.privacy.plugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.privacy.DesensitizeStrategyFactory;
import kd.bos.privacy.IDesensitizeStrategy;
import kd.bos.privacy.model.PrivacyEncryptModel;
import kd.bos.privacy.strategy.RegularDesenStrategy;
import kd.bos.util.StringUtils;

/**
 * 模拟脱敏效果
 */
public class PrivacySimulatedOperationPlugin extends AbstractBillPlugIn
{
    private static final String BOS_PRIVACY_PLUGIN = "bos-privacy-plugin";

    @Override
    public void registerListener(EventObject e)
    {
        Button run = this.getControl("run");
        run.addClickListener(this);
    }

    @Override
    public void click(EventObject evt)
    {
        String key = ((Control) evt.getSource()).getKey();
        if ("run".equals(key))
        {
            Object value = this.getModel().getValue("value");
            // A null value stops with an error before any strategy is built.
            if (value == null)
            {
                this.getView().showErrorNotification(ResManager.loadKDString("请先输入测试值。","PrivacySimulatedOperationPlugin_1", BOS_PRIVACY_PLUGIN));
                return;
            }
            String desenValue;
            try
            {
                IDesensitizeStrategy strategy = null;
                Object strategyParam = getView().getFormShowParameter().getCustomParam("strategy");
                // Only a non-empty String names a strategy. If the factory returns null for that
                // name, the regex fallback below is used.
                if (strategyParam instanceof String && StringUtils.isNotEmpty(strategyParam.toString()))
                {
                    strategy = DesensitizeStrategyFactory.getStrategy(strategyParam.toString());
                }

                if (strategy == null) {
                    // The regex strategy takes these parameters as they are, and they can be null
                    // when the opener set none.
                    String matchRules = (String) getView().getFormShowParameter().getCustomParam("matchrules");
                    String replacement = (String) getView().getFormShowParameter().getCustomParam("replacement");
                    strategy = new RegularDesenStrategy(matchRules,replacement);
                }

                PrivacyEncryptModel encryptModel = new PrivacyEncryptModel();
                // Every preview uses the same fixed field type, whatever field the rule targets.
                encryptModel.setFieldType("12");
                desenValue = strategy.desensitize(encryptModel, value);

            } catch (Exception e)
            {
                // Any exception, whether from building or from running the strategy, becomes a
                // two-line message in the result field.
                desenValue = ResManager.loadKDString("表达式输入错误，请返回修改。", "PrivacySimulatedOperationPlugin_2",BOS_PRIVACY_PLUGIN)+"\n"+
                        String.format(ResManager.loadKDString("错误信息：%s。", "PrivacySimulatedOperationPlugin_3",BOS_PRIVACY_PLUGIN) ,e.getMessage());
            }

            this.getModel().setValue("desenvalue", desenValue);
            // updateView refreshes the whole form so the result shows.
            this.getView().updateView();
        }
    }

}
