/*
 * Holds one part line as seven strings set once and read through getters.
 */
package app.model;

/**
 * One spare part line of a service call.
 */
public class ServiceCallDetail {

    private String srNo, code, name, spareMode, quantity, rate, amount;

    /**
     * Quantity, rate and amount stay as text; amount is stored as passed, not computed from the
     * other two, and all seven parameters share the String type.
     */
    public ServiceCallDetail(String srNo, String code, String name, String spareMode, String quantity, String rate, String amount) {
        this.srNo = srNo;
        this.code = code;
        this.name = name;
        this.spareMode = spareMode;
        this.quantity = quantity;
        this.rate = rate;
        this.amount = amount;
    }

    public String getSrNo() {
        return srNo;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }
}
