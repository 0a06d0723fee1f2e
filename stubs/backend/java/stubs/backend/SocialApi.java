// Stand-in backend: offers, home, posts (sets), hashtags, likes and comments with mentions.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.*;
import java.util.stream.Collectors;

import static stubs.backend.BackendServer.*;

class SocialApi {
    final Db db;

    SocialApi(BackendServer b) {
        db = b.db;
        b.on("GET", "/api/v4/discounts", this::offers);
        b.on("GET", "/api/v5/home", this::home);
        b.on("GET", "/api/v4/posts/popular_tags", this::tags);
        b.on("GET", "/api/v4/posts", this::feed);
        b.on("GET", "/api/v3/posts/(\\d+)", this::post);
        b.on("DELETE", "/api/v2/posts/(\\d+)", this::deletePost);
        b.on("POST", "/api/v2/posts/?", this::createPost);
        b.on("GET", "/api/v2/clients/(-?\\d+)/posts", this::sets);
        b.on("GET", "/api/v3/posts/(\\d+)/comments", r -> comments(r, false));
        b.on("GET", "/api/v1/products/(\\d+)/comments", r -> comments(r, true));
        b.on("POST", "/api/v1/comments/(post|product)", this::comment);
        b.on("DELETE", "/api/v1/comments/(\\d+)", this::deleteComment);
        b.on("POST", "/api/v1/likes/(post|product)", this::like);
        b.on("DELETE", "/api/v1/likes/unlike", this::like);
    }

    Object offers(Req r) {
        Db.Client me = r.me();
        return o("unread", me == null ? 0 : db.notes.stream().filter(n -> n.to == me.id && !n.read).count(),
                "stores", db.stores.stream().map(s -> o("id", s.id, "name", s.name, "farsi_name", s.farsi_name, "logo", s.logo)),
                "store_limit", Math.min(db.store_limit, db.stores.size()),
                "discounts", page(db.discounts, r.page(), 10).map(d -> o("id", d.id, "store_id", d.store, "title", str(d.title), "subtitle", str(d.subtitle),
                        "farsi_title", str(d.farsi_title), "farsi_subtitle", str(d.farsi_subtitle), "photo", d.photo, "created_at", str(d.created_at))));
    }

    Object home(Req r) {
        Map<String, List<Db.Product>> rows = new LinkedHashMap<>();
        rows.put("Most liked", db.products.stream().sorted(Comparator.comparingInt(p -> -db.likes(p))).limit(8).collect(Collectors.toList()));
        rows.put("On sale", db.products.stream().filter(p -> db.discountPrice(p) != null).limit(8).collect(Collectors.toList()));
        rows.put("New", db.products.stream().filter(p -> Objects.equals(p.tag, 4)).limit(8).collect(Collectors.toList()));
        return o("banners", db.banners.stream().map(p -> o("photo", p)),
                "recommendations", rows.entrySet().stream().filter(e -> !e.getValue().isEmpty())
                        .map(e -> o("label", e.getKey(), "products", e.getValue().stream().map(ShopApi.item(db)))),
                "styles", db.posts.stream().filter(p -> !p.store).sorted(Comparator.comparingInt(p -> -p.likes.size())).limit(10)
                        .map(p -> o("id", p.id, "username", db.posterName(p), "likes", p.likes.size(), "photo", p.photo)));
    }

