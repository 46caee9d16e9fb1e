// Stand-in for the municipality's API server, for development and tests only: the state and JSON answers
// behind StubServer (users and tokens, contents of data.json, comments, likes, polls, budget votes, coupons,
// leads, reports, verifications, push ids and view counts). State lives in memory until StubServer.reset().
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public final class Api {
    /** Content arrays of modules and categories, in the order the app stores them. */
    private static final String[] CONTENTS = {"cats", "people", "places", "news", "events", "texts", "files", "companies",
            "obits", "polls", "budgets", "reports", "couponsCategories", "radio", "offers", "verifications"};
    /** Array name and the type tag the app uses for comments, likes and views. */
    private static final String[] TAGS = {"news", "NEWS", "events", "EVENT", "texts", "TEXT", "files", "FILE", "people", "PERSON",
            "places", "PLACE", "companies", "COMPANY", "polls", "POLL", "reports", "REPORT", "radio", "RADIO", "obits", "OBIT",
            "projects", "BUDGETPROJECT", "offers", "OFFER", "coupons", "COUPON"};
    private static final String[] PROFILE = {"username", "name", "surname", "email", "phone", "pesel", "city", "district", "birth", "sex"};
    private static final Set<String> HIDDEN = Set.of("pin", "songs");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String base;
    private final JsonObject data;
    private final Map<String, String> tagOf = new HashMap<>();
    private final Map<String, String> arrayOf = new HashMap<>();
    private long nextId = 100000;

    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** "TYPE:id:userId" (COMMENT for comments) to true for a like, false for a dislike. */
    public final Map<String, Boolean> votes = new HashMap<>();
    public final Map<Long, Set<Long>> commentReports = new HashMap<>();
    /** poll id to user id to the answers sent. */
    public final Map<Long, Map<Long, JsonArray>> pollAnswers = new HashMap<>();
    /** "userId:budgetId:projectId". */
    public final Set<String> budgetVotes = new HashSet<>();
    /** "couponId:userId". */
    public final Set<String> redeemed = new HashSet<>();
    public final List<Map<String, String>> leads = new ArrayList<>();
    public final Map<Long, Integer> offerViews = new HashMap<>();
    /** user id to "system:push id". */
    public final Map<Long, String> pushIds = new HashMap<>();
    /** "deviceId|TYPE|id" seen, and "TYPE:id" to the number of views (CATEGORY for view_category). */
    public final Set<String> views = new HashSet<>();
    public final Map<String, Integer> viewCounts = new HashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** e-mail to the new password a reset would have sent. */
    public final Map<String, String> outbox = new HashMap<>();

    Api(String base, JsonObject data) {
        this.base = base;
        this.data = data;
        for (int i = 0; i < TAGS.length; i += 2) {
            tagOf.put(TAGS[i], TAGS[i + 1]);
            arrayOf.put(TAGS[i + 1], TAGS[i]);
        }
        for (JsonObject company : all("companies")) {
            for (String key : new String[]{"offers", "coupons"}) {
                for (JsonElement e : array(company, key)) {
                    JsonObject o = e.getAsJsonObject();
                    o.add("companyId", company.get("id"));
                    o.add("companyName", company.get("name"));
                    o.add("companyAddr", company.get("addr"));
                    if (key.equals("offers")) o.add("companyLogo", company.get("logo"));
                }
            }
        }
        for (JsonObject budget : all("budgets")) {
            for (JsonElement e : array(budget, "projects")) e.getAsJsonObject().add("budgetId", budget.get("id"));
        }
    }

    synchronized JsonObject handle(String path, Map<String, String> p, Map<String, byte[]> files) {
        JsonObject user = tokens.get(p.get("token"));
        switch (path) {
            case "unit/get":
                return lng(p.get("id")) != 47 ? error("Nie znaleziono gminy") : ok("data", data.get("unit"));
            case "modules/get":
                return lng(p.get("unit_id")) != 47 ? error("Nie znaleziono gminy") : modules(p.getOrDefault("device_id", ""), user);
            case "contents/get":
                return contents(p, user);
            case "rss/get": {
                JsonObject category = find("cats", lng(p.get("cat_id")));
                return category == null || !category.has("rssnews") ? error("Nie znaleziono kategorii") : ok("rssnews", category.get("rssnews"));
            }
            case "radio/song_info":
                return songInfo(lng(p.get("radio")));
            case "user/register":
                return register(p);
            case "user/sign_in":
                return signIn(p);
            case "user/password_reset":
                return resetPassword(p.get("email"));
            case "stats/view":
                return view(p.getOrDefault("device_id", ""), p.get("type"), lng(p.get("id")));
            case "offers/view":
            case "offers/lead":
                return offer(path, p, user);
            case "polls/results":
                return pollResults(lng(p.get("poll_id")));
            case "comments/get":
                return comments(p, lng(p.get("id")));
            default:
                if (!path.matches("user/(get|update|delete)|fcm/register|comments/.*|content/like|polls/.*|budget/.*"
                        + "|coupons/use|reports/create|verifications/.*")) return null;
                return user == null ? error("Sesja wygasła. Zaloguj się ponownie.") : signedIn(path, p, files, user);
        }
    }

    private JsonObject signedIn(String path, Map<String, String> p, Map<String, byte[]> files, JsonObject user) {
        long id = lng(p.get("id"));
        switch (path) {
            case "user/get":
                return profile(user);
            case "user/update":
                return update(user, p);
            case "user/delete":
                data.getAsJsonArray("users").remove(user);
                tokens.values().removeIf(u -> u == user);
                return ok();
            case "fcm/register":
                pushIds.put(id(user), p.get("system") + ":" + p.get("fcm_id"));
                return ok();
            case "comments/add":
                return addComment(user, p, id);
            case "comments/like":
            case "comments/report":
            case "comments/remove":
                return comment(path, user, id, "true".equals(p.get("like")));
            case "content/like": {
                JsonObject object = arrayOf.containsKey(p.get("type")) ? find(arrayOf.get(p.get("type")), id) : null;
                if (object == null) return error("Nie znaleziono treści");
                vote(object, p.get("type") + ":" + id + ":" + id(user), "true".equals(p.get("like")));
                JsonObject reply = ok();
                reply.add("likes", object.get("likes"));
                reply.add("dislikes", object.get("dislikes"));
                return reply;
            }
            case "polls/answer":
                return answerPoll(user, lng(p.get("poll_id")), p.get("answers"));
            case "polls/completed": {
                JsonArray ids = new JsonArray();
                pollAnswers.forEach((poll, answers) -> {
                    if (answers.containsKey(id(user))) ids.add(poll);
                });
                return ok("data", ids);
            }
            case "budget/vote":
                return voteBudget(user, lng(p.get("budget_id")), lng(p.get("project_id")));
            case "budget/voted": {
                JsonArray ids = new JsonArray();
                for (String vote : budgetVotes) {
                    String[] parts = vote.split(":");
                    if (lng(parts[0]) == id(user)) ids.add(lng(parts[2]));
                }
                return ok("data", ids);
            }
            case "coupons/use":
                return useCoupon(user, id, p.get("pin"));
            case "reports/create":
                return createReport(user, p, files.get("Filedata"));
            case "verifications/add":
            case "verifications/renew":
                return verification(path.endsWith("renew"), user, p, files.get("Filedata"));
            default:
                return null;
        }
    }

    String page(String name) {
        JsonObject unit = data.getAsJsonObject("unit");
        return "<!DOCTYPE html><html lang=\"pl\"><head><meta charset=\"utf-8\"><title>" + str(unit, "name") + "</title></head><body>"
                + str(unit, name.equals("terms") ? "rules" : "privacy") + "</body></html>";
    }

    // ---- contents -------------------------------------------------------------------------------------

    private JsonObject modules(String device, JsonObject user) {
        JsonArray modules = new JsonArray();
        JsonArray counters = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("modules")) {
            int[] count = new int[2];
            count(e.getAsJsonObject(), device, user, count);
            JsonObject module = strip(e, true);
            module.addProperty("items", count[0]);
            modules.add(module);
            counters.add(counter(id(e), count[1]));
        }
        JsonObject reply = ok("modules", modules);
        reply.add("counters", counters);
        return reply;
    }

    /** Contents of a module or category; with ts != 0 it is the app's view_category call instead. */
    private JsonObject contents(Map<String, String> p, JsonObject user) {
        String device = p.getOrDefault("device_id", "");
        long categoryId = lng(p.get("cat_id"));
        if (lng(p.get("ts")) != 0) return view(device, "CATEGORY", categoryId);
        JsonObject node = categoryId > 0 ? find("cats", categoryId) : find("modules", lng(p.get("module_id")));
        if (node == null) return error("Nie znaleziono treści");
        JsonObject reply = listing(node, user);
        JsonArray counters = new JsonArray();
        JsonArray companyCounters = new JsonArray();
        for (JsonElement e : array(reply, "cats")) {
            int[] count = new int[2];
            count(find("cats", id(e)), device, user, count);
            counters.add(counter(id(e), count[0] - count[1]));
        }
        for (JsonElement e : array(reply, "couponsCategories")) {
            int[] count = new int[2];
            countCoupons(e, device, count);
            counters.add(counter(id(e), count[0] - count[1]));
        }
        for (JsonElement e : array(reply, "companies")) {
            JsonObject c = counter(id(e), 0);
            c.remove("items");
            c.addProperty("couponsDisplayAppValue", array(e.getAsJsonObject(), "coupons").size());
            c.addProperty("docsDisplayAppValue", array(e.getAsJsonObject(), "docs").size());
            c.addProperty("offersDisplayAppValue", array(e.getAsJsonObject(), "offers").size());
            companyCounters.add(c);
        }
        reply.addProperty("error", false);
        reply.addProperty("ts", now());
        reply.add("counters", counters);
        reply.add("companyCounters", companyCounters);
        return reply;
    }

    /** The content arrays of a node as sent: offers of every company, the user's own verifications, coupons not yet redeemed. */
    private JsonObject listing(JsonObject node, JsonObject user) {
        JsonObject reply = new JsonObject();
        String type = str(node, "childrenType");
        if ("offers".equals(type)) {
            JsonArray offers = new JsonArray();
            for (JsonObject offer : all("offers")) offers.add(strip(offer, false));
            reply.add("offers", offers);
        } else if ("verifications".equals(type)) {
            reply.add("verifications", user == null ? new JsonArray() : user.getAsJsonArray("verifications").deepCopy());
        }
        for (String key : CONTENTS) {
            if (!node.has(key) || !node.get(key).isJsonArray()) continue;
            JsonArray items = new JsonArray();
            for (JsonElement e : node.getAsJsonArray(key)) {
                JsonObject item = strip(e, key.equals("cats"));
                if (key.equals("couponsCategories")) {
                    List<JsonObject> coupons = all("coupons");
                    coupons.removeIf(c -> lng(str(c, "catId")) != id(e));
                    item.add("coupons", available(coupons, user));
                } else if (key.equals("companies")) {
                    List<JsonObject> coupons = new ArrayList<>();
                    for (JsonElement c : array(item, "coupons")) coupons.add(c.getAsJsonObject());
                    item.add("coupons", available(coupons, user));
                }
                items.add(item);
            }
            reply.add(key, items);
        }
        return reply;
    }

    private JsonArray available(List<JsonObject> coupons, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject coupon : coupons) {
            if (user == null || !redeemed.contains(id(coupon) + ":" + id(user))) out.add(coupon.deepCopy());
        }
        return out;
    }

    /** Adds to count[0] the items under a node and to count[1] those this device has viewed. */
    private void count(JsonObject node, String device, JsonObject user, int[] count) {
        JsonObject listing = listing(node, user);
        for (String key : listing.keySet()) {
            for (JsonElement e : listing.getAsJsonArray(key)) {
                if (key.equals("cats")) count(find("cats", id(e)), device, user, count);
                else if (key.equals("couponsCategories")) countCoupons(e, device, count);
                else if (tagOf.containsKey(key) && !key.equals("obits")) seen(device, tagOf.get(key), id(e), count);
            }
        }
    }

    private void countCoupons(JsonElement category, String device, int[] count) {
        for (JsonElement coupon : category.getAsJsonObject().getAsJsonArray("coupons")) seen(device, "COUPON", id(coupon), count);
    }

    private void seen(String device, String tag, long id, int[] count) {
        count[0]++;
        if (views.contains(device + "|" + tag + "|" + id)) count[1]++;
    }

    private JsonObject view(String device, String type, long id) {
        if (type == null) return error("Brak typu");
        views.add(device + "|" + type + "|" + id);
        viewCounts.merge(type + ":" + id, 1, Integer::sum);
        return ok();
    }

    private JsonObject songInfo(long stationId) {
        for (JsonObject radio : all("radio")) {
            if (lng(str(radio, "stationId")) != stationId || !radio.has("songs")) continue;
            JsonArray songs = radio.getAsJsonArray("songs");
            long slot = now() / 30;
            JsonObject song = songs.get((int) (slot % songs.size())).getAsJsonObject().deepCopy();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            song.addProperty("end_at", format.format(new Date((slot + 1) * 30 * 1000)));
            return song;
        }
        return null;
    }

    // ---- users ----------------------------------------------------------------------------------------

    private JsonObject register(Map<String, String> p) {
        if (blank(p.get("email")) || blank(p.get("password"))) return error("Podaj adres e-mail i hasło");
        if (userByEmail(p.get("email")) != null) return error("Konto z tym adresem e-mail już istnieje");
        JsonObject user = new JsonObject();
        user.addProperty("id", nextId++);
        user.addProperty("password", p.get("password"));
        user.add("verifications", new JsonArray());
        setProfile(user, p);
        data.getAsJsonArray("users").add(user);
        return ok();
    }

    private JsonObject signIn(Map<String, String> p) {
        JsonObject user = userByEmail(p.get("email"));
        if (user == null || !str(user, "password").equals(p.get("password"))) return error("Nieprawidłowy adres e-mail lub hasło");
        String token = HexFormat.of().formatHex(bytes(16));
        tokens.put(token, user);
        JsonObject reply = profile(user);
        reply.addProperty("token", token);
        reply.addProperty("userId", id(user));
        return reply;
    }

    private JsonObject resetPassword(String email) {
        JsonObject user = userByEmail(email);
        if (user == null) return error("Nie znaleziono konta z tym adresem e-mail");
        String password = HexFormat.of().formatHex(bytes(4));
        user.addProperty("password", password);
        outbox.put(str(user, "email"), password);
        return ok();
    }

    private JsonObject update(JsonObject user, Map<String, String> p) {
        JsonObject other = userByEmail(p.get("email"));
        if (other != null && other != user) return error("Konto z tym adresem e-mail już istnieje");
        if (!blank(p.get("password"))) user.addProperty("password", p.get("password"));
        setProfile(user, p);
        return profile(user);
    }

    private void setProfile(JsonObject user, Map<String, String> p) {
        for (String key : PROFILE) {
            String value = p.get(key.equals("username") ? "nick" : key);
            if (value != null) user.addProperty(key, key.equals("email") ? value.trim() : value);
        }
        if (p.containsKey("allow_communication")) user.addProperty("allow_communication", "true".equals(p.get("allow_communication")));
    }

    private JsonObject profile(JsonObject user) {
        JsonObject reply = ok();
        for (String key : PROFILE) reply.addProperty(key, str(user, key));
        return reply;
    }

    private JsonObject userByEmail(String email) {
        for (JsonObject user : all("users")) if (email != null && str(user, "email").equalsIgnoreCase(email.trim())) return user;
        return null;
    }

    private String displayName(JsonObject user) {
        return blank(str(user, "username")) ? (str(user, "name") + " " + str(user, "surname")).trim() : str(user, "username");
    }

    // ---- comments and likes ---------------------------------------------------------------------------

    private JsonObject comments(Map<String, String> p, long objectId) {
        long since = lng(p.get("ts"));
        JsonArray out = new JsonArray();
        for (JsonObject c : all("comments")) {
            boolean deleted = c.has("isDeleted") && c.get("isDeleted").getAsBoolean();
            if (lng(str(c, "objectId")) == objectId && str(c, "type").equals(p.get("type"))
                    && (since == 0 ? !deleted : lng(str(c, "changed")) >= since)) out.add(publicComment(c));
        }
        return ok("comments", out);
    }

    private JsonObject addComment(JsonObject user, Map<String, String> p, long objectId) {
        String type = p.get("type");
        JsonObject object = arrayOf.containsKey(type) ? find(arrayOf.get(type), objectId) : null;
        if (object == null) return error("Nie znaleziono treści");
        if (blank(p.get("comment"))) return error("Wpisz treść komentarza");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId++);
        c.addProperty("type", type);
        c.addProperty("objectId", objectId);
        c.addProperty("text", p.get("comment"));
        c.addProperty("author", blank(p.get("author")) ? displayName(user) : p.get("author"));
        c.addProperty("userId", id(user));
        c.addProperty("createdAt", now());
        c.addProperty("changed", now());
        c.addProperty("likes", 0);
        c.addProperty("dislikes", 0);
        data.getAsJsonArray("comments").add(c);
        add(object, "comments", 1);
        return ok("comment", publicComment(c));
    }

    private JsonObject comment(String path, JsonObject user, long id, boolean like) {
        JsonObject c = find("comments", id);
        if (c == null || c.has("isDeleted") && c.get("isDeleted").getAsBoolean()) return error("Komentarz został usunięty");
        c.addProperty("changed", now());
        if (path.endsWith("like")) {
            vote(c, "COMMENT:" + id + ":" + id(user), like);
            return ok("comment", publicComment(c));
        }
        if (path.endsWith("remove") && lng(str(c, "userId")) != id(user)) return error("Możesz usunąć tylko własny komentarz");
        Set<Long> reports = commentReports.computeIfAbsent(id, k -> new HashSet<>());
        if (path.endsWith("report")) reports.add(id(user));
        if (path.endsWith("remove") || reports.size() >= 3) {
            c.addProperty("isDeleted", true);
            JsonObject object = find(arrayOf.get(str(c, "type")), lng(str(c, "objectId")));
            if (object != null) add(object, "comments", -1);
        }
        JsonObject reply = ok();
        if (path.endsWith("report")) reply.addProperty("reported", String.valueOf(reports.size()));
        return reply;
    }

    private JsonObject publicComment(JsonObject c) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "text", "author", "createdAt", "userId", "likes", "dislikes"}) out.add(key, c.get(key));
        out.addProperty("isDeleted", c.has("isDeleted") && c.get("isDeleted").getAsBoolean());
        return out;
    }

    /** One vote per user and object: a repeated vote changes nothing, the opposite one moves the vote. */
    private void vote(JsonObject object, String key, boolean like) {
        Boolean previous = votes.put(key, like);
        if (previous != null && previous == like) return;
        if (previous != null) add(object, previous ? "likes" : "dislikes", -1);
        add(object, like ? "likes" : "dislikes", 1);
    }

    // ---- polls, budget, coupons, offers ---------------------------------------------------------------

    private JsonObject pollResults(long pollId) {
        JsonObject poll = find("polls", pollId);
        if (poll == null) return error("Nie znaleziono ankiety");
        JsonArray results = new JsonArray();
        for (JsonElement q : poll.getAsJsonArray("questions")) {
            JsonArray answers = new JsonArray();
            for (JsonElement choice : q.getAsJsonObject().getAsJsonArray("answers")) {
                int votes = 0;
                for (JsonArray sent : pollAnswers.getOrDefault(pollId, Map.of()).values()) {
                    for (JsonElement a : sent) {
                        if (lng(str(a.getAsJsonObject(), "id")) == id(q) && choice.getAsString().equals(str(a.getAsJsonObject(), "answer"))) votes++;
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("text", choice);
                answer.addProperty("votes", votes);
                answers.add(answer);
            }
            JsonObject result = new JsonObject();
            result.add("text", q.getAsJsonObject().get("text"));
            result.add("answers", answers);
            results.add(result);
        }
        return ok("answers", results);
    }

    private JsonObject answerPoll(JsonObject user, long pollId, String answers) {
        JsonObject poll = find("polls", pollId);
        if (poll == null) return error("Nie znaleziono ankiety");
        if (!poll.get("active").getAsBoolean() || lng(str(poll, "activeTill")) < now()) return error("Ankieta jest już zakończona");
        Map<Long, JsonArray> byUser = pollAnswers.computeIfAbsent(pollId, k -> new HashMap<>());
        if (byUser.containsKey(id(user))) return error("Ankieta została już wypełniona");
        JsonArray sent;
        try {
            sent = JsonParser.parseString(answers).getAsJsonArray();
        } catch (RuntimeException e) {
            return error("Odpowiedz na wszystkie pytania");
        }
        for (JsonElement q : poll.getAsJsonArray("questions")) {
            boolean answered = false;
            for (JsonElement a : sent) {
                answered |= a.isJsonObject() && lng(str(a.getAsJsonObject(), "id")) == id(q)
                        && q.getAsJsonObject().getAsJsonArray("answers").contains(a.getAsJsonObject().get("answer"));
            }
            if (!answered) return error("Odpowiedz na wszystkie pytania");
        }
        byUser.put(id(user), sent);
        return ok();
    }

    private JsonObject voteBudget(JsonObject user, long budgetId, long projectId) {
        JsonObject budget = find("budgets", budgetId);
        JsonObject project = find("projects", projectId);
        if (budget == null || project == null || lng(str(project, "budgetId")) != budgetId) return error("Nie znaleziono projektu");
        if (!budget.get("enabled").getAsBoolean() || lng(str(budget, "status")) == 2 || lng(str(budget, "lastsTillTs")) < now()) {
            return error("Głosowanie zostało zakończone");
        }
        String prefix = id(user) + ":" + budgetId + ":";
        if (budgetVotes.contains(prefix + projectId)) return error("Już oddano głos na ten projekt");
        if (budgetVotes.stream().filter(v -> v.startsWith(prefix)).count() >= lng(str(budget, "maxVotes"))) {
            return error("Wykorzystano już wszystkie głosy");
        }
        budgetVotes.add(prefix + projectId);
        add(project, "votes", 1);
        return ok();
    }

    private JsonObject useCoupon(JsonObject user, long couponId, String pin) {
        JsonObject coupon = find("coupons", couponId);
        if (coupon == null) return error("Nie znaleziono kuponu");
        JsonObject company = find("companies", lng(str(coupon, "companyId")));
        if (company == null || !str(company, "pin").equals(pin)) return error("Nieprawidłowy PIN");
        if (lng(str(coupon, "validTill")) < now()) return error("Kupon stracił ważność");
        if (!redeemed.add(couponId + ":" + id(user))) return error("Kupon został już wykorzystany");
        return ok();
    }

    private JsonObject offer(String path, Map<String, String> p, JsonObject user) {
        long id = lng(p.get("id"));
        if (find("offers", id) == null) return error("Nie znaleziono oferty");
        if (path.endsWith("view")) {
            offerViews.merge(id, 1, Integer::sum);
            return ok();
        }
        if (blank(p.get("name")) || blank(p.get("email")) && blank(p.get("phone"))) return error("Podaj imię oraz e-mail lub telefon");
        Map<String, String> lead = new HashMap<>();
        for (String key : new String[]{"id", "name", "surname", "email", "phone"}) lead.put(key, p.get(key));
        lead.put("userId", user == null ? "" : String.valueOf(id(user)));
        leads.add(lead);
        return ok();
    }

    // ---- uploads --------------------------------------------------------------------------------------

    private JsonObject createReport(JsonObject user, Map<String, String> p, byte[] photo) {
        JsonObject module = find("modules", lng(p.get("module_id")));
        if (module == null || !"reports".equals(str(module, "childrenType"))) return error("Nie znaleziono modułu zgłoszeń");
        if (blank(p.get("name"))) return error("Podaj tytuł zgłoszenia");
        if (photo == null || photo.length == 0) return error("Dodaj zdjęcie");
        long id = nextId++;
        uploads.put(id + ".jpg", photo);
        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        report.addProperty("author", displayName(user));
        for (String key : new String[]{"name", "descr", "address"}) report.addProperty(key, p.get(key));
        report.addProperty("createdAt", now());
        report.addProperty("photo", base + "uploads/" + id + ".jpg");
        report.addProperty("thumbnail", base + "uploads/" + id + ".jpg");
        report.addProperty("status", 0);
        if (!module.has("reports")) module.add("reports", new JsonArray());
        module.getAsJsonArray("reports").add(report);
        return ok();
    }

    private JsonObject verification(boolean renew, JsonObject user, Map<String, String> p, byte[] photo) {
        if (blank(p.get("pesel"))) return error("Podaj numer PESEL");
        if (photo == null || photo.length == 0) return error("Dodaj zdjęcie karty");
        JsonArray list = user.getAsJsonArray("verifications");
        JsonObject v = null;
        for (JsonElement e : list) if (v == null || "Po terminie".equals(str(e.getAsJsonObject(), "status"))) v = e.getAsJsonObject();
        if (renew && v == null) return error("Brak karty do przedłużenia");
        long id = nextId++;
        uploads.put(id + ".jpg", photo);
        if (renew) {
            v.addProperty("status", "Wniosek o przedłużenie");
        } else {
            v = new JsonObject();
            v.addProperty("id", id);
            v.addProperty("name", "");
            v.addProperty("author", (str(user, "name") + " " + str(user, "surname")).trim());
            v.addProperty("valid_till", "");
            v.addProperty("admin_comment", "");
            v.addProperty("status", "Nowe Zgłoszenie");
            list.add(v);
        }
        v.addProperty("photo", base + "uploads/" + id + ".jpg");
        user.addProperty("pesel", p.get("pesel"));
        return ok();
    }

    // ---- helpers --------------------------------------------------------------------------------------

    /** Every object in an array of that name anywhere in the data. */
    private List<JsonObject> all(String key) {
        List<JsonObject> out = new ArrayList<>();
        walk(data, null, key, out);
        return out;
    }

    private void walk(JsonElement e, String name, String key, List<JsonObject> out) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (key.equals(name) && item.isJsonObject()) out.add(item.getAsJsonObject());
                walk(item, name, key, out);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) walk(member.getValue(), member.getKey(), key, out);
        }
    }

    private JsonObject find(String key, long id) {
        for (JsonObject o : all(key)) if (o.has("id") && o.get("id").getAsLong() == id) return o;
        return null;
    }

    /** A copy without server-only fields; for a node (module, category) also without its child arrays. */
    private static JsonObject strip(JsonElement e, boolean node) {
        JsonObject copy = e.getAsJsonObject().deepCopy();
        copy.entrySet().removeIf(m -> HIDDEN.contains(m.getKey()) || node && m.getValue().isJsonArray());
        return copy;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject counter(long id, int items) {
        JsonObject counter = new JsonObject();
        counter.addProperty("id", id);
        counter.addProperty("items", items);
        return counter;
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, Math.max(0, lng(str(o, key)) + delta));
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("ts", now());
        return reply;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject reply = ok();
        reply.add(key, value);
        return reply;
    }

    private static JsonObject error(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", true);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsLong();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long lng(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
