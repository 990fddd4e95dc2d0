// Stand-in for the host platform: an operation run from a view (source of the operation events).
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private final String operateType;
    private final IFormView view;
    private final OperateOption option;
    private Map<String, Object> parameter = new HashMap<>();

    public FormOperate(String operateKey, String operateType, IFormView view, OperateOption option) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.view = view;
        this.option = option;
    }
    @Override
    public String getOperateKey() { return operateKey; }
    public String getType() { return operateType; }
    public IFormView getView() { return view; }
    public OperateOption getOption() { return option; }
    /** The operation's parameters (e.g. afterOperation), live. */
    public Map<String, Object> getParameter() { return parameter; }
    public void setParameter(Map<String, Object> parameter) { this.parameter = parameter; }
}
