/*
 * Holds one localized text as four strings: id, language code, key and value, read through
 * getters.
 */
package app.core.data.model;

/**
 * One localized text, stored in tbl_culture_text (cId, cCode, cKey, cValue).
 */
public class CultureText {

    private String id, code, key, value;

    /**
     * All four values are kept as given, including the id as text; nothing is checked.
     */
    public CultureText(String id, String code, String key, String value) {
        this.id = id;
        this.code = code;
        this.key = key;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
