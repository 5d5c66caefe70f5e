/*
 * Collects what is shown about one owner: identity, contact and location text, category, counts of
 * followers, subscribers, appointments and raters, two ratings, visibility and verification flags,
 * and schedule information. Each setter stores its value unchanged for its getter to return,
 * except the image setter, which rewrites the value. The schedule is kept twice, as the raw
 * ownerSchedule string and as a ScheduleData object. Neither setter fills in the other, so callers
 * that read both must set both.
 */
package com.mitatra.letsplan.dataclasses;

import com.mitatra.letsplan.apptools.ToServer;

public class OwnerData {

    /**
     * Latitude and longitude stay as the strings given; nothing here parses or range-checks them.
     */
    private String ownerId, ownerImage, ownerName, ownerDescription, ownerContact, owner_cc, ownerLatitude, ownerLongitude,
            ownerAddress, ownerCity, ownerCategory, ownerSchedule;
    /**
     * These counts, ratings and flags are primitives, so any that are never set read as 0, 0.0f or
     * false. An unset count cannot be told apart from a real zero.
     */
    private boolean ownerPublic, ownerSubscribed, ownerVerified, ownerAppointementsAllow;
    private int ownerFollowers, ownerAppointements, ownerSubscribers, rating_users;
    private float owner_rating, user_rating;
    private ScheduleData ownerScheduleData;

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerImage(String ownerImage) {
        // The given file name is appended to the fixed media files prefix, and the combined text
        // goes through ToServer.serverUrl. getOwnerImage therefore returns that result rather than
        // the bare name. A value that already carries the prefix would get it twice.
        this.ownerImage = ToServer.serverUrl("https://media.example/files/" + ownerImage);
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerDescription(String ownerDescription) {
        this.ownerDescription = ownerDescription;
    }

    public void setOwnerContact(String ownerContact) {
        this.ownerContact = ownerContact;
    }

    public void setOwner_cc(String owner_cc) {
        this.owner_cc = owner_cc;
    }

    public void setOwner_rating(float owner_rating) {
        this.owner_rating = owner_rating;
    }

    public void setUser_rating(float user_rating) {
        this.user_rating = user_rating;
    }

    public void setRating_users(int rating_users) {
        this.rating_users = rating_users;
    }

    public void setOwnerFollowers(int ownerFollowers) {
        this.ownerFollowers = ownerFollowers;
    }

    public void setOwnerPublic(boolean ownerPublic) {
        this.ownerPublic = ownerPublic;
    }

    public void setOwnerSubscribed(boolean ownerSubscribed) {
        this.ownerSubscribed = ownerSubscribed;
    }

    public void setOwnerLatitude(String ownerLatitude) {
        this.ownerLatitude = ownerLatitude;
    }

    public void setOwnerLongitude(String ownerLongitude) {
        this.ownerLongitude = ownerLongitude;
    }

    public void setOwnerAddress(String ownerAddress) {
        this.ownerAddress = ownerAddress;
    }

    public void setOwnerCity(String ownerCity) {
        this.ownerCity = ownerCity;
    }

    public void setOwnerCategory(String ownerCategory) {
        this.ownerCategory = ownerCategory;
    }

    public void setOwnerVerified(boolean ownerVerified) {
        this.ownerVerified = ownerVerified;
    }

    public void setOwnerAppointements(int ownerAppointements) {
        this.ownerAppointements = ownerAppointements;
    }

    public void setOwnerAppointementsAllow(boolean ownerAppointementsAllow) {
        this.ownerAppointementsAllow = ownerAppointementsAllow;
    }

    public void setOwnerSchedule(String ownerSchedule) {
        this.ownerSchedule = ownerSchedule;
    }

    public void setOwnerSubscribers(int ownerSubscribers) {
        this.ownerSubscribers = ownerSubscribers;
    }

    /**
     * Stores the caller's ScheduleData reference itself, so later changes to that object show
     * through getOwnerScheduleData, which returns null until this is called.
     */
    public void setOwnerScheduleData(ScheduleData ownerScheduleData) {
        this.ownerScheduleData = ownerScheduleData;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerImage() {
        return ownerImage;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerDescription() {
        return ownerDescription;
    }

    public String getOwnerContact() {
        return ownerContact;
    }

    public String getOwner_cc() {
        return owner_cc;
    }

    public float getOwner_rating() {
        return owner_rating;
    }

    public float getUser_rating() {
        return user_rating;
    }

    public int getRating_users() {
        return rating_users;
    }

    public int getOwnerFollowers() {
        return ownerFollowers;
    }

    public boolean isOwnerPublic() {
        return ownerPublic;
    }

    public boolean isOwnerSubscribed() {
        return ownerSubscribed;
    }

    public String getOwnerLatitude() {
        return ownerLatitude;
    }

    public String getOwnerLongitude() {
        return ownerLongitude;
    }

    public String getOwnerAddress() {
        return ownerAddress;
    }

    public String getOwnerCity() {
        return ownerCity;
    }

    public String getOwnerCategory() {
        return ownerCategory;
    }

    public boolean isOwnerVerified() {
        return ownerVerified;
    }

    public int getOwnerAppointements() {
        return ownerAppointements;
    }

    public boolean isOwnerAppointementsAllow() {
        return ownerAppointementsAllow;
    }

    public String getOwnerSchedule() {
        return ownerSchedule;
    }

    public ScheduleData getOwnerScheduleData() {
        return ownerScheduleData;
    }

    public int getOwnerSubscribers() {
        return ownerSubscribers;
    }
}
