// Stand-in backend's data: the catalogue read from the data file, plus everything the app sends, kept in memory.
package stubs.backend;

import com.google.gson.JsonArray;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public class Db {
    public static class Shop { public int id; public String name, farsi_name, logo; public boolean png = true; }
    public static class Colour { public int id; public String name, farsi_name, hex; }
    public static class Group { public int id, group; public String name, farsi_name; }
    public static class Size { public int id; public String label, uk_size, us_size; public JsonArray properties = new JsonArray(); }
    public static class Branch { public int id, store; public String address; public List<String> phone = List.of(); public double latitude, longitude; }
    public static class Discount { public int id; public Integer store, percentage; public String title, subtitle, farsi_title, farsi_subtitle, photo, tag, created_at, expire_time; public List<String> tags = List.of(); }
    public static class Stock { public Integer size; public int branch, qty; }
    public static class Product {
        public int id, store, subgroup, photos = 1, likes;
        public String name, type = "unisex", other, product_url, updated_at;
        public int[] colors = {};
        public Integer price, discount, tag;
        public boolean available = true, can_buy = true;
        public List<Stock> stock;
    }
    public static class City { public int id; public String name; public Integer shipping; public boolean cash; }
    public static class State { public int id; public String name; public List<City> cities = List.of(); }
    public static class Coupon { public String code; public int percent, amount; }
    public static class Campaign { public String tag; public int store; }
    public static class Client {
        public int id;
        public String username, email, password, phone, bio, avatar, newPhone;
        public Boolean gender;
        public Integer bday_year, bday_month, bday_day;
        public Set<Integer> following = new LinkedHashSet<>(), followingStores = new LinkedHashSet<>(), liked = new LinkedHashSet<>();
    }
    public static class Post {
        public int id, poster;
        public boolean store;
        public Integer discount, percentage;
        public String desc, title, tag, photo, created_at, expire_time;
        public List<String> tags = new ArrayList<>();
        public List<Integer> products = new ArrayList<>();
        public Set<Integer> likes = new LinkedHashSet<>();
    }
    public static class Comment { public int id, client, target; public boolean onProduct; public String content, date; }
    public static class Note { public int id, to, from; public Integer relatedId; public String relatedType, relatedPhoto, content, farsi, date; public boolean read; }
    public static class Address { public int id, client, city; public String state, cityName, reciever_name, mobile, area_code, phone, address, postal_code; }
    public static class Item { public int product, unit_price; public String size; public Integer confirmation; }
    public static class Order {
        public int id, client, address, subtotal, discount, shipping, status, authority;
        public List<Item> items = new ArrayList<>();
        public String method, refid, created_at;
        public boolean card;
        /** Set only by test code: the payment gateway stand-in never marks an order paid. */
        public boolean paid;
    }
    public record Message(String to, String text) {}
    record Reset(int client, long until) {}

    // catalogue, from the data file
    public List<Shop> stores = List.of();
    public List<Colour> colors = List.of();
    public List<Group> groups = List.of(), subgroups = List.of();
    public List<Size> sizes = List.of();
    public List<Branch> branches = List.of();
    public List<Discount> discounts = List.of();
    public List<Product> products = List.of();
    public List<String> banners = List.of(), popular_tags = List.of();
    public List<State> cities = List.of();
    public List<Coupon> coupons = List.of();
    public JsonArray cards = new JsonArray();
    public Campaign campaign;
    public int store_limit = 4;
    public boolean tejarat = true;
    public List<Client> clients = new ArrayList<>();

    // what the app sends
    public transient List<Post> posts = new ArrayList<>();
    public transient List<Comment> comments = new ArrayList<>();
    public transient List<Note> notes = new ArrayList<>();
    public transient List<Address> addresses = new ArrayList<>();
    public transient List<Order> orders = new ArrayList<>();
    /** Every text, call and mail the server would have sent, oldest first. */
    public transient List<Message> messages = new ArrayList<>();
    transient Map<String, Integer> tokens = new HashMap<>();
    transient Map<String, String> codes = new HashMap<>();
    transient Map<String, Reset> resets = new HashMap<>();
    transient Map<String, byte[]> uploads = new HashMap<>();
    transient Random rnd = new SecureRandom();
    transient int seq = 1000;
    transient String started = now();

    void init() {
        clients = new ArrayList<>(clients);
        int id = 100;
        for (Client c : clients) c.id = ++id;
        for (Shop s : stores) if (s.logo == null) s.logo = "/images/stores/" + s.id + ".png";
        for (Discount d : discounts) {
            if (d.photo == null) d.photo = "/images/discounts/" + d.id + ".png";
            seq = Math.max(seq, d.id);
            if (d.store == null) continue;
            Post p = new Post();
            p.id = d.id; p.poster = d.store; p.store = true; p.discount = d.id; p.percentage = d.percentage;
            p.desc = d.subtitle; p.title = d.title; p.tag = d.tag; p.photo = d.photo;
            p.created_at = d.created_at; p.expire_time = d.expire_time; p.tags.addAll(d.tags);
            posts.add(p);
        }
    }

    public synchronized String lastMessage(String to) {
        for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).to().equalsIgnoreCase(to)) return messages.get(i).text();
        return null;
    }

    void say(String to, String text) {
        messages.add(new Message(to, text));
        System.out.println("[message to " + to + "] " + text);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    String secret() { return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE); }

    public String token(Client c) {
        String t = secret();
        tokens.put(t, c.id);
        return t;
    }

    String code(String phone) {
        String c = String.valueOf(10000 + rnd.nextInt(90000));
        codes.put(phone, c);
        return c;
    }

    String upload(byte[] bytes, String kind) {
        String path = "/uploads/" + kind + "/" + (++seq) + (bytes.length > 0 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
        uploads.put(path, bytes);
        return path;
    }

    static <T> T find(List<T> l, java.util.function.Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

    Client byToken(String t) { Integer id = t == null ? null : tokens.get(t); return id == null ? null : client(id); }
    Client client(int id) { return find(clients, c -> c.id == id); }
    Client byPhone(String p) { return find(clients, c -> p.equals(c.phone)); }
    Client byUsername(String u) { return find(clients, c -> u != null && u.equalsIgnoreCase(c.username)); }
    Client byEmail(String e) { return find(clients, c -> e != null && e.equalsIgnoreCase(c.email)); }
    Shop shop(int id) { return find(stores, s -> s.id == id); }
    Product product(int id) { return find(products, p -> p.id == id); }
    Group subgroup(int id) { return find(subgroups, g -> g.id == id); }
    Group group(int id) { return find(groups, g -> g.id == id); }
    Colour colour(int id) { return find(colors, c -> c.id == id); }
    Size size(Integer id) { return id == null ? null : find(sizes, s -> s.id == id); }
    Discount discount(Integer id) { return id == null ? null : find(discounts, d -> d.id == id); }
    Post post(int id) { return find(posts, p -> p.id == id); }
    Order order(Client me, int id) { return find(orders, o -> o.id == id && o.client == me.id); }
    City city(int id) { return cities.stream().flatMap(s -> s.cities.stream()).filter(c -> c.id == id).findFirst().orElse(null); }

    int groupOf(Product p) { Group s = subgroup(p.subgroup); return s == null ? 0 : s.group; }

    Integer discountPrice(Product p) {
        Discount d = discount(p.discount);
        return d == null || p.price == null || d.percentage == null ? null : p.price - p.price * d.percentage / 100;
    }

    Integer price(Product p) { Integer d = discountPrice(p); return d != null ? d : p.price; }

    Integer tag(Product p) { return p.tag != null ? p.tag : discountPrice(p) != null ? Integer.valueOf(2) : null; }

    String photo(Product p, int k) { return "/images/products/" + p.id + "/small/" + k + ".png"; }

    String sizeLabel(Integer id) { Size s = size(id); return s == null ? "One Size" : s.label; }

    int stock(Product p, String label) {
        if (p.stock == null) return p.available ? 1 : 0;
        return p.stock.stream().filter(s -> label == null || sizeLabel(s.size).equalsIgnoreCase(label)).mapToInt(s -> s.qty).sum();
    }

    int likes(Product p) { return p.likes + (int) clients.stream().filter(c -> c.liked.contains(p.id)).count(); }

    List<Client> followers(Client c) { return clients.stream().filter(x -> x.following.contains(c.id)).collect(Collectors.toList()); }

    String posterName(Post p) { return p.store ? shop(p.poster).name : client(p.poster).username; }

    String posterLogo(Post p) { return p.store ? shop(p.poster).logo : client(p.poster).avatar; }

    void notify(Client to, Client from, String content, String farsi, String type, Integer id, String photo) {
        if (to == null || to.id == from.id) return;
        Note n = new Note();
        n.id = ++seq; n.to = to.id; n.from = from.id; n.content = content; n.farsi = farsi;
        n.relatedType = type; n.relatedId = id; n.relatedPhoto = photo; n.date = now();
        notes.add(n);
    }
}
