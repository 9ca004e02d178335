/*
 * Opens three small forms directly through the shell (the quick masking-rule builder, the masking
 * simulator and the error log viewer) and checks the values they print.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** The quick masking rule, the desensitize simulation and the error log. */
public class SimpleFormsTest extends ShellTest {
    @Test
    public void quickConfigReturnsRegexFromFrontAndBack() {
        // From the front, index 3 and count 4 keep 2 leading characters and mask 4. From the last
        // position, index 2 and count 3 keep 1 trailing character after 3 masked ones, using # as
        // the mask.
        run("open privacy_quick_config", "value index 3", "value count 4", "click btnok",
            "open privacy_quick_config", "value position last", "value index 2", "value count 3", "value replace #", "click btnok");
        shows("\"matchrules\":\"^(.{2})(.{4})(.*)$\"", "\"replacement\":\"$1****$3\"", "close privacy_quick_config",
            "\"matchrules\":\"^(.*)(.{3})(.{1})$\"", "\"replacement\":\"$1###$3\"");
    }

    @Test
    public void simulationMasksValueOrShowsErrors() {
        run("open privacy_simulated_desen matchrules=^(.{2})(.{4})(.*)$ replacement=$1****$3",
            "value value abcdefghij", "click run", "show", "value value null", "click run",
            "open privacy_simulated_desen matchrules=(( replacement=x", "value value abc", "click run", "show");
        // abcdefghij under the first rule gives ab****ghij; the unclosed (( pattern prints the
        // form's error text together with the regex library's message.
        shows("desenvalue = ab****ghij", "error: 请先输入测试值。", "desenvalue = 表达式输入错误，请返回修改。", "Unclosed group");
    }

    @Test
    public void errorLogShowsEntityFieldAndLog() {
        run("open privacy_error_log entity_number=ent1 field_name=fphone errorlogs=boom", "show",
            "open privacy_error_log entity_number=ent1 field_name=fphone", "show");
        // Without errorlogs, the log field prints empty.
        shows("处理[ent1]单据的[fphone]字段时", "texterrorinfo = boom", "texterrorinfo = \n");
    }
}
