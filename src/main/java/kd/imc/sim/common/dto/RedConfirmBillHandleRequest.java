/*
 * Batch job input: operation key, bill ids, status text and account.
 */
package kd.imc.sim.common.dto;

public record RedConfirmBillHandleRequest(String operateKey, Object[] pks, String statusDescription, String account) {
}
