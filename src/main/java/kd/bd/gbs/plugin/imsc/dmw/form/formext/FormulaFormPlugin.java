/*
 * Edits a formula expression in a dialog, checks that every variable in it is offered by the field
 * tree passed in through the show parameters, and controls when the dialog may close. OK extracts
 * the expression's variables and either reports the unknown ones or marks the page cache and
 * closes. Cancel marks and closes without any checks. beforeClosed cancels any close that was not
 * just marked. propertyChanged keeps the expression's previous value in the cache so that a click
 * on a top-level or billhead tree node can put it back.
 */
package kd.bd.gbs.plugin.imsc.dmw.form.formext;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.FormulaEngine;

/**
 * Formula editor dialog. CLOSE_FLAG in the page cache gates closing: "1" lets the next close go
 * through, and "2" is stored after every close attempt.
 */
public class FormulaFormPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    private static final String KEY_TREEVIEW = "tv_fields";
    private static final String KEY_FEXPRESSION = "fexpression";
    /**
     * Custom show parameter holding the field tree as a JSON-serialised TreeNode.
     */
    private static final String CUSTPARAMKEY_TREENODES = "treenodes";
    private static final String KEY_BTNOK = "btnok";
    private static final String KEY_BTNCANCEL = "btncancel";
    private static final String CLOSE_FLAG = "closeflag";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{KEY_BTNOK, KEY_BTNCANCEL});
        TreeView tv = this.getView().getControl(KEY_TREEVIEW);
        // Tree node clicks are routed to treeNodeClick below.
        tv.addTreeNodeClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        // OK always validates; it sets "1" itself before it closes.
        if (KEY_BTNOK.equalsIgnoreCase(ctlSource.getKey())) {
            String expression = (String) this.getModel().getValue(KEY_FEXPRESSION);
            Set<String> varSet = new HashSet<>(16);
            if (StringUtils.isNotBlank(expression)) {
                String[] vars = FormulaEngine.extractVariables(expression);
                String strJson = (String) this.getView().getFormShowParameter().getCustomParam(CUSTPARAMKEY_TREENODES);

                List<TreeNode> childrenList = new ArrayList<>(16);
                // Only the root's grandchildren count as known variables; for example, root →
                // "billhead" → "amount" makes "amount" valid, but not "billhead". With no tree
                // parameter the list stays empty, and every variable is reported unknown.
                if (StringUtils.isNotBlank(strJson)) {
                    TreeNode treeNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
                    childrenList = treeNode.getChildren().stream().flatMap(t -> t.getChildren().stream()).collect(Collectors.toList());
                }

                for (String var : vars) {
                    // Matching is exact and case-sensitive against node ids.
                    long count = childrenList.stream().filter(o -> var.equals(o.getId())).count();
                    if (count == 0) {
                        varSet.add(var);
                    }
                }
            }
            // A blank expression skips extraction and leaves the set empty, so OK just closes the
            // dialog.
            if (!varSet.isEmpty()) {
                String errMessage = String.format(ResManager.loadKDString("表达式“%1$s”，包含了未知变量“%2$s”，请先修订后保存。",
                        "FormulaFormPlugin_0", "bd-gbs-plugin"), expression, StringUtils.join(varSet.toArray(), ','));
                this.getView().showTipNotification(errMessage);
            } else {
                this.getPageCache().put(CLOSE_FLAG, "1");
                this.getView().close();
            }
        } else if (KEY_BTNCANCEL.equalsIgnoreCase(ctlSource.getKey())) {
            this.getPageCache().put(CLOSE_FLAG, "1");
            this.getView().close();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // Writes back the value that propertyChanged cached, which is the expression before its
        // most recent change. Clicks on other nodes leave the expression untouched.
        if (StringUtils.isEmpty((String) e.getParentNodeId()) || "billhead".equals(e.getParentNodeId())) {
            this.getModel().beginInit();
            this.getModel().setValue(KEY_FEXPRESSION, this.getPageCache().get(KEY_FEXPRESSION));
            this.getModel().endInit();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCancel(true);
        // The flag is "1" only right after a button handler sets it. Any other close stays
        // cancelled, including one made when nothing is cached yet.
        if ("1".equals(this.getPageCache().get(CLOSE_FLAG))) {
            e.setCancel(false);
        }
        this.getPageCache().put(CLOSE_FLAG, "2");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (KEY_FEXPRESSION.equalsIgnoreCase(e.getProperty().getName())) {
            ChangeData[] changeSet = e.getChangeSet();
            // With no change set there is nothing to record, so the cached value is kept.
            if (changeSet == null || changeSet.length <= 0) {
                return;
            }
            ChangeData changeData = changeSet[0];
            // Only the first change entry is used, and it is the old value, not the new one, that
            // is cached.
            String oldValue = (String) changeData.getOldValue();
            this.getPageCache().put(KEY_FEXPRESSION, oldValue);
        }
    }
}
