// Stand-in backend: accounts, sign-in, profiles, follows, mentions, notifications and wish lists.
package stubs.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static stubs.backend.BackendServer.*;

class AccountApi {
    static final String USERNAME = "[A-Za-z][A-Za-z0-9_-]*", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    final Db db;

    AccountApi(BackendServer b) {
        db = b.db;
        b.on("POST", "/api/v4/clients", this::phone);
        b.on("GET", "/api/v4/clients/(\\d+)/call_verification", this::call);
        b.on("POST", "/api/v4/clients/sign_in", this::phoneSignIn);
        b.on("PUT", "/api/v4/clients/(\\d+)/successful_login", r -> o("success", r.me() != null && r.me().id == r.g(1)));
        b.on("PUT", "/api/v4/clients/add_number_to_exist_user", this::addNumber);
        b.on("PUT", "/api/v4/clients/check_login_token", this::checkNumber);
        b.on("POST", "/api/v2/clients/sign_in", this::signIn);
        b.on("POST", "/api/v2/clients/password", this::forgot);
        b.on("PUT", "/api/v2/clients/password", this::reset);
        b.on("PUT", "/api/v3/clients/(\\d+)/password", this::changePassword);
        b.on("PUT", "/api/v2/clients/(\\d+)/profile", this::editProfile);
        b.on("GET", "/api/v2/clients/(\\d+)/edit", this::profileForEdit);
        b.on("GET", "/api/v2/clients/(-?\\d+)", this::profile);
        b.on("PUT", "/api/v2/clients/(\\d+)/avatar", this::avatar);
        b.on("GET", "/api/v2/clients/(-?\\d+)/(follower|following)", this::follows);
        b.on("POST", "/api/v1/follows", this::follow);
        b.on("DELETE", "/api/v1/follows/unfollow", this::follow);
        b.on("GET", "/api/v2/clients/search_mention", this::mentions);
        b.on("GET", "/api/v3/clients/(-?\\d+)/notification", this::notifications);
        b.on("GET", "/api/v2/clients/(-?\\d+)/wish_list", this::wishList);
    }

    Object phone(Req r) {
        String ph = str(r.s("phone_number"));
        if (!ph.matches("98\\d{10}")) return o("status", false, "message", "Enter a valid mobile number");
        Db.Client c = db.byPhone(ph);
        if (c == null) {
            c = new Db.Client();
            c.id = db.clients.stream().mapToInt(x -> x.id).max().orElse(100) + 1;
            c.phone = ph;
            db.clients.add(c);
        }
        db.say(ph, "Your verification code is " + db.code(ph));
        return o("status", true, "id", c.id, "can_call", true);
    }

    Object call(Req r) {
        Db.Client c = db.client(r.g(1));
        String ph = c == null ? null : c.newPhone != null ? c.newPhone : c.phone, code = ph == null ? null : db.codes.get(ph);
        if (code == null) return o("status", false);
        db.say(ph, "Voice call: your verification code is " + code);
        return o("status", true);
    }

    Object phoneSignIn(Req r) {
        String ph = str(r.s("phone_number"));
        Db.Client c = db.byPhone(ph);
        if (c == null || !str(r.s("login_token")).equals(db.codes.get(ph))) return o("success", false, "message", "The verification code is not correct");
        db.codes.remove(ph);
        return o("success", true, "auth_token", db.token(c), "username", c.username, "id", c.id);
    }

    Object addNumber(Req r) {
        Db.Client c = r.need();
        String ph = str(r.s("phone_number"));
        if (!ph.matches("98\\d{10}")) return o("status", false, "message", "Enter a valid mobile number");
        Db.Client other = db.byPhone(ph);
        if (other != null && other != c) return o("status", false, "message", "This number belongs to another account");
        c.newPhone = ph;
        db.say(ph, "Your verification code is " + db.code(ph));
        return o("status", true, "can_call", true);
    }

    Object checkNumber(Req r) {
        Db.Client c = r.need();
        String ph = str(r.s("phone_number"));
        if (!ph.equals(c.newPhone) || !str(r.s("login_token")).equals(db.codes.get(ph))) return o("success", false, "message", "The verification code is not correct");
        db.codes.remove(ph);
        c.phone = ph;
        c.newPhone = null;
        return o("success", true);
    }

    Object signIn(Req r) {
        Db.Client c = "username".equals(r.s("type")) ? db.byUsername(r.s("email")) : db.byEmail(r.s("email"));
        if (c == null || c.password == null || !c.password.equals(r.s("password"))) return o("success", false, "message", "Email or password is not correct");
        return o("success", true, "auth_token", db.token(c), "email", str(c.email), "id", c.id, "has_phone_number", c.phone != null);
    }

    Object forgot(Req r) {
        Db.Client c = "email".equals(r.s("type")) ? db.byEmail(r.s("name")) : db.byUsername(r.s("name"));
        if (c == null || c.email == null) return o("status", false);
        String t = db.secret();
        db.resets.put(t, new Db.Reset(c.id, System.currentTimeMillis() + 3600_000));
        db.say(c.email, "To choose a new password open https://shop.example/password/edit?reset_password_token=" + t);
        return o("status", true);
    }

    Object reset(Req r) {
        Db.Reset rs = db.resets.get(str(r.s("reset_password_token")));
        String pw = str(r.s("password"));
        if (rs == null || rs.until() < System.currentTimeMillis() || pw.length() < 8 || !pw.equals(r.s("password_confirmation"))) return o("status", false);
        db.resets.remove(r.s("reset_password_token"));
        db.client(rs.client()).password = pw;
        return o("status", true);
    }

