/*
 * Holds a category's id, name, farsi_name and photo, all set by the single constructor and exposed
 * only through getters.
 */
package model;

public class NewCategory {
    int id;
    String name, farsi_name, photo;

    public NewCategory(int id, String name, String farsi_name, String photo) {
        this.id = id;
        this.name = name;
        this.farsi_name = farsi_name;
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFarsi_name() {
        return farsi_name;
    }

    public String getPhoto() {
        return photo;
    }
}
