/*
 * Builds the named JGraphX styles that draw the CRS rule graph, and picks the style name for a
 * given graph element. addStylesheets registers every style in an mxStylesheet in one pass,
 * reading colors, font sizes, opacities, rounding and border width from the editor's property
 * holder ph, so the styles keep the property values of that moment. Most vertex styles start from
 * the common set written by addStandardStyles and then overwrite a few keys for a state such as
 * preview, incomplete, moved, source of move or target of move. getCellStyle and getEdgeStyle
 * return these registered names, apart from an empty string for unknown elements. The static
 * editor field is shared by all static methods and must be set before addStylesheets runs.
 */
package de.norrolio.adminclient.crs.gui;

import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxStylesheet;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_Decision;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_Rule;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.Hashtable;
import java.util.Vector;

/**
 * provides JGraphX styles (stylesheets) for the CRS module
 */
public class CRS_StylesheetProvider 
{
   //names of JGraphX styles as constants
   public static final String STYLE_EDGE = "EDGE";
   /**
    * Each STYLE_ constant is both the name passed to putCellStyle in addStylesheets and a value
    * that getCellStyle or getEdgeStyle can return, so cells refer to their look only through these
    * strings. The values must stay distinct, because registering a second map under an existing
    * name replaces the first.
    */
   public static final String STYLE_DIAMOND_EDGE = "DIAMOND_EDGE";
   public static final String STYLE_RULE = "RULE";
   /**
    * PREVIEW variants are chosen by getCellStyle when its preview argument is true and no move or
    * moved state of the element takes priority.
    */
   public static final String STYLE_RULE_PREVIEW = "RULE_PREVIEW";
   public static final String STYLE_RULE_TARGET_OF_MOVE = "RULE_TARGET_OF_MOVE";
   public static final String STYLE_RULE_TARGET_OF_MOVE_PREVIEW = "RULE_TARGET_OF_MOVE_PREVIEW";
   public static final String STYLE_CONDITION = "CONDITION";
   public static final String STYLE_CONDITION_INCOMPLETE = "CONDITION_INCOMPLETE";
   public static final String STYLE_CONDITION_PREVIEW = "CONDITION_PREVIEW";
   public static final String STYLE_CONDITION_TARGET_OF_MOVE = "CONDITION_TARGET_OF_MOVE";
   public static final String STYLE_CONDITION_TARGET_OF_MOVE_PREVIEW = "CONDITION_TARGET_OF_MOVE_PREVIEW";
   /**
    * SOURCE_OF_MOVE and MOVED names exist only for conditions, decisions and rule blocks;
    * getCellStyle never gives such a state to rules or results.
    */
   public static final String STYLE_CONDITION_SOURCE_OF_MOVE = "CONDITION_SOURCE_OF_MOVE";
   public static final String STYLE_CONDITION_SOURCE_OF_MOVE_PREVIEW = "CONDITION_SOURCE_OF_MOVE_PREVIEW";
   public static final String STYLE_CONDITION_MOVED = "CONDITION_MOVED";
   public static final String STYLE_DECISION = "DECISION";
   /**
    * INCOMPLETE names are returned only for elements whose isProcessed is false and that are in no
    * move or preview state.
    */
   public static final String STYLE_DECISION_INCOMPLETE = "DECISION_INCOMPLETE";
   public static final String STYLE_DECISION_PREVIEW = "DECISION_PREVIEW";
   public static final String STYLE_DECISION_MOVED = "DECISION_MOVED";
   public static final String STYLE_DECISION_TARGET_OF_MOVE = "DECISION_TARGET_OF_MOVE";
   public static final String STYLE_DECISION_TARGET_OF_MOVE_PREVIEW = "DECISION_TARGET_OF_MOVE_PREVIEW";
   public static final String STYLE_DECISION_SOURCE_OF_MOVE = "DECISION_SOURCE_OF_MOVE";
   public static final String STYLE_DECISION_SOURCE_OF_MOVE_PREVIEW = "DECISION_SOURCE_OF_MOVE_PREVIEW";
   public static final String STYLE_RULEBLOCK = "RULEBLOCK";
   public static final String STYLE_RULEBLOCK_INCOMPLETE = "RULEBLOCK_INCOMPLETE";
   public static final String STYLE_RULEBLOCK_PREVIEW = "RULEBLOCK_PREVIEW";
   public static final String STYLE_RULEBLOCK_TARGET_OF_MOVE = "RULEBLOCK_TARGET_OF_MOVE";
   public static final String STYLE_RULEBLOCK_TARGET_OF_MOVE_PREVIEW = "RULEBLOCK_TARGET_OF_MOVE_PREVIEW";
   public static final String STYLE_RULEBLOCK_SOURCE_OF_MOVE = "RULEBLOCK_SOURCE_OF_MOVE";
   public static final String STYLE_RULEBLOCK_SOURCE_OF_MOVE_PREVIEW = "RULEBLOCK_SOURCE_OF_MOVE_PREVIEW";
   public static final String STYLE_RULEBLOCK_MOVED = "RULEBLOCK_MOVED";
   /**
    * The TARGET family is what getCellStyle returns for CRS_Result elements; TARGET_TARGET_OF_MOVE
    * is that element type in its target-of-move state.
    */
   public static final String STYLE_TARGET = "TARGET";
   public static final String STYLE_TARGET_PREVIEW = "TARGET_PREVIEW";
   public static final String STYLE_TARGET_TARGET_OF_MOVE = "TARGET_TARGET_OF_MOVE";
   public static final String STYLE_TARGET_TARGET_OF_MOVE_PREVIEW = "TARGET_TARGET_OF_MOVE_PREVIEW";
   /**
    * PORT is registered by addStylesheets but neither getCellStyle nor getEdgeStyle returns it, so
    * code that wants it passes the constant directly.
    */
   public static final String STYLE_PORT = "PORT";
   /**
    * Resolved from the main window when the class is first initialized, before any constructor
    * runs, so the static methods work without creating an instance; every property read in this
    * class goes through this editor's ph.
    */
   private static CRS_Editor editor = Admin_MainWindow.getACInstance().getCRSEditor();
   
