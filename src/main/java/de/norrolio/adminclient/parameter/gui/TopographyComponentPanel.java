/*
 * Edits one topography entry in a modal dialog. The entry is a string of six ';'-separated fields:
 * type, "C" or "N" for the config-server flag, prefix, number of instances, number to start, and
 * name. openPanel builds this panel, whose constructor lays out the fields and then parses the
 * given string into them. Listeners keep the number to start at or below the number of instances
 * and enable Ok only for valid input. Ok rebuilds the string before the dialog is hidden; Cancel,
 * Escape and closing the window keep the original string, which openPanel then returns.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.props.PropertyUtils;
import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TopographyComponentPanel extends JPanel {

    private static XjLog logger = XjLog.getLogger(TopographyComponentPanel.class);
    private JComboBox fldType;
    private JTextField fldPrefix;
    private JTextField fldName;
    private JSpinner fldNumOfInstances;
    private JSpinner fldNumToStart;
    private JCheckBox fldIsConfigServer;

    private JButton btnSave;
    private String topographyElement;

    /**
     * Label texts are read from the "language" resources.
     */
    private String labelInstanceType = ResourceCache.get().getProperty("TopographyComponentPanel.InstanceType.Label", "language");
    private String labelInstancePrefix = ResourceCache.get().getProperty("TopographyComponentPanel.InstancePrefix.Label", "language");
    private String labelDescriptiveName = ResourceCache.get().getProperty("TopographyComponentPanel.DescriptiveName.Label", "language");
    private String labelNumberOfInstances = ResourceCache.get().getProperty("TopographyComponentPanel.NumberOfInstances.Label", "language");
    private String labelNumberToStart = ResourceCache.get().getProperty("TopographyComponentPanel.NumberToStart.Label", "language");
    private String labelIsConfigServer = ResourceCache.get().getProperty("TopographyComponentPanel.IsConfigurationServer.Label", "language");

    /**
     * The only instance type for which the config-server checkbox is enabled.
     */
    private String sbInstanceType = PropertyUtils.getMandatoryProperty("SignBaseServerInstanceType", "settings");
    private String instanceTypes = PropertyUtils.getMandatoryProperty("TopographyInstanceTypes", "settings");

    private JPanel buildDetailsPanel() {
        var panel = new DetailsPanel();

        // Without a configured list the combo box starts empty; because it is editable, a type can
        // still be typed in.
        var types = (instanceTypes == null) ? new String[0] : PropertyUtils.splitListOfValues(instanceTypes).toArray(new String[0]);

        fldType = new JComboBox<>(types);
        fldType.setEnabled(true);
        fldType.setEditable(true);
        fldPrefix = new JTextField(15);
        fldName = new JTextField(15);

        // Both spinners accept 0 to 100 in steps of 1 and start at 0; an instance count of 0 is
        // rejected by mandatoryFieldsMustBeSet.
        fldNumOfInstances = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        fldNumToStart = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
        fldIsConfigServer = new JCheckBox();

        // Changing the instance count clamps the number to start, and choosing a type updates the
        // config-server checkbox.
        fldNumOfInstances.addChangeListener(e -> numToStartMustBeLessThanNumOfInstances());
        fldType.addActionListener(e -> checkboxMustBeEnabledOnlyForSignBase());
        fldNumOfInstances.addChangeListener(e -> mandatoryFieldsMustBeSet());
        fldType.addActionListener(e -> mandatoryFieldsMustBeSet());
        DocumentListener mandatoryCheck = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                mandatoryFieldsMustBeSet();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                mandatoryFieldsMustBeSet();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                mandatoryFieldsMustBeSet();
            }
        };
        // One listener checks every edit of prefix or name, so Ok is enabled or disabled as each
        // key is typed.
        fldPrefix.getDocument().addDocumentListener(mandatoryCheck);
        fldName.getDocument().addDocumentListener(mandatoryCheck);
        fldNumOfInstances.addChangeListener(e -> mandatoryFieldsMustBeSet());
        fldNumToStart.addChangeListener(e -> mandatoryFieldsMustBeSet());

        panel.addLine(labelInstanceType, fldType);
        panel.nextLine();
        panel.addLine(labelInstancePrefix, (fldPrefix));
        panel.nextLine();
        panel.addLine(labelDescriptiveName, (fldName));
        panel.nextLine();
        panel.addHalf(labelNumberOfInstances, (fldNumOfInstances));
        panel.addHalf(labelNumberToStart, (fldNumToStart));
        panel.nextLine();
        panel.addLine(labelIsConfigServer, (fldIsConfigServer));
        panel.nextLine();

        panel.nextLine();
        panel.addLine(buildButtonsPanel());

        return panel;
    }

    private void mandatoryFieldsMustBeSet() {
        // Save is allowed only when the type and prefix are non-empty, none of type, prefix and
        // name contains ';', and there is at least one instance.
        var ok = fldType.getSelectedItem().toString().length() > 0
                && !fldType.getSelectedItem().toString().contains(";")
                && fldPrefix.getText().toString().length() > 0
                && !fldPrefix.getText().contains(";")
                && !fldName.getText().contains(";")
                && Integer.parseInt(fldNumOfInstances.getValue().toString()) > 0;
        // Example: 3 to start with 2 instances gives false; 2 to start with 2 instances gives
        // true.
        var numSetCorrectly = getValue(fldNumToStart).compareTo(getValue(fldNumOfInstances)) <= 0; // numToStart <= numOfInstances

        // Ok is enabled only when both checks pass; this runs for every change to any field.
        btnSave.setEnabled(ok & numSetCorrectly);
    }

    private Integer getValue(JSpinner spinner) {
        // The cast holds because both models were built with int values.
        return (Integer) ((SpinnerNumberModel) spinner.getModel()).getNumber();
    }

    /**
     * Lowers the number-to-start maximum to the instance count and pulls the current value down if
     * it is above it. Example: going from 5 to 3 instances with 4 to start sets the maximum to 3
     * and the value to 3. Raising the instance count only raises the maximum.
     */
    private void numToStartMustBeLessThanNumOfInstances() {
        var model = (SpinnerNumberModel) fldNumToStart.getModel();
        Integer instNum = (Integer) ((SpinnerNumberModel) fldNumOfInstances.getModel()).getNumber();
        Integer currValue = (Integer) model.getNumber();
        model.setMaximum(instNum);

        if (currValue.compareTo(instNum) > 0) { // currValue > instNum
            fldNumToStart.setValue(instNum);
        }

    }

    /**
     * Any other type unticks and disables the config-server checkbox, so "C" can be saved only for
     * that type.
     */
    private void checkboxMustBeEnabledOnlyForSignBase() {
        var selectedItem = (String) fldType.getSelectedItem();
        boolean isSignBase = false;
        try {
            isSignBase = selectedItem.equals(sbInstanceType);
        } catch (IllegalArgumentException e) {
        }
        if (!isSignBase) {
            fldIsConfigServer.setSelected(false);
        }
        fldIsConfigServer.setEnabled(isSignBase);
    }

    /**
     * Fields are set in order, and an entry with fewer than six parts stops at the first missing
     * one, leaving the remaining fields at their defaults. For example "A;C;p" sets type, flag and
     * prefix only. An empty string sets the type to "" and stops. Because the fields fire their
     * listeners, this must run after buildDetailsPanel has created btnSave.
     */
    private void parse(String s) {
        if (s == null) {
            return;
        }
        var vals = s.split(";");
        try {
            fldType.setSelectedItem(vals[0]);
            fldIsConfigServer.setSelected(vals[1].equals("C"));
            fldPrefix.setText(vals[2]);
            fldNumOfInstances.setValue(Integer.valueOf(vals[3]));
            fldNumToStart.setValue(Integer.valueOf(vals[4]));
            fldName.setText(vals[5]);

        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Example: type "X", checkbox ticked, prefix "p", 2 instances, 1 to start, name "n" gives
     * "X;C;p;2;1;n", the layout that parse reads back.
     */
    private String getTopographyElement() {
        return String.join(";",
                fldType.getSelectedItem().toString(),
                fldIsConfigServer.isSelected() ? "C" : "N",
                fldPrefix.getText(),
                fldNumOfInstances.getValue().toString(),
                fldNumToStart.getValue().toString(),
                fldName.getText());
    }

    public TopographyComponentPanel(String s) {
        // Stored before the dialog is shown, so cancelling returns the entry unchanged.
        topographyElement = s;
        this.add(buildDetailsPanel());
        parse(s);
        this.setPreferredSize(new Dimension(470, 170));

    }

    public TopographyComponentPanel() {
        // An empty entry is what makes openPanel use the Add title.
        this("");
    }

    private JPanel buildButtonsPanel() {
        var panel = new JPanel();
        var layout = new GridLayout(1, 3);
        layout.setHgap(5);

        panel.setLayout(layout);

        btnSave = ButtonFactory.getButton("Ok");
        var btnClose = ButtonFactory.getButton("Cancel");
        var btnHelp = ButtonFactory.getButton("Help");

        // The entry is rebuilt before the dialog is hidden, so openPanel returns the edited string
        // only after Ok.
        java.awt.event.ActionListener saveAction =
                e -> {
                    topographyElement = getTopographyElement();
                    close();
                };
        java.awt.event.ActionListener closeAction =
                e -> close();

        btnSave.addActionListener(saveAction);
        btnClose.addActionListener(closeAction);
        SP_Help.registerHelp(ResourceCache.get().getProperty("ParamAdmin.Help.Topic", "SignBase"), btnHelp);

        // Enter and Escape are bound for the whole window, so they act like Ok and Cancel wherever
        // the focus is.
        btnSave.registerKeyboardAction(saveAction, "OkButton",
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
                WHEN_IN_FOCUSED_WINDOW);
        btnClose.registerKeyboardAction(e -> close(), "CancelButton",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                WHEN_IN_FOCUSED_WINDOW);

        panel.add(btnSave);
        panel.add(btnClose);
        panel.add(btnHelp);

        return panel;
    }

    /**
     * Only hides the window; for the modal dialog this lets setVisible(true) in openPanel return.
     */
    private void close() {
        SwingUtilities.windowForComponent(this).setVisible(false);
    }

    public static String openPanel(Window frame, String topographyElement) {
        var dialog = new JDialog(frame);

        String editStr = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Edit", "language");
        String addStr = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Add", "language");

        // An empty entry opens the dialog in add mode; any other entry opens it in edit mode.
        String title = topographyElement.length() == 0 ? addStr : editStr;
        dialog.setTitle(title);
        var panel = new TopographyComponentPanel(topographyElement);

        dialog.add(panel);

        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        // Blocks until close() hides the modal dialog, so the next line reads the value after
        // editing.
        dialog.setVisible(true);

        return panel.topographyElement;
    }

    /**
     * Lays out rows on a four-column GridBag grid, moving one shared constraints object as a
     * cursor. A full line puts the label in column 0 and the component across columns 1 to 3. Two
     * halves fill a row as label, component, label, component.
     */
    private class DetailsPanel extends JPanel {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();


        public DetailsPanel() {
            layout = new GridBagLayout();
            constraints = new GridBagConstraints();

            setLayout(layout);

            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(2, 2, 2, 2);

            constraints.gridy = 0;
            constraints.gridx = 0;
            constraints.gridheight = 1;
            constraints.gridwidth = 1;
            constraints.anchor = GridBagConstraints.WEST;


        }

        public void addLine(Component comp) {
            constraints.gridx = 0;
            // A line without a label spans all four columns, as used for the button row.
            constraints.gridwidth = 4;
            addComponent(comp);
        }

        public void addLine(String lbText, Component comp) {
            constraints.gridx = 0;
            addLabel(lbText);
            constraints.gridx = 1;
            constraints.gridwidth = 3;
            addComponent(comp);
        }

        /**
         * Example: after nextLine, gridx is 0; the first half puts its label at 0 and its
         * component at 1, leaving gridx at 2; the second half uses columns 2 and 3.
         */
        public void addHalf(String lbText, Component comp) {
            addLabel(lbText);
            constraints.gridx++;
            constraints.gridwidth = 1;
            addComponent(comp);
            constraints.gridx++;
        }

        private void addLabel(String lbText) {
            constraints.gridwidth = 1;
            // Labels are right-aligned next to their component; addComponent then sets left
            // alignment for the component.
            constraints.anchor = GridBagConstraints.LINE_END;
            this.add(new JLabel(lbText), constraints);
        }

        private void addComponent(Component comp) {
            constraints.anchor = GridBagConstraints.LINE_START;
            this.add(comp, constraints);
        }

        /**
         * Moves to the first column of the next row; the add methods rely on this to reset gridx.
         */
        public void nextLine() {
            constraints.gridy++;
            constraints.gridx = 0;
        }
    }
}
