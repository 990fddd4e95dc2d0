// Stand-in for the host platform: the base plug-in of the formula editor dialog.
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Reads the custom params "formula" (CRFormula JSON) and "treenodes" (TreeNode JSON), shows the
 * tree in tv_fields and the expression in fexpression. OK checks the expression (its variables must
 * be field nodes of the tree, brackets and operators well formed; a mistake throws), then returns
 * the formula JSON with the expression and its translation (exprTran, also its description exprDesc)
 * and closes.
 */
public class FormulaEdit extends AbstractFormPlugin {
    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(?:(\\d+(?:\\.\\d+)?|'[^']*'|\"[^\"]*\")|([A-Za-z_][A-Za-z0-9_.]*)|(>=|<=|==|!=|<>|&&|\\|\\||[-+*/%<>=!])|([()]))");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue("fexpression", formula().getExpression());
        TreeNode root = treeNodes();
        if (root != null) {
            TreeView tree = getView().getControl("tv_fields");
            tree.addNode(root);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if ("btncancel".equals(key)) {
            getView().close();
        } else if ("btnok".equals(key)) {
            String expression = (String) getModel().getValue("fexpression");
            check(expression);
            CRFormula formula = formula();
            formula.setExpression(expression);
            formula.setExprTran(tranExpression(expression));
            formula.setExprDesc(formula.getExprTran());
            getView().returnDataToParent(SerializationUtils.toJsonString(formula));
            getView().close();
        }
    }

    /** The expression with each field variable replaced by its caption. */
    protected String tranExpression(String str) {
        Map<String, String> vars = variables();
        StringBuffer sb = new StringBuffer();
        Matcher m = TOKEN.matcher(str == null ? "" : str);
        while (m.find()) {
            String name = m.group(2);
            String text = name != null && vars.containsKey(name) ? m.group().replace(name, vars.get(name)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        return m.appendTail(sb).toString();
    }

    private void check(String expression) {
        if (expression == null || expression.trim().isEmpty()) {
            throw new KDBizException("请输入表达式。");
        }
        Map<String, String> vars = variables();
        Matcher m = TOKEN.matcher(expression);
        boolean needOperand = true;
        int depth = 0;
        int pos = 0;
        while (pos < expression.length() && m.region(pos, expression.length()).lookingAt()) {
            String op = m.group(3);
            String word = m.group(2);
            boolean unary = "-".equals(op) || "!".equals(op) || "not".equalsIgnoreCase(word);
            boolean binary = (op != null && !"!".equals(op)) || "and".equalsIgnoreCase(word) || "or".equalsIgnoreCase(word);
            if ("(".equals(m.group(4))) {
                if (!needOperand) { throw wrong(expression); }
                depth++;
            } else if (m.group(4) != null) {
                if (needOperand || --depth < 0) { throw wrong(expression); }
            } else if (unary && needOperand) {
                // a sign or a negation before an operand
            } else if (binary) {
                if (needOperand) { throw wrong(expression); }
                needOperand = true;
            } else {
                if (!needOperand) { throw wrong(expression); }
                if (word != null && !vars.containsKey(word) && !word.matches("(?i)true|false|null")) {
                    throw new KDBizException(String.format("表达式中的变量“%s”不是实体的字段。", word));
                }
                needOperand = false;
            }
            pos = m.end();
        }
        if (!expression.substring(pos).trim().isEmpty() || needOperand || depth != 0) {
            throw wrong(expression);
        }
    }

    private static KDBizException wrong(String expression) {
        return new KDBizException(String.format("表达式“%s”的格式不正确。", expression));
    }

    /** Field nodes (below the first level of the tree): id -> caption. */
    private Map<String, String> variables() {
        Map<String, String> vars = new LinkedHashMap<>();
        TreeNode root = treeNodes();
        if (root != null && root.getChildren() != null) {
            for (TreeNode child : root.getChildren()) {
                collect(child.getChildren(), vars);
            }
        }
        return vars;
    }

    private static void collect(List<TreeNode> nodes, Map<String, String> vars) {
        if (nodes != null) {
            for (TreeNode node : nodes) {
                vars.put(node.getId(), node.getText());
                collect(node.getChildren(), vars);
            }
        }
    }

    private CRFormula formula() {
        String json = (String) getView().getFormShowParameter().getCustomParam("formula");
        return json == null ? new CRFormula() : SerializationUtils.fromJsonString(json, CRFormula.class);
    }

    private TreeNode treeNodes() {
        String json = (String) getView().getFormShowParameter().getCustomParam("treenodes");
        return json == null ? null : SerializationUtils.fromJsonString(json, TreeNode.class);
    }
}
