package de.norrolio.adminclient.crs.gui.panels;

import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.crs.gui.CRS_TransferableElement;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.signplus.client.utils.Globals;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

/**
 * Palette of named, icon labels that can be dragged out as copies. Labels are kept sorted by name,
 * and the panel's preferred height is computed from how many fit per row.
 */
public class CRS_DragableElementsPanel extends JPanel
{
	// editor
	protected CRS_Editor editor = null;
	
	// the selected label -> handled by ourself
	protected SelectedEntry selectedEntry = null;

	/**
	 * Kept in the same order as the panel's children, so list index equals component index.
	 */
	protected List<JLabel> elements = null;
	
	protected Dimension maxDimension = null;
	
	// for the background
	protected Color gradientColor = null;
	protected Color backgroundColor = null;

	// for sorting
	protected LabelSorter labelSorter = null;
	
	public CRS_DragableElementsPanel()
	{
		this.editor = Admin_MainWindow.getACInstance().getCRSEditor();
		
		// the background
		this.gradientColor = CRS_Helper.getColorFromStringList(
													(Vector)this.editor.ph.getProperty( "CRS_DragableElementsPanel.Gradient.Color", 
																							7, 
																							null ) );
		this.backgroundColor = CRS_Helper.getColorFromStringList(
												(Vector)this.editor.ph.getProperty( "CRS_DragableElementsPanel.Background.Color",
																						7,
																						null ) );

		// the available elements
		this.elements = new ArrayList<>();
		
		// sort
		this.labelSorter = new LabelSorter();
		
		initialize();
	}
	
	/**
	 * The initialize() method.
	 */
	private void initialize()
	{
		setLayout( new FlowLayout( FlowLayout.LEADING, 10, 10 ) );
		setBackground( this.backgroundColor );
		
		// accepts every data flavor for import
		setTransferHandler( new TransferHandler()
		{
			public boolean canImport( JComponent comp, DataFlavor[] transferFlavors )
			{
				return true;
			}
		} );
		
		// to unselect an entry -> click in an empty space of the Panel
		addMouseListener( new MouseListener()
		{
			public void mouseClicked( MouseEvent event )
			{
			}

			public void mouseEntered( MouseEvent event )
			{
			}

			public void mouseExited( MouseEvent event )
			{
			}

			public void mousePressed( MouseEvent event )
			{
				clearSelection();
			}

			public void mouseReleased( MouseEvent event )
			{
			}
		} );
	}
	
	/**
	 * @param icon The icon.
	 * 
	 * @return The preferred size of the label component.
	 */
	private Dimension getLabelDimension( ImageIcon icon )
	{
		Dimension dimension = null;
		
		int width;
		int height;
		
		if ( this.maxDimension == null )
		{
			// Labels get 10 px extra width and 30 px extra height over the icon; a 32x32 icon
			// gives 42x62.
			this.maxDimension = new Dimension( icon.getIconWidth() + 10, icon.getIconHeight() + 30 );
		}
		
		width = Math.max( icon.getIconWidth() + 10, (int)this.maxDimension.getWidth() );
		height = Math.max( icon.getIconHeight() + 30, (int)this.maxDimension.getHeight() );
		
		// When a bigger icon arrives, all existing labels grow to the new maximum so the grid
		// stays even.
		if ( (width > this.maxDimension.getWidth()) || (height > this.maxDimension.getHeight()) )
		{
			// update the max size
			this.maxDimension.setSize( Math.max( width, this.maxDimension.getWidth() ), Math.max( height , this.maxDimension.getHeight() ) );
			
			// set all labels to the max size
			for ( JLabel label : this.elements )
			{
				label.setPreferredSize( new Dimension( this.maxDimension ) );
			}
		}
		
		dimension = new Dimension( width, height );
		
		return dimension;
	}
	
