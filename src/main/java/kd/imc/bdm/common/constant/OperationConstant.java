/*
 * Joins every error and validation message of an operation result into one string, one message per
 * line.
 */
package kd.imc.bdm.common.constant;

import kd.bos.entity.operate.result.OperationResult;

public class OperationConstant {

    public static String getErrorMsg(OperationResult operationResult) {
        return String.join("\n", operationResult.getAllErrorOrValidateInfo());
    }
}
