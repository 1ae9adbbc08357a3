/*
 * Holds one collection entry as fourteen strings and a flag, all fixed at construction and read
 * through getters. Values such as quantity, fat and amount are kept as text and never
 * recalculated.
 */
package app.model;

/**
 * One milk entry of the live collection. realTime marks rows that came from the real-time feed
 * rather than a page load.
 */
public class MilkCollection {

    private String milkType, sample, memberCode, quantity, fat, rate, amount, entryTime, userCode, userName, memberName, icon, iconMessage, insertUpdateFlag;
    private boolean realTime;

    /**
     * Fifteen parameters, fourteen of them Strings, so argument order is the only guard against
     * swapping fields such as fat and rate; realTime comes last.
     */
    public MilkCollection(String milkType, String sample, String memberCode, String quantity, String fat, String rate, String amount, String entryTime, String userCode, String userName, String memberName, String icon, String iconMessage, String insertUpdateFlag, boolean realTime) {
        this.milkType = milkType;
        this.sample = sample;
        this.memberCode = memberCode;
        this.quantity = quantity;
        this.fat = fat;
        this.rate = rate;
        this.amount = amount;
        this.entryTime = entryTime;
        this.userCode = userCode;
        this.userName = userName;
        this.memberName = memberName;
        this.icon = icon;
        this.iconMessage = iconMessage;
        this.insertUpdateFlag = insertUpdateFlag;
        this.realTime = realTime;
    }

    public String getMilkType() {
        return milkType;
    }

    public String getSample() {
        return sample;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getFat() {
        return fat;
    }

    /**
     * amount is returned as given, not derived from quantity and rate.
     */
    public String getAmount() {
        return amount;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconMessage() {
        return iconMessage;
    }

    /**
     * Returned as stored; this class gives the flag's values no meaning of its own.
     */
    public String getInsertUpdateFlag() {
        return insertUpdateFlag;
    }

    public boolean isRealTime() {
        return realTime;
    }
}
