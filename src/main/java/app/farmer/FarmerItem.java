/*
 * Holds one row of the list of farmers who have not submitted, as six strings with getters for
 * four of them.
 */
package app.farmer;

/**
 * A farmer who has not poured milk since lastSubmittedDate, daysDiff days ago.
 */
public class FarmerItem {

    private String code, name, lastSubmittedDate, daysDiff, count, rowNumber;

    /**
     * Nothing is parsed or checked: daysDiff arrives as text and is not derived from
     * lastSubmittedDate here.
     */
    public FarmerItem(String code, String name, String lastSubmittedDate, String daysDiff, String count, String rowNumber) {
        this.code = code;
        this.name = name;
        this.lastSubmittedDate = lastSubmittedDate;
        this.daysDiff = daysDiff;
        this.count = count;
        this.rowNumber = rowNumber;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLastSubmittedDate() {
        return lastSubmittedDate;
    }

    public String getDaysDiff() {
        return daysDiff;
    }
}
