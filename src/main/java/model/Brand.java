/*
 * Holds a brand's id, name, farsi_name, logo and png flag. Each of the four constructors sets a
 * different subset and leaves the other fields null, 0 or false, and only getters read them.
 */
package model;

public class Brand {
    int id;
    String name, farsi_name, logo;
    boolean png;

    public Brand(int id, String name, String logo, boolean png) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.png = png;
    }

    public Brand(int id, String name, String farsi_name, String logo) {
        this.id = id;
        this.name = name;
        this.farsi_name = farsi_name;
        this.logo = logo;
    }

    /**
     * The boxed id is unboxed on assignment, so passing null throws NullPointerException.
     */
    public Brand(Integer id, String name, String logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    public Brand(String name, int id, String farsi_name) {
        this.name = name;
        this.id = id;
        this.farsi_name = farsi_name;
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

    public String getLogo() {
        return logo;
    }
}
