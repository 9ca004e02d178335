/*
 * Checks that the transfer rule and channel lists trigger rebuilds after successful saves and
 * deletes and on import.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** Transfer rules and channels rebuild after successful saves and deletes and on import. */
public class TransferTest extends ShellTest {
    @Test
    public void rulesRebuildGlobalOnlyOnSuccess() {
        run("bill privacy_transrules new", "op save", "value number R1", "op save",
            "list privacy_transrules", "item bar_importdata", "select 0", "item delete", "item delete");
        shows("error: number is required", "success: save done", "success: delete done", "error: no data for delete");
        // Three rebuilds come from the second save, the import and the first delete; the failed
        // save and the empty second delete add none.
        times(3, "rebuild(global)");
    }

    @Test
    public void channelTakesSystemLocationAndRebuildsPipeline() {
        // With sys.location SG, the new channel opens with sender=SG, which resolves to country
        // fid 2.
        run("sql insert into t_bd_country (fid, number, name) values (1, 'CN', 'China'), (2, 'SG', 'Singapore')",
            "set sys.location SG", "list privacy_transchannel", "item bar_new", "show", "op save", "close", "rows",
            "select 0", "item delete", "item bar_importdata");
        shows("params={sender=SG}", "sender = 2", "refresh privacy_transchannel", "sender.number=SG", "success: delete done");
        times(3, "rebuild(pipeline)");
    }
}
