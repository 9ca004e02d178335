/* Stand-in for the host platform (stubs/): not the host's code. */
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    void close();
    <T extends Control> T getControl(String key);
    FormShowParameter getFormShowParameter();
    IDataModel getModel();
    IPageCache getPageCache();
    String getPageId();
    IFormView getParentView();
    <T> T getService(Class<T> type);
    IFormView getViewNoPlugin(String pageId);
    void invokeOperation(String key, OperateOption option);
    void openUrl(String url);
    void returnDataToParent(Object data);
    void sendFormAction(IFormView view);
    void setVisible(Boolean visible, String... keys);
    void showConfirm(String msg, MessageBoxOptions options);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);
    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);
    void showErrorNotification(String msg);
    void showForm(FormShowParameter param);
    void showSuccessNotification(String msg);
    void showTipNotification(String msg);
    void updateView();
    void updateView(String key);
    void updateView(String key, int row);
}
