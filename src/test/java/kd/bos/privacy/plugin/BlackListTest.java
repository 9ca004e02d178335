/*
 * Drives the field black list through scripted shell lines. INPUT seeds a cloud and an app, loads
 * the black-list example and trims entity designs. Each test then appends its own steps and checks
 * the collected output text. The tests cover the bill's guards and save, where picked fields land
 * among existing rows, what the field selector offers, and how saved strategies keep fields out of
 * a scheme's rows and the label picker.
 */
package kd.bos.privacy.plugin;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The field black list, its field selector, and its strategies in schemes and the label field picker. */
public class BlackListTest extends ShellTest {
    /**
     * The cloud and app go in before the load, and the delete runs after it, so it acts on the
     * loaded designs that have no app. The saved record later reports app_basedata A_CRM, the app
     * inserted here.
     */
    private static final String[] INPUT = {
        "sql insert into t_meta_bizcloud (fid, number, name) values ('C_SALES', 'sales', 'Sales cloud')",
        "sql insert into t_meta_bizapp (fid, fmasterid, number, name, type, bizcloud, dbroute) values ('A_CRM', null, 'crm', 'CRM', '0', 'C_SALES', 'sys')",
        "load examples/black-list", "sql delete from t_meta_entitydesign where fbizappid is null"};

    /** A saved black-list record of demo_customer with the field found by a search. */
    private static List<String> record(String field, String strategy) {
        // One record: a new bill, the first entity, one entry whose selector is narrowed by the
        // search text, its first hit ticked and confirmed, then the header strategy and save.
        // Strategies are comma-wrapped lists such as ,nodes,noenc,.
        return Arrays.asList("bill privacy_blackfield new", "click entity_name", "pick 0", "op newentry",
            "search searchap " + field, "rowclick entryentity 0", "click btnok", "value control_strategy " + strategy, "op save");
    }

    @Test
    public void recordTakesEntityFieldsAndStrategy() {
        // Adding an entry before an entity is chosen gives a tip, and saving with no rows is
        // refused. The entity picker refuses a multiple selection. Picking another entity after a
        // row exists leaves blackfieldinfo empty, as the second expected show proves.
        run(INPUT, "set isv.id ISV9", "bill privacy_blackfield new", "op newentry", "click field_iden", "op save", "click entity_name",
            "select 0,1", "pick 1", "op newentry", "rowclick entryentity 0", "click btnok", "show", "click entity_name", "pick 0", "show",
            "op newentry", "rowclick entryentity 3,0", "click btnok", "click field_iden", "close", "op newentry", "rowclick entryentity 1",
            "click btnok", "op newentry", "close", "value control_strategy ,noenc,", "op save",
            "sql select b.isv, b.fentity_id, b.app_basedata, i.ffield_iden, i.ffield_strategy from t_privacy_blackfield b join t_privacy_blackfieldinfo i on i.fid = b.fid order by i.fseq");
        shows("tip: 请先选择“实体”。", "error: 请先选择“实体”。", "error: 请至少增加一个字段。", "refused: bos_devp_formtreelistf7 is single select",
            "open bos_devp_formtreelistf7 (list of bos_formmeta) page=page2 params={onlyvisible=false, onlydeployed=false}",
            "[0] id=0, seq=1, field_name=Bank account, field_iden=fbank",
            "entity_name = Customer\n  entity_basedata = demo_customer\n  app_basedata = A_CRM\n  control_strategy = \n  blackfieldinfo:\n>",
            "success: save done",
            "{ffield_strategy=,noenc,, ffield_iden=femail, app_basedata=A_CRM, isv=ISV9, fentity_id=demo_customer}\n"
                + "  {ffield_strategy=,noenc,, ffield_iden=fname, app_basedata=A_CRM, isv=ISV9, fentity_id=demo_customer}\n"
                + "  {ffield_strategy=,noenc,, ffield_iden=fidno, app_basedata=A_CRM, isv=ISV9, fentity_id=demo_customer}\n");
        // The output ends with the fidno row, so the last newentry, whose selector was closed,
        // stored nothing. The header strategy ,noenc, appears on each of the three rows.
        assertTrue(out.endsWith("fidno, app_basedata=A_CRM, isv=ISV9, fentity_id=demo_customer}\n"));
    }

