package de.norrolio.signplus.client.utils.bmp;

import javax.swing.JComponent;

/**
 * Component that draws a bitmap. The client names the type only; it creates none.
 */
public class BMPDraw extends JComponent {
}
