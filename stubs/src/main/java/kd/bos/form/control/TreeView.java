// Stand-in for the host platform: tree view (nodes, multi-select, checked nodes).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> nodeClickListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> checkListeners = new ArrayList<>();
    private final List<TreeNode> nodes = new ArrayList<>();
    private final Map<String, TreeNode> checked = new LinkedHashMap<>();
    private boolean multi;

    public void addTreeNodeClickListener(TreeNodeClickListener l) { nodeClickListeners.add(l); }
    public void addTreeNodeCheckListener(TreeNodeCheckListener l) { checkListeners.add(l); }
    public List<TreeNodeClickListener> getTreeNodeClickListeners() { return nodeClickListeners; }
    public List<TreeNodeCheckListener> getTreeNodeCheckListeners() { return checkListeners; }

    public void addNode(TreeNode node) {
        nodes.add(node);
        view.state(key, "nodes", nodes);
    }
    public void setMulti(boolean multi) {
        this.multi = multi;
        view.state(key, "multi", multi);
    }
    public boolean isMulti() { return multi; }

    public void checkNodes(List<TreeNode> list) {
        for (TreeNode n : list) {
            checked.put(n.getId(), n);
        }
        view.state(key, "checked", new ArrayList<>(checked.keySet()));
    }
    public void uncheckNode(String id) {
        checked.remove(id);
        view.state(key, "checked", new ArrayList<>(checked.keySet()));
    }

    /** Finds a node among the added nodes (any depth). */
    public TreeNode findNode(String id) {
        for (TreeNode n : nodes) {
            TreeNode f = n.getTreeNode(id, Integer.MAX_VALUE);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public TreeState getTreeState() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (TreeNode n : checked.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", n.getId());
            m.put("text", n.getText());
            m.put("parentid", n.getParentid());
            list.add(m);
        }
        return new TreeState(list);
    }

    /** The client-side state of the tree. */
    public static class TreeState {
        private final List<Map<String, Object>> checkedNodes;

        TreeState(List<Map<String, Object>> checkedNodes) { this.checkedNodes = checkedNodes; }
        public List<Map<String, Object>> getCheckedNodes() { return checkedNodes; }
    }
}
