/*
 * Carries the texts of one service call, fixed after construction and read through getters.
 */
package app.model;

/**
 * One service call of the CRM list. The no-argument constructor makes the list's loading
 * placeholder, with every field null.
 */
public class CallItem {

    private String callDate, callNumber, mainStatus, subStatus, webUrl, totalNoOfPages;

    /**
     * Every getter on the placeholder returns null, so code that renders rows must tell it apart
     * before reading its fields.
     */
    public CallItem() {
    }

    /**
     * Six Strings in a fixed order; the page count rides along on each item.
     */
    public CallItem(String callDate, String callNumber, String mainStatus, String subStatus, String webUrl, String totalNoOfPages) {
        this.callDate = callDate;
        this.callNumber = callNumber;
        this.mainStatus = mainStatus;
        this.subStatus = subStatus;
        this.webUrl = webUrl;
        this.totalNoOfPages = totalNoOfPages;
    }

    public String getCallDate() {
        return callDate;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getMainStatus() {
        return mainStatus;
    }

    public String getSubStatus() {
        return subStatus;
    }
}
