/*
 * Holds a color's id, hex, name and farsi_name. The four-argument constructor chains to the
 * three-argument one and then adds farsi_name, while the id-less constructor leaves id at 0.
 */
package model;

public class Color {
    int id;
    String hex, name, farsi_name;

    public Color(int id, String hex, String name) {
        this.id = id;
        this.hex = hex;
        this.name = name;
    }

    public Color(int id, String hex, String name, String farsi_name) {
        this(id, hex, name);
        this.farsi_name = farsi_name;
    }

    public Color(String hex, String name, String farsi_name) {
        this.hex = hex;
        this.name = name;
        this.farsi_name = farsi_name;
    }

    public int getId() {
        return id;
    }

    public String getHex() {
        return hex;
    }

    public String getName() {
        return name;
    }

    public String getFarsi_name() {
        return farsi_name;
    }
}
