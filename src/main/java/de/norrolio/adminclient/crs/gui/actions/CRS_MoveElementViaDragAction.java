/*
 * Moves a rule graph element by drag and drop. During the drag it shows a preview built on a deep
 * clone of the current rule. On drop it repeats the same remove, analyse and check steps on a
 * fresh clone, resolves the chosen target back into the live rule by id, and then triggers the
 * action. Each attempt removes the source from the clone, asks analyzeTargetRegion whether the
 * drop region means INSERT or ADD, and keeps the result only if isSensible finds the position
 * would really change; otherwise the removal is reverted. The overridden add, insert, remove, undo
 * and redo steps extend the inherited behaviour for CRS_RuleBlock and CRS_RuleBlockReference, and
 * call fixAndPath on the elements whose structure changed.
 */
package de.norrolio.adminclient.crs.gui.actions;

import de.norrolio.adminclient.crs.businessmodel.CRS_Condition;
import de.norrolio.adminclient.crs.businessmodel.CRS_GraphElement;
import de.norrolio.adminclient.crs.businessmodel.CRS_Helper;
import de.norrolio.adminclient.crs.businessmodel.CRS_Link;
import de.norrolio.adminclient.crs.businessmodel.CRS_MovedElementParameter;
import de.norrolio.adminclient.crs.businessmodel.CRS_Result;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlock;
import de.norrolio.adminclient.crs.businessmodel.CRS_RuleBlockReference;
import de.norrolio.adminclient.crs.gui.CRS_Editor;
import de.norrolio.adminclient.gui.Admin_MainWindow;
import de.norrolio.logging.XjLog;
import de.norrolio.signplus.client.utils.Globals;

import java.util.List;

public class CRS_MoveElementViaDragAction extends CRS_DragElementAction {
    private static XjLog logger = XjLog.getLogger(CRS_MoveElementViaDragAction.class);

    @Override
    protected CRS_UndoableGraphAction copy() {
        // Passes a new instance of this class to the inherited copy logic, so the copy has this
        // subclass's overrides rather than those of the base type.
        return super.copy(new CRS_MoveElementViaDragAction());
    }