   /**
    * Constructor of class CRS_StylesheetProvider. Provides JGraphX styles (stylesheets) for 
    * the CRS module.
    */
   public CRS_StylesheetProvider(CRS_Editor editor)
   {
      super();
      // Writes the shared static field, so constructing a provider for one editor redirects all
      // later static calls, including addStylesheets and addStandardStyles, to that editor's
      // properties.
      CRS_StylesheetProvider.editor = editor;
   }
   
   /** 
    * Adds JGraphX styles.
    * @param stylesheet  Current JGraphX stylesheet possibly holding other styles.
    */
   public static void addStylesheets(mxStylesheet stylesheet)
   {  
       //regular edge
       Hashtable<String, Object> edgeStyle = new Hashtable<String, Object>();
       // Neither end of a plain edge gets an arrowhead; its only property-driven value is the
       // stroke color.
       edgeStyle.put(mxConstants.STYLE_STARTARROW, mxConstants.NONE);
       edgeStyle.put(mxConstants.STYLE_ENDARROW, mxConstants.NONE);
       // Color properties are read as a Vector, turned into a color by
       // CRS_Helper.getColorFromStringList and stored as a hex string, the form JGraphX color keys
       // take; every color read in this class follows this path and passes 7 as the second
       // argument.
       edgeStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
    		                                                                    editor.ph.getProperty("CRS_GraphPanel.Color.Edge", 
    		                                                                    7, null))));

       // Edges cannot be edited, moved or resized, but STYLE_BENDABLE 1 lets the user add bend
       // points; the diamond edge below sets it to 0.
       edgeStyle.put(mxConstants.STYLE_EDITABLE, 0);
       edgeStyle.put(mxConstants.STYLE_MOVABLE, 0);
       edgeStyle.put(mxConstants.STYLE_RESIZABLE, 0);
       edgeStyle.put(mxConstants.STYLE_BENDABLE, 1);
       // putCellStyle stores the map under the name and replaces any style already registered
       // under it, so a second addStylesheets call on the same stylesheet rebuilds each entry from
       // the current properties.
       stylesheet.putCellStyle(STYLE_EDGE, edgeStyle);
       
       //diamond edge
       Hashtable<String, Object> diamondEdgeStyle = new Hashtable<String, Object>();
       diamondEdgeStyle.put(mxConstants.STYLE_STARTARROW, mxConstants.NONE);
       // Only the target end carries a diamond marker; the stroke color uses the same key as the
       // plain edge, so both edge kinds share one color.
       diamondEdgeStyle.put(mxConstants.STYLE_ENDARROW, "diamond");
       diamondEdgeStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
    		                                                                            editor.ph.getProperty("CRS_GraphPanel.Color.Edge",
                                                                                        7, null))));

       diamondEdgeStyle.put(mxConstants.STYLE_EDITABLE, 0);
       diamondEdgeStyle.put(mxConstants.STYLE_MOVABLE, 0);
       diamondEdgeStyle.put(mxConstants.STYLE_RESIZABLE, 0);
       // Unlike the plain edge, the diamond edge cannot be bent.
       diamondEdgeStyle.put(mxConstants.STYLE_BENDABLE, 0);
       stylesheet.putCellStyle(STYLE_DIAMOND_EDGE, diamondEdgeStyle);
       
       //rule
       Hashtable<String, Object> ruleStyle = new Hashtable<String, Object>();
       // Rules get movable false, unlike the plain styles of conditions, rule blocks and
       // decisions, so rule cells stay fixed in every state.
       addStandardStyles(ruleStyle, false, "Rule");
       stylesheet.putCellStyle(STYLE_RULE, ruleStyle);
       
       //rule (preview)
       Hashtable<String, Object> rulePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(rulePreviewStyle, false, "Rule");
       // Opacity is read as an Integer, so a property of another type makes this cast throw
       // ClassCastException. The preview styles of rules, conditions, rule blocks, decisions and
       // targets all share this one Preview.Opacity key.
       rulePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Opacity" , 
               5, null));
       // This put must come after addStandardStyles: Hashtable.put replaces the base font color,
       // whereas putting it first would let the base call overwrite it.
       rulePreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                   editor.ph.getProperty("CRS_GraphPanel.Font.Color.Rule.Preview",
	                                                                                   7, null))));

       stylesheet.putCellStyle(STYLE_RULE_PREVIEW, rulePreviewStyle);

       //rule (target of move)
       Hashtable<String, Object> ruleTargetOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleTargetOfMoveStyle, false, "Rule");
       // Target-of-move styles swap fill and gradient to keys that extend the type's base keys,
       // e.g. CRS_GraphPanel.Color.Rule becomes CRS_GraphPanel.Color.Rule.Target; the font color
       // stays the base one.
       ruleTargetOfMoveStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
    		   													                               editor.ph.getProperty("CRS_GraphPanel.Color.Rule.Target",
    		   													                               7, null))));

       ruleTargetOfMoveStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
               													                                       editor.ph.getProperty("CRS_GraphPanel.GradientColor.Rule.Target",
               													                                       7, null))));

       stylesheet.putCellStyle(STYLE_RULE_TARGET_OF_MOVE, ruleTargetOfMoveStyle);

       //rule (target of move, preview)
       Hashtable<String, Object> ruleTargetOfMovePreviewStyle = new Hashtable<String, Object>();
       // Same fill and gradient as the target-of-move style plus the Move.Target.Preview opacity;
       // unlike STYLE_RULE_PREVIEW, no preview font color is set, so the base font color stays.
       addStandardStyles(ruleTargetOfMovePreviewStyle, false, "Rule");
       ruleTargetOfMovePreviewStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
    		   																				        editor.ph.getProperty("CRS_GraphPanel.Color.Rule.Target",
    		   																				        7, null))));

       ruleTargetOfMovePreviewStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                               editor.ph.getProperty("CRS_GraphPanel.GradientColor.Rule.Target",
		                                                                                               7, null))));

       // This key differs from the one in the plain preview styles, so a preview over a move
       // target can fade by its own amount.
       ruleTargetOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Target.Preview.Opacity" , 
               5, null));
       stylesheet.putCellStyle(STYLE_RULE_TARGET_OF_MOVE_PREVIEW, ruleTargetOfMovePreviewStyle);
       
       //condition
       Hashtable<String, Object> conditionStyle = new Hashtable<String, Object>();
       // The label keys are put before addStandardStyles, which is safe because that method writes
       // neither STYLE_VERTICAL_ALIGN nor STYLE_VERTICAL_LABEL_POSITION; all condition variants
       // set the same pair, so the label sits alike in every state.
       conditionStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle");
       // Plain conditions are movable, like plain and incomplete rule blocks and decisions.
       addStandardStyles(conditionStyle, true, "Condition");
       stylesheet.putCellStyle(STYLE_CONDITION, conditionStyle);
       
       //condition (incomplete)
       Hashtable<String, Object> conditionIncompleteStyle = new Hashtable<String, Object>();
       conditionIncompleteStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionIncompleteStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle");
       addStandardStyles(conditionIncompleteStyle, true, "Condition");
       // Incomplete variants keep the base fill and change only the border color, from a key
       // shared by conditions, rule blocks and decisions, and the font color, from a per-type key.
       conditionIncompleteStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		   											                                       editor.ph.getProperty("CRS_GraphPanel.Color.Cell.Border.Incomplete",
                                                                                               7, null))));
       conditionIncompleteStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
       														                                  editor.ph.getProperty("CRS_GraphPanel.Font.Color.Condition.Incomplete",
       														                                  7, null))));

       stylesheet.putCellStyle(STYLE_CONDITION_INCOMPLETE, conditionIncompleteStyle);

       //condition (preview)
       Hashtable<String, Object> conditionPreviewStyle = new Hashtable<String, Object>();
       // Preview and move variants get movable false even though the plain condition style is
       // movable.
       addStandardStyles(conditionPreviewStyle, false, "Condition");
       conditionPreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Opacity" , 
               5, null));
       conditionPreviewStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionPreviewStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle"); 
       // Preview font color for conditions; the source-of-move preview below reuses this same key.
       conditionPreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		  											                                       editor.ph.getProperty("CRS_GraphPanel.Font.Color.Condition.Preview",
		  											                                       7, null))));
       stylesheet.putCellStyle(STYLE_CONDITION_PREVIEW, conditionPreviewStyle);

       //condition (source of move)
       Hashtable<String, Object> conditionSourceOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(conditionSourceOfMoveStyle, false, "Condition");
       // Source of move fades only the shape through STYLE_OPACITY; the label keeps full text
       // opacity and the base font color.
       conditionSourceOfMoveStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Opacity" , 
               5, null));
       conditionSourceOfMoveStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionSourceOfMoveStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle"); 
       stylesheet.putCellStyle(STYLE_CONDITION_SOURCE_OF_MOVE, conditionSourceOfMoveStyle);

       //condition (source of move, preview)
       Hashtable<String, Object> conditionSourceOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(conditionSourceOfMovePreviewStyle, false, "Condition");
       // The preview variant puts this same property into STYLE_OPACITY and STYLE_TEXT_OPACITY, so
       // shape and label fade by the same amount.
       conditionSourceOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       conditionSourceOfMovePreviewStyle.put(mxConstants.STYLE_TEXT_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       conditionSourceOfMovePreviewStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionSourceOfMovePreviewStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle"); 
       // The source-of-move preview borrows the condition preview font color rather than having a
       // key of its own.
       conditionSourceOfMovePreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                             editor.ph.getProperty("CRS_GraphPanel.Font.Color.Condition.Preview",
                                                                                             7, null))));
       stylesheet.putCellStyle(STYLE_CONDITION_SOURCE_OF_MOVE_PREVIEW, conditionSourceOfMovePreviewStyle);

       //condition (target of move)
       Hashtable<String, Object> conditionTargetOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(conditionTargetOfMoveStyle, false, "Condition");
       // Only fill and gradient change for a condition that is the target of a move; the label
       // keys below are repeated because each variant starts from a fresh map.
       conditionTargetOfMoveStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
   		                                                                                      editor.ph.getProperty("CRS_GraphPanel.Color.Condition.Target",
   		                                                                                      7, null))));

       conditionTargetOfMoveStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                              editor.ph.getProperty("CRS_GraphPanel.GradientColor.Condition.Target",
		                                                                                              7, null))));
       conditionTargetOfMoveStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionTargetOfMoveStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle");
       stylesheet.putCellStyle(STYLE_CONDITION_TARGET_OF_MOVE, conditionTargetOfMoveStyle);

       //condition (target of move, preview)
       Hashtable<String, Object> conditionTargetOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(conditionTargetOfMovePreviewStyle, false, "Condition");
       // Three values override the base here: the Move.Target.Preview opacity and the target fill
       // and gradient colors.
       conditionTargetOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Target.Preview.Opacity" , 
               5, null));
       conditionTargetOfMovePreviewStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		                                                                                               editor.ph.getProperty("CRS_GraphPanel.Color.Condition.Target",
  		                                                                                               7, null))));
       conditionTargetOfMovePreviewStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                                    editor.ph.getProperty("CRS_GraphPanel.GradientColor.Condition.Target",
		                                                                                                    7, null))));
       conditionTargetOfMovePreviewStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionTargetOfMovePreviewStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle");
       stylesheet.putCellStyle(STYLE_CONDITION_TARGET_OF_MOVE_PREVIEW, conditionTargetOfMovePreviewStyle);

       //condition (moved)
       Hashtable<String, Object> conditionMovedStyle = new Hashtable<String, Object>();
       addStandardStyles(conditionMovedStyle, false, "Condition"); 
       // Moved styles change only fill and gradient, from the .Preview.Moved keys; opacity and
       // font color remain those of the base type.
       conditionMovedStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                 editor.ph.getProperty("CRS_GraphPanel.Color.Condition.Preview.Moved", 
		                                                                                 7, null))));

       conditionMovedStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                           editor.ph.getProperty("CRS_GraphPanel.GradientColor.Condition.Preview.Moved",
	                                                                                           7, null))));
       conditionMovedStyle.put(mxConstants.STYLE_VERTICAL_ALIGN, "top");
       conditionMovedStyle.put(mxConstants.STYLE_VERTICAL_LABEL_POSITION, "middle");
       stylesheet.putCellStyle(STYLE_CONDITION_MOVED, conditionMovedStyle);

       //ruleblock
       Hashtable<String, Object> ruleBlockStyle = new Hashtable<String, Object>();
       // The type string RuleBlock makes addStandardStyles read keys such as
       // CRS_GraphPanel.Color.RuleBlock and CRS_GraphPanel.FontSize.RuleBlock; unlike conditions,
       // rule block styles set no vertical label keys.
       addStandardStyles(ruleBlockStyle, true, "RuleBlock");
       stylesheet.putCellStyle(STYLE_RULEBLOCK, ruleBlockStyle);
       
       //ruleblock (incomplete)
       Hashtable<String, Object> ruleBlockIncompleteStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockIncompleteStyle, true, "RuleBlock");
       // Same pattern as the incomplete condition: the shared incomplete border color plus a
       // RuleBlock-specific incomplete font color.
       ruleBlockIncompleteStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		   													                                       editor.ph.getProperty("CRS_GraphPanel.Color.Cell.Border.Incomplete",
  		   													                                       7, null))));
       ruleBlockIncompleteStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
       														                                  editor.ph.getProperty("CRS_GraphPanel.Font.Color.RuleBlock.Incomplete",
       														                                  7, null))));
       stylesheet.putCellStyle(STYLE_RULEBLOCK_INCOMPLETE, ruleBlockIncompleteStyle);

       //ruleblock (preview)
       Hashtable<String, Object> ruleBlockPreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockPreviewStyle, false, "RuleBlock");
       // Rule block preview uses the common preview opacity and its own preview font color.
       ruleBlockPreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Opacity" , 
               5, null));
       ruleBlockPreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		  													                               editor.ph.getProperty("CRS_GraphPanel.Font.Color.RuleBlock.Preview",
		  													                               7, null))));
       stylesheet.putCellStyle(STYLE_RULEBLOCK_PREVIEW, ruleBlockPreviewStyle); 
       
       //ruleblock (source of move)
       Hashtable<String, Object> ruleBlockSourceOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockSourceOfMoveStyle, false, "RuleBlock");
       // Source of move fades the shape only, through the Move.Source.Opacity key shared by the
       // three movable types.
       ruleBlockSourceOfMoveStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Opacity" , 
               5, null));
       stylesheet.putCellStyle(STYLE_RULEBLOCK_SOURCE_OF_MOVE, ruleBlockSourceOfMoveStyle); 

       //ruleblock (source of move, preview)
       Hashtable<String, Object> ruleBlockSourceOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockSourceOfMovePreviewStyle, false, "RuleBlock");
       // Shape and text opacity both come from the source-preview key, and the font color is the
       // rule block preview one.
       ruleBlockSourceOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       ruleBlockSourceOfMovePreviewStyle.put(mxConstants.STYLE_TEXT_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       ruleBlockSourceOfMovePreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                editor.ph.getProperty("CRS_GraphPanel.Font.Color.RuleBlock.Preview",
                                                                                                7, null))));
       stylesheet.putCellStyle(STYLE_RULEBLOCK_SOURCE_OF_MOVE_PREVIEW, ruleBlockSourceOfMovePreviewStyle); 

       //ruleblock (target of move)
       Hashtable<String, Object> ruleBlockTargetOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockTargetOfMoveStyle, false, "RuleBlock");
       // Rule block target-of-move colors come from the .RuleBlock.Target keys; opacity and font
       // color stay as in the base style.
       ruleBlockTargetOfMoveStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                           editor.ph.getProperty("CRS_GraphPanel.Color.RuleBlock.Target",
		                                                                                           7, null))));

       ruleBlockTargetOfMoveStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                      editor.ph.getProperty("CRS_GraphPanel.GradientColor.RuleBlock.Target",
                                                                                                      7, null))));
       stylesheet.putCellStyle(STYLE_RULEBLOCK_TARGET_OF_MOVE, ruleBlockTargetOfMoveStyle); 
      
       //ruleblock (target of move, preview)
       Hashtable<String, Object> ruleBlockTargetOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockTargetOfMovePreviewStyle, false, "RuleBlock");
       // The target-of-move preview combines the Move.Target.Preview opacity with the same target
       // fill and gradient as STYLE_RULEBLOCK_TARGET_OF_MOVE.
       ruleBlockTargetOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Target.Preview.Opacity" , 
               5, null));
       ruleBlockTargetOfMovePreviewStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                       editor.ph.getProperty("CRS_GraphPanel.Color.RuleBlock.Target",
                                                                                                       7, null))));
       ruleBlockTargetOfMovePreviewStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                             editor.ph.getProperty("CRS_GraphPanel.GradientColor.RuleBlock.Target",
                                                                                                             7, null))));

       stylesheet.putCellStyle(STYLE_RULEBLOCK_TARGET_OF_MOVE_PREVIEW, ruleBlockTargetOfMovePreviewStyle); 
       
       //ruleblock (moved)
       Hashtable<String, Object> ruleBlockMovedStyle = new Hashtable<String, Object>();
       addStandardStyles(ruleBlockMovedStyle, false, "RuleBlock");
       // A moved rule block is recolored with the .RuleBlock.Preview.Moved fill and gradient and
       // keeps full opacity.
       ruleBlockMovedStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		                                                                                 editor.ph.getProperty("CRS_GraphPanel.Color.RuleBlock.Preview.Moved", 
  		                                                                                 7, null))));
  		                                                                                 
       ruleBlockMovedStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                           editor.ph.getProperty("CRS_GraphPanel.GradientColor.RuleBlock.Preview.Moved",
	                                                                                           7, null))));
	    stylesheet.putCellStyle(STYLE_RULEBLOCK_MOVED, ruleBlockMovedStyle);  
	    
       //decision
       Hashtable<String, Object> decisionStyle = new Hashtable<String, Object>();
       // Decisions follow the same variant set as rule blocks, each built on addStandardStyles
       // with type Decision.
       addStandardStyles(decisionStyle, true, "Decision");
       stylesheet.putCellStyle(STYLE_DECISION, decisionStyle);
       
       //decision (incomplete)
       Hashtable<String, Object> decisionIncompleteStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionIncompleteStyle, true, "Decision");
       // The incomplete decision shares the border color key with the other incomplete styles and
       // reads its own font color key.
       decisionIncompleteStyle.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		   											                                       editor.ph.getProperty("CRS_GraphPanel.Color.Cell.Border.Incomplete",
                                                                                               7, null))));
       decisionIncompleteStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
       													                                      editor.ph.getProperty("CRS_GraphPanel.Font.Color.Decision.Incomplete",
       													                                      7, null))));
       stylesheet.putCellStyle(STYLE_DECISION_INCOMPLETE, decisionIncompleteStyle);

       //decision (preview)
       Hashtable<String, Object> decisionPreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionPreviewStyle, false, "Decision");
       // Decision preview: common preview opacity plus the Decision preview font color.
       decisionPreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Opacity" , 
               5, null));
       decisionPreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                      editor.ph.getProperty("CRS_GraphPanel.Font.Color.Decision.Preview",
	                                                                                      7, null))));
	    stylesheet.putCellStyle(STYLE_DECISION_PREVIEW, decisionPreviewStyle);  
	    
       //decision (source of move)
       Hashtable<String, Object> decisionSourceOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionSourceOfMoveStyle, false, "Decision");
       // Shape-only fading for a decision that is the source of a move.
       decisionSourceOfMoveStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Opacity" , 
               5, null));
       stylesheet.putCellStyle(STYLE_DECISION_SOURCE_OF_MOVE, decisionSourceOfMoveStyle);  

       //decision (source of move, preview)
       Hashtable<String, Object> decisionSourceOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionSourceOfMovePreviewStyle, false, "Decision");
       // Shape and label fade together from the source-preview key, with the decision preview font
       // color.
       decisionSourceOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       decisionSourceOfMovePreviewStyle.put(mxConstants.STYLE_TEXT_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Source.Preview.Opacity" , 
               5, null));
       decisionSourceOfMovePreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
               editor.ph.getProperty("CRS_GraphPanel.Font.Color.Decision.Preview",
               7, null))));
       stylesheet.putCellStyle(STYLE_DECISION_SOURCE_OF_MOVE_PREVIEW, decisionSourceOfMovePreviewStyle);  

       //decision (target of move)
       Hashtable<String, Object> decisionTargetOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionTargetOfMoveStyle, false, "Decision");
       // Fill and gradient from the .Decision.Target keys mark a decision that is the target of a
       // move.
       decisionTargetOfMoveStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
		                                                                                         editor.ph.getProperty("CRS_GraphPanel.Color.Decision.Target",
                                                                                                 7, null))));
       
       decisionTargetOfMoveStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
			                                                                                           editor.ph.getProperty("CRS_GraphPanel.GradientColor.Decision.Target",
			                                                                                           7, null))));

       stylesheet.putCellStyle(STYLE_DECISION_TARGET_OF_MOVE, decisionTargetOfMoveStyle);

       //decision (target of move, preview)
       Hashtable<String, Object> decisionTargetOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionTargetOfMovePreviewStyle, false, "Decision");
       // Target-of-move preview for decisions: the target colors plus the Move.Target.Preview
       // opacity.
       decisionTargetOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Target.Preview.Opacity" , 
               5, null));
       decisionTargetOfMovePreviewStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                                   editor.ph.getProperty("CRS_GraphPanel.Color.Decision.Target",
	                                                                                                   7, null))));

       decisionTargetOfMovePreviewStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                                         editor.ph.getProperty("CRS_GraphPanel.GradientColor.Decision.Target",
	                                                                                                         7, null))));
	    stylesheet.putCellStyle(STYLE_DECISION_TARGET_OF_MOVE_PREVIEW, decisionTargetOfMovePreviewStyle);  
       
       //decision (moved)
       Hashtable<String, Object> decisionMovedStyle = new Hashtable<String, Object>();
       addStandardStyles(decisionMovedStyle, false, "Decision");
       // Moved decisions use the .Decision.Preview.Moved fill and gradient without any opacity
       // change.
       decisionMovedStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
  		                                                                                 editor.ph.getProperty("CRS_GraphPanel.Color.Decision.Preview.Moved", 
  		                                                                                 7, null))));
  		                                                                                                             
       decisionMovedStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                            editor.ph.getProperty("CRS_GraphPanel.GradientColor.Decision.Preview.Moved",
	                                                                                            7, null))));
	    stylesheet.putCellStyle(STYLE_DECISION_MOVED, decisionMovedStyle);  
	    
	   //target
       Hashtable<String, Object> targetStyle = new Hashtable<String, Object>();
       // Targets get movable false in every variant and have no incomplete, moved or
       // source-of-move style.
       addStandardStyles(targetStyle, false, "Target");
       stylesheet.putCellStyle(STYLE_TARGET, targetStyle);
	    
	   //target (preview)
       Hashtable<String, Object> targetPreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(targetPreviewStyle, false, "Target");
       // The target preview uses the common preview opacity and its own Target preview font color.
       targetPreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Preview.Opacity" , 
               5, null));
       targetPreviewStyle.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                           editor.ph.getProperty("CRS_GraphPanel.Font.Color.Target.Preview",
	                                                                                           7, null))));

       stylesheet.putCellStyle(STYLE_TARGET_PREVIEW, targetPreviewStyle);
       
	   //target (target of move)
       Hashtable<String, Object> targetTargetOfMoveStyle = new Hashtable<String, Object>();
       addStandardStyles(targetTargetOfMoveStyle, false, "Target");
       // Because the type string is Target, the target-of-move key reads
       // CRS_GraphPanel.Color.Target.Target, the base key plus the .Target suffix.
       targetTargetOfMoveStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
    		                                                                                    editor.ph.getProperty("CRS_GraphPanel.Color.Target.Target",
    		                                                                                    7, null))));

       targetTargetOfMoveStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
	                                                                                                editor.ph.getProperty("CRS_GraphPanel.GradientColor.Target.Target",
	                                                                                                7, null))));
       stylesheet.putCellStyle(STYLE_TARGET_TARGET_OF_MOVE, targetTargetOfMoveStyle);

	    
	   //target (target of move, preview)
       Hashtable<String, Object> targetTargetOfMovePreviewStyle = new Hashtable<String, Object>();
       addStandardStyles(targetTargetOfMovePreviewStyle, false, "Target");
       // The preview form adds the Move.Target.Preview opacity to the same target-of-move colors.
       targetTargetOfMovePreviewStyle.put(mxConstants.STYLE_OPACITY, (Integer) editor.ph.getProperty("CRS_Editor.CRS_RulesPanel.Move.Target.Preview.Opacity" , 
               5, null));
       targetTargetOfMovePreviewStyle.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                   editor.ph.getProperty("CRS_GraphPanel.Color.Target.Target",
                                                                                                   7, null))));
       targetTargetOfMovePreviewStyle.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                                         editor.ph.getProperty("CRS_GraphPanel.GradientColor.Target.Target",
                                                                                                         7, null))));
	    stylesheet.putCellStyle(STYLE_TARGET_TARGET_OF_MOVE_PREVIEW, targetTargetOfMovePreviewStyle);
  
	    //port
       Hashtable<String, Object> portStyle = new Hashtable<String, Object>();
       // Ports get no colors, fonts or spacing; only the interaction flags are set, with the same
       // values as the plain edge style.
       portStyle.put(mxConstants.STYLE_EDITABLE, 0);
       portStyle.put(mxConstants.STYLE_MOVABLE, 0);
       portStyle.put(mxConstants.STYLE_RESIZABLE, 0);
       portStyle.put(mxConstants.STYLE_BENDABLE, 1);
       stylesheet.putCellStyle(STYLE_PORT, portStyle);
       
   }
   
   
   
   /**
    * Adds JGraphX styles that are common for all cell styles with some special attributes.
    * @param styles    Hashtable of the style to be filled.
    * @param movable   True if cells with this style are movable, false otherwise.
    * @param type      Type (purpose) for which the style is intended
    */
   protected static void addStandardStyles(Hashtable<String, Object> styles, boolean movable, String type)
   {
      // Each key here is a fixed prefix plus the type string: type Condition reads
      // CRS_GraphPanel.Color.Condition, CRS_GraphPanel.GradientColor.Condition,
      // CRS_GraphPanel.FontSize.Condition, CRS_GraphPanel.Font.Color.Condition and
      // CRS_GraphPanel.Border.Rounded.Condition. A new element type therefore needs all five
      // properties under its own type string.
      styles.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                editor.ph.getProperty("CRS_GraphPanel.Color." + type, 
                                                                                7, null))));
      styles.put(mxConstants.STYLE_GRADIENTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                editor.ph.getProperty("CRS_GraphPanel.GradientColor." + type, 
                                                                                7, null))));
      // The font size is cast to Integer and unboxed with intValue, so a null property value
      // throws NullPointerException here.
      styles.put(mxConstants.STYLE_FONTSIZE, ((Integer) editor.ph.getProperty("CRS_GraphPanel.FontSize." + type,
                                                                              5, null)).intValue());
    
      styles.put(mxConstants.STYLE_FONTCOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                editor.ph.getProperty("CRS_GraphPanel.Font.Color." + type,
                                                                                7, null))));
      // Every style built from these defaults uses a bold label.
      styles.put(mxConstants.STYLE_FONTSTYLE, mxConstants.FONT_BOLD);
      // Labels cannot be edited in place in the graph.
      styles.put(mxConstants.STYLE_EDITABLE, 0);   
      // JGraphX reads STYLE_MOVABLE as true for the string "1" and as false for 0, so the two
      // branches switch dragging on or off.
      if(movable) 
      {
         styles.put(mxConstants.STYLE_MOVABLE, "1");
      }
      else 
      {
         styles.put(mxConstants.STYLE_MOVABLE, 0);
      }
      // All label spacing is zeroed so the text can use the whole cell area.
      styles.put(mxConstants.STYLE_SPACING, 0);
      styles.put(mxConstants.STYLE_SPACING_BOTTOM, 0);
      styles.put(mxConstants.STYLE_SPACING_LEFT, 0);
      styles.put(mxConstants.STYLE_SPACING_RIGHT, 0);
      styles.put(mxConstants.STYLE_SPACING_TOP, 0);     
      // Resizing, bending and folding are switched off for every cell built from these defaults.
      styles.put(mxConstants.STYLE_RESIZABLE, 0);
      styles.put(mxConstants.STYLE_BENDABLE, 0);
      // Label text that overflows the cell is hidden, and wrapping is requested for long labels.
      styles.put(mxConstants.STYLE_OVERFLOW, "hidden");
      styles.put(mxConstants.STYLE_WHITE_SPACE, "wrap");
      styles.put(mxConstants.STYLE_FOLDABLE, 0);
      // Rounding comes from a per-type property cast to Boolean, read with 0 as the second
      // argument, so each type can have square or rounded corners.
      styles.put(mxConstants.STYLE_ROUNDED, (Boolean) editor.ph.getProperty("CRS_GraphPanel.Border.Rounded." + type ,  
                                                                             0, null));    
      // Border color and width are shared by all types; the incomplete variants overwrite the
      // stroke color afterwards with the incomplete border color.
      styles.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(CRS_Helper.getColorFromStringList((Vector)
                                                                                editor.ph.getProperty("CRS_GraphPanel.Color.Cell.Border",
                                                                                7, null))));
      // The border width is cast to Float, read with 3 as the second argument; a property of
      // another type makes the cast fail.
      styles.put(mxConstants.STYLE_STROKEWIDTH, (Float) editor.ph.getProperty("CRS_GraphPanel.Cell.Border.Width",
                                                                  3, null));
   }

   /**
    * Determines and returns the style name for a cell so that the cell has got an appearance as in a given rules context.
    * @param element  Element for which the style name should be determined.  
    * @param preview   True if a preview cell should be used as child cell/edge false otherwise. 
    * @return   style name according to the context for the cell, or an empty string for unknown elements. 
    */
   public static String getCellStyle(CRS_GraphElement element, boolean preview)
   {
      // Classes are tested in the order Rule, Condition, Decision, RuleBlockReference, Result; any
      // other element, null included, fails every instanceof and gets the empty string.
      if (element instanceof CRS_Rule)
      {        
         // Rules know only two states, target of move and preview; isMoved, isSourceOfMove and
         // isProcessed are never consulted, so a rule is never drawn as incomplete or moved.
         if ((((CRS_GraphElement) element).isTargetOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_RULE_TARGET_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isTargetOfMove())
         {
            return CRS_StylesheetProvider.STYLE_RULE_TARGET_OF_MOVE;
         }
         else if (preview)
         {
            return CRS_StylesheetProvider.STYLE_RULE_PREVIEW;
         }      
         else
         {
            return CRS_StylesheetProvider.STYLE_RULE;
         }
      }
      else if (element instanceof CRS_Condition)
      {
         // Condition priority is moved, then source of move, then target of move, then preview,
         // then unprocessed. An element that is both source and target with preview true gets
         // CONDITION_SOURCE_OF_MOVE_PREVIEW, and a moved element gets CONDITION_MOVED whatever the
         // preview flag.
         if (((CRS_GraphElement) element).isMoved())
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_MOVED;
         }
         else if ((((CRS_GraphElement) element).isSourceOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_SOURCE_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isSourceOfMove())
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_SOURCE_OF_MOVE;
         }
         else if ((((CRS_GraphElement) element).isTargetOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_TARGET_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isTargetOfMove())
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_TARGET_OF_MOVE;
         }
         else if (preview)
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_PREVIEW;
         }     
         else if (!((CRS_GraphElement) element).isProcessed())
         {
            return CRS_StylesheetProvider.STYLE_CONDITION_INCOMPLETE;
         }
         else 
         {
            return CRS_StylesheetProvider.STYLE_CONDITION;
         }
      }
      else if (element instanceof CRS_Decision)
      {
         // Decisions follow exactly the same priority order as conditions, mapped to the DECISION
         // names; a change to one chain usually calls for the same change in the rule block chain
         // too.
         if (((CRS_GraphElement) element).isMoved())
         {
            return CRS_StylesheetProvider.STYLE_DECISION_MOVED;
         }
         else if ((((CRS_GraphElement) element).isSourceOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_DECISION_SOURCE_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isSourceOfMove())
         {
            return CRS_StylesheetProvider.STYLE_DECISION_SOURCE_OF_MOVE;
         }
         else if ((((CRS_GraphElement) element).isTargetOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_DECISION_TARGET_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isTargetOfMove())
         {
            return CRS_StylesheetProvider.STYLE_DECISION_TARGET_OF_MOVE;
         }
         else if (preview)
         {
            return CRS_StylesheetProvider.STYLE_DECISION_PREVIEW;
         }
         else if (!((CRS_GraphElement) element).isProcessed())
         {
            return CRS_StylesheetProvider.STYLE_DECISION_INCOMPLETE;
         }
         else
         {
            return CRS_StylesheetProvider.STYLE_DECISION;
         }
      } 
      else if (element instanceof CRS_RuleBlockReference)
      {
         // RuleBlockReference elements map to the RULEBLOCK names with the same priority order as
         // conditions and decisions.
         if (((CRS_GraphElement) element).isMoved())
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_MOVED;
         }
         else if ((((CRS_GraphElement) element).isSourceOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_SOURCE_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isSourceOfMove())
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_SOURCE_OF_MOVE;
         }
         else if ((((CRS_GraphElement) element).isTargetOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_TARGET_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isTargetOfMove())
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_TARGET_OF_MOVE;
         }
         else if (preview)
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_PREVIEW;
         }
         else if (!((CRS_GraphElement) element).isProcessed())
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK_INCOMPLETE;
         }
         else
         {
            return CRS_StylesheetProvider.STYLE_RULEBLOCK;
         }
      }
      else if (element instanceof CRS_Result)
      {
         // Results use the TARGET styles and, like rules, react only to target of move and
         // preview.
         if ((((CRS_GraphElement) element).isTargetOfMove()) && (preview))
         {
            return CRS_StylesheetProvider.STYLE_TARGET_TARGET_OF_MOVE_PREVIEW;
         }
         else if (((CRS_GraphElement) element).isTargetOfMove())
         {
            return CRS_StylesheetProvider.STYLE_TARGET_TARGET_OF_MOVE;
         }
         else if (preview)
         {
            return CRS_StylesheetProvider.STYLE_TARGET_PREVIEW;
         }
         else
         {
            return CRS_StylesheetProvider.STYLE_TARGET;
         }
      }
  
      else
      {
         // Callers get an empty string rather than null for element classes not handled above.
         return "";
      }
   }
   
   /**
    * Determines and returns the style name for edges. If there are regular edges used it returns CRS_StylesheetProvider.STYLE_EDGE,
    * otherwise CRS_StylesheetProvider.STYLE_DIAMOND_EDGE.
    * @param plain   True if style for a regular edge should be returned, false if style for "diamond" edge should be returned.
    * @return  style name
    */
   public static String getEdgeStyle(boolean plain)
   {
      // plain true selects the arrowless, bendable EDGE style; false selects DIAMOND_EDGE, which
      // has a diamond at the target end and cannot be bent.
      if (plain)
      {
         return CRS_StylesheetProvider.STYLE_EDGE;
      }
      else 
      {
         return CRS_StylesheetProvider.STYLE_DIAMOND_EDGE;
      }  
   }
}
