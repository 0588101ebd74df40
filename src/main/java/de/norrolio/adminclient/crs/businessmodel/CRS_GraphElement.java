package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * abstract base class to represent a part of a CRS data network
 */
public abstract class CRS_GraphElement extends CRS_Element
{
  /** the parent of this CRS graph element */
  private CRS_GraphElement parent = null;

  /** the children of this CRS graph element */
  private ArrayList<CRS_GraphElement> children = null;

  /**
   * synchronization state of the element:
   * <code>true</code> if element is synchronized
   */
  private boolean isProcessed = true;

  /** expanded state of the element; false is collapsed, true is expanded */
  private boolean expanded = false;

  /** indicates whether the element is an AND path or an OR path */
  private boolean andPath = false;

  /** serves as an indicator that this element is the originator of a move operation */
  private boolean isTargetOfMove = false;

  /** serves as an indicator that this element is the destination of a move operation */
  private boolean isSourceOfMove = false;

  /** serves as an indicator that this element has been moved (original or copy) */
  private boolean isMoved = false;

  /**
   * Create a CRS graph element
   *
   * @param idGen the generator to use for generation of unique element ids
   * @param isAndPath {@code true} if the element is on the AND path
   * @see #idGenerator
   */
  public CRS_GraphElement(CRS_ElementIdGenerator idGen, boolean isAndPath)
  {
    // The super call draws the id before children and flags are set up.
    super(idGen);
    this.children = new ArrayList<>();
    // New elements take the workspace default for expansion, not the field initializer.
    this.expanded = CRS_Workspace.TREE_DEFAULT_EXPANDED;
    this.andPath = isAndPath;
  }

  /**
   * @return the parent GraphElement of this element
   */
  public CRS_GraphElement getParent()
  {
    return this.parent;
  }

  /**
   * find the element with the given ID
   *
   * @param idValue the id to find
   * @return null if the requested element cannot be found in this part of the
   * tree, the CRS graph element otherwise.
   */
  public CRS_GraphElement getElementById(long idValue)
  {
    CRS_GraphElement result = null;
    if (this.id == idValue)
    {
      result = this;
    }
    else
    {
      List<CRS_GraphElement> childrenToSearch = getChildren();

      // A rule block reference is searched through the children of its rule block instead of its
      // own.
      if (this instanceof CRS_RuleBlockReference)
      {
        childrenToSearch = ((CRS_RuleBlockReference) this).getRuleBlock().getChildren();
      }

      for (CRS_GraphElement e : childrenToSearch)
      {
        if (e instanceof CRS_RuleBlockReference)
        {
          // A reference child is matched by its own id first and only then searched inside its
          // rule block.
          if (e.id == idValue)
          {
            result = e;
          }
          else
          {
            result = (((CRS_RuleBlockReference) e).getRuleBlock().getElementById(idValue));
          }
        }
        else
        {
          result = e.getElementById(idValue);
        }
        if (result != null)
        {
          break;
        }
      }
    }
    return result;
  }

  /**
   * find the element with the given ID / old ID
   *
   * @param idValue the id to find
   * @return null if the requested element cannot be found in this part of the
   * tree, the CRS graph element otherwise.
   */
  public CRS_GraphElement getElementByIdRecursive(long idValue)
  {
    CRS_GraphElement result = null;
    // Also matches the original id, so a copy is found by the id of the element it was copied
    // from; a match on this node is returned before its children are searched.
    if ((this.id == idValue) || (this.originalId == idValue))
    {
      // found it!
      result = this;
    }
    else
    {
      // either get the complete rule blocks child elements or only the immediate children
      if (this instanceof CRS_RuleBlockReference)
      {
        // Searches the children of the referenced rule block only; the reference's own children
        // are skipped.
        result = (((CRS_RuleBlockReference) this).getRuleBlock().getElementByIdRecursive(idValue));
      }
      else
      {
        if (!children.isEmpty())
        {
          for (CRS_GraphElement ge : children)
          {
            result = ge.getElementByIdRecursive(idValue);
            if (result != null)
            {
              break ;
            }
          }
        }
      }
    }
    return (result);
  }

  /**
   * Set the parent element of this CRS graph element
   *
   * @param newParentElement the parent element
   */
  public void setParent(CRS_GraphElement newParentElement)
  {
    this.parent = newParentElement;
    // hasChild searches the whole subtree, so if this element already sits anywhere below the new
    // parent it is not added again as a direct child.
    if ((this.parent != null) && !this.parent.hasChild(this))
    {
      this.parent.addChild(this);
    }
  }

  /**
   * Set the given element as parent element at the given list position
   *
   * @param newParentElement the parent element
   * @param index the position at which the child will be insert
   */
  public void setParent(CRS_GraphElement newParentElement, int index)
  {
    this.parent = newParentElement;
    if ((this.parent != null) && !this.parent.hasChild(this))
    {
      // The index is not checked; a value outside 0..size throws IndexOutOfBoundsException.
      this.parent.insertChild(this, index);
    }
  }

