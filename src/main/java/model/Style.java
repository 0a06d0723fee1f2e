/*
 * Holds one style post: its id, the poster's username, its like count and its photo. All four are
 * set once by the constructor and read back through getters.
 */
package model;

public class Style {
    int id,likes;
    String username,photo;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public int getLikes() {
        return likes;
    }

    public String getPhoto() {
        return photo;
    }

    public Style(int id, String username, int likes, String photo) {
        this.id = id;
        this.username = username;
        this.likes = likes;
        this.photo = photo;
    }
}
