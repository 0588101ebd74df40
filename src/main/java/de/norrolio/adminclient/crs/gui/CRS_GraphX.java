/*
 * Customizes mxGraph for displaying CRS rule sets. Its view comes from CRS_GraphXView, and edges
 * and CRS_GraphXPort cells cannot be selected. Cells whose value is a CRS_GraphElement are
 * labelled by that element's toString, and tooltips of rule block references can show the rule
 * block's comment.
 */
package de.norrolio.adminclient.crs.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.model.mxIGraphModel;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;
import com.mxgraph.view.mxStylesheet;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.Map;

/**
 * mxGraph used to display CRS rule sets.
 */
public class CRS_GraphX extends mxGraph {
	/**
	 * Read once when the class is loaded, from the admin workspace of the running main window; the
	 * value must unbox to boolean.
	 */
	private final static boolean showToolTipOnRuleBlocks = (boolean) Admin_MainWindow.getACInstance().getAdminWorkspace().ph.getProperty("CRS_GraphPanel.RuleBlock.ShowToolTipComment", 0, null);

	public CRS_GraphX() {
	}

	/**
	 * @param model
	 *            com.mxgraph.model.mxIGraphModel
	 */
	public CRS_GraphX(mxIGraphModel model) {
		super(model);
	}

	/**
	 * @param stylesheet
	 *            com.mxgraph.view.mxStylesheet
	 */
	public CRS_GraphX(mxStylesheet stylesheet) {
		super(stylesheet);
	}

	/**
	 * @param model
	 *            com.mxgraph.model.mxIGraphModel
	 * @param stylesheet
	 *            com.mxgraph.view.mxStylesheet
	 */
	public CRS_GraphX(mxIGraphModel model, mxStylesheet stylesheet) {
		super(model, stylesheet);
	}

	/**
	 * @see com.mxgraph.view.mxGraph#createGraphView()
	 * 
	 */
	@Override
	protected mxGraphView createGraphView() {
		// mxGraph obtains its view through this factory, so every CRS_GraphX draws with
		// CRS_GraphXView.
		return new CRS_GraphXView(this);
	}

	/**
	 * @see com.mxgraph.view.mxGraph#isCellSelectable(Object)
	 * 
	 */
	@Override
	public boolean isCellSelectable(Object cell) {
		// Edges and port cells are never selectable; every other cell follows mxGraph's own rule.
		if (cell != null && cell instanceof mxCell) {
			mxCell actCell = (mxCell) cell;

			if (actCell.isEdge() || (actCell instanceof CRS_GraphXPort))
				return false;
		}

		return super.isCellSelectable(cell);
	}

	/**
	 * same as in mxGraph, but calls another method to get label text.
	 * 
	 * @see com.mxgraph.view.mxGraph#getLabel(java.lang.Object)
	 */
	@Override
	public String getLabel(Object cell) {
		String result = "";

		// Returns empty text for a null cell, when labels are hidden, or when the style sets
		// noLabel; the cached cell state's style is used when present, otherwise it is computed.
		if (cell != null) {
			mxCellState state = view.getState(cell);
			Map<String, Object> style = (state != null) ? state.getStyle() : getCellStyle(cell);
			if (labelsVisible && !mxUtils.isTrue(style, mxConstants.STYLE_NOLABEL, false)) {
				Object value = model.getValue(cell);

				if (value != null && value instanceof CRS_GraphElement) {
					result = getLabelText((CRS_GraphElement) value);
				} else {
					result = convertValueToString(cell);
				}
			}
		}

		return result;
	}

	private String getLabelText(CRS_GraphElement gelem) {
		return gelem.toString();
	}

	/**
	 * Rule block references show the comment of their rule block if configured.
	 */
	public String getToolTipForCell(Object cell) {
		// The rule block's comment is shown only when the setting is on and the cell is a
		// CRS_GraphXCell holding a CRS_RuleBlockReference; any other cell gets its value's string
		// form.
		if (showToolTipOnRuleBlocks && (cell instanceof CRS_GraphXCell) && (((CRS_GraphXCell) cell).getCRSGraphElement() instanceof CRS_RuleBlockReference))
			return ((CRS_RuleBlockReference) ((CRS_GraphXCell) cell).getCRSGraphElement()).getRuleBlock().getComment();

		return convertValueToString(cell);
	}

}
