package de.norrolio.signplus.client.utils;

/**
 * Version of one module the client needs; a module without a version (or "not available") is not loaded.
 */
public class SP_VersionInfo {

    private static final String NOT_AVAILABLE = "not available";

    private final String moduleName;
    private String version;

    public SP_VersionInfo(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModuleName() {
        return moduleName;
    }

    /** The name under which the module is reported when it is missing. */
    public String getFileName() {
        return moduleName;
    }

    public boolean isLoaded() {
        // The comparison is exact and case-sensitive, so "Not available" counts as loaded.
        return version != null && !version.equals(NOT_AVAILABLE);
    }

    @Override
    public String toString() {
        // A version that was never set prints as "null".
        return moduleName + " " + version;
    }
}
