// Stand-in for the host platform: base of the operations a view runs (FormOperate).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    public abstract String getOperateKey();
    public abstract OperateOption getOption();
}
