package de.norrolio.adminclient.utils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Sorting view on a table model. Rows are shown in the model's order until a column header is
 * clicked: the first click on a column sorts it ascending, the next click on the same column
 * descending. Values that are Comparable (e.g. Strings, Booleans, blacklist objects) are compared
 * with compareTo, all others by their text; nulls come first. Row indexes given to this model are
 * view indexes and are mapped to the wrapped model, so reading, editing and selection work on the
 * sorted rows.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
    private final AbstractTableModel model;

    private JTableHeader tableHeader = null;

    private final HeaderListener headerListener = new HeaderListener();

    /** model column the rows are sorted by, -1 for the model's order */
    private int sortColumn = -1;

    /**
     * Only meaningful while sortColumn is not -1.
     */
    private boolean ascending = true;

    /** view row -> model row; null when it has to be built again */
    private Integer[] viewToModel = null;

    public TableSorter(AbstractTableModel model)
    {
        this.model = model;
        // Every change of the wrapped model reaches tableChanged, which drops the cached order.
        model.addTableModelListener(this);
    }

    /**
     * Makes a click on a column of the header sort by that column; the header shows the direction.
     */
    public void setTableHeader(JTableHeader tableHeader)
    {
        // The previous header gets its listener removed and its original renderer back.
        if (this.tableHeader != null)
        {
            this.tableHeader.removeMouseListener(headerListener);
            TableCellRenderer renderer = this.tableHeader.getDefaultRenderer();
            if (renderer instanceof SortHeaderRenderer)
            {
                this.tableHeader.setDefaultRenderer(((SortHeaderRenderer) renderer).renderer);
            }
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null)
        {
            // A header gets a new sorter whenever the table gets a new model: the listener of
            // the sorter used before is dropped, so a click sorts only the table's current model.
            for (MouseListener listener : tableHeader.getMouseListeners())
            {
                if (listener instanceof HeaderListener)
                {
                    tableHeader.removeMouseListener(listener);
                }
            }
            tableHeader.addMouseListener(headerListener);
            // An existing sort renderer is unwrapped so the new one wraps the plain renderer.
            // Otherwise a previous sorter's arrow would be drawn as well.
            TableCellRenderer renderer = tableHeader.getDefaultRenderer();
            if (renderer instanceof SortHeaderRenderer)
            {
                renderer = ((SortHeaderRenderer) renderer).renderer;
            }
            tableHeader.setDefaultRenderer(new SortHeaderRenderer(renderer));
        }
    }

    /**
     * Sorts by the given model column: ascending, or the other way round when it is already the
     * sort column.
     */
    private void sortBy(int column)
    {
        // On clicks on columns 2, 2, 2 and then 0, column 2 is sorted ascending, descending, then
        // ascending again, and column 0 ascending. Clicks never return to the model's order.
        ascending = (column == sortColumn) ? !ascending : true;
        sortColumn = column;
        // The order is built again on the next read, with the new column.
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null)
        {
            tableHeader.repaint();
        }
    }

    private Integer[] getViewToModel()
    {
        if (viewToModel == null)
        {
            // The order is built lazily from the model's current rows.
            int rows = model.getRowCount();
            Integer[] index = new Integer[rows];
            for (int i = 0; i < rows; i++)
            {
                index[i] = i;
            }
            if (sortColumn != -1)
            {
                // This compares model rows by the model column. Descending reverses the
                // comparator, not the array, so equal values keep the model's order in both
                // directions.
                Comparator<Integer> comparator = (r1, r2) -> compare(model.getValueAt(r1, sortColumn),
                                                                      model.getValueAt(r2, sortColumn));
                // a stable sort: equal values keep the model's order
                Arrays.sort(index, ascending ? comparator : comparator.reversed());
            }
            viewToModel = index;
        }
        return viewToModel;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object o1, Object o2)
    {
        if (o1 == null || o2 == null)
        {
            // null/null gives 0, null/"a" gives -1 and "a"/null gives 1. Nulls come first
            // ascending and last descending.
            return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
        }
        // compareTo is used only when o2 is an instance of o1's class. An Integer compared with a
        // String falls back to their text.
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
        {
            return ((Comparable) o1).compareTo(o2);
        }
        // A text comparison puts "10" before "9".
        return o1.toString().compareTo(o2.toString());
    }

    private int modelRow(int viewRow)
    {
        // A view row outside 0 to getRowCount()-1 throws an ArrayIndexOutOfBoundsException.
        return getViewToModel()[viewRow];
    }

    /**
     * The wrapped model changed: the order is built again and the change passed on. Without
     * sorting, a change of single rows keeps its row numbers.
     */
    public void tableChanged(TableModelEvent e)
    {
        viewToModel = null;
        // A header event, meaning a structure change, is passed on as it is, so the table rebuilds
        // its columns. Without sorting, view rows equal model rows, so row numbers stay valid.
        if (sortColumn == -1 || e.getFirstRow() == TableModelEvent.HEADER_ROW)
        {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }
        else
        {
            // When sorted, any change can move rows, so the whole data is reported changed.
            fireTableDataChanged();
        }
    }

    public int getRowCount()
    {
        // The sorter shows all rows of the model and never filters any out.
        return model.getRowCount();
    }

    public int getColumnCount()
    {
        return model.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column)
    {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column)
    {
        return model.getValueAt(modelRow(row), column);
    }

    public boolean isCellEditable(int row, int column)
    {
        return model.isCellEditable(modelRow(row), column);
    }

    public void setValueAt(Object value, int row, int column)
    {
        // The model's change event rebuilds the order, so an edited row can move when its sort
        // column changes.
        model.setValueAt(value, modelRow(row), column);
    }

    /**
     * Sorts by the clicked column.
     */
    private class HeaderListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            TableColumnModel columnModel = tableHeader.getColumnModel();
            // The index is -1 for a click to the right of the last column; such a click does
            // nothing.
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn != -1)
            {
                // The view column is converted to the model column, so dragging columns around
                // does not change which column is sorted.
                sortBy(columnModel.getColumn(viewColumn).getModelIndex());
            }
        }
    }

    /**
     * Header renderer that adds the direction arrow to the sort column.
     */
    private class SortHeaderRenderer implements TableCellRenderer
    {
        final TableCellRenderer renderer;

        SortHeaderRenderer(TableCellRenderer renderer)
        {
            this.renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column)
        {
            Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // An arrow is added only when the wrapped renderer returns a JLabel; other components
            // are shown unchanged.
            if (c instanceof JLabel)
            {
                JLabel label = (JLabel) c;
                Icon icon = null;
                if (table != null && sortColumn != -1 && table.convertColumnIndexToModel(column) == sortColumn)
                {
                    // When the look and feel defines no such icon, UIManager returns null and no
                    // arrow is shown.
                    icon = UIManager.getIcon(ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
                }
                // The text sits left of the icon, so the arrow follows the column title.
                label.setHorizontalTextPosition(JLabel.LEFT);
                // The null icon is set too, because the renderer component is reused across
                // columns and would otherwise keep another column's arrow.
                label.setIcon(icon);
            }
            return c;
        }
    }
}
