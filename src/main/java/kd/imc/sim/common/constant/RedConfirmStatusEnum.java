/*
 * Confirmation statuses of a red confirmation bill, each pairing the stored two-digit code with a
 * display description.
 */
package kd.imc.sim.common.constant;

public enum RedConfirmStatusEnum {
    NO_CONFIRM("01", "无需确认"),
    BUYER_CONFIRM("02", "待购方确认"),
    SELLER_CONFIRM("03", "待销方确认"),
    ALL_CONFIRM("04", "购销双方已确认");

    private final String billCode;
    private final String desc;

    RedConfirmStatusEnum(String billCode, String desc) {
        this.billCode = billCode;
        this.desc = desc;
    }

    /**
     * RedConfirmBillOp compares this code with the bill's confirmstatus field.
     */
    public String getBillCode() {
        return billCode;
    }

    /** The description of a status code; "" for a code not listed here. */
    public static String getDescByBillCode(String billCode) {
        for (RedConfirmStatusEnum status : values()) {
            // Calling equals on the constant's code means a null code matches nothing and yields
            // "".
            if (status.billCode.equals(billCode)) {
                return status.desc;
            }
        }
        return "";
    }
}
