package com.belvovik.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The questions and answers community: questions with pictures and tags, answers with pictures,
 * likes and adoption, followed questions and users, a person's page and the post lists it reads.
 * Tables: questions, answers, answerPraises (answerId, userId), questionFocus (userId, questionId),
 * userFocus (userId, focusId), rewards; posts and users are read from the other areas' data.
 * Question rows are stored with every key the lists read, so other areas can send them as they are.
 */
final class QuestionEndpoints {
    private QuestionEndpoints() { }

    /** Share of a question's reward that goes to the adopted answers, in percent, when a row has none. */
    static final long RATE = 80;

    static void register(StubServer server) {
        Store store = server.store;

        server.route("listQuestion", req -> listReply(store, req, q -> true));
        server.route("searchQuestion", req -> {
            String key = req.str("keywords").trim().toLowerCase();
            String seriesId = req.str("seriesId");
            return listReply(store, req, q -> (key.isEmpty() || text(q, "qTitle", "qContent", "label").contains(key))
                    && (seriesId.isEmpty() || ("," + Store.str(q, "seriesIds") + ",").contains("," + seriesId + ",")));
        });
        server.route("addQuestion", req -> {
            if (req.str("qTitle").trim().isEmpty()) {
                return status("0", "问题标题不能为空");
            }
            // labels: "seriesId,brand|series,seriesId,brand|series"; rows show the brand|series tags and the keywords
            List<String> seriesIds = new ArrayList<>();
            List<String> tags = new ArrayList<>();
            String[] labels = req.str("labels").split(",");
            for (int i = 0; i + 1 < labels.length; i += 2) {
                seriesIds.add(labels[i]);
                tags.add(labels[i + 1]);
            }
            for (String k : req.str("qkeywords").split(",")) {
                if (!k.trim().isEmpty()) {
                    tags.add(k.trim());
                }
            }
            Map<String, Object> q = new LinkedHashMap<>();
            String id = String.valueOf(store.nextId());
            q.put("questionId", id);
            q.put("userId", req.str("userId"));
            q.put("nickname", "");
            q.put("headPicUrl", "");
            q.put("alipayNo", "");
            q.put("qTitle", req.str("qTitle"));
            q.put("qContent", req.str("qContent"));
            q.put("ImgURL", "");
            q.put("label", String.join(",", tags));
            q.put("seriesIds", String.join(",", seriesIds));
            q.put("giveStatus", "0");
            q.put("qReward", req.str("qReward").isEmpty() ? "0" : req.str("qReward"));
            q.put("qTime", req.str("qTime"));
            q.put("urgentStatus", "1".equals(req.str("urgentStatus")) ? "1" : "0");
            q.put("solveStatus", "0");
            q.put("adopt", "0");
            q.put("answerCount", "0");
            q.put("rate", RATE);
            q.put("addTime", now());
            store.insert("questions", q);
            Map<String, Object> reply = status("1", "提交成功");
            reply.put("data", Collections.singletonMap("questionId", id));
            return reply;
        });
        server.route("uploadquestionImg", req -> {
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            byte[] img = req.files.get("questionImg");
            if (q == null || img == null) {
                return status("0", "图片上传失败");
            }
            addPicture(store, q, "question", img);
            return status("1", "上传成功");
        });

        server.route("listAnswer", req -> {
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            if (q == null) {
                return status("0", "问题不存在");
            }
            String viewer = req.str("userId");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : Store.page(store.select("answers", a -> Store.same(a.get("questionId"), q.get("questionId"))), req, 50)) {
                rows.add(answerRow(store, a, viewer));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("rate", q.get("rate") == null ? RATE : q.get("rate"));
            data.put("qfocusStatus", focused(store, viewer, q) ? 1 : 0);
            data.put("answerlist", rows);
            Map<String, Object> reply = status(1, "");
            reply.put("data", data);
            return reply;
        });
        server.route("addAnswer", req -> {
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            if (q == null || req.str("answerContent").trim().isEmpty()) {
                return status("0", "提交失败");
            }
            Map<String, Object> a = new LinkedHashMap<>();
            int id = store.nextId();
            a.put("answerId", String.valueOf(id));
            a.put("questionId", q.get("questionId"));
            a.put("userId", req.str("userId"));
            a.put("answerContent", req.str("answerContent"));
            a.put("answerTime", now());
            a.put("ImgURL", "");
            a.put("adoptStatus", "0");
            store.insert("answers", a);
            q.put("answerCount", String.valueOf((int) Store.num(q.get("answerCount")) + 1));
            Map<String, Object> reply = status("1", "提交成功");
            reply.put("data", Collections.singletonMap("answerId", id));
            return reply;
        });
        server.route("uploadAnswerImg", req -> {
            Map<String, Object> a = byId(store, "answers", "answerId", req.str("answerId"));
            byte[] img = req.files.get("answerImg");
            if (a == null || img == null) {
                return status("0", "图片上传失败");
            }
            addPicture(store, a, "answer", img);
            return status("1", "上传成功");
        });
        // Likes or unlikes an answer for the user, whichever is not so yet.
        server.route("qIsPrasied", req -> {
            String answerId = req.str("answerId");
            String userId = req.str("userId");
            if (userId.isEmpty() || byId(store, "answers", "answerId", answerId) == null) {
                return status("0", "操作失败");
            }
            Predicate<Map<String, Object>> mine = p -> Store.same(p.get("answerId"), answerId) && Store.same(p.get("userId"), userId);
            if (store.delete("answerPraises", mine) == 0) {
                store.insert("answerPraises", row("answerId", answerId, "userId", userId));
            }
            return status(1, "操作成功");
        });
        // Follows or unfollows a question for the user, whichever is not so yet.
        server.route("focusQuestion", req -> {
            String userId = req.str("userId");
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            if (userId.isEmpty() || q == null) {
                return status("0", "操作失败");
            }
            if (store.delete("questionFocus", f -> Store.same(f.get("userId"), userId) && Store.same(f.get("questionId"), q.get("questionId"))) == 0) {
                store.insert("questionFocus", row("userId", userId, "questionId", Store.str(q, "questionId")));
            }
            return status("1", "操作成功");
        });
        // userAnswerIds: "userId,answerId,userId,answerId..."; the answer decides who answered it.
        server.route("adoptanswer", req -> {
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            if (q == null) {
                return status("0", "问题不存在");
            }
            String[] pairs = req.str("userAnswerIds").split(",");
            List<Map<String, Object>> adopted = new ArrayList<>();
            for (int i = 1; i < pairs.length; i += 2) {
                Map<String, Object> a = byId(store, "answers", "answerId", pairs[i].trim());
                if (a == null || !Store.same(a.get("questionId"), q.get("questionId"))) {
                    return status("0", "答案不存在");
                }
                adopted.add(a);
            }
            if (adopted.isEmpty()) {
                return status("0", "请选择答案");
            }
            double share = Store.num(q.get("qReward")) * Store.num(q.get("rate") == null ? RATE : q.get("rate")) / 100 / adopted.size();
            for (Map<String, Object> a : adopted) {
                a.put("adoptStatus", "1");
                credit(store, Store.str(a, "userId"), share);
            }
            q.put("adopt", "1");
            q.put("solveStatus", "1");
            return status("1", "采纳成功");
        });
        server.route("modifySolveStatus", req -> {
            Map<String, Object> q = byId(store, "questions", "questionId", req.str("questionId"));
            if (q == null) {
                return status("0", "问题不存在");
            }
            q.put("solveStatus", "1".equals(Store.str(q, "solveStatus")) ? "0" : "1");
            return status("1", "状态改变成功");
        });
        // A reward paid to the author of an answer.
        server.route("Reward", req -> {
            Map<String, Object> a = byId(store, "answers", "answerId", req.str("answerId"));
            double reward = Store.num(req.str("reward"));
            if (a == null || reward <= 0 || req.str("userId").isEmpty()) {
                return status("0", "打赏失败");
            }
            store.insert("rewards", row("userId", req.str("userId"), "answerId", Store.str(a, "answerId"),
                    "toUserId", Store.str(a, "userId"), "reward", req.str("reward"), "addTime", now()));
            credit(store, Store.str(a, "userId"), reward);
            return status("1", "打赏成功");
        });

        // A person's page: their posts and whether the viewer follows them.
        server.route("userCenter", req -> {
            String owner = req.str("ID");
            Map<String, Object> reply = rtn(1);
            reply.put("focusStatus", store.first("userFocus", f -> Store.same(f.get("userId"), req.str("userId"))
                    && Store.same(f.get("focusId"), owner)) == null ? "0" : "1");
            reply.put("discoverList", posts(store, req, p -> Store.same(p.get("userId"), owner)));
            return reply;
        });
        server.route("focusUser", req -> {
            String userId = req.str("userId");
            String focusId = req.str("focusId");
            if (userId.isEmpty() || focusId.isEmpty()) {
                return rtn(0);
            }
            store.delete("userFocus", f -> Store.same(f.get("userId"), userId) && Store.same(f.get("focusId"), focusId));
            store.insert("userFocus", row("userId", userId, "focusId", focusId));
            return rtn(1);
        });
        server.route("delFocusUser", req -> {
            store.delete("userFocus", f -> Store.same(f.get("userId"), req.str("userId")) && Store.same(f.get("focusId"), req.str("focusId")));
            return rtn(1);
        });
        server.route("getDiscoverList", req -> postsReply(store, req, p -> true));
        server.route("searchDiscoverList", req -> {
            String key = req.str("keywords").trim().toLowerCase();
            return postsReply(store, req, p -> text(p, "title", "content", "plabel").contains(key));
        });
        // The posts of one person (userId) that hold the keywords.
        server.route("searchDiscoverListbyId", req -> {
            String key = req.str("keywords").trim().toLowerCase();
            return postsReply(store, req, p -> Store.same(p.get("userId"), req.str("userId"))
                    && text(p, "title", "content", "plabel").contains(key));
        });
    }

