/*
 * Keeps one summary row as thirteen strings set once by the constructor and exposed through
 * getters, so a row cannot change after it is built.
 */
package app.main.core.model;

/**
 * One date and shift of the purchase summary: quantity, average fat and amount for cow, buffalo
 * and mixed milk.
 */
public class PurchaseRow {

    /**
     * Quantities, fats and amounts stay as text; no totals or averages are computed here, and the
     * avg fat values are stored as given.
     */
    private String date, shift, cowQty, buffQty, mixQty, cowAvgFat, buffAvgFat, mixAvgFat, cowAmount, buffAmount, mixAmount, count, rowNumber;

    /**
     * All thirteen parameters are Strings, so passing two in the wrong order still compiles; the
     * cow, buffalo, mix order repeats for qty, avg fat and amount.
     */
    public PurchaseRow(String date, String shift, String cowQty, String buffQty, String mixQty, String cowAvgFat, String buffAvgFat, String mixAvgFat, String cowAmount, String buffAmount, String mixAmount, String count, String rowNumber) {
        this.date = date;
        this.shift = shift;
        this.cowQty = cowQty;
        this.buffQty = buffQty;
        this.mixQty = mixQty;
        this.cowAvgFat = cowAvgFat;
        this.buffAvgFat = buffAvgFat;
        this.mixAvgFat = mixAvgFat;
        this.cowAmount = cowAmount;
        this.buffAmount = buffAmount;
        this.mixAmount = mixAmount;
        this.count = count;
        this.rowNumber = rowNumber;
    }

    public String getDate() {
        return date;
    }

    public String getShift() {
        return shift;
    }

    public String getCowQty() {
        return cowQty;
    }

    public String getBuffQty() {
        return buffQty;
    }

    public String getMixQty() {
        return mixQty;
    }

    public String getCowAvgFat() {
        return cowAvgFat;
    }

    public String getBuffAvgFat() {
        return buffAvgFat;
    }

    public String getMixAvgFat() {
        return mixAvgFat;
    }

    public String getCowAmount() {
        return cowAmount;
    }

    public String getBuffAmount() {
        return buffAmount;
    }

    public String getMixAmount() {
        return mixAmount;
    }
}
