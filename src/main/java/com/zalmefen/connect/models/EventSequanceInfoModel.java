/*
 * Two static ints shared by the whole process, with no synchronisation. Callers read, increment
 * and write them back through the plain getters and setters.
 */
package com.zalmefen.connect.models;

/**
 * Process-wide counters numbering the analytics events and screens of the current session; a new
 * session sets both back to 0.
 */
public class EventSequanceInfoModel {

    /**
     * Holds 0 from class load until first set, the same value a new session resets it to.
     */
    private static int sequence_no;
    private static int screen_sequence_number;

    public static int getSequence_no() {
        return sequence_no;
    }

    public static void setSequence_no(int sequence_no) {
        EventSequanceInfoModel.sequence_no = sequence_no;
    }

    public static int getScreen_sequence_number() {
        return screen_sequence_number;
    }

    public static void setScreen_sequence_number(int screen_sequence_number) {
        EventSequanceInfoModel.screen_sequence_number = screen_sequence_number;
    }
}
