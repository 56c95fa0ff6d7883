/** Stand-in of the kd.bos platform: an operation invoked from a page. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public record FormOperate(String getOperateKey, OperateOption getOption) {
}
