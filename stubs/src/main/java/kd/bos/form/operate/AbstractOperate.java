// Stand-in for the host platform: base of the operations a view runs (FormOperate).
package kd.bos.form.operate;

public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
