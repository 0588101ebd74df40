/*
 * Swing panel that edits one rule condition: the variable it tests, the operator, and the
 * comparison values, which may be plain values, named constants or other variables. setData loads
 * a condition into the widgets with the working flag set, so the change events raised while they
 * are filled are ignored. After that, each user edit in a combo box, checkbox or text field passes
 * through actionPerformed or the document callbacks into updateCondition. updateCondition builds a
 * clone from whichever value card the CardLayout shows, records the variables, constants and
 * queues it uses, and applies it through a CRS_UpdateElementAction only when the values are valid
 * and differ from the original. The constructor builds all widgets; addListeners must be called
 * separately, and setData must run before any event arrives because the handlers read condition,
 * displayVariables and sortedQueues.
 */
package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Constant;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_IComparableElement.COMPARABLE_TYPE;
import de.norrolio.adminclient.crs.businessmodel.CRS_IndicatorTypeConfig;
import de.norrolio.adminclient.crs.businessmodel.CRS_InterimResultVariable;
import de.norrolio.adminclient.crs.businessmodel.CRS_LimitedVariableDocument;
import de.norrolio.adminclient.crs.businessmodel.CRS_Queue;
import de.norrolio.adminclient.crs.businessmodel.CRS_RiskIndicator;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.businessmodel.CRS_Variable;
import de.norrolio.adminclient.crs.businessmodel.CRS_VariableAssociation;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_QueueSorter;
import de.norrolio.adminclient.crs.gui.actions.CRS_UpdateElementAction;
import de.norrolio.signplus.client.utils.Association;
import de.norrolio.signplus.client.utils.jext.ExtendedComboBox;
import de.norrolio.signplus.client.utils.jext.ExtendedTextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Acts as its own listener: ActionListener for the variable and operation combos, both checkboxes
 * and the three value combo boxes, DocumentListener for the three text fields. No registration
 * happens until addListeners is called.
 */