    private static Map<String, Object> listReply(Store store, Request req, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> all = store.select("questions", where);
        Collections.reverse(all);
        for (Map<String, Object> q : Store.page(all, req, 50)) {
            rows.add(questionRow(store, q));
        }
        Map<String, Object> reply = status(1, "");
        reply.put("data", Collections.singletonMap("list", rows));
        return reply;
    }

    /** A question as the lists show it: with its asker's name and picture. */
    private static Map<String, Object> questionRow(Store store, Map<String, Object> q) {
        Map<String, Object> r = new LinkedHashMap<>(q);
        Map<String, Object> user = user(store, q.get("userId"));
        if (user != null) {
            r.put("nickname", Store.str(user, "nickName"));
            r.put("headPicUrl", Store.str(user, "headPicUrl"));
            r.put("alipayNo", Store.str(user, "alipayNo"));
        }
        return r;
    }

    private static Map<String, Object> answerRow(Store store, Map<String, Object> a, String viewer) {
        Map<String, Object> r = new LinkedHashMap<>(a);
        Map<String, Object> user = user(store, a.get("userId"));
        r.put("nickname", user == null ? Store.str(a, "nickname") : Store.str(user, "nickName"));
        r.put("headPicUrl", user == null ? Store.str(a, "headPicUrl") : Store.str(user, "headPicUrl"));
        r.put("alipayNo", user == null ? "" : Store.str(user, "alipayNo"));
        List<Map<String, Object>> likes = store.select("answerPraises", p -> Store.same(p.get("answerId"), a.get("answerId")));
        r.put("aPrasiedCount", String.valueOf(likes.size()));
        r.put("parisedStatus", likes.stream().anyMatch(p -> Store.same(p.get("userId"), viewer)) ? 1 : 0);
        return r;
    }

