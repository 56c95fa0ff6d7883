/** Stand-in of the kd.bos platform: base of an operation's service plug-in. */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;

public abstract class AbstractOperationServicePlugIn {
    protected OperateOption operateOption;
    protected OperationResult operationResult;

    public void initialize(OperateOption operateOption, OperationResult operationResult) {
        this.operateOption = operateOption;
        this.operationResult = operationResult;
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
