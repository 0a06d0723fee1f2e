/*
 * Holds one address record: an id, city, state, receiver name, mobile, area code, phone, street
 * address, postal code and a selected flag. One of two constructors fills it, and getters and
 * setters then read or change each field. No value is checked or formatted.
 */
package model;

/**
 * This class is responsible for modeling an address.
 */

public class Address {

    /**
     * Stays 0 when the constructor without an id is used, until setId is called.
     */
    int id;
    String city;
    String state;
    String receiver_name;
    String mobile;
    String area_code;
    String postal_code;
    String phone;
    String address;
    /**
     * Neither constructor sets this, so it starts false and changes only through setSelected.
     */
    boolean selected;

    /**
     * The parameters put phone and address before postal_code, unlike the field order. Callers
     * must follow this parameter order, or the three values end up in the wrong fields.
     */
    public Address(int id, String city, String state, String receiver_name, String mobile, String area_code, String phone, String address, String postal_code) {

        this.id = id;
        this.city = city;
        this.state = state;
        this.receiver_name = receiver_name;
        this.mobile = mobile;
        this.area_code = area_code;
        this.postal_code = postal_code;
        this.phone = phone;
        this.address = address;

    }

    /**
     * Same as the other constructor without the id, so id keeps the int default of 0 until setId
     * is called.
     */
    public Address(String city, String state, String receiver_name, String mobile, String area_code, String phone, String address, String postal_code) {

        this.city = city;
        this.state = state;
        this.receiver_name = receiver_name;
        this.mobile = mobile;
        this.area_code = area_code;
        this.postal_code = postal_code;
        this.phone = phone;
        this.address = address;

    }

    public void setId(int id) {

        this.id = id;

    }

    public void setCity(String city) {

        this.city = city;

    }

    public void setState(String state) {

        this.state = state;

    }

    public void setReceiver_name(String receiver_name) {

        this.receiver_name = receiver_name;

    }

    public void setMobile(String mobile) {

        this.mobile = mobile;

    }

    public void setArea_code(String area_code) {

        this.area_code = area_code;

    }

    public void setPhone(String phone) {

        this.phone = phone;

    }

    public void setAddress(String address) {

        this.address = address;

    }

    public void setPostal_code(String postal_code) {

        this.postal_code = postal_code;

    }

    public String getReceiver_name() {

        return receiver_name;

    }

    public String getMobile() {

        return mobile;

    }

    public String getArea_code() {

        return area_code;

    }

    public String getPhone() {

        return phone;

    }

    public String getAddress() {

        return address;

    }

    public String getPostal_code() {

        return postal_code;

    }

    public String getState() {

        return state;

    }

    public int getId() {

        return id;

    }

    public String getCity() {

        return city;

    }

    public boolean isSelected() {

        return selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;

    }
}
