package de.norrolio.adminclient;

/**
 * An enum of event determination IDs which are fired
 * to the Eventhandler.changeState method for event
 * propagation within Sign+ admin client.
 */
public enum EAdmin_EventId {

	// CRS
	CRS_MODE(1000),
	CRS_DATA_LOADED(1001),
	CRS_DATA_CHANGED(1002),
	CRS_DATA_NEW(1003),
	CRS_DATA_SAVED(1004),
	CRS_UNPROCESSED_ELEMENTS_CHANGED(1005),
	CRS_ACTIVE_RULE_CHANGED(1006),
	CRS_DATA_IMPORTED(1007),
	CRS_UNDO_AVAILABLE(1008),
	CRS_REDO_AVAILABLE(1009),
	CRS_UNDO_REDO_ACTION_AVAILABLE(1010),
	CRS_REFRESH_DETAILS(1011),
	CRS_MOVED_ELEMENT(1012),
	CRS_DRAGGED_ELEMENT(1013),
	CRS_CANCEL_DRAG(1014),
	CRS_DRAG_MODE(1015),
	CRS_DATA_REMOVED(1016),
	CRS_ZOOMFACTOR_CHANGED(1017),
	CRS_RULE_STRUCTURE_UPDATED(1018),
	CRS_UPGRADED_RULE_SAVED(1019),
	CRS_SHOW_CONTEXT_SENSITIVE_HELP(1020),

	// Parameter
	PARAM_MODE(1100),
	PARAM_CONFIG_SELECTED(1101),
	PARAM_CONFIG_AVAILABLE(1102),
	PARAM_CONFIG_NOT_AVAILABLE(1103),

	//User Admin
	USERADMIN_MODE(1200),

	//Black Lists
	BLACKLIST_MODE(1300);



	// current state ID
	private int stateId = 0;

	/**
	 * Constructor which handles each individual state ID.
	 * @param eventId - The state ID
	 */
	EAdmin_EventId(int eventId) {
		// Ids must stay unique, because changeState takes the plain int and cannot tell two
		// constants with the same value apart.
		stateId = eventId;
	}

	/**
	 * Returns the integer value of the current state ID.
	 * @return the state ID
	 */
	public int intValue() {
		return( stateId );
	}
}
