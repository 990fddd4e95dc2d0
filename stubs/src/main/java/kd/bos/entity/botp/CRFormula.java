// Stand-in for the host platform: a formula of a conversion or business rule (a JSON bean).
package kd.bos.entity.botp;

public class CRFormula {
    private String expression;
    private String exprTran;
    private String exprDesc;

    public String getExpression() { return expression; }

    public void setExpression(String expression) { this.expression = expression; }

    public String getExprTran() { return exprTran; }

    public void setExprTran(String exprTran) { this.exprTran = exprTran; }

    public String getExprDesc() { return exprDesc; }

    public void setExprDesc(String exprDesc) { this.exprDesc = exprDesc; }
}