  /**
   * remove from parent
   */
  public void removeFromParent()
  {
    if (this.parent != null)
    {
      // The parent link is cleared only after the parent has dropped this element from its list.
      this.parent.removeChild(this);
      this.parent = null;
    }
  }

  /**
   * @return the children of the GraphElement
   */
  public List<CRS_GraphElement> getChildren()
  {
    return this.children;
  }

  /**
   * Method collects all children of an element recursively.
   */
  public List<CRS_GraphElement> getAllChildren()
  {
    // Pre-order list of all descendants. It is a new list, but it holds the same element objects.
    List<CRS_GraphElement> copyOfChildren = new ArrayList<>();
    for (CRS_GraphElement child : children)
    {
      copyOfChildren.add(child);
      copyOfChildren.addAll(child.getAllChildren());
    }
    return copyOfChildren;
  }

  /**
   * @return a list of all visible children
   */
  public List<CRS_GraphElement> getVisibleChildren()
  {
    List<CRS_GraphElement> copyOfChildren = new ArrayList<>();
    // A collapsed element contributes nothing, so whole collapsed subtrees are hidden.
    if (isExpanded())
    {
      for (CRS_GraphElement child : children)
      {
        copyOfChildren.add(child);
        copyOfChildren.addAll(child.getVisibleChildren());
      }
    }
    return copyOfChildren;
  }

  /**
   * Method returns a child by an given index
   *
   * @param index index of the element
   * @return element or null, if the element does not exist.
   */
  public CRS_GraphElement getChildElementByIndex(int index)
  {
    CRS_GraphElement childElement = null;

    if (children != null && index >= 0 && index < children.size())
    {
      childElement = children.get(index);

      // A link child is resolved to its first child, so callers get the element behind the link.
      if (childElement instanceof CRS_Link && childElement.getChildren().size() > 0)
      {
        childElement = childElement.getChildren().get(0);
      }
    }
    return childElement;
  }

  /**
   * Moves all AND path children of this element to the given new parent
   *
   * @param newParent the new parent of the AND path children
   */
  public void insertAndPathChild(CRS_GraphElement newParent)
  {
    // Removes the child through the iterator; calling removeChild inside this loop would throw
    // ConcurrentModificationException.
    Iterator<CRS_GraphElement> childIterator = children.iterator();
    while (childIterator.hasNext())
    {
      CRS_GraphElement child = childIterator.next();
      if (child.isAndPath())
      {
        // Sets the new parent before removing the child here, so for a moment the child is listed
        // under both parents.
        child.setParent(newParent);
        childIterator.remove();
      }
    }
  }

  /**
   * insert a child at a specific index
   *
   * @param child the child to insert
   * @param index the index to insert the child at (starting with 0 as index for
   * the first element)
   */
  private void insertChild(CRS_GraphElement child, int index)
  {
    this.children.add(index, child);
  }

  /**
   * Add the given collection of children to this element
   *
   * @param childrenToAdd the children to add.
   */
  public void addChildren(List<CRS_GraphElement> childrenToAdd)
  {
    childrenToAdd.forEach(
              (childToAdd) -> addChild(childToAdd));
  }

  /**
   * Add a child element to this element
   *
   * @param child the child to add.
   */
  private void addChild(CRS_GraphElement child)
  {
    // AND path children always go to the front, so they come before all OR path children.
    if (child.isAndPath())
    {
      children.add(0, child);
    }
    else
    {
      // Inside a rule, a result stays last, and an OR link that leads to a decision stays just
      // before it; other children are inserted ahead of them.
      if ((this instanceof CRS_Rule) && !(child instanceof CRS_Result))
      {
        if (children.isEmpty())
        {
          children.add(child);
        }
        else
        {
          CRS_GraphElement lastChild = children.get(children.size() - 1);

          if (lastChild instanceof CRS_Result)
          {
            // This assumes a link comes right before a trailing result. With a result as the only
            // child, index -1 throws.
            CRS_Link linkToPrecedingChild = (CRS_Link) children.get(children.size() - 2);
            if (linkToPrecedingChild.isAndPath())
            {
              children.add(children.size() - 1, child);
            }
            else
            {
              // Throws if this link has no children.
              if (linkToPrecedingChild.getChildren().get(0) instanceof CRS_Decision)
              {
                // Insert before both the decision link and the result: with [a, link, result] the
                // child goes in at index 1.
                children.add(children.size() - 2, child);
              }
              else
              {
                children.add(children.size() - 1, child);
              }
            }
          }
          else
          {
            if (lastChild.isAndPath())
            {
              children.add(child);
            }
            else
            {
              // Same decision rule when there is no result: with [a, link] the child goes in at
              // index 1. Throws if the last child has no children.
              if (lastChild.getChildren().get(0) instanceof CRS_Decision)
              {
                children.add(children.size() - 1, child);
              }
              else
              {
                children.add(child);
              }
            }
          }
        }
      }
      else
      {
        // Within a condition, the last child also stays last when it is an OR link whose first
        // child is a decision.
        if ((this instanceof CRS_Condition) && children.size() > 0)
        {
          CRS_GraphElement lastChild = children.get(children.size() - 1);
          if (lastChild.isAndPath())
          {
            children.add(child);
          }
          else
          {
            if (lastChild.getChildren().get(0) instanceof CRS_Decision)
            {
              children.add(children.size() - 1, child);
            }
            else
            {
              children.add(child);
            }
          }
        }
        else
        {
          // the normal AND/OR paths case
          children.add(child);
        }
      }
    }
  }

