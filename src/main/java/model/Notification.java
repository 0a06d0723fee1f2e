/*
 * Holds one notification: its id, the ids, names, types and photos of a builder and a related
 * item, a date string, content text and an optional Farsi version of that text. Values are set
 * only through the two constructors and read through getters, since the class has no setters.
 */
package model;

/**
 * This class is responsible for modeling notifications.
 */

public class Notification {

    String date;
    String content;
    String builder_type;
    String farsi_content;
    String builder_name;
    String builder_photo;
    String related_type;
    String related_photo;

    /**
     * Boxed Integer ids can hold null, so callers that unbox them into int must check first.
     */
    Integer builder_id;
    Integer id;
    Integer related_id;

    /**
     * Leaves farsi_content null, so getFarsi_content returns null for notifications built here.
     * The parameter order (ids, photos, name, types, date, content) differs from the field order,
     * so arguments must follow this list.
     */
    public Notification(Integer id, Integer builder_id, Integer related_id, String builder_photo, String related_photo, String builder_name, String builder_type, String related_type, String date, String content) {

        this.builder_id = builder_id;
        this.builder_name = builder_name;
        this.id = id;
        this.builder_photo = builder_photo;
        this.related_id = related_id;
        this.builder_type = builder_type;
        this.related_photo = related_photo;
        this.related_type = related_type;
        this.date = date;
        this.content = content;

    }

    /**
     * Adds farsi_content as the last parameter; the other ten keep the same order as the shorter
     * constructor.
     */
    public Notification(Integer id, Integer builder_id, Integer related_id, String builder_photo, String related_photo, String builder_name, String builder_type, String related_type, String date, String content, String farsi_content) {

        this.builder_id = builder_id;
        this.builder_name = builder_name;
        this.id = id;
        this.builder_photo = builder_photo;
        this.related_id = related_id;
        this.builder_type = builder_type;
        this.related_photo = related_photo;
        this.related_type = related_type;
        this.date = date;
        this.content = content;
        this.farsi_content = farsi_content;

    }

    public String getBuilder_photo() {

        return builder_photo;

    }

    public String getRelated_photo() {

        return related_photo;

    }

    public String getBuilder_name() {

        return builder_name;

    }

    public String getBuilder_type() {

        return builder_type;

    }

    public String getFarsi_content() {

        return farsi_content;

    }

    public String getRelated_type() {

        return related_type;

    }

    public String getDate() {

        return date;

    }

    public String getContent() {

        return content;

    }

    public Integer getId() {

        return id;

    }

    public Integer getBuilder_id() {

        return builder_id;

    }

    public Integer getRelated_id() {

        return related_id;

    }
}
