package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bookkeeping calls: getCategoryInfo, addCategory, editCategory, delCategory, recordManage,
 * getMonthDetail, getBudgetInfo, setBudgetInfo. Each user has a book of categories (type 1 income,
 * 2 expense; top level and one level of subs), records and monthly budgets; amounts are cents.
 */
final class AccountsApi {

    /** Every user's book, by uid. */
    static final class AccountsState {
        final Map<String, Book> books = new HashMap<>();

        Book book(User user) {
            return books.computeIfAbsent(user.uid, k -> new Book());
        }
    }

    static final class Category {
        int id;
        String title;
        int icon;
        int type;
        int weight;
        int parent;
    }

    static final class Record {
        long id;
        int cateId;
        String notes;
        int changeType;
        long coin;
        String date; // yyyyMMdd
        long createtime;
    }

    static final class Book {
        final List<Category> categories = new ArrayList<>();
        final List<Record> records = new ArrayList<>();
        /** Budget in cents by month key yyyyMM01, sorted. */
        final Map<String, Long> budgets = new TreeMap<>();
        int nextCateId = 1;
        long nextRecordId = 1;
        long lastCreatetime;

        Category category(int id) {
            for (Category c : categories) {
                if (c.id == id) {
                    return c;
                }
            }
            return null;
        }

        Category add(String title, int icon, int type, int weight, int parent) {
            Category c = new Category();
            if (nextCateId == 100000) { // the app's own "add a sub" entry
                nextCateId++;
            }
            c.id = nextCateId++;
            c.title = title;
            c.icon = icon;
            c.type = type;
            c.weight = weight;
            c.parent = parent;
            categories.add(c);
            return c;
        }

