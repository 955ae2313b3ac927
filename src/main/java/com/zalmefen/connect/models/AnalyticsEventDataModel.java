/*
 * ORMLite stores both fields under their own names as columns. getRelationIDFieldName lets queries
 * filter events by session without writing the column name by hand. An event belongs to the
 * session row whose generated key equals its session_info_id.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row of the analytics store holding one logged event as JSON text, tied to the session
 * row it was logged in.
 */
public class AnalyticsEventDataModel {

    /**
     * Column that links an event to its session; it must stay equal to the session_info_id field
     * name.
     */
    public static String getRelationIDFieldName() {
        return "session_info_id";
    }

    /**
     * 0 when the event was logged before any session row existed.
     */
    @DatabaseField
    private int session_info_id;

    /**
     * Stored as plain text; this model neither parses nor checks the JSON.
     */
    @DatabaseField
    private String event_json;

    public int getSession_info_id() {
        return session_info_id;
    }

    public void setSession_info_id(int session_info_id) {
        this.session_info_id = session_info_id;
    }

    public String getEvent_json() {
        return event_json;
    }

    public void setEvent_json(String event_json) {
        this.event_json = event_json;
    }
}
