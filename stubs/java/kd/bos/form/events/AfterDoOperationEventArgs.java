/** Stand-in of the kd.bos platform: raised after an operation. */
package kd.bos.form.events;

import kd.bos.entity.operate.result.OperationResult;

public record AfterDoOperationEventArgs(String getOperateKey, OperationResult getOperationResult) {
}