    @Override
    protected boolean previewThreadRunImpl(CRS_Editor _editor, CRS_MovedElementParameter _movedElementParameter) {
        // Without a source element there is nothing to preview, and false reports that the clone
        // was not touched.
        if (sourceElement == null) {
            return false;
        }
        boolean l_retval = false;
        // A null clonedRule marks the first call. The clone keeps the ids of the live rule, so the
        // source and its rule block reference are found in the clone by id.
        if (clonedRule == null) {
            clonedRule = (CRS_GraphElement) _editor.getCurrentRulesData().getRuleElement().deepClone();
            clonedSrcElement = clonedRule.getElementById(sourceElement.getId());
            clonedSrcRuleBlockReference = null;
            if (sourceRuleBlockReference != null) {
                clonedSrcRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(sourceRuleBlockReference.getId());
            }
            l_retval = true;
        } else {
            // A non-null lastResult means the previous call applied an add or insert. The moved
            // copy is the first child of lastCachedElement; its moved marker is cleared, and the
            // undo matching the recorded action is run.
            if (lastResult != null) {
                ((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setMoved(false, true);
                if (lastResult.getAction() == MOVE_ACTION.ADD) {
                    undoAddElement(lastCachedElement);
                } else {
                    undoInsertElement(lastCachedElement);
                }
                l_retval = true;
                lastResult = null;
            }
            // Puts the clone's source back at the index stored in slot 0, under the element stored
            // in slot 1, and marks it again as the source of the move.
            if (lastRemoveResult != null) {
                undoRemoveElement(clonedSrcElement, (CRS_GraphElement) lastRemoveResult[1], (Integer) lastRemoveResult[0]);
                clonedSrcElement.setSourceOfMove(true, true);
                clonedSrcElement.setMoved(false, true);
                l_retval = true;
            }
        }
        // Cleared here so that a call with no target, or with a rejected result, leaves no stale
        // removal for the next call to revert.
        lastRemoveResult = null;
        // With no target cell the clone stays in its restored state, and the return value only
        // reports whether that revert happened.
        if (_movedElementParameter.getTargetCell() != null) {
            CRS_GraphElement l_target = _movedElementParameter.getTargetCell().getCRSGraphElement();
            CRS_RuleBlockReference l_targetRuleBlockReference = _movedElementParameter.getTargetCell().getRuleBlockReference();
            if (l_targetRuleBlockReference != null) {
                // The target cell holds live objects, so the target reference is swapped for its
                // clone counterpart by id before analysis.
                l_targetRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(l_targetRuleBlockReference.getId());
            }
            lastClonedTargetElement = clonedRule.getElementById(l_target.getId());
            lastClonedTargetElement.setTargetOfMove(true);
            // Highlights and selects the cloned target in the preview pane, so the user sees where
            // the element would land.
            _editor.getPreviewPane().updateStyle(lastClonedTargetElement, lastClonedTargetRuleBlockReference);
            _editor.getPreviewPane().setSelectedElement(lastClonedTargetElement, lastClonedTargetRuleBlockReference);
            // Dropping an element on itself, or on one of its own descendants, is never treated as
            // a move.
            boolean l_makeAdd = true;
            if (sourceElement == l_target) {
                l_makeAdd = false;
            } else if (sourceElement.hasChild(l_target)) {
                l_makeAdd = false;
            }
            if (l_makeAdd) {
                // Removability is asked of the rules pane for the live source, not for the clone.
                if (_editor.getRulesPane().isElementRemovable(sourceElement, sourceRuleBlockReference)) {
                    // remove
                    Object[] l_removeResult = removeElement(clonedSrcElement, clonedSrcRuleBlockReference);
                    // analyse
                    lastResult = analyzeTargetRegion(
                            clonedRule,
                            clonedSrcElement,
                            clonedSrcRuleBlockReference,
                            lastClonedTargetElement,
                            l_targetRuleBlockReference,
                            _movedElementParameter.getTargetRegion());
                    // If no action fits, or isSensible finds the element would end up where it
                    // was, the removal is undone so the clone matches the rule again. lastResult
                    // stays null, which the next call reads as nothing applied.
                    if (lastResult == null || !isSensible(lastResult, clonedSrcElement, (Integer) l_removeResult[0])) {
                        // nothing to do
                        lastResult = null;
                        // undo remove
                        undoRemoveElement(clonedSrcElement, (CRS_GraphElement) l_removeResult[1], (Integer) l_removeResult[0]);
                    } else {
                        // Kept so that the next preview call can put the source back at its
                        // original index.
                        lastRemoveResult = l_removeResult;
                        // add
                        if (lastResult.getAction() == MOVE_ACTION.ADD) {
                            // A copy of the source tree is added, which leaves clonedSrcElement
                            // detached and ready for undoRemoveElement to restore on the next
                            // call.
                            lastCachedElement = addElement(lastResult.getTargetElement(), copyElementTree(clonedSrcElement));
                        } else {
                            lastCachedElement = insertElement(lastResult.getTargetElement(), lastResult.getTargetRuleBlockReference(),
                                    copyElementTree(clonedSrcElement), clonedSrcRuleBlockReference);
                        }
                        // The moved copy, the first child of the returned element, is marked as
                        // moved and no longer as the source, so the preview can style it.
                        lastCachedRuleBlockReference = lastResult.getTargetRuleBlockReference();
                        ((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setMoved(true, true);
                        ((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setSourceOfMove(false, true);
                        l_retval = true;
                    }
                }
            }
        }
        // True means the preview clone differs from the previous call and needs repainting.
        return l_retval;
    }

    @Override
    public boolean doProcessMovedAction(CRS_MovedElementParameter _movedElementParameter) {
        CRS_Editor l_editor = Admin_MainWindow.getACInstance().getCRSEditor();
        boolean l_retValue = false;
        // Unlike the preview, the target cell is read here without a null check.
        CRS_GraphElement l_target = _movedElementParameter.getTargetCell().getCRSGraphElement();
        CRS_RuleBlockReference l_targetRuleBlockReference = _movedElementParameter.getTargetCell().getRuleBlockReference();
        boolean l_makeAdd = true;
        if (sourceElement == l_target) {
            l_makeAdd = false;
            Globals.getTraceLog().println(4,
                    "CRS_MoveElementViaDragAction.doProcessMoveAction() - invalid because source element is target element!");
        } else if (sourceElement.hasChild(l_target)) {
            l_makeAdd = false;
            Globals.getTraceLog().println(4,
                    "CRS_MoveElementViaDragAction.doProcessMoveAction() - invalid because target element is child of source element!");
        } else if (l_editor.getRulesPane().getSelectedElement() == null) {
            l_makeAdd = false;
            Globals.getTraceLog().println(4,
                    "CRS_MoveElementViaDragAction.doProcessMoveAction() - invalid because original selected source element is not selected anymore!");
        } else if (sourceElement.isStartOfRuleBlock() && sourceRuleBlockReference.getChildren().size() == 1) {
            l_makeAdd = false;
            Globals.getTraceLog().println(4,
                    "CRS_MoveElementViaDragAction.doProcessMoveAction() - invalid because target element is single element of rule block!");
        }
        if (l_makeAdd) {
            if (l_editor.getRulesPane().isElementRemovable(sourceElement, sourceRuleBlockReference)) {
                Globals.getTraceLog().println(4,
                        "CRS_MoveElementViaDragAction.doProcessMoveAction() - CRS_CutAction is enabled for source element "
                                + sourceElement.toTechnicalString());
                // The analysis needs the source removed, so it runs on a throwaway clone and
                // leaves the live rule untouched unless the move is confirmed.
                CRS_GraphElement l_clonedRule = (CRS_GraphElement) l_editor.getCurrentRulesData().getRuleElement().deepClone();
                CRS_GraphElement l_selectedElement = l_clonedRule.getElementById(sourceElement.getId());
                CRS_RuleBlockReference l_ruleBlockReference = null;
                if (sourceRuleBlockReference != null) {
                    l_ruleBlockReference = (CRS_RuleBlockReference) l_clonedRule.getElementById(sourceRuleBlockReference.getId());
                }
                Object[] l_removeResult = removeElement(l_selectedElement, l_ruleBlockReference);
                // The index and the element the source was removed from are cached for undo.
                // cachedSelectedElement points into the clone here; undo later replaces it with
                // the live sourceElement.
                cachedIndex = (Integer) l_removeResult[0];
                cachedRemovedElement = (CRS_GraphElement) l_removeResult[1];
                cachedSelectedElement = l_selectedElement;
                // analyse
                CRS_GraphElement l_targetElement = l_clonedRule.getElementById(l_target.getId());
                CRS_RuleBlockReference l_targetRbr = null;
                if (l_targetRuleBlockReference != null) {
                    l_targetRbr = (CRS_RuleBlockReference) l_clonedRule.getElementById(l_targetRuleBlockReference.getId());
                }
                AnalyzeTargetRegionResult l_analyzeResult = analyzeTargetRegion(
                        l_clonedRule, l_selectedElement, l_ruleBlockReference,
                        l_targetElement, l_targetRbr,
                        _movedElementParameter.getTargetRegion());
                // The same acceptance test as the preview, so the drop succeeds exactly where the
                // preview showed a result.
                if (l_analyzeResult != null && isSensible(l_analyzeResult, l_selectedElement, cachedIndex)) {
                    currentAction = l_analyzeResult.getAction();
                    cachedDragMode = l_editor.getDragMode();
                    // The analysis result refers to clone objects, so the target and its rule
                    // block reference are resolved again by id in the live rule.
                    targetElement = (CRS_GraphElement) l_editor.getCurrentRulesData().getRuleElement().getElementById(
                            l_analyzeResult.getTargetElement().getId());
                    if (l_analyzeResult.getTargetRuleBlockReference() == null) {
                        targetRuleBlockReference = null;
                    } else {
                        targetRuleBlockReference =
                                (CRS_RuleBlockReference) l_editor.getCurrentRulesData().getRuleElement().getElementById(
                                        l_analyzeResult.getTargetRuleBlockReference().getId());
                    }
                    // Clears the drag marker on the live source before the move is performed.
                    sourceElement.setSourceOfMove(false, true);
                    Globals.getTraceLog().println(4,
                            "CRS_MoveElementViaDragAction.doProcessMoveAction() - performing action " + currentAction + " on targetElement:"
                                    + targetElement.toTechnicalString());
                    // Triggers the inherited action handling with no event. currentAction,
                    // cachedDragMode, targetElement and targetRuleBlockReference are all assigned
                    // above, before this call.
                    actionPerformed(null);
                    l_retValue = true;
                } else {
                    Globals.getTraceLog().println(4,
                            "CRS_MoveElementViaDragAction.doProcessMoveAction() - moving is not possible for target element "
                                    + l_target.toTechnicalString());
                }
            } else {
                Globals.getTraceLog().println(4,
                        "CRS_MoveElementViaDragAction.doProcessMoveAction() - CRS_CutAction is disabled for source element "
                                + sourceElement.toTechnicalString());
            }
        }
        return l_retValue;
    }

    @Override
    public void undo() {
        Globals.getTraceLog().println(4, "CRS_MoveElementViaDragAction.undo() - " + toString());
        CRS_Editor l_editor = Admin_MainWindow.getACInstance().getCRSEditor();
        // add unprocessed elements
        l_editor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
        // unprocess elements
        processAddedElements(false);
        processRemovedElements(false);
        // undo
        cachedSelectedElement = sourceElement;
        undoInsertElement(cachedElement);
        undoRemoveElement(cachedSelectedElement, cachedRemovedElement, cachedIndex);
        cachedSelectedElement.setSourceOfMove(false, true);
        // remove unprocessed elements
        l_editor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
        // Rebuilds the rules pane from its own root so the view matches the restored tree before
        // styling and selection are applied.
        l_editor.getRulesPane().setRulesStructure(l_editor.getRulesPane().getRootElement());
        l_editor.getRulesPane().updateStyle(sourceElement, sourceRuleBlockReference, true);
        l_editor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
        // Restores the dirty flag recorded for undo, so undoing a move on a saved rule leaves it
        // clean again.
        setDirty(isDirtyAfterUndo);
    }

    @Override
    protected Object[] removeElement(CRS_GraphElement _selectedElement, CRS_RuleBlockReference _ruleBlockReference) {
        Object[] l_retval = new Object[2];
        if (_selectedElement.isStartOfRuleBlock()) {
            CRS_GraphElement l_ruleBlock = _ruleBlockReference.getRuleBlock();
            l_retval[0] = l_ruleBlock.getChildren().indexOf(_selectedElement);
            l_retval[1] = l_ruleBlock;
            l_ruleBlock.getChildren().remove(_selectedElement);
            // Fixes the paths of the rule block after its child list has shrunk.
            fixAndPath(l_ruleBlock);
        } else {
            l_retval = super.removeElement(_selectedElement, _ruleBlockReference);
        }
        return l_retval;
    }

    @Override
    protected void undoRemoveElement(CRS_GraphElement _addedElement, CRS_GraphElement _affectedElement, int _index) {
        // Counterpart of removeElement. A CRS_RuleBlock as the affected element means the rule
        // block branch was used, so the element is reattached at its old index by setParent and
        // the block's paths are fixed.
        if (_affectedElement instanceof CRS_RuleBlock) {
            _addedElement.setParent(_affectedElement, _index);
            fixAndPath(_affectedElement);
        } else {
            super.undoRemoveElement(_addedElement, _affectedElement, _index);
        }
    }

    @Override
    protected void redoRemoveElement(CRS_GraphElement _sourceElement, CRS_GraphElement _affectedElement, boolean reset) {
        // Mirrors undoRemoveElement for redo: a CRS_RuleBlock parent has the child removed
        // directly, and every other parent uses the inherited handling.
        if (_affectedElement instanceof CRS_RuleBlock) {
            _affectedElement.removeChild(_sourceElement);
            fixAndPath(_affectedElement);
        } else {
            super.redoRemoveElement(_sourceElement, _affectedElement, reset);
        }
    }

    @Override
    protected void redoInsertElement(CRS_GraphElement _sourceElement, CRS_GraphElement _targetElement, boolean _sourceIsInRuleBlock) {
        super.redoInsertElement(_sourceElement, _targetElement, _sourceIsInRuleBlock);
        fixAndPath(_sourceElement);
        CRS_GraphElement _parent = _sourceElement.getParent();
        if (_parent == null) {
            return;
        }
        if (_parent instanceof CRS_Link) {
            _parent = _parent.getParent();
            fixAndPath(_parent);
        } else {
            fixAndPath(_parent);
        }
    }

    @Override
    protected void redoAddElement(CRS_GraphElement _selectedElement, CRS_GraphElement _addedElement) {
        if (!(_selectedElement instanceof CRS_RuleBlockReference) || _selectedElement.isExpanded()) {
            super.redoAddElement(_selectedElement, _addedElement);
        } else {
            // insert behind the collapsed CRS_RuleBlockReference instead of expanding it
            CRS_GraphElement _parent = _selectedElement.getParent().getParent();
            int _index = _parent.getChildren().indexOf(_selectedElement.getParent());
            // A CRS_Link wrapper is replaced by its first child, so the bare element is what gets
            // inserted next to the collapsed reference.
            if (_addedElement instanceof CRS_Link) {
                _addedElement = (CRS_GraphElement) _addedElement.getChildren().get(0);
            }
            insert(_addedElement, _parent, _index + 1);
        }
    }

    @Override
    protected void undoInsertElement(CRS_GraphElement _sourceElement, boolean _sourceIsInRuleBlock) {
        if (_sourceElement == null) {
            return;
        }
        CRS_GraphElement _parent = ((CRS_GraphElement) _sourceElement.getChildren().get(0)).getParent();
        super.undoInsertElement(_sourceElement, _sourceIsInRuleBlock);
        if (_parent instanceof CRS_Link) {
            fixAndPath(_parent.getParent());
        } else {
            fixAndPath(_parent);
        }
    }

    @Override
    protected CRS_GraphElement addElement(CRS_GraphElement _selectedElement, CRS_GraphElement _addedElement) {
        CRS_GraphElement _retval = null;
        if (!((_selectedElement instanceof CRS_RuleBlockReference) || (_addedElement instanceof CRS_RuleBlockReference))) {
            _retval = super.addElement(_selectedElement, _addedElement);
        } else if (_addedElement.getChildren().isEmpty()) {
            _retval = super.addElement(_selectedElement, _addedElement);
        } else {
            if (_addedElement instanceof CRS_Condition && _selectedElement instanceof CRS_RuleBlockReference) {
                if (_selectedElement.isExpanded()) {
                    _addedElement.setExpanded(true);
                    _retval = add(_addedElement, _selectedElement);
                } else {
                    CRS_GraphElement _parent = _selectedElement.getParent().getParent();
                    int _index = _parent.getChildren().indexOf(_selectedElement.getParent());
                    _retval = insert(_addedElement, _parent, _index + 1);
                }
            } else if (_addedElement instanceof CRS_RuleBlockReference && _selectedElement instanceof CRS_Condition) {
                _retval = add(_addedElement, _selectedElement);
            } else if (_addedElement instanceof CRS_RuleBlockReference && _selectedElement instanceof CRS_RuleBlockReference) {
                _retval = add(_addedElement, _selectedElement);
            } else {
                _retval = super.addElement(_selectedElement, _addedElement);
            }
        }
        return _retval;
    }

    @Override
    protected AnalyzeTargetRegionResult analyzeTargetRegion(
            CRS_GraphElement _rule,
            CRS_GraphElement _sourceElement,
            CRS_RuleBlockReference _sourceRuleBlockReference,
            CRS_GraphElement _targetElement,
            CRS_RuleBlockReference _targetRuleBlockReference,
            CRS_MovedElementParameter.TARGET_REGION _targetRegion,
            boolean _ignoreChildren) {
        // Returns null when no action fits the region. The editor's insert and add clipboard
        // actions are looked up by simple class name. Each check asks whether the list stored
        // under key true in the editor's action check for the target and source pair contains one
        // of them. Non-reference pairs, and childless non-reference sources, use the inherited
        // analysis.
        CRS_Editor l_editor = Admin_MainWindow.getACInstance().getCRSEditor();
        AnalyzeTargetRegionResult result = null;
        CRS_InsertClipboardAction l_insertAction = (CRS_InsertClipboardAction) l_editor.getGraphActions().get(
                CRS_InsertClipboardAction.class.getSimpleName());
        CRS_AddClipboardAction l_addAction = (CRS_AddClipboardAction) l_editor.getGraphActions().get(CRS_AddClipboardAction.class.getSimpleName());
        if (!(_targetElement instanceof CRS_RuleBlockReference) && !(_sourceElement instanceof CRS_RuleBlockReference)) {
            result = super.analyzeTargetRegion(_rule, _sourceElement, _sourceRuleBlockReference, _targetElement, _targetRuleBlockReference,
                    _targetRegion, _ignoreChildren);
        } else if (!(_sourceElement instanceof CRS_RuleBlockReference) && _sourceElement.getChildren().isEmpty()) {
            // see if it is possible not to expand the CRS_RuleBlockReference, e.g for single start or end element of rule block
            result = super.analyzeTargetRegion(_rule, _sourceElement, _sourceRuleBlockReference, _targetElement, _targetRuleBlockReference,
                    _targetRegion, _ignoreChildren);
        } else {
            // A condition with children dropped on a rule block reference. North regions mean
            // INSERT, west, fit and east mean ADD, and south regions mean ADD below a collapsed
            // reference.
            if (_sourceElement instanceof CRS_Condition && _targetElement instanceof CRS_RuleBlockReference) {
                switch (_targetRegion) {
                case NORTHWEST:
                case NORTH:
                case NORTHEAST:
                    // INSERT is chosen when the insert clipboard action is available for this
                    // pair.
                    if (((List) l_editor.checkActionsForElement(
                            _targetElement,
                            _targetRuleBlockReference,
                            _sourceElement,
                            _sourceRuleBlockReference).get(true)).contains(l_insertAction)) {
                        result = new AnalyzeTargetRegionResult(MOVE_ACTION.INSERT, _targetElement, _targetRuleBlockReference);
                    }
                    // A collapsed target reference yields INSERT even when the availability check
                    // above found nothing.
                    if (_targetElement instanceof CRS_RuleBlockReference && !_targetElement.isExpanded()) {
                        result = new AnalyzeTargetRegionResult(MOVE_ACTION.INSERT, _targetElement, _targetRuleBlockReference);
                    }
                    break;
                case WEST:
                case FIT:
                case EAST:
                    if (((List) l_editor.checkActionsForElement(
                            _targetElement,
                            _targetRuleBlockReference,
                            _sourceElement,
                            _sourceRuleBlockReference).get(true)).contains(l_addAction)) {
                        result = new AnalyzeTargetRegionResult(MOVE_ACTION.ADD, _targetElement, _targetRuleBlockReference);
                    }
                    break;
                case SOUTHWEST:
                case SOUTH:
                case SOUTHEAST:
                    // South regions are not expected over an expanded reference; reaching one
                    // raises a RuntimeException.
                    if (_targetElement.isExpanded()) {
                        throw new RuntimeException("Impossible");
                    }
                    // ADD is refused when the target already holds an unconditional decision among
                    // its children.
                    if (!CRS_Helper.hasUnconditionalDecisionAmongChildren(_targetElement)) {
                        result = new AnalyzeTargetRegionResult(MOVE_ACTION.ADD, _targetElement, _targetRuleBlockReference);
                    }
                    break;
                }
            } else {
                // Only a reference source is handled below. Any other pairing in this branch, such
                // as a condition with children dropped on a non-reference, keeps result null.
                if (_sourceElement instanceof CRS_RuleBlockReference) {
                    switch (_targetRegion) {
                    case NORTHWEST:
                    case NORTH:
                        if (((List) l_editor.checkActionsForElement(
                                _targetElement,
                                _targetRuleBlockReference,
                                _sourceElement,
                                _sourceRuleBlockReference).get(true)).contains(l_insertAction)) {
                            result = new AnalyzeTargetRegionResult(MOVE_ACTION.INSERT, _targetElement, _targetRuleBlockReference);
                        }
                        break;
                    case NORTHEAST:
                    case WEST:
                    case FIT:
                    case EAST:
                    case SOUTHEAST:
                        if (((List) l_editor.checkActionsForElement(
                                _targetElement,
                                _targetRuleBlockReference,
                                _sourceElement,
                                _sourceRuleBlockReference).get(true)).contains(l_addAction)) {
                            result = new AnalyzeTargetRegionResult(MOVE_ACTION.ADD, _targetElement, _targetRuleBlockReference);
                        }
                        break;
                    case SOUTHWEST:
                    case SOUTH:
                        // if _targetElement is condition and or rule block reference check first the parent
                        if (_targetElement instanceof CRS_Condition || _targetElement instanceof CRS_RuleBlockReference) {
                            // South-west and south over a condition or reference look one level
                            // up. When the target sits directly in a CRS_RuleBlock, the position
                            // of its reference's parent is used and the reference is dropped.
                            // Otherwise the position of the target's own parent is used.
                            CRS_GraphElement l_targetParentElement = CRS_Helper.getParentElement(_targetElement, _targetRuleBlockReference);
                            int l_targetParentChildIndex;
                            CRS_RuleBlockReference l_targetRuleBlockReference;
                            if (_targetElement.getParent() instanceof CRS_RuleBlock) {
                                l_targetParentChildIndex = l_targetParentElement.getChildPosition(_targetRuleBlockReference.getParent());
                                l_targetRuleBlockReference = null;
                            } else {
                                l_targetParentChildIndex = l_targetParentElement.getChildPosition(_targetElement.getParent());
                                l_targetRuleBlockReference = _targetRuleBlockReference;
                            }
                            // The code treats the child position as one past the zero-based index.
                            // If it equals the child count, the container is the last child and
                            // the source is added to the parent: a parent with 3 children and the
                            // container third gives 3 == 3, so ADD.
                            if (l_targetParentElement.getChildren().size() == l_targetParentChildIndex) {
                                // check for add
                                if (((List) l_editor.checkActionsForElement(
                                        l_targetParentElement,
                                        l_targetRuleBlockReference,
                                        _sourceElement,
                                        _sourceRuleBlockReference).get(true)).contains(l_addAction)) {
                                    result = new AnalyzeTargetRegionResult(MOVE_ACTION.ADD, l_targetParentElement, l_targetRuleBlockReference);
                                    logger.debug("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + _targetElement.toTechnicalString()
                                            + ", newTarget=" + l_targetParentElement.toTechnicalString());
                                }
                            } else {
                                // Otherwise the value is the index of the next sibling. If that
                                // sibling has children, its first child becomes the insert target,
                                // so the source goes just before it.
                                CRS_GraphElement l_nextTargetElement = (CRS_GraphElement) l_targetParentElement.getChildren().get(
                                        l_targetParentChildIndex);
                                if (!l_nextTargetElement.getChildren().isEmpty()) {
                                    l_nextTargetElement = (CRS_GraphElement) l_nextTargetElement.getChildren().get(0);
                                }
                                // check for insert relative to new target element
                                if (((List) l_editor.checkActionsForElement(
                                        l_nextTargetElement,
                                        l_targetRuleBlockReference,
                                        _sourceElement,
                                        _sourceRuleBlockReference).get(true)).contains(l_insertAction)) {
                                    result = new AnalyzeTargetRegionResult(MOVE_ACTION.INSERT, l_nextTargetElement, l_targetRuleBlockReference);
                                    logger.debug("CRS_DragElementAction.analyzeTargetRegion() - changed targetElement: oldTarget=" + _targetElement.toTechnicalString()
                                            + ", newTarget=" + l_nextTargetElement.toTechnicalString());
                                }
                            }
                        } else {
                            // check for add
                            if (((List) l_editor.checkActionsForElement(
                                    _targetElement,
                                    _targetRuleBlockReference,
                                    _sourceElement,
                                    _sourceRuleBlockReference).get(true)).contains(l_addAction)) {
                                result = new AnalyzeTargetRegionResult(MOVE_ACTION.ADD, _targetElement, _targetRuleBlockReference);
                            }
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected CRS_GraphElement insertElement(CRS_GraphElement targetElement, CRS_RuleBlockReference targetRuleBlockReference, CRS_GraphElement sourceElement,
            CRS_RuleBlockReference sourceRuleBlockReference) {
        boolean l_isExpanded = sourceElement.isExpanded();
        CRS_GraphElement _retval = super.insertElement(targetElement, targetRuleBlockReference, sourceElement, sourceRuleBlockReference);
        if (sourceElement instanceof CRS_RuleBlockReference) {
            sourceElement.setExpanded(l_isExpanded);
        }
        if (_retval.getParent() != null) {
            fixAndPath(_retval.getParent());
        }
        if (!_retval.getChildren().isEmpty()) {
            fixAndPath((CRS_GraphElement)_retval.getChildren().get(0));
        }
        return _retval;
    }

    /**
     * Returns false when the move would leave the element where it was. Only moves whose old and
     * new immediate parents are the same element are checked; any move to a different parent is
     * sensible. For INSERT, newIndex is one less than the target's child position. For ADD it is
     * the parent's last index.
     */
    protected boolean isSensible(AnalyzeTargetRegionResult _analyzeResult, CRS_GraphElement _selectedElement, int _srcIndex) {
        CRS_GraphElement _targetElement = _analyzeResult.getTargetElement();
        // checking the "sensibility" (make no sense to switch elements in the same list)
        CRS_GraphElement oldParent = CRS_Helper.getImmediateParentElement(_selectedElement);
        CRS_GraphElement newParent = null;
        int newIndex = -1;
        if (_analyzeResult.getAction() == MOVE_ACTION.INSERT) {
            newParent = CRS_Helper.getImmediateParentElement(_targetElement);
            newIndex = newParent.getChildPosition(_targetElement) - 1;
        } else if (_analyzeResult.getAction() == MOVE_ACTION.ADD) {
            newParent = _targetElement;
            newIndex = _targetElement.getChildren().size() - 1;
        }
        // check if a move in same rule is performed
        if (oldParent == newParent) {
            // make no sense to switch places with CRS_Result
            if (newParent.getChildElementByIndex(newIndex) instanceof CRS_Result) {
                newIndex--;
            }
            if (!CRS_Helper.isUnconditionalDecision(_selectedElement) && CRS_Helper.isUnconditionalDecision(newParent.getChildElementByIndex(newIndex))) {
                //do not allow move representing unconditional action behind unconditional action
                newIndex--;
            }
            // Example: ADD onto a parent with 3 children gives newIndex 2. If child 2 is a
            // CRS_Result and child 1 is not an unconditional decision, newIndex drops to 1, and
            // with a source index of 2 the move is rejected.
            if (newIndex + 1 == _srcIndex) {
                logger.debug("The operation does not make sense since the element will be moved to the same place");
                return false;
            }
        }
        return true;
    }
}
