/*
 * Serializable holder for a diagram's data: index entries and rows as lists of Object arrays, plus
 * a parameter map.
 */
package kd.bd.gbs.plugin.largeboard.api;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TdaDesignData implements Serializable{

    private List<Object[]> dataindex;
    private List<Object[]> rows;

    /**
     * Each field stays null until its setter is called, and the getters return the stored
     * reference itself.
     */
    private Map<String,Object> diagramParamMap;

    public Map<String, Object> getDiagramParamMap() {
        return diagramParamMap;
    }

    public void setDiagramParamMap(Map<String, Object> diagramParamMap) {
        this.diagramParamMap = diagramParamMap;
    }

    public List<Object[]> getDataindex() {
        return dataindex;
    }

    public void setDataindex(List<Object[]> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }

}
