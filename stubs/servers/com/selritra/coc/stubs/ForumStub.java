// Stand-in for the forum server bbs.gameportal.example (its files also at bbs.example), for tests and the start; not the real service.
package com.selritra.coc.stubs;

import static com.selritra.coc.stubs.StubServers.obj;

import com.selritra.coc.stubs.StubServers.Part;
import com.selritra.coc.stubs.StubServers.Reply;
import com.selritra.coc.stubs.StubServers.Req;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One forum (fid = the portal's bbs_id), threads in memory. rid groups a post with the replies made to it:
 * a thread's first post and each reply to the thread get rid = their own pid; a reply to a post gets that post's rid.
 * dbdateline (unix seconds) strictly increases from post to post.
 */
final class ForumStub {
    static final String ATTACH_URL = "data/attachment/forum/";
    private static final Pattern ATTACHNEW = Pattern.compile("attachnew\\[(\\d+)\\]\\[description\\]");

    static final class Post {
        int pid, tid, rid, number;
        long dbdateline;
        String author, authorid, message, replyauthor = "", noticeauthor = "", noticeauthormsg = "", noticetrimstr = "";
        final List<Attachment> pics = new ArrayList<>();
    }

    static final class ForumThread {
        int tid, views;
        String subject;
        final List<Post> posts = new ArrayList<>();
    }

    static final class Attachment {
        int aid, pid, tid;
        String uid, attachment;
        long dbdateline;
        byte[] data;
    }

    private final UserCentreStub users;
    private final String fid;
    private final String formhash = StubServers.randomHex(new Random(), 8);
    private final Map<Integer, ForumThread> threads = new LinkedHashMap<>();
    private final Map<Integer, Attachment> attachments = new HashMap<>();
    private int lastPid, lastAid;
    private long lastDateline;

    ForumStub(UserCentreStub users, String fid) { this.users = users; this.fid = fid; }

    synchronized Reply handle(Req r) {
        if (r.path.startsWith("/" + ATTACH_URL)) {
            for (Attachment a : attachments.values()) if (a.pid != 0 && r.path.equals("/" + ATTACH_URL + a.attachment)) return Reply.image(a.data);
            return Reply.image(null);
        }
        if (!r.path.equals("/api/mobile/index.php")) return Reply.text(404, "not found");
        switch (r.q("module")) {
            case "forumdisplay": return forumdisplay(r);
            case "viewthread": return viewthread(r);
            case "newthread": return newthread(r);
            case "sendreply": return sendreply(r);
            case "forumupload": return upload(r);
            default: return Reply.json(404, message("undefined_action", "Unknown module"));
        }
    }

    private static Map<String, Object> message(String val, String str) { return obj("Message", obj("messageval", val, "messagestr", str)); }

    private static String date(long seconds) { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000)); }

    /** The logged-in user named by the cookie {cookiepre}auth=…;{cookiepre}saltkey=…, or null. */
    private UserCentreStub.User user(Req r) {
        Map<String, String> c = new HashMap<>();
        for (String h : r.headers.getOrDefault("Cookie", List.of())) {
            for (String kv : h.split(";")) {
                int i = kv.indexOf('=');
                if (i > 0) c.put(kv.substring(0, i).trim(), kv.substring(i + 1).trim());
            }
        }
        String pre = UserCentreStub.COOKIEPRE;
        return c.containsKey(pre + "auth") ? users.byAuth(c.get(pre + "auth"), c.getOrDefault(pre + "saltkey", "")) : null;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int ppp = r.q("ppp").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("ppp"))) : 20;
        int page = r.q("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.q("page"))) : 1;
        int from = (int) Math.min(all.size(), (long) (page - 1) * ppp);
        return all.subList(from, Math.min(all.size(), from + ppp));
    }

    private Reply forumdisplay(Req r) {
        if (!r.q("fid").equals(fid)) return Reply.json(obj("Variables", obj("formhash", formhash, "forum_threadlist", List.of()), "Message", obj("messageval", "forum_nonexistence", "messagestr", "No such forum")));
        List<Object> list = new ArrayList<>();
        List<ForumThread> newest = new ArrayList<>(threads.values());
        Collections.reverse(newest);
        for (ForumThread t : page(newest, r)) {
            Post first = t.posts.get(0), last = t.posts.get(t.posts.size() - 1);
            String text = first.message.trim();
            list.add(obj("tid", "" + t.tid, "readperm", "0", "author", first.author, "authorid", first.authorid, "subject", t.subject,
                    "dateline", date(first.dbdateline), "lastpost", date(last.dbdateline), "lastposter", last.author, "views", "" + t.views,
                    "replies", "" + (t.posts.size() - 1), "attachment", first.pics.isEmpty() ? "0" : "2", "dbdateline", "" + first.dbdateline,
                    "dblastpost", "" + last.dbdateline, "thumb", first.pics.isEmpty() ? "" : ATTACH_URL + first.pics.get(0).attachment,
                    "summary", text.length() > 100 ? text.substring(0, 100) : text));
        }
        return Reply.json(obj("Variables", obj("formhash", formhash, "forum", obj("fid", fid), "forum_threadlist", list)));
    }

    private ForumThread thread(Req r) {
        return r.q("tid").matches("\\d{1,9}") ? threads.get(Integer.parseInt(r.q("tid"))) : null;
    }

    private Reply viewthread(Req r) {
        ForumThread t = thread(r);
        if (t == null) return Reply.json(obj("Variables", obj("formhash", formhash, "postlist", List.of()), "Message", obj("messageval", "thread_nonexistence", "messagestr", "No such thread")));
        t.views++;
        List<Object> list = new ArrayList<>();
        for (Post p : page(t.posts, r)) {
            Map<String, Object> o = obj("pid", "" + p.pid, "tid", "" + p.tid, "first", p.number == 1 ? "1" : "0", "author", p.author,
                    "authorid", p.authorid, "dateline", date(p.dbdateline), "message", p.message, "anonymous", "0",
                    "attachment", p.pics.isEmpty() ? "0" : "2", "status", "0", "rid", p.rid, "noticeauthormsg", p.noticeauthormsg,
                    "noticeauthor", p.noticeauthor, "noticetrimstr", p.noticetrimstr, "replyauthor", p.replyauthor, "username", p.author,
                    "adminid", "0", "groupid", "10", "memberstatus", "0", "number", "" + p.number, "dbdateline", p.dbdateline);
            if (!p.pics.isEmpty()) {
                Map<String, Object> atts = new LinkedHashMap<>();
                List<String> imagelist = new ArrayList<>();
                for (Attachment a : p.pics) {
                    atts.put("" + a.aid, obj("pid", "" + a.pid, "tid", "" + a.tid, "aid", "" + a.aid, "uid", a.uid, "attachment", a.attachment,
                            "url", ATTACH_URL, "isimage", "1", "dbdateline", a.dbdateline));
                    imagelist.add("" + a.aid);
                }
                o.put("attachments", atts);
                o.put("imagelist", imagelist);
            }
            list.add(o);
        }
        return Reply.json(obj("Variables", obj("formhash", formhash, "thread", obj("tid", "" + t.tid, "subject", t.subject), "postlist", list)));
    }

    /** Builds a post from the form: message without [attachimg] tags, pictures named by attachnew[AID][description] (unused uploads only). */
    private Post post(Req r, UserCentreStub.User u) {
        Post p = new Post();
        p.author = u.username;
        p.authorid = u.ucid;
        p.message = r.f("message").replaceAll("\\[attachimg\\]\\d*\\[/attachimg\\]", "").trim();
        for (String k : r.f.keySet()) {
            Matcher m = ATTACHNEW.matcher(k);
            Attachment a = m.matches() ? attachments.get(Integer.parseInt(m.group(1))) : null;
            if (a != null && a.pid == 0) p.pics.add(a);
        }
        return p;
    }

    /** Adds an accepted post to its thread: next pid, rid = own pid unless set, strictly increasing dbdateline, its pictures attached. */
    private void store(Post p, ForumThread t) {
        p.pid = ++lastPid;
        p.tid = t.tid;
        if (p.rid == 0) p.rid = p.pid;
        p.dbdateline = lastDateline = Math.max(System.currentTimeMillis() / 1000, lastDateline + 1);
        p.number = t.posts.size() + 1;
        t.posts.add(p);
        for (Attachment a : p.pics) { a.pid = p.pid; a.tid = p.tid; }
    }

    private Reply newthread(Req r) {
        UserCentreStub.User u = user(r);
        if (u == null) return Reply.json(message("to_login", "You need to log in before you can post"));
        if (!r.q("fid").equals(fid)) return Reply.json(message("forum_nonexistence", "No such forum"));
        String subject = r.f("subject").trim();
        Post p = post(r, u);
        if (subject.isEmpty() || (p.message.isEmpty() && p.pics.isEmpty())) return Reply.json(message("post_sm_isnull", "Please enter a subject and a message"));
        ForumThread t = new ForumThread();
        t.tid = threads.size() + 1;
        t.subject = subject;
        store(p, t);
        threads.put(t.tid, t);
        Map<String, Object> ok = message("post_newthread_succeed", "Your thread has been posted");
        ok.put("Variables", obj("tid", "" + t.tid, "pid", "" + p.pid));
        return Reply.json(ok);
    }

    private Reply sendreply(Req r) {
        UserCentreStub.User u = user(r);
        if (u == null) return Reply.json(message("to_login", "You need to log in before you can reply"));
        ForumThread t = thread(r);
        if (t == null) return Reply.json(message("thread_nonexistence", "No such thread"));
        Post p = post(r, u);
        if (p.message.isEmpty() && p.pics.isEmpty()) return Reply.json(message("post_sm_isnull", "Please enter a message"));
        Post target = null;
        for (Post q : t.posts) {
            if (("" + q.pid).equals(r.f("reppid")) || (target == null && !r.f("rid").equals("0") && ("" + q.rid).equals(r.f("rid")))) target = q;
        }
        if (target != null) {
            p.rid = target.rid;
            p.replyauthor = target.author;
            p.noticeauthor = r.f("noticeauthor");
            p.noticeauthormsg = r.f("noticeauthormsg");
            p.noticetrimstr = r.f("noticetrimstr");
        }
        store(p, t);
        Map<String, Object> ok = message("post_reply_succeed", "Your reply has been posted");
        ok.put("Variables", obj("tid", "" + t.tid, "pid", "" + p.pid));
        return Reply.json(ok);
    }

    private Reply upload(Req r) {
        Part f = r.files.get("Filedata");
        if (f == null || f.data.length == 0) return Reply.json(400, obj("data", obj("message", "", "post_param", ""), "error", "no file"));
        Attachment a = new Attachment();
        a.aid = ++lastAid;
        a.uid = r.f("uid").isEmpty() ? r.q("uid") : r.f("uid");
        a.dbdateline = System.currentTimeMillis() / 1000;
        String ext = StubServers.imageType(f.data).substring(6).replace("jpeg", "jpg");
        a.attachment = new SimpleDateFormat("yyyyMM/dd/").format(new Date()) + "stub_" + a.aid + "." + ext;
        a.data = f.data;
        attachments.put(a.aid, a);
        return Reply.json(obj("data", obj("message", "[attachimg]" + a.aid + "[/attachimg]", "post_param", "attachnew[" + a.aid + "][description]")));
    }
}
