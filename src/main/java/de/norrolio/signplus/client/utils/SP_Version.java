/*
 * Keeps a version string and, once a customer is set, appends that customer and its version to the
 * text form.
 */
package de.norrolio.signplus.client.utils;

/**
 * A version number "major.minor.client.bugfix", optionally with the customer it was built for.
 */
public class SP_Version {

    private final String number;
    private String customer;
    private int customerVersion;

    public SP_Version(String number) {
        this.number = number;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setCustomerVersion(int customerVersion) {
        this.customerVersion = customerVersion;
    }

    @Override
    public String toString() {
        return customer == null ? number : number + " (" + customer + " " + customerVersion + ")";
    }
}
