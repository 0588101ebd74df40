/*
 * Shows configuration elements from the server as a two-level tree: one node per element, labelled
 * by its description, with a child for each content line after the first. A right-click menu adds,
 * edits and removes lines or whole elements, and the changes are then saved or discarded. A static
 * Workspace holds a DirtyCache and notifies ButtonPanel, which tracks dirtiness, and Data, which
 * indexes the elements and hands a sorted list to the outer panel for a tree rebuild. Edits change
 * the element and the visible node in place, so only loading, saving and rolling back rebuild the
 * tree.
 */
package de.norrolio.adminclient.parameter.gui;

import de.norrolio.adminclient.Admin_Workspace;
import de.norrolio.adminclient.parameter.businessmodel.ConfigurationElement;
import de.norrolio.adminclient.serverinterface.Admin_ServerInterface;
import de.norrolio.adminclient.utils.cache.DirtyCache;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.exceptions.NoDataException;
import de.norrolio.signplus.client.exceptions.ServerException;
import de.norrolio.signplus.client.help.SP_Help;
import de.norrolio.signplus.client.utils.ButtonFactory;
import de.norrolio.signplus.client.utils.props.ResourceCache;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Observes Data only; its update receives the sorted element list and rebuilds the tree and
 * context menu.
 */
public class ParamAdmin_TopographyPanel extends JPanel implements Observer {

    private TreePanel treePanel;
    private ButtonPanel buttonPanel;
    private Data data;
    XjLog logger = XjLog.getLogger(ParamAdmin_TopographyPanel.class);
    
