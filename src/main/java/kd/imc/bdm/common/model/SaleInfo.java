/*
 * Immutable holder of a seller tax number, set once in the constructor.
 */
package kd.imc.bdm.common.model;

public class SaleInfo {
    private final String saleTaxNo;

    public SaleInfo(String saleTaxNo) {
        this.saleTaxNo = saleTaxNo;
    }

    public String getSaleTaxNo() {
        return saleTaxNo;
    }
}
