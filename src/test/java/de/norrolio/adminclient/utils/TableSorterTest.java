/*
 * Checks that TableSorter sorts on header clicks and maps an edit on a view row back to its model
 * row, using a three-row model shown in a JTable.
 */
package de.norrolio.adminclient.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

class TableSorterTest {

    @Test
    void headerClicksSortAscendingThenDescendingAndEditsReachTheModelRow() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { "b", 2 }, { "c", 3 }, { "a", 1 } },
                new Object[] { "Name", "No" });
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        sorter.setTableHeader(table.getTableHeader());

        // The first click on column 0 sorts ascending; the second click sorts descending.
        clickColumn(table.getTableHeader(), 0);
        assertEquals("abc", column0(sorter));

        clickColumn(table.getTableHeader(), 0);
        assertEquals("cba", column0(sorter));

        // After the descending sort, view row 0 is "c", which is model row 1, so 30 lands at model
        // cell (1, 1).
        sorter.setValueAt(30, 0, 1);
        assertEquals(30, model.getValueAt(1, 1));
    }

    private static void clickColumn(JTableHeader header, int column) {
        // One pixel inside the column's header rectangle, so the click hits that column.
        int x = header.getHeaderRect(column).x + 1;
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 1, 1, false));
    }

    private static String column0(TableSorter sorter) {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            s.append(sorter.getValueAt(row, 0));
        }
        return s.toString();
    }
}
