/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId(formId);
        p.setBillFormId(formId);
        p.setMultiSelect(isMultiSelect);
        return p;
    }
}
