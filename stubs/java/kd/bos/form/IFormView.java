/** Stand-in of the kd.bos platform: the page a plug-in drives. */
package kd.bos.form;

import java.util.Map;

public interface IFormView {
    void showTipNotification(String message);

    void showSuccessNotification(String message, int duration);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void invokeOperation(String operateKey);

    Object getControl(String key);

    Map<String, String> getPageCache();
}