  /**
   * Remove the {@code child} from the list of children
   *
   * @param child the child to remove
   */
  public void removeChild(CRS_GraphElement child)
  {
    this.children.remove(child);
  }

  /**
   * get information about the position of this element on the AND path
   *
   * @return true if element is AND path, false otherwise
   */
  public boolean isAndPath()
  {
    return andPath;
  }

  /**
   * set information about the position of this element on the AND path
   *
   * @param value describes the position of this element on an AND path
   */
  public void setAndPath(boolean value)
  {
    this.andPath = value;
  }

  /**
   * set the synchronization state for the element
   *
   * @param isProcessed {@code true} if element is processed,
   * {@code false} if not
   */
  public void setProcessed(boolean isProcessed)
  {
    this.isProcessed = isProcessed;
  }

  /**
   * @return if the instance has already processed through the workspace update or not.
   * <br />* new elements will be set to false, after they have been processed through the update 
   * they will be set to true
   */
  public boolean isProcessed()
  {
    return this.isProcessed;
  }

  /**
   * @return the expanded state of the element.
   */
  public boolean isExpanded()
  {
    return expanded;
  }

  /**
   * set the expanded state to expanded
   *
   * @param isExpanded expanded state true: expanded, false: collapsed
   */
  public void setExpanded(boolean isExpanded)
  {
    this.expanded = isExpanded;
  }

  /**
   * Method clones an element recursive.
   *
   * @return clone of the element
   */
  public CRS_GraphElement deepClone()
  {
    CRS_GraphElement clone = (CRS_GraphElement) this.clone();
    for (CRS_GraphElement child : this.children)
    {
      // Each child is cloned first and then attached, so the clone's child list is built by
      // setParent and follows the addChild ordering rules.
      child.deepClone().setParent(clone);
    }
    return (clone);
  }

  /**
   * Method copies an element recursive.
   *
   * @return copy of the element
   */
  public CRS_GraphElement deepCopy()
  {
    CRS_GraphElement clone = (CRS_GraphElement) this.copy();
    for (CRS_GraphElement child : this.children)
    {
      // Same as deepClone, but copies get fresh ids and keep the source ids as original ids.
      child.deepCopy().setParent(clone);
    }
    return (clone);
  }

  /**
   * Method clones an element.
   *
   * @return clone of the element
   */
  public abstract Object clone();

  /**
   * Method copies an element.
   *
   * @return copy of the element
   */
  public abstract Object copy();

  /**
   * Technical information for developers
   *
   * @return the technical information for developers
   */
  public String toTechnicalString()
  {
    StringBuffer result = new StringBuffer();

    result.append("id=" + this.getId());
    result.append(", originalId=" + this.getOriginalId());
    result.append(", isProcessed=" + this.isProcessed());
    result.append(", isExpanded=" + this.isExpanded());
    result.append(", parent:");
    if (this.getParent() == null)
    {
      result.append("null");
    }
    else
    {
      result.append(this.getParent().toString());
    }

    return result.toString();
  }

