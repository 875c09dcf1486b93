package com.belvovik.stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * The endpoints of the account area: users (passwords kept as the app sends them), verification
 * codes, profiles, avatars, feedback, collections, followed users, my questions (with the questions
 * followed, table questionFocus, and those the user is invited to answer, table invitations) and the wallet.
 * Sending the code by SMS is not rebuilt: the code is kept in the table "codes" and logged.
 */
final class AccountEndpoints {
    private AccountEndpoints() { }

    /** How long a verification code stays valid. */
    static final long CODE_TTL_MS = 10 * 60 * 1000;
    /** The profile fields that make up the completeness percent. */
    private static final String[] PROFILE = {"nickName", "headPicUrl", "industry", "email", "birthday", "name",
            "company", "position"};
    private static final String[] WEEKDAYS = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final Random RANDOM = new Random();

    static void register(StubServer server) {
        Store store = server.store;

        server.route("loginUser", req -> {
            Map<String, Object> u = user(store, "mobilephone", req.str("mobilephone"));
            if (u == null || !req.str("password").equals(u.get("password"))) {
                return status(0, "用户名或密码错误");
            }
            Map<String, Object> reply = status(1, "登录成功");
            reply.put("data", List.of(profile(u)));
            return reply;
        });
        server.route("checkMobilePhone", req -> user(store, "mobilephone", req.str("mobilephone")) == null
                ? status(1, "该手机号可以使用") : status(0, "该手机号已注册"));
        server.route("generateNo", req -> {
            String phone = req.str("mobilephone");
            String type = req.str("type");
            Map<String, Object> owner = user(store, "mobilephone", phone);
            // The type is "1" to register, "2" for a forgotten password, or the user's id to verify a new
            // mobile, one that nobody has; users 1 and 2 send both, so theirs is refused only when neither allows it.
            boolean change = owner == null && user(store, "userId", type) != null;
            if (!phone.matches("1\\d{10}")) {
                return status(0, "请输入正确格式手机号");
            } else if ("1".equals(type) && owner != null) {
                return status(0, "该手机号已注册");
            } else if (!change && "2".equals(type) && owner == null) {
                return status(0, "该手机号未注册");
            } else if (!change && !"1".equals(type) && !"2".equals(type)) {
                return status(0, "该手机号已被使用");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.delete("codes", r -> phone.equals(r.get("mobilephone")) && type.equals(r.get("type")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("mobilephone", phone);
            row.put("type", type);
            row.put("code", code);
            row.put("time", System.currentTimeMillis());
            store.insert("codes", row);
            System.out.println("stub server: verification code for " + phone + " (type " + type + "): " + code);
            return status(1, "验证码已发送");
        });
        server.route("registerUser3", req -> {
            String phone = req.str("mobilephone");
            if (!phone.matches("1\\d{10}") || req.str("password").isEmpty()) {
                return status(0, "手机号或密码不正确");
            }
            if (user(store, "mobilephone", phone) != null) {
                return status(0, "该手机号已注册");
            }
            // The profile form (EditActivity) registers without a code; the code form must match one.
            if (req.param("verifyCode") != null && !takeCode(store, phone, "1", req.str("verifyCode"))) {
                return status(0, "验证码错误或已过期");
            }
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("userId", String.valueOf(store.nextId()));
            u.put("mobilephone", phone);
            u.put("password", req.str("password"));
            u.put("nickName", req.param("nickname") == null ? phone : req.str("nickname"));
            u.put("headPicUrl", "");
            for (String k : new String[] {"industry", "email", "birthday", "name", "company", "position", "idCardNo"}) {
                u.put(k, req.str(k));
            }
            u.put("mCount", 0L);
            u.put("alipayNo", "");
            u.put("PhoneVerifyStatus", req.param("verifyCode") == null ? "0" : "1");
            store.insert("users", u);
            return status(1, "注册成功");
        });
        server.route("uforgetpwd", req -> {
            Map<String, Object> u = user(store, "mobilephone", req.str("mobilephone"));
            if (u == null) {
                return status(0, "该手机号未注册");
            }
            if (!takeCode(store, req.str("mobilephone"), "2", req.str("verifyCode"))) {
                return status(0, "验证码错误或已过期");
            }
            u.put("password", req.str("newpwd"));
            return status(1, "修改密码成功");
        });
        server.route("umodifypwd", req -> {
            Map<String, Object> u = user(store, "mobilephone", req.str("mobilephone"));
            if (u == null || !req.str("oldpwd").equals(u.get("password"))) {
                return status(0, "旧密码错误");
            }
            u.put("password", req.str("newpwd"));
            return status(1, "密码修改成功");
        });
        server.route("phoneVerify", req -> {
            Map<String, Object> u = user(store, "userId", req.str("userId"));
            String phone = req.str("mobilephone");
            Map<String, Object> owner = user(store, "mobilephone", phone);
            if (u == null || !req.str("password").equals(u.get("password"))) {
                return status(0, "密码错误");
            }
            if (owner != null && owner != u) {
                return status(0, "该手机号已被使用");
            }
            if (!takeCode(store, phone, req.str("userId"), req.str("verifyCode"))) {
                return status(0, "验证码错误或已过期");
            }
            u.put("mobilephone", phone);
            u.put("PhoneVerifyStatus", req.param("verifyCode") == null ? "0" : "1");
            return status(1, "验证成功");
        });
        server.route("updateUserContent", req -> {
            Map<String, Object> u = user(store, "userId", req.str("userId"));
            if (u == null) {
                return status(0, "用户不存在");
            }
            u.put("nickName", req.str("nickname"));
            for (String k : new String[] {"industry", "email", "birthday", "name", "company", "position"}) {
                u.put(k, req.str(k));
            }
            if (req.param("alipayNo") != null) {
                u.put("alipayNo", req.str("alipayNo"));
            }
            Map<String, Object> reply = status(1, "更新成功");
            reply.put("data", List.of(profile(u)));
            return reply;
        });
        server.route("uploadHeadPic", req -> {
            Map<String, Object> u = user(store, "userId", req.str("userId"));
            byte[] pic = req.files.get("headPic");
            if (u == null || pic == null || pic.length == 0) {
                return status(0, "上传失败");
            }
            String path = "upload/head_" + u.get("userId") + "_" + store.nextId() + ".png";
            store.putFile(path, pic);
            u.put("headPicUrl", path);
            Map<String, Object> reply = status(1, "上传成功");
            reply.put("data", Map.of("headPicUrl", path));
            return reply;
        });
        server.route("giveAdvises", req -> {
            if (req.str("advise").isEmpty()) {
                return status(0, "请填写意见内容");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String k : new String[] {"advise", "p1", "p2", "p3"}) {
                row.put(k, req.str(k));
            }
            store.insert("advises", row);
            return status(1, "提交成功");
        });
        server.route("bindAlipayNo", req -> {
            Map<String, Object> u = user(store, "userId", req.str("userId"));
            if (u == null || req.str("alipayNo").isEmpty()) {
                return status(0, "绑定失败");
            }
            u.put("alipayNo", req.str("alipayNo"));
            return status(1, "绑定成功");
        });

        server.route("getUserBalance", req -> {
            if (user(store, "userId", req.str("userId")) == null) {
                return rtn(0);
            }
            double sum = store.select("incomes", r -> req.str("userId").equals(Store.id(r.get("userId")))).stream()
                    .mapToDouble(r -> Double.parseDouble(Store.id(r.get("amount")))).sum();
            Map<String, Object> reply = rtn(1);
            reply.put("balance", String.format("%.2f", sum));
            return reply;
        });
        server.route("getmCount", req -> {
            Map<String, Object> u = user(store, "userId", req.str("userId"));
            if (u == null) {
                return status(0, "用户不存在");
            }
            Map<String, Object> reply = status(1, "");
            reply.put("data", Map.of("mCount", u.get("mCount")));
            return reply;
        });
        server.route("userIncome", req -> {
            String type = req.param("type");
            List<Map<String, Object>> rows = store.select("incomes", r -> req.str("userId").equals(Store.id(r.get("userId")))
                    && (type == null || type.equals(Store.id(r.get("balance")))));
            rows.sort(Comparator.comparing((Map<String, Object> r) -> Store.id(r.get("addTime"))).reversed());
            List<Map<String, Object>> months = new ArrayList<>();
            for (Map<String, Object> r : Store.page(rows, req, 50)) {
                String day = Store.id(r.get("addTime"));
                String month = day.substring(0, 7);
                if (months.isEmpty() || !month.equals(months.get(months.size() - 1).get("monthDate"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("monthDate", month);
                    m.put("monthList", new ArrayList<Map<String, Object>>());
                    months.add(m);
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("addTime", day);
                item.put("weekday", WEEKDAYS[LocalDate.parse(day).getDayOfWeek().getValue() - 1]);
                item.put("balance", Store.id(r.get("balance")));
                item.put("amount", Store.id(r.get("amount")));
                list(months.get(months.size() - 1).get("monthList")).add(item);
            }
            Map<String, Object> reply = rtn(1);
            reply.put("userIncomeList", months);
            return reply;
        });

        server.route("usercollectionlist", req -> {
            String userId = req.str("userId");
            List<Map<String, Object>> products = new ArrayList<>();
            List<Map<String, Object>> series = new ArrayList<>();
            for (Map<String, Object> c : store.select("collections", r -> userId.equals(Store.id(r.get("userId"))))) {
                String id = Store.id(c.get("collectionId"));
                if ("product".equals(c.get("type"))) {
                    Map<String, Object> p = store.first("products", r -> id.equals(Store.id(r.get("id"))));
                    if (p != null) {
                        products.add(pick(p, "id", "productName", "seriesName", "seriesId", "brandName"));
                    }
                } else {
                    Map<String, Object> s = store.first("series", r -> id.equals(Store.id(r.get("seriesId"))));
                    if (s != null) {
                        series.add(pick(s, "seriesId", "seriesName", "brandName"));
                    }
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("productlist", Store.page(products, req, 50));
            data.put("serieslist", Store.page(series, req, 50));
            Map<String, Object> reply = status(1, "");
            reply.put("data", data);
            return reply;
        });
        server.route("delusercollection", req -> {
            boolean product = !"00".equals(req.str("productId"));
            String id = product ? req.str("productId") : req.str("seriesId");
            int n = store.delete("collections", r -> req.str("userId").equals(Store.id(r.get("userId")))
                    && (product ? "product" : "series").equals(r.get("type")) && id.equals(Store.id(r.get("collectionId"))));
            return status(n > 0 ? 200 : 0, n > 0 ? "删除成功" : "没有这条收藏");
        });

        server.route("myFocusUserList", req -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : store.select("userFocus", r -> req.str("userId").equals(Store.id(r.get("userId"))))) {
                String id = Store.id(f.get("focusId"));
                Map<String, Object> u = user(store, "userId", id);
                if (u == null) {
                    continue;
                }
                List<Map<String, Object>> posts = store.select("posts", r -> id.equals(Store.id(r.get("userId"))));
                posts.sort(Comparator.comparing((Map<String, Object> r) -> Store.id(r.get("createTime"))).reversed());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("focusId", id);
                row.put("nickname", u.get("nickName"));
                row.put("title", posts.isEmpty() ? "暂无帖子" : posts.get(0).get("title"));
                row.put("headPicUrl", u.get("headPicUrl"));
                rows.add(row);
            }
            return rtnList("focuslist", Store.page(rows, req, 50));
        });
        server.route("myQuestionList", req -> {
            String userId = req.str("userId");
            Predicate<Map<String, Object>> mine = "1".equals(req.str("type"))
                    ? q -> userId.equals(Store.id(q.get("userId")))
                    : q -> !store.select("answers", a -> userId.equals(Store.id(a.get("userId")))
                            && Store.id(q.get("questionId")).equals(Store.id(a.get("questionId")))).isEmpty();
            return rtnList("questionList", questions(store, mine, req));
        });
        server.route("listFocus", req -> rtnList("focuslist", questions(store,
                q -> !store.select("questionFocus", f -> req.str("userId").equals(Store.id(f.get("userId")))
                        && Store.id(q.get("questionId")).equals(Store.id(f.get("questionId")))).isEmpty(), req)));
        server.route("askMeList", req -> rtnList("askList", questions(store,
                q -> !store.select("invitations", f -> req.str("userId").equals(Store.id(f.get("userId")))
                        && Store.id(q.get("questionId")).equals(Store.id(f.get("questionId")))).isEmpty(), req)));
    }

    /** Takes a code that matches and has not expired; a used code is gone. */
    static boolean takeCode(Store store, String phone, String type, String code) {
        long now = System.currentTimeMillis();
        return store.delete("codes", r -> phone.equals(r.get("mobilephone")) && type.equals(Store.id(r.get("type")))
                && code.equals(r.get("code")) && now - ((Number) r.get("time")).longValue() <= CODE_TTL_MS) > 0;
    }

    private static Map<String, Object> user(Store store, String key, String value) {
        return store.first("users", r -> value.equals(Store.id(r.get(key))));
    }

    /** The user as the login and profile replies carry it, with the completeness percent. */
    private static Map<String, Object> profile(Map<String, Object> u) {
        Map<String, Object> p = pick(u, "userId", "nickName", "industry", "email", "birthday", "name", "company",
                "position", "idCardNo", "headPicUrl", "mCount", "alipayNo", "PhoneVerifyStatus");
        int filled = 0;
        for (String k : PROFILE) {
            filled += u.get(k) == null || Store.id(u.get(k)).isEmpty() ? 0 : 1;
        }
        u.put("percent", filled * 100 / PROFILE.length);
        p.put("percent", u.get("percent"));
        return p;
    }

    private static List<Map<String, Object>> questions(Store store, Predicate<Map<String, Object>> where, Request req) {
        List<Map<String, Object>> rows = store.select("questions", where);
        rows.sort(Comparator.comparing((Map<String, Object> r) -> Store.id(r.get("addTime"))).reversed());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : Store.page(rows, req, 50)) {
            Map<String, Object> row = new LinkedHashMap<>(q);
            Map<String, Object> asker = user(store, "userId", Store.id(q.get("userId")));
            if (asker != null) {
                row.put("nickname", asker.get("nickName"));
                row.put("headPicUrl", asker.get("headPicUrl"));
            }
            out.add(row);
        }
        return out;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) {
            out.put(k, row.get(k) == null ? "" : row.get(k));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Object o) {
        return (List<Map<String, Object>>) o;
    }

    private static Map<String, Object> status(int status, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> rtn(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("RtnCode", code);
        return m;
    }

    private static Map<String, Object> rtnList(String key, List<Map<String, Object>> rows) {
        Map<String, Object> m = rtn(1);
        m.put(key, rows);
        return m;
    }
}
