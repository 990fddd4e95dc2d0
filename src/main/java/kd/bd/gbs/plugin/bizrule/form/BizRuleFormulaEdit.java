/*
 * Formula editor control that shows any error raised by the base click as a notification on the
 * view instead of letting it propagate.
 */
package kd.bd.gbs.plugin.bizrule.form;

import java.util.EventObject;

import kd.bos.designer.botp.FormulaEdit;

public class BizRuleFormulaEdit extends FormulaEdit {
    @Override
    public void click(EventObject evt) {
        try {
            super.click(evt);
        }catch (Throwable e){
            // 捕获异常所有,返回前台
            getView().showErrorNotification(e.getMessage());
        }
    }

    @Override
    protected String tranExpression(String str) {
        return super.tranExpression(str);
    }
}