    /**
     * Resets the shared Workspace before the child panels are built, so ButtonPanel registers with
     * the new instance; observers of an earlier instance are no longer notified.
     */
    public ParamAdmin_TopographyPanel() {
        Workspace.init();
        setLayout(new BorderLayout());
        treePanel = new TreePanel();
        buttonPanel = new ButtonPanel();
        add(new JScrollPane(treePanel), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Must follow the constructor. Data is created and observed before the load because the loaded
     * list reaches the tree only through notifications; the returned collection is not used here.
     */
    public void initialize() throws ServerException, NoDataException {
        data = new Data();
        data.addObserver(this);
        Workspace.getWorkspace().loadTopographySystems();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only a collection carries a new element list; other notifications are ignored.
        if (!(arg instanceof Collection)) {
            return;
        }
        final Collection<ConfigurationElement> elements = (Collection<ConfigurationElement>) arg;
        final ContextMenu contextMenu = new ContextMenu(treePanel, data);
        // The tree is rebuilt before the menu is attached, since setContextMenu adds its listener
        // to whatever JTree exists at that moment; reversed, the listener would land on the
        // discarded tree.
        treePanel.update(elements);
        treePanel.setContextMenu(contextMenu);
    }

    /**
     * Single shared instance holding the element cache, reached by the nested classes through
     * getWorkspace(). A notification with a collection means a full new element list; one without
     * means an edit that only changed dirtiness.
     */
    private static class Workspace extends Observable {
        private static Workspace workspace = new Workspace( );
        private DirtyCache<ConfigurationElement> dirtyCache = new DirtyCache<>();

        /**
         * Replaces the instance with an empty one; anything registered as observer before this
         * call stays attached to the old instance.
         */
        protected  static void init() {
            workspace = new Workspace();
        }

        public static Workspace getWorkspace() {
            return workspace;
        }

        /**
         * Reloads the cache from the server, notifying observers as a side effect, then returns
         * the cache's elements.
         */
        private Collection<ConfigurationElement> loadTopographySystems() throws ServerException, NoDataException {
            initCache();
            return dirtyCache.getElements();
        }

        private void initCache() throws ServerException {
            Admin_ServerInterface serverInterface = (Admin_ServerInterface) ((Admin_Workspace) Admin_Workspace.getCurrentWorkspace()).getServerInterface();
            // When the server reports no data the list stays empty, so observers still get a
            // collection and the tree shows its empty-root label.
            List<ConfigurationElement> elements = Collections.EMPTY_LIST;
            try {
                elements = serverInterface.getAllConfigurationElements();
            }catch( NoDataException nothingFound ){ // ignore Exception
            }
            dirtyCache.setData(elements); // set all system data from server in the cache
            // Passing the collection makes Data reload and the outer panel rebuild the tree.
            notifyObservers(dirtyCache.getElements());
        }

        /**
         * Records an edit of one element. The argument-less notification leaves Data and the tree
         * untouched and only lets ButtonPanel recheck dirtiness.
         */
        private void modify(ConfigurationElement e) {
            dirtyCache.modifyElements(Collections.singleton(e));
            notifyObservers();
        }

        /**
         * Same as modify, for removing a whole element.
         */
        private void delete(ConfigurationElement e) {
            dirtyCache.deleteElements(Collections.singleton(e));
            notifyObservers();
        }

        private boolean isDirty() {
            return dirtyCache.isDirty();
        }

        /**
         * Added and changed elements go to the server in one call; the HashSet keeps an element
         * that is both new and modified from being sent twice. Deletions follow, then the cache is
         * reloaded from the server, which rebuilds the tree. If either server call throws,
         * initCache is skipped and the cache keeps its pending changes.
         */
        public void saveWorkspace() throws ServerException, NoDataException {
            Admin_ServerInterface serverInterface = (Admin_ServerInterface) ((Admin_Workspace) Admin_Workspace.getCurrentWorkspace()).getServerInterface();
            Set<ConfigurationElement> addedOrChanged = new HashSet<>(dirtyCache.getNewElements());
            addedOrChanged.addAll(dirtyCache.getModifiedElements());
            serverInterface.updateConfigurationElements(addedOrChanged);
            serverInterface.deleteConfigurationElements(dirtyCache.getDeletedElements());
            initCache();
        }

        public void rollBack() {
            dirtyCache.rollBack();  // dispose the dirty changes
            // Sends the restored list so the rebuilt tree also drops edits that were only applied
            // to its nodes.
            notifyObservers(dirtyCache.getElements());
        }

        /**
         * Observable delivers nothing unless its changed flag is set, so both overloads set it
         * first; without this no observer would be called.
         */
        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    /**
     * Enables Save and Cancel exactly while the workspace cache reports pending changes; Help
     * stays active.
     */
    private static class ButtonPanel extends JPanel implements Observer {
        private JButton btnSave;
        private JButton btnCancel;
        private JButton btnHelp;
        private String labelSave = ResourceCache.get().getProperty("Button.Save.Text", "language");
        private String labelCancel = ResourceCache.get().getProperty("Button.Cancel.Text", "language");
        XjLog logger = XjLog.getLogger(ButtonPanel.class);

        /**
         * Shows a wait cursor on the enclosing window during the blocking server calls; server
         * failures are only logged, and the finally block restores the cursor either way.
         */
        private AbstractAction save = new AbstractAction(labelSave) {
            public void actionPerformed(final ActionEvent e) {
                final Window parentWnd = SwingUtilities.windowForComponent(ButtonPanel.this);
                parentWnd.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR ) );
                try {
                    Workspace.getWorkspace().saveWorkspace();
                } catch (NoDataException | ServerException ex){
                    logger.error("", ex);
                } finally {
                    parentWnd.setCursor(Cursor.getDefaultCursor());
                }
            }
        };
        /**
         * Discards all pending edits; the tree rebuild and the button update follow from the
         * Workspace notification.
         */
        private AbstractAction cancel = new AbstractAction(labelCancel) {
            public void actionPerformed(final ActionEvent e) {
                Workspace.getWorkspace().rollBack();

            }
        };

        public ButtonPanel() {
            setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
            // One row of three equal cells so the buttons share a width, centred by the outer
            // FlowLayout with 10-pixel gaps.
            JPanel p2 = new JPanel(new GridLayout(1, 3));
            btnSave = ButtonFactory.getButton("Ok");
            btnSave.addActionListener(save);

            btnCancel = ButtonFactory.getButton("Cancel");
            btnCancel.addActionListener(cancel);

            btnHelp = ButtonFactory.getButton("Help");
            SP_Help.registerHelp(ResourceCache.get().getProperty("ParamAdmin.Help.Topic", "SignBase"), btnHelp);


            p2.add(btnSave);
            p2.add(btnCancel);
            p2.add(btnHelp);
            add(p2);
            // Registers with the instance created by the outer constructor's Workspace.init(),
            // which runs before this constructor.
            Workspace.getWorkspace().addObserver(this);
        }

        public void enableButtons(boolean b) {
            btnSave.setEnabled(b);
            btnCancel.setEnabled(b);
        }

        @Override
        public void update(Observable o, Object arg) {
           boolean dirty = Workspace.getWorkspace().isDirty();
           enableButtons(dirty);
        }
    }

    /**
     * Built anew for each tree rebuild. Its mouse listener fills the shared Data with the clicked
     * system and line before the menu opens; each action then reads the current element from Data
     * and applies the same change to the element text and to the tree node.
     */
    private static class ContextMenu extends JPopupMenu {
        private final TreePanel treePanel;
        private final Data data;
        /**
         * The popup that is actually shown; the items go into this menu, not into this JPopupMenu
         * itself.
         */
        private final JPopupMenu menu;
        private String labelAdd = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Add", "language");
        private String labelEdit = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Edit", "language");
        private String labelRemove = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.Remove", "language");
        private String labelRemoveSystem = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.Action.RemoveSystem", "language");
        
        private Action insert;
        private AbstractAction update;
        private AbstractAction removeComponent;
        private AbstractAction removeSystem;
        MouseListener listener;

        public ContextMenu(TreePanel treePanel, Data data) {
            // Appends a line to the element and as the last child of its system node; an empty or
            // cancelled entry changes nothing.
            this.insert =  new AbstractAction(labelAdd) {
                public void actionPerformed(ActionEvent ev) {
                    String line = askForContentLine("");
                    if (line == null || line.length() == 0) {
                        return;
                    }
                    updateCurrentElement(null, line);
                    ContextMenu.this.treePanel.insert(line);
                }
            };

            // Replaces the selected line with the edited text; unchanged text is skipped so the
            // element is not marked modified for nothing.
            this.update = new AbstractAction(labelEdit) {
                public void actionPerformed(ActionEvent ev) {
                    String newLine = askForContentLine(ContextMenu.this.data.name);
                    // a cancelled dialog must not remove the line
                    if (newLine == null || Objects.equals(ContextMenu.this.data.name, newLine)) {
                        return;
                    }
                    updateCurrentElement(ContextMenu.this.data.name, newLine);
                    ContextMenu.this.treePanel.update(newLine);
                }
            };

            // Removes the selected line from the element text and its node from the tree.
            this.removeComponent = new AbstractAction(labelRemove) {
                public void actionPerformed(final ActionEvent e) {
                    updateCurrentElement(ContextMenu.this.data.name, null);
                    ContextMenu.this.treePanel.delete();
                }
            };

            // Deletes the whole element from the workspace cache.
            this.removeSystem = new AbstractAction(labelRemoveSystem) {
                public void actionPerformed(final ActionEvent e) {
                    Workspace.getWorkspace().delete(data.getCurrentElement());
                    // The system node goes with its lines, also when one of its lines was clicked.
                    TreePath selected = ContextMenu.this.treePanel.tree.getSelectionPath();
                    // Keeps the first two components, root and system node, so delete() removes
                    // the system node; e.g. root/S1/lineA becomes root/S1.
                    ContextMenu.this.treePanel.tree.setSelectionPath(new TreePath(Arrays.copyOf(selected.getPath(), 2)));
                    ContextMenu.this.treePanel.delete();
                }
            };


            this.listener = new MouseAdapter() {
                public void mouseClicked(final MouseEvent e) {
                    super.mouseClicked(e);
                    // Only button 3, the right button, opens the menu; other clicks are ignored
                    // here.
                    if (!(e.getButton() == 3)) {
                        return;
                    }
                    setCurrentItem(e);
                    // key stays null when the click hit no row or only the root, and then no menu
                    // opens.
                    if (data.key != null) {
                        menu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }

                private void setCurrentItem(MouseEvent e) {
                    // Clearing first makes a click beside the rows leave no selection from an
                    // earlier click.
                    ContextMenu.this.data.reset();
                    TreePath treePath = ContextMenu.this.treePanel.selectRow(e.getX(), e.getY());
                    // A null path means no row at the point; a one-component path is the root,
                    // which has no element.
                    if (treePath == null || treePath.getPathCount() < 2 ) {
                        return;
                    }
                    ContextMenu.this.data.setFrom(treePath);
                    // The system node's text is null only if the element description is null; then
                    // every action is disabled.
                    if (ContextMenu.this.data.key == null) {
                        ContextMenu.this.removeSystem.setEnabled(false);
                        ContextMenu.this.insert.setEnabled(false);
                        ContextMenu.this.update.setEnabled(false);
                        ContextMenu.this.removeComponent.setEnabled(false);
                    } else {
                        // true when a component line below a system is selected
                        boolean componentSelected = !Objects.equals(data.key, data.name);
                        // E.g. clicking system S1 gives key and name S1, enabling only Remove
                        // system and Add; clicking its line L gives name L and enables all four.
                        ContextMenu.this.removeSystem.setEnabled(true);
                        ContextMenu.this.update.setEnabled(componentSelected);
                        ContextMenu.this.insert.setEnabled(true);
                        ContextMenu.this.removeComponent.setEnabled(componentSelected);
                    }
                }
            };
            // The actions above read these fields only when they run, so assigning them after
            // creating the actions is enough.
            this.treePanel = treePanel;
            this.data = data;
            menu = new JPopupMenu();
            menu.add(new JMenuItem(removeSystem));
            menu.addSeparator();
            menu.add(new JMenuItem(insert));
            menu.add(new JMenuItem(update));
            menu.add(new JMenuItem(removeComponent));
        }

        /**
         * Opens the line dialog prefilled with the given text; callers treat a null result as a
         * cancel.
         */
        private String askForContentLine(String line) {
            final Window parent = SwingUtilities.windowForComponent(treePanel);
            return TopographyComponentPanel.openPanel(parent, line);
        }

        /**
         * With oldLine null the new line is appended; with newLine null the first line equal to
         * oldLine is removed; otherwise that line is replaced. oldLine must occur, since indexOf
         * gives -1 otherwise. Lines are rejoined with newlines, e.g. [h, a, b] becomes "h\na\nb",
         * and the element is changed in place before the workspace records it.
         */
        private void updateCurrentElement(String oldLine, String newLine) {
            ConfigurationElement e = data.getCurrentElement();
            List<String> lines = new ArrayList<>(Arrays.asList(ConfigurationElement.getLines(e.value)));
            if (oldLine != null) {
                int index = lines.indexOf(oldLine);
                if (newLine == null) {
                    lines.remove(index);
                }else{
                    lines.set(index, newLine);
                }
            } else {
                lines.add(newLine);
            }
            e.value = lines.stream().reduce((s1, s2) -> s1 + "\n" + s2).get();
            Workspace.getWorkspace().modify(e);
        }

    }
    
    /**
     * Holds one JTree that is replaced on every full reload, and remembers which system nodes were
     * expanded so the new tree opens them again.
     */
    private static class TreePanel extends JPanel implements TreeExpansionListener {
        private JTree tree;
        private DefaultMutableTreeNode root;
        private String labelRootNode = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.RootNode.Label", "language");
        private String labelEmptyRootNode = ResourceCache.get().getProperty("ParamAdmin_TopographyPanel.RootNode_Empty.Label", "language");
        /**
         * Expanded paths below the root; paths hold node objects, so after a rebuild they are
         * mapped to the new nodes by label.
         */
        private Set<TreePath> expanded = new HashSet<>();

        public TreePanel() {
            setLayout(new GridLayout(0, 1));
        }

        public void update(Collection<ConfigurationElement> elements) {
            if (tree != null) {
                remove(tree);
            }
            String nodeLabel = elements.isEmpty() ? labelEmptyRootNode : labelRootNode;
            this.root = new DefaultMutableTreeNode(nodeLabel);
            DefaultTreeModel model = new DefaultTreeModel(root);
            tree = new JTree(model);
            tree.addTreeExpansionListener(this);
            this.root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            root.removeAllChildren();
            elements.stream().forEach(elem -> {
                DefaultMutableTreeNode subNode = FriendlyNode.createTreeNode(elem.description);
                String[] lines = ConfigurationElement.getLines(elem.value);
                for (int i = 1; i < lines.length; i++) {
                    subNode.add(FriendlyNode.createTreeNode(lines[i]));
                }
                root.add(subNode);
            });
            add(tree);
            // Expanding the root shows the system nodes; its path has count 1, so treeExpanded
            // does not record it.
            tree.expandPath(new TreePath(this.root.getPath()));
            // Copies are iterated because expandPath fires treeExpanded, which adds to expanded
            // during the loop. E.g. a saved oldRoot/S1 is mapped to newRoot/S1 and expanded, which
            // records the new path.
            new HashSet<>(expanded).stream()
                    .map(this::getRealPath)
                    .filter(Objects::nonNull)
                    .forEach(path -> tree.expandPath(path));
            // Then each path still referring to the discarded root is dropped, leaving only those
            // just recorded for the new tree.
            new HashSet<>(expanded).stream()
                    .filter(path -> !path.getPath()[0].equals(this.root))
                    .forEach(expanded::remove);
            // The panel may be shown already, so the new tree is laid out and painted.
            revalidate();
            repaint();
        }

        /**
         * Relies on the selection set by the context menu click; component 1 of the selected path
         * is the system node whether the system or one of its lines was clicked.
         */
        public void insert(String element) {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) tree.getSelectionPath().getPathComponent(1);
            // insertNodeInto notifies the model's listeners, so the node appears without a full
            // reload.
            model.insertNodeInto(FriendlyNode.createTreeNode(element), parent, parent.getChildCount());
        }

        public void update(String element) {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
            // A new FriendlyNode carries the new text; reload redraws the node with its new label.
            node.setUserObject(new FriendlyNode(element));
            model.reload(node);
        }

        /**
         * Removes the selected node, with its children when it is a system node, through the model
         * so the view updates.
         */
        public void delete() {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
            model.removeNodeFromParent(node);
        }

        /**
         * Selects the row under the point so later actions work on it; getRowForLocation returns
         * -1 beside all rows.
         */
        public TreePath selectRow(int x, int y) {
            int row = tree.getRowForLocation(x, y);
            tree.setSelectionRow(row);
            return tree.getSelectionPath();
        }

        public void setContextMenu(ContextMenu menu) {
            tree.addMouseListener(menu.listener);
        }

        /**
         * Maps a remembered root/system path onto the current tree by matching the system node's
         * displayed label; other path lengths, or systems no longer present, give null. With equal
         * labels the first match wins.
         */
        private TreePath getRealPath(TreePath path){
            if( path.getPath().length != 2) {
                return null;
            }
            String system = path.getPath()[1].toString();
            Enumeration sysPaths = root.children();
            while( sysPaths.hasMoreElements() ){
                TreeNode node = (TreeNode) sysPaths.nextElement();
                if( node.toString().equals(system) ){
                    return new TreePath(new TreeNode[]{root, node});
                }
            }
            return null;
        }

         @Override
          public void treeExpanded(TreeExpansionEvent tee) {
              TreePath selectedExpanded = tee.getPath();
              if (selectedExpanded.getPathCount() >= 2){
                  expanded.add(tee.getPath());  // only remember paths below the root
              }
          }
        
          /**
           * Collapsing a system forgets it, so it stays closed after the next rebuild.
           */
          @Override
          public void treeCollapsed(TreeExpansionEvent tee) {
               expanded.remove(tee.getPath());
         }
    }

    /**
     * Tree node content that keeps the raw line for editing and shows a shortened form.
     */
    private static class FriendlyNode {
        private final String line;

        public FriendlyNode(String line) {
            this.line = line;
        }

        /**
         * Lines with semicolon fields show field 1 followed by fields 3, 5 and 4 in brackets,
         * missing fields becoming empty; e.g. "a;b;c;d" gives "a [c (::d)]". split drops trailing
         * empty fields, so "a;;" counts as one field and is shown as is.
         */
        public String toString() {
            String[] fields = line.split(";");
            final int columns = 6;
            final int count = fields.length;
            if( count == 1 ){
                return line;
            }
            fields = Arrays.copyOf(fields, columns);
            Arrays.fill(fields, count, columns, "");
            String displayPattern = "%1$s [%3$s%5$s (::%4$s)]";
            return String.format(displayPattern, (Object[]) fields);
        }

        public static DefaultMutableTreeNode createTreeNode( String line ) {
            return new DefaultMutableTreeNode(new FriendlyNode(line));
        }

        /**
         * Returns the raw line, not the displayed form. The node must carry a FriendlyNode, so the
         * root, whose user object is its label string, must not be passed.
         */
        public static String getOriginalString(Object node) {
            if( ! (node instanceof DefaultMutableTreeNode) ) {
                throw new IllegalStateException();
            }
            return ((FriendlyNode) ((DefaultMutableTreeNode) node).getUserObject()).line;
        }
    }

    /**
     * Relays Workspace reloads to the outer panel and holds the element map plus the selection
     * made by the last right-click.
     */
    private static class Data extends Observable implements Observer {
        private Map<String/*System.description*/, ConfigurationElement> configMap;
        /**
         * Raw text of the selected path's system node, which is the element's description and so
         * its map key.
         */
        private String key;
        /**
         * Raw text of the clicked node; equal to key when the system node itself was clicked.
         */
        private String name;

        public Data() {
            Workspace.getWorkspace().addObserver(this);
        }

        /**
         * Looks up the element of the last clicked system by its description.
         */
        public ConfigurationElement getCurrentElement() {
            return configMap.get(key);
        }

        public void reset() {
            name = null;
            key = null;
        }

        /**
         * Component 1 is the system node and the last component the clicked node, so both are the
         * same when the system was clicked.
         */
        public void setFrom(TreePath treePath) {
            key = FriendlyNode.getOriginalString(treePath.getPathComponent(1));
            name = FriendlyNode.getOriginalString(treePath.getLastPathComponent());
        }

        public void loadData(Collection<ConfigurationElement> elements) {
            // Collectors.toMap throws IllegalStateException if two elements share a description.
            configMap = elements.stream().collect(Collectors.toMap(value -> value.description, c -> c));
            List<ConfigurationElement> sortedElements = new ArrayList<>(elements);
            // Observers get the elements sorted by description, which fixes the order of the
            // system nodes in the tree.
            Collections.sort(sortedElements, (c1, c2) -> c1.description.compareTo(c2.description));
            setChanged();
            notifyObservers(sortedElements);
        }

        @Override
        public void update(Observable o, Object arg) {  // Workspace delivered a new element list
              // Edit notifications carry no argument and are ignored, so the map keeps pointing at
              // the objects the context menu changes.
              if( arg instanceof Collection){
                  Collection<ConfigurationElement> elements = (Collection<ConfigurationElement>) arg;
                  loadData( elements );
              }
        }

    }
}
