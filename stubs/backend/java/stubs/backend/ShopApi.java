// Stand-in backend: catalogue search, products, sizes, branches, addresses, orders, coupons and the payment gateway.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static stubs.backend.BackendServer.*;

class ShopApi {
    static final List<String> GENDERS = List.of("men", "women", "kids");
    final Db db;

    ShopApi(BackendServer b) {
        db = b.db;
        b.on("GET", "/api/v4/products/search_options", this::options);
        b.on("GET", "/api/v2/cities", r -> j(db.cities.stream().map(s -> o("s_i", s.id, "s_n", s.name,
                "c", s.cities.stream().map(c -> o("c_i", c.id, "c_n", c.name)))).collect(Collectors.toList())));
        b.on("GET", "/api/v4/products/search", this::search);
        b.on("GET", "/api/v3/products/search", this::textSearch);
        b.on("GET", "/api/v4/products/(\\d+)", this::product);
        b.on("GET", "/api/v4/products/(\\d+)/available_sizes", this::sizes);
        b.on("GET", "/api/v3/products/(\\d+)/availability", this::availability);
        b.on("GET", "/api/v3/products/(\\d+)/alter_photo", r -> o("photos", photos(find(r))));
        b.on("GET", "/api/v3/shipping_infos", this::addresses);
        b.on("POST", "/api/v3/shipping_infos", this::addAddress);
        b.on("POST", "/api/v3/shippings", this::order);
        b.on("GET", "/api/v3/shippings", this::history);
        b.on("PUT", "/api/v3/shippings/(\\d+)/apply_coupon", this::coupon);
        b.on("PUT", "/api/v3/shippings/(\\d+)/check_out", this::checkOut);
        b.on("GET", "/api/v3/shippings/get_invoice", this::invoice);
        b.on("GET", "/pay/(\\d+)", this::gateway);
    }

    static Function<Db.Product, JsonObject> item(Db db) {
        return p -> {
            Db.Shop s = db.shop(p.store);
            return o("id", p.id, "name", p.name, "photo", db.photo(p, 1), "price", p.price, "discount_price", db.discountPrice(p), "tag", db.tag(p),
                    "availability", db.stock(p, null) > 0, "store_id", p.store, "store_name", s.name, "logo", s.logo);
        };
    }

    Db.Product find(Req r) {
        Db.Product p = db.product(r.g(1));
        if (p == null) throw new Fail(404, "No such product");
        return p;
    }

    Stream<JsonObject> photos(Db.Product p) { return IntStream.rangeClosed(1, p.photos).mapToObj(k -> o("photo", db.photo(p, k))); }

    Object options(Req r) {
        Function<Db.Group, JsonObject> group = g -> {
            JsonObject j = o("id", g.id, "name", g.name, "farsi_name", g.farsi_name);
            for (String s : GENDERS) j.addProperty(s + "_photo", "/images/groups/" + g.id + "/" + s + ".png");
            return j;
        };
        return o("max_min", List.of(o("max", db.products.stream().map(db::price).filter(Objects::nonNull).max(Integer::compare).orElse(0))),
                "colors", db.colors.stream().map(c -> o("id", c.id, "name", c.name, "farsi_name", c.farsi_name, "hex", c.hex)),
                "brands", db.stores.stream().map(s -> o("id", s.id, "name", s.name, "farsi_name", s.farsi_name, "logo", s.logo, "png", s.png)),
                "groups", db.groups.stream().map(group), "subgroups", db.subgroups.stream().map(group));
    }

    boolean fits(Db.Product p, String g) { return p.type.equals(g) || p.type.equals("unisex") && !g.equals("kids"); }

    static Stream<JsonObject> ids(Stream<Integer> s) { return s.distinct().sorted().map(i -> o("id", i)); }

