package de.norrolio.adminclient.crs.gui;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxCellState;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;

import java.awt.FontMetrics;
import java.util.Map;

/**
 * Extends the current {@link mxGraphView} and overrides {@link #updateLabel} by rewriting the word wrap output<br>
 *
 */
public class CRS_GraphXView extends mxGraphView {

    /**
     * @param graph the underlying {@link mxGraph}
     */
    public CRS_GraphXView(mxGraph graph) {
        super(graph);
    }

    /**
     * @see com.mxgraph.view.mxGraphView#updateLabel(com.mxgraph.view.mxCellState)
     * @param state {@link mxCellState}
     */
    @Override
    public void updateLabel(mxCellState state) {
        // Truncates the label to match the height of the cell
        String label = graph.getLabel(state.getCell());
        Map<String, Object> style = state.getStyle();
        // Only non-HTML vertex labels whose style sets white-space to "wrap" are truncated. The
        // default "nowrap" leaves the label untouched.
        if (label != null && label.length() > 0 && !graph.isHtmlLabel(state.getCell()) && !graph.getModel().isEdge(state.getCell())
                && mxUtils.getString(style, mxConstants.STYLE_WHITE_SPACE, "nowrap").equals("wrap")) // use
        // non-default
        // white-space
        // wrap-values
        {
            double width = getWordWrapWidth(state);

            FontMetrics fm = mxUtils.getFontMetrics(mxUtils.getFont(state.getStyle()));
            // LABEL_SCALE_BUFFER scales the wrap width before the text is split.
            String[] lines = mxUtils.wordWrap(label, fm, width * mxConstants.LABEL_SCALE_BUFFER);

            // Limits the number of lines to those fitting into the cell height
            long max = lines.length;
            if (state.getCell() instanceof mxCell) {
                // The line count is the cell height divided by the font line height, rounded. For
                // example, a height of 50 with a line height of 15 gives 3.33, so 3 lines.
                max = Math.round(((mxCell) state.getCell()).getGeometry().getHeight() / fm.getHeight());
            }
            if (max > lines.length) {
                max = lines.length;
            }
            // If no whole line fits (max rounds to 0), the label is kept unwrapped and complete.
            if (max > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < max; i++) {
                    buffer.append(lines[i] + "\n");
                }
                // This drops the trailing newline added after the last line.
                label = buffer.substring(0, buffer.length() - 1);
            }
        }
        state.setLabel(label);
    }
}
