/*
 * Holds one plan together with display details of the user and of a show it may point to. Each
 * field has its own setter, and getters return values unchanged. The exceptions are the two
 * picture setters, which store the result of ToServer.serverUrl on the media files prefix plus the
 * name. Fields are package-private, so classes in this package can read or write them directly and
 * bypass that picture conversion.
 */
package com.mitatra.letsplan.dataclasses;

import com.mitatra.letsplan.apptools.ToServer;

public class PlanData {

    String planId, plan_user, plan_owner, user_name, user_pic, user_addr, user_category, planName, planDescription, planTime;
    String showId, showName, showOwner, showPic, showCategory, showAddr;
    /**
     * Unset rating reads as 0.0f, since it is a primitive float.
     */
    float user_rating;
    /**
     * planType and planStatus start at 0, so an object whose setters were never called reports 0
     * for both.
     */
    int planType = 0, planStatus = 0;
    boolean user_verified;
    boolean isPlanUser;

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPlan_user(String plan_user) {
        this.plan_user = plan_user;
    }

    public void setPlan_owner(String plan_owner) {
        this.plan_owner = plan_owner;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_pic(String user_pic) {
        // Concatenates the name onto the media files prefix before calling ToServer.serverUrl. A
        // null argument becomes the text null in that concatenation rather than throwing here.
        this.user_pic = ToServer.serverUrl("https://media.example/files/" + user_pic);
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public void setPlanStatus(int planStatus) {
        this.planStatus = planStatus;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public void setPlanUser(boolean planUser) {
        isPlanUser = planUser;
    }

    public void setUser_addr(String user_addr) {
        this.user_addr = user_addr;
    }

    public void setUser_category(String user_category) {
        this.user_category = user_category;
    }

    public void setUser_verified(boolean user_verified) {
        this.user_verified = user_verified;
    }

    public void setUser_rating(float user_rating) {
        this.user_rating = user_rating;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setShowPic(String showPic) {
        // Same conversion as setUser_pic, applied to the show picture; getShowPic returns the
        // converted value.
        this.showPic = ToServer.serverUrl("https://media.example/files/" + showPic);
    }

    public void setShowCategory(String showCategory) {
        this.showCategory = showCategory;
    }

    public void setShowAddr(String showAddr) {
        this.showAddr = showAddr;
    }

    public void setShowOwner(String showOwner) {
        this.showOwner = showOwner;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlan_user() {
        return plan_user;
    }

    public String getPlan_owner() {
        return plan_owner;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public float getUser_rating() {
        return user_rating;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public int getPlanType() {
        return planType;
    }

    public int getPlanStatus() {
        return planStatus;
    }

    public String getPlanTime() {
        return planTime;
    }

    public boolean isPlanUser() {
        return isPlanUser;
    }

    public String getUser_addr() {
        return user_addr;
    }

    public String getUser_category() {
        return user_category;
    }

    /**
     * The verified flag is read through getUser_verified, with a get prefix rather than is.
     */
    public boolean getUser_verified() {
        return user_verified;
    }

    public String getShowCategory() {
        return showCategory;
    }

    public String getShowAddr() {
        return showAddr;
    }

    public String getShowId() {
        return showId;
    }

    public String getShowName() {
        return showName;
    }

    public String getShowOwner() {
        return showOwner;
    }

    public String getShowPic() {
        return showPic;
    }
}
