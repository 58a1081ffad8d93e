/*
 * Stand-in for the sales server (can't be had here): a small working server for the app's
 * endpoints under /admin/index.php/Salesmans/<name>, as described in /work/shared/API.md.
 * The app posts application/x-www-form-urlencoded forms (UTF-8); every answer is JSON
 * {"errno":0,"message":"…",…}, errno 1 with a Chinese message for a refused request.
 * State lives in memory, loaded at start from the class-path seed "/sales-seed.json"; the seed's
 * dates are day offsets from today, so the day/week/month windows always hold data. Every answer
 * is computed from that state and the form: no canned answers.
 * Lists are 10 rows a page from page 1. Periods (type): 1 today, 2 this week (Monday..today),
 * 3 this month. Tests can use call(name, form) to read the state through the contract.
 */
package com.dradetro.sale.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class SalesServer {

    private static final String PREFIX = "/admin/index.php/Salesmans/";
    private static final int PAGE_SIZE = 10;
    private static final String TYPES = "ABCDEFGH";
    private static final String[] TASKS = {"注册", "活跃", "复活", "下单"};
    private static final int REVIVAL_GAP_DAYS = 30;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- the state: seed shapes filled by Gson; day offsets become dates in load() ----

    static class Seed {
        List<City> cities; List<Group> groups; List<Salesman> salesmen; List<Category> categories;
        List<Goods> goods; List<Driver> drivers; List<Client> clients; List<Order> orders;
        List<Visit> visits; List<Favorite> favorites;
    }
    static class City { String id, name; }
    static class Group { String id, name, cityId; }
    static class Salesman { String id, name, phone, password, groupId, cityId; Map<String, Integer> targets; }
    static class Category { String id, name, color; }
    static class Goods { String sn, name, guige, cate; BigDecimal price; }
    static class Driver { String name, phone; }
    static class Client {
        String id, shopName, phone, type, area, address, salesman; // salesman null = in the selective pool
        int reg; int[] logins; Integer pool;
        transient LocalDate regDate, poolDate, lastLogin;
        transient List<Order> orders = new ArrayList<>(); // oldest first
    }
    static class Order {
        String client, time, pay, remark; int day, driver; List<String[]> items;
        transient String no; transient LocalDateTime at; transient BigDecimal total;
        LocalDate date() { return at.toLocalDate(); }
    }
    static class Visit { String salesman, client; int day, visit, ok; transient LocalDate date; }
    static class Favorite { String salesman, content, time; int day; transient LocalDateTime at; }

    /** A refused request: answered with errno 1 and this message. */
    static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refused(String message) { super(message); }
    }

    private final Seed db;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Client> clients = new LinkedHashMap<>();
    private HttpServer http;

    SalesServer() {
        db = load();
        db.goods.forEach(g -> goods.put(g.sn, g));
        db.clients.forEach(c -> clients.put(c.id, c));
        LocalDate today = LocalDate.now();
        for (Client c : db.clients) {
            c.regDate = today.plusDays(c.reg);
            c.poolDate = c.salesman == null ? today.plusDays(c.pool == null ? 0 : c.pool) : null;
            for (int d : c.logins == null ? new int[0] : c.logins) {
                LocalDate login = today.plusDays(d);
                if (c.lastLogin == null || login.isAfter(c.lastLogin)) c.lastLogin = login;
            }
        }
        db.orders.sort(Comparator.comparingInt((Order o) -> o.day).thenComparing(o -> o.time));
        for (int i = 0; i < db.orders.size(); i++) {
            Order o = db.orders.get(i);
            o.at = LocalDateTime.of(today.plusDays(o.day), LocalTime.parse(o.time));
            o.no = "DD" + o.at.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", i + 1);
            o.total = BigDecimal.ZERO;
            for (String[] line : o.items) o.total = o.total.add(subtotal(line));
            client(o.client).orders.add(o);
        }
        db.visits.forEach(v -> v.date = today.plusDays(v.day));
        db.favorites.forEach(f -> f.at = LocalDateTime.of(today.plusDays(f.day), LocalTime.parse(f.time)));
    }

    private static Seed load() {
        try (InputStream in = SalesServer.class.getResourceAsStream("/sales-seed.json")) {
            if (in == null) throw new IllegalStateException("sales-seed.json is not on the class path");
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- public API ----

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static SalesServer start(int port) {
        SalesServer s = new SalesServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext(PREFIX, s::handle);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        SalesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getUrl());
    }

    /** The JSON answer of endpoint name to the form (the HTTP handler uses it too). */
    public synchronized String call(String name, Map<String, String> form) {
        Map<String, String> f = form == null ? Map.of() : form;
        JsonObject out;
        try {
            switch (name) {
                case "login": out = login(f); break;
                case "Census": out = census(f); break;
                case "myClient": out = myClient(f); break;
                case "areaCode": out = areaCode(f); break;
                case "selectiveClient": out = selectiveClient(f); break;
                case "clientDetail": out = clientDetail(f); break;
                case "claim": out = claim(f); break;
                case "abandon": out = abandon(f); break;
                case "clientVisitList": out = clientVisitList(f); break;
                case "clientVisit": out = clientVisit(f); break;
                case "clientTypeRatio": out = clientTypeRatio(f); break;
                case "cateTypeRation": out = cateTypeRation(f); break;
                case "myTeam": out = myTeam(f); break;
                case "myFavorite": out = myFavorite(f); break;
                case "iWantToUpload": out = iWantToUpload(f); break;
                default: throw new Refused("接口不存在");
            }
        } catch (Refused e) {
            out = answer(1, e.getMessage());
        }
        return GSON.toJson(out);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            reply(ex, 200, call(name, form));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, GSON.toJson(answer(1, "服务器内部错误")));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> form) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // ---- endpoints ----

    private JsonObject login(Map<String, String> f) {
        Salesman s = db.salesmen.stream().filter(m -> m.phone.equals(p(f, "phone"))).findFirst().orElse(null);
        if (s == null || !s.password.equals(p(f, "password"))) throw new Refused("账号或密码错误");
        return with(answer(0, "登录成功"), "data", obj("id", s.id, "name", s.name));
    }

    private JsonObject census(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        LocalDate start = periodStart("3");
        List<Client> mine = clientsOf(s.id);
        Figures fig = figures(mine, start);
        long active = mine.stream().filter(c -> in(c.lastLogin, start)).count();
        long[] facts = {fig.registered, active, fig.revived, fig.orders};
        JsonArray rows = new JsonArray();
        for (int i = 0; i < TASKS.length; i++) {
            int target = s.targets.getOrDefault(TASKS[i], 0);
            rows.add(obj("jobName", TASKS[i], "targetNum", String.valueOf(target), "factNum", String.valueOf(facts[i]),
                    "percent", (target == 0 ? 0 : Math.round(facts[i] * 100.0 / target)) + "%"));
        }
        return with(answer(0, "请求成功"), "Zregister", String.valueOf(fig.registered), "ZactiveUser", String.valueOf(active),
                "Zresurrection", String.valueOf(fig.revived), "data", rows);
    }

    private JsonObject myClient(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        String os = p(f, "order_create_time_start"), oe = p(f, "order_create_time_end");
        String ls = p(f, "login_time_start"), le = p(f, "login_time_end");
        String area = p(f, "area_code"), type = p(f, "userTypes"), shop = p(f, "shop_name");
        List<Client> list = clientsOf(s.id).stream()
                .filter(c -> os.isEmpty() && oe.isEmpty() || within(lastOrderDate(c), os, oe))
                .filter(c -> ls.isEmpty() && le.isEmpty() || within(c.lastLogin, ls, le))
                .filter(c -> area.isEmpty() || area.equals(c.area))
                .filter(c -> type.isEmpty() || type.equalsIgnoreCase(c.type))
                .filter(c -> shop.isEmpty() || c.shopName.contains(shop))
                .collect(Collectors.toList());
        // order_num_sort first, then order_end_time; ties keep the natural (seed) order
        Comparator<Client> order = (a, b) -> 0;
        order = then(order, p(f, "order_num_sort"), c -> (long) c.orders.size());
        order = then(order, p(f, "order_end_time"), this::daysSinceLastOrder);
        list.sort(order);
        List<JsonObject> rows = new ArrayList<>();
        for (Client c : list)
            rows.add(obj("userId", c.id, "shopName", c.shopName, "userPhone", c.phone, "orderNum", String.valueOf(c.orders.size()),
                    "createTime", day(lastOrderDate(c)), "endOrderTime", daysSinceLastOrder(c) + "天",
                    "loginTime", day(c.lastLogin), "areaCode", c.area, "userTypes", c.type));
        return page(rows, f);
    }

    private JsonObject areaCode(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        JsonArray codes = new JsonArray();
        new TreeSet<>(clientsOf(s.id).stream().map(c -> c.area).collect(Collectors.toList())).forEach(codes::add);
        return with(answer(0, codes.isEmpty() ? "暂无数据" : "请求成功"), "areaCode", codes);
    }

    private JsonObject selectiveClient(Map<String, String> f) {
        salesman(p(f, "id"));
        String search = p(f, "search");
        List<JsonObject> rows = new ArrayList<>();
        for (Client c : clients.values()) {
            if (c.salesman != null) continue;
            if (!search.isEmpty() && !c.shopName.contains(search) && !c.phone.contains(search)) continue;
            rows.add(obj("userId", c.id, "shopName", c.shopName, "userPhone", c.phone,
                    "unum", String.valueOf(c.logins == null ? 0 : c.logins.length), "createTime", day(lastOrderDate(c)),
                    "lastTime", day(c.poolDate), "areaCode", c.area));
        }
        return page(rows, f);
    }

    private JsonObject clientDetail(Map<String, String> f) {
        Client c = client(p(f, "user_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = c.orders.size() - 1; i >= 0; i--) { // newest first
            Order o = c.orders.get(i);
            Driver d = db.drivers.get(o.driver);
            JsonArray lines = new JsonArray();
            for (String[] line : o.items) {
                Goods g = goods.get(line[0]);
                lines.add(obj("goodsSn", g.sn, "goodsName", g.name, "guige", g.guige, "goodsPrice", money(g.price),
                        "goodsNum", line[1], "subtotal", money(subtotal(line))));
            }
            rows.add(obj("orderNo", o.no, "createTime", o.at.format(SECOND), "realTotalMoney", money(o.total),
                    "orderRemarks", o.remark == null ? "" : o.remark, "payType", o.pay == null ? "货到付款" : o.pay,
                    "userAddress", c.address, "chauName", d.name, "chauPhone", d.phone, "isOpen", 1, "goods", lines));
        }
        return page(rows, f);
    }

    private JsonObject claim(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        Client c = client(p(f, "client_id"));
        if (c.salesman != null) throw new Refused("该客户已被认领");
        c.salesman = s.id;
        c.poolDate = null;
        return answer(0, "认领成功");
    }

    private JsonObject abandon(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        Client c = client(p(f, "client_id"));
        if (!s.id.equals(c.salesman)) throw new Refused("该客户不是您的客户");
        c.salesman = null;
        c.poolDate = LocalDate.now();
        return answer(0, "放弃成功");
    }

    private JsonObject clientVisitList(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        LocalDate start = periodStart(p(f, "type"));
        int ok = 0, noOk = 0;
        for (Visit v : db.visits) {
            if (!v.salesman.equals(s.id) || !in(v.date, start) || v.visit != 1) continue;
            if (v.ok == 1) ok++; else noOk++;
        }
        LocalDate today = LocalDate.now();
        List<JsonObject> rows = new ArrayList<>();
        for (Client c : clientsOf(s.id)) {
            Visit v = visit(s.id, c.id, false);
            rows.add(obj("userId", c.id, "shopName", c.shopName,
                    "isOrder", c.orders.stream().anyMatch(o -> o.date().equals(today)) ? 1 : 0,
                    "isVisit", v == null ? 0 : v.visit, "isOk", v == null ? 0 : v.ok));
        }
        return with(page(rows, f), "isOk", ok, "noOk", noOk);
    }

    private JsonObject clientVisit(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        Client c = client(p(f, "user_id"));
        if (!s.id.equals(c.salesman)) throw new Refused("该客户不是您的客户");
        String type = p(f, "type");
        if (!List.of("1", "2", "3", "4").contains(type)) throw new Refused("参数错误");
        Visit v = visit(s.id, c.id, true);
        if (type.equals("3") && v.visit != 1) throw new Refused("请先拜访该客户");
        switch (type) {
            case "1": v.visit = 1; break;
            case "2": v.visit = 0; break;
            case "3": v.ok = 1; break;
            default: v.ok = 0;
        }
        return with(answer(0, "操作成功"), "isVisit", v.visit, "isOk", v.ok);
    }

    private JsonObject clientTypeRatio(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        List<Client> mine = clientsOf(s.id);
        JsonArray rows = new JsonArray();
        for (char t : TYPES.toCharArray()) {
            long n = mine.stream().filter(c -> c.type.equals(String.valueOf(t))).count();
            if (n > 0) rows.add(obj("userTypes", String.valueOf(t), "num", n));
        }
        return with(answer(0, rows.isEmpty() ? "暂无数据" : "请求成功"), "zNum", mine.size(), "data", rows);
    }

    private JsonObject cateTypeRation(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        LocalDate start = periodStart(p(f, "type"));
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        db.categories.forEach(cat -> sums.put(cat.id, BigDecimal.ZERO));
        for (Client c : clientsOf(s.id))
            for (Order o : c.orders)
                if (in(o.date(), start))
                    for (String[] line : o.items) sums.merge(goods.get(line[0]).cate, subtotal(line), BigDecimal::add);
        JsonArray rows = new JsonArray();
        for (Category cat : db.categories) {
            BigDecimal sum = sums.get(cat.id);
            if (sum.signum() != 0) rows.add(obj("name", cat.name, "money", sum.setScale(2, RoundingMode.HALF_UP), "color", cat.color));
        }
        return with(answer(0, rows.isEmpty() ? "暂无数据" : "请求成功"), "data", rows);
    }

    private JsonObject myTeam(Map<String, String> f) {
        Salesman me = salesman(p(f, "userId"));
        LocalDate start = periodStart(p(f, "type"));
        List<Salesman> city = db.salesmen.stream().filter(m -> Objects.equals(m.cityId, me.cityId)).collect(Collectors.toList());
        Map<String, List<Salesman>> units = new LinkedHashMap<>(); // row name -> its members
        switch (p(f, "types")) {
            case "2":
                for (Group g : db.groups)
                    if (Objects.equals(g.cityId, me.cityId))
                        units.put(g.name, city.stream().filter(m -> g.id.equals(m.groupId)).collect(Collectors.toList()));
                break;
            case "3":
                String cityName = db.cities.stream().filter(c -> c.id.equals(me.cityId)).map(c -> c.name).findFirst().orElse("全市");
                units.put(cityName, city);
                break;
            default:
                city.forEach(m -> units.put(m.name, List.of(m)));
        }
        List<String> names = new ArrayList<>();
        List<Figures> figs = new ArrayList<>();
        units.forEach((name, members) -> {
            names.add(name);
            figs.add(figures(members.stream().flatMap(m -> clientsOf(m.id).stream()).collect(Collectors.toList()), start));
        });
        List<Integer> idx = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) idx.add(i);
        String paixu = p(f, "paixu");
        if (List.of("1", "2", "3", "4", "5").contains(paixu)) // that figure high to low, ties keep the natural order
            idx.sort(Comparator.comparing((Integer i) -> figs.get(i).key(paixu)).reversed());
        JsonArray rows = new JsonArray();
        for (int i : idx) {
            Figures fig = figs.get(i);
            rows.add(obj("name", names.get(i), "registerNum", String.valueOf(fig.registered),
                    "anewOrder", String.valueOf(fig.firstOrders), "orderNum", String.valueOf(fig.orders),
                    "resurrection", String.valueOf(fig.revived), "userPrices", money(fig.sales)));
        }
        return with(answer(0, rows.isEmpty() ? "暂无数据" : "请求成功"), "data", rows);
    }

    private JsonObject myFavorite(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        List<Favorite> mine = db.favorites.stream().filter(x -> x.salesman.equals(s.id)).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) // uploads are appended: within a minute the latest comes first
            rows.add(obj("content", mine.get(i).content, "createTime", mine.get(i).at.format(MINUTE)));
        rows.sort(Comparator.comparing((JsonObject r) -> r.get("createTime").getAsString()).reversed());
        return page(rows, f);
    }

    private JsonObject iWantToUpload(Map<String, String> f) {
        Salesman s = salesman(p(f, "id"));
        String content = p(f, "content");
        if (content.isEmpty()) throw new Refused("上传内容不能为空");
        Favorite fav = new Favorite();
        fav.salesman = s.id;
        fav.content = content;
        fav.at = LocalDateTime.now().withSecond(0).withNano(0);
        db.favorites.add(fav);
        return answer(0, "上传成功");
    }

    // ---- figures over a set of clients in a period (Census, myTeam) ----

    static class Figures {
        long registered, firstOrders, orders, revived;
        BigDecimal sales = BigDecimal.ZERO;

        /** paixu 1 registerNum, 2 anewOrder, 3 orderNum, 4 userPrices, 5 resurrection. */
        BigDecimal key(String paixu) {
            switch (paixu) {
                case "1": return BigDecimal.valueOf(registered);
                case "2": return BigDecimal.valueOf(firstOrders);
                case "3": return BigDecimal.valueOf(orders);
                case "4": return sales;
                default: return BigDecimal.valueOf(revived);
            }
        }
    }

    /** Registered clients, first orders, orders, revived clients (an order after 30+ days without one) and sales. */
    private Figures figures(List<Client> list, LocalDate start) {
        Figures fig = new Figures();
        for (Client c : list) {
            if (in(c.regDate, start)) fig.registered++;
            boolean revived = false;
            for (int i = 0; i < c.orders.size(); i++) {
                Order o = c.orders.get(i);
                if (!in(o.date(), start)) continue;
                fig.orders++;
                fig.sales = fig.sales.add(o.total);
                if (i == 0) fig.firstOrders++;
                else if (ChronoUnit.DAYS.between(c.orders.get(i - 1).date(), o.date()) >= REVIVAL_GAP_DAYS) revived = true;
            }
            if (revived) fig.revived++;
        }
        return fig;
    }

    // ---- helpers ----

    private static JsonObject answer(int errno, String message) {
        return obj("errno", errno, "message", message);
    }

    /** A JSON object of key, value pairs: a Number stays a JSON number, a JsonElement is nested, anything else is a string. */
    private static JsonObject obj(Object... keyValues) {
        return with(new JsonObject(), keyValues);
    }

    private static JsonObject with(JsonObject o, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object v = keyValues[i + 1];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else o.addProperty(key, String.valueOf(v));
        }
        return o;
    }

    /** Page "page" (from 1, 10 rows) of rows; an empty page is errno 0 with data [] and "暂无数据". */
    private static JsonObject page(List<JsonObject> rows, Map<String, String> f) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p(f, "page")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        JsonArray data = new JsonArray();
        long from = (long) (page - 1) * PAGE_SIZE;
        for (long i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) data.add(rows.get((int) i));
        return with(answer(0, data.isEmpty() ? "暂无数据" : "请求成功"), "data", data);
    }

    private static String p(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    private Salesman salesman(String id) {
        return db.salesmen.stream().filter(m -> m.id.equals(id)).findFirst().orElseThrow(() -> new Refused("业务员不存在"));
    }

    private Client client(String id) {
        Client c = clients.get(id);
        if (c == null) throw new Refused("客户不存在");
        return c;
    }

    private List<Client> clientsOf(String salesmanId) {
        return clients.values().stream().filter(c -> salesmanId.equals(c.salesman)).collect(Collectors.toList());
    }

    /** Today's visit record of the salesman for the client; created when create is set. */
    private Visit visit(String salesmanId, String clientId, boolean create) {
        LocalDate today = LocalDate.now();
        for (Visit v : db.visits)
            if (v.salesman.equals(salesmanId) && v.client.equals(clientId) && v.date.equals(today)) return v;
        if (!create) return null;
        Visit v = new Visit();
        v.salesman = salesmanId;
        v.client = clientId;
        v.date = today;
        db.visits.add(v);
        return v;
    }

    /** First day of the period: 1 today, 2 this week (Monday), 3 this month; anything else = today. */
    private static LocalDate periodStart(String type) {
        LocalDate today = LocalDate.now();
        switch (type) {
            case "2": return today.with(DayOfWeek.MONDAY);
            case "3": return today.withDayOfMonth(1);
            default: return today;
        }
    }

    private static boolean in(LocalDate d, LocalDate start) {
        return d != null && !d.isBefore(start) && !d.isAfter(LocalDate.now());
    }

    /** d within the inclusive range from..to (yyyy-MM-dd; an empty end is open). */
    private static boolean within(LocalDate d, String from, String to) {
        return d != null && (from.isEmpty() || !d.isBefore(date(from))) && (to.isEmpty() || !d.isAfter(date(to)));
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, DAY);
        } catch (RuntimeException e) {
            throw new Refused("日期格式错误");
        }
    }

    private static LocalDate lastOrderDate(Client c) {
        return c.orders.isEmpty() ? null : c.orders.get(c.orders.size() - 1).date();
    }

    /** Days since the last order (since registration for a client who never ordered). */
    private long daysSinceLastOrder(Client c) {
        LocalDate last = lastOrderDate(c);
        return ChronoUnit.DAYS.between(last == null ? c.regDate : last, LocalDate.now());
    }

    private static Comparator<Client> then(Comparator<Client> cmp, String dir, java.util.function.Function<Client, Long> key) {
        if (dir.equalsIgnoreCase("asc")) return cmp.thenComparing(key);
        if (dir.equalsIgnoreCase("desc")) return cmp.thenComparing(key, Comparator.reverseOrder());
        return cmp;
    }

    private BigDecimal subtotal(String[] line) {
        return goods.get(line[0]).price.multiply(new BigDecimal(line[1]));
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String day(LocalDate d) {
        return d == null ? "" : d.format(DAY);
    }
}
