/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    default void close() { /*STUB*/ }
    default <T extends Control> T getControl(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default FormShowParameter getFormShowParameter() { /*STUB*/ throw new UnsupportedOperationException(); }
    default IDataModel getModel() { /*STUB*/ throw new UnsupportedOperationException(); }
    default IPageCache getPageCache() { /*STUB*/ throw new UnsupportedOperationException(); }
    default String getPageId() { /*STUB*/ throw new UnsupportedOperationException(); }
    default IFormView getParentView() { /*STUB*/ throw new UnsupportedOperationException(); }
    default <T> T getService(Class<T> p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default IFormView getViewNoPlugin(String p0) { /*STUB*/ throw new UnsupportedOperationException(); }
    default void invokeOperation(String p0, OperateOption p1) { /*STUB*/ }
    default void openUrl(String p0) { /*STUB*/ }
    default void returnDataToParent(Object p0) { /*STUB*/ }
    default void sendFormAction(IFormView p0) { /*STUB*/ }
    default void setVisible(Boolean p0, String... p1) { /*STUB*/ }
    default void showConfirm(String p0, MessageBoxOptions p1) { /*STUB*/ }
    default void showConfirm(String p0, MessageBoxOptions p1, ConfirmCallBackListener p2) { /*STUB*/ }
    default void showConfirm(String p0, MessageBoxOptions p1, ConfirmTypes p2, ConfirmCallBackListener p3) { /*STUB*/ }
    default void showErrorNotification(String p0) { /*STUB*/ }
    default void showForm(FormShowParameter p0) { /*STUB*/ }
    default void showSuccessNotification(String p0) { /*STUB*/ }
    default void showTipNotification(String p0) { /*STUB*/ }
    default void updateView() { /*STUB*/ }
    default void updateView(String p0) { /*STUB*/ }
    default void updateView(String p0, int p1) { /*STUB*/ }
}
