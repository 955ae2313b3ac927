/*
 * ORMLite row for one session, keyed by a database-generated id that event rows copy into their
 * own session_info_id column. Only the JSON header can be read back through a getter here. The
 * token and timestamp are only written.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * ORMLite row of the analytics store for one app session; its JSON text is sent as the header of
 * the session's events.
 */
public class AnalyticsSessionDataModel {

    /**
     * Column name of the session key; it must stay equal to the session_info_id field name.
     */
    public static String getIDColumnName() {
        return "session_info_id";
    }

    /**
     * Assigned by the database on insert, so a later session always has a larger value.
     */
    @DatabaseField(generatedId = true)
    private int session_info_id;

    @DatabaseField
    private String event_session_json;

    @DatabaseField
    private String events_session_token;

    /**
     * A java.util.Date, persisted through ORMLite's default date handling.
     */
    @DatabaseField
    private Date timestamp;

    /**
     * Is 0 on a new object until ORMLite's create assigns the generated key, so read it only after
     * the insert.
     */
    public int getSession_info_id() {
        return session_info_id;
    }

    public String getEvent_session_json() {
        return event_session_json;
    }

    public void setEvent_session_json(String event_session_json) {
        this.event_session_json = event_session_json;
    }

    public void setEvents_session_token(String events_session_token) {
        this.events_session_token = events_session_token;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
