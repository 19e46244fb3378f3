// Stands in for the event's backend (the app's RalfRequest), which cannot be had here: a small
// HTTP server on 127.0.0.1 that answers from stubs/backend/seed.json and keeps changes in memory.
package net.lanranor.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data: per event slug, per table, rows (JSON objects keyed by column name), each with
 * "updated", the time of its last change in seconds. A change gets a time later than every answer
 * given before it, so a later "since" query returns it.
 */
public class EventBackend {

    /**
     * Answers a request: params holds the path's {names} and the query parameters, body the posted
     * JSON (null without one). The result is sent as JSON; throw Failure for an error status.
     */
    public interface Route {
        Object answer(Map<String, String> params, JsonElement body);
    }

    /**
     * An answer with an error status (401, 404, 409 …) and no body, or a body {"message": …}.
     */
    public static class Failure extends RuntimeException {
        final int mStatus;
        final JsonObject mBody;

        public Failure(int status) {
            this(status, null);
        }

        public Failure(int status, String message) {
            mStatus = status;
            mBody = new JsonObject();
            if (message != null) {
                mBody.addProperty("message", message);
            }
        }
    }

    private static final String EVENT_PATH = "/api/v1_1/event/";

    private final Map<String, Map<String, List<JsonObject>>> mEvents = new HashMap<>();
    private final Map<Pattern, Route> mRoutes = new LinkedHashMap<>();
    private final Map<Pattern, List<String>> mRouteParams = new HashMap<>();
    private long mTime;
    private HttpServer mServer;

    public EventBackend() throws IOException {
        // The routing table: "METHOD path", {name} matching one path segment. To add a route, add
        // one line here that names a method of this class (or a lambda) answering it.
        route("GET /api/v1_1/event/{slug}/content/{table}", this::content);
        route("GET /api/v1_1/event/{slug}/person/{id}", this::person);
        route("POST /api/v1_1/event/{slug}/user/attendee", this::userAttendee);
        route("PUT /api/v1_1/event/{slug}/person/{type}", this::editPersons);
        route("POST /api/v1_1/event/{slug}/bookmark", this::bookmarks);
        // POST lead: stores the posted lead (a new one, or the one with its _id); the answer: it, with its _id.
        route("POST /api/v1_1/event/{slug}/lead", (params, body) -> put(params.get("slug"), "lead", body.getAsJsonObject()));
        route("GET /api/v1_1/event/{slug}/mail", this::mails);
        route("POST /api/v1_1/event/{slug}/mail", this::sendMail);

        JsonObject seed = new JsonParser().parse(
                new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        long time = tick(true);
        for (Map.Entry<String, JsonElement> event : seed.entrySet()) {
            for (Map.Entry<String, JsonElement> table : event.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    row.getAsJsonObject().addProperty("updated", time);
                    rows(event.getKey(), table.getKey()).add(row.getAsJsonObject());
                }
            }
        }
    }

