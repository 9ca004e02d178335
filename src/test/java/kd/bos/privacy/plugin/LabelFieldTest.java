/*
 * Exercises the pickers that choose fields for a data label. They are the entity tree picker, the
 * app-driven field list and the multi-entity selector with its selected list. INPUT builds clouds,
 * main and extension apps and a black list, and loads the example entities. Each test checks the
 * offered tree and rows, searches and filters, the errors on empty confirmation, and what is
 * returned.
 */
package kd.bos.privacy.plugin;

import org.junit.Test;

/** Picking the fields of a data label, on the clouds and apps made here and the entities of examples/labels/. */
public class LabelFieldTest extends ShellTest {
    /**
     * The cloud Empty has no app, the app Idle gets no entity, and A_STAFFX is an extension (type
     * 1) of A_STAFF. fidcard is black-listed with nodes and noenc, fphone with nodes only.
     */
    private static final String[] INPUT = {
        "sql insert into t_meta_bizcloud (fid, number, name) values ('C_HR', 'hr', 'HR cloud'), ('C_FI', 'fi', 'Finance cloud'), ('C_NONE', 'none', 'Empty')",
        "sql insert into t_meta_bizapp (fid, fmasterid, number, name, type, bizcloud, dbroute) values ('A_STAFF', null, 'staff', 'Staff', '0', 'C_HR', 'hr'),"
            + " ('A_STAFFX', 'A_STAFF', 'staffext', 'Staff extension', '1', 'C_HR', 'hr'), ('A_PAY', null, 'pay', 'Payment', '0', 'C_FI', 'fi'), ('A_IDLE', null, 'idle', 'Idle', '0', 'C_FI', 'fi')",
        "sql insert into t_privacy_blackfield (fid, fentity_id) values (1, 'demo_employee')",
        "sql insert into t_privacy_blackfieldinfo (fentryid, fid, ffield_iden, ffield_strategy) values (1, 1, 'fidcard', ',nodes,noenc,'), (2, 1, 'fphone', ',nodes,')",
        "load examples/labels"};

    @Test
    public void treeListsSupportedFieldsFiltersSearchesAndReturns() {
        // The expected tree omits Empty, Idle and any separate extension node. fphone is offered
        // but fidcard, fsalary, fremark and factive are not. Rows come from the main, _l and _edu
        // tables. A search with no hit gives a tip, and the Contract search focuses demo_contract.
        run(INPUT, "open privacy_label_fieldselect", "click btnok", "node treeview demo_employee", "rows", "search searchap nothing",
            "search searchap Contract", "filter ffield_name=fcode|femail ffield_desc=Contract", "rows", "select 0", "click btnok");
        shows("[C_FI(Finance cloud) [A_PAY(Payment) [demo_invoice(Invoice)]], C_HR(HR cloud) [A_STAFF(Staff) [demo_contract(Contract), demo_employee(Employee)]]]",
            "error: 请选择字段!", "id=demo_employee$fphone, name=Phone(Employee), ffield_type=String, ftable_name=t_demo_employee, ffield_name=fphone",
            "ffield_type=ILocaleString, ftable_name=t_demo_employee_l", "ftable_name=t_demo_employee_edu", "ffield_type=DynamicObject",
            "tip: 已完成搜索，没有找到搜索项。", "tree treeview focus demo_contract", "ffield_desc=Contract no, ffield_ident=fcode, fentity_name=Contract, fentity_number=demo_contract, fapp_name=Staff, fapp_number=A_STAFF, fcloud_number=C_HR, fcloud_name=HR cloud, appRoute=hr}\n  total: 1\n", "returned: [{", "\"id\":\"demo_contract$fcode\"");
        lacks("$fidcard", "$fsalary", "$fremark", "$factive", "demo_contract$femail");
    }

    @Test
    public void appFieldsOnlyAfterSearchReturnAndGoBack() {
        // The field list stays empty until filtered; the filter then brings fcode from A_STAFFX
        // and fsalary, which the tree picker does not offer. An empty filter shows no rows, and
        // returning reopens the cloud selector. demo_invoice never appears because only A_STAFF
        // was chosen.
        run(INPUT, "open privacy_cloud_select list=[{\"id\":\"A_STAFF\"}]", "click btnok", "rows", "filter ffield_name=fcode|fsalary|ftaxno", "rows", "filter", "rows",
            "filter ffield_name=fcode|fsalary|ftaxno",
            "click btnok", "listclick 0", "click btnok", "click btnok", "click btreturn");
        shows("tip: 默认查询数据为空", "(no rows)", "id=demo_contract$fcode", "fapp_name=Staff extension, fapp_number=A_STAFFX",
            "id=demo_employee$fsalary", "error: 请选择字段。", "> filter\n  refresh privacy_label_entityfield\n> rows\n  (no rows)\n  total: 0\n", "returned: [{", "close privacy_label_entityfield page=page3", "open privacy_cloud_select page=page4");
        lacks("id=demo_invoice");
    }

    @Test
    public void selectorKeepsSelectionInStepAndReturnsIt() {
        // runmode.blacklist hides demo_invoice and so the whole finance cloud. Selected items are
        // keyed by SelectItemInfo's key and labelled by its showKey. As items are removed from the
        // selected list, the ticks on the shown entity follow. The result maps entity number to
        // key to item, including appRoute.
        run(INPUT, "set runmode.blacklist demo_invoice", "open privacy_fieldselect", "click btnok", "node treeview demo_employee", "show",
            "rowclick entryentity_main 0,2", "node treeview demo_contract", "rowclick entryentity_main 1", "search searchap Employee",
            "remove f7selectedlistap C_HR$A_STAFF$demo_employee$fremark", "remove f7selectedlistap C_HR$A_STAFF$demo_employee$fphone", "remove f7selectedlistap all", "click btnok",
            "rowclick entryentity_main 1", "click btnok");
        shows("[C_HR(HR cloud) [A_STAFF(Staff) [demo_contract(Contract), demo_employee(Employee)]]]", "error: 请选择字段!",
            "table_name=T_Demo_Employee, field_name=fremark", "field_name=FPhone",
            "selected f7selectedlistap: [C_HR$A_STAFF$demo_contract$fcode=Contract no(Contract), C_HR$A_STAFF$demo_employee$fremark=Remark(Employee),",
            "ticked [0, 2]", "ticked [2]",
            "returned: {\"demo_employee\":{\"C_HR$A_STAFF$demo_employee$fname\":{", "\"showKey\":\"Name(Employee)\"", "\"appRoute\":\"hr\"");
        lacks("demo_invoice(Invoice)", "field_ident=factive");
        times(2, "ticked []");
    }
}
