package de.norrolio.adminclient.licencereport.businessmodel;

/**
 * One figure of the licence report: the server's report id and the volume it counted for it since
 * the report's start date.
 */
public class LIC_Parameter
{
    /**
     * Fixed at construction, since there is no setter.
     */
    private int reportId = 0;

    /** -1 until the server's figure is set */
    private int actualVolume = -1;

    public LIC_Parameter(int reportId)
    {
        this.reportId = reportId;
    }

    public int getReportId()
    {
        return reportId;
    }

    public int getActualVolume()
    {
        return actualVolume;
    }

    public void setActualVolume(int actualVolume)
    {
        // Until this is called the volume stays -1, and a report written then shows volume="-1".
        this.actualVolume = actualVolume;
    }
}
