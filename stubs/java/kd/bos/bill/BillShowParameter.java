/** Stand-in of the kd.bos platform: parameters of a bill page. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    public void setStatus(OperationStatus status) {
        setCustomParam("status", status);
    }

    public void setPkId(Object pkId) {
        setCustomParam("pkId", pkId);
    }
}