public class CRS_ConditionPanel extends JPanel
  implements DocumentListener, ActionListener
{
  /**
   * Supplies the property texts through ph, the current rules data, the workspace's operator
   * configs per variable type, and the rules pane that is restyled after each update.
   */
  private CRS_Editor editor = null;
  /**
   * Re-entrancy guard. While true, actionPerformed returns at once and valueChanged skips
   * updateCondition, so the events raised when code refills combo boxes or sets text do not write
   * a half-built state back into the condition.
   */
  private boolean working = false;
  private ExtendedComboBox cbVariables = null;
  private ExtendedComboBox cbOperation = null;
  private JCheckBox chkUseConstant = null;
  private JCheckBox chkUseVariable = null;
  /**
   * Hosts the five value cards under a CardLayout; the card on show decides, through isVisible,
   * which widgets updateCondition reads.
   */
  private JPanel valuePanel = null;
  private JPanel dataPanel = null;
  private SingleCbPanel singleCbPanel = null;
  private DoubleCbPanel doubleCbPanel = null;
  private SingleTxtPanel singleTxtPanel = null;
  private DoubleTxtPanel doubleTxtPanel = null;
  private JPanel emptyPanel = null;
  /**
   * Shows the invalid-range message. It is created inside getDataPanel, so setData depends on the
   * layout having been built first.
   */
  private JLabel messageLabel = null;
  private CardLayout valueCardLayout = null;
  /**
   * The condition being edited. User input never changes it field by field: updateCondition edits
   * a clone and hands both to the update action. Only setData's indicator type update and the
   * rangeMin reset in actionPerformed write to it directly.
   */
  private CRS_Condition condition = null;
  /**
   * May be null; when set, every reference to the same rule block is restyled after an update.
   */
  private CRS_RuleBlockReference ruleBlockReference = null;
  /**
   * Selected risk indicators followed by all interim result variables, rebuilt on each setData
   * call. Serves as the variable combo's model, as the model for variable comparisons and as the
   * lookup list of getDisplayVariable.
   */
  private List<CRS_VariableAssociation> displayVariables = null;
  /**
   * Shared by the first text field of both the single and the double text card, so text set in one
   * card also shows in the other; document2 belongs only to the double card's second field.
   */
  private CRS_LimitedVariableDocument document1 = null;
  private CRS_LimitedVariableDocument document2 = null;
  /**
   * Card names used with valueCardLayout.show; each must match the name the card was added under
   * in getValuePanel.
   */
  private static final String KEY_VALUE_SINGLE_CB = "singleCb";
  private static final String KEY_VALUE_DOUBLE_CB = "doubleCb";
  private static final String KEY_VALUE_SINGLE_TEXT = "singleTxt";
  private static final String KEY_VALUE_DOUBLE_TEXT = "doubleTxt";
  private static final String KEY_VALUE_EMPTY = "empty";
  /**
   * Column count for every value text field.
   */
  private static final int TEXT_FIELD_SIZE = 15;
  /**
   * Model for boolean variables; the chosen string is stored as the range value unchanged.
   */
  private static final String[] cbBoolean = { "true", "false" };
  /**
   * All queues under the "ALL" key, sorted by CRS_QueueSorter in setData. updateCondition and the
   * operation handler look queue numbers up in it, so it must be filled before they run.
   */
  private List<CRS_Queue> sortedQueues = null;
  /**
   * Operator last chosen for a non-queue variable. When the variable combo changes, this operator
   * stays selected if the new variable's operator list contains it; it is set to null for queue
   * variables.
   */
  private CRS_IndicatorTypeConfig selectedOperator = null;
  /**
   * Padding appended to the longest operator label to form the operation combo's prototype, so the
   * widest entry fits with room to spare.
   */
  private static final String CB_ENTRY_SUFFIX = "   ";

  /**
   * Creates both documents before the layout, because the text field getters called while building
   * the value panel install document1 and document2; in the other order the fields would be given
   * null. Listeners are not attached here.
   */
  public CRS_ConditionPanel(CRS_Editor editor)
  {
	this.editor = editor;
    document1 = new CRS_LimitedVariableDocument();
    document2 = new CRS_LimitedVariableDocument();
    
    initializeLayout();
  }
  
  private void initializeLayout()
  {
    // The form sits in the north region of a BorderLayout, so it keeps its preferred height
    // instead of stretching with the panel.
    this.setLayout(new BorderLayout());
    this.add(getDataPanel(), BorderLayout.NORTH);
  }

  /**
   * Builds the form once on a GridBagLayout: row 0 holds the three captions, row 1 the variable
   * and operation combos with the value panel beside them, rows 2 and 3 the two checkboxes, row 4
   * the message label. A single constraints object is reused, so every field changed for one cell
   * must be reset for the next.
   */
  private JPanel getDataPanel()
  {
    if (dataPanel == null)
    {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      dataPanel = new JPanel(layout);

      dataPanel.setBorder(
        BorderFactory.createTitledBorder(editor.ph.getProperty("CRS_ConditionPanel.Border.Label", null)));

      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.anchor = GridBagConstraints.NORTHWEST;
      constraints.insets = new Insets(5, 5, 5, 5);

      JLabel label = new JLabel(editor.ph.getProperty("CRS_ConditionPanel.RiskIndicator.Label", null));
      layout.setConstraints(label, constraints);
      dataPanel.add(label);

      constraints.gridx = 1;

      label = new JLabel(editor.ph.getProperty("CRS_ConditionPanel.Operation.Label", null));
      layout.setConstraints(label, constraints);
      dataPanel.add(label);

      constraints.gridx = 2;

      label = new JLabel(editor.ph.getProperty("CRS_ConditionPanel.Value.Label", null));
      layout.setConstraints(label, constraints);
      dataPanel.add(label);

      constraints.gridx = 0;
      constraints.gridy = 1;

      layout.setConstraints(getCbVariables(), constraints);
      dataPanel.add(getCbVariables());

      constraints.gridx = 1;

      layout.setConstraints(getCbOperation(), constraints);
      dataPanel.add(getCbOperation());

      constraints.gridx = 2;
      constraints.gridheight = 2; // Span the following two rows
      // weightx 1.0 makes the value column take all spare width; the rows below reset it to 0.
      constraints.weightx = 1.0;

      layout.setConstraints(getValuePanel(), constraints);
      dataPanel.add(getValuePanel());

      // The checkboxes span the two left columns under the combos. gridheight goes back to 1
      // because the constraints object still carries the value panel's two-row span.
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.gridheight = 1;
      constraints.gridwidth = 2;
      constraints.weighty = 1.0;
      constraints.weightx = 0.0;

      layout.setConstraints(getChkUseConstant(), constraints);
      dataPanel.add(getChkUseConstant());

      constraints.gridx = 0;
      constraints.gridy = 3;
      constraints.gridheight = 1;
      constraints.gridwidth = 2;
      constraints.weighty = 1.0;
      constraints.weightx = 0.0;

      layout.setConstraints(getChkUseVariable(), constraints);
      dataPanel.add(getChkUseVariable());

      // The message label spans all three columns at the bottom; weighty drops to 0 so extra
      // height goes to the checkbox rows instead.
      constraints.gridx = 0;
      constraints.gridy = 4;
      constraints.gridheight = 1;
      constraints.gridwidth = 3;
      constraints.weighty = 0.0;
      constraints.weightx = 0.0;

      messageLabel = new JLabel();

      layout.setConstraints(messageLabel, constraints);
      dataPanel.add(messageLabel);
    }

    return dataPanel;
  }

  /**
   * Creates the five cards once and registers each under its KEY_VALUE name. The inner panels
   * create their widgets lazily through their getters, and addListeners uses those panel fields,
   * so this must have run first, which the constructor guarantees.
   */
  private JPanel getValuePanel()
  {
    if (valuePanel == null)
    {
      valueCardLayout = new CardLayout();
      valuePanel = new JPanel(valueCardLayout);

      // Single combobox panel
      singleCbPanel = new SingleCbPanel();
      singleCbPanel.setLayout(new BorderLayout());
      singleCbPanel.add(singleCbPanel.getCbValue1(), BorderLayout.NORTH);

      valuePanel.add(KEY_VALUE_SINGLE_CB, singleCbPanel);

      // Double combobox panel
      doubleCbPanel = new DoubleCbPanel();
      doubleCbPanel.setLayout(new BorderLayout());
      doubleCbPanel.add(doubleCbPanel.getCbValue1(), BorderLayout.NORTH);
      doubleCbPanel.add(doubleCbPanel.getCbValue2(), BorderLayout.SOUTH);

      valuePanel.add(KEY_VALUE_DOUBLE_CB, doubleCbPanel);

      // Single textfield panel
      singleTxtPanel = new SingleTxtPanel();
      singleTxtPanel.setLayout(new BorderLayout());
      singleTxtPanel.add(singleTxtPanel.getTxtValue1(), BorderLayout.NORTH);

      valuePanel.add(KEY_VALUE_SINGLE_TEXT, singleTxtPanel);

      // Double textfield panel
      doubleTxtPanel = new DoubleTxtPanel();
      doubleTxtPanel.setLayout(new BorderLayout());
      doubleTxtPanel.add(doubleTxtPanel.getTxtValue1(), BorderLayout.NORTH);
      doubleTxtPanel.add(doubleTxtPanel.getTxtValue2(), BorderLayout.SOUTH);

      valuePanel.add(KEY_VALUE_DOUBLE_TEXT, doubleTxtPanel);

      // Empty panel
      emptyPanel = new JPanel();

      valuePanel.add(KEY_VALUE_EMPTY, emptyPanel);
    }

    return valuePanel;
  }

  /**
   * Attaches this panel to every input. Swing keeps duplicate registrations, so calling it twice
   * without removeListeners in between delivers each event twice. The first text fields of both
   * text cards share document1, so two of the document registrations land on the same document and
   * an edit there reaches valueChanged twice.
   */
  public void addListeners()
  {
    getCbVariables().addActionListener(this);
    getCbOperation().addActionListener(this);
    getChkUseConstant().addActionListener(this);
    getChkUseVariable().addActionListener(this);
    singleCbPanel.getCbValue1().addActionListener(this);
    doubleCbPanel.getCbValue1().addActionListener(this);
    doubleCbPanel.getCbValue2().addActionListener(this);
    singleTxtPanel.getTxtValue1().getDocument().addDocumentListener(this);
    doubleTxtPanel.getTxtValue1().getDocument().addDocumentListener(this);
    doubleTxtPanel.getTxtValue2().getDocument().addDocumentListener(this);
  }

  /**
   * Mirror of addListeners; each registration made there has to be removed here, or the leftover
   * one keeps calling this panel.
   */
  public void removeListeners()
  {
    getCbVariables().removeActionListener(this);
    getCbOperation().removeActionListener(this);
    getChkUseConstant().removeActionListener(this);
    getChkUseVariable().removeActionListener(this);
    singleCbPanel.getCbValue1().removeActionListener(this);
    doubleCbPanel.getCbValue1().removeActionListener(this);
    doubleCbPanel.getCbValue2().removeActionListener(this);
    singleTxtPanel.getTxtValue1().getDocument().removeDocumentListener(this);
    doubleTxtPanel.getTxtValue1().getDocument().removeDocumentListener(this);
    doubleTxtPanel.getTxtValue2().getDocument().removeDocumentListener(this);
  }
  
  /**
   * CRS_ConditionPanel::getConstantByName
   * 
   * Retrieves a constant for the given name out of a passed list of constants.
   * @param name The constant's name to get the constant for
   * @param constants the list of constants to use for finding the constant
   * @return The CRS_Constant matching the given name
   */
  private CRS_Constant getConstantByName(String name, List<CRS_Constant> constants)
  {
    CRS_Constant result = null;
    
    // Linear, case-insensitive scan returning the first match, or null when nothing matches, which
    // includes a null name because equalsIgnoreCase(null) is false.
    for (int i = 0; i < constants.size(); i++)
    {
      CRS_Constant constant = constants.get(i);
      
      if (constant.getName().equalsIgnoreCase(name))
      {
        result = constant;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * CRS_ConditionPanel::getConstantNames
   * 
   * Returns the names of all available ruleset constants via a ruleset data instance.
   * 
   * @return All constant names of the current ruleset.
   */
  private List<String> getConstantNames()
  {
    List<String> constantNames = new ArrayList<String>();
    List<CRS_Constant> constants = editor.getCurrentRulesData().getConstants();
    
    // Names keep the order of the rules data's constant list; an empty result is what makes
    // setData disable the use-constant checkbox.
    for (int i = 0; i < constants.size(); i++)
      constantNames.add(constants.get(i).getName());
    
    return constantNames;
  }
  
  /**
   * Loads a condition into the widgets with working set throughout, so the action and document
   * events raised by its setModel, setSelectedItem and setText calls are ignored; both return
   * paths clear the flag. It fills displayVariables, sortedQueues and the combo models that the
   * handlers read, so it has to run before any user event.
   */
  public void setData(CRS_Condition currentCondition, CRS_RuleBlockReference reference)
  {
    working = true;
    // Clears a range message left over from the condition shown before.
    messageLabel.setText("");
    
    condition = currentCondition;
    ruleBlockReference = reference;

    // Default
    getCbVariables().setEnabled(true);
    getCbOperation().setEnabled(true);
    
    // Get variable for current condition (may be null)
    CRS_Variable variable = currentCondition.getVariable();

    // CHECKBOX "UseConstant" handling
    // Blocked for variables of type queue ('5')
    List<String> constantNames = getConstantNames();
    // Enabled when at least one constant exists and the variable is either not known yet or not a
    // queue variable; with three constants and a queue variable, for example, it stays disabled.
    if (constantNames.size() > 0 && (variable == null || 
        (variable != null && variable.getType() != CRS_Variable.TYPE_LASTQUEUE)))
      getChkUseConstant().setEnabled(true);
    else
      // When a queue variable is used or no constants are available
      getChkUseConstant().setEnabled(false);
    
    // The tick reflects the stored condition: set when either range element is a constant, even if
    // the other side has no element.
    if ((condition.getRangeMaxElement() != null &&
        condition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.CONSTANT) ||
        (condition.getRangeMinElement() != null &&
        condition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.CONSTANT))
      // Checks, if one of both elements is a constant
      getChkUseConstant().setSelected(true);
    else      
      getChkUseConstant().setSelected(false);

    // CHECKBOX "UseVariable" handling
    // Blocked for variables of type queue ('5')
    List<CRS_RiskIndicator> riskIndicators = editor.getCurrentRulesData().getRiskIndicators();
    // Both lists are sorted in their natural order before conversion, so the combo lists
    // indicators and interim results each in that order.
    Collections.sort(riskIndicators);
    
    // Include interim result variables
    List<CRS_InterimResultVariable> results = editor.getCurrentRulesData().getInterimResultVariables();
    Collections.sort(results);
    
    // Risk indicators come first, then interim results, so the first entry is an indicator
    // whenever any indicator is selected.
    displayVariables = getDisplayVariables(riskIndicators, results);
    if (displayVariables.size() > 0 && (variable == null || 
        (variable != null && variable.getType() != CRS_Variable.TYPE_LASTQUEUE)))
      getChkUseVariable().setEnabled(true);
    else
      // When a queue variable is used or no variables are available
      getChkUseVariable().setEnabled(false);    
    
    // Ticked when either range element references a variable. Both checkboxes can be ticked at
    // once here if the two elements differ in kind.
    if ((condition.getRangeMaxElement() != null &&
        condition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.VARIABLE) ||
        (condition.getRangeMinElement() != null &&
        condition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.VARIABLE))
      // Checks, if one of both elements is a variable
      getChkUseVariable().setSelected(true);
    else      
      getChkUseVariable().setSelected(false);
     
    // Fill variables combobox
    getCbVariables().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
    // is there already a variable set for the current condition?
    if (variable != null)
      getCbVariables().setSelectedItem(getDisplayVariable(variable.getVariableId()));
    else
    {
      // Check if there are any variables in the list
      if (displayVariables.size() > 0)
      {
        // Select the first variable in the list
        getCbVariables().setSelectedIndex(0);
        
        // Get variable for first entry and use it as current variable
        CRS_VariableAssociation association = (CRS_VariableAssociation)getCbVariables().getSelectedItem();
        // The association's subtype decides which rules-data list holds the variable; its key is
        // the variable id.
        if (association.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR)
          variable = CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), (Integer)association.key);
        else
          variable = CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), (Integer)association.key);
      }
      else
      {
        // Empty variables list
        getCbVariables().setEnabled(false);
        // With nothing to select, both selectors are disabled and the empty card is shown. The
        // operation combo, sortedQueues and the value cards keep whatever they held before.
        getCbOperation().setEnabled(false);

        valueCardLayout.show(getValuePanel(), KEY_VALUE_EMPTY);
        
        // The early return has to clear working itself, or every later event would be ignored.
        working = false;
        return;
      }
    }

    // Fill operations combobox 
    ArrayList<CRS_IndicatorTypeConfig> matchedOperators = editor.workspace.getTypeConfigsByType(variable.getType());
    
    // Labels are collected in the order of the type's configs, so a combo index equals the
    // config's index in matchedOperators, which actionPerformed relies on when it reselects with
    // indexOf.
    Object[] operatorLabels = new Object[matchedOperators.size()];
    CRS_IndicatorTypeConfig selectedOperation = null;

    // No break: when several configs match the stored range values and explicit flag, the last one
    // in list order wins. That match then replaces the condition's indicator type directly,
    // outside any update action, but only when the condition already has a type.
    for (int i = 0; i < matchedOperators.size(); i++)
    {
      CRS_IndicatorTypeConfig config = matchedOperators.get(i);
      operatorLabels[i] = config.getLabel();
      if (CRS_Helper.operatorMatches(config, variable.getType(), condition.getRangeMin(), 
          condition.getRangeMax(), condition.isExplicit()))
        selectedOperation = config;
    }
    
    // Update the indicator type to the operator matching the current range values
    if (condition.getIndicatorType() != null && 
        selectedOperation != condition.getIndicatorType() &&
        selectedOperation != null)
      condition.setIndicatorType(selectedOperation);
    
    getCbOperation().setModel(new DefaultComboBoxModel<Object>(operatorLabels));
    // The prototype sizes the combo to the longest label plus three spaces; labels "<", "n/a" and
    // "available" give "available   ".
    getCbOperation().setPrototypeDisplayValue(getLargestOperatorEntry(operatorLabels)+CB_ENTRY_SUFFIX);
    
    // Queue variables never keep a selectedOperator. Otherwise a matched operator is selected and
    // remembered; with no match the combo shows the model's first label and selectedOperator keeps
    // its earlier value.
    if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
      selectedOperator = null;
    else if (selectedOperation != null)
    {
      getCbOperation().setSelectedItem(selectedOperation.getLabel());
      selectedOperator = selectedOperation;
    }
    
    // Get the sorted list of queues
    sortedQueues = (List<CRS_Queue>)editor.workspace.getCurrentRulesData().getQueues().get("ALL");
    Collections.sort(sortedQueues, new CRS_QueueSorter());
    
    // Fall back to the condition's indicator type if no operator matched
    if (selectedOperation == null)
      selectedOperation = condition.getIndicatorType();
    
    // A condition without a variable is shown with the variable selected above
    CRS_Condition displayCondition = currentCondition;
    // The value card needs a variable for the range checks and documents, so a clone gets the
    // variable chosen above while the real condition stays without one until updateCondition runs.
    if (displayCondition.getVariable() == null)
    {
      displayCondition = (CRS_Condition)currentCondition.clone();
      displayCondition.setVariable(variable);
    }
    
    // Texts set inside raise document events that are dropped, because working is still true.
    processValuePanel(selectedOperation, displayCondition, constantNames, variable.getType());

    // Reloads the panel's UI delegate from the current look and feel after the widgets were
    // refilled.
    this.updateUI();
    working = false;
  }

  /**
   * Chooses and fills the value card for a condition: queue variables first, then by which of the
   * operator's two display fields are used. Comparison elements go into combo boxes, plain values
   * into text fields, or into the true/false combo for booleans. Plain text is checked with the
   * variable's isValidRange, and a failure only writes the allowed range into the message label.
   * The operator is read by every branch except the queue one.
   */
  private void processValuePanel(CRS_IndicatorTypeConfig operator, CRS_Condition currentCondition, 
      List<String> constantNames, char type)
  {
    boolean validRange = true;
    String rangeMin, rangeMax;    
    
    // Variables of type queue are shown in a queue combo box
    if (type == '5')
    {
      // Checks, if the min element is set
      if (currentCondition.getRangeMinElement() != null)
      {
        // Handling for first comboBox
        if (currentCondition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.CONSTANT)
        {
          // A constant is selected here by the element's comparable id, while the one-field branch
          // below selects by name; a non-editable combo ignores a selection that equals none of
          // its constant names.
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          singleCbPanel.getCbValue1().setSelectedItem(currentCondition.getRangeMinElement().getComparableId());
        }
        else if (currentCondition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.VARIABLE)
        {
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          // Variable comparisons keep the variable id as the comparable id string; Integer.valueOf
          // turns it back into the combo key.
          singleCbPanel.getCbValue1().setSelectedItem(getDisplayVariable(Integer.valueOf(currentCondition.getRangeMinElement().getComparableId())));
        }
        
        valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);        
      }
      else
      {
        // Fill value combobox for first comboBox
        singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(sortedQueues.toArray()));
        // Only a plain queue number is looked up: empty, "n/a", and values starting with "@" or
        // "$" (the prefixes updateCondition writes for constant and variable references) leave the
        // combo on its first queue. The field condition is read here; setData set it to the
        // condition being displayed.
        if (!condition.getRangeMin().equalsIgnoreCase("") && 
            !condition.getRangeMin().equalsIgnoreCase("n/a") &&
            !condition.getRangeMin().startsWith("@") && !condition.getRangeMin().startsWith("$"))
        {          
          CRS_Queue queue = CRS_Helper.getQueueByNumber(Integer.valueOf(condition.getRangeMin()), sortedQueues);
          singleCbPanel.getCbValue1().setSelectedItem(queue);
        }
      }
      valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);    
    }
    else if (operator.isDisplayField1Used() && operator.isDisplayField2Used())
    {
      // Checks, if both elements are set
      if (!(currentCondition.getRangeMaxElement() != null && 
          currentCondition.getRangeMinElement() != null))
      {
        // Reached unless both range elements are set, so a condition with only one element still
        // gets two text fields. Each document is given the variable before its text is set.
        document1.setVariable(currentCondition.getVariable());
        document2.setVariable(currentCondition.getVariable());
        
        doubleTxtPanel.getTxtValue1().setText(currentCondition.getRangeMin());
        validRange = currentCondition.getVariable().isValidRange(currentCondition.getRangeMin());
        doubleTxtPanel.getTxtValue2().setText(currentCondition.getRangeMax());
        // validRange ends false if either bound fails isValidRange; both texts are still shown so
        // the user can correct them.
        validRange = validRange && currentCondition.getVariable().isValidRange(currentCondition.getRangeMax());
        
        valueCardLayout.show(getValuePanel(), KEY_VALUE_DOUBLE_TEXT);
      }
      else
      {
        // The max element's type decides what both combos list, so a constant max lists constant
        // names in the min combo too.
        if (currentCondition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.CONSTANT)
        {
          // Handling for first comboBox
          doubleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          doubleCbPanel.getCbValue1().setSelectedItem(currentCondition.getRangeMinElement().getComparableId());
          // Handling for second comboBox
          doubleCbPanel.getCbValue2().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          doubleCbPanel.getCbValue2().setSelectedItem(currentCondition.getRangeMaxElement().getComparableId()); 
        }
        else if (currentCondition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.VARIABLE)
        {
          // Handling for first comboBox
          doubleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          doubleCbPanel.getCbValue1().setSelectedItem(getDisplayVariable(Integer.valueOf(currentCondition.getRangeMinElement().getComparableId())));
          // Handling for second comboBox
          doubleCbPanel.getCbValue2().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          doubleCbPanel.getCbValue2().setSelectedItem(getDisplayVariable(Integer.valueOf(currentCondition.getRangeMaxElement().getComparableId())));  
        }
        
        valueCardLayout.show(getValuePanel(), KEY_VALUE_DOUBLE_CB);
      }
    }
    else if (operator.isDisplayField1Used() && !operator.isDisplayField2Used())
    {
      // Checks, if the min element is set
      if (currentCondition.getRangeMinElement() != null)
      {
        // Handling for first comboBox
        if (currentCondition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.CONSTANT)
        {
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          // Selected by the constant's name; a name missing from the list leaves the new model's
          // first entry selected.
          singleCbPanel.getCbValue1().setSelectedItem(currentCondition.getRangeMinElement().getName());
        }
        else if (currentCondition.getRangeMinElement().getComparableType() == COMPARABLE_TYPE.VARIABLE)
        {
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          singleCbPanel.getCbValue1().setSelectedItem(getDisplayVariable(Integer.valueOf(currentCondition.getRangeMinElement().getComparableId())));
        }
        
        valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);        
      }
      else
        // Boolean variables use a true/false combo box
        if (currentCondition.getVariable().getType() == CRS_Variable.TYPE_BOOLEAN)
        {
          // Fill value combobox
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(cbBoolean));
          // Select the stored value
          singleCbPanel.getCbValue1().setSelectedItem(currentCondition.getRangeMin());
          
          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else
        {
          // Setting values for non-variable type cases will be done here
          document1.setVariable(currentCondition.getVariable());

          // For operators showing only the first display field the text shows rangeMin;
          // updateCondition later copies whatever is typed into min or max according to the
          // operator's range flags.
          singleTxtPanel.getTxtValue1().setText(currentCondition.getRangeMin());
          validRange = currentCondition.getVariable().isValidRange(currentCondition.getRangeMin());

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_TEXT);
        }
    }
    else if (!operator.isDisplayField1Used() && !operator.isDisplayField2Used())
      valueCardLayout.show(getValuePanel(), KEY_VALUE_EMPTY);
    else if (!operator.isDisplayField1Used() && operator.isDisplayField2Used())
    {
      // Checks, if the max element is set
      if (currentCondition.getRangeMaxElement() != null)
      {
        // Handling for first comboBox
        if (currentCondition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.CONSTANT)
        {
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          // Operators showing only the second display field edit the max side, so its element and
          // value are used here, in the same single card.
          singleCbPanel.getCbValue1().setSelectedItem(currentCondition.getRangeMaxElement().getName());
        }
        else if (currentCondition.getRangeMaxElement().getComparableType() == COMPARABLE_TYPE.VARIABLE)
        {
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          singleCbPanel.getCbValue1().setSelectedItem(getDisplayVariable(Integer.valueOf(currentCondition.getRangeMaxElement().getComparableId())));
        }
        
        valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
      }
      else
      {
        // Setting values for non-variable type cases will be done here
        document1.setVariable(currentCondition.getVariable());

        // rangeMax, not rangeMin, is shown for this kind of operator.
        singleTxtPanel.getTxtValue1().setText(currentCondition.getRangeMax());
        validRange = currentCondition.getVariable().isValidRange(currentCondition.getRangeMax());

        valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_TEXT);
      }
    }
    
    // The message takes range A when the type code is '1' and range B for every other type; the
    // array fills the format's first argument with the low bound and its second with the high
    // bound.
    if (!validRange)
    {
      // Display error message    
      rangeMin = null;
      rangeMax = null;
      if (type == '1')
      {
        rangeMin = String.valueOf(currentCondition.getVariable().getRangeALow());
        rangeMax = String.valueOf(currentCondition.getVariable().getRangeAHigh());
      }
      else          
      {
        rangeMin = String.valueOf(currentCondition.getVariable().getRangeBLow());
        rangeMax = String.valueOf(currentCondition.getVariable().getRangeBHigh());
      }
      
      messageLabel.setText(
          MessageFormat.format(editor.ph.getProperty("CRS_ConditionPanel.Message.InvalidRange", null),
          new String[] { rangeMin, rangeMax }));
    }        
  } 

  /**
   * Writes the widgets back as an update: a clone receives the selected variable, operator,
   * explicit flag and range values, and a CRS_UpdateElementAction holds the original, the clone
   * and the used-element changes. Needs setData to have run, a variable selected in the combo and
   * an operation label that matches one of that variable's configs.
   */
  private void updateCondition()
  {
    // The clone starts as a copy, so any field not overwritten below keeps the original value.
    CRS_Condition clone = (CRS_Condition)condition.clone();
    // Used elements are removed from and added to this action; the clone, not the condition, is
    // edited below, and the action runs only when the values are valid and changed.
    CRS_UpdateElementAction action = new CRS_UpdateElementAction(condition, null, clone, null);
    boolean validRange = true;
    String rangeMin, rangeMax;
    List<CRS_Constant> constants = editor.getCurrentRulesData().getConstants();
        
    // Get risk indicator and type config
    CRS_VariableAssociation association = (CRS_VariableAssociation)getCbVariables().getSelectedItem();
    CRS_IndicatorTypeConfig operator = null;
    CRS_Variable variable = null;
    if (association.getSubType()==CRS_Variable.SUBTYPE.RISK_INDICATOR)
      variable = CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), (Integer)association.key);
    else
      variable = CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(),(Integer)association.key);
    
    // ensure no condition operation is used later, if not appropriate
    if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
      selectedOperator = null;
    
    // reset used elements that should be updated to be removed
    if (clone.getVariable() != null)
      action.removeUsedElement(clone.getVariable().getId(), clone.getId());
    // setup new used elements for the updated condition
    clone.setVariable(variable);
    // The old variable's usage was dropped first, so reselecting the same variable removes and
    // re-adds the same pair.
    action.addUsedElement(variable.getId(), clone.getId());
    
    // Determine the selected operator
    ArrayList<CRS_IndicatorTypeConfig> matchedOperators = editor.workspace.getTypeConfigsByType(variable.getType());
    String selectedItem = (String)getCbOperation().getSelectedItem(); 
    // The first config whose label equals the combo text, ignoring case, becomes the clone's
    // indicator type and the operator whose range flags are used below.
    for (int i = 0; i < matchedOperators.size(); i++)
    {
      CRS_IndicatorTypeConfig config = (CRS_IndicatorTypeConfig)matchedOperators.get(i);
      if (config.getLabel().equalsIgnoreCase(selectedItem))
      {
        operator = config;
        clone.setIndicatorType(operator);
        // Only "<" and ">" are explicit
        if (config.getLabel().equalsIgnoreCase(">") || 
            config.getLabel().equalsIgnoreCase("<"))
          clone.setExplicit(true);
        else
          clone.setExplicit(false);

        break;
      }
    }
    
    // Release the queue used before if the variable is no longer a queue variable
    String minTmp = clone.getRangeMin();
    // minTmp keeps the previous rangeMin before it is cleared, because the queue a queue variable
    // used is known only through that stored number. Switching from a queue variable to another
    // type releases that queue; a stored "3" releases the queue numbered 3 in sortedQueues.
    if (variable.getType() != CRS_Variable.TYPE_LASTQUEUE && condition.getVariable() != null && 
        condition.getVariable().getType() == CRS_Variable.TYPE_LASTQUEUE)
    {
      CRS_Queue tempQueue = CRS_Helper.getQueueByNumber(Integer.valueOf(minTmp), sortedQueues);
      action.removeUsedElement(tempQueue.getId(), this.condition.getId());
    }   
        
    // Reset used elements that should be updated; the elements have to be removed
    if (clone.getRangeMinElement() != null)
      action.removeUsedElement(clone.getRangeMinElement().getId(), clone.getId());
    if (clone.getRangeMaxElement() != null)
      action.removeUsedElement(clone.getRangeMaxElement().getId(), clone.getId());

    // Ranges and elements are cleared so only what the visible card supplies ends up in the clone;
    // a side the operator does not use stays empty.
    clone.setRangeMin("");
    clone.setRangeMax("");
    clone.setRangeMinElement(null);
    clone.setRangeMaxElement(null);
    
    
    // Get selected values and format them
    if (singleTxtPanel.isVisible()) // single text panel
    {
      // CardLayout keeps only the shown card visible, so isVisible tells which card the user is
      // editing. The single text goes to each side the operator uses; with both range flags set,
      // min and max get the same text.
      rangeMin = singleTxtPanel.getTxtValue1().getText();
      validRange = clone.getVariable().isValidRange(rangeMin);
      if (operator.isRangeMinUsed())
        clone.setRangeMin(rangeMin);
      if (operator.isRangeMaxUsed())
        clone.setRangeMax(rangeMin);
    }
    else if (doubleTxtPanel.isVisible()) // double text panel
    {
      // Both texts are stored regardless of the operator's range flags, and validRange covers
      // both.
      rangeMin = doubleTxtPanel.getTxtValue1().getText();
      validRange = clone.getVariable().isValidRange(rangeMin);
      rangeMax = doubleTxtPanel.getTxtValue2().getText();
      validRange = validRange && clone.getVariable().isValidRange(rangeMax);
      clone.setRangeMin(doubleTxtPanel.getTxtValue1().getText());
      clone.setRangeMax(doubleTxtPanel.getTxtValue2().getText());
    }
    else if (singleCbPanel.isVisible()) // single combo box panel
    {
      // A constant reference is stored as "@" plus the constant's comparable id, with the constant
      // object kept as the range element; the one selection fills each side the operator uses.
      if (getChkUseConstant().isSelected()) // Using constants
      {
        if (operator.isRangeMinUsed())
        {
          clone.setRangeMinElement(getConstantByName((String)singleCbPanel.getCbValue1().getSelectedItem(), constants));
          clone.setRangeMin("@" + clone.getRangeMinElement().getComparableId());
        }
        if (operator.isRangeMaxUsed())
        {
          clone.setRangeMaxElement(getConstantByName((String)singleCbPanel.getCbValue1().getSelectedItem(), constants));
          clone.setRangeMax("@" + clone.getRangeMaxElement().getComparableId());
          }
      }
      else if (getChkUseVariable().isSelected())
      {
        // A variable reference is stored as "$" plus its comparable id; the element is resolved
        // from the rules data by the association's subtype and key.
        CRS_VariableAssociation selectedAssociation = (CRS_VariableAssociation)singleCbPanel.getCbValue1().getSelectedItem();
        if (operator.isRangeMinUsed())
        {
          if (selectedAssociation.getSubType()==CRS_Variable.SUBTYPE.RISK_INDICATOR)
            clone.setRangeMinElement(CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
                (Integer)selectedAssociation.key));
          else
            clone.setRangeMinElement(CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
                (Integer)selectedAssociation.key));
          
          clone.setRangeMin("$" + clone.getRangeMinElement().getComparableId());
        }
        if (operator.isRangeMaxUsed())
        {
          if (selectedAssociation.getSubType()==CRS_Variable.SUBTYPE.RISK_INDICATOR)
            clone.setRangeMaxElement(CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
                (Integer)selectedAssociation.key));
          else
            clone.setRangeMaxElement(CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
                (Integer)selectedAssociation.key));
          clone.setRangeMax("$" + clone.getRangeMaxElement().getComparableId());
          }
      }
      else // Using literal values
      {
        if (operator.isRangeMinUsed())
    {
        // For a queue variable the combo holds CRS_Queue objects: the queue stored before is
        // released unless minTmp is empty, "n/a" or a "@" reference, the newly chosen queue is
        // registered as used, and its number is stored as text.
        if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
        {
          // Remove used element with current queue number, we are now using a new one. This has to be done
          // if there already existed a not empty min entry
          if ((!minTmp.equalsIgnoreCase("")) && 
              !minTmp.equalsIgnoreCase("n/a") && 
              !minTmp.startsWith("@"))
          {
            CRS_Queue tempQueue = CRS_Helper.getQueueByNumber(Integer.valueOf(minTmp), sortedQueues);
            action.removeUsedElement(tempQueue.getId(), clone.getId());
          }

          CRS_Queue queue = (CRS_Queue)singleCbPanel.getCbValue1().getSelectedItem();
          // add new queue number to usedElements
          action.addUsedElement(queue.getId(), clone.getId());
          // Store queue number as rangeMin value
          clone.setRangeMin(String.valueOf(queue.getNumber()));
        }
        else
           clone.setRangeMin((String)singleCbPanel.getCbValue1().getSelectedItem());
    }
        if (operator.isRangeMaxUsed())
        {
          // The max side copies rangeMin, so an operator that uses max but not min stores the
          // empty string cleared above.
          if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
            // Mimic rangeMin as we are using a single combo-box
            clone.setRangeMax(clone.getRangeMin());
          else
            clone.setRangeMax((String)singleCbPanel.getCbValue1().getSelectedItem());
    }
      }
    }
    else if (doubleCbPanel.isVisible()) // double combo box panel
    {
      // Both sides always take one constant each, found by the names chosen in the two combos.
      if (getChkUseConstant().isSelected()) // Using constants
      {
        clone.setRangeMinElement(getConstantByName((String)doubleCbPanel.getCbValue1().getSelectedItem(), constants));
        clone.setRangeMin("@" + clone.getRangeMinElement().getComparableId());
        clone.setRangeMaxElement(getConstantByName((String)doubleCbPanel.getCbValue2().getSelectedItem(), constants));
        clone.setRangeMax("@" + clone.getRangeMaxElement().getComparableId());
      }
      else if (getChkUseVariable().isSelected() )
      {
        // Each combo is resolved on its own, so min and max may come from different variable
        // lists.
        CRS_VariableAssociation selectedAssociation = (CRS_VariableAssociation)doubleCbPanel.getCbValue1().getSelectedItem();
        if (selectedAssociation.getSubType()==CRS_Variable.SUBTYPE.RISK_INDICATOR)
          clone.setRangeMinElement(CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
              (Integer)selectedAssociation.key));
        else
          clone.setRangeMinElement(CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
              (Integer)selectedAssociation.key));
          
        clone.setRangeMin("$" + clone.getRangeMinElement().getComparableId());
        selectedAssociation = (CRS_VariableAssociation)doubleCbPanel.getCbValue2().getSelectedItem();
        if (selectedAssociation.getSubType()==CRS_Variable.SUBTYPE.RISK_INDICATOR)
          clone.setRangeMaxElement(CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
              (Integer)selectedAssociation.key));
        else
          clone.setRangeMaxElement(CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
              (Integer)selectedAssociation.key));
          
        clone.setRangeMax("$" + clone.getRangeMaxElement().getComparableId());
      }
      else // Using literal values
      {
        // Plain combos in the double card store their selected strings unchanged.
        clone.setRangeMin((String)doubleCbPanel.getCbValue1().getSelectedItem());
        clone.setRangeMax((String)doubleCbPanel.getCbValue2().getSelectedItem());
      }
    }
    else // empty panel
    {
      // With no value card, the operator label alone sets the ranges: "n/a" stores min "n/a" and
      // max "true", "available" stores min "n/a" and max "false", and any other label leaves both
      // empty.
      if (operator.getLabel().equalsIgnoreCase("n/a"))
      {
        clone.setRangeMin("n/a");
        clone.setRangeMax("true");
      }
      else if (operator.getLabel().equalsIgnoreCase("available"))
      {
        clone.setRangeMin("n/a");
        clone.setRangeMax("false");
      }
    }
    // add new used elements to reflect newly set ones
    if (clone.getRangeMinElement() != null)
      action.addUsedElement(clone.getRangeMinElement().getId(), clone.getId());
    if (clone.getRangeMaxElement() != null)
      action.addUsedElement(clone.getRangeMaxElement().getId(), clone.getId());    
    
    // An invalid clone is never applied, so through this action the condition can only receive a
    // processed flag of true.
    clone.setProcessed(validRange);
    if (validRange)
    {
      // compareWith decides whether anything changed; a valid but unchanged edit applies nothing
      // and leaves the message label as it was.
      if (!clone.compareWith(condition))
      {
        // Register the previous condition if it was not processed yet
        if (!condition.isProcessed())
          action.addProcessedElement(condition);
        
        // Only update values if condition changed and is valid
        action.actionPerformed(null);
        messageLabel.setText("");
      }
    }
    else
    {
      // Display error message    
      rangeMin = null;
      rangeMax = null;
      // Invalid input leaves the condition untouched; the label shows the allowed range, range A
      // for long variables and range B for all others.
      if (variable.getType() == CRS_Variable.TYPE_LONG)
      {
        rangeMin = String.valueOf(variable.getRangeALow());
        rangeMax = String.valueOf(variable.getRangeAHigh());
      }
      else          
      {
        rangeMin = String.valueOf(variable.getRangeBLow());
        rangeMax = String.valueOf(variable.getRangeBHigh());
      }
         
      messageLabel.setText(
          MessageFormat.format(editor.ph.getProperty("CRS_ConditionPanel.Message.InvalidRange", null),
          new String[] { rangeMin, rangeMax }));
    }
    
    // Styling is refreshed even when nothing was applied, so invalid and unchanged edits still
    // redraw the condition.
    editor.getRulesPane().updateStyle(condition, ruleBlockReference);
    
    // Do the same for all other occurencies
    if (ruleBlockReference != null)
    {
      // One rule block may be referenced at several places under the root; every reference whose
      // rule block is the same object, this one included, is collected and restyled.
      final List<CRS_RuleBlockReference> allOccurencies = new ArrayList<CRS_RuleBlockReference>();
      
      CRS_Helper.ApplyToAllOccurencies((element) ->
      {
        if (element instanceof CRS_RuleBlockReference && 
            (((CRS_RuleBlockReference)element).getRuleBlock() == ruleBlockReference.getRuleBlock()))
           allOccurencies.add((CRS_RuleBlockReference)element);
      }, ruleBlockReference.getRootElement());
      
      allOccurencies.forEach(ref -> editor.getRulesPane().updateStyle(condition, ref));
    }
    
    // A single refresh redraws the rules view after all style updates.
    editor.getRulesPane().refreshRulesUI();
  }

  /**
   * Shared by all three DocumentListener callbacks: each insertion, removal or attribute change in
   * a value field runs a full updateCondition unless working is set. Typing "12" into an empty
   * field runs it after "1" and again after "12".
   */
  public void valueChanged(DocumentEvent event)
  {
    if (!working)
      updateCondition();
  }

  public void insertUpdate(DocumentEvent event)
  {
    valueChanged(event);
  }

  public void removeUpdate(DocumentEvent event)
  {
    valueChanged(event);
  }

  public void changedUpdate(DocumentEvent event)
  {
    valueChanged(event);
  }

  private ExtendedComboBox getCbOperation()
  {
    if (cbOperation == null)
      cbOperation = new ExtendedComboBox();

    return cbOperation;
  }

  private ExtendedComboBox getCbVariables()
  {
    if (cbVariables == null)
      cbVariables = new ExtendedComboBox();

    return cbVariables;
  }

  private JCheckBox getChkUseConstant()
  {
    if (chkUseConstant == null)
      chkUseConstant = new JCheckBox(editor.ph.getProperty("CRS_ConditionPanel.UseConstant.Label", null));

    return chkUseConstant;
  }

  private JCheckBox getChkUseVariable()
  {
    if (chkUseVariable == null)
      chkUseVariable = new JCheckBox(editor.ph.getProperty("CRS_ConditionPanel.UseVariable.Label", null));

    return chkUseVariable;
  }

  /**
   * Finds the displayVariables entry whose key equals the boxed id. Returns null when the variable
   * is not in the list, for instance a risk indicator that is not selected, and
   * setSelectedItem(null) then leaves the combo with no selection.
   */
  private Association getDisplayVariable(int variableId)
  {
    Association result = null;
    Integer id = new Integer(variableId);
    
    for (int i = 0; i < displayVariables.size(); i++)
    {
      Association variable = (Association)displayVariables.get(i);
      if (variable.key.equals(id))
      {
        result = variable;
        break;
      }
    }
    
    return result;
  }
  
  /**
   * CRS_ConditionPanel.getDisplayVariables
   * 
   * Converts the selected risk indicators and all interim result variables to a joined list
   * of CRS_VariableAssociation objects.
   */
  private List<CRS_VariableAssociation> getDisplayVariables(List<CRS_RiskIndicator> indicators, 
      List<CRS_InterimResultVariable> results)
  {
    List<CRS_VariableAssociation> result = new ArrayList<CRS_VariableAssociation>();
    
    for (int i = 0; i < indicators.size(); i++)
    {
      CRS_RiskIndicator indicator = indicators.get(i);
      
      // Only risk indicators flagged as selected are offered, while every interim result is
      // included.
      if (indicator.isSelected())
        result.add(new CRS_VariableAssociation(new Integer(indicator.getVariableId()), indicator.getName(), 
            CRS_Variable.SUBTYPE.RISK_INDICATOR));
    }
    
    for (int i = 0; i < results.size(); i++)
    {
      CRS_InterimResultVariable indicator = results.get(i);

      // The subtype tag lets callers choose between getRiskIndicatorByVariableId and
      // getInterimResultByVariableId for the key.
      result.add(new CRS_VariableAssociation(new Integer(indicator.getVariableId()), indicator.getName(), 
          CRS_Variable.SUBTYPE.INTERIM_RESULT));
    }
    
    return result;
  }

  /**
   * Central handler for combo and checkbox events. The variable combo refills the operator list;
   * the operation combo, or a synthetic event naming it, switches and refills the value card; the
   * checkboxes keep use-constant and use-variable exclusive. Events from the value combos fall
   * through every branch. Each handled event ends in exactly one updateCondition, either directly
   * or through the recursive call at the end.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (working)
      return;

    // Set so that the events raised by refilling combo boxes and setting text below are ignored.
    working = true;
    // Holds a synthetic operation event when the value card must be rebuilt after this pass.
    ActionEvent e = null;

    if (event.getSource() == getCbVariables()) // Variables combobox
    {
      // Get risk indicator and type config
       CRS_VariableAssociation association = (CRS_VariableAssociation)getCbVariables().getSelectedItem();
       CRS_Variable variable = null;
       
       if (association.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR)
         variable = CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
           (Integer)association.key);
       else
         variable = CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
             (Integer)association.key);

       // Disable and clear the USE_CONST and USE_VAR checkboxes if the new 
       // variable is of type queue ('5')
       if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
       {
         getChkUseConstant().setEnabled(false);
         getChkUseConstant().setSelected(false);
         getChkUseVariable().setEnabled(false);
         getChkUseVariable().setSelected(false);
         // Switching from a non-queue variable to a queue variable clears rangeMin, so no old
         // literal is later parsed as a queue number.
         if (condition.getVariable() == null || condition.getVariable().getType() != CRS_Variable.TYPE_LASTQUEUE)
           condition.setRangeMin("");
       }
       else
       {
         // Manage "UseConstant" checkbox by ensuring that there is at least one constant
         if (getConstantNames().size() > 0)
           getChkUseConstant().setEnabled(true);
         
         // Manage "UseVariable" checkbox by ensuring that there is at least one variable remaining
         if (displayVariables.size()>0)
           getChkUseVariable().setEnabled(true);
       }
       
       // Fill operations combobox
       ArrayList<CRS_IndicatorTypeConfig> matchedOperators = editor.workspace.getTypeConfigsByType(variable.getType());
       Object[] operatorLabels = new Object[matchedOperators.size()];
       for (int i = 0; i < matchedOperators.size(); i++)
         operatorLabels[i] = ((CRS_IndicatorTypeConfig)matchedOperators.get(i)).getLabel();
       getCbOperation().setModel(new DefaultComboBoxModel<Object>(operatorLabels));
       getCbOperation().setPrototypeDisplayValue(getLargestOperatorEntry(operatorLabels)+CB_ENTRY_SUFFIX);
       // Keep the previously selected operator if it is valid for the new variable
       // and the variable type is not queue
       if (selectedOperator != null && matchedOperators.contains(selectedOperator) && 
           variable.getType() != CRS_Variable.TYPE_LASTQUEUE)
         getCbOperation().setSelectedIndex(matchedOperators.indexOf(selectedOperator));
       else
       {
         // if no operator already selected or the current operator is not
         // valid for the new variable, then select first entry in combo box
         getCbOperation().setSelectedIndex(0);
         // setSelectedIndex raised its action event while working was set, so it was dropped; this
         // event makes the operation branch rebuild the value card for the first operator. When
         // the operator is kept no event is made, the current card stays, and updateCondition
         // reads it.
         e = new ActionEvent(getCbOperation(), 0, "cbOperation"); 
       }
    }
    else if (event.getSource() == getCbOperation()) // Operation combobox
    {
      // The variable is resolved again from the combo, since a synthetic event carries no data of
      // its own.
      List<String> constantNames = getConstantNames();
      // Get risk indicator and type config
      CRS_VariableAssociation association = (CRS_VariableAssociation)getCbVariables().getSelectedItem();
      CRS_Variable variable = null;
      
      if (association.getSubType() == CRS_Variable.SUBTYPE.RISK_INDICATOR)
        variable = CRS_Helper.getRiskIndicatorByVariableId(editor.getCurrentRulesData().getRiskIndicators(), 
          (Integer)association.key);
      else
        variable = CRS_Helper.getInterimResultByVariableId(editor.getCurrentRulesData().getInterimResultVariables(), 
            (Integer)association.key);
      
      // Get the selected operator to be able to re-select it after the 
      // next variable was selected, if it is valid with the new variable as well
      ArrayList<CRS_IndicatorTypeConfig> matchedOperators = editor.workspace.getTypeConfigsByType(variable.getType());
      String selectedItem = (String)getCbOperation().getSelectedItem(); 
      CRS_IndicatorTypeConfig config = null;

      for (int i = 0; i < matchedOperators.size(); i++)
      {
        CRS_IndicatorTypeConfig candidate = (CRS_IndicatorTypeConfig)matchedOperators.get(i);
        if (candidate.getLabel().equalsIgnoreCase(selectedItem))
      {
          config = candidate;
          break;
      }
      }
      // Show the value panel matching the operator
      selectedOperator = config;
      // The operator's two display-field flags choose the card, as in processValuePanel, but the
      // widgets here get fresh defaults instead of stored values; selectedOperator was replaced by
      // the matched config just above.
      if (config.isDisplayField1Used() && config.isDisplayField2Used()) // double box
      {
        if (getChkUseConstant().isSelected())
        {
          // Fill value comboboxes
          doubleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));
          doubleCbPanel.getCbValue2().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_DOUBLE_CB);
        }
        else if (getChkUseVariable().isSelected())
        {
          // Fill value comboboxes
          doubleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));
          doubleCbPanel.getCbValue2().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_DOUBLE_CB);
        }
        else
        {
          // Numeric types start at "0" in both fields, other types empty; with working set these
          // setText calls trigger no update of their own.
          document1.setVariable(variable);
          document2.setVariable(variable);

          if (variable.getType() == CRS_Variable.TYPE_LONG)
          {
            doubleTxtPanel.getTxtValue1().setText("0");
            doubleTxtPanel.getTxtValue2().setText("0");
          }
          else if (variable.getType() == CRS_Variable.TYPE_DOUBLE)
          {
            doubleTxtPanel.getTxtValue1().setText("0");
            doubleTxtPanel.getTxtValue2().setText("0");
          }
          else
          {
            doubleTxtPanel.getTxtValue1().setText("");
            doubleTxtPanel.getTxtValue2().setText("");
          }      

          valueCardLayout.show(getValuePanel(), KEY_VALUE_DOUBLE_TEXT);
        }
      }
      else if (config.isDisplayField1Used() && !config.isDisplayField2Used()) // single box
      {
        if (getChkUseConstant().isSelected())
        {
          // Fill value comboboxes
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else if (getChkUseVariable().isSelected())
        {
          // Fill value comboboxes
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else if (variable.getType() == CRS_Variable.TYPE_BOOLEAN)
        {
          // Fill value combobox
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(cbBoolean));
          // Select the first value in the list by default
          singleCbPanel.getCbValue1().setSelectedItem(cbBoolean[0]);
          
          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else if (variable.getType() == CRS_Variable.TYPE_LASTQUEUE)
        {
          if (getChkUseConstant().isSelected())
          {
            // Fill value comboboxes
            singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));

            valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
          }
          else if (getChkUseVariable().isSelected())
          {
            // Fill value comboboxes
            singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));

            valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
          }
          else
          {
            // Fill value combobox
            singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(sortedQueues.toArray()));
            // Select the queue entered before, if any
            if (!condition.getRangeMin().equalsIgnoreCase("") && 
                !condition.getRangeMin().equalsIgnoreCase("n/a") &&
                !condition.getRangeMin().startsWith("@"))
            {
              CRS_Queue queue = CRS_Helper.getQueueByNumber(Integer.valueOf(condition.getRangeMin()), sortedQueues);
              singleCbPanel.getCbValue1().setSelectedItem(queue);
            }
            
          }
          
          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else
        {
          // Same defaults as the double text card: "0" for numeric types, empty otherwise.
          document1.setVariable(variable);

          if (variable.getType() == CRS_Variable.TYPE_LONG)
            singleTxtPanel.getTxtValue1().setText("0");
          else if (variable.getType() == CRS_Variable.TYPE_DOUBLE)
            singleTxtPanel.getTxtValue1().setText("0");
          else
            singleTxtPanel.getTxtValue1().setText("");

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_TEXT);
        }
      }
      else if (!config.isDisplayField1Used() && !config.isDisplayField2Used()) // empty panel
      {
        // Operators without display fields need no value input; updateCondition derives the ranges
        // from the operator label.
        valueCardLayout.show(getValuePanel(), KEY_VALUE_EMPTY);
      }
      else if (!config.isDisplayField1Used() && config.isDisplayField2Used()) // single box
      {
        // Operators using only the second display field get the same single widgets;
        // updateCondition stores their value on the max side.
        if (getChkUseConstant().isSelected()) // "USE CONSTANT" is checked
        {
          // Fill value comboboxes
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(constantNames.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else if (getChkUseVariable().isSelected()) // "USE VARIABLE" is checked
        {
          // Fill value comboboxes
          singleCbPanel.getCbValue1().setModel(new DefaultComboBoxModel<Object>(displayVariables.toArray()));

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_CB);
        }
        else
        {
          document1.setVariable(variable);

          if (variable.getType() == CRS_Variable.TYPE_LONG)
            singleTxtPanel.getTxtValue1().setText("0");
          else if (variable.getType() == CRS_Variable.TYPE_DOUBLE)
            singleTxtPanel.getTxtValue1().setText("0");
          else
            singleTxtPanel.getTxtValue1().setText("");

          valueCardLayout.show(getValuePanel(), KEY_VALUE_SINGLE_TEXT);
        }
      }
    }
    else if (event.getSource() == getChkUseConstant() ||
        event.getSource() == getChkUseVariable()) // "USE constant|variable" checkbox
    {
      // First deselect opposite checkbox if "USE CONSTANT" checkbox is selected
      if (event.getSource() == getChkUseConstant() && getChkUseConstant().isSelected())
        getChkUseVariable().setSelected(false);
      else if (event.getSource() == getChkUseVariable() && getChkUseVariable().isSelected())
        // First deselect opposite checkbox if "USE VARIABLE" checkbox is selected      
        getChkUseConstant().setSelected(false);
      // Ticking one box unticks the other, while unticking leaves both clear. The synthetic
      // operation event then swaps the value card between constant names, variables and plain
      // input.
      e = new ActionEvent(getCbOperation(), 0, "cbOperation");
    }
  
    // Cleared before the recursive call, because the guard at the top would otherwise reject it.
    working = false;
    
    if (e != null)
      actionPerformed(e);
    else
      updateCondition();
  }
  
  /**
   * CRS_ConditionPanel.getLargestOperatorEntry
   * 
   * Computes the largest operator entry string from the given StringArray
   * @param operatorLabels the StringArray, whose items will be compared
   * @return the largest String object out of the given StringArray
   */
  private String getLargestOperatorEntry(Object[] operatorLabels)
  {
    // The strict comparison keeps the first of equally long labels; an empty array gives "" and
    // thus a prototype of three spaces.
    String result = "";
    
    for (int i = 0; i < operatorLabels.length; i++)
    {
      if (((String) operatorLabels[i]).length() > result.length())
        result = (String) operatorLabels[i];
    }
    
    return result;
  }

  /**
   * Card with one combo box whose model the handlers swap between constant names, display
   * variables, queues and the true/false pair, so the type of its selected item depends on the
   * model currently loaded.
   */
  private class SingleCbPanel extends JPanel
  {
    private JComboBox cbValue1 = null;

    private JComboBox getCbValue1()
    {
      if (cbValue1 == null)
        cbValue1 = new JComboBox<Object>();

      return cbValue1;
    }
  }

  /**
   * Two combos for the min and max side, listing constants, variables or plain strings.
   */
  private class DoubleCbPanel extends JPanel
  {
    private ExtendedComboBox cbValue1 = null;
    private ExtendedComboBox cbValue2 = null;

    public ExtendedComboBox getCbValue1()
    {
      if (cbValue1 == null)
        cbValue1 = new ExtendedComboBox();

      return cbValue1;
    }

    public ExtendedComboBox getCbValue2()
    {
      if (cbValue2 == null)
        cbValue2 = new ExtendedComboBox();

      return cbValue2;
    }
  }

  /**
   * Single text field on document1, which DoubleTxtPanel's first field also uses, so a value typed
   * in one card is already present in the other after a switch.
   */
  private class SingleTxtPanel extends JPanel
  {
    private ExtendedTextField txtValue1 = null;

    public ExtendedTextField getTxtValue1()
    {
      if (txtValue1 == null)
      {
        txtValue1 = new ExtendedTextField(TEXT_FIELD_SIZE);
        txtValue1.setDocument(document1);
        txtValue1.setAsciiOnly(true); 
      }

      return txtValue1;
    }
  }
  
  /**
   * Min field on document1, max field on document2; both documents are bound to the current
   * variable through setVariable before values are written.
   */
  private class DoubleTxtPanel extends JPanel
  {
    private ExtendedTextField txtValue1 = null;
    private ExtendedTextField txtValue2 = null;

    public ExtendedTextField getTxtValue1()
    {
      if (txtValue1 == null)
      {
        txtValue1 = new ExtendedTextField(TEXT_FIELD_SIZE);
        txtValue1.setDocument(document1);
        txtValue1.setAsciiOnly(true); 
      }

      return txtValue1;
    }

    public ExtendedTextField getTxtValue2()
    {
      if (txtValue2 == null)
      {
        txtValue2 = new ExtendedTextField(TEXT_FIELD_SIZE);
        txtValue2.setDocument(document2);
        txtValue2.setAsciiOnly(true); 
      }

      return txtValue2;
    }
  }
}
