package kd.imc.sim.common.dto.allele.redconfirm;

/** What the download dialog returns: download the tax number's bills, or update their statuses. */
public class AllEleRedConfirmDownLoadRequestDTO {
    private Long org;
    private String taxNo;
    private Boolean updateHead;

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public Boolean getUpdateHead() {
        return updateHead;
    }

    public void setUpdateHead(Boolean updateHead) {
        this.updateHead = updateHead;
    }
}
