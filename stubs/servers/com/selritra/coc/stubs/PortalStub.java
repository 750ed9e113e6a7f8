// Stand-in for the content portal server www.gameportal.example, for tests and the start; not the real service.
package com.selritra.coc.stubs;

import static com.selritra.coc.stubs.StubServers.obj;
import static com.selritra.coc.stubs.StubServers.str;

import com.selritra.coc.stubs.StubServers.Reply;
import com.selritra.coc.stubs.StubServers.Req;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

/** Categories, articles, galleries, banners, shortcuts and quick links from stubs/data/portal.json; comments in memory. */
final class PortalStub {
    static final String BASE = "http://www.gameportal.example/";
    private final Map<?, ?> data;
    private final File imgDir;
    private final Map<String, Map<?, ?>> cats = new LinkedHashMap<>();     // catid -> category
    private final Map<String, String> parentOf = new HashMap<>();          // catid -> parent catid ("0" at the top)
    private final Map<String, Map<?, ?>> articles = new LinkedHashMap<>(); // id -> article
    private final Map<String, String> catOfArticle = new HashMap<>();      // id -> catid
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private int lastCommentId = 1000; // four-digit ids: the app orders comment ids as text

    PortalStub(Map<?, ?> data, File imgDir) {
        this.data = data;
        this.imgDir = imgDir;
        index(list(data.get("categories")), "0");
    }

    String bbsId() { return str(data.get("bbs_id")); }

    private void index(List<Map<?, ?>> list, String parent) {
        for (Map<?, ?> c : list) {
            String id = str(c.get("catid"));
            cats.put(id, c);
            parentOf.put(id, parent);
            index(list(c.get("childs")), id);
            for (Map<?, ?> a : list(c.get("articles"))) { articles.put(str(a.get("id")), a); catOfArticle.put(str(a.get("id")), id); }
        }
    }

    @SuppressWarnings("unchecked")
    static List<Map<?, ?>> list(Object o) { return o == null ? List.of() : (List<Map<?, ?>>) o; }

