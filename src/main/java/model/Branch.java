/*
 * Holds a branch address, its phone numbers and a coordinate pair, all set once by the constructor
 * and read through getters.
 */
package model;

import java.util.ArrayList;

/**
 * This class is responsible for modeling branch address.
 */

public class Branch {

    String address;
    Double latitude;
    Double longitude;
    ArrayList<String> phones = new ArrayList<>();

    public Branch(String address, ArrayList<String> phones, Double latitude, Double longitude) {

        this.address = address;
        // Replaces the empty default list with the argument, so phones is null if null is passed.
        // getPhones returns this same list object.
        this.phones = phones;
        this.latitude = latitude;
        this.longitude = longitude;

    }

    public String getAddress() {

        return address;

    }

    public ArrayList<String> getPhones() {

        return phones;

    }

    public Double getLatitude() {

        return latitude;

    }

    public Double getLongitude() {

        return longitude;

    }
}
