/*
 * Stand-in for the app's backend, which can't be reached from this machine: the api host (auth,
 * theory, survey, dashboard, city, driving, practice), the theory-api host (users, mdao-token,
 * subscriptionExpirationDate), the functions host (chats) and the question media host (a plain
 * placeholder PNG for every path under /media/). One HTTP server on the JDK's HttpServer, bound
 * to 127.0.0.1, keeping all state in memory and answering from what it was sent. It issues the
 * app tokens and checks the bearer token on every call; a token replaced by a newer one gets 401.
 * A new user has no subscription until a PUT of subscriptionExpirationDate sets one.
 *
 * Start it alone (Java 17, Gson on the class path), then point ApiClient.API_URL, THEORY_API_URL,
 * FUNCTIONS_URL, PORTAL_URL (instructor pictures, under /media/) and QuizConstants.MEDIA_BASE_URL
 * (+ "/media/") at http://127.0.0.1:<port>:
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubs/backend/BackendStandIn.java 8080
 * Tests start it in-process: BackendStandIn.start(0), then port() and stop().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendStandIn implements HttpHandler {
    /** The theory course, in order; the last entry is where a finished course rests. */
    private static final String[] THEORY = {
            "{id:'intro',orderIdx:'1',content:{default:'<b>Welcome</b> to the theory course.'},contentMime:'text/html',"
                    + "defaultButton:{default:'Skip'},action:{type:'externalUrl',button:{default:'Read'},"
                    + "resource:{default:{type:'url',mime:'text/html',content:'{base}/media/intro'}}}}",
            "{id:'roadSigns',orderIdx:'2',content:{default:'Watch the video about road signs.'},contentMime:'text/html',"
                    + "action:{type:'video',duration:'4',button:{default:'Watch'},"
                    + "resource:{default:{type:'video',mime:'video/youtube',content:'video/roadSigns'}}}}",
            "{id:'rulesTest',orderIdx:'3',content:{default:'Ten questions in ten minutes.'},contentMime:'text/html',"
                    + "action:{type:'quiz',duration:'10',button:{default:'Start test'},resource:{default:{type:'quiz',"
                    + "mime:'application/json',content:'{\"type\":\"quiz\",\"question_ids\":[1,2,3,4,5,6,7,8,9,10]}'}}}}",
            "{id:'miniTest',orderIdx:'4',content:{default:'A short test on what you learned.'},contentMime:'text/html',"
                    + "action:{type:'miniTest',button:{default:'Start'}}}",
            "{id:'done',orderIdx:'5',content:{default:'You have finished every theory lesson.'},contentMime:'text/html'}"};
    /** Practice steps, in order; the last one is where finished practice rests. */
    private static final String[] PRACTICE = {
            "{type:'startNewPractice',content:{message:{default:'Answer a few questions to get your personal plan.'}},data:{cities:["
                    + "{id:'stockholm',name:{default:'Stockholm'},orderIdx:1},{id:'goteborg',name:{default:'Göteborg'},orderIdx:2},"
                    + "{id:'arboga',name:{default:'Arboga'},orderIdx:'-'},{id:'ystad',name:{default:'Ystad'},orderIdx:'-'}]}}",
            "{type:'introCourse',content:{message:{default:'Book an intro course in {{city}}.'}},data:{introCourse:{"
                    + "title:{default:'Intro course'},subItems:[{default:'Book a time'},{default:'Meet your instructor'}]}}}",
            "{type:'drivingExercise',content:{message:{default:'Practise starting and stopping.'}},data:{exercise:{id:'startStop',"
                    + "orderIdx:1,title:{default:'Start and stop'},subItems:[{default:'Check the mirrors'},"
                    + "{default:'Start smoothly'},{default:'Stop at the line'}]}}}",
            "{type:'finished',content:{message:{default:'You have done every practice step.'}},data:{}}"};
    private static final String[] FACTOIDS = {
            "{id:'f1',data:{default:'Most learners need about 15 lessons before the driving test.'}}",
            "{id:'f2',data:{default:'Practising theory a little every day beats one long session.'}}"};

    private static class User {
        final String uuid = UUID.randomUUID().toString();
        String appToken;
        String authUserId;
        JsonObject survey;
        int theoryIdx;
        int practiceIdx;
        JsonObject practice;
        final JsonArray history = new JsonArray();
        final Map<String, JsonObject> tests = new LinkedHashMap<>();
        final Map<String, JsonObject> exercises = new HashMap<>();
        Long expirationDate;
    }

    /** Answered as the HTTP status with a JSON body {code, error}. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> appTokens = new HashMap<>();
    private final Map<String, User> webTokens = new HashMap<>();
    private final Map<String, JsonObject> chats = new HashMap<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Chats are opened by instructors, never by the app, so only this call adds one. */
    public synchronized void addChat(String authUserId, String chatId, String title, String instructorName) {
        JsonObject chat = new JsonObject();
        chat.addProperty("title", title);
        JsonObject instructor = obj("name", instructorName);
        instructor.addProperty("picturePath", "/media/instructors/" + chatId);
        chat.add("instructor", instructor);
        chat.addProperty("timestamp", System.currentTimeMillis());
        chat.addProperty("unreadCount", 0);
        chats.computeIfAbsent(authUserId, k -> new JsonObject()).add(chatId, chat);
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        int status = 200;
        byte[] out;
        String type = "application/json";
        try {
            if (path.startsWith("/media/")) {
                out = placeholderPng();
                type = "image/png";
            } else {
                JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                out = route((exchange.getRequestMethod() + path).split("/"), in, bearer).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure failure) {
            status = failure.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", failure.status);
            error.addProperty("error", failure.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = ("{\"code\":400,\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** True when p ("METHOD", segments...) matches pattern, where * stands for any one segment. */
    private static boolean is(String[] p, String pattern) {
        String[] q = pattern.split("/");
        if (q.length != p.length) return false;
        for (int i = 0; i < q.length; i++) {
            if (!q[i].equals("*") && !q[i].equals(p[i])) return false;
        }
        return true;
    }

    private synchronized JsonElement route(String[] p, JsonObject in, String bearer) {
        if (is(p, "POST/auth/init")) {
            User user = new User();
            users.put(user.uuid, user);
            return issueToken(user);
        }
        if (is(p, "PUT/auth/token")) {
            User user = users.get(text(in, "UUID"));
            if (user == null) throw new Failure(404, "unknown UUID");
            return issueToken(user);
        }
        if (is(p, "GET/chats/*")) {
            User user = webTokens.get(bearer);
            if (user == null) throw new Failure(401, "invalid token");
            if (!p[2].equals(user.authUserId)) throw new Failure(403, "not this user's chats");
            return chats.getOrDefault(p[2], new JsonObject());
        }
        User u = appTokens.get(bearer);
        if (u == null) throw new Failure(401, "invalid token");
        if (is(p, "POST/auth/bind/user")) {
            u.authUserId = text(in, "authUserId");
            return new JsonObject();
        }
        if (is(p, "GET/auth/token/webapp")) {
            return obj("webAppAuthToken", webToken(u));
        }
        if (is(p, "GET/city/*/competitorsCount")) {
            int count = 0;
            for (User other : users.values()) {
                if (other != u && other.survey != null && p[2].equals(text(other.survey, "cityId"))) count++;
            }
            return obj("competitorsCount", count);
        }
        if (is(p, "GET/users/mdao-token/*")) {
            own(u, p[3]);
            JsonObject res = obj("status", true);
            res.addProperty("data", webToken(u));
            return res;
        }
        if (p.length < 3) throw new Failure(404, "no such endpoint");
        own(u, p[2]);
        if (is(p, "GET/theory/*/current")) return theoryEvent(u.theoryIdx);
        if (is(p, "GET/theory/*/progress")) return progress(THEORY.length - 1, u.theoryIdx, u.theoryIdx);
        if (is(p, "GET/theory/*/statistics")) {
            JsonObject statistics = statistics(u);
            statistics.remove("answers");
            return statistics;
        }
        if (is(p, "PUT/theory/*/*/fulfill")) {
            int idx = -1;
            for (int i = 0; i < THEORY.length; i++) {
                if (text(theoryEvent(i), "id").equals(p[3])) idx = i;
            }
            if (idx < 0) throw new Failure(404, "unknown theory event");
            u.theoryIdx = Math.max(u.theoryIdx, Math.min(idx + 1, THEORY.length - 1));
            return theoryEvent(u.theoryIdx);
        }
        if (is(p, "POST/theory/*/tests")) {
            if (text(in, "id") == null) throw new Failure(400, "test without id");
            u.tests.put(text(in, "id"), in);
            return in;
        }
        if (is(p, "GET/theory/*/sync")) {
            JsonObject res = new JsonObject();
            res.add("questions", statistics(u).getAsJsonObject("answers"));
            JsonObject index = new JsonObject();
            JsonObject tests = new JsonObject();
            for (JsonObject test : u.tests.values()) {
                index.addProperty("" + index.size(), text(test, "id"));
                tests.add(text(test, "id"), test);
            }
            res.add("testsIndex", index);
            res.add("tests", tests);
            return res;
        }
        if (is(p, "GET/users/*")) {
            JsonObject data = new JsonObject();
            if (u.expirationDate != null) data.add("subscription", obj("expirationDate", u.expirationDate));
            data.add("progressSummary", obj("completed", u.theoryIdx));
            data.getAsJsonObject("progressSummary").addProperty("total", THEORY.length - 1);
            JsonObject res = obj("status", true);
            res.add("data", data);
            return res;
        }
        if (is(p, "PUT/users/*/subscriptionExpirationDate/*")) {
            u.expirationDate = Long.parseLong(p[4]);
            return new JsonObject();
        }
        if (is(p, "GET/survey/*")) {
            if (u.survey == null) throw new Failure(404, "no survey");
            return u.survey;
        }
        if (is(p, "POST/survey/*") && u.survey != null) {
            JsonObject res = u.survey.deepCopy();
            res.addProperty("code", 409);
            res.addProperty("error", "survey exists");
            return res;
        }
        if (is(p, "POST/survey/*") || is(p, "PUT/survey/*")) {
            in.addProperty("userId", u.uuid);
            u.survey = in;
            return in;
        }
        if (is(p, "GET/dashboard/*")) {
            JsonObject res = new JsonObject();
            if (u.survey != null) {
                res.add("competitorsCount", route(new String[]{"GET", "city", text(u.survey, "cityId"), "competitorsCount"}, in, bearer)
                        .getAsJsonObject().get("competitorsCount"));
            }
            res.add("practice", practice(u));
            res.add("practiceProgress", practiceProgress(u));
            res.add("theoryProgress", progress(THEORY.length - 1, u.theoryIdx, u.theoryIdx));
            res.add("theory", theoryEvent(u.theoryIdx));
            res.add("Factoid", JsonParser.parseString(FACTOIDS[u.theoryIdx % FACTOIDS.length]));
            return res;
        }
        if (is(p, "GET/driving/*/*")) return exercise(u, p[3]);
        if (is(p, "PUT/driving/*/*/fulfill")) {
            exercise(u, p[3]).addProperty("fulfilled", true);
            return exercise(u, p[3]);
        }
        if (is(p, "PUT/driving/*/*/subtask/*")) {
            JsonArray states = exercise(u, p[3]).getAsJsonArray("subItemsState");
            int index = Integer.parseInt(p[5]);
            if (index < 0 || index >= states.size() || !in.has("state")) throw new Failure(400, "no such subtask");
            states.set(index, in.get("state"));
            return exercise(u, p[3]);
        }
        if (is(p, "GET/practice/*/current")) return practice(u);
        if (is(p, "POST/practice/*/current")) {
            JsonObject current = practice(u);
            String kind = text(current, "type");
            boolean skipped = in.has("isSkipped") && in.get("isSkipped").getAsBoolean();
            boolean ready = kind.equals("startNewPractice") && u.survey != null || kind.equals("drivingExercise")
                    && exercise(u, text(current.getAsJsonObject("data").getAsJsonObject("exercise"), "id")).get("fulfilled").getAsBoolean();
            if ((skipped || in.has("result") || ready) && u.practiceIdx < PRACTICE.length - 1) {
                current.addProperty("finished", true);
                current.addProperty("isSkipped", skipped);
                if (in.has("result")) current.add("result", in.get("result"));
                u.history.add(current);
                u.practiceIdx++;
                u.practice = null;
            }
            return practice(u);
        }
        if (is(p, "GET/practice/*/history")) return u.history;
        if (is(p, "GET/practice/*/progress")) return practiceProgress(u);
        throw new Failure(404, "no such endpoint");
    }

    private JsonObject issueToken(User user) {
        appTokens.remove(user.appToken);
        user.appToken = UUID.randomUUID().toString();
        appTokens.put(user.appToken, user);
        JsonObject res = obj("UUID", user.uuid);
        res.addProperty("appToken", user.appToken);
        return res;
    }

    private String webToken(User user) {
        String token = UUID.randomUUID().toString();
        webTokens.put(token, user);
        return token;
    }

    private static void own(User user, String uuid) {
        if (!user.uuid.equals(uuid)) throw new Failure(403, "token belongs to another user");
    }

    private JsonObject theoryEvent(int idx) {
        return JsonParser.parseString(THEORY[idx].replace("{base}", "http://127.0.0.1:" + port())).getAsJsonObject();
    }

    private static JsonObject progress(int total, int finished, int onTrackFinished) {
        JsonObject res = obj("total", total);
        res.addProperty("finished", finished);
        res.addProperty("onTrackFinished", onTrackFinished);
        return res;
    }

    private JsonObject practice(User u) {
        if (u.practice == null) {
            u.practice = JsonParser.parseString(PRACTICE[u.practiceIdx]).getAsJsonObject();
            u.practice.addProperty("id", UUID.randomUUID().toString());
            u.practice.addProperty("createdAt", Instant.now().toString());
            u.practice.addProperty("finished", false);
        }
        u.practice.addProperty("hasPracticeDone", u.history.size() > 0);
        if (u.survey != null) {
            u.practice.getAsJsonObject("content").add("placeholders", obj("city", text(u.survey, "cityId")));
        }
        return u.practice;
    }

    /** Steps between the first and the last count; a skipped step is done but not on track. */
    private static JsonObject practiceProgress(User u) {
        int finished = 0;
        int onTrack = 0;
        for (JsonElement done : u.history) {
            if (text(done.getAsJsonObject(), "type").equals("startNewPractice")) continue;
            finished++;
            if (!done.getAsJsonObject().get("isSkipped").getAsBoolean()) onTrack++;
        }
        return progress(PRACTICE.length - 2, finished, onTrack);
    }

    /** The user's state of a driving exercise named in PRACTICE; 404 for any other id. */
    private static JsonObject exercise(User u, String exerciseId) {
        JsonObject state = u.exercises.get(exerciseId);
        if (state != null) return state;
        for (String step : PRACTICE) {
            JsonObject exercise = JsonParser.parseString(step).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("exercise");
            if (exercise != null && exerciseId.equals(text(exercise, "id"))) {
                state = obj("userId", u.uuid);
                state.addProperty("exerciseId", exerciseId);
                JsonArray states = new JsonArray();
                for (int i = 0; i < exercise.getAsJsonArray("subItems").size(); i++) states.add(false);
                state.add("subItemsState", states);
                state.addProperty("fulfilled", false);
                state.add("extraData", JsonNull.INSTANCE);
                u.exercises.put(exerciseId, state);
                return state;
            }
        }
        throw new Failure(404, "unknown exercise");
    }

    /**
     * From the posted theory tests: a question seen in any test counts in total, one answered
     * correctly at least once is learned, and one answered correctly in two tests is mastered.
     * The per-question flags are also kept under "answers" for sync.
     */
    private static JsonObject statistics(User u) {
        Map<String, Integer> rightAnswers = new LinkedHashMap<>();
        int completed = 0;
        int sum = 0;
        int highest = 0;
        for (JsonObject test : u.tests.values()) {
            int correct = test.has("correct") ? test.get("correct").getAsInt() : 0;
            if (test.has("completed") && test.get("completed").getAsBoolean()) completed++;
            sum += correct;
            highest = Math.max(highest, correct);
            if (!test.has("questions")) continue;
            for (JsonElement q : test.getAsJsonArray("questions")) {
                String name = text(q.getAsJsonObject(), "questionName");
                boolean right = q.getAsJsonObject().has("correct") && q.getAsJsonObject().get("correct").getAsBoolean();
                rightAnswers.merge(name, right ? 1 : 0, Integer::sum);
            }
        }
        JsonObject answers = new JsonObject();
        int learned = 0;
        int mastered = 0;
        for (Map.Entry<String, Integer> e : rightAnswers.entrySet()) {
            JsonObject flags = obj("learned", e.getValue() > 0);
            flags.addProperty("mastered", e.getValue() > 1);
            answers.add(e.getKey(), flags);
            learned += e.getValue() > 0 ? 1 : 0;
            mastered += e.getValue() > 1 ? 1 : 0;
        }
        JsonObject questions = obj("total", rightAnswers.size());
        questions.addProperty("learned", learned);
        questions.addProperty("mastered", mastered);
        JsonObject score = obj("average", u.tests.isEmpty() ? 0 : sum / u.tests.size());
        score.addProperty("highest", highest);
        JsonObject res = obj("userId", u.uuid);
        res.add("questions", questions);
        res.add("score", score);
        res.addProperty("examsCompleted", completed);
        res.add("answers", answers);
        return res;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    /** A plain grey 64x48 PNG, made here, for any question media. */
    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