        boolean nameTaken(String title, int type, int parent, int except) {
            for (Category c : categories) {
                if (c.id != except && c.type == type && c.parent == parent && c.title.equals(title)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The set a new user starts with: {title, icon, subs...} per type. */
    private static final String[][] DEFAULT_PAY = {
            {"餐饮", "1", "早餐:2", "午餐:3", "晚餐:4"},
            {"交通", "5", "公交:6", "打车:7"},
            {"购物", "8", "日用:9", "服饰:10"},
            {"居住", "11"},
            {"娱乐", "12"},
            {"医疗", "13"},
    };
    private static final String[][] DEFAULT_INCOME = {
            {"工资", "1001"},
            {"奖金", "1002"},
            {"理财", "1003", "利息:1004"},
            {"其他", "1005"},
    };

    static void register(Routes routes) {
        // need_init is read but a user without categories always gets the default set.
        routes.on("getCategoryInfo", req -> {
            User user = req.user();
            Book book = book(req, user);
            if (book.categories.isEmpty()) {
                addDefaults(book, DEFAULT_INCOME, 1);
                addDefaults(book, DEFAULT_PAY, 2);
            }
            user.cateInited = true;
            return list(book);
        });

        routes.on("addCategory", req -> {
            Book book = book(req, req.user());
            JSONObject body = req.bodyObject();
            String title = body.optString("title").trim();
            int type = body.optInt("type");
            int parent = body.optInt("super_cate_id", 0);
            if (title.isEmpty() || (type != 1 && type != 2)) {
                throw new ApiError(1002, "参数错误");
            }
            if (parent != 0) {
                Category p = book.category(parent);
                if (p == null || p.parent != 0 || p.type != type) {
                    throw new ApiError(1002, "参数错误");
                }
            }
            if (book.nameTaken(title, type, parent, 0)) {
                throw new ApiError(6003, "类别名称已存在");
            }
            book.add(title, body.optInt("icon_id"), type, body.optInt("weight"), parent);
            return list(book);
        });

        // Rows not sent keep what they have; each sent row may change title, icon and weight.
        routes.on("editCategory", req -> {
            Book book = book(req, req.user());
            JSONArray rows = req.bodyArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Category c = book.category(row.optInt("cate_id"));
                if (c == null) {
                    throw new ApiError(1002, "参数错误");
                }
                String title = row.optString("title").trim();
                if (!title.isEmpty() && !title.equals(c.title)) {
                    if (book.nameTaken(title, c.type, c.parent, c.id)) {
                        throw new ApiError(6003, "类别名称已存在");
                    }
                }
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Category c = book.category(row.optInt("cate_id"));
                String title = row.optString("title").trim();
                if (!title.isEmpty()) {
                    c.title = title;
                }
                if (row.has("icon_id")) {
                    c.icon = row.optInt("icon_id");
                }
                if (row.has("weight")) {
                    c.weight = row.optInt("weight");
                }
            }
            return list(book);
        });

        // 6006 while it has subs; 6005 while it has records, unless new_cate_id takes them first.
        routes.on("delCategory", req -> {
            Book book = book(req, req.user());
            Category c = book.category((int) req.longParam("cate_id", 0));
            if (c == null) {
                throw new ApiError(1002, "参数错误");
            }
            for (Category sub : book.categories) {
                if (sub.parent == c.id) {
                    throw new ApiError(6006, "存在子类，不可删除分类");
                }
            }
            boolean hasRecords = false;
            for (Record r : book.records) {
                hasRecords |= r.cateId == c.id;
            }
            if (hasRecords) {
                if (req.param("new_cate_id").isEmpty()) {
                    throw new ApiError(6005, "分类下存在记录");
                }
                Category target = book.category((int) req.longParam("new_cate_id", 0));
                if (target == null || target.id == c.id || target.type != c.type) {
                    throw new ApiError(1002, "参数错误");
                }
                for (Record r : book.records) {
                    if (r.cateId == c.id) {
                        r.cateId = target.id;
                    }
                }
            }
            book.categories.remove(c);
            return list(book);
        });

        // action_type 1 adds, 3 edits and 2 deletes the record named by record_id.
        routes.on("recordManage", req -> {
            User user = req.user();
            Book book = book(req, user);
            String action = req.param("action_type");
            if ("1".equals(action) || "3".equals(action)) {
                JSONObject body = req.bodyObject();
                Record r = "1".equals(action) ? new Record() : record(book, req);
                int cateId = body.optInt("cate_id");
                int changeType = body.optInt("change_type");
                long coin = body.optLong("coin");
                String date = body.optString("date");
                Category c = book.category(cateId);
                if (c == null || c.type != changeType || coin <= 0 || !date.matches("\\d{8}")) {
                    throw new ApiError(1002, "参数错误");
                }
                r.cateId = cateId;
                r.changeType = changeType;
                r.coin = coin;
                r.date = date;
                r.notes = body.optString("notes");
                if ("1".equals(action)) {
                    r.id = book.nextRecordId++;
                    r.createtime = Math.max(req.state().now(), book.lastCreatetime + 1);
                    book.lastCreatetime = r.createtime;
                    book.records.add(r);
                }
            } else if ("2".equals(action)) {
                book.records.remove(record(book, req));
            } else {
                throw new ApiError(1002, "参数错误");
            }
            return new JSONObject();
        });

        // One month's records, newest day first and within a day the latest first.
        routes.on("getMonthDetail", req -> {
            Book book = book(req, req.user());
            String month = monthKey(req.param("month"));
            List<Record> records = new ArrayList<>();
            for (Record r : book.records) {
                if (r.date.startsWith(month.substring(0, 6))) {
                    records.add(r);
                }
            }
            records.sort(Comparator.comparing((Record r) -> r.date).thenComparingLong(r -> r.createtime).reversed());
            JSONArray list = new JSONArray();
            for (Record r : records) {
                list.put(new JSONObject().put("record_id", r.id).put("cate_id", r.cateId).put("notes", r.notes)
                        .put("change_type", r.changeType).put("coin", r.coin)
                        .put("record_date", r.date.substring(0, 4) + "-" + r.date.substring(4, 6) + "-" + r.date.substring(6))
                        .put("createtime", r.createtime));
            }
            JSONObject data = new JSONObject().put("list", list);
            Long budget = book.budgets.get(month);
            if (budget != null) {
                data.put("budget", (long) budget);
            }
            return data;
        });

        routes.on("getBudgetInfo", req -> {
            Book book = book(req, req.user());
            JSONObject info = new JSONObject();
            for (Map.Entry<String, Long> e : book.budgets.entrySet()) {
                info.put(e.getKey(), (long) e.getValue());
            }
            return new JSONObject().put("info", info);
        });

        routes.on("setBudgetInfo", req -> {
            Book book = book(req, req.user());
            String month = monthKey(req.param("month"));
            long budget = req.longParam("budget", -1);
            if (budget < 0) {
                throw new ApiError(1002, "参数错误");
            }
            book.budgets.put(month, budget);
            return new JSONObject();
        });
    }

    private static Book book(Req req, User user) {
        return req.state().area(AccountsState.class, AccountsState::new).book(user);
    }

    private static void addDefaults(Book book, String[][] set, int type) {
        for (int i = 0; i < set.length; i++) {
            Category top = book.add(set[i][0], Integer.parseInt(set[i][1]), type, i + 1, 0);
            for (int j = 2; j < set[i].length; j++) {
                String[] sub = set[i][j].split(":");
                book.add(sub[0], Integer.parseInt(sub[1]), type, j - 1, top.id);
            }
        }
    }

    /** The month key yyyyMM01 of a date yyyyMMdd, whatever its day, else errno 1002. */
    private static String monthKey(String month) throws ApiError {
        if (!month.matches("\\d{8}")) {
            throw new ApiError(1002, "参数错误");
        }
        return month.substring(0, 6) + "01";
    }

    private static Record record(Book book, Req req) throws ApiError {
        long id = req.longParam("record_id", 0);
        for (Record r : book.records) {
            if (r.id == id) {
                return r;
            }
        }
        throw new ApiError(1002, "记录不存在");
    }

    /** {"list": the category tree}, top level with its subs under sub_list, by weight. */
    private static JSONObject list(Book book) throws Exception {
        Comparator<Category> byWeight = Comparator.comparingInt((Category c) -> c.weight).thenComparingInt(c -> c.id);
        List<Category> sorted = new ArrayList<>(book.categories);
        sorted.sort(byWeight);
        JSONArray list = new JSONArray();
        for (Category top : sorted) {
            if (top.parent != 0) {
                continue;
            }
            JSONArray subs = new JSONArray();
            for (Category sub : sorted) {
                if (sub.parent == top.id) {
                    subs.put(json(sub));
                }
            }
            list.put(json(top).put("sub_list", subs));
        }
        return new JSONObject().put("list", list);
    }

    private static JSONObject json(Category c) throws Exception {
        return new JSONObject().put("cate_id", c.id).put("title", c.title).put("icon_id", c.icon)
                .put("type", c.type).put("weight", c.weight).put("super_cate_id", c.parent);
    }
}
