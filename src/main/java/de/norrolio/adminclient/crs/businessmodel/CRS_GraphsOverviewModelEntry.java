package de.norrolio.adminclient.crs.businessmodel;

import java.util.Date;

/**
 * One rule graph in the graphs overview: its rule id, whether it is the active rule, and its rules
 * data once loaded. Version, user, timestamp and comment come from the loaded rule; while the data
 * is not (or no longer) loaded they are null and the entry counts as valid and complete, so it is
 * shown without error colours until its data arrives.
 */
public class CRS_GraphsOverviewModelEntry
{
    private String ruleId = null;

    private boolean active = false;

    private CRS_RulesData rulesData = null;

    public CRS_GraphsOverviewModelEntry(String ruleId, boolean active)
    {
        this.ruleId = ruleId;
        this.active = active;
    }

    public String getRuleId()
    {
        return ruleId;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public CRS_RulesData getRulesData()
    {
        return rulesData;
    }

    public void setRulesData(CRS_RulesData rulesData)
    {
        // null unloads the data again: the rule getters return null and the entry counts as valid
        // and complete.
        this.rulesData = rulesData;
    }

    public boolean isDataAvailable()
    {
        return rulesData != null;
    }

    public boolean isValid()
    {
        // No data yet counts as valid, so no error colour is shown before loading.
        return rulesData == null || rulesData.isValid();
    }

    public boolean isComplete()
    {
        return rulesData == null || rulesData.isComplete();
    }

    public String getVersion()
    {
        CRS_Rule rule = getRule();
        return rule == null ? null : rule.getCRSVersion();
    }

    public String getUser()
    {
        CRS_Rule rule = getRule();
        return rule == null ? null : rule.getUser();
    }

    public Date getTimestamp()
    {
        CRS_Rule rule = getRule();
        return rule == null ? null : rule.getTimestamp();
    }

    public String getComment()
    {
        CRS_Rule rule = getRule();
        return rule == null ? null : rule.getComment();
    }

    private CRS_Rule getRule()
    {
        // All four rule getters go through here, so each returns null until data arrives; rules
        // data without a rule element gives null as well.
        return rulesData == null ? null : rulesData.getRuleElement();
    }
}
