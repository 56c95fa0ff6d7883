/** Stand-in of the kd.bos platform: what a list page opens with. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    public ListShowParameter() {
        setFormId("bos_list");
    }

    public void setBillFormId(String billFormId) {
        setCustomParam("billFormId", billFormId);
    }

    public void setListFilterParameter(ListFilterParameter parameter) {
        setCustomParam("filter", String.valueOf(parameter.filter()));
    }
}