    Object search(Req r) {
        Integer store = r.num("store_id"), discount = r.num("discount_id"), group = r.num("group"), sub = r.num("subgroup");
        Integer min = r.num("min_price"), max = r.num("max_price");
        String g = str(r.s("type_of_id"));
        Set<Integer> brands = r.ids("brand_id"), colors = r.ids("color_id");
        List<Db.Product> base = db.products.stream().filter(p -> (store == null || p.store == store) && (discount == null || discount.equals(p.discount))
                && (group == null || db.groupOf(p) == group) && (sub == null || p.subgroup == sub) && (g.isEmpty() || fits(p, g))).collect(Collectors.toList());
        List<Db.Product> hits = base.stream().filter(p -> (brands.isEmpty() || brands.contains(p.store))
                        && (colors.isEmpty() || Arrays.stream(p.colors).anyMatch(colors::contains))
                        && (min == null && max == null || db.price(p) != null && (min == null || db.price(p) >= min) && (max == null || db.price(p) <= max)))
                .sorted(order(r.s("sort"))).collect(Collectors.toList());
        IntSummaryStatistics prices = base.stream().map(db::price).filter(Objects::nonNull).mapToInt(i -> i).summaryStatistics();
        Db.Discount d = db.discount(discount);
        JsonObject res = o("total_count", hits.size(), "products", page(hits, r.page(), 24).map(item(db)),
                "min_price", prices.getCount() == 0 ? 0 : prices.getMin(), "max_price", prices.getCount() == 0 ? 0 : prices.getMax(),
                "brands", ids(base.stream().map(p -> p.store)), "colors", ids(base.stream().flatMap(p -> Arrays.stream(p.colors).boxed())),
                "subgroups", ids(hits.stream().map(p -> p.subgroup)), "discount", d == null ? null : o("desc", str(d.subtitle)));
        for (String s : GENDERS) res.add(s + "_groups", j(ids(hits.stream().filter(p -> fits(p, s)).map(db::groupOf))));
        return res;
    }

    Comparator<Db.Product> order(String sort) {
        Comparator<Db.Product> price = Comparator.comparing(db::price, Comparator.nullsLast(Comparator.naturalOrder()));
        switch (str(sort)) {
            case "best": return Comparator.comparingInt(p -> -db.likes(p));
            case "cheap": return price;
            case "expensive": return Comparator.comparing(db::price, Comparator.nullsLast(Comparator.<Integer>reverseOrder()));
            default: return Comparator.comparingInt(p -> 0);
        }
    }

    Object textSearch(Req r) {
        Db.Client me = r.me();
        String q = str(r.s("q")).toLowerCase(), type = str(r.s("type_q"));
        JsonObject res = new JsonObject();
        if (type.isEmpty() || type.equals("product")) {
            List<Db.Product> l = db.products.stream().filter(p -> Stream.of(p.name, db.shop(p.store).name, name(db.subgroup(p.subgroup)), name(db.group(db.groupOf(p))))
                    .anyMatch(s -> s.toLowerCase().contains(q))).collect(Collectors.toList());
            res.add("products", j(page(l, r.page(), 20).map(item(db))));
        }
        if (type.isEmpty() || type.equals("client"))
            res.add("clients", j(db.clients.stream().filter(c -> c.username != null && c.username.contains(q))
                    .map(c -> o("id", c.id, "username", c.username, "avatar", c.avatar, "followed", me != null && me.following.contains(c.id)))));
        if (type.isEmpty() || type.equals("store"))
            res.add("stores", j(db.stores.stream().filter(s -> s.name.toLowerCase().contains(q) || str(s.farsi_name).contains(q))
                    .map(s -> o("id", s.id, "name", s.name, "avatar", s.logo, "followed", me != null && me.followingStores.contains(s.id)))));
        return res;
    }

    static String name(Db.Group g) { return g == null ? "" : g.name; }

    JsonObject colour(Db.Product p, int i) {
        Db.Colour c = p.colors.length > i ? db.colour(p.colors[i]) : null;
        return c == null ? (i == 0 ? o("name", null) : null) : o("name", c.name, "hex", c.hex, "farsi_name", c.farsi_name);
    }

    Object product(Req r) {
        Db.Product p = find(r);
        Db.Client me = r.me();
        Db.Shop s = db.shop(p.store);
        Db.Group sub = db.subgroup(p.subgroup), g = db.group(db.groupOf(p));
        boolean liked = me != null && me.liked.contains(p.id);
        List<Db.Comment> cs = db.comments.stream().filter(c -> c.onProduct && c.target == p.id).collect(Collectors.toList());
        JsonObject res = o("id", p.id, "name", p.name, "price", p.price, "likes", db.likes(p), "type_name", p.type.substring(0, 1).toUpperCase() + p.type.substring(1),
                "other", p.other, "photos", photos(p), "store", o("id", s.id, "name", s.name, "logo", s.logo), "liked", liked, "wished", liked,
                "availability", db.stock(p, null) > 0, "can_buy", p.can_buy, "has_availability", p.stock != null, "product_url", p.product_url,
                "group", name(g), "farsi_group", g == null ? "" : g.farsi_name, "subgroup", name(sub), "farsi_subgroup", sub == null ? "" : sub.farsi_name,
                "subgroup_id", p.subgroup, "color", colour(p, 0), "color_2", colour(p, 1),
                "comments", cs.subList(Math.max(0, cs.size() - 10), cs.size()).stream().map(c -> SocialApi.comment(db, c, me)),
                "suggestions", db.products.stream().filter(x -> x != p && db.groupOf(x) == db.groupOf(p))
                        .sorted(Comparator.comparingInt(x -> x.subgroup == p.subgroup ? 0 : 1)).limit(4).map(item(db)));
        if (db.tag(p) != null) res.add("discount", o("price", db.discountPrice(p), "type", db.tag(p)));
        return res;
    }

