package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.parameter.businessmodel.ConfigurationWorkspace;
import de.norrolio.adminclient.parameter.businessmodel.ProtocolItem;
import de.norrolio.signplus.client.businessModel.PropertyHandler;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.jext.RestrictedDateTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * Audit tab of the parameter maintenance: the configuration protocol of the server (who created,
 * modified or deleted which element, address map entry or server address, and when) for a period.
 * Empty dates leave that end of the period open; the period runs from the start of the first day
 * to the end of the last. The protocol is read when the tab is shown and on Refresh.
 */
public class AuditPanel extends ParameterMaintenancePanel implements DocumentListener
{
    private static final String CLASS_NAME = "AuditPanel";

    /** the ProtocolItem.getData() columns shown: user, timestamp, action, table, id */
    private static final int COLUMNS = 5;

    private final PropertyHandler ph;

    private RestrictedDateTextField txtFrom = null;

    private RestrictedDateTextField txtTo = null;

    private JButton btnRefresh = null;

    private DefaultTableModel tableModel = null;

    public AuditPanel(ConfigurationWorkspace cws, ParameterMaintenance pm)
    {
        super(cws, pm);
        ph = pm.frame.sbWorkspace.ph;
        initialize();
    }

    private void initialize()
    {
        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        txtFrom = new RestrictedDateTextField();
        // Both fields are listened to so the Refresh button follows every keystroke.
        txtFrom.getDocument().addDocumentListener(this);
        txtTo = new RestrictedDateTextField();
        txtTo.getDocument().addDocumentListener(this);
        btnRefresh = ButtonFactory.getButton("Refresh");
        // actionPerformed checks the source, so only this button starts a refresh.
        btnRefresh.addActionListener(this);

        JPanel periodPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        periodPane.add(new JLabel(ph.getProperty("From.Label", CLASS_NAME)));
        periodPane.add(txtFrom);
        periodPane.add(new JLabel(ph.getProperty("To.Label", CLASS_NAME)));
        periodPane.add(txtTo);
        periodPane.add(btnRefresh);
        add(periodPane, BorderLayout.NORTH);

        String[] columnNames = new String[] { ph.getProperty("Column.User", CLASS_NAME), ph.getProperty("Column.Timestamp", CLASS_NAME),
                ph.getProperty("Column.Action", CLASS_NAME), ph.getProperty("Column.Table", CLASS_NAME),
                ph.getProperty("Column.Id", CLASS_NAME) };
        tableModel = new DefaultTableModel(columnNames, 0)
        {
            public boolean isCellEditable(int row, int column)
            {
                // The protocol is shown read-only.
                return false;
            }
        };
        add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
    }

    /**
     * Reads the protocol of the period.
     */
    public void refresh()
    {
        // For the same day in both fields, the period runs from 00:00:00.000 to 23:59:59.999, so
        // the whole day is included. An empty field stays null and leaves that end open.
        Date from = dayBound(txtFrom.getDate(), false);
        Date to = dayBound(txtTo.getDate(), true);
        Vector protocol = cws.getHistory(from, to);
        checkError();

        // The rows are cleared before they are filled, so repeated refreshes never show an entry
        // twice.
        tableModel.setRowCount(0);
        for (Object item : protocol)
        {
            Object[] data = ((ProtocolItem) item).getData();
            Object[] row = new Object[COLUMNS];
            // Only the first COLUMNS entries of each data array are shown; a shorter array makes
            // arraycopy throw.
            System.arraycopy(data, 0, row, 0, COLUMNS);
            tableModel.addRow(row);
        }
        cws.log.println(4, "AuditPanel.refresh() - " + protocol.size() + " protocol entries from " + from + " to " + to);
    }

    /**
     * The flag is ignored, and every call reads the protocol again.
     */
    public void refresh(boolean force)
    {
        refresh();
    }

    /**
     * The start (00:00:00.000) or the end (23:59:59.999) of the date's day; null stays null.
     */
    private static Date dayBound(Date date, boolean end)
    {
        if (date == null)
        {
            return null;
        }
        // The default time zone is used, so the bounds are local day limits.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        c.set(Calendar.MINUTE, end ? 59 : 0);
        c.set(Calendar.SECOND, end ? 59 : 0);
        c.set(Calendar.MILLISECOND, end ? 999 : 0);
        return c.getTime();
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == btnRefresh)
        {
            refresh();
        }
    }

    /** Refresh only while both dates are valid or empty. */
    private void updateRefreshButton()
    {
        // With an invalid date in either field, Refresh is disabled, so the button starts a
        // refresh only on dates that can be read.
        btnRefresh.setEnabled(txtFrom.isValidOrNull() && txtTo.isValidOrNull());
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateRefreshButton();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateRefreshButton();
    }

    public void changedUpdate(DocumentEvent e)
    {
        // Text edits come through insert and remove updates; this covers attribute changes as
        // well.
        updateRefreshButton();
    }
}
