package de.norrolio.signplus.client.utils.jext;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Text field with a label, a mandatory state and length limits. The text is valid when it is
 * empty and the field is not mandatory, or when it has at least the minimum length of its
 * {@link LimitedTextDocument}. An enabled mandatory field with an invalid text shows the mandatory
 * border. With full notification the focus moves on once the text reaches the maximum length.
 */
public class ExtendedTextField extends JTextField {

    /** the border of a field in the normal state */
    public Border defaultBorder;
    /** the border of an enabled mandatory field whose text is not valid */
    public Border mandatoryBorder;

    private String label = null;
    private boolean mandatory = false;
    private boolean fullNotification = false;

    /**
     * One listener, moved to each new document by the "document" property listener, so the border
     * follows the text after setDocument.
     */
    private final DocumentListener changeListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            setLook();
            // Only while this field has the focus; text set from code does not move the focus.
            if (fullNotification && isFocusOwner() && isFull()) {
                // Deferred, so the insertion and the other listeners finish before the focus
                // moves.
                SwingUtilities.invokeLater(() -> transferFocus());
            }
        }

        public void removeUpdate(DocumentEvent e) {
            setLook();
        }

        // Attribute changes leave the text as it is, so the look stays.
        public void changedUpdate(DocumentEvent e) {
        }
    };

    public ExtendedTextField() {
        super();
        init();
    }

    /**
     * @param columns the visible number of columns; the length is not limited
     */
    public ExtendedTextField(int columns) {
        super(columns);
        init();
    }

    /**
     * Same as {@code ExtendedTextField(size, minSize, true)}.
     */
    public ExtendedTextField(int size, int minSize) {
        this(size, minSize, true);
    }

    /**
     * @param size the maximum number of characters (0: none)
     * @param minSize the minimum number of characters of a non-empty valid text
     * @param sizeColumns whether the field is made {@code size} columns wide; callers that size
     *        the field themselves pass false
     */
    public ExtendedTextField(int size, int minSize, boolean sizeColumns) {
        // 0 columns leaves the width to the layout or the caller.
        super(sizeColumns ? size : 0);
        // This replaces the default document before init adds any listener; init then registers
        // changeListener on this new document.
        setDocument(new LimitedTextDocument(size, minSize));
        init();
    }

    private void init() {
        // The look and feel's border at construction; a later setBorder does not change it.
        defaultBorder = getBorder();
        mandatoryBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED),
                BorderFactory.createEmptyBorder(1, 2, 1, 2));
        getDocument().addDocumentListener(changeListener);
        // Keeps changeListener on the current document and the border up to date after
        // setDocument.
        addPropertyChangeListener("document", e -> {
            if (e.getOldValue() != null) {
                ((Document) e.getOldValue()).removeDocumentListener(changeListener);
            }
            if (e.getNewValue() != null) {
                ((Document) e.getNewValue()).addDocumentListener(changeListener);
            }
            setLook();
        });
    }

    /** A plain field takes any characters up to no limit until a caller sets limits. */
    protected Document createDefaultModel() {
        return new LimitedTextDocument();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        setLook();
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /** Only ASCII characters can be entered (applies to the current document). */
    public void setAsciiOnly(boolean asciiOnly) {
        if (getDocument() instanceof LimitedTextDocument) {
            ((LimitedTextDocument) getDocument()).setAsciiOnly(asciiOnly);
        }
    }

    /** Whether the focus moves to the next component once the field is full. */
    public void setFullNotification(boolean fullNotification) {
        this.fullNotification = fullNotification;
    }

    /**
     * setLook follows, so a disabled field loses the mandatory border.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setLook();
    }

    /** True when the text is empty or blank. */
    public boolean isEmpty() {
        return getText().trim().length() == 0;
    }

    /** True when the field holds a valid, non-empty text. */
    public boolean isValidNotEmpty() {
        return !isEmpty() && spIsValid();
    }

    public boolean spIsValid() {
        if (isEmpty()) {
            // Blank text counts as empty, so spaces in a mandatory field are invalid.
            return !mandatory;
        }
        Document doc = getDocument();
        // Length counts blanks too: with a minimum of 3, " ab" is valid and "ab" is not.
        return !(doc instanceof LimitedTextDocument) || doc.getLength() >= ((LimitedTextDocument) doc).getMinLength();
    }

    /** Shows the given border. */
    public void displayBorder(Border border) {
        setBorder(border);
    }

    /** Shows the border that fits the current state; called on every change of text or state. */
    protected void setLook() {
        if (defaultBorder == null) {
            return; // still in the constructor of JTextField
        }
        // A disabled field always shows defaultBorder, whatever its text.
        displayBorder(isEnabled() && mandatory && !spIsValid() ? mandatoryBorder : defaultBorder);
    }

    private boolean isFull() {
        Document doc = getDocument();
        // A maximum length of 0 means no limit, so such a field is never full.
        return doc instanceof LimitedTextDocument && ((LimitedTextDocument) doc).getMaxLength() > 0
                && doc.getLength() >= ((LimitedTextDocument) doc).getMaxLength();
    }
}