    Object tags(Req r) {
        Map<String, Long> used = db.posts.stream().flatMap(p -> p.tags.stream()).collect(Collectors.groupingBy(t -> t, Collectors.counting()));
        List<String> names = new ArrayList<>(db.popular_tags);
        used.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder())).map(Map.Entry::getKey)
                .filter(t -> !names.contains(t)).forEach(names::add);
        Db.Campaign c = db.campaign;
        return o("popular_tags", names.stream().map(n -> o("name", n, "id", names.indexOf(n) + 1)),
                "is_campaign", c != null, "campaign_tag", c == null ? "" : c.tag,
                "store_name", c == null ? "" : db.shop(c.store).name, "store_id", c == null ? 0 : c.store);
    }

    boolean liked(Db.Post p, Db.Client me) { return me != null && p.likes.contains(me.id); }

    long commentCount(Db.Post p) { return db.comments.stream().filter(c -> !c.onProduct && c.target == p.id).count(); }

    Object feed(Req r) {
        Db.Client me = r.me();
        if (me == null && !str(r.s("auth_token")).isEmpty()) r.status = 401;
        String tag = str(r.s("tag"));
        List<Db.Post> l = new ArrayList<>(db.posts);
        Collections.reverse(l);
        if (tag.equals("trending")) l.sort(Comparator.comparingInt(p -> -p.likes.size()));
        else if (tag.equals("/following"))
            l.removeIf(p -> me == null || !(p.store ? me.followingStores : me.following).contains(p.poster));
        else if (!tag.isEmpty()) l.removeIf(p -> p.tags.stream().noneMatch(tag::equalsIgnoreCase));
        return j(page(l, r.page(), 10).map(p -> o("id", p.id, "poster_id", p.poster, "poster_name", db.posterName(p), "poster_type", p.store ? "Store" : "Client",
                "logo", str(db.posterLogo(p)), "photo", p.photo, "desc", p.desc, "title", p.title, "tag", p.tag, "percentage", p.percentage,
                "published_at", p.created_at, "expire_time", p.expire_time, "liked", liked(p, me), "likes", p.likes.size(), "comments_count", commentCount(p))));
    }

    Object post(Req r) {
        Db.Post p = db.post(r.g(1));
        if (p == null) throw new Fail(404, "This post was removed");
        List<Db.Product> l = p.discount != null ? db.products.stream().filter(x -> p.discount.equals(x.discount)).collect(Collectors.toList())
                : p.products.stream().map(db::product).collect(Collectors.toList());
        return o("id", p.id, "poster_id", p.poster, "poster_name", db.posterName(p), "poster_type", p.store ? "Store" : "Client", "logo", db.posterLogo(p),
                "photo", p.photo, "description", str(p.desc), "title", p.title, "published_at", p.created_at, "liked", liked(p, r.me()),
                "likes", p.likes.size(), "comments_count", commentCount(p), "normal", l.stream().map(ShopApi.item(db)));
    }

    Object deletePost(Req r) {
        Db.Client me = r.need();
        Db.Post p = db.post(r.g(1));
        if (p == null || p.store || p.poster != me.id) return o("status", false, "message", "You can only delete your own posts");
        db.posts.remove(p);
        db.comments.removeIf(c -> !c.onProduct && c.target == p.id);
        db.notes.removeIf(n -> "Post".equals(n.relatedType) && Objects.equals(n.relatedId, p.id));
        return o("status", true);
    }

    Object createPost(Req r) {
        Db.Client me = r.need();
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return o("status", false, "message", "No picture was sent");
        Db.Post p = new Db.Post();
        p.id = ++db.seq;
        p.poster = me.id;
        p.desc = r.s("desc");
        p.photo = db.upload(f, "posts");
        p.created_at = Db.now();
        for (String t : str(r.s("tag_list")).split(",")) if (!t.isBlank()) p.tags.add(t.trim().toLowerCase());
        for (int id : r.ids("product_ids")) if (db.product(id) != null) p.products.add(id);
        db.posts.add(p);
        return o("status", true, "id", p.id);
    }

    Object sets(Req r) {
        Db.Client c = r.target(), me = r.me();
        List<Db.Post> l = db.posts.stream().filter(p -> !p.store && p.poster == c.id).collect(Collectors.toList());
        Collections.reverse(l);
        return o("posts", page(l, r.page(), 10).map(p -> o("id", p.id, "desc", p.desc, "avatar", p.photo, "created_at", p.created_at,
                "like_count", p.likes.size(), "liked", liked(p, me))));
    }

    Object comments(Req r, boolean product) {
        Db.Client me = r.me();
        List<Db.Comment> l = db.comments.stream().filter(c -> c.onProduct == product && c.target == r.g(1)).collect(Collectors.toList());
        Collections.reverse(l);
        List<Db.Comment> pg = page(l, r.page(), 10).collect(Collectors.toList());
        if (product) Collections.reverse(pg);
        return o("comments", pg.stream().map(c -> comment(db, c, me)));
    }

    static JsonObject comment(Db db, Db.Comment c, Db.Client me) {
        Db.Client by = db.client(c.client);
        JsonObject j = o("commenter_id", c.client, "content", c.content, "commenter", str(by.username), "commenter_u", str(by.username), "date", c.date);
        if (me != null && me.id == c.client) j.addProperty("id", c.id);
        return j;
    }

    Object comment(Req r) {
        Db.Client me = r.need();
        boolean product = r.m.group(1).equals("product");
        int id = r.i("commentable_id", 0);
        Db.Post p = product ? null : db.post(id);
        Db.Product pr = product ? db.product(id) : null;
        String text = str(r.s("content")).trim();
        if (p == null && pr == null || text.isEmpty()) return o("status", false, "message", "Nothing to comment on");
        Db.Comment c = new Db.Comment();
        c.id = ++db.seq; c.client = me.id; c.target = id; c.onProduct = product; c.content = text; c.date = Db.now();
        db.comments.add(c);
        String type = product ? "Product" : "Post", photo = product ? db.photo(pr, 1) : p.photo;
        if (p != null && !p.store)
            db.notify(db.client(p.poster), me, "commented on your post", "\u0628\u0631\u0627\u06cc \u067e\u0633\u062a \u0634\u0645\u0627 \u0646\u0638\u0631 \u06af\u0630\u0627\u0634\u062a", type, id, photo);
        for (int m : r.ids("mentioned_ids"))
            db.notify(db.client(m), me, "mentioned you in a comment", "\u0627\u0632 \u0634\u0645\u0627 \u062f\u0631 \u06cc\u06a9 \u0646\u0638\u0631 \u0646\u0627\u0645 \u0628\u0631\u062f", type, id, photo);
        return o("status", true, "id", c.id);
    }

    Object deleteComment(Req r) {
        Db.Client me = r.need();
        Db.Comment c = Db.find(db.comments, x -> x.id == r.g(1));
        Db.Post p = c == null || c.onProduct ? null : db.post(c.target);
        if (c == null || c.client != me.id && (p == null || p.store || p.poster != me.id)) return o("status", false, "message", "You can not delete this comment");
        db.comments.remove(c);
        return o("status", true);
    }

    Object like(Req r) {
        Db.Client me = r.need();
        boolean on = r.method.equals("POST");
        Integer id = on ? r.num("likeable_id") : r.num("post_id") != null ? r.num("post_id") : r.num("product_id");
        boolean product = on ? r.m.group(1).equals("product") : r.num("post_id") == null;
        if (id == null) return o("status", false);
        if (product) {
            if (db.product(id) == null) return o("status", false);
            if (on) me.liked.add(id);
            else me.liked.remove(id);
        } else {
            Db.Post p = db.post(id);
            if (p == null) return o("status", false);
            if (!on) p.likes.remove(me.id);
            else if (p.likes.add(me.id) && !p.store)
                db.notify(db.client(p.poster), me, "liked your post", "\u067e\u0633\u062a \u0634\u0645\u0627 \u0631\u0627 \u067e\u0633\u0646\u062f\u06cc\u062f", "Post", p.id, p.photo);
        }
        return o("status", true);
    }
}
