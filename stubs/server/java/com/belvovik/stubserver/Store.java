package com.belvovik.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The server's data, in memory: tables of rows (name to value), seeded from the data files
 * (one per area, each an object of table name to rows), and stored files by path.
 */
public class Store {
    static final String[] SEEDS = {"account", "catalogue", "series", "questions", "discover"};

    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int lastId = 1000;

    static Store seeded() throws IOException {
        Store s = new Store();
        for (String seed : SEEDS) {
            try (InputStream in = Store.class.getResourceAsStream("/" + seed + ".json")) {
                if (in == null) {
                    continue;
                }
                Map<String, List<Map<String, Object>>> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
                for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
                    for (Map<String, Object> row : e.getValue()) {
                        s.insert(e.getKey(), row);
                    }
                }
            }
        }
        return s;
    }

    /** The rows of a table (created empty when new); callers lock on it to change it. */
    public synchronized List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<Map<String, Object>> select(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> rows = table(table);
        synchronized (rows) {
            return rows.stream().filter(where).collect(Collectors.toList());
        }
    }

    public Map<String, Object> first(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> hits = select(table, where);
        return hits.isEmpty() ? null : hits.get(0);
    }

    public Map<String, Object> insert(String table, Map<String, Object> row) {
        List<Map<String, Object>> rows = table(table);
        synchronized (rows) {
            rows.add(row);
        }
        return row;
    }

    public int delete(String table, Predicate<Map<String, Object>> where) {
        List<Map<String, Object>> rows = table(table);
        synchronized (rows) {
            int before = rows.size();
            rows.removeIf(where);
            return before - rows.size();
        }
    }

    /** A new id, unique across the store. */
    public synchronized int nextId() {
        return ++lastId;
    }

    /** Keeps an uploaded file; it is served at BASE_PATH + path. */
    public void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** An uploaded file, else a file shipped in stubs/server/data/files. */
    public byte[] file(String path) throws IOException {
        byte[] f = files.get(path);
        if (f != null) {
            return f;
        }
        // The shipped files are served under their folder's name: files/placeholder.png, docs/....
        if (!path.startsWith("files/") && !path.startsWith("docs/")) {
            return null;
        }
        try (InputStream in = Store.class.getResourceAsStream("/" + path)) {
            return in == null ? null : StubServer.readAll(in);
        }
    }

    /** One page of rows: currentPage is 0-based; past the end, an empty page. */
    public static <T> List<T> page(List<T> rows, int currentPage, int pageSize) {
        int from = Math.max(0, currentPage) * pageSize;
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }

    /** The page a request asks for (currentPage, pageSize), of defaultSize rows when it names none. */
    public static <T> List<T> page(List<T> rows, Request req, int defaultSize) {
        return page(rows, req.num("currentPage", 0), req.num("pageSize", defaultSize));
    }

    /** Whether two ids are the same, whether they came as numbers or strings. */
    public static boolean same(Object a, Object b) {
        return a != null && b != null && id(a).equals(id(b));
    }

    /** A row's value as text, "" when it is missing. */
    public static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? "" : id(v);
    }

    /** A value as a number, 0 when it is not one. */
    public static double num(Object v) {
        try {
            return Double.parseDouble(String.valueOf(v));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Text of a value, for comparing ids that came as numbers or strings. */
    public static String id(Object v) {
        return String.valueOf(v);
    }
}
