/*
 * Moves a condition to another place in the rule graph by drag and drop, as an undoable action.
 * doProcessMovedAction first tries the drop on a deep clone of the rule set and, if the analysed
 * target makes sense, stores the action and the target and calls actionPerformed. doAction hands
 * ADD to the superclass; for any other action it removes the condition from its source and inserts
 * a copy before the target, caching the index, the removed-from element and the new link for undo
 * and redo. The preview thread does the same remove-then-insert on one kept clone, reverting the
 * previous preview step before each new one. useSuperMethods records which path was taken, so undo
 * and redo replay the same one.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Drag&amp;Drop: Verschieben einer Bedingung
 */
public class CRS_MoveConditionViaDragAction extends CRS_DragElementAction {

	private final static XjLog logger = XjLog.getLogger(CRS_MoveConditionViaDragAction.class);

	/**
	 * True when the superclass handled the action (ADD); false for the remove-and-insert path.
	 * undo and redo branch on it, and copyThisTo copies it.
	 */
	private boolean useSuperMethods = true;

	@Override
	protected boolean doAction() {
		// Stored before branching so the non-ADD undo can reattach and reselect the original
		// condition instance.
		cachedSelectedElement = sourceElement;
		if (currentAction == MOVE_ACTION.ADD) {
			useSuperMethods = true;
			return super.doAction();
		}
		useSuperMethods = false;
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		// Kept for redo, which passes usePortView to redoRemoveElement only when the drag mode was
		// MOVE.
		cachedDragMode = crsEditor.getDragMode();
		// Removal must run before insertion, because insertion uses a copy of sourceElement while
		// removal records the index that undo restores.
		doRemoveCondition();
		doInsertCondition();
		crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
		crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
		crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
		// cachedElement is the link returned by insertCondition, so its first child is the
		// inserted copy of the condition.
		crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement) cachedElement.getChildren().get(0), cachedRuleBlockReference);
		// The check only prints a stack trace on failure, so this path returns true whether or not
		// the check passes.
		testIntegrity();
		return true;
	}

	/**
	 * Fuehrt das eigentliche Loeschen der Bedingung durch. Die zu loeschende Bedingung ist in <i>sourceElement</i> gespeichert.
	 */
	void doRemoveCondition() {
		// removeCondition returns a two-element array: the Integer index first, then the element
		// the condition was removed from.
		Object[] removed = removeCondition((CRS_Condition) sourceElement, sourceRuleBlockReference);
		cachedIndex = (Integer) removed[0];
		cachedRemovedElement = (CRS_GraphElement) removed[1];
		processElementTreeRemove(sourceElement);
	}

	/**
	 * Fuehrt das eigentliche Einfuegen der Bedingung durch. Die einzufuegende Bedingung ist in <i>sourceElement</i> gespeichert,
	 * <i>targetElement</i> ist das Einfuegeelement.
	 */
	void doInsertCondition() {
		// A copy is inserted, so the original source instance stays free to be restored by undo.
		CRS_GraphElement element = (CRS_GraphElement) sourceElement.copy();
		cachedElement = insertCondition(targetElement, element);
		cachedRuleBlockReference = targetRuleBlockReference;
		processElementTreeAdd(element);
		CRS_GraphElement insertedElement = (CRS_GraphElement) cachedElement.getChildren().get(0);
		// The and-path flags depend on sibling order, so the inserted element and its enclosing
		// container are fixed; when the parent is a link, the link's own parent is fixed instead.
		fixAndPath(insertedElement);
		if (insertedElement.getParent() instanceof CRS_Link) {
			fixAndPath(insertedElement.getParent().getParent());
		} else {
			fixAndPath(insertedElement.getParent());
		}
	}

	/**
	 * Loescht die Bedingung in <i>clonedSrcElement</i>.
	 * @return array mit dem Index und dem Condition Element
	 */
	Object[] removeConditionImpl() {
		// The preview counterpart of doRemoveCondition, working on the cloned rule set rather than
		// the live one.
		return removeCondition((CRS_Condition) clonedSrcElement, clonedSrcRuleBlockReference);
	}

	@Override
	public void undo() {
		// Reverses doAction in the opposite order: first the element-manager bookkeeping, then
		// undoing the insert through the cached link, then putting the original condition back at
		// cachedIndex.
		if (useSuperMethods) {
			super.undo();
		} else {
			CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
			Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.undo() - " + toString());
			crsEditor.getCRSWorkspace().getGraphsElementManager().addUnprocessedElements(cachedProcessedElements);
			processRemovedElements(false);
			undoInsertCondition(cachedElement);
			undoRemoveCondition(cachedElement, (CRS_Condition) cachedSelectedElement, cachedRemovedElement, cachedIndex);
			crsEditor.getCRSWorkspace().getGraphsElementManager().removeUnprocessedElements(cachedUnprocessedElements);
			crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
			// The original condition is selected again, not the inserted copy.
			crsEditor.getRulesPane().setSelectedElement(cachedSelectedElement, cachedRuleBlockReference);
			setDirty(isDirtyAfterUndo);
		}
		testIntegrity();
	}

	/**
	 * Checks the whole tree from the rules pane root. On failure it only prints a stack trace, so
	 * editing carries on.
	 */
	private static void testIntegrity() {
		CRS_GraphElement rootElement = Admin_MainWindow.getACInstance().getCRSEditor().getRulesPane().getRootElement();
		boolean ok = testIntegrity(rootElement);
		if (!ok) {
			new RuntimeException("Integrity is broken!").printStackTrace();
		}
	}

	/**
	 * For links, rule blocks and direct children of rule blocks, the and-path flag must be true
	 * exactly for the first sibling. For example, rule block children A, B need A true and B
	 * false. Results are skipped, and other elements check their parent's position in the
	 * grandparent instead. Leaf nodes always pass.
	 */
	private static boolean testIntegrity(CRS_GraphElement element) {
		boolean ok = true;
		if (element.getChildren().isEmpty()) {
			return true;
		}
		for (CRS_GraphElement child : element.getChildren()) {
			boolean ret;
			if ((child instanceof CRS_Link) || (child instanceof CRS_RuleBlock) || (child.getParent() instanceof CRS_RuleBlock)) {
				ret = child.isAndPath() == (element.getChildren().indexOf(child) == 0);
			} else if (child instanceof CRS_Result) {
				// results are not checked
				ret = true;
			} else {
				CRS_GraphElement parent = child.getParent();
				// This relies on every checked parent having its own parent.
				ret = parent.isAndPath() == (parent.getParent().getChildren().indexOf(parent) == 0);
			}
			// The non-short-circuit & keeps recursing into every subtree even after a failure.
			ok &= ret & isNoTwoLinksTogether(child) & testIntegrity(child);
		}
		return ok;
	}

	/**
	 * False when a link sits directly under another link or has a link as a direct child; true for
	 * every element that is not a link.
	 */
	private static boolean isNoTwoLinksTogether(CRS_GraphElement element) {
		if (element instanceof CRS_Link) {
			if (element.getParent() instanceof CRS_Link) {
				return false;
			}
			// if one child is also link, then return false. Otherwise return true.
			return !element.getChildren().stream().filter(t -> t instanceof CRS_Link).findAny().isPresent();
		}
		return true;
	}

	@Override
	public void redo() {
		if (useSuperMethods) {
			// Replays the non-ADD move with the cached objects instead of recomputing it: the same
			// removal, then the same link reinserted before targetElement, followed by the
			// opposite element-manager bookkeeping.
			super.redo();
		} else {
			CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
			Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.redo() - " + toString());
			crsEditor.workspace.getGraphsElementManager().removeUnprocessedElements(cachedProcessedElements);
			processRemovedElements(true);
			redoRemoveElement(cachedSelectedElement, cachedRemovedElement, cachedDragMode == CRS_Editor.DRAG_MODE.MOVE);
			redoInsertElement(targetElement, cachedElement, false);
			crsEditor.workspace.getGraphsElementManager().addUnprocessedElements(cachedUnprocessedElements);
			crsEditor.getRulesPane().setRulesStructure(crsEditor.getRulesPane().getRootElement());
			crsEditor.getRulesPane().setSelectedElement((CRS_GraphElement) cachedElement.getChildren().get(0), cachedRuleBlockReference);
			setDirty(isDirtyAfterRedo);
		}
		testIntegrity();
	}

	@Override
	public boolean doProcessMovedAction(CRS_MovedElementParameter parameter) {
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		boolean moved = false;
		CRS_GraphElement crsGraphElement = parameter.getTargetCell().getCRSGraphElement();
		CRS_RuleBlockReference ruleBlockReference = parameter.getTargetCell().getRuleBlockReference();
		boolean valid = true;
		if (sourceElement == crsGraphElement && !(this instanceof CRS_CopyConditionViaDragAction)) {
			valid = false;
			Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - invalid because source element is target element!");
		} else if (crsEditor.getRulesPane().getSelectedElement() == null) {
			valid = false;
			Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - invalid because original selected source element is not selected anymore!");
		}
		if (valid) {
			if (isConditionProcessable()) {
				Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - source element " + sourceElement.toTechnicalString() + " is removable");
				// Klon des Regelsets erzeugen
				CRS_GraphElement ruleElement = crsEditor.getCurrentRulesData().getRuleElement().deepClone();
				// Das Source-Element im Klon finden
				CRS_GraphElement sourceCopy = ruleElement.getElementById(sourceElement.getId());
				CRS_RuleBlockReference sourceReferenceCopy = null;
				if (sourceRuleBlockReference != null) {
					sourceReferenceCopy = (CRS_RuleBlockReference) ruleElement.getElementById(sourceRuleBlockReference.getId());
				}
				// Die Bedingung loeschen
				if (!(this instanceof CRS_CopyConditionViaDragAction)) {
					// The copy variant keeps the source, so it skips the trial removal.
					removeCondition((CRS_Condition) sourceCopy, sourceReferenceCopy);
				}
				// Das Target-Element im Klon finden
				CRS_GraphElement targetCopy = ruleElement.getElementById(crsGraphElement.getId());
				CRS_RuleBlockReference targetReferenceCopy = null;
				if (ruleBlockReference != null) {
					targetReferenceCopy = (CRS_RuleBlockReference) ruleElement.getElementById(ruleBlockReference.getId());
				}
				AnalyzeTargetRegionResult result = analyzeTargetRegion(ruleElement, sourceCopy, sourceReferenceCopy, targetCopy, targetReferenceCopy,
						parameter.getTargetRegion(), true);
				if (result == null || !isSensible(result, sourceCopy)) {
					Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - moving is not possible for target element " + crsGraphElement.toTechnicalString());
				} else {
					currentAction = result.getAction();
					// The analysis result points into the clone, so the target is looked up again
					// by id in the live rule element before the real action runs.
					targetElement = crsEditor.getCurrentRulesData().getRuleElement().getElementById(result.getTargetElement().getId());
					sourceElement.setSourceOfMove(false, true);
					Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - performing action " + currentAction + " on targetElement:"
							+ targetElement.toTechnicalString());
					// This runs doAction with the currentAction and targetElement set just above.
					actionPerformed(null);
					moved = true;
				}
			} else {
				Globals.getTraceLog().println(4, "CRS_MoveConditionViaDragAction.doProcessMoveAction() - source element " + sourceElement.toTechnicalString() + " is not removable!");
			}

		}
		return moved;
	}

	@Override
	protected boolean previewThreadRunImpl(CRS_Editor crsEditor, CRS_MovedElementParameter parameter) {
		boolean changed = false;
		if (clonedRule == null) {
			// Klon des Regelsets erzeugen
			clonedRule = crsEditor.getCurrentRulesData().getRuleElement().deepClone();
			// Das Source-Element im Klon finden
			clonedSrcElement = clonedRule.getElementById(sourceElement.getId());
			clonedSrcRuleBlockReference = null;
			if (sourceRuleBlockReference != null) {
				clonedSrcRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(sourceRuleBlockReference.getId());
			}
			changed = true;
		} else {
			// undo the previous action, if there was any:
			if (lastResult != null) {
				((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setMoved(false, false);
				if (lastResult.getAction() == MOVE_ACTION.ADD) {
					undoAddElement(lastCachedElement, false);
				} else {
					if (useSuperMethods) {
						undoInsertCondition(lastCachedElement);
					} else {
						undoInsertCondition(lastCachedElement);
					}
				}
				changed = true;
				lastResult = null;
			}
			if (lastRemoveResult != null) {
				if (useSuperMethods) {
					undoRemoveCondition(lastCachedElement, (CRS_Condition) clonedSrcElement, (CRS_GraphElement) lastRemoveResult[1], (Integer) lastRemoveResult[0]);
				} else {
					undoRemoveCondition(lastCachedElement, (CRS_Condition) clonedSrcElement, (CRS_GraphElement) lastRemoveResult[1], (Integer) lastRemoveResult[0]);
				}
				// After its removal is undone, the clone's source gets back its source-of-move
				// marking and loses the moved marking.
				clonedSrcElement.setSourceOfMove(true, false);
				clonedSrcElement.setMoved(false, false);
				changed = true;
			}
		}
		// A removal is only remembered again when the new target is accepted below.
		lastRemoveResult = null;
		if (parameter.getTargetCell() != null) {
			CRS_GraphElement crsGraphElement = parameter.getTargetCell().getCRSGraphElement();
			CRS_RuleBlockReference ruleBlockReference = parameter.getTargetCell().getRuleBlockReference();
			// The target is marked and restyled in the preview even when the move later turns out
			// to be invalid.
			lastClonedTargetElement = clonedRule.getElementById(crsGraphElement.getId());
			lastClonedTargetRuleBlockReference = null;
			if (ruleBlockReference != null) {
				lastClonedTargetRuleBlockReference = (CRS_RuleBlockReference) clonedRule.getElementById(ruleBlockReference.getId());
			}
			lastClonedTargetElement.setTargetOfMove(true);

			crsEditor.getPreviewPane().updateStyle(lastClonedTargetElement, lastClonedTargetRuleBlockReference);
			boolean valid = true;
			if (sourceElement == crsGraphElement && !(this instanceof CRS_CopyConditionViaDragAction)) {
				valid = false;
			}
			if (valid) {
				if (isConditionProcessable()) {
					// Die Bedingung loeschen
					Object[] removed = removeConditionImpl();

					lastResult = analyzeTargetRegion(clonedRule, clonedSrcElement, clonedSrcRuleBlockReference, lastClonedTargetElement, lastClonedTargetRuleBlockReference,
							parameter.getTargetRegion(), true);
					// On rejection the trial removal is undone at once, so the clone matches its
					// state before this call.
					if (lastResult == null || !isSensible(lastResult, clonedSrcElement)) {
						// undo the remove:
						lastResult = null;
						if (removed != null) {
							if (useSuperMethods) {
								undoRemoveCondition((CRS_Condition) clonedSrcElement, (CRS_GraphElement) removed[1], (Integer) removed[0]);
							} else {
								undoRemoveCondition(lastCachedElement, (CRS_Condition) clonedSrcElement, (CRS_GraphElement) removed[1],
										(Integer) removed[0]);
							}
						}
					} else {
						// Reset for every accepted target; it becomes false only in the INSERT
						// case, when the target's parent is one of the source condition's direct
						// children.
						useSuperMethods = true;
						lastRemoveResult = removed;
						if (lastResult.getAction() == MOVE_ACTION.ADD) {
							lastCachedElement = addElement(lastResult.getTargetElement(), (CRS_GraphElement) clonedSrcElement.copy());
						} else {
							for (CRS_GraphElement child : clonedSrcElement.getChildren()) {
								if (lastResult.getTargetElement().getParent() == child) {
									useSuperMethods = false;
									break;
								}
							}
							if (useSuperMethods) {
								lastCachedElement = insertCondition(lastResult.getTargetElement(), (CRS_GraphElement) clonedSrcElement.copy());
							} else {
								lastCachedElement = insertCondition(lastResult.getTargetElement(), (CRS_GraphElement) clonedSrcElement.copy());
							}
						}
						// The inserted copy is marked as moved and not as the source, so the
						// preview styles it as the drop result.
						lastCachedRuleBlockReference = lastResult.getTargetRuleBlockReference();
						((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setMoved(true, false);
						((CRS_GraphElement) lastCachedElement.getChildren().get(0)).setSourceOfMove(false, false);
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	@Override
	protected CRS_UndoableGraphAction copy() {
		// A fresh instance receives this action's state through copyThisTo.
		CRS_MoveConditionViaDragAction copy = new CRS_MoveConditionViaDragAction();
		return copyThisTo(copy);
	}

	/**
	 * Liefert true fuer sinnvolle Verschiebeoperationen
	 * @param result  das Ergebnis der Analyse des Zielbereichs
	 * @param element das zu verschiebende Element
	 * @return true oder false
	 */
	protected boolean isSensible(AnalyzeTargetRegionResult result, CRS_GraphElement element) {
		CRS_GraphElement targetElement = result.getTargetElement();
		// If source element moved to the same place, return false:
		if ((result.getAction() == MOVE_ACTION.INSERT) && (element.getChildren().size() == 1) && element.getChildPosition(targetElement) != -1) {
			logger.debug("The operation does not make sense since the element will be moved to the same place");
			return false;
		}
		return true;
	}

	CRS_UndoableGraphAction copyThisTo(CRS_MoveConditionViaDragAction copy) {
		// Only targetElement and useSuperMethods are copied here; the rest is left to the
		// superclass copy.
		copy.targetElement = targetElement;
		copy.useSuperMethods = useSuperMethods;
		return super.copy(copy);
	}

	/**
	 * Fuegt eine Bedingung ein.
	 * @param element Das Element, vor dem die Bedingung eingefuegt wird
	 * @param moved Die einzufuegende Bedingung
	 * @return Das <em>CRS_Link</em>-Objekt, in dem der Link auf <em>moved</em> liegt
	 */
	private CRS_GraphElement insertCondition(CRS_GraphElement element, CRS_GraphElement moved) {
		// Places moved before element. The result is the chain grandParent → linkFor → moved →
		// oldLink → element, with moved taking oldLink's index and and-path flag and element
		// becoming the and-path first child.
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		CRS_GraphElement parent = element.getParent();
		// Created with element's flag, so a wrapped top-level element keeps its flag.
		CRS_Link link = new CRS_Link(crsEditor.getCRSWorkspace().getCurrentRulesData().getElementIdGenerator(), element.isAndPath());
		// im TopLevel eines RuleBlock's wird das Element zuerst in einen Link gehaengt:
		if (parent instanceof CRS_RuleBlock) {
			// A top-level element of a rule block has no link, so it is wrapped in the temporary
			// link at its own index first.
			int indexOf = parent.getChildren().indexOf(element);
			parent.removeChild(element);
			element.setParent(link);
			link.setParent(parent, indexOf);
		}
		// Das Element hat jetzt definitiv einen Link als Parent:
		CRS_Link oldLink = (CRS_Link) element.getParent();
		CRS_GraphElement grandParent = oldLink.getParent();
		CRS_Link linkFor = getLinkFor(moved);
		int indexOf = grandParent.getChildren().indexOf(oldLink);
		moved.setAndPath(oldLink.isAndPath());
		element.setAndPath(true);
		// In a rule block, moved goes straight into the block at the old index; elsewhere it is
		// wrapped in linkFor.
		if (parent instanceof CRS_RuleBlock) {
			moved.setParent(grandParent, indexOf);
		} else {
			moved.setParent(linkFor);
			linkFor.setParent(grandParent, indexOf);
		}
		oldLink.setParent(moved);
		// oldLink now hangs under moved, so it is explicitly detached from grandParent, and the
		// temporary link from the rule block.
		grandParent.removeChild(oldLink);
		parent.removeChild(link);
		fixAndPath(parent);
		return linkFor;
	}

	private void undoInsertCondition(CRS_GraphElement element) {
		// element is the link from insertCondition; its first child is the inserted condition,
		// whose first child is the link that holds the original target.
		CRS_Condition condition = (CRS_Condition) element.getChildren().get(0);
		CRS_GraphElement parent = element.getParent();
		if (parent != null) {
			// position of the inserted condition relative to parent
			int childPosition = parent.getChildPosition(element);
			// Das zu kappende Parent:
			CRS_Link link = (CRS_Link) condition.getChildren().get(0);
			// Das Child aus link, also die kappbare Bedingung:
			CRS_GraphElement childElement = (CRS_GraphElement) link.getChildren().get(0);
			// The restored link and its element take over the slot and the and-path flag of the
			// removed link.
			link.setAndPath(element.isAndPath());
			childElement.setAndPath(element.isAndPath());
			parent.removeChild(element);
			link.setParent(parent, childPosition - 1);
			condition.removeChild(link);
			fixAndPath(parent);
		} else {
			// Without a parent, the condition sits directly in a rule block, so the inner elements
			// of its links are hoisted back into the block.
			CRS_GraphElement ruleBlock = condition.getParent();
			// position of the inserted condition relative to parent
			int childPosition = ruleBlock.getChildPosition(condition);
			condition.removeFromParent();
			for (CRS_GraphElement child : condition.getChildren()) {
				((CRS_GraphElement) child.getChildren().get(0)).setParent(ruleBlock, childPosition - 1);
			}
			fixAndPath(ruleBlock);
		}
	}

	protected void undoRemoveCondition(CRS_GraphElement element, CRS_Condition condition, CRS_GraphElement target, int position) {
		// A null condition means nothing was removed, so there is nothing to restore.
		if (condition == null) {
			return;
		}
		// The children are iterated over a shallow copy because the loop removes them from the
		// condition. getChildren must return an ArrayList here, or the cast throws
		// ClassCastException.
		List children = (List<CRS_GraphElement>) ((ArrayList<CRS_GraphElement>) condition.getChildren()).clone();
		int childIndex = 0;
		for (CRS_GraphElement child : (List<CRS_GraphElement>) children) {
			condition.removeChild(child);
			child.setParent(condition);
			for (CRS_GraphElement grandChild : child.getChildren()) {
				grandChild.setParent(child);
			}
			// A condition that is not on the and-path still needs its first link and that link's
			// element set as and-path.
			if (!condition.isAndPath() && childIndex == 0) {
				child.setAndPath(true);
				((CRS_GraphElement) child.getChildren().get(0)).setAndPath(true);
			}
			// In a rule block, removal had hoisted the link's inner element into the block, so it
			// is taken out of the block here as well.
			if (target instanceof CRS_RuleBlock) {
				target.removeChild((CRS_GraphElement) child.getChildren().get(0));
			}
			target.removeChild(child);
			childIndex++;
		}
		fixAndPath(condition);
		// The condition goes back at position: directly in a rule block, otherwise through its
		// enclosing link.
		if (target instanceof CRS_RuleBlock) {
			condition.setParent(target, position);
		} else {
			condition.getParent().setParent(target, position);
		}
		fixAndPath(target);
	}

	/**
	 * Delegates to the rules pane; it is checked before the trial removal in doProcessMovedAction
	 * and before each preview removal.
	 */
	boolean isConditionProcessable() {
		CRS_Editor crsEditor = Admin_MainWindow.getACInstance().getCRSEditor();
		return crsEditor.getRulesPane().isConditionRemovable(sourceElement, sourceRuleBlockReference);
	}

	@Override
	protected void redoInsertElement(CRS_GraphElement element, CRS_GraphElement moved, boolean usePortView) {
		// check if target is a collapsed RuleBlockReference;
		// in this case the target is moved below the moved condition.
		boolean movedIsCondition = moved.getChildren().get(0) instanceof CRS_Condition;
		boolean targetIsReference = element instanceof CRS_RuleBlockReference;
		boolean expanded = element.isExpanded();
		// A collapsed reference target takes the condition's place: the condition goes at the
		// parent element's index of the reference's parent (or of the reference itself when that
		// parent is not found there), and the reference moves under the condition at index 0.
		if (movedIsCondition && targetIsReference && !expanded) {
			CRS_GraphElement condition = (CRS_GraphElement) moved.getChildren().get(0);
			CRS_GraphElement parentElement = CRS_Helper.getParentElement(element, null);
			int indexOf = parentElement.getChildren().indexOf(element.getParent());
			if (indexOf < 0) {
				indexOf = parentElement.getChildren().indexOf(element);
			}
			removeParentFrom(element);
			insert(element, condition, 0);
			insert(condition, parentElement, indexOf);
		} else {

			CRS_GraphElement condition = (CRS_GraphElement) moved.getChildren().get(0);
			// A condition dropped before a top-level rule-block condition goes into the block in
			// the target's place, and the target is nested under it as the and-path child.
			if (condition instanceof CRS_Condition && element instanceof CRS_Condition && element.getParent() instanceof CRS_RuleBlock) {
				CRS_GraphElement parent = element.getParent();
				//add moved element
				CRS_GraphElement movedCondition = (CRS_GraphElement) moved.getChildren().get(0);
				int childPosition = parent.getChildPosition(element);
				element.removeFromParent();
				movedCondition.setParent(parent, childPosition - 1);
				element.setParent(condition);
				element.setAndPath(true);
				fixAndPath(parent);
			} else {

				super.redoInsertElement(element, moved, usePortView);
			}
		}
	}

	@Override
	protected void redoRemoveElement(CRS_GraphElement element, CRS_GraphElement target, boolean usePortView) {
		// Only conditions are expected; any other element fails fast with a RuntimeException.
		if (!(element instanceof CRS_Condition)) {
			throw new RuntimeException("Assumption was wrong!");
		}
		// For a top-level condition in a rule block, the inner element of each link is hoisted
		// into the block from the condition's index onward, and only index 0 is and-path. For
		// example, a condition at index 2 with two links yields elements at 2 and 3, both not
		// and-path.
		if (element.getParent() instanceof CRS_RuleBlock && target instanceof CRS_RuleBlock) {
			// remove condition from parent
			int indexOf = target.getChildren().indexOf(element);
			target.removeChild(element);
			int position = indexOf;
			// for each child element of condition
			for (CRS_GraphElement child : element.getChildren()) {
				CRS_GraphElement grandChild = (CRS_GraphElement) child.getChildren().get(0);
				// set parent of grand child to target
				grandChild.setParent(target, position);
				grandChild.setAndPath(position == 0);
				position++;
			}
		} else {
			super.redoRemoveElement(element, target, usePortView);
		}
	}
}
