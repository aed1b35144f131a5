package com.belvarel.db;

// Entity for the LOCAL_REMINDER table, laid out the way greenDAO's generator lays out entities.

/**
 * Entity mapped to table LOCAL_REMINDER.
 */
public class LocalReminder {

    private Long id;
    private String title;
    private String message;
    /** Time of day in 24-hour "HH:mm" form. */
    private String time24;

    public LocalReminder() {
    }

    public LocalReminder(Long id, String title, String message, String time24) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.time24 = time24;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime24() {
        return time24;
    }

    public void setTime24(String time24) {
        this.time24 = time24;
    }

}
