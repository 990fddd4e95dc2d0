/*
 * Shows a field tree, sent by the opening form as JSON in custom param "treeNode", and returns the
 * user's pick to that form. In single-select mode, clicking a node stores its id in the page cache
 * under "nodeids". In multi-select mode (custom param "ismulti" is "true" or "1"), each checkbox
 * change stores all checked nodes there as a JSON array. Ids preselected through custom param
 * "nodeids" are checked when the tree is filled. OK returns the cached string, or "" if none, and
 * closes the form; cancel closes it without returning data.
 */
package kd.bd.gbs.plugin.backgroundtask.form;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.JSONUtils;

/**
 * 选择字段列表
 */
public class SelectFieldList extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener {

    @Override
    public void initialize() {
        super.initialize();

        // 添加事件
        this.addClickListeners(new String[] { "btnok", "btncancel"});
        // Registering on "tv_fields" here routes node clicks to treeNodeClick and checkbox changes
        // to treeNodeCheck.
        TreeView tv = this.getView().getControl("tv_fields");
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 填充树节点
        String json = (String)this.getView().getFormShowParameter().getCustomParam("treeNode");
        this._fillTreeNodes(json);
    }

    /**
     * 单击事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        if ("btnok".equalsIgnoreCase(ctlSource.getKey())) {
            // The cached value is a bare node id in single mode but a JSON array of node maps in
            // multi mode, so the parent must parse it according to the mode it asked for.
            String currNodeId = this.getPageCache().get("nodeids");
            if(StringUtils.isNotBlank(currNodeId)) {
                this.getView().returnDataToParent(currNodeId);
            }else{
                // Nothing cached, or a blank value, comes back as an empty string rather than
                // null.
                this.getView().returnDataToParent("");
            }
            this.getView().close();
        }else if ("btncancel".equalsIgnoreCase(ctlSource.getKey())) {
            this.getView().close();
        }
    }

    /**
     * 树节点单击事件
     */
    public void treeNodeClick(TreeNodeEvent e) {
        // 单选模式
        if(!isMultiSelected()){
            String currNodeId = (String) e.getNodeId();
            // Clicking the node with id "0" is stored as no selection, matching how multi mode
            // drops that id.
            if ("0".equals(currNodeId)) {
                currNodeId = "";
            }
            this.getPageCache().put("nodeids", currNodeId);
        }

    }


    /**
     * 树节点复选框单击事件
     */
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        // 多选模式
        String cacheNodeIds = "";
        TreeView treeView = (TreeView)e.getSource();
        List<Map<String,Object>> checkedNodes = treeView.getTreeState().getCheckedNodes();
        // 过滤掉Id=0的根节点
        checkedNodes.removeIf(node -> "0".equals(node.get("id")));
        try {
            cacheNodeIds = JSONUtils.toString(checkedNodes);
        } catch (IOException ex) {
            // The listener method cannot throw IOException, so a serialization failure is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
        this.getPageCache().put("nodeids", cacheNodeIds);
    }

    /**
     * 填充节点
     * @param strJson 树形结构的JSON
     */
    private void _fillTreeNodes(String strJson) {
        TreeNode rootNode = SerializationUtils.fromJsonString(strJson, TreeNode.class);
        TreeView tree = this.getView().getControl("tv_fields");
        tree.addNode(rootNode);

        // Only multi mode turns on checkboxes and applies preselection; single mode starts with
        // nothing in the cache.
        if(isMultiSelected()){
            multiSelect(tree,rootNode);
        }
    }

    private void multiSelect(TreeView tree,TreeNode rootNode) {
        tree.setMulti(true);
        String cacheNodeIds = (String)this.getView().getFormShowParameter().getCustomParam("nodeids");
        if(StringUtils.isNotBlank(cacheNodeIds)){
            // For example, "a,b,c" gives three ids; an id not found in the tree is skipped rather
            // than failing.
            String[] arr = StringUtils.split(cacheNodeIds, ",");
            ArrayList<TreeNode> selectedNodes = new ArrayList<TreeNode>();

            for(String nodeId: arr){
                // 遍历查找(5代表最大遍历的层次)
                TreeNode node = rootNode.getTreeNode(nodeId, 5);
                if (node!=null){
                    selectedNodes.add(node);
                }
            }
            if(selectedNodes.size()>0){
                tree.checkNodes(selectedNodes);
            }


            // 过滤掉ID=0的根节点
            List<Map<String,Object>> checkedNodes = tree.getTreeState().getCheckedNodes();
            checkedNodes.removeIf(checkedNode -> "0".equals(checkedNode.get("id")));
            try {
                cacheNodeIds = JSONUtils.toString(checkedNodes);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            this.getPageCache().put("nodeids", cacheNodeIds);
        }
    }

    private boolean isMultiSelected(){
        String isMulti = (String)this.getView().getFormShowParameter().getCustomParam("ismulti");
        // A missing or blank value means single select; otherwise only "true" or "1", in any
        // letter case, enables multi select.
        if(StringUtils.isBlank(isMulti)){
            return false;
        }else{
            return (isMulti.equalsIgnoreCase("true") || isMulti.equalsIgnoreCase("1"));
        }
    }

}
