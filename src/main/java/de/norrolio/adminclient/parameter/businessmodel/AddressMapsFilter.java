package de.norrolio.adminclient.parameter.businessmodel;

import de.norrolio.logging.XjLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class implements a filtering functionality for the addressMapTableModel. It can extract from a big collection of AddressMapAttributeSets the elements that are decently selected by filters. Also provides an ability to show just the AddressMapAttributeValues of the objects so the user will be drawn the selections options in accordance with the datascope that is currently rendered in the table that the user sees.
 */
public class AddressMapsFilter {

	private static XjLog logger = XjLog.getLogger(AddressMapsFilter.class);

    // All address map entries given to the filter
    private Collection<AddressMapAttributeSet> allItems;
    /**
     * Cached result of applying only the primary filter's keys; null means it must be recomputed.
     */
    private ArrayList<AddressMapAttributeSet> primarilyFilteredItems = null;
    private ArrayList<AddressMapAttributeSet> filteredItems = null;
    private AddressMapAttribute primaryFilter = AddressMapAttribute.FILE;
    // Filtering keys, one for each one of [AddressMapAttribute] elements except ELEMENT_HANDLING
    private ArrayList<Set<String>> filteringKeys;

    public AddressMapsFilter() {
        // The capacity alone adds no elements; add(index, ...) works only because the sets are
        // inserted in id order 0..3. ELEMENT_HANDLING gets no key set.
        filteringKeys = new ArrayList<>(AddressMapAttribute.length);
        filteringKeys.add(AddressMapAttribute.FILE.getId(), new HashSet<>());
        filteringKeys.add(AddressMapAttribute.MACHINE.getId(), new HashSet<>());
        filteringKeys.add(AddressMapAttribute.INSTANCE_TYPE.getId(), new HashSet<>());
        filteringKeys.add(AddressMapAttribute.INSTANCE.getId(), new HashSet<>());
    }

    /**
     * Sets a collection of address map data objects to match the data displayed in the address map editor tab
     *
     * @param coll
     *            all the data loaded into the address map tab
     */
    public void setItems(Collection<AddressMapItem> coll) {
        ArrayList<AddressMapAttributeSet> list = new ArrayList<AddressMapAttributeSet>();
        coll.forEach(item -> list.add(new AddressMapAttributeSet(item)));
        setItemsAsSets(list);
    }

    /**
     * Sets a collection of address map data objects represented by [AddressMapAttributeSet] to match the data displayed
     * in the address map editor tab
     *
     * @param coll
     *            all the data loaded into the address map tab
     */
    public void setItemsAsSets(Collection<AddressMapAttributeSet> coll) {
        this.allItems = coll;
        // Drops the primary cache and the overall result, so both are recomputed on next use.
        primarilyFilteredItems = null;
        filteredItems = null;
    }

    /**
     * Returns an displayable data set (all the data that the user would like to see in the upper table list below the
     * header being displayed as a filter drop-down) in the presence of the primary filter value
     *
     * @param dataScope
     *            AddressMapAttribute value that aims to be reflected among the possible attributes and their lexically
     *            sorted displayable data
     * @return displayable data that corresponds to a certain
     *         {@link de.norrolio.adminclient.parameter.businessmodel.AddressMapAttribute}
     */
    public ArrayList<String> getFilteredAttributes(AddressMapAttribute dataScope){
    	HashSet<String> attrSet = new HashSet<>();
    	if (primarilyFilteredItems == null) {
    		// If items were never set, filter returns null and the forEach below throws
    		// NullPointerException.
    		primarilyFilteredItems = filter(allItems, primaryFilter);
    	}
		primarilyFilteredItems.forEach(item -> {
			attrSet.add(item.getAttributeValue(dataScope));
		});
		ArrayList<String> result = new ArrayList<>(attrSet);
		// Natural string order, which is case-sensitive; a null value in the set would throw here.
		Collections.sort(result);
		return result;
    }

    /**
     * Returns an overall filtered list of items
     *
     * @return filteredItems
     */
    public Collection<AddressMapAttributeSet> getFilteredItems() {
        if (filteredItems == null) {
            filter();
        }
        return filteredItems;
    }

    /**
     * Sets new primary filter for the list of address map items and clears all the filtering keys
     * 
     * @param newFilter
     *            - one of [AddressMapAttribute] values specifying the attribute that is to be rendered twice and have a
     *            filter
     */
    public void setPrimaryFilter(AddressMapAttribute newFilter) {
        primaryFilter = newFilter;
        logger.debug("Primary filter is set to " + newFilter.toString());
        // Changing the primary column discards every key set and the overall result.
        clear();
    }

    /**
     * Returns primary filter (it's a column of the address map tab that is rendered there two times and has a filter)
     *
     * @return [AddressMapAttribute]
     */
    public AddressMapAttribute getPrimaryFilter() {
        return primaryFilter;
    }

    /**
     * Replaces a set of filtering keys for a certain column (remembers list of elements to be filtered out when the user
     * clicks somewhere in the drop-down list)
     * 
     * @param selectedAttr
     *            a type of the column
     * @param filterCollection
     *            collection of filtering keys
     */
    public void setFilteringKeys(AddressMapAttribute selectedAttr, Collection<String> filterCollection) {
        logger.debug("Filtering keys to " + selectedAttr.toString() + " filter has been updated: ");
        filterCollection.forEach(key -> logger.debug(" + " + key));
        // Passing ELEMENT_HANDLING has no key set at that index and throws
        // IndexOutOfBoundsException.
        filteringKeys.get(selectedAttr.getId()).clear();
        filteringKeys.get(selectedAttr.getId()).addAll(filterCollection);
        filter();
    }

    /** wipes out all filtering keys */
    private void clear() {
    	logger.debug("Clearing all filtering keys");
        filteredItems = null;
        filteringKeys.forEach(key -> {
            key.clear();
        });
    }

    /** filters the entries of all items **/
    private void filter() {
    	logger.debug("Applying filtering keys");
    	primarilyFilteredItems = filter(allItems, primaryFilter);
    	filteredItems = primarilyFilteredItems;
    	// Primary attribute is applied first, then each remaining filtered attribute narrows the
    	// result further.
    	for (AddressMapAttribute attr : AddressMapAttribute.values()) {
    		if (!attr.equals(primaryFilter) && !attr.equals(AddressMapAttribute.ELEMENT_HANDLING)) {
    			// If allItems is null, filteredItems stays null and the size() log below throws.
    			filteredItems = filter(filteredItems, attr);
    		}
    	}
        logger.debug("Filtering done, " + filteredItems.size() + " items in result");
    }

    /**
     * Filters a collection of AddressMapAttributeSet by the filtering keys of one attribute; 
     * without keys for that attribute all items are kept
     * @param collection items to filter, may be null
     * @param dataScope attribute whose filtering keys are applied
     * @return the items whose attribute value is among the keys, or null if the collection is null
     */
    private ArrayList<AddressMapAttributeSet> filter(Collection<AddressMapAttributeSet> collection, AddressMapAttribute dataScope) {
    	if (collection == null) {
    		return null;
    	}
    	ArrayList<AddressMapAttributeSet> result = new ArrayList<AddressMapAttributeSet>(collection);
    	// An empty key set means no restriction, not "match nothing".
    	if (filteringKeys.get(dataScope.getId()).size() != 0) {
    		collection.stream()
    		.filter(item -> !filteringKeys.get(dataScope.getId()).contains(item.getAttributeValue(dataScope)))
    		.forEach(item -> result.remove(item));
    	}
    	return result;
    }

}
