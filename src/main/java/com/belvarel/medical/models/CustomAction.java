package com.belvarel.medical.models;

import java.io.Serializable;

/**
 * A tracker menu entry: its title, icon and colour, and the card fragment or the screen that
 * opens it (class names; either may be empty).
 */
public class CustomAction implements Serializable {

    private String title = "";
    private String activityClass = "";
    private String cardClass = "";
    private int iconId;
    private int color;

    public CustomAction() {}

    public CustomAction(String title, String activityClass, String cardClass, int iconId, int color) {
        this.title = title;
        this.activityClass = activityClass;
        this.cardClass = cardClass;
        this.iconId = iconId;
        this.color = color;
    }

    public String getTitle() {
        return title;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public String getCardClass() {
        return cardClass;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColor() {
        return color;
    }
}