	/**
	 * @param name The name of the label (e.g. Scan).
	 * 
	 * @return The label component with the given text.
	 */
	public JLabel getLabelComponent( String name )
	{
		JLabel jLabelComponent = null;
		
		for ( JLabel label : this.elements )
		{
			if ( label.getText().equalsIgnoreCase( name ) )
			{
				jLabelComponent = label;
				break;
			}
		}
		
		return jLabelComponent;
	}
	
	/**
	 * Removes the element specified with the name.
	 * 
	 * @param name The name of the element to remove.
	 * 
	 * @return True if removed.
	 */
	public boolean removeElement( String name )
	{
		boolean removed = false;
		Iterator<JLabel> i = this.elements.iterator();
		
		while ( i.hasNext() )
		{
			JLabel label = i.next();
			
			if ( label.getText().equalsIgnoreCase( name ) )
			{
				// Index 0 is taken to be the listener added in addElement(), the first one on the
				// label.
				label.removeMouseListener( label.getMouseListeners()[0] ); // remove the old MouseListener

				remove( label );
				i.remove();
				
				removed = true;
				
				break;
			}
		}
		
		if ( removed )
		{
			// remove any selected entries
			clearSelection();

			if ( getParent() != null )
			{
				// Row count may drop after removal, so the height is recomputed once the panel is
				// in a container.
				setPreferredWidth( calculatePreferredWidthFromParent( getParent() ) );
			}
			
			Globals.getTraceLog().println( 4, "CRS_DragableElementsPanel.removeElement() - removed element " + name );
		}
		
		return removed;
	}
	
	/**
	 * Adds a new element.
	 *
	 * @param name The element name.
	 * @param icon The icon of the element.
	 * @param transferableElement The Transferable element.
	 */
	public void addElement( String name, final ImageIcon icon, final CRS_TransferableElement transferableElement )
	{
		// create the label
		JLabel label = new JLabel( name );
		label.setBackground( getBackground().brighter() );
		label.setPreferredSize( getLabelDimension( icon ) );
		label.setIcon( icon );
		label.setVerticalAlignment( SwingConstants.BOTTOM );
		label.setHorizontalAlignment( SwingConstants.CENTER );
		label.setVerticalTextPosition( SwingConstants.BOTTOM );
		label.setHorizontalTextPosition( SwingConstants.CENTER );
		
		// add listeners to the label
		
		// MouseListener
		label.addMouseListener( new MouseListener()
		{
			public void mouseClicked( MouseEvent event )
			{
				CRS_DragableElementsPanel.this.processMouseClicked( label, transferableElement.getGraphElement(), event );
			}

			public void mouseEntered( MouseEvent e )
			{
			}

			public void mouseExited( MouseEvent e )
			{
			}

			public void mousePressed( MouseEvent event )
			{
				CRS_DragableElementsPanel.this.processMousePressed( label, transferableElement.getGraphElement(), event );
			}

			public void mouseReleased( MouseEvent event )
			{
				CRS_DragableElementsPanel.this.processMouseReleased( label, transferableElement.getGraphElement(), event );
			}
		} );
		
		// DragGestureListener
		DragGestureListener dragGestureListener = new DragGestureListener()
		{
			public void dragGestureRecognized( DragGestureEvent event )
			{
				ImageIcon scaledIcon = CRS_DragableElementsPanel.this.scaleImageIconToZoomfactor( icon );
				
				// hand the scaled icon to the transferable element
				transferableElement.setImageIcon( scaledIcon );
				
				// The drag image is scaled to the editor's current zoom so it matches the size the
				// element would have when dropped.
				event.startDrag( null, scaledIcon.getImage(), new Point(), transferableElement, null );
			}
		};
		
		// Copy only: dragging never removes the element from the palette.
		new DragSource().createDefaultDragGestureRecognizer( label, DnDConstants.ACTION_COPY, dragGestureListener );
		
		// now add the label
		this.elements.add( label );
		
		// sort the list
		Collections.sort( this.elements, this.labelSorter );

		// and add it also to our component
		add( label, this.elements.indexOf( label ) );
		
		if ( getParent() != null )
		{
			setPreferredWidth( calculatePreferredWidthFromParent( getParent() ) );
		}
	}

