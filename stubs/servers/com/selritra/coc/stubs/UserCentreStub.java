// Stand-in for the user centre (sign-in) server u.gameportal.example, for tests and the start; not the real service.
package com.selritra.coc.stubs;

import static com.selritra.coc.stubs.StubServers.obj;

import com.selritra.coc.stubs.StubServers.Part;
import com.selritra.coc.stubs.StubServers.Reply;
import com.selritra.coc.stubs.StubServers.Req;
import java.security.SecureRandom;
import java.util.*;

/** Users in memory: register, log in (issues the forum's auth cookie values), password, profile, portrait. */
final class UserCentreStub {
    static final String COOKIEPRE = "bbs_";
    static final String HOST = "https://u.gameportal.example/";

    static final class User {
        String uid, ucid, username, password, email, imghash, sex = "", address = "", sign = "", portrait = PortalStub.BASE + "uploadfile/avatar.png";
        byte[] avatar;
        int avatarVersion;
    }

    private final Map<String, User> byName = new HashMap<>(), byUid = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>(); // auth -> {uid, saltkey}
    private final Random rnd = new SecureRandom();

    synchronized Reply handle(Req r) {
        switch (r.path) {
            case "/user/register": return register(r);
            case "/user/login": return login(r);
            case "/api/change_password": return changePassword(r);
            case "/api/update_userinfo": return updateInfo(r);
            case "/api/upload_avatar": return uploadAvatar(r);
        }
        if (r.path.matches("/avatar/[^/]+\\.png")) {
            User u = byUid.get(r.path.substring(8, r.path.length() - 4));
            return Reply.image(u == null ? null : u.avatar);
        }
        return Reply.json(404, answer(0, "unknown request " + r.path, null));
    }

    /** The user an auth/saltkey pair from a login names, or null. */
    synchronized User byAuth(String auth, String saltkey) {
        String[] s = sessions.get(auth);
        return s == null || !s[1].equals(saltkey) ? null : byUid.get(s[0]);
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        return obj("code", code, "msg", msg, "data", data == null ? obj() : data);
    }

    private Reply register(Req r) {
        String name = r.f("username").trim(), pw = r.f("password"), email = r.f("email").trim();
        if (name.isEmpty()) return Reply.json(answer(0, "Please enter a user name", null));
        if (pw.isEmpty()) return Reply.json(answer(0, "Please enter a password", null));
        if (email.isEmpty()) return Reply.json(answer(0, "Please enter an email address", null));
        if (!pw.equals(r.f("cpassword"))) return Reply.json(answer(0, "The two passwords differ", null));
        if (byName.containsKey(name)) return Reply.json(answer(0, "That user name is already taken", null));
        User u = new User();
        u.ucid = String.valueOf(byName.size() + 1);
        u.uid = String.valueOf(10000 + byName.size() + 1);
        u.username = name; u.password = pw; u.email = email;
        u.imghash = StubServers.randomHex(rnd, 32);
        byName.put(name, u);
        byUid.put(u.uid, u);
        return Reply.json(answer(1, "Registered", obj("uid", u.uid, "username", name, "email", email)));
    }

    private Reply login(Req r) {
        String name = r.f("username").trim();
        if (name.isEmpty() || r.f("password").isEmpty()) return Reply.json(answer(0, "Please enter your user name and password", null));
        User u = byName.get(name);
        if (u == null) return Reply.json(answer(0, "Unknown user", null));
        if (!u.password.equals(r.f("password"))) return Reply.json(answer(0, "Wrong password", null));
        String auth = StubServers.randomHex(rnd, 32), saltkey = StubServers.randomHex(rnd, 8);
        sessions.put(auth, new String[] {u.uid, saltkey});
        return Reply.json(answer(1, "Logged in", obj("username", u.username, "portrait", u.portrait, "sex", u.sex, "email", u.email,
                "address", u.address, "uid", u.uid, "imghash", u.imghash, "session_id", StubServers.randomHex(rnd, 26), "cookiepre", COOKIEPRE,
                "auth", auth, "saltkey", saltkey, "weibo_state", false, "qq_state", false, "sign", u.sign, "ucid", u.ucid)));
    }

    private Reply changePassword(Req r) {
        User u = byUid.get(r.f("uid"));
        if (u == null) return Reply.json(answer(0, "Unknown user", null));
        if (!u.password.equals(r.f("opassword"))) return Reply.json(answer(0, "The old password is wrong", null));
        if (r.f("npassword").isEmpty()) return Reply.json(answer(0, "Please enter a new password", null));
        if (!r.f("npassword").equals(r.f("nspassword"))) return Reply.json(answer(0, "The two new passwords differ", null));
        u.password = r.f("npassword");
        return Reply.json(answer(1, "Password changed", null));
    }

    private Reply updateInfo(Req r) {
        User u = byUid.get(r.f("uid"));
        if (u == null) return Reply.json(answer(0, "Unknown user", null));
        if (r.f.containsKey("address")) u.address = r.f("address");
        if (r.f.containsKey("sex")) u.sex = r.f("sex");
        if (r.f.containsKey("sign")) u.sign = r.f("sign");
        return Reply.json(answer(1, "Profile saved", obj("address", u.address, "sex", u.sex, "sign", u.sign)));
    }

    private Reply uploadAvatar(Req r) {
        User u = byUid.get(r.f("uid"));
        if (u == null) return Reply.json(answer(0, "Unknown user", null));
        Part p = r.files.get("portrait");
        if (p == null || p.data.length == 0) return Reply.json(answer(0, "No picture was sent", null));
        u.avatar = p.data;
        u.portrait = HOST + "avatar/" + u.uid + ".png?v=" + (++u.avatarVersion);
        return Reply.json(answer(1, "Portrait saved", obj("portrait", u.portrait)));
    }
}
