/*
 * Holds one box entry's text, string and id, all fixed by the constructor, plus a checked flag
 * that setBoxChecked can change later.
 */
package com.mitatra.letsplan.dataclasses;

public class BoxRecyclerViewData {

    String boxText, boxString, boxId;
    /**
     * The true initializer never shows, because the only constructor always overwrites boxEnabled
     * with its argument.
     */
    boolean boxChecked, boxEnabled = true;

    public BoxRecyclerViewData(String boxText, String boxString, String boxId, boolean boxChecked, boolean boxEnabled) {
        this.boxText = boxText;
        this.boxString = boxString;
        this.boxId = boxId;
        this.boxChecked = boxChecked;
        this.boxEnabled = boxEnabled;
    }

    public String getBoxText() {
        return boxText;
    }

    public String getBoxString() {
        return boxString;
    }

    public String getBoxId() {
        return boxId;
    }

    public boolean isBoxChecked() {
        return boxChecked;
    }

    public boolean isBoxEnabled() {
        return boxEnabled;
    }

    public void setBoxChecked(boolean boxChecked) {
        this.boxChecked = boxChecked;
    }
}
