package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;

/**
 * Stand-in for the host platform's entry grid: it keeps the cell styles it was given.
 */
public class EntryGrid {

    private final List<CellStyle> cellStyles = new ArrayList<>();

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }
}
