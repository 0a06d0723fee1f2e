/*
 * Holds an offer with an id, an optional store id, English and Farsi titles and subtitles, a photo
 * and a creation time string. Five constructors fill different subsets of these. Setters can later
 * change the id, the store id and the English fields, but the Farsi fields have no setters.
 */
package model;

/**
 * This class is responsible for storing offer.
 */

public class Offer {

    /**
     * Fields that the chosen constructor leaves out keep Java defaults: 0 for id and store_id,
     * null for the strings.
     */
    int id;
    int store_id;
    String subtitle;
    String title;

    String farsi_title;
    String farsi_subtitle;
    String photo;
    String created_at;

    public String getFarsi_title() {

        return farsi_title;

    }

    public String getFarsi_subtitle() {

        return farsi_subtitle;

    }

    /**
     * Sets only the id; every other field stays 0 or null.
     */
    public Offer(int id) {

        this.id = id;

    }

    /**
     * The Farsi title comes before the Farsi subtitle in the parameters, the reverse of the
     * assignments below, so arguments must follow the signature. store_id stays 0 here.
     */
    public Offer(int id, String subtitle, String title, String photo, String created_at, String farsi_title, String farsi_subtitle) {

        this.id = id;
        this.subtitle = subtitle;
        this.title = title;
        this.photo = photo;
        this.created_at = created_at;
        this.farsi_subtitle = farsi_subtitle;
        this.farsi_title = farsi_title;

    }

    public Offer(int id, int store_id, String subtitle, String title, String photo, String created_at, String farsi_title, String farsi_subtitle) {

        this.id = id;
        this.store_id = store_id;
        this.subtitle = subtitle;
        this.title = title;
        this.photo = photo;
        this.created_at = created_at;
        this.farsi_subtitle = farsi_subtitle;
        this.farsi_title = farsi_title;

    }

    /**
     * With no Farsi values, getFarsi_title and getFarsi_subtitle return null for offers built here
     * or by the five-argument constructor.
     */
    public Offer(int id, int store_id, String subtitle, String title, String photo, String created_at) {

        this.id = id;
        this.store_id = store_id;
        this.subtitle = subtitle;
        this.title = title;
        this.photo = photo;
        this.created_at = created_at;

    }

    public Offer(int id, String subtitle, String title, String photo, String created_at) {

        this.id = id;
        this.subtitle = subtitle;
        this.title = title;
        this.photo = photo;
        this.created_at = created_at;

    }

    public void setId(int id) {

        this.id = id;

    }

    public void setSubtitle(String subtitle) {

        this.subtitle = subtitle;

    }

    public void setTitle(String title) {

        this.title = title;

    }

    public void setPhoto(String photo) {

        this.photo = photo;

    }

    public void setCreated_at(String created_at) {

        this.created_at = created_at;

    }

    public int getId() {

        return id;

    }

    public String getSubtitle() {

        return subtitle;

    }

    public String getTitle() {

        return title;

    }

    public String getPhoto() {

        return photo;

    }

    public String getCreated_at() {

        return created_at;

    }

    public int getStore_id() {

        return store_id;

    }

    public void setStore_id(int store_id) {

        this.store_id = store_id;

    }
}
