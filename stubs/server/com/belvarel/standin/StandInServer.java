/*
 * Stand-in for the app's backend, used by the tests and the start command, run in-process.
 * The real backend cannot be had, so this small working server answers the app's HTTP calls:
 * per-user data is kept in memory, hospital content comes from one JSON data file.
 */
package com.belvarel.standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A stand-in for the app's backend, used by the tests and the start command, run in-process.
 * Every answer is computed from the users, items and uploads it holds and from the hospital
 * data file (by default {@value #DEFAULT_DATA_FILE}, relative to the project root).
 */
public class StandInServer {

    public static final String DEFAULT_DATA_FILE = "stubs/server/hospital.json";

    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'UTC'").withZone(ZoneOffset.UTC);
    /** The forms of created_at the app sends: a health event's start date, a mood's date and time (device zone). */
    private static final List<DateTimeFormatter> CREATED_AT = Arrays.asList(
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"),
            DateTimeFormatter.ofPattern("EEE, MMM d, yyyy h:mm a", Locale.US));
    private static final List<String> APPOINTMENT_FIELDS = Arrays.asList("service", "address", "phone",
            "email", "hospital", "physician", "specialty", "preferred_date", "preferred_time");
    private static final List<String> MED_SUMMARY =
            Arrays.asList("name", "score", "color", "image_url", "dosage_form", "shape");
    private static final List<String> HOSPITAL_LISTS =
            Arrays.asList("config", "contact", "physicians", "phone_directory");
    private static final Map<String, String> CARE_TEAM_LISTS =
            Map.of("Physician", "physicians", "Service", "phone_directory", "Location", "practices");
    private static final List<String> PROTECTED = Arrays.asList("user_id", "access_token", "email", "password");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JsonArray appointments = new JsonArray();
    private final JsonObject data;
    private final HttpServer http;
    private long counter;

    private StandInServer(int port, String dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile == null ? DEFAULT_DATA_FILE : dataFile), UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free one); dataFile null means the default. */
    public static StandInServer start(int port, String dataFile) {
        try {
            StandInServer server = new StandInServer(port, dataFile);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Start command: {@code StandInServer [port [dataFile]]}, port 8383 by default. */
    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8383,
                args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("Stand-in backend listening on http://localhost:" + server.port() + "/");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Forgets all users, uploads, appointments and recorded requests; hospital data stays. */
    public synchronized void reset() {
        users.clear();
        requests.clear();
        uploads.clear();
        for (Iterator<JsonElement> it = appointments.iterator(); it.hasNext(); ) {
            it.next();
            it.remove();
        }
    }

    /** Finds or creates the user with that e-mail, signs them in and returns their token. */
    public synchronized String createUser(String email) {
        User user = findOrCreate(email);
        user.signedIn = true;
        return str(user.profile, "access_token", null);
    }

    /** The live stored list of that user's collection (created empty if absent). */
    public synchronized JsonArray collection(String token, String name) {
        return user(token).collection(name);
    }

    /** The live profile object of that user. */
    public synchronized JsonObject profile(String token) {
        return user(token).profile;
    }

    /** The live list of appointment requests received. */
    public synchronized JsonArray appointments() {
        return appointments;
    }

    /** A copy of the list of every request received, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The newest request with that method whose path ends with the suffix, or null. */
    public synchronized Request last(String method, String pathSuffix) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (r.method.equalsIgnoreCase(method) && r.path.endsWith(pathSuffix)) {
                return r;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            synchronized (this) {
                requests.add(r);
                reply = route(r, r.segments.toArray(new String[0]));
            }
        } catch (IllegalArgumentException e) {
            reply = error(400, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(Request r, String[] s) {
        Matcher x;
        if ((x = match(r, "POST /oakz/(login|signup)")) != null) {
            JsonObject in = input(r);
            String email = str(in, "email", "").trim();
            if (email.isEmpty()) {
                return error(400, "email required");
            }
            User user = findOrCreate(email);
            if (x.group(1).equals("signup")) {
                copyProfile(in, user.profile);
            }
            user.signedIn = true;
            return json(user.profile);
        } else if (match(r, "GET /oakz/logout") != null) {
            User user = users.get(r.query.get("access_token"));
            if (user == null || !user.signedIn) {
                return unauthorized();
            }
            user.signedIn = false;
            return json(obj("success", true));
        } else if (match(r, "\\w+ /oakz/user/[^/]+(/.*)?") != null) {
            User user = users.get(s[2]);
            if (user == null || !user.signedIn) {
                return unauthorized();
            }
            return s.length == 4 || s.length == 5 ? userRoute(r, user, s[3], s.length == 5 ? s[4] : null) : notFound();
        } else if (match(r, "GET /oakz/ed_wait_time") != null) {
            return json(obj("wait_time", data.get("ed_wait_minutes").getAsInt(),
                    "updated_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()));
        } else if (match(r, "GET /er/wait_time") != null) {
            return json(obj("Success", true, "WaitTime", data.get("ed_wait_minutes").getAsInt()));
        } else if ((x = match(r, "GET /oakz/app/([^/]+)/(health_event_categories|banner_content)")) != null
                && app(x.group(1)) != null) {
            JsonElement content = app(x.group(1)).get(x.group(2));
            if (x.group(2).equals("health_event_categories")) {
                String lang = r.query.getOrDefault("lang", "en");
                content = content.getAsJsonObject().get(content.getAsJsonObject().has(lang) ? lang : "en");
            }
            return json(local(content));
        } else if ((x = match(r, "GET /oakz/medications/suggest(?:/(.*))?")) != null) {
            String text = x.group(1) == null ? "" : x.group(1).toLowerCase();
            JsonArray out = new JsonArray();
            for (JsonElement med : data.getAsJsonArray("medications")) {
                if (str(med, "name", "").toLowerCase().startsWith(text)) {
                    out.add(local(med));
                }
            }
            return json(out);
        } else if ((x = match(r, "GET /portal/([^/]+)\\.json")) != null && app(x.group(1)) != null) {
            return json(local(app(x.group(1)).get("portal")));
        } else if ((x = match(r, "\\w+ /hospital/([^/]+)/([^/]+)")) != null && app(x.group(1)) != null) {
            return hospital(r, x.group(1), x.group(2));
        } else if ((x = match(r, "POST /service/(file|image)")) != null) {
            byte[] bytes = r.fileBytes.get("file");
            if (bytes == null) {
                return error(400, "file part required");
            }
            String id = Long.toString(++counter);
            uploads.put(id, bytes);
            return json(obj(x.group(1) + "_url", base() + "/uploads/" + id));
        } else if ((x = match(r, "GET /uploads/([^/]+)")) != null && uploads.containsKey(x.group(1))) {
            return bytes(uploads.get(x.group(1)));
        } else if ((x = match(r, "GET /images/([^/]+)")) != null && str(data.get("images"), x.group(1), null) != null) {
            return bytes(Base64.getDecoder().decode(str(data.get("images"), x.group(1), null)));
        } else if (match(r, "GET /articles/[^/]+") != null) {
            return article(r.path);
        }
        return notFound();
    }

    private Reply userRoute(Request r, User user, String name, String id) {
        String m = r.method;
        if (name.equals("profile") && id == null && (m.equals("GET") || m.equals("POST"))) {
            if (m.equals("POST")) {
                copyProfile(input(r), user.profile);
            }
            return json(user.profile);
        } else if (name.equals("interests") && id != null && m.equals("POST")) {
            if (!(user.profile.get("interests") instanceof JsonObject)) {
                user.profile.add("interests", new JsonObject());
            }
            user.profile.getAsJsonObject("interests").add(id, input(r));
            user.profile.addProperty("has_interests", true);
            return json(obj("success", true));
        } else if (name.equals("today") && id == null && m.equals("GET")) {
            return json(today(user.collection("medications")));
        } else if (name.equals("weather") && id == null && m.equals("GET")) {
            return weather(number(r.query.get("lat")), number(r.query.get("lng")));
        } else if (name.equals("medications") || name.equals("medication_schedules")) {
            return medications(r, user.collection("medications"), name.equals("medication_schedules"), id);
        }
        JsonArray items = user.collection(name);
        if (id == null && m.equals("GET")) {
            return json(items);
        } else if (id == null && m.equals("POST")) {
            JsonObject in = input(r);
            if (isNull(in.get("_id"))) {
                in.addProperty("_id", Long.toString(++counter));
            }
            if (isNull(in.get("timestamp"))) {
                in.addProperty("timestamp", STAMP.format(entryTime(str(in, "created_at", ""))));
            }
            normalize(name, in);
            if (name.equals("care_team_members")) {
                describe(in);
            }
            JsonObject existing = find(items, "_id", in.get("_id").getAsString());
            if (existing == null) {
                items.add(in);
                return json(in);
            }
            replace(existing, in);
            return json(existing);
        }
        JsonObject item = id == null ? null : find(items, "_id", id);
        if (item == null) {
            return notFound();
        } else if (m.equals("GET")) {
            return json(item);
        } else if (m.equals("PUT")) {
            JsonObject in = input(r);
            in.add("_id", item.get("_id"));
            normalize(name, in);
            replace(item, in);
            return json(item);
        } else if (m.equals("DELETE")) {
            remove(items, item);
            return json(obj("_id", id, "deleted", true));
        }
        return notFound();
    }

    /** Care team members keep their type capitalized and their data as a string of JSON text. */
    private static void normalize(String collection, JsonObject item) {
        if (collection.equals("care_team_members")) {
            String type = str(item, "type", "");
            if (!type.isEmpty()) {
                item.addProperty("type", Character.toUpperCase(type.charAt(0)) + type.substring(1));
            }
            JsonElement d = item.get("data");
            if (!isNull(d) && !(d.isJsonPrimitive() && d.getAsJsonPrimitive().isString())) {
                item.addProperty("data", d.toString());
            }
        }
    }

    /**
     * A physician, service or location posted by its type_id alone takes its name, specialty,
     * image and data (the hospital's entry, as JSON text) from the hospital data.
     */
    private void describe(JsonObject member) {
        String list = CARE_TEAM_LISTS.get(str(member, "type", ""));
        if (list == null || !isNull(member.get("data"))) {
            return;
        }
        for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("apps").entrySet()) {
            JsonObject entry = find(array(app.getValue(), list), "id", str(member, "type_id", ""));
            if (entry != null) {
                JsonObject local = local(entry).getAsJsonObject();
                member.add("name", local.get("name"));
                member.add("specialties", local.get("specialty"));
                member.add("image_url", local.get("image_url"));
                member.addProperty("data", local.toString());
                return;
            }
        }
    }

    private Reply medications(Request r, JsonArray meds, boolean schedules, String id) {
        String m = r.method;
        if (!schedules && id == null && m.equals("GET")) {
            return json(meds);
        } else if (schedules && id == null && m.equals("POST")) {
            JsonObject med = input(r);
            med.remove("user_id");
            med.addProperty("oakz_id", ++counter);
            med.add("medication_id", med.get("oakz_id"));
            med.add("medication_schedules", adopt(med.get("medication_schedules"), med.get("oakz_id"), true));
            meds.add(med);
            return json(med);
        } else if (!schedules && id != null && find(meds, "oakz_id", id) != null) {
            JsonObject med = find(meds, "oakz_id", id);
            if (m.equals("GET")) {
                return json(med);
            } else if (m.equals("DELETE")) {
                remove(meds, med);
                return new Reply(200, "text/plain; charset=utf-8", "Deleted".getBytes(UTF_8));
            } else if (m.equals("PUT")) {
                JsonObject in = input(r);
                in.remove("user_id");
                in.add("oakz_id", med.get("oakz_id"));
                in.add("medication_id", med.get("oakz_id"));
                in.add("medication_schedules", adopt(in.has("medication_schedules")
                        ? in.get("medication_schedules") : med.get("medication_schedules"), med.get("oakz_id"), false));
                replace(med, in);
                return json(med);
            }
        } else if (schedules && m.equals("PUT") && id != null) {
            for (JsonElement med : meds) {
                JsonObject schedule = find(array(med, "medication_schedules"), "oakz_id", id);
                if (schedule != null) {
                    JsonObject in = input(r);
                    in.add("oakz_id", schedule.get("oakz_id"));
                    in.add("medication_id", schedule.has("medication_id")
                            ? schedule.get("medication_id") : med.getAsJsonObject().get("oakz_id"));
                    replace(schedule, in);
                    return json(schedule);
                }
            }
        }
        return notFound();
    }

    /**
     * Ties the schedules to their medication, giving new ids to all (fresh) or to those lacking one.
     * A fresh medication that brings no schedule is given an empty one, as posting it schedules it.
     */
    private JsonArray adopt(JsonElement schedules, JsonElement medId, boolean fresh) {
        JsonArray list = schedules instanceof JsonArray ? (JsonArray) schedules : new JsonArray();
        if (fresh && list.size() == 0) {
            list.add(new JsonObject());
        }
        for (JsonElement e : list) {
            if (fresh || Double.isNaN(number(e.getAsJsonObject().get("oakz_id")))) {
                e.getAsJsonObject().addProperty("oakz_id", ++counter);
            }
            e.getAsJsonObject().add("medication_id", medId);
        }
        return list;
    }

    /** Today's doses: one entry per daily_schedule time of every schedule running today (UTC). */
    private JsonArray today(JsonArray meds) {
        String today = LocalDate.now(ZoneOffset.UTC).toString();
        List<JsonObject> doses = new ArrayList<>();
        for (JsonElement med : meds) {
            double medId = number(med.getAsJsonObject().get("oakz_id"));
            JsonObject summary = new JsonObject();
            for (String key : MED_SUMMARY) {
                JsonElement value = med.getAsJsonObject().get(key);
                summary.add(key, value == null ? JsonNull.INSTANCE : value);
            }
            for (JsonElement schedule : array(med, "medication_schedules")) {
                String starts = str(schedule, "starts_on", "").trim();
                String stops = str(schedule, "stops_on", "").trim();
                if (!starts.isEmpty() && today.compareTo(starts.substring(0, Math.min(10, starts.length()))) < 0
                        || !stops.isEmpty() && today.compareTo(stops.substring(0, Math.min(10, stops.length()))) > 0) {
                    continue;
                }
                for (JsonElement entry : array(schedule, "daily_schedule")) {
                    String time = hhmm(str(entry, "time", ""));
                    if (time != null) {
                        JsonElement dose = entry.getAsJsonObject().get("dose");
                        doses.add(obj("_id", (Double.isNaN(medId) ? "" : Long.toString((long) medId)) + "-" + time,
                                "type", "medications", "oakz_id", Double.isNaN(medId) ? null : (long) medId,
                                "timestamp", today + "T" + time + ":00UTC", "medication", summary,
                                "daily_schedule", obj("time", time, "dose", dose)));
                    }
                }
            }
        }
        doses.sort(Comparator.comparing(d -> str(d.get("daily_schedule"), "time", "")));
        JsonArray out = new JsonArray();
        doses.forEach(out::add);
        return out;
    }

    /** "8:5" or "08:05:00" gives "08:05"; null when the text is no time of day. */
    private static String hhmm(String time) {
        String[] parts = time.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            int min = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return h >= 0 && h < 24 && min >= 0 && min < 60 ? String.format("%02d:%02d", h, min) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject app(String appId) {
        JsonElement app = data.getAsJsonObject("apps").get(appId);
        return app instanceof JsonObject ? (JsonObject) app : null;
    }

    private Reply hospital(Request r, String appId, String resource) {
        JsonObject app = app(appId);
        if (resource.equals("appointments") && r.method.equals("POST")) {
            JsonObject in = input(r);
            JsonObject stored = obj("id", Long.toString(++counter), "app_id", appId);
            for (String field : APPOINTMENT_FIELDS) {
                String value = str(in, field, "").trim();
                if (value.isEmpty()) {
                    // 400, not 422: this HTTP server sends no reason phrase for 422, and the app
                    // tells a refusal by the status line's phrase.
                    return error(400, "missing " + field);
                }
                stored.addProperty(field, value);
            }
            appointments.add(stored);
            return json(201, obj("success", true, "id", stored.get("id")));
        } else if (!r.method.equals("GET")) {
            return notFound();
        } else if (resource.equals("practices")) {
            JsonArray out = new JsonArray();
            for (JsonElement practice : app.getAsJsonArray("practices")) {
                JsonObject copy = local(practice).getAsJsonObject();
                JsonArray doctors = new JsonArray();
                for (JsonElement ref : array(copy, "physicians")) {
                    doctors.add(ref.isJsonPrimitive()
                            ? local(find(array(app, "physicians"), "id", ref.getAsString())) : ref);
                }
                copy.add("physicians", doctors);
                out.add(copy);
            }
            return json(out);
        } else if (HOSPITAL_LISTS.contains(resource) && app.has(resource)) {
            return json(local(app.get(resource)));
        }
        JsonElement feed = app.get("feeds") instanceof JsonObject ? app.getAsJsonObject("feeds").get(resource) : null;
        return feed == null ? notFound() : json(local(feed));
    }

    /** The data file's place nearest to lat/lng (the first one when they are absent or zero). */
    private Reply weather(double lat, double lng) {
        JsonArray places = data.getAsJsonArray("weather");
        JsonElement best = places.get(0);
        double bestDistance = Double.MAX_VALUE;
        boolean located = !Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0);
        for (JsonElement place : located ? places : new JsonArray()) {
            double dLat = number(place.getAsJsonObject().get("lat")) - lat;
            double dLng = (number(place.getAsJsonObject().get("lng")) - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < bestDistance) {
                bestDistance = dLat * dLat + dLng * dLng;
                best = place;
            }
        }
        return json(obj("description", local(best.getAsJsonObject().get("description")),
                "temperature", local(best.getAsJsonObject().get("temperature"))));
    }

    /** A small HTML page for a feed article or banner, made from its title and summary. */
    private Reply article(String path) {
        for (Map.Entry<String, JsonElement> app : data.getAsJsonObject("apps").entrySet()) {
            JsonArray items = new JsonArray();
            items.addAll(array(app.getValue(), "banner_content"));
            JsonElement feeds = app.getValue().getAsJsonObject().get("feeds");
            for (Map.Entry<String, JsonElement> feed : feeds instanceof JsonObject
                    ? feeds.getAsJsonObject().entrySet() : new JsonObject().entrySet()) {
                items.addAll(feed.getValue().getAsJsonArray());
            }
            JsonObject item = find(items, "url", path);
            if (item != null) {
                String title = html(str(item, "title", ""));
                String summary = str(item, "summary", null);
                String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head>\n<body><h1>" + title + "</h1>\n"
                        + (summary == null ? "" : "<p>" + html(summary) + "</p>") + "</body></html>\n";
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
            }
        }
        return notFound();
    }

    private User user(String token) {
        User user = users.get(token);
        if (user == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        return user;
    }

    private User findOrCreate(String email) {
        for (User user : users.values()) {
            if (str(user.profile, "email", "").equalsIgnoreCase(email)) {
                return user;
            }
        }
        String token;
        do {
            token = String.format("%016x", random.nextLong());
        } while (users.containsKey(token));
        User user = new User(obj("user_id", token, "access_token", token, "email", email, "first_name", "",
                "last_name", "", "dob", null, "gender", null, "metric", false, "weight_goal", 0, "height", 0,
                "image", null, "pid", null, "has_interests", false, "interests", new JsonObject()));
        users.put(token, user);
        return user;
    }

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!PROTECTED.contains(e.getKey())) {
                to.add(e.getKey(), e.getValue());
            }
        }
    }

    /** The request's input as a fresh JSON object: its form fields, or its JSON body. */
    private static JsonObject input(Request r) {
        JsonObject o = new JsonObject();
        r.form.forEach(o::addProperty);
        if (!r.form.isEmpty() || r.body.trim().isEmpty()) {
            return o;
        }
        try {
            JsonElement e = r.json();
            if (!e.isJsonObject()) {
                throw new IllegalArgumentException("json object required");
            }
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("invalid json");
        }
    }

    /** A copy of data-file content whose "...url" values starting with "/" point at this server. */
    private JsonElement local(JsonElement e) {
        if (e instanceof JsonArray) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(local(x)));
            return a;
        } else if (e instanceof JsonObject) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                String value = x.getKey().endsWith("url") ? str(e, x.getKey(), "") : "";
                o.add(x.getKey(), value.startsWith("/") ? new JsonPrimitive(base() + value) : local(x.getValue()));
            }
            return o;
        }
        return e == null ? JsonNull.INSTANCE : e;
    }

    private String base() {
        return "http://localhost:" + port();
    }

    /** A JSON object from key, value pairs; values may be JSON elements, strings, numbers, booleans or null. */
    private JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
        }
        return o;
    }

    private static String str(JsonElement o, String key, String fallback) {
        JsonElement e = o instanceof JsonObject ? o.getAsJsonObject().get(key) : null;
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    private static JsonArray array(JsonElement o, String key) {
        JsonElement e = o instanceof JsonObject ? o.getAsJsonObject().get(key) : null;
        return e instanceof JsonArray ? (JsonArray) e : new JsonArray();
    }

    /** An entry's own time, from a created_at in a form the app sends; else the time it is stored. */
    private static Instant entryTime(String createdAt) {
        for (DateTimeFormatter form : CREATED_AT) {
            try {
                return form.withZone(ZoneId.systemDefault()).parse(createdAt, Instant::from);
            } catch (DateTimeException e) {
                // not this form
            }
        }
        return Instant.now();
    }

    private static boolean isNull(JsonElement e) {
        return e == null || e.isJsonNull();
    }

    private static double number(String text) {
        try {
            return text == null ? Double.NaN : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double number(JsonElement e) {
        return e != null && e.isJsonPrimitive() ? number(e.getAsString()) : Double.NaN;
    }

    /** The first object whose key has that value, compared as text or, when both are numbers, numerically. */
    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            String v = str(e, key, null);
            if (v != null && (v.equals(value) || number(v) == number(value))) {
                return (JsonObject) e;
            }
        }
        return null;
    }

    /** Replaces all fields of target in place, so live references to it stay valid. */
    private static void replace(JsonObject target, JsonObject fields) {
        List<String> keys = new ArrayList<>();
        target.entrySet().forEach(e -> keys.add(e.getKey()));
        keys.forEach(target::remove);
        fields.entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
    }

    private static void remove(JsonArray items, JsonElement item) {
        for (Iterator<JsonElement> it = items.iterator(); it.hasNext(); ) {
            if (it.next() == item) {
                it.remove();
                return;
            }
        }
    }

    private static Matcher match(Request r, String regex) {
        Matcher m = Pattern.compile(regex).matcher(r.method + " " + r.path);
        return m.matches() ? m : null;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply json(JsonElement body) {
        return json(200, body);
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }

    private Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    /** Plain text, as a sign-in gateway answers: no JSON body that a client could take for data. */
    private static Reply unauthorized() {
        return new Reply(401, "text/plain; charset=utf-8", "Unauthorized".getBytes(UTF_8));
    }

    private Reply notFound() {
        return error(404, "not found");
    }

    private static Reply bytes(byte[] b) {
        boolean png = b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        return new Reply(200, png ? "image/png" : "application/octet-stream", b);
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private static final class User {
        final JsonObject profile;
        final Map<String, JsonArray> collections = new HashMap<>();
        boolean signedIn = true;

        User(JsonObject profile) {
            this.profile = profile;
        }

        JsonArray collection(String name) {
            return collections.computeIfAbsent(name, k -> new JsonArray());
        }
    }

    /** One received HTTP request, already parsed. */
    public static final class Request {
        public final String method;
        /** The path with repeated slashes collapsed and segments URL-decoded, without the query. */
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        /** Raw text of a JSON or form body; for multipart, only the text parts, form-encoded. */
        public final String body;
        /** Form fields, or the text fields of a multipart body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Multipart file parts: part name to byte length. */
        public final Map<String, Integer> files = new LinkedHashMap<>();
        final Map<String, byte[]> fileBytes = new HashMap<>();
        final List<String> segments = new ArrayList<>();

        Request(String method, URI uri, String contentType, byte[] raw) {
            this.method = method;
            // The request target's own text: URI parsing would take "//oakz/..." for an authority.
            String target = uri.toString().replaceFirst("(?i)^https?://[^/?]*", "");
            int q = target.indexOf('?');
            for (String segment : (q < 0 ? target : target.substring(0, q)).split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(decode(segment.replace("+", "%2B")));
                }
            }
            this.path = "/" + String.join("/", segments);
            parseForm(q < 0 ? null : target.substring(q + 1), query);
            String type = contentType == null ? "" : contentType.toLowerCase();
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
            if (type.contains("multipart/form-data") && boundary.find()) {
                parseMultipart(raw, ("--" + boundary.group(1)).getBytes(ISO_8859_1));
                StringBuilder text = new StringBuilder();
                form.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(k, UTF_8)).append('=').append(URLEncoder.encode(v, UTF_8)));
                this.body = text.toString();
            } else {
                this.body = new String(raw, UTF_8);
                if (type.contains("application/x-www-form-urlencoded")) {
                    parseForm(body, form);
                }
            }
        }

        /** The body parsed as JSON (JsonNull when empty). */
        public JsonElement json() {
            return body.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(body);
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (body.isEmpty() ? "" : " " + body);
        }

        private void parseMultipart(byte[] raw, byte[] delimiter) {
            byte[] blank = "\r\n\r\n".getBytes(ISO_8859_1);
            int at = indexOf(raw, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                int next = indexOf(raw, delimiter, start);
                int headersEnd = indexOf(raw, blank, start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    return;
                }
                String headers = new String(raw, start, headersEnd - start, UTF_8);
                byte[] content = Arrays.copyOfRange(raw, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = attribute(headers, "name");
                if (name != null && attribute(headers, "filename") != null) {
                    files.put(name, content.length);
                    fileBytes.put(name, content);
                } else if (name != null) {
                    form.put(name, new String(content, UTF_8));
                }
                at = next;
            }
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = from; i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static void parseForm(String text, Map<String, String> into) {
            for (String pair : text == null ? new String[0] : text.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    into.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }
}
