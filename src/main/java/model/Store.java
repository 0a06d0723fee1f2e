/*
 * Describes a store and keeps a static cache of stores, shared by all instances, that lookups by
 * id search. Each constructor fills a full, summary or minimal (id, name, logo) record. Fields a
 * constructor skips stay null.
 */
package model;

import java.util.ArrayList;

public class Store {
    Integer id, category;
    String name, about, banner, logo;
    ArrayList<Branch> branches;
    Boolean followed;

    static ArrayList<Store> stores=new ArrayList<>();

    public static void addStore(Store store){
        stores.add(store);
    }

    /**
     * Scans the cache in order and returns the first store with that id, or null if none matches.
     * getId is unboxed for the comparison, so every cached store needs a non-null id.
     */
    public static Store getStoreByID(int id){
        Store store=null;
        for (int i=0; i<stores.size(); i++)
            if (stores.get(i).getId() == id) {
                store = stores.get(i);
                break;
            }
        return store;
    }

    /**
     * A store built here on a miss is not added to the cache. Two misses for id 7 therefore yield
     * two separate objects, each with null category, banner and about.
     */
    public static Store getStoreByIDOrFill(int id, String name, String logo){
        Store store=getStoreByID(id);
        if (store==null) store=new Store(id, name, logo);
        return store;
    }

    public static ArrayList<Store> getStores(){
        return stores;
    }

    /**
     * Null unless the full constructor or setFollowed has set it.
     */
    public Boolean isFollowed() {
        return followed;
    }

    public void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    public Store(Integer id, Integer category, String name, String about, String banner, String logo, ArrayList<Branch> branches, boolean followed) {
        this.id = id;
        this.category = category;
        this.name = name;
        this.about = about;
        this.banner = banner;
        this.logo = logo;
        this.branches = branches;
        this.followed = followed;
    }

    public Store(String name, int id, int category, String logo, String banner) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.logo = logo;
        this.banner = banner;
    }

    public Store(Integer id, String name, String logo) {
        this.id = id;
        this.name = name;
        this.logo = logo;
    }

    public Integer getId() {
        return id;
    }

    public Integer getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getBanner() {
        return banner;
    }

    public String getLogo() {
        return logo;
    }

    public ArrayList<Branch> getBranches() {
        return branches;
    }

    public void setAbout(String about) {
        this.about = about;
    }
}
