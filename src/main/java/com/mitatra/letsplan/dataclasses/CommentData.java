/*
 * Carries one comment's author name, picture and id, the comment id, its text, an admin flag and a
 * display date, each filled in by its own setter. The date setter turns a Unix-seconds string into
 * a formatted day before storing it, so getCommentDataTime never returns the raw timestamp.
 */
package com.mitatra.letsplan.dataclasses;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CommentData {

    String commentUserName, commentUserPic, commentUserId, commentId, commentDataTime, commentText;
    boolean commentAdmin;

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public void setCommentUserPic(String commentUserPic) {
        this.commentUserPic = commentUserPic;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    /**
     * Goes through getSimpleDate, so a null or non-numeric string throws NumberFormatException
     * here and the previous value stays in place.
     */
    public void setCommentDataTime(String commentTime) {
        this.commentDataTime = getSimpleDate(commentTime);
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setCommentAdmin(boolean commentAdmin) {
        this.commentAdmin = commentAdmin;
    }

    public String getCommentDataTime() {
        return commentDataTime;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public String getCommentUserPic() {
        return commentUserPic;
    }

    public boolean isCommentAdmin() {
        return commentAdmin;
    }

    /**
     * Seconds are multiplied by 1000 to get milliseconds, e.g. "1700000000" becomes 1700000000000.
     * The result is then formatted as abbreviated month, two-digit day and four-digit year in the
     * device default zone and locale.
     */
    public String getSimpleDate(String unixTimeStamp) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        sdf.setTimeZone(tz);

        return sdf.format(new Date(Long.parseLong(unixTimeStamp) * 1000));
    }
}