    synchronized Reply handle(Req r) {
        if (r.path.equals("/api.php") && r.q("op").equals("partition")) {
            return r.q.containsKey("catid") ? Reply.json(partition(digits(r.q("catid")))) : Reply.json(obj("data", home()));
        }
        if (r.path.equals("/index.php") && r.q("m").equals("content")) {
            if (r.q("a").equals("show")) return show(digits(r.q("catid")), digits(r.q("id")));
        }
        if (r.path.equals("/index.php") && r.q("m").equals("comment")) {
            if (r.q("a").equals("post")) return postComment(r);
            if (r.q("a").equals("ajax")) return listComments(r);
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("!.*$", "");
        File file = new File(imgDir, name);
        try {
            return Reply.image(name.matches("[A-Za-z0-9._-]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        } catch (IOException e) {
            return Reply.text(500, e.toString());
        }
    }

    /** Leading digits only: the app's picture grid appends "format=json" right after the id. */
    private static String digits(String s) { return s.replaceFirst("^(\\d*).*$", "$1"); }

    static String articleUrl(String catid, String id) { return BASE + "index.php?m=content&c=index&a=show&catid=" + catid + "&id=" + id; }

    private Map<String, Object> home() {
        List<Object> category = new ArrayList<>(), position = new ArrayList<>(), buttons = new ArrayList<>();
        for (Map<?, ?> c : list(data.get("categories"))) category.add(category(c, true));
        for (Object id : (List<?>) data.get("quicklinks")) {
            Map<?, ?> a = articles.get(str(id));
            String catid = catOfArticle.get(str(id));
            position.add(obj("id", str(id), "catid", catid, "url", articleUrl(catid, str(id)), "catname", str(a.get("title")),
                    "shortname", str(a.get("shortname")), "thumb", str(a.get("thumb")), "modelid", "1"));
        }
        for (Map<?, ?> b : list(data.get("shortcuts"))) {
            Map<String, Object> out = obj("name", b.get("name"), "image", b.get("image"), "redirect_type", b.get("redirect_type"), "redirect", b.get("redirect"));
            Map<?, ?> c = cats.get(str(b.get("redirect")));
            if (str(b.get("redirect_type")).equals("1") && c != null) {
                out.put("child", child(c));
                out.put("cont_type", str(c.get("cont_type")));
                out.put("cont_style", str(c.get("cont_style")));
            }
            buttons.add(out);
        }
        return obj("bbs_id", bbsId(), "category", category, "position", position, "header_pic", data.get("banners"), "redirect_button", buttons);
    }

    private static String child(Map<?, ?> c) { return list(c.get("childs")).isEmpty() ? "0" : "1"; }

    /** A category as the home answer and the sub-category arrays give it; childs only in the home answer, and not when the data says home_omits_childs. */
    private Map<String, Object> category(Map<?, ?> c, boolean withChilds) {
        String id = str(c.get("catid"));
        StringBuilder arrParent = new StringBuilder();
        for (String p = parentOf.get(id); p != null; p = parentOf.get(p)) arrParent.insert(0, arrParent.length() == 0 ? p : p + ",");
        Map<String, Object> out = obj("catid", id, "parentid", parentOf.get(id), "arrparentid", arrParent.toString(), "child", child(c),
                "arrchildid", String.join(",", descendants(c)), "catname", str(c.get("catname")), "type", "0", "modeid", "1", "siteid", "1",
                "module", "content", "style", str(c.get("style")), "image", str(c.get("image")), "description", str(c.get("description")),
                "cont_type", str(c.get("cont_type")), "cont_style", str(c.get("cont_style")), "url", BASE + "index.php?m=content&c=index&a=lists&catid=" + id);
        if (withChilds && child(c).equals("1")) {
            List<Object> childs = new ArrayList<>();
            if (!Boolean.TRUE.equals(c.get("home_omits_childs"))) for (Map<?, ?> k : list(c.get("childs"))) childs.add(category(k, true));
            out.put("childs", childs);
        }
        return out;
    }

    private List<String> descendants(Map<?, ?> c) {
        List<String> ids = new ArrayList<>(List.of(str(c.get("catid"))));
        for (Map<?, ?> k : list(c.get("childs"))) ids.addAll(descendants(k));
        return ids;
    }

    /** The sub-categories of catid when it has any, else its articles; [] for an unknown catid. */
    private List<Object> partition(String catid) {
        List<Object> out = new ArrayList<>();
        Map<?, ?> c = cats.get(catid);
        if (c == null) return out;
        for (Map<?, ?> k : list(c.get("childs"))) out.add(category(k, false));
        if (!out.isEmpty()) return out;
        for (Map<?, ?> a : list(c.get("articles"))) {
            String id = str(a.get("id"));
            out.add(obj("id", id, "catid", catid, "url", articleUrl(catid, id), "title", str(a.get("title")), "shortname", str(a.get("shortname")),
                    "thumb", str(a.get("thumb")), "description", str(a.get("text"))));
        }
        return out;
    }

    /** An article: its gallery as JSON. */
    private Reply show(String catid, String id) {
        Map<?, ?> a = articles.get(id);
        if (a == null || !catOfArticle.get(id).equals(catid)) return Reply.json(404, obj("error", "no such article"));
        List<Object> pics = new ArrayList<>();
        for (Map<?, ?> p : list(a.get("pics"))) pics.add(obj("url", str(p.get("url")), "alt", str(p.get("alt"))));
        return Reply.json(obj("catid", catid, "id", id, "title", str(a.get("title")), "pics", pics));
    }

    private Reply postComment(Req r) {
        String commentid = r.q("commentid"), content = r.f("content").trim();
        if (commentid.isEmpty()) return Reply.json(400, obj("status", 0, "msg", "commentid is missing"));
        if (content.isEmpty()) return Reply.json(obj("status", 0, "msg", "comment is empty"));
        long now = System.currentTimeMillis();
        String id = String.valueOf(++lastCommentId);
        comments.computeIfAbsent(commentid, k -> new ArrayList<>()).add(obj("commentid", commentid, "siteid", "1", "id", id, "userid", "0",
                "username", "Guest", "creat_at", String.valueOf(now / 1000), "ip", r.remote, "status", "1", "content", content, "direction", "0",
                "support", "0", "reply", "0", "oppose", "0", "format_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now))));
        return Reply.json(obj("status", 1, "msg", "comment posted", "id", id));
    }

    private Reply listComments(Req r) {
        List<Map<String, Object>> all = new ArrayList<>(comments.getOrDefault(r.q("commentid"), List.of()));
        Collections.reverse(all);
        int num = r.q("num").matches("\\d+") ? Integer.parseInt(r.q("num")) : 10;
        int page = r.q("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("page"))) : 1;
        int from = Math.min(all.size(), (page - 1) * num);
        return Reply.json(obj("data", all.subList(from, Math.min(all.size(), from + num))));
    }
}
