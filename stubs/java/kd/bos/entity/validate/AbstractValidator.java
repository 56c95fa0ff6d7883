/** Stand-in of the kd.bos platform: base of an operation's validator. */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private OperationResult result;

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option, OperationResult result) {
        this.dataEntities = dataEntities;
        this.option = option;
        this.result = result;
    }

    public abstract void validate();

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.getErrorPkIds().add(dataEntity.getDataEntity().getPkValue());
        result.getAllErrorOrValidateInfo().add(message);
    }
}
