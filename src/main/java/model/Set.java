/*
 * Holds a shared set's image, title, time, like data and owner Profile, and toDiscount converts it
 * so a set can travel wherever a Discount is expected.
 */
package model;

public class Set {
    String imageSrc, title, time;
    int likeCount, id;
    boolean liked;
    Profile owner;

    public Set(String imageSrc, String title, String time, int likeCount, int id, boolean liked, Profile owner) {
        this.imageSrc = imageSrc;
        this.title = title;
        this.time = time;
        this.likeCount = likeCount;
        this.id = id;
        this.liked = liked;
        this.owner = owner;
    }

    public int getId() {
        return id;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setIsLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Maps title to description and time to both published_at and start_time, and passes an empty
     * tag and "Client" as poster type. A null owner throws NullPointerException.
     */
    public Discount toDiscount() {
        return new Discount(id, owner.getId(), null, title, owner.getUsername(), owner.getProfileImage(), imageSrc, null, time, time, null, "", "Client", liked, likeCount);
    }
}
