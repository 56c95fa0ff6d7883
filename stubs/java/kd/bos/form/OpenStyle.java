/** Stand-in of the kd.bos platform: how a form opens. */
package kd.bos.form;

public class OpenStyle {
    private ShowType showType = ShowType.Modal;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
