/*
 * Models a product with price, likes, photos, store, grouping names, colors, availability and
 * layout values (scale, rotation, top and left margins). Several constructors fill different
 * subsets of fields and leave the rest at their defaults. The Parcelable methods write and read a
 * fixed set of seven values in the same order, so a product sent through a Parcel comes back with
 * only id, price, photo, name, logo, availability and a store id. SharedPreferencesManager also
 * turns lists of products into JSON with Gson for the cart and the collage.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * This class is used to read product values from JSON
 */

public class Product implements Parcelable {
    /**
     * Rebuilds products from a Parcel by calling the Parcel constructor. newArray returns an array
     * of the requested size whose slots are all null.
     */
    public static final Creator CREATOR
            = new Creator() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    int id;
    int subgroup_id;
    private String farsi_subgroup;
    private String farsi_group;
    private String sub_group;
    private String group;
    /**
     * Both flags start false and change only through their setters.
     */
    boolean setChecked = false;
    boolean hasShadow = false;

    /**
     * Starts as an empty list, so getColors is not null unless setColors is given null.
     */
    ArrayList<Color> colors = new ArrayList<>();

    /**
     * Boxed so it can be null when a constructor leaves it unset; writeToParcel sends null as 0.
     */
    Integer price;
    /**
     * Only the eight-argument constructor and setLiked or setWished fill liked and wished. isLiked
     * and isWished can therefore return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    Boolean liked;
    int likes;
    private String size;
    String photo;
    String gender;
    String name;
    String description;
    String logo;
    ArrayList<String> photos;
    Store store;
    Integer tag;
    Boolean wished;
    boolean availability;
    ProductNews productNews;
    /**
     * A scale of 1.0 with rotation and margins at 0 is the untransformed starting state. These
     * four values are not written to a Parcel, so an unparceled product returns to them.
     */
    float scale = 1.0f;
    float rotation;
    int marginTop;
    int marginLeft;

    public Product(int id) {

        this.id = id;

    }

    public Product(int id, int price, int likes, String photo, String name, String logo) {

        this.id = id;
        this.price = price;
        this.likes = likes;
        this.photo = photo;
        this.name = name;
        this.logo = logo;

    }

    public Product(int id, int price, int likes, String name, ArrayList<String> photos, Store store, Boolean liked, Boolean wished) {

        this.id = id;
        this.price = price;
        this.likes = likes;
        this.name = name;
        this.photos = photos;
        this.store = store;
        this.liked = liked;
        this.wished = wished;

    }

    public Product(int id, Integer price, String photo, String name) {

        this.id = id;
        this.price = price;
        this.photo = photo;
        this.name = name;

    }

    public Product(int id, Integer price, String photo, String name, String logo) {

        this.id = id;
        this.price = price;
        this.photo = photo;
        this.name = name;
        this.logo = logo;

    }

    public Product(int id, Integer price, String photo, String name, String logo, Integer tag, boolean available) {

        this.id = id;
        this.price = price;
        this.photo = photo;
        this.name = name;
        this.logo = logo;
        this.tag = tag;
        this.availability = available;

    }

    /**
     * The parameter order here is id, photo, name, price, size; the int price is boxed into the
     * Integer field.
     */
    public Product(int id, String photo, String name, int price, String size) {

        this.photo = photo;
        this.id = id;
        this.name = name;
        this.price = price;
        this.size = size;

    }

    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel has no field
     * names; changing either side alone shifts every later read. For example, a product with price
     * null, availability true and no store is written as 0, 1, 0. It reads back with price 0,
     * availability true and a store with id 0.
     */
    public Product(Parcel in) {

        id = in.readInt();
        price = in.readInt();
        photo = in.readString();
        name = in.readString();
        logo = in.readString();
        availability = in.readInt() == 1;
        // Only the store id travels through the Parcel, so the store is rebuilt from that id with
        // empty strings for its other two constructor arguments.
        store = new Store(in.readInt(), "", "");

    }

