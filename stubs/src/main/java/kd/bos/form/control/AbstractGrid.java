// Stand-in for the host platform: a grid; cell styles are recorded per row as controlState(key, "row:forecolor:field").
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {
    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle s : styles) {
            view.rowState(key, s.getRow(), "forecolor:" + s.getFieldKey(), s.getForeColor());
        }
    }
}