    @Test
    public void fieldsPickedOnAnEarlierRowGoBelowItAndAStoredRecordTakesMoreRows() {
        // Row 0 holds Mobile when two fields are picked on it. The rows become Name, ID number,
        // Email: the first pick takes the current row, the second goes right below it, and Email
        // moves to seq 3.
        run(INPUT, "bill privacy_blackfield new", "click entity_name", "pick 0", "op newentry", "search searchap Mobile", "rowclick entryentity 0",
            "click btnok", "op newentry", "search searchap Email", "rowclick entryentity 0", "click btnok", "rowclick blackfieldinfo 0",
            "click field_iden", "rowclick entryentity 0,1", "click btnok", "show", "op save", "sql select fid from t_privacy_blackfield");
        String first = out;
        // The fid is cut from the last {fid=...} text, skipping its five leading characters. A new
        // entry on the reopened bill opens the selector with demo_customer and the fields already
        // chosen.
        run("bill privacy_blackfield " + out.substring(out.lastIndexOf("{fid=") + 5, out.lastIndexOf('}')), "op newentry");
        // The first run's output goes back in front so shows checks both runs.
        out = first + out;
        shows("[0] id=0, seq=1, field_name=Name, field_iden=fname, field_type=ILocaleString, field_strategy=\n"
            + "    [1] id=0, seq=2, field_name=ID number, field_iden=fidno, field_type=String, field_strategy=\n"
            + "    [2] id=0, seq=3, field_name=Email, field_iden=femail, field_type=String, field_strategy=\n>",
            "open privacy_black_fieldselect page=page7 params={entityNumber=demo_customer, selectedFields=[");
    }

    @Test
    public void selectorOffersSupportedFieldsNotChosenAndReturnsSelection() {
        // The second selector receives an empty string and fname and offers the four other fields.
        // A search keeps only ID number, and confirming with nothing ticked is refused. After
        // basedatafield is set on the design, the selector lists no rows.
        run(INPUT, "bill privacy_blackfield new", "click entity_name", "pick 0", "op newentry", "rowclick entryentity 0", "click btnok",
            "op newentry", "show", "search searchap ID", "show", "click btnok", "rowclick entryentity 0", "click btnok", "show",
            "sql update t_meta_entitydesign set basedatafield = 'demo_supplier' where fid = 'demo_customer'", "op newentry", "show", "close");
        shows("selectedFields=[\"\",\"fname\"]",
            "  entryentity:\n    [0] id=0, seq=1, field_name=Mobile, field_iden=fmobile, field_type=String, entity_name=demo_customer\n"
                + "    [1] id=0, seq=2, field_name=ID number, field_iden=fidno, field_type=String, entity_name=demo_customer\n"
                + "    [2] id=0, seq=3, field_name=Email, field_iden=femail, field_type=String, entity_name=demo_customer\n"
                + "    [3] id=0, seq=4, field_name=Contact, field_iden=fcontact, field_type=String, entity_name=demo_customer\n>",
            "  entryentity:\n    [0] id=0, seq=1, field_name=ID number, field_iden=fidno, field_type=String, entity_name=demo_customer\n>",
            "error: 请选择字段!", "returned: [{\"seq\":1,\"field_name\":{\"zh_CN\":\"ID number\"},\"field_iden\":\"fidno\"",
            "[1] id=0, seq=2, field_name=ID number, field_iden=fidno, field_type=String, field_strategy=\n>",
            "page page5 privacy_black_fieldselect\n  entryentity:\n>");
    }

    @Test
    public void savedStrategiesKeepFieldsOutOfSchemeRowsAndLabelPicker() {
        List<String> lines = new ArrayList<>(record("Email", ",nodes,noenc,"));
        lines.addAll(record("Mobile", ",nodes,"));
        lines.addAll(Arrays.asList(
            "sql insert into t_privacy_data_tag (fid, fnumber, fname, fstatus) values (7, 'CUST', 'Customer data', '1')",
            "sql insert into t_privacy_data_tag_fields (fentryid, fid, fseq, ffield_ident, ffield_name, ffield_type, ftable_name, fentity_number, fapp_route)"
                + " values (71, 7, 1, 'fidno', 'fidno', '1', 't_demo_customer', 'demo_customer', 'sys'), (72, 7, 2, 'fmobile', 'fmobile', '1', 't_demo_customer', 'demo_customer', 'sys'),"
                + " (73, 7, 3, 'femail', 'femail', '1', 't_demo_customer', 'demo_customer', 'sys')",
            "bill t_privacy_scheme_config new", "value fdatalabelid 7", "show", "open privacy_label_fieldselect", "node treeview demo_customer", "rows"));
        run(INPUT, lines.toArray(new String[0]));
        // femail, with both noenc and nodes, is missing everywhere, including the picker. fmobile,
        // with nodes only, keeps its encrypt row and picker row but gets no desensitize row.
        shows("fencrypt_field_ident=fidno", "fencrypt_field_ident=fmobile", "fdense_field_ident=fidno", "id=demo_customer$fidno",
            "id=demo_customer$fmobile", "id=demo_customer$fname");
        lacks("fencrypt_field_ident=femail", "fdense_field_ident=femail", "fdense_field_ident=fmobile", "id=demo_customer$femail");
    }
}