    /**
     * Takes photo first and id second, unlike the other constructors that take an id.
     */
    public Product(String photo, int id, String name) {
        this.photo = photo;
        this.id = id;
        this.name = name;
    }

    public String getFarsi_subgroup() {
        return farsi_subgroup;
    }

    public void setFarsi_subgroup(String farsi_subgroup) {
        this.farsi_subgroup = farsi_subgroup;
    }

    public String getFarsi_group() {
        return farsi_group;
    }

    public void setFarsi_group(String farsi_group) {
        this.farsi_group = farsi_group;
    }

    public String getSub_group() {
        return sub_group;
    }

    public void setSub_group(String sub_group) {
        this.sub_group = sub_group;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public ArrayList<Color> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Color> colors) {
        this.colors = colors;
    }

    public boolean isHasShadow() {
        return hasShadow;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;
    }

    public boolean isSetChecked() {
        return setChecked;
    }

    public void setSetChecked(boolean setChecked) {
        this.setChecked = setChecked;
    }

    public Boolean isLiked() {

        return liked;

    }

    public Integer getTag() {

        return tag;

    }

    public void setLiked(Boolean liked) {

        this.liked = liked;

    }

    public Boolean isWished() {

        return wished;

    }

    public void setWished(Boolean wished) {

        this.wished = wished;

    }

    public ProductNews getProductNews() {

        return productNews;

    }

    public void setProductNews(ProductNews productNews) {

        this.productNews = productNews;

    }

    public String getLogo() {

        return logo;

    }

    public boolean getAvailability() {

        return availability;

    }

    public void setAvailability(boolean available) {

        this.availability = available;

    }

    public void setId(int id) {

        this.id = id;

    }

    public void setPrice(Integer price) {

        this.price = price;

    }

    public int getLikes() {

        return likes;

    }

    public void setLikes(int likes) {

        this.likes = likes;

    }

    public void setPhoto(String photo) {

        this.photo = photo;

    }

    public void setSubgroup_id(int subgroup_id) {

        this.subgroup_id = subgroup_id;

    }

    public int getSubgroup_id() {

        return this.subgroup_id;

    }

    public void setName(String name) {

        this.name = name;

    }

    public void setGender(String gender) {

        this.gender = gender;

    }

    public void setDescription(String description) {

        this.description = description;
    }

    public ArrayList<String> getPhotos() {

        return photos;

    }

    public void setPhotos(ArrayList<String> photos) {

        this.photos = photos;

    }

    public int getId() {

        return id;

    }

    public Integer getPrice() {

        return price;

    }

    public String getPhoto() {

        return photo;

    }

    public String getName() {

        return name;

    }

    public String getGender() {

        return gender;

    }

    /**
     * Returns the field set by setDescription; no constructor sets it.
     */
    public String getDesc() {

        return description;

    }

    public float getScale() {

        return scale;
    }

    public float getRotation() {

        return rotation;
    }

    public int getMarginTop() {

        return marginTop;
    }

    public int getMarginLeft() {

        return marginLeft;
    }

    public void setScale(float scale) {

        this.scale = scale;

    }

    public void setRotation(float rotation) {

        this.rotation = rotation;

    }

    public void setMarginTop(int marginTop) {

        this.marginTop = marginTop;

    }

    public void setMarginLeft(int marginLeft) {

        this.marginLeft = marginLeft;

    }

    public Store getStore() {

        return store;

    }

    public void setStore(Store store) {

        this.store = store;

    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.id);
        // A null price is written as 0, so after a round trip null and 0 cannot be told apart.
        dest.writeInt((this.price != null) ? this.price : 0);
        dest.writeString(this.photo);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        // Written as 1 or 0 and read back as true only for 1.
        dest.writeInt(this.availability ? 1 : 0);
        // With no store, 0 is written, and the reading side still creates a Store with id 0 rather
        // than leaving store null.
        dest.writeInt((this.store != null) ? this.store.getId() : 0);

    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }
}
