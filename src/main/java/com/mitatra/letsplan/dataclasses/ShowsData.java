/*
 * Holds one show listing: its id, name, description, category, raw data text and time value, the
 * owner's display details and subscription figures, image references, and an optional
 * ShowsScheduleData. Setters store values as given, except the owner image and the image list,
 * which are rewritten through ToServer.serverUrl with the media files prefix. Getters return the
 * stored objects themselves, so the image list returned is the very list that was passed to
 * setShow_images.
 */
package com.mitatra.letsplan.dataclasses;

import com.mitatra.letsplan.apptools.ToServer;

import java.util.ArrayList;

public class ShowsData {

    String id, show_name, show_desc, show_owner, show_ownerName, show_ownerImage, show_ownerAddr, show_ownerCity, show_ownerCat, showCategory, show_data;
    /**
     * show_time is stored and returned exactly as given, with no unit conversion here.
     */
    long show_time;
    boolean isShowUser;
    /**
     * Unset primitives read as false, 0 or 0.0f, so an unset rating or subscriber count looks the
     * same as a real zero.
     */
    float showOwnerRating;

    //Owner Subscription
    boolean ownerSubscribed;
    int ownerSubscribers;
    boolean verifiedUser;
    /**
     * Starts empty, so getShow_images returns an empty list rather than null before setShow_images
     * is called.
     */
    ArrayList<String> show_images = new ArrayList<>();

    //Show Schedule Data
    ShowsScheduleData showsScheduleData;

    public void setId(String id) {
        this.id = id;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    public void setShow_desc(String show_desc) {
        this.show_desc = show_desc;
    }

    public void setShow_owner(String show_owner) {
        this.show_owner = show_owner;
    }

    public void setShow_ownerName(String show_ownerName) {
        this.show_ownerName = show_ownerName;
    }

    public void setShow_ownerImage(String show_ownerImage) {
        this.show_ownerImage = ToServer.serverUrl("https://media.example/files/" + show_ownerImage);
    }

    public void setShowOwnerRating(float showOwnerRating) {
        this.showOwnerRating = showOwnerRating;
    }

    public void setShow_ownerAddr(String show_ownerAddr) {
        this.show_ownerAddr = show_ownerAddr;
    }

    public void setShow_ownerCity(String show_ownerCity) {
        this.show_ownerCity = show_ownerCity;
    }

    public void setShow_ownerCat(String show_ownerCat) {
        this.show_ownerCat = show_ownerCat;
    }

    public void setOwnerSubscribed(boolean ownerSubscribed) {
        this.ownerSubscribed = ownerSubscribed;
    }

    public void setOwnerSubscribers(int ownerSubscribers) {
        this.ownerSubscribers = ownerSubscribers;
    }

    public void setShow_data(String show_data) {
        this.show_data = show_data;
    }

    public void setShow_images(ArrayList<String> show_images) {
        // Rewrites each element of the caller's list in place before keeping it, so the caller's
        // own list now holds converted values. Passing the same list twice prefixes every entry
        // twice. An empty list is stored unchanged, and a null list throws NullPointerException at
        // size().
        for (int i = 0; i < show_images.size(); i++) {
            show_images.set(i, ToServer.serverUrl("https://media.example/files/" + show_images.get(i)));
        }
        this.show_images = show_images;
    }

    public void setVerifiedUser(boolean verifiedUser) {
        this.verifiedUser = verifiedUser;
    }

    public void setShow_time(long show_time) {
        this.show_time = show_time;
    }

    public void setShowUser(boolean showUser) {
        isShowUser = showUser;
    }

    public void setShowCategory(String showCategory) {
        this.showCategory = showCategory;
    }

    /**
     * Keeps the given reference; getShowsScheduleData returns null until this is called.
     */
    public void setShowsScheduleData(ShowsScheduleData showsScheduleData) {
        this.showsScheduleData = showsScheduleData;
    }

    public String getId() {
        return id;
    }

    public String getShow_name() {
        return show_name;
    }

    public String getShow_desc() {
        return show_desc;
    }

    public String getShow_owner() {
        return show_owner;
    }

    public String getShow_ownerName() {
        return show_ownerName;
    }

    public String getShow_ownerImage() {
        return show_ownerImage;
    }

    public float getShowOwnerRating() {
        return showOwnerRating;
    }

    public String getShow_ownerAddr() {
        return show_ownerAddr;
    }

    public String getShow_ownerCity() {
        return show_ownerCity;
    }

    public String getShow_ownerCat() {
        return show_ownerCat;
    }

    public boolean isOwnerSubscribed() {
        return ownerSubscribed;
    }

    public int getOwnerSubscribers() {
        return ownerSubscribers;
    }

    public ArrayList<String> getShow_images() {
        return show_images;
    }

    public boolean isVerifiedUser() {
        return verifiedUser;
    }

    public long getShow_time() {
        return show_time;
    }

    public boolean isShowUser() {
        return isShowUser;
    }

    public String getShow_data() {
        return show_data;
    }

    public String getShowCategory() {
        return showCategory;
    }

    public ShowsScheduleData getShowsScheduleData() {
        return showsScheduleData;
    }
}
