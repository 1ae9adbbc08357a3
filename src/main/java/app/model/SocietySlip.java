/*
 * Keeps one slip line as fifteen strings fixed by the constructor, with getters for the date, milk
 * kind, shift and test values.
 */
package app.model;

/**
 * One can of milk on a society slip.
 */
public class SocietySlip {

    /**
     * weight, fat and snf are stored unparsed, so any arithmetic on them is left to the reader.
     */
    private String societyId, societyCode, societyName, transactionDate, itemId, milkType, milkCategory, shift, weight, fat, snf, canNo, sampleNo, rowNumber, count;

    /**
     * All fifteen parameters are positional Strings: the society fields come first, then the can's
     * values, then rowNumber and count.
     */
    public SocietySlip(String societyId, String societyCode, String societyName, String transactionDate, String itemId, String milkType, String milkCategory, String shift, String weight, String fat, String snf, String canNo, String sampleNo, String rowNumber, String count) {
        this.societyId = societyId;
        this.societyCode = societyCode;
        this.societyName = societyName;
        this.transactionDate = transactionDate;
        this.itemId = itemId;
        this.milkType = milkType;
        this.milkCategory = milkCategory;
        this.shift = shift;
        this.weight = weight;
        this.fat = fat;
        this.snf = snf;
        this.canNo = canNo;
        this.sampleNo = sampleNo;
        this.rowNumber = rowNumber;
        this.count = count;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getMilkType() {
        return milkType;
    }

    public String getMilkCategory() {
        return milkCategory;
    }

    public String getShift() {
        return shift;
    }

    public String getWeight() {
        return weight;
    }

    public String getFat() {
        return fat;
    }

    public String getSnf() {
        return snf;
    }
}