    Object sizes(Req r) {
        Db.Product p = find(r);
        if (p.stock == null)
            return o("availables", p.available ? List.of(o("id", null, "label", "One Size")) : List.of(), "size_chart", List.of(), "image", null);
        List<Integer> ids = p.stock.stream().map(s -> s.size).distinct().collect(Collectors.toList());
        Gson gson = new Gson();
        return o("availables", ids.stream().filter(i -> db.stock(p, db.sizeLabel(i)) > 0).map(i -> o("id", i, "label", db.sizeLabel(i))),
                "size_chart", ids.stream().map(db::size).filter(Objects::nonNull).map(gson::toJsonTree), "image", null);
    }

    Object availability(Req r) {
        Db.Product p = find(r);
        Function<Db.Branch, JsonObject> branch = b -> o("address", b.address, "phone", b.phone, "latitude", b.latitude, "longitude", b.longitude);
        if (p.stock == null) return j(db.branches.stream().filter(b -> b.store == p.store).map(branch));
        return j(p.stock.stream().map(s -> s.size).distinct().map(i -> o("size", db.sizeLabel(i), "updated_at", p.updated_at == null ? db.started : p.updated_at,
                "branches", p.stock.stream().filter(s -> Objects.equals(s.size, i) && s.qty > 0).map(s -> branch.apply(Db.find(db.branches, b -> b.id == s.branch))))));
    }

    Object addresses(Req r) {
        Db.Client me = r.need();
        return o("possible_ids", db.cities.stream().flatMap(s -> s.cities.stream()).filter(c -> c.shipping != null).map(c -> c.id),
                "shipping_infos", db.addresses.stream().filter(a -> a.client == me.id).map(a -> o("id", a.id, "city", a.cityName, "state", a.state,
                        "reciever_name", a.reciever_name, "mobile", a.mobile, "area_code", a.area_code, "phone", a.phone, "address", a.address, "postal_code", a.postal_code)));
    }

    Object addAddress(Req r) {
        Db.Client me = r.need();
        Db.State s = Db.find(db.cities, x -> x.name.equals(r.s("state")));
        Db.City c = s == null ? null : Db.find(s.cities, x -> x.name.equals(r.s("city")));
        if (c == null || c.shipping == null) return o("status", false, "message", "We do not deliver to this city");
        if (Stream.of("reciever_name", "mobile", "address", "postal_code").anyMatch(k -> str(r.s(k)).isBlank())) return o("status", false, "message", "Fill in every field");
        Db.Address a = new Db.Address();
        a.id = ++db.seq; a.client = me.id; a.city = c.id; a.cityName = c.name; a.state = s.name;
        a.reciever_name = r.s("reciever_name"); a.mobile = r.s("mobile"); a.area_code = str(r.s("area_code"));
        a.phone = str(r.s("phone")); a.address = r.s("address"); a.postal_code = r.s("postal_code");
        db.addresses.add(a);
        return o("status", true, "id", a.id);
    }

    JsonElement items(Db.Order o) {
        return j(o.items.stream().map(i -> o("product_id", i.product, "confirmation", i.confirmation, "unit_price", i.unit_price)));
    }

    /** Prices and checks every item again; returns false when one is gone or changed price. */
    boolean check(Db.Order o) {
        boolean ok = true;
        for (Db.Item i : o.items) {
            Db.Product p = db.product(i.product);
            Integer price = p == null ? null : db.price(p);
            if (price == null || db.stock(p, p.stock == null ? null : i.size) <= 0) {
                ok &= i.confirmation != null;
                i.confirmation = 2;
            } else if (price != i.unit_price) {
                ok = false;
                i.unit_price = price;
            }
        }
        o.subtotal = o.items.stream().filter(i -> i.confirmation == null).mapToInt(i -> i.unit_price).sum();
        return ok;
    }