	/**
	 * Updates the icon size to the ACTUAL zoom factor
	 *
	 * @param imageIcon The image icon to scale.
	 * @return The scaled ImageIcon
	 */
	protected ImageIcon scaleImageIconToZoomfactor( ImageIcon imageIcon )
	{
		double zoom = this.editor.getRulesPane().getCurrentZoomfactor();
		
		// Hint 0 is Image.SCALE_DEFAULT. At zoom 1.5 a 32x32 icon becomes 48x48.
		return new ImageIcon( imageIcon.getImage().getScaledInstance( 
				                      (int)Math.round( imageIcon.getIconWidth() * zoom ), 
				                      (int)Math.round( imageIcon.getIconHeight() * zoom ), 
				                      0 ) );
	}

	/**
	 * Called from a MouseListener.
	 *
	 * @param label The label.
	 * @param element The graph element.
	 * @param event The MouseEvent.
	 */
	protected void processMouseClicked( JLabel label, CRS_GraphElement element, MouseEvent event )
	{
		// overwrite in childs
	}

	/**
	 * Called from a MouseListener.
	 *
	 * @param label The label.
	 * @param element The graph element.
	 * @param event The MouseEvent.
	 */
	protected void processMousePressed( JLabel label, CRS_GraphElement element, MouseEvent event )
	{
		// set the new selection -> it is still highlighted when pressing a mousekey
		setSelectionEntry( label, element );
	}

	/**
	 * Called from a MouseListener.
	 *
	 * @param label The label.
	 * @param element The graph element.
	 * @param event The MouseEvent.
	 */
	protected void processMouseReleased( JLabel label, CRS_GraphElement element, MouseEvent event )
	{
		// overwrite in childs
	}

	/**
	 * Clears all elements.
	 */
	public void clearElements()
	{
		int size = this.elements.size();
		
		clearSelection();

		for ( JLabel label : this.elements )
		{
			// remove the MouseListener
			label.removeMouseListener( label.getMouseListeners()[0] ); 

			// remove from our container
			remove( label );
		}
		
		// remove the elements itself
		this.elements.clear();
		
		// With no labels the height collapses to 1 px.
		setPreferredWidth( 1 );
		
		Globals.getTraceLog().println( 4, "CRS_DragableElementsPanel.clearElements() - removed " + size + " element(s)" );
	}

	/**
	 * @return The selected entry.
	 */
	public SelectedEntry getSelectedEntry()
	{
		return this.selectedEntry;
	}
	
	/**
	 * Clears the selection.
	 */
	protected void clearSelection()
	{
		setSelectionEntry( null, null );
	}
	
	/**
	 * Sets the selection entry.
	 * 
	 * @param label Then Label entry.
	 * @param element The graphic element.
	 */
	protected void setSelectionEntry( JLabel label, CRS_GraphElement element ) 
	{
		SelectedEntry oldSelectedEntry = this.selectedEntry;
		// A new entry is always made, even when clearing, so getSelectedEntry() never returns null
		// after the first selection; its label may be null.
		this.selectedEntry = new SelectedEntry( label, element );

		if ( (oldSelectedEntry != null) && (oldSelectedEntry.getLabel() != null) )
		{
			// The old label loses its highlight before the new one is shown as opaque.
			oldSelectedEntry.getLabel().setBorder( null );
			oldSelectedEntry.getLabel().setOpaque( false );
		}

		if ( (this.selectedEntry != null) && (this.selectedEntry.getLabel() != null) )
		{
			this.selectedEntry.getLabel().setOpaque( true );
		}

		// repaint to see the changes
		repaint();
	}
	
	/**
	 * @param color The gradient color of the panel.
	 */
	public void setGradientColor( Color color )
	{
		this.gradientColor = color;
	}
	
	/**
	 * @return The color of the gradient background
	 */
	public Color getGradientColor()
	{
		return this.gradientColor;
	}
	
