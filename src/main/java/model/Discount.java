/*
 * Holds a discount post: the poster, text, images, percentage and time strings, plus a like count,
 * a comment count and a liked flag that can change after construction. comment_count is not a
 * constructor argument, so it stays 0 until setComment_count is called. Set.toDiscount also builds
 * one from a set, passing null for percentage, title and expire_time.
 */
package model;

public class Discount {
    int id, like_count, comment_count;
    Integer poster_id, percentage;
    String description, poster_name, logo, photo, title, published_at, start_time, expire_time, tag, poster_type;
    boolean liked;

    public Discount(int id, Integer poster_id, Integer percentage, String description, String poster_name, String logo, String photo, String title, String published_at, String start_time, String expire_time, String tag, String poster_type, boolean liked, int like_count) {
        this.id = id;
        this.poster_id = poster_id;
        this.percentage = percentage;
        this.description = description;
        this.poster_name = poster_name;
        this.logo = logo;
        this.photo = photo;
        this.title = title;
        this.published_at = published_at;
        this.start_time = start_time;
        this.expire_time = expire_time;
        this.tag = tag;
        this.poster_type = poster_type;
        this.liked = liked;
        this.like_count = like_count;
    }

    public int getId() {
        return id;
    }

    /**
     * A null poster_id reads as 0 instead of throwing, so callers cannot tell a missing poster
     * from id 0.
     */
    public int getPoster_id() {
        return poster_id == null ? 0 : poster_id;
    }

    /**
     * Unlike getPoster_id this returns the boxed value, so the null percentage that Set.toDiscount
     * passes reaches the caller as null.
     */
    public Integer getPercentage() {
        return percentage;
    }

    public String getDescription() {
        return description;
    }

    public String getPoster_name() {
        return poster_name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getTag() {
        return tag;
    }

    public String getPoster_type() {
        return poster_type;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setIsLiked(boolean liked) {
        this.liked = liked;
    }
}