  /**
   * @return diagnostic information for the label if diagnostics display is
   * enabled, an empty string otherwise
   */
  protected String getDiagnosticLabelInfo()
  {
    StringBuffer diagnosticInfo = new StringBuffer();
    // Reads the same property as CRS_Decision.toString; the cast throws if the value is missing.
    if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph
        .getProperty("CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
            .booleanValue())
    {
      diagnosticInfo.append("(");
      diagnosticInfo.append("[");
      diagnosticInfo.append(this.getId());
      diagnosticInfo.append("],");
      diagnosticInfo.append(this.isAndPath() ? "+" : "-");
      diagnosticInfo.append(",");
      if (this.getParent() != null)
      {
        diagnosticInfo.append(this.getParent().getClass().getSimpleName());
        diagnosticInfo.append("[");
        diagnosticInfo.append(this.getParent().getId());
        diagnosticInfo.append("],");
        // 1-based position, or -1 when this element is reached neither directly nor through a
        // link.
        diagnosticInfo.append(this.getParent().getChildPosition(this));
      }
      else
      {
        diagnosticInfo.append("null");
      }
      diagnosticInfo.append(",");
      diagnosticInfo.append(this.getChildren().size());
      if (this.getChildren().size() > 0)
      {
        diagnosticInfo.append(",");
        diagnosticInfo
            .append((this.getChildren().get(0).isAndPath()) ? "+" : "-");
        diagnosticInfo.append(",");
        diagnosticInfo
            .append(this.getChildren().get(0).getClass().getSimpleName());
        diagnosticInfo.append("[");
        diagnosticInfo.append(this.getChildren().get(0).getId());
        diagnosticInfo.append("]");
      }
      diagnosticInfo.append(")");
    }
    return diagnosticInfo.toString();
  }

  /**
   * Method checks a child of a rule by given {@code childElement}
   * 
   * @param childElement child to check
   * @return if true the element is a child, otherwise false.
   */
  public boolean hasChild(CRS_GraphElement childElement)
  {
    boolean result = false;

    // The children list is never null once the constructor has run, but the guard is kept.
    if (this.children == null || this.children.size() == 0)
    {
      return false;
    }

    for (CRS_GraphElement child : this.children)
    {
      if (child == childElement)
      {
        result = true;
        break;
      }
      // Searches the whole subtree, not only direct children, so a deep descendant also counts as
      // a child.
      if (child.hasChild(childElement))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * @param childElement the child to find (directly or behind a link)
   * @return the 1-based position of the child, -1 if not found
   */
  public int getChildPosition(CRS_GraphElement childElement)
  {
    for (int i = 0; i < this.children.size(); i++)
    {
      CRS_GraphElement child = this.children.get(i);
      // A link whose first child is the element counts as that element's position.
      boolean isMatchingChild = (child == childElement)
              || ((child instanceof CRS_Link) && (child.getChildren().size() > 0)
              && (child.getChildren().get(0) == childElement));
      if (isMatchingChild)
      {
        return i + 1;
      }
    }
    return -1;
  }

  /**
   * @return true, if the rule is a target of a move operation (source rule)
   */
  public boolean isTargetOfMove()
  {
    return isTargetOfMove;
  }

  /**
   * Method marks the rule as source/ target of a split/ replace/ move operation
   * 
   * @param isTargetOfMove new value
   */
  public void setTargetOfMove(boolean isTargetOfMove)
  {
    this.isTargetOfMove = isTargetOfMove;
  }

  /**
   * @return true, if the element is a destination of a move operation 
   * (copy of target element)
   */
  public boolean isSourceOfMove()
  {
    return isSourceOfMove;
  }

  /**
   * Method marks the rule as a destination of a move operation (copy of target
   * element)
   * 
   * @param isSourceOfMove new value
   */
  public void setSourceOfMove(boolean isSourceOfMove)
  {
    this.isSourceOfMove = isSourceOfMove;
  }

  public void setSourceOfMove(boolean isSourceOfMove, boolean setForChildren)
  {
    this.isSourceOfMove = isSourceOfMove;
    // Applies the flag to the whole subtree.
    if (setForChildren == true)
    {
      for (CRS_GraphElement child : this.getChildren())
      {
        child.setSourceOfMove(isSourceOfMove, setForChildren);
      }
    }
  }

  /**
   * Method returns true, if the element is a source or destination of a split,
   * replace or move operation otherwise false
   * 
   * @return true if the element has been moved
   */
  public boolean isMoved()
  {
    return isMoved;
  }

  /**
   * Method marks the rule as source/ destination of a split/ replace/ move operation
   * 
   * @param isMoved new value
   */
  public void setMoved(boolean isMoved)
  {
    setMoved(isMoved, false);
  }

  /**
   * Method marks the rule as source/ destination of a split/ replace/ move operation with children
   * 
   * @param isMoved new value
   * @param recursive if true all children are set also, 
   * otherwise only this element
   */
  public void setMoved(boolean isMoved, boolean recursive)
  {
    this.isMoved = isMoved;
    if (recursive == true)
    {
      for (CRS_GraphElement child : this.getChildren())
      {
        child.setMoved(isMoved, recursive);
      }
    }
  }

  public boolean isStartOfRuleBlock()
  {
    // True only when the direct parent is a rule block.
    return (getParent() instanceof CRS_RuleBlock);
  }

  /**
   * Method returns root element of that element.
   * 
   * @return root element of that element
   */
  public CRS_GraphElement getRootElement()
  {
    CRS_GraphElement rootElement = this;
    while (rootElement.getParent() != null)
    {
      rootElement = rootElement.getParent();
    }
    return(rootElement);
  }
}