    Object changePassword(Req r) {
        Db.Client c = r.need();
        String pw = str(r.s("password"));
        if (c.id != r.g(1) || c.password == null || !c.password.equals(r.s("current_password")))
            return o("status", false, "message", "The current password is not correct");
        if (pw.length() < 8 || !pw.equals(r.s("password_confirmation"))) return o("status", false, "message", "The new password is too short or does not match");
        c.password = pw;
        return o("status", true);
    }

    Object editProfile(Req r) {
        Db.Client c = r.need();
        String u = r.s("username"), e = r.s("email");
        if (c.id != r.g(1)) return o("status", false, "message", "This is not your profile");
        if (u != null && (u.length() < 3 || !u.matches(USERNAME))) return o("status", false, "message", "This username is not valid");
        if (u != null && db.byUsername(u) != null && db.byUsername(u) != c) return o("status", false, "message", "This username is already taken");
        if (e != null && !e.isEmpty() && !e.matches(EMAIL)) return o("status", false, "message", "This email is not valid");
        if (e != null && db.byEmail(e) != null && db.byEmail(e) != c) return o("status", false, "message", "This email is already used");
        JsonObject b = r.json;
        if (u != null) c.username = u.toLowerCase();
        if (e != null) c.email = e.isEmpty() ? null : e.toLowerCase();
        if (b.has("bio")) c.bio = r.s("bio");
        if (b.has("gender")) c.gender = b.get("gender").getAsBoolean();
        if (b.has("bday_year")) c.bday_year = r.num("bday_year");
        if (b.has("bday_month")) c.bday_month = r.num("bday_month");
        if (b.has("bday_day")) c.bday_day = r.num("bday_day");
        return o("status", true);
    }

    Object profileForEdit(Req r) {
        Db.Client c = r.need();
        if (c.id != r.g(1)) throw new Fail(403, "This is not your profile");
        return o("id", c.id, "username", str(c.username), "email", str(c.email), "bio", c.bio, "gender", c.gender,
                "birthdate", c.bday_year == null ? null : o("year", c.bday_year, "month", c.bday_month, "day", c.bday_day));
    }

    Object profile(Req r) {
        Db.Client c = r.target(), me = r.me();
        LocalDate d = LocalDate.now();
        Integer age = c.bday_year == null ? null : d.getYear() - (d.isBefore(LocalDate.of(d.getYear(), 3, 21)) ? 622 : 621) - c.bday_year;
        return o("id", c.id, "username", str(c.username), "avatar", c.avatar, "bio", c.bio, "email", c == me ? c.email : null, "age", age,
                "follower_num", db.followers(c).size(), "following_num", c.following.size() + c.followingStores.size(),
                "wished_num", c.liked.size(), "post_num", db.posts.stream().filter(p -> !p.store && p.poster == c.id).count(),
                "followed", me != null && me.following.contains(c.id));
    }

    Object avatar(Req r) {
        Db.Client c = r.need();
        byte[] f = r.files.get("file");
        if (c.id != r.g(1) || f == null || f.length == 0) return o("status", false, "message", "No picture was sent");
        c.avatar = db.upload(f, "avatars");
        return o("status", true, "avatar", c.avatar);
    }

    Object follows(Req r) {
        Db.Client c = r.target(), me = r.me();
        boolean followers = r.m.group(2).equals("follower");
        List<Db.Client> all = followers ? db.followers(c) : c.following.stream().map(db::client).collect(Collectors.toList());
        JsonObject res = o(followers ? "followers" : "clients", page(all, r.page(), 20).map(x ->
                o("id", x.id, "username", x.username, "avatar", x.avatar, "followed", me != null && me.following.contains(x.id))));
        if (!followers && r.page() == 1)
            res.add("stores", j(c.followingStores.stream().map(db::shop).map(s -> o("id", s.id, "name", s.name, "avatar", s.logo))));
        return res;
    }

    Object follow(Req r) {
        Db.Client me = r.need();
        Integer client = r.num("client_id"), store = r.num("store_id");
        boolean on = r.method.equals("POST");
        if (client != null && db.client(client) != null && client != me.id) {
            if (on && me.following.add(client)) db.notify(db.client(client), me, "started following you", "\u0634\u0645\u0627 \u0631\u0627 \u062f\u0646\u0628\u0627\u0644 \u06a9\u0631\u062f", null, null, null);
            if (!on) me.following.remove(client);
        } else if (store != null && db.shop(store) != null) {
            if (on) me.followingStores.add(store);
            else me.followingStores.remove(store);
        } else return o("status", false);
        return o("status", true);
    }

    Object mentions(Req r) {
        Db.Client me = r.me();
        String q = str(r.s("q")).toLowerCase();
        return o("clients", db.clients.stream().filter(c -> c != me && c.username != null && c.username.contains(q)).limit(10)
                .map(c -> o("id", c.id, "username", c.username, "avatar", c.avatar)));
    }

    Object notifications(Req r) {
        Db.Client me = r.need();
        return o("notifications", db.notes.stream().filter(n -> n.to == me.id).map(n -> {
            n.read = true;
            Db.Client from = db.client(n.from);
            return o("id", n.id, "builder_id", n.from, "builder_type", "Client", "builder_name", str(from.username), "builder_photo", from.avatar,
                    "related_photo", n.relatedPhoto, "related_type", n.relatedType, "related_id", n.relatedId,
                    "created_at", n.date, "content", n.content, "farsi_content", n.farsi);
        }).collect(Collectors.toList()));
    }

    Object wishList(Req r) {
        List<Integer> ids = new ArrayList<>(r.target().liked);
        Collections.reverse(ids);
        return j(page(ids, r.page(), 18).map(db::product).map(p -> o("id", p.id, "name", p.name, "photo", db.photo(p, 1))));
    }
}
