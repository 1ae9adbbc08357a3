/*
 * Holds one farmer's identity, contact and bank fields, plus the list's count and row number.
 * Three constructors lead into the full one, and the class offers only getters, so a built object
 * never changes.
 */
package app.core.base.model;

import java.io.Serializable;

/**
 * One farmer row. The same object travels as the "farmer" extra from the farmer list to the
 * detail screen and on to Act_RegisterLocation. sabhasadId is the farmer's code.
 */
public class Farmer implements Serializable {

    /**
     * All fields are strings and none is checked; count and rowNumber are empty when the object is
     * built without them.
     */
    private String farmerId, sabhasadId, name, mobileNo, bankName, bankAccountNo, count, rowNumber;

    // SabhasadId serves as both id and code here
    public Farmer(String sabhasadId, String name, String mobileNo, String bankName, String bankAccountNo, String count, String rowNumber) {
        // For example new Farmer("7", ...) gives getFarmerId() and getSabhasadId() the same "7".
        this(sabhasadId, sabhasadId, name, mobileNo, bankName, bankAccountNo, count, rowNumber);
    }

    /**
     * The only constructor that assigns fields; the other two pass their values here.
     */
    public Farmer(String farmerId, String sabhasadId, String name, String mobileNo, String bankName, String bankAccountNo, String count, String rowNumber) {
        this.farmerId = farmerId;
        this.sabhasadId = sabhasadId;
        this.name = name;
        this.mobileNo = mobileNo;
        this.bankName = bankName;
        this.bankAccountNo = bankAccountNo;
        this.count = count;
        this.rowNumber = rowNumber;
    }

    public Farmer(String farmerId, String sabhasadId, String name, String mobileNo, String bankName, String bankAccountNo) {
        // count and rowNumber default to the empty string, not null.
        this(farmerId, sabhasadId, name, mobileNo, bankName, bankAccountNo, "", "");
    }

    public String getFarmerId() {
        return farmerId;
    }

    public String getSabhasadId() {
        return sabhasadId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public String getCount() {
        return count;
    }

    public String getRowNumber() {
        return rowNumber;
    }
}
