/*
 * A mutable bean in which each getter and setter reads or replaces its field directly, with no
 * checks; the dataset array is stored and returned as the same reference.
 */
package kd.bd.gbs.plugin.largeboard.property;

import java.io.Serializable;

import com.alibaba.fastjson.JSONArray;

/**
 * 缓存中供gpt分析的图表：名称、类型、分类和数据集
 */
public class GptAnlsDiaGramProp implements Serializable {

    /**
     * Fixing the id keeps serialized instances readable across class changes; the bean serializes
     * only if the JSONArray held in dataset does too.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String category;
    private JSONArray dataset;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public JSONArray getDataset() {
        return dataset;
    }

    public void setDataset(JSONArray dataset) {
        this.dataset = dataset;
    }
}
