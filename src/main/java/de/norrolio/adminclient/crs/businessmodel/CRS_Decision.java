package de.norrolio.adminclient.crs.businessmodel;

import de.norrolio.adminclient.gui.Admin_MainWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the CRS graph that carries a decision ID plus the score, weight function and
 * amount/VIP indicators used when a SUM rule block is calculated.
 */
public class CRS_Decision extends CRS_GraphElement
{

  /** weight function for SUM rule blocks: decisions are equally weighted */
  public final static String WEIGHT_NONE = "1";

  /** weight function for SUM rule blocks: weighted by amount */
  public final static String WEIGHT_AMOUNT = "Amount";

  /** weight function for SUM rule blocks: weighted by VIP */
  public final static String WEIGHT_VIP = "VIP";

  /** weight function for SUM rule blocks: weighted by amount and VIP */
  public final static String WEIGHT_AMOUNT_VIP = "Amount_VIP";

  /** ID of the decision */
  private String decisionId = null;

  /** score for a sum calculation */
  private int score = 0;

  /** weight for a sum calculation */
  private String weightFunction = "";

  /** amount variable for a sum calculation */
  private CRS_RiskIndicator amountVariable = null;

  /** VIP variable for a sum calculation */
  private CRS_RiskIndicator vipVariable = null;

  /** list of interim results for this decision (used for sum calculation) */
  private List<CRS_InterimResult> interimResults = null;

  /** comment for this decision */
  private String comment = "";

  /**
   * create a decision
   *
   * @param decisionId the ID of the decision
   * @param score the score of the decision
   * @param weightFunction the weight function (only for SUM rule block)
   * @param elementIdGenerator used to generate unique identifiers
   * @param isAndPath {@code true} if the decision is on the AND path,
   * {@code false} otherwise
   */
  public CRS_Decision(CRS_ElementIdGenerator elementIdGenerator,
      String decisionId, int score, String weightFunction, boolean isAndPath)
  {
    super(elementIdGenerator,isAndPath);
    this.decisionId = decisionId;
    this.score = score;
    this.weightFunction = weightFunction;
    // Always non-null after construction, so getInterimResults, clone and compareWith never need a
    // null check.
    this.interimResults = new ArrayList<>();
  }

  /**
   * @return the score for this decision (only used in SUM rule blocks)
   */
  public int getScore()
  {
    return score;
  }

  /**
   * set the score value (only used in SUM rule blocks)
   * 
   * @param intValue the value to set
   */
  public void setScore(int intValue)
  {
    this.score = intValue;
  }

  /**
   * @return the id
   */
  public String getDecisionId()
  {
    return this.decisionId;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // The cast throws if the property is missing or not a Boolean, because null or another type
    // cannot be unboxed here.
    if (((Boolean) Admin_MainWindow.getACInstance().getWorkspace().ph
        .getProperty("CRS_Editor.CRS_RulesPanel.Display.Diagnostics", 0, null))
            .booleanValue())
    {
      // With diagnostics on, the label is only the diagnostic info, without the decision ID.
      return super.getDiagnosticLabelInfo();
    }
    else
    {
      StringBuffer result = new StringBuffer();
      // An unprocessed decision shows the placeholder even when it has an ID, so the label marks
      // it as not yet synchronized.
      if (isProcessed() && this.decisionId != null && !this.decisionId.isEmpty())
      {
        result.append(this.decisionId);
      }
      else
      {
        result.append("*Decision*");
      }
      // Appends an empty string when diagnostics are off, since getDiagnosticLabelInfo checks the
      // same property.
      result.append(super.getDiagnosticLabelInfo());
      return result.toString();
    }
  }

  /**
   * @return the weightFunction
   */
  public String getWeightFunction()
  {
    return this.weightFunction;
  }

  /**
   * @return the comment
   */
  public String getComment()
  {
    return this.comment;
  }

  /**
   * set the comment for this decision
   *
   * @param comment the comment to set
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  /**
   * set the ID of the decision
   *
   * @param id the id to set
   */
  public void setId(String id)
  {
    this.decisionId = id;
  }

