/*
 * Carries one notification's fields. The two filled constructors read the stored language from app
 * preferences, while the empty one leaves every field unset.
 */
package com.renvenix.vdcs.utils;

import android.content.Context;

/**
 * A push or listed notification. The payload is the param text that NotificationHelper parses;
 * Title and Body are rebuilt from it in place. languageId is the stored LanguageId ("1" when none
 * is stored).
 */
public class NotificationItem {

    public String id;
    public int isRead;
    public int type;
    /**
     * Message starts equal to Body but is not read by getMessage, so it keeps the original text
     * after Body is rewritten.
     */
    public String Title, Body, Message;
    public String languageId;
    private String param, userId, roleId, createdAt, updatedAt;

    /**
     * Leaves languageId null, unlike the other constructors, because it skips the preference read.
     */
    public NotificationItem() {
    }

    public NotificationItem(int type, String title, String body, String param, String userId, String roleId) {
        this.type = type;
        this.Title = title;
        this.Body = body;
        this.Message = body;
        this.param = param;
        this.userId = userId;
        this.roleId = roleId;
        // The language is read once here, so a later language change does not reach items already
        // built.
        this.languageId = storedLanguageId();
    }

    public NotificationItem(String id, int isRead, int type, String title, String message, String param, String createdAt, String updatedAt) {
        this.id = id;
        this.isRead = isRead;
        this.type = type;
        this.Title = title;
        this.Body = message;
        this.Message = message;
        this.param = param;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.languageId = storedLanguageId();
    }

    /**
     * GlobalContext must already hold a context before any item is constructed; the preferences
     * file is opened in private mode.
     */
    private static String storedLanguageId() {
        return GlobalContext.getInstance().getSharedPreferences("VDCSApp", Context.MODE_PRIVATE).getString("LanguageId", "1");
    }

    public String getPayload() {
        return param;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getTitle() {
        return Title;
    }

    // Body is what the build steps rewrite, so the shown message follows it
    public String getMessage() {
        return Body;
    }
}
