/*
 * Paints a filled, bordered rectangle behind the cells of one rule block and writes the block's
 * name inside it. Cells are collected with addCell. paint takes its origin from the first cell's
 * scaled position and widens or heightens the rectangle once for each distinct column and row,
 * then reserves one extra column at the right for the name. Colours, tab sizes and font size are
 * read once in the constructor, and the zoom factor is read on every paint.
 */
package de.norrolio.adminclient.crs.gui;

import com.mxgraph.util.mxUtils;

import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CRS_RuleBlockBackground implements CRS_IPaintable {

	/**
	 * Kept in insertion order; the first cell sets the origin and the width of the name column.
	 */
	private List<CRS_IGraphCell> cells = null;
	private String ruleBlockName = null;

	private CRS_Editor editor = null;
	private Color backgroundColor = null;
	private Color backgroundBorderColor = null;
	private Color backgroundFontColor = null;
	private int backgroundFontSize = 0;

	/**
	 * Gaps between cells in unscaled units; half of each gives the margin before the first cell,
	 * and a quarter of the horizontal one gives the side inset.
	 */
	private int horizontalTab = 0;
	private int verticalTab = 0;

	/**
	 * Konstruktor
	 */
	public CRS_RuleBlockBackground( final String _ruleBlockName ) {
	    editor = Admin_MainWindow.getACInstance().getCRSEditor();
		cells = new ArrayList<>();
		ruleBlockName = _ruleBlockName;

		backgroundColor = CRS_Helper.getColorFromStringList((Vector) editor.ph.getProperty(
				"CRS_GraphPanel.RuleBlock.Background.Color",
				7, null) );
		backgroundBorderColor = CRS_Helper.getColorFromStringList((Vector) editor.ph.getProperty(
				"CRS_GraphPanel.RuleBlock.Background.Border.Color",
				7, null));
		backgroundFontColor = CRS_Helper.getColorFromStringList(
				(Vector) editor.ph.getProperty( "CRS_GraphPanel.RuleBlock.Background.Font.Color",
						7, null) );
        horizontalTab = ( (Integer) editor.ph.getProperty( "CRS_GraphPanel.Cell.HorizontalTab",
                5, null) ).intValue();
        verticalTab = ( (Integer) editor.ph.getProperty( "CRS_GraphPanel.Cell.VerticalTab",
                5, null) ).intValue();
		backgroundFontSize = ( (Integer) editor.ph.getProperty( "CRS_GraphPanel.RuleBlock.Background.Font.Size", 
				5, null) ).intValue();
	}

	/**
	 * Methode um Zellen hinzuzufuegen. Die Zellen muessen bereits die aktuelle
	 * Position der Graphzelle enthalten, da zur Hintergrundbestimmung keine
	 * Koordinaten umgerechnet werden.
	 * 
	 * @param _cell
	 *            die Zelle die dem Hintergrund hinzugefuegt wird
	 */
	@SuppressWarnings("unchecked")
	public void addCell( final CRS_IGraphCell _cell ) {
		cells.add( _cell );
	}

	/**
	 * Zeichnet die Umrandung und die Hintergrundfarbe des Regelblocks
	 * 
	 * @param _graphics
	 *            Grafikkontext auf den der Hintergrund gezeichnet wird
	 */
	public void paint( final Graphics _graphics ) {
		// With no cells nothing is drawn, which also keeps cells.get(0) below from failing.
		if ( !cells.isEmpty() ) {
			_graphics.setColor( backgroundColor );
			final List rows = new ArrayList();
			final List columns = new ArrayList();
			final double currentZoom = editor.getRulesPane().getCurrentZoomfactor();
			final CRS_IGraphCell graphCell = ( (CRS_IGraphCell) cells.get( 0 ) ).getScaledCopy( currentZoom );
			// horizontalTab / 2 is integer division before scaling: with horizontalTab 5 and zoom
			// 1.5 this gives round(2 * 1.5) = 3, not 4.
			int firstCellXPos = graphCell.getXPos()
					- (int) Math.round( horizontalTab / 2 * currentZoom );
			final int firstCellYPos = graphCell.getYPos()
					- (int) Math.round( verticalTab / 2 * currentZoom );
			int mostRightWithoutSenders = graphCell.getWidth()
					+ (int) Math.round( horizontalTab * currentZoom );
			int mostBottom = graphCell.getHeight()
					+ (int) Math.round( verticalTab * currentZoom );
			rows.add( graphCell.getRow() );
			columns.add( graphCell.getColumn() );

			// Only the first cell seen in each column adds width and only the first in each row
			// adds height, so shared columns or rows count once.
			for ( int i = 1; i < cells.size(); i++ ) {
				final CRS_IGraphCell nextCell = ( (CRS_IGraphCell) cells.get( i ) ).getScaledCopy( currentZoom );
				if ( !columns.contains( nextCell.getColumn() ) ) {
					mostRightWithoutSenders = mostRightWithoutSenders + nextCell.getWidth()
							+ (int) Math.round( horizontalTab * currentZoom );
					columns.add( Integer.valueOf( nextCell.getColumn() ) );
				}
				if ( !rows.contains( nextCell.getRow() ) ) {
					mostBottom = mostBottom + nextCell.getHeight()
							+ (int) Math.round( verticalTab * currentZoom );
					rows.add( Integer.valueOf( nextCell.getRow() ) );
				}
			}

			// One more first-cell width plus tab reserves a column at the right edge for the block
			// name.
			final int mostRightWithSenders = mostRightWithoutSenders + graphCell.getWidth()
					+ (int) Math.round( horizontalTab * currentZoom );
			columns.add( Integer.valueOf( columns.size() + 1 ) );
			// Rechteck
			int heightAdjust = (int) Math.round( 2. * currentZoom );
			int horizontalAdjust = (int) Math.round( horizontalTab / 4 * currentZoom );
			// At zoom 1, with one 80 by 40 cell at (100, 50) and both tabs 10, the origin is (95,
			// 45), the width 180 and the height 50; with insets of 2, the fill covers (97, 47) at
			// 176 by 46.
			_graphics.fillRect( firstCellXPos + horizontalAdjust, firstCellYPos + heightAdjust,
					mostRightWithSenders - 2 * horizontalAdjust, mostBottom - 2 * heightAdjust );
			_graphics.setColor( backgroundBorderColor );
			_graphics.drawRect( firstCellXPos + horizontalAdjust, firstCellYPos + heightAdjust,
					mostRightWithSenders - 2 * horizontalAdjust, mostBottom - 2 * heightAdjust );
			_graphics.setColor( backgroundFontColor );
			_graphics.setFont( _graphics.getFont().deriveFont( Font.BOLD,
					(int) Math.round( backgroundFontSize * currentZoom ) ) );
			FontMetrics fontMetrics = _graphics.getFontMetrics();
			// The name is wrapped to the first cell's scaled width so it fits the reserved column.
			String[] wrappedRuleName = mxUtils.wordWrap( ruleBlockName, fontMetrics, graphCell.getWidth() );
			// In the example, x = 95 + 180 - 80 - 5 = 190 and the first baseline is 45 + 10 + 1 =
			// 56; each further line moves down one font height.
			int xValue = firstCellXPos + mostRightWithSenders - graphCell.getWidth()
					- (int) Math.round( horizontalTab / 2 * currentZoom );
			int yValue = firstCellYPos + (int) Math.round( verticalTab * currentZoom ) + 1;
			for ( int i = 0; i < wrappedRuleName.length; i++ ) {
				_graphics.drawString( wrappedRuleName[i], xValue, yValue );
				yValue += fontMetrics.getHeight();
			}

		}
	}
}