    private static Map<String, Object> postsReply(Store store, Request req, Predicate<Map<String, Object>> where) {
        Map<String, Object> reply = rtn(1);
        reply.put("discoverList", posts(store, req, where));
        return reply;
    }

    /** Posts, newest first, with the keys the post lists read. */
    private static List<Map<String, Object>> posts(Store store, Request req, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> all = store.select("posts", where);
        Collections.reverse(all);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : Store.page(all, req, 50)) {
            Map<String, Object> r = new LinkedHashMap<>(p);
            Map<String, Object> user = user(store, p.get("userId"));
            r.put("postId", Store.str(p, p.containsKey("postId") ? "postId" : "id"));
            r.put("userId", Store.str(p, "userId"));
            r.put("nickname", p.get("nickname") != null ? Store.str(p, "nickname") : user == null ? "" : Store.str(user, "nickName"));
            r.put("headPicUrl", p.get("headPicUrl") != null ? Store.str(p, "headPicUrl") : user == null ? "" : Store.str(user, "headPicUrl"));
            r.put("alipayNo", user == null ? "" : Store.str(user, "alipayNo"));
            r.put("createTime", Store.str(p, "createTime"));
            r.put("plabel", Store.str(p, "plabel"));
            rows.add(r);
        }
        return rows;
    }

    private static boolean focused(Store store, String userId, Map<String, Object> q) {
        return store.first("questionFocus", f -> Store.same(f.get("userId"), userId) && Store.same(f.get("questionId"), q.get("questionId"))) != null;
    }

    /** Keeps an uploaded picture and adds its path to the row's ImgURL list. */
    private static void addPicture(Store store, Map<String, Object> row, String kind, byte[] img) {
        String path = "upload/" + kind + "_" + store.nextId() + ".jpg";
        store.putFile(path, img);
        String list = Store.str(row, "ImgURL");
        row.put("ImgURL", list.isEmpty() ? path : list + "," + path);
    }

    /** Adds an amount to a user's balance (mCount). */
    private static void credit(Store store, String userId, double amount) {
        Map<String, Object> user = user(store, userId);
        if (user != null && amount > 0) {
            user.put("mCount", Store.num(user.get("mCount")) + amount);
        }
    }

    private static Map<String, Object> user(Store store, Object userId) {
        return store.first("users", u -> Store.same(u.get("userId"), userId));
    }

    private static Map<String, Object> byId(Store store, String table, String key, String id) {
        return store.first(table, r -> Store.same(r.get(key), id));
    }

    private static String text(Map<String, Object> row, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(Store.str(row, k).toLowerCase()).append('\n');
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static Map<String, Object> row(String... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1]);
        }
        return r;
    }

    private static Map<String, Object> status(Object status, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", status);
        r.put("msg", msg);
        return r;
    }

    private static Map<String, Object> rtn(int code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("RtnCode", code);
        return r;
    }
}
