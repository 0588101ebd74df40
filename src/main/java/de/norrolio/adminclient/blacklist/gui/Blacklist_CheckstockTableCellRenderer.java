/*
 * Draws one blacklist checkstock per table cell as a panel, with boxed bank number and document id
 * labels above an image area. The same panel instance is returned for every cell, and its labels
 * are refilled on each call. The image is reduced by the integer factor from imageRatio, which
 * compares the bitmap size with the width and height given to the constructor. An entry without an
 * image shows a load hint text instead. A bank number in any state other than 0 is shown in red
 * with an asterisk.
 */
package de.norrolio.adminclient.blacklist.gui;

import de.norrolio.adminclient.blacklist.businessmodel.Blacklist_Checkstock;
import de.norrolio.signplus.client.utils.bmp.Bitmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a blacklist checkstock as a table cell, showing its bank number, document id and image.
 */

public class Blacklist_CheckstockTableCellRenderer extends JPanel implements TableCellRenderer
{
  private JLabel lbBnoValue = null;
  private JLabel lbBnoLabel = null;
  private JLabel lbDocId = null;
  private JLabel lbImage = null;
  private Blacklist_Panel owner = null;
  private int imageWidth = -1;
  private int imageHeight = -1;

  public Blacklist_CheckstockTableCellRenderer(Blacklist_Panel owner, int imgWidth, int imgHeight)
  {
    super();
    lbBnoValue = new JLabel();
    lbDocId = new JLabel();
    lbImage = new JLabel();
    // initLayout replaces this label with one that carries the bank number caption from the
    // properties.
    lbBnoLabel = new JLabel();
    
    this.owner = owner;
    imageWidth = imgWidth;
    // imageRatio divides the bitmap's width and height by these two values.
    imageHeight = imgHeight;
    initLayout();
  }
  
  public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // For a value that is not a checkstock, the panel is returned unchanged and shows whatever the
    // previous cell set.
    if (obj instanceof Blacklist_Checkstock)
    {
      Blacklist_Checkstock checkstock = (Blacklist_Checkstock) obj;
      lbDocId.setText(checkstock.getDocId());
      if (checkstock.getImage() != null)
      {
        Bitmap chkImage = checkstock.getImage();
        
        // The integer factor from imageRatio is passed to BitmapToImage to build the icon, and any
        // hint text is cleared.
        int ratio = imageRatio(chkImage.getWidth(), chkImage.getHeight());
        lbImage.setIcon(new ImageIcon(chkImage.BitmapToImage(ratio)));
        lbImage.setText("");
      }
      else
      {
        lbImage.setIcon(null);
        lbImage.setText("    " + owner.adminWorkspace.ph.getProperty("Blacklist_CheckstockPanel.LoadImage.Label", null));
      }
      // The child panels are not opaque, so this background shows through the whole cell.
      if (isSelected)
      {
        setBackground(new Color(227, 227, 239));
      }
      else
      {
        setBackground(Color.WHITE);
      }
      // state 0: stored, unchanged entry
      if (checkstock.getState() == 0)
      {
        lbBnoValue.setForeground(lbDocId.getForeground());
        lbBnoLabel.setForeground(lbDocId.getForeground());
        lbBnoValue.setText(checkstock.getBno());
      }
      else
      {
        lbBnoValue.setForeground(Color.RED);
        lbBnoLabel.setForeground(Color.RED);
        lbBnoValue.setText(checkstock.getBno() + "*");
      }
    }
    return this;
  }
  
  private void initLayout()
  {
    JPanel bnoPanel = null;
    JPanel docIdPanel = null;
    JPanel imagePanel = null;

    GridBagLayout gridBagLayout = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();

    setLayout(gridBagLayout);
    // The outer border uses the default label foreground, which separates the rows, since the
    // table draws no grid.
    setBorder(BorderFactory.createLineBorder(lbDocId.getForeground(), 1));

    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new Insets(5, 10, 1, 1);

    bnoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    bnoPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
    bnoPanel.setOpaque(false);
    lbBnoLabel = new JLabel(owner.adminWorkspace.ph.getProperty("BnoFilter.Label", "Blacklist_Panel") + ":");
    bnoPanel.add(lbBnoLabel);

    // The gridx increments place the bank box in column 1 and the document id box in column 3.
    // Columns 0 and 2 of row 0 stay empty.
    gridBagConstraints.gridx++;
    bnoPanel.add(lbBnoValue);
    add(bnoPanel, gridBagConstraints);

    gridBagConstraints.insets = new Insets(5, 1, 1, 10);
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    docIdPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
    docIdPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
    docIdPanel.setOpaque(false);
    docIdPanel.add(new JLabel(owner.adminWorkspace.ph.getProperty("DocId.Label", Blacklist_CheckstockPanel.CLASS_NAME) + ":"));
    gridBagConstraints.gridx++;
    docIdPanel.add(lbDocId);
    add(docIdPanel, gridBagConstraints);
    
    gridBagConstraints.insets = new Insets(1, 10, 5, 10);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 4;
    // A gridheight of 0 equals GridBagConstraints.REMAINDER, so the image box fills the rest of
    // the height across all four columns.
    gridBagConstraints.gridheight = 0;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    imagePanel = new JPanel(new BorderLayout());
    imagePanel.setOpaque(false);
    imagePanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
    imagePanel.add(lbImage, BorderLayout.CENTER);
    add(imagePanel, gridBagConstraints);
  }

  /**
   * Calculates the ratio corresponding to the relation between original image size and
   * image size to be displayed in this panel.
   * @param origResX X-resolution of the original image
   * @param origResY Y-resolution of the original image
   * @return the ratio.
   */
  protected int imageRatio(float origResX, float origResY)
  {
    int returnValue = 0;

    // The factor is the larger of the width and height quotients. Adding 0.499999 before
    // Math.round rounds any clearly fractional quotient up, so the image fits inside the area. For
    // example, 1700x800 against 1000x140 gives quotients 1.7 and 5.714, and the result is 6. A
    // quotient of exactly 2.0 stays 2, and one of 0.5 becomes 1.
    float origResXRatio = origResX / imageWidth;
    float origResYRatio = origResY / imageHeight;

    float resultRatio = Math.max(origResXRatio, origResYRatio);
    resultRatio += 0.499999F;
    returnValue = (int) Math.round(resultRatio);

    return returnValue;
  }
}
