/*
 * Serializable holder of four society strings with getters and setters. DataRepository swaps two
 * columns when mapping it, storing mandliCode in the SocietyId column and societyId in the
 * Mandlicode column.
 */
package app.event;

import java.io.Serializable;

public class Society  implements Serializable {

    private String societyId,mandliName,mandliCode,milkType;


    public Society()
    {
        super();
    }

    /**
     * Each argument goes to the field of the same name; no swap happens here, unlike in
     * DataRepository's column mapping.
     */
    public Society(String societyId, String mandliName, String mandliCode, String milkType)
    {
        super();
        this.societyId = societyId;
        this.mandliName = mandliName;
        this.mandliCode = mandliCode;
        this.milkType = milkType;
    }

    public String getMandliName() {
        return mandliName;
    }

    public String getSocietyId() {
        return societyId;
    }

    public String getMilkType() {
        return milkType;
    }

    public String getMandliCode() {
        return mandliCode;
    }


    public void setMandliName(String mandliName) {
        this.mandliName = mandliName;
    }

    public void setSocietyId(String societyId) {
        this.societyId = societyId;
    }

    public void setMilkType(String milkType) {
        this.milkType = milkType;
    }

    public void setMandliCode(String mandliCode) {
        this.mandliCode = mandliCode;
    }
}
