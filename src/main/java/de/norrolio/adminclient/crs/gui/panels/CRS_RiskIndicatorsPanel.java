/*
 * Shows risk indicators in a three-column table of name, type and a Used checkbox, with selected
 * indicators listed first and then ordered by name. The model copies each indicator into a row
 * array. Editing a checkbox writes the flag back onto the indicator and fires an event that marks
 * the settings dialog dirty. Adding or removing an indicator rebuilds the rows and wraps the model
 * in a new TableSorter linked to the table header. The Used box can be changed only for an
 * indicator that no graph element uses.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.gui.CRS_ISettingsModule;
import de.norrolio.adminclient.crs.gui.CRS_SettingsDialog;
import de.norrolio.adminclient.utils.TableSorter;

import java.awt.Dimension;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class CRS_RiskIndicatorsPanel extends JPanel implements CRS_ISettingsModule
{

  private CRS_SettingsDialog    owner       = null;
  private List<CRS_RiskIndicator>      riskIndicators = null;

  private DataTableModel        tableModel  = null;
  private JTable                table       = null;



  public CRS_RiskIndicatorsPanel(CRS_SettingsDialog owner, List<CRS_RiskIndicator> riskIndicators)
  {
    this.owner      = owner;
    this.riskIndicators = riskIndicators;

    initialize();
  }

  private void initialize()
  {
    // Sorting before the model is built makes the rows start with the selected indicators.
    Collections.sort(riskIndicators, new SelectedVariableSorter());
    tableModel = new DataTableModel(riskIndicators);
    TableSorter sorter = new TableSorter(tableModel);
    DataTableModelListener modelListener = new DataTableModelListener();
    // The listener sits on the inner model, not the sorter, and fires on checkbox edits through
    // setValueAt.
    tableModel.addTableModelListener(modelListener);
    table = new JTable(sorter);
    sorter.setTableHeader(table.getTableHeader());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    JScrollPane sp = new JScrollPane(table);

    table.setPreferredScrollableViewportSize(new Dimension(550, 400));
    add(sp);

  }

  public void addVariable(CRS_RiskIndicator var)
  {
    riskIndicators.add(var);
    Collections.sort(riskIndicators, new SelectedVariableSorter());
    // After the rows are rebuilt, the table gets a new TableSorter over the same model, linked
    // again to the header.
    tableModel.updateVariables(riskIndicators);
    TableSorter sorter = new TableSorter(tableModel);
    table.setModel(sorter);
    sorter.setTableHeader(table.getTableHeader());
    table.updateUI();
  }

  /**
   * Removes the first indicator whose variable id matches; an unknown id changes nothing.
   */
  public void removeVariable(int variableId)
  {
    boolean found = false;
    int i=0;
    for (; i<riskIndicators.size(); i++)
    {
      CRS_RiskIndicator aVar = riskIndicators.get(i);
      if (aVar.getVariableId() == variableId)
      {
        found = true;
        break;
      }
    }
    if (found)
    {
      riskIndicators.remove(i);
      tableModel.updateVariables(riskIndicators);
      TableSorter sorter = new TableSorter(tableModel);
      table.setModel(sorter);
      sorter.setTableHeader(table.getTableHeader());
      table.updateUI();

    }
  }

  /**
   * Returns the first indicator with the given variable id, or null if none matches.
   */
  public CRS_RiskIndicator getCRSVariableById( int id)
  {
    CRS_RiskIndicator var = null;

    for (CRS_RiskIndicator roVar : riskIndicators)
    {
      if (roVar.getVariableId() == id)
      {
        var = roVar;
        break;
      }
    }
    return var;
  }


  /**
   * Puts selected indicators before unselected ones and orders each group by name,
   * case-sensitively; for example, unselected A with selected C and B gives B, C, A.
   */
  private class SelectedVariableSorter implements Comparator
  {

    public int compare(Object o1, Object o2)
    {
      CRS_RiskIndicator v1 = ( CRS_RiskIndicator) o1;
      CRS_RiskIndicator v2 = ( CRS_RiskIndicator) o2;

      int result = 0;
      if(v1.isSelected() && !v2.isSelected())
      {
        result = -1;
      }
      else if(!v1.isSelected() && v2.isSelected())
      {
        result =  1;
      }
      else
      {
        result = v1.getName().compareTo(v2.getName());
      }
      return result;
    }
  }

  public class  DataTableModel extends DefaultTableModel
  {

    private Object data[][] = null;
    /**
     * Row count stored with the array, so getRowCount answers from the last updateVariables call,
     * not from the live list.
     */
    private int rows = 0;


    public DataTableModel(List<CRS_RiskIndicator> variables)
    {
        updateVariables(variables);
    }


    public void updateVariables(List<CRS_RiskIndicator> variables)
    {
      data = new Object[variables.size()][3];
      rows = variables.size();

      for (int i=0; i<rows; i++)
      {
          CRS_RiskIndicator var = variables.get(i);
          data[i][0] = var;
          data[i][1] = getDisplayType(var.getType());
          // Stored as Boolean, the class getColumnClass gives for the Used column, which the
          // table shows as a checkbox.
          data[i][2] = new Boolean(var.isSelected());
      }
    }

    /**
     * Maps the type codes '1' to '5' to display labels; any other code gives null.
     */
    private String getDisplayType(char type)
    {
      String displayType = null;

      switch (type)
      {
        case '1':
          displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Long", null);
          break;
        case '2':
          displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Boolean", null);
          break;
        case '3':
          displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Double", null);
          break;
        case '4':
          displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.String", null);
          break;
        case '5':
          displayType = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.LastQueue", null);
          break;
        default:
      }

      return displayType;
    }

    public int getRowCount()
    {
      return rows;
    }

    public int getColumnCount(){
      return 3;
    }

    public String getColumnName(int col) {
        String colName = null;

        switch (col)
        {
          case 0:
            colName = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Name.Label", null);
            break;
          case 1:
            colName = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Type.Label", null);
            break;
          case 2:
            colName = owner.ph.getProperty("CRS_RiskIndicatorsPanel.Used.Label", null);
            break;
        }
        return colName;
    }

    public Class getColumnClass(int c)
    {
      // Fixed per column, so neither an empty list nor a type label missing for an unknown type
      // code breaks the table: names and type labels are text, Used is a checkbox.
      return (c == 2) ? Boolean.class : String.class;
    }

    /**
     * Only the Used column is editable, and only for an indicator no graph element uses, so the
     * box of an indicator in use cannot be changed.
     */
    public boolean isCellEditable(int row, int col)
    {
      if (col==2)
      {
        CRS_RiskIndicator var = ( CRS_RiskIndicator) data[row][0];

        if ( (owner.workspace.getGraphsElementManager().isElementUsed(var.getId())) )
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      else
      {
        return false;
      }
    }

    public Object getValueAt(int row, int col)
    {
      Object retVal = null;

      if (col==0)
      {
        retVal = ((CRS_RiskIndicator)data[row][0]).getName();
      }
      else
      {
        retVal = data[row][col];
      }
      return retVal;
    }

    /**
     * Casts the value to Boolean, which holds because only the Used column is editable; the fired
     * event reaches DataTableModelListener, which marks the dialog dirty.
     */
    public void setValueAt(Object value, int row, int col)
    {
         data[row][col] = value;

         CRS_RiskIndicator var = (CRS_RiskIndicator)data[row][0];
         var.setSelected(((Boolean)value).booleanValue());

         fireTableCellUpdated(row, col);
    }

  }

   public class DataTableModelListener  implements TableModelListener
   {
       /**
        * Every model event, whichever cell it names, marks the dialog dirty and refreshes its
        * display.
        */
       public void tableChanged ( TableModelEvent e )
      {
          owner.setDirty(true);
          owner.updateDisplay();
      }
   }


  public void addListeners()
  {
  }

  public void removeListeners()
  {
  }

  public boolean spIsValid()
  {
    return true;
  }

  public void selected() {

  }

  public String getHelpTopic()
  {
    return owner.ph.getProperty("Help.Topic", "CRS_RiskIndicatorsPanel");
  }

  public JPanel getPanel()
  {
    return this;
  }


}