    Object order(Req r) {
        Db.Client me = r.need();
        Db.Address a = Db.find(db.addresses, x -> x.client == me.id && x.id == r.i("shipping_info_id", 0));
        if (a == null) throw new Fail(422, "Choose an address");
        Db.Order o = new Db.Order();
        o.id = ++db.seq; o.client = me.id; o.address = a.id; o.created_at = Db.now();
        o.shipping = db.city(a.city).shipping;
        JsonObject items = r.json.has("order_items_attributes") ? r.json.getAsJsonObject("order_items_attributes") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            Db.Item i = new Db.Item();
            i.product = e.getValue().getAsJsonObject().get("product_id").getAsInt();
            i.size = e.getValue().getAsJsonObject().get("size").getAsString();
            Db.Product p = db.product(i.product);
            i.unit_price = p == null || db.price(p) == null ? 0 : db.price(p);
            o.items.add(i);
        }
        check(o);
        db.orders.add(o);
        return o("products", items(o), "subtotal", o.subtotal, "shipping_price", o.shipping, "total", o.subtotal + o.shipping, "shipping_id", o.id,
                "discount", 0, "can_online_payment", true, "can_offline_payment", db.city(a.city).cash, "can_tejarat", db.tejarat,
                "delivery_day", LocalDate.now().plusDays(2).format(DateTimeFormatter.ofPattern("EEEE yyyy-MM-dd", Locale.US)), "cards", db.cards);
    }

    Db.Order open(Req r) {
        Db.Order o = db.order(r.need(), r.g(1));
        if (o == null || o.status != 0) throw new Fail(422, "This order can not be changed");
        return o;
    }

    int total(Db.Order o) { return o.subtotal - o.discount + o.shipping; }

    Object coupon(Req r) {
        Db.Order o = open(r);
        Db.Coupon c = Db.find(db.coupons, x -> x.code.equalsIgnoreCase(str(r.s("coupon")).trim()));
        if (c == null) throw new Fail(422, "This coupon is not valid");
        o.discount = c.percent > 0 ? o.subtotal * c.percent / 100 : Math.min(c.amount, o.subtotal);
        return o("discount", o.discount, "total", total(o));
    }

    Object checkOut(Req r) {
        Db.Order o = open(r);
        if (!check(o)) {
            r.status = 422;
            return o("message", "Some products changed", "products", items(o));
        }
        String m = str(r.s("online_payment"));
        boolean online = m.equals("true") || m.equals("10") && db.tejarat, card = false;
        for (JsonElement c : db.cards) card |= !online && c.getAsJsonObject().get("id").getAsString().equals(m);
        Db.Address a = Db.find(db.addresses, x -> x.id == o.address);
        if (!online && !(card && !str(r.s("refid")).isBlank()) && !(m.equals("false") && db.city(a.city).cash))
            throw new Fail(422, "This payment method is not available");
        o.method = m;
        o.card = card;
        o.refid = card ? r.s("refid") : online ? String.valueOf(10_000_000 + db.rnd.nextInt(90_000_000)) : null;
        o.status = 1;
        for (Db.Item i : o.items) {
            Db.Product p = db.product(i.product);
            if (i.confirmation == null && p.stock != null)
                p.stock.stream().filter(s -> s.qty > 0 && db.sizeLabel(s.size).equalsIgnoreCase(i.size)).findFirst().ifPresent(s -> s.qty--);
        }
        if (!online) return o("status", true, "id", o.id);
        o.authority = 100_000 + o.id;
        return o("status", true, "id", o.id, "authority", o.authority, "link", "https://shop.example/pay/" + o.authority);
    }

    String refid(Db.Order o) { return o.card || o.paid ? o.refid : null; }

    Object invoice(Req r) {
        Db.Client me = r.need();
        Db.Order o = Db.find(db.orders, x -> x.client == me.id && x.authority != 0 && x.authority == r.i("authority", -1));
        if (o == null) throw new Fail(404, "No such payment");
        return o("status", o.paid, "total", total(o), "refid", str(refid(o)));
    }

    Object gateway(Req r) {
        Db.Order o = Db.find(db.orders, x -> x.authority != 0 && x.authority == r.g(1));
        if (o == null) throw new Fail(404, "No such payment");
        r.status = 302;
        r.location = o.paid ? "shopapp://zarinpal?status=OK&refid=" + o.refid : "shopapp://zarinpal?status=NOK&authority=" + o.authority;
        r.type = "text/html; charset=utf-8";
        return "<html><body><a href=\"" + r.location + "\">Back to the shop</a></body></html>";
    }

    Object history(Req r) {
        Db.Client me = r.need();
        List<Db.Order> l = db.orders.stream().filter(o -> o.client == me.id && o.status > 0).collect(Collectors.toList());
        Collections.reverse(l);
        return j(l.stream().map(o -> o("id", o.id, "show_id", "SO-" + o.id, "online_payment", o.authority != 0, "is_mobile", true,
                "created_at", o.created_at, "date", o.created_at.substring(0, 10).replace('-', '/'), "refid", refid(o), "status", o.paid ? 2 : o.status,
                "subtotal", o.subtotal, "total", total(o), "shipping_price", o.shipping,
                "products", o.items.stream().filter(i -> i.confirmation == null).map(i -> {
                    Db.Product p = db.product(i.product);
                    return o("id", p.id, "photo", db.photo(p, 1), "name", p.name, "unit_price", i.unit_price, "size", i.size);
                }))));
    }
}
