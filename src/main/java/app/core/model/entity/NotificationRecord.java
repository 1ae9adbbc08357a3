/*
 * Holds one farmer's collection comparison for a notification: farmer and BMC identity, the
 * current and last collection dates and shifts, and the quantity, fat and SNF differences as text.
 * Every value is set once by the single constructor. Only some fields have getters.
 */
package app.core.model.entity;

/**
 * One farmer row of a notification's detail list. The farmer is the society member (Sabhasad)
 * and the BMC is the society (Mandli).
 */
public class NotificationRecord {

    /**
     * date and strDate, and lastCollectionDate and strLastCollectionDate, are separate constructor
     * arguments and are stored independently of each other.
     */
    private String farmerCode, farmerName, bmcName, bmcCode, date, shift, yearId, lastCollectionDate, lastCollectionShift;
    /**
     * durationInterval is the only numeric field.
     */
    private int durationInterval;
    /**
     * The differences are kept as the strings given; getQtyDiff, getFatDiff and getSnfDiff return
     * them unparsed.
     */
    private String percentage, fatSnfPercentage, qtyDiff, fatDiff, snfDiff, notificationId, rowNumber, count, strDate, strLastCollectionDate;

    /**
     * Twenty positional arguments in field order. Swapping two neighbouring strings still
     * compiles, so callers must match this order exactly.
     */
    public NotificationRecord(String farmerCode, String farmerName, String bmcName, String bmcCode, String date, String shift, String yearId, String lastCollectionDate, String lastCollectionShift, int durationInterval, String percentage, String fatSnfPercentage, String qtyDiff, String fatDiff, String snfDiff, String notificationId, String rowNumber, String count, String strDate, String strLastCollectionDate) {
        this.farmerCode = farmerCode;
        this.farmerName = farmerName;
        this.bmcName = bmcName;
        this.bmcCode = bmcCode;
        this.date = date;
        this.shift = shift;
        this.yearId = yearId;
        this.lastCollectionDate = lastCollectionDate;
        this.lastCollectionShift = lastCollectionShift;
        this.durationInterval = durationInterval;
        this.percentage = percentage;
        this.fatSnfPercentage = fatSnfPercentage;
        this.qtyDiff = qtyDiff;
        this.fatDiff = fatDiff;
        this.snfDiff = snfDiff;
        this.notificationId = notificationId;
        this.rowNumber = rowNumber;
        this.count = count;
        this.strDate = strDate;
        this.strLastCollectionDate = strLastCollectionDate;
    }

    public String getFarmerCode() {
        return farmerCode;
    }

    public String getFarmerName() {
        return farmerName;
    }

    public String getBmcName() {
        return bmcName;
    }

    public String getBmcCode() {
        return bmcCode;
    }

    public String getDate() {
        return date;
    }

    public String getLastCollectionDate() {
        return lastCollectionDate;
    }

    public String getLastCollectionShift() {
        return lastCollectionShift;
    }

    public String getQtyDiff() {
        return qtyDiff;
    }

    public String getFatDiff() {
        return fatDiff;
    }

    public String getSnfDiff() {
        return snfDiff;
    }
}