  /**
   * @param weightFunction the weightFunction to set
   */
  public void setWeightFunction(String weightFunction)
  {
    this.weightFunction = weightFunction;
  }

  /**
   * set the amount variable
   *
   * @param amountVariable the amount variable to set
   */
  public void setAmountVariable(CRS_RiskIndicator amountVariable)
  {
    this.amountVariable = amountVariable;
  }

  /**
   * @return the amount variable
   */
  public CRS_RiskIndicator getAmountVariable()
  {
    return this.amountVariable;
  }

  /**
   * set the VIP variable
   *
   * @param vipVariable the VIP variable to set
   */
  public void setVipVariable(CRS_RiskIndicator vipVariable)
  {
    this.vipVariable = vipVariable;
  }

  /**
   * @return the vip variable
   */
  public CRS_RiskIndicator getVipVariable()
  {
    return this.vipVariable;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    return clone(false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement#copy()
   */
  public Object copy()
  {
    return clone(true);
  }

  /**
   * Shared by clone and copy. A clone keeps this element's id; a copy gets a fresh id from the
   * generator and records this id as its original id, so the copy can be traced back.
   */
  private Object clone(boolean isCopy)
  {
    CRS_Decision newObject = new CRS_Decision(idGenerator, getDecisionId(),
            getScore(), getWeightFunction(), isAndPath());
    if (!isCopy)
    {
      // setId(long) also sets originalId, so the clone carries both ids of this element.
      newObject.setId(getId());
    }
    else
    {
      newObject.setOriginalId(getId());
    }
    newObject.setComment(getComment());
    // The risk indicators are shared by reference, not duplicated, which keeps compareWith's
    // identity check true between clone and source.
    newObject.setAmountVariable(getAmountVariable());
    newObject.setVipVariable(getVipVariable());
    newObject.setProcessed(isProcessed());
    newObject.setExpanded(isExpanded());
    newObject.setMoved(isMoved());
    newObject.setTargetOfMove(isTargetOfMove());
    newObject.setSourceOfMove(isSourceOfMove());

    // Interim results are cloned one by one so edits to the new decision do not reach this one.
    // Children are not copied here; deepClone and deepCopy add them.
    for (CRS_InterimResult interimResult : getInterimResults())
    {
      newObject.addInterimResult((CRS_InterimResult) interimResult.clone());
    }

    return newObject;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement#toTechnicalString()
   */
  public String toTechnicalString()
  {
    StringBuffer result = new StringBuffer("CRS_Decision[ ");
    result.append(super.toTechnicalString());
    // toString reads the diagnostics property through the main window, so this also needs the
    // workspace to be available.
    result.append(", label=" + this.toString());
    result.append(", isAndPath=" + this.isAndPath());
    result.append(", score=" + this.getScore());
    result.append(", weightFunction=" + this.getWeightFunction());
    result.append(", comment=" + this.getComment());
    result.append(", vipVariable=");
    if (this.getVipVariable() == null)
    {
      result.append("null");
    }
    else
    {
      result.append(this.getVipVariable().getName());
    }
    result.append(", amountVariable=");
    if (this.getAmountVariable() == null)
    {
      result.append("null");
    }
    else
    {
      result.append(this.getAmountVariable().getName());
    }
    result.append(", numberOfInterimResults=" + this.getInterimResults().size());
    result.append(", numberOfResults=" + this.getChildren().size());
    result.append(" ]");
    return result.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#update(de.norrolio.adminclient.crs.businessmodel.CRS_Element)
   */
  public void update(CRS_Element matchingElement)
  {
    // Silently ignores an element of any other type.
    if (matchingElement instanceof CRS_Decision)
    {
      CRS_Decision matchingDecision = (CRS_Decision) matchingElement;
      this.setProcessed(matchingDecision.isProcessed());
      this.setAndPath(matchingDecision.isAndPath());
      this.setExpanded(matchingDecision.isExpanded());
      this.setAmountVariable(matchingDecision.getAmountVariable());
      this.setComment(matchingDecision.getComment());
      // setId(String) replaces the decision ID only; the numeric element id stays unchanged.
      this.setId(matchingDecision.getDecisionId());
      this.setScore(matchingDecision.getScore());
      this.setVipVariable(matchingDecision.getVipVariable());
      this.setWeightFunction(matchingDecision.getWeightFunction());
      this.setMoved(matchingDecision.isMoved());
      this.setTargetOfMove(matchingDecision.isTargetOfMove());
      this.setSourceOfMove(matchingDecision.isSourceOfMove());

      // Children are cleared first. setParent then adds each child of the matching decision back,
      // unless hasChild already finds it somewhere below this element. The children become shared
      // with this decision and their parent field points here.
      this.getChildren().clear();
      for (CRS_GraphElement child : matchingDecision.getChildren())
      {
        child.setParent(this);
      }

      // The interim result objects are taken over by reference, not cloned; addInterimResult drops
      // duplicates.
      this.getInterimResults().clear();
      for (CRS_InterimResult interimResult : matchingDecision.getInterimResults())
      {
        this.addInterimResult(interimResult);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.norrolio.adminclient.crs.businessmodel.CRS_Element#compareWith(de.norrolio.adminclient.crs.businessmodel.CRS_Element)
   */
  public boolean compareWith(CRS_Element partnerElement)
  {
    boolean isEqual = false;
    if (partnerElement instanceof CRS_Decision)
    {
      CRS_Decision partnerDecision = (CRS_Decision) partnerElement;
      // The indicators are compared by identity, so equal but separate indicator objects count as
      // different. A null comment equals only null; getWeightFunction must not be null here, or
      // this throws.
      isEqual = this.isAndPath() == partnerDecision.isAndPath()
              && this.isExpanded() == partnerDecision.isExpanded()
              && this.isProcessed() == partnerDecision.isProcessed()
              && this.getAmountVariable() == partnerDecision.getAmountVariable()
              && (this.getComment() == null ? partnerDecision.getComment() == null : this.getComment().equals(partnerDecision.getComment()))
              && this.compareDecisionId(partnerDecision.getDecisionId())
              && this.getScore() == partnerDecision.getScore()
              && this.getVipVariable() == partnerDecision.getVipVariable()
              && this.getWeightFunction().equals(partnerDecision.getWeightFunction())
              && this.getChildren().size() == partnerDecision.getChildren().size()
              && this.getInterimResults().size() == partnerDecision.getInterimResults().size();
      if (isEqual)
      {
        // Children and interim results are compared position by position, so the same items in
        // another order are unequal.
        for (int i = 0; i < this.getChildren().size(); i++)
        {
          isEqual = this.getChildren().get(i).compareWith(partnerDecision.getChildren().get(i));
          if (!isEqual)
          {
            break;
          }
        }
      }
      if (isEqual)
      {
        for (int i = 0; i < this.getInterimResults().size(); i++)
        {
          isEqual = this.getInterimResults().get(i)
                  .compareWith(partnerDecision.getInterimResults().get(i));
          if (!isEqual)
          {
            break;
          }
        }
      }
    }
    return isEqual;
  }

  /**
   * Null-tolerant equality: two null IDs match, a null and a non-null ID do not.
   */
  private boolean compareDecisionId(String otherId)
  {
    if (this.getDecisionId() == null)
    {
      return otherId == null;
    }
    else
    {
      return this.getDecisionId().equals(otherId);
    }
  }
  
  /**
   * Add the <code>interim result</code> to this decision
   * 
   * @param interimResult the <code>interim result</code> to add
   */
  public void addInterimResult(CRS_InterimResult interimResult)
  {
    // Prevents duplicates by equals; repeating an add leaves the list unchanged.
    if (!this.interimResults.contains(interimResult))
    {
      this.interimResults.add(interimResult);
    }
  }
  
  /**
   * @return the list of <code>interim results</code>
   */
  public List<CRS_InterimResult> getInterimResults()
  {
    // Returns the live list, so changes made by callers bypass the duplicate check in
    // addInterimResult.
    return this.interimResults;
  }
}
