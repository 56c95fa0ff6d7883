/** Stand-in of the kd.bos platform: a list page's grid. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillList {
    private ListSelectedRow currentRow;

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }
}