    /**
     * GET content/{table}?since=seconds[&participant=id]: {"time": now, "rows": [rows changed after
     * since; with a participant, only those from_person that participant or 0]}.
     */
    private Object content(Map<String, String> params, JsonElement body) {
        long since = Long.parseLong(params.getOrDefault("since", "0"));
        String participant = params.get("participant");
        JsonArray rows = new JsonArray();
        for (JsonObject row : rows(params.get("slug"), params.get("table"))) {
            if (row.get("updated").getAsLong() > since && (participant == null
                    || Arrays.asList("0", participant).contains(row.get("from_person").getAsString()))) {
                rows.add(row);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("time", tick(false));
        answer.add("rows", rows);
        return answer;
    }

    /**
     * GET person/{id}: the event's person with that _id; 404 without one.
     */
    private Object person(Map<String, String> params, JsonElement body) {
        for (JsonObject row : rows(params.get("slug"), "person")) {
            if (row.get("_id").getAsString().equals(params.get("id"))) {
                return row;
            }
        }
        throw new Failure(404);
    }

    /**
     * POST user/attendee?linked=: linked, logs in the attendee with that mail and password (401
     * otherwise); else registers the posted person as a new attendee (409 for a known mail). The
     * answer: the attendee without its password, with its person.
     */
    private Object userAttendee(Map<String, String> params, JsonElement body) {
        String slug = params.get("slug");
        JsonObject user = body.getAsJsonObject();
        JsonObject attendee = find(slug, "attendee", "mail", user.get("mail"));
        if (Boolean.parseBoolean(params.get("linked"))) {
            if (attendee == null || !attendee.get("password").equals(user.get("password"))) {
                throw new Failure(401);
            }
        } else {
            if (attendee != null) {
                throw new Failure(409);
            }
            JsonObject person = user.getAsJsonObject("person");
            person.remove("_id");
            attendee = put(slug, "attendee", "_id", put(slug, "person", person).get("_id"),
                    "mail", user.get("mail"), "password", user.get("password"), "team", 0, "premium", 0);
        }
        JsonObject answer = attendee.deepCopy();
        answer.remove("password");
        answer.add("person", find(slug, "person", "_id", attendee.get("_id")));
        return answer;
    }

    /**
     * PUT person/{type}: changes each posted person, which must be the own person of the attendee
     * whose user_id and password it carries (403 otherwise); the answer: the changed persons.
     */
    private Object editPersons(Map<String, String> params, JsonElement body) {
        String slug = params.get("slug");
        JsonArray persons = new JsonArray();
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject person = element.getAsJsonObject();
            JsonObject attendee = find(slug, "attendee", "_id", person.remove("user_id"));
            if (attendee == null || !attendee.get("password").equals(person.remove("password"))
                    || !attendee.get("_id").equals(person.get("_id"))) {
                throw new Failure(403);
            }
            attendee.add("mail", person.get("mail"));
            persons.add(put(slug, "person", person));
        }
        return persons;
    }

    /**
     * POST bookmark: stores the posted bookmarks; the answer: them, each with its new _id.
     */
    private Object bookmarks(Map<String, String> params, JsonElement body) {
        JsonArray bookmarks = new JsonArray();
        for (JsonElement bookmark : body.getAsJsonArray()) {
            bookmarks.add(put(params.get("slug"), "bookmark", bookmark.getAsJsonObject()));
        }
        return bookmarks;
    }

    /**
     * GET mail?participant=&since=: {"time": now, "mail": [the participant's mails changed after
     * since], "rel_person_mail": [who takes part in them], "person": [those people]}.
     */
    private Object mails(Map<String, String> params, JsonElement body) {
        String slug = params.get("slug");
        long since = Long.parseLong(params.getOrDefault("since", "0"));
        long participant = Long.parseLong(params.get("participant"));
        List<JsonObject> mails = new ArrayList<>();
        for (JsonObject mail : rows(slug, "mail")) {
            if (mail.get("updated").getAsLong() > since && participants(slug, mail.get("_id").getAsLong()).contains(participant)) {
                mails.add(mail);
            }
        }
        return mailAnswer(slug, mails);
    }

    /**
     * POST mail: stores the posted mail (name, info, type, parent, from_person, person: the ids of
     * all its people), dated now; refused (400 with a message) when one of its people is no
     * participant of the event. A reply dates its thread's parent anew, so the thread shows as new.
     * The answer: as GET mail, with the stored mail.
     */
    private Object sendMail(Map<String, String> params, JsonElement body) {
        String slug = params.get("slug");
        JsonObject mail = body.getAsJsonObject();
        JsonArray persons = mail.remove("person").getAsJsonArray();
        for (JsonElement person : persons) {
            JsonObject row = find(slug, "person", "_id", person);
            if (row == null || !"participant".equals(row.get("type").getAsString())) {
                throw new Failure(400, "Unknown recipient: " + person);
            }
        }
        long now = tick(true);
        mail.addProperty("createddate", now);
        mail.addProperty("updated_time", now);
        JsonObject stored = put(slug, "mail", mail);
        for (JsonElement person : persons) {
            JsonObject participant = new JsonObject();
            participant.add("mail_id", stored.get("_id"));
            participant.add("person_id", person);
            rows(slug, "rel_person_mail").add(participant);
        }
        if (mail.get("parent").getAsLong() != 0) {
            put(slug, "mail", "_id", mail.get("parent"), "updated_time", now);
        }
        List<JsonObject> mails = new ArrayList<>();
        mails.add(stored);
        return mailAnswer(slug, mails);
    }

    private JsonObject mailAnswer(String slug, List<JsonObject> mails) {
        JsonObject answer = new JsonObject();
        answer.addProperty("time", tick(false));
        answer.add("mail", new JsonArray());
        answer.add("rel_person_mail", new JsonArray());
        answer.add("person", new JsonArray());
        List<Long> persons = new ArrayList<>();
        for (JsonObject mail : mails) {
            answer.getAsJsonArray("mail").add(mail);
            for (long person : participants(slug, mail.get("_id").getAsLong())) {
                JsonObject participant = new JsonObject();
                participant.addProperty("mail_id", mail.get("_id").getAsLong());
                participant.addProperty("person_id", person);
                answer.getAsJsonArray("rel_person_mail").add(participant);
                if (!persons.contains(person)) {
                    persons.add(person);
                    answer.getAsJsonArray("person").add(find(slug, "person", "_id", new JsonPrimitive(person)));
                }
            }
        }
        return answer;
    }

    /**
     * The ids of the people of a mail.
     */
    private List<Long> participants(String slug, long mailId) {
        List<Long> persons = new ArrayList<>();
        for (JsonObject row : rows(slug, "rel_person_mail")) {
            if (row.get("mail_id").getAsLong() == mailId) {
                persons.add(row.get("person_id").getAsLong());
            }
        }
        return persons;
    }

    /**
     * The event's row of the table whose column has that value, or null.
     */
    private JsonObject find(String slug, String table, String column, JsonElement value) {
        for (JsonObject row : rows(slug, table)) {
            if (row.has(column) && row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Listens on a free port of 127.0.0.1; returns the base address of the events
     * (http://127.0.0.1:port/api/v1_1/event/), to which the app adds an event's slug.
     */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + EVENT_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The rows of an event's table, live: change them through put.
     */
    public synchronized List<JsonObject> rows(String slug, String table) {
        return mEvents.computeIfAbsent(slug, s -> new HashMap<>()).computeIfAbsent(table, t -> new ArrayList<>());
    }

    /**
     * Changes the row with the given "_id" by the given fields, or adds the fields as a new row (with
     * a new _id when none is given); the row is then newer than every answer given so far.
     */
    public synchronized JsonObject put(String slug, String table, JsonObject fields) {
        JsonObject row = null;
        long maxId = 0;
        for (Map<String, List<JsonObject>> event : mEvents.values()) {
            for (JsonObject other : event.getOrDefault(table, new ArrayList<>())) {
                maxId = Math.max(maxId, other.get("_id").getAsLong());
                if (event == mEvents.get(slug) && fields.has("_id") && other.get("_id").equals(fields.get("_id"))) {
                    row = other;
                }
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("_id", maxId + 1);
            rows(slug, table).add(row);
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            row.add(field.getKey(), field.getValue());
        }
        row.addProperty("updated", tick(true));
        return row;
    }

    /**
     * put with column, value pairs: put("summit", "ongoing", "_id", 2, "name", "Keynote").
     */
    public JsonObject put(String slug, String table, Object... columnValues) {
        JsonObject fields = new JsonObject();
        for (int i = 0; i < columnValues.length; i += 2) {
            fields.add((String) columnValues[i], new Gson().toJsonTree(columnValues[i + 1]));
        }
        return put(slug, table, fields);
    }

    /**
     * The time of an answer, or of a change (later than every time given before).
     */
    private synchronized long tick(boolean change) {
        mTime = Math.max(System.currentTimeMillis() / 1000, change ? mTime + 1 : mTime);
        return mTime;
    }

    private void route(String methodAndPath, Route route) {
        List<String> names = new ArrayList<>();
        Matcher name = Pattern.compile("\\{(\\w+)\\}").matcher(methodAndPath);
        while (name.find()) {
            names.add(name.group(1));
        }
        Pattern pattern = Pattern.compile(methodAndPath.replaceAll("\\{\\w+\\}", "([^/]+)"));
        mRoutes.put(pattern, route);
        mRouteParams.put(pattern, names);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] answer = new byte[0];
        try {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            for (Map.Entry<Pattern, Route> route : mRoutes.entrySet()) {
                Matcher matcher = route.getKey().matcher(request);
                if (matcher.matches()) {
                    Map<String, String> params = new HashMap<>();
                    for (int i = 0; i < matcher.groupCount(); i++) {
                        params.put(mRouteParams.get(route.getKey()).get(i), matcher.group(i + 1));
                    }
                    String query = exchange.getRequestURI().getRawQuery();
                    for (String pair : query == null ? new String[0] : query.split("&")) {
                        String[] nameValue = pair.split("=", 2);
                        params.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", "UTF-8"));
                    }
                    JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    answer = new Gson().toJson(route.getValue().answer(params, body.isJsonNull() ? null : body))
                            .getBytes(StandardCharsets.UTF_8);
                    status = 200;
                    break;
                }
            }
        } catch (Failure failure) {
            status = failure.mStatus;
            answer = failure.mBody.size() == 0 ? answer : new Gson().toJson(failure.mBody).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
