// Stand-in for the host platform: the save-and-new operation (a kind of form operation).
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {
    public SaveAndNew(String operateKey, IFormView view, OperateOption option) {
        super(operateKey, "saveandnew", view, option);
    }
}
