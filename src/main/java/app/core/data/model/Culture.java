/*
 * Holds one language option as a numeric id, a code, a display name, a description and a file
 * name, set once and read through getters.
 */
package app.core.data.model;

/**
 * One entry of languages.json, stored in tbl_culture (cId, cCode, cName, cDesc).
 */
public class Culture {

    private int id;
    private String code, name, description, fileName;

    /**
     * Fields are set only here and exposed only through getters, so the object is never modified
     * after it is built.
     */
    public Culture(int id, String code, String name, String description, String fileName) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }
}