	/**
	 * Paints the background in a gradient-color scheme.
	 *
	 * @param g The Graphics context.
	 */
	public void paintComponent( Graphics g )
	{
		if ( this.gradientColor == null )
		{
			super.paintComponent( g );
		}
		else
		{
			Rectangle bounds = getVisibleRect();
			
			if ( g.getClipBounds() != null )
			{
				// Only the visible part inside the clip is filled, to avoid painting off-screen.
				bounds = bounds.intersection( g.getClipBounds() );
			}
			
			Graphics2D g2 = (Graphics2D)g;
			// Horizontal gradient from the background colour at the left edge to the gradient
			// colour at the right edge.
			g2.setPaint( new GradientPaint( 0, 0, getBackground(), getWidth(), 0, this.gradientColor ) );
			g2.fill( bounds );
		}
	}
	
	/**
	 * @param parent The parent container.
	 * @return The calculated preferred width of this component.
	 */
	public int calculatePreferredWidthFromParent( Container parent )
	{
		int preferredWidth = 0;
		
		if ( parent != null )
		{
			// Keeps 20 px clear of the parent's edges; in a scroll pane the viewport width minus
			// the scroll bar is used instead.
			preferredWidth = parent.getWidth() - 20;
			
			if ( parent instanceof JScrollPane )
			{
				preferredWidth = ((JScrollPane)parent).getViewport().getWidth() - ((JScrollPane)parent).getVerticalScrollBar().getWidth();
			}
		}
		
		return preferredWidth;
	}

	/**
	 * Sets the preferred width of the panel.
	 *
	 * @param preferredWidth The preferred width.
	 */
	public void setPreferredWidth( int preferredWidth )
	{
		if ( (this.elements != null) && !this.elements.isEmpty() )
		{
			// Every label is taken to be the size of the first one, which holds once all have
			// grown to the common maximum; 10 px covers the FlowLayout gaps.
			int labelWidth = (int)this.elements.get( 0 ).getPreferredSize().getWidth() + 10;
			int labelHeight = (int)this.elements.get( 0 ).getPreferredSize().getHeight() + 10;
			
			// At least one per row, so a narrow width cannot divide by zero. With width 200 and
			// label width 52 this gives 3 per row; 9 elements then need 3 rows.
			int elementsPerRowCount = Math.max( 1, (preferredWidth - 10) / labelWidth );
			int rowCount = this.elements.size() / elementsPerRowCount;
			
			if ( this.elements.size() % elementsPerRowCount > 0 )
			{
				rowCount++;
			}
			
			Globals.getTraceLog().println( 4, "CRS_DragableElementsPanel.setPreferredWidth() - panel:" + this.getClass().getSimpleName() + ", panelWidth:" + preferredWidth + ", elements:" + this.elements.size() + ", rows:" + rowCount + ", columns:" + elementsPerRowCount );
			
			setPreferredSize( new Dimension( preferredWidth, rowCount * labelHeight ) );
			revalidate();
		}
		else if ( this.elements.isEmpty() )
		{
			setPreferredSize( new Dimension( preferredWidth, 1 ) );
			revalidate();
		}
	}
	
	//==========================================================================
	
	/**
	 * This inner class is used to get easily the selected entry and the graph element.
	 */
	public class SelectedEntry
	{
		private JLabel label = null;
		private CRS_GraphElement graphElement = null;
		
		public SelectedEntry( JLabel label, CRS_GraphElement graphElemt )
		{
			this.label = label;
			this.graphElement = graphElemt;
		}
		
		public JLabel getLabel()
		{
			return this.label;
		}
		
		public CRS_GraphElement getGraphElement()
		{
			return this.graphElement;
		}
	}
	
	//==========================================================================
	
	/**
	 * Sort the labels.
	 */
	protected class LabelSorter implements Comparator<JLabel>
	{
		public int compare( JLabel label1, JLabel label2 )
		{
			// Compares names ignoring case, the same way lookups and removal match names.
			return label1.getText().compareToIgnoreCase( label2.getText() );
		}
	}
}
