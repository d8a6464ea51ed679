/*
 * Stand-in for the app's sync REST server (not the real service): a small in-memory replacement
 * that answers exactly the calls the client makes, over plain http on 127.0.0.1,
 * for tests and local runs. It keeps nothing on disk and stores every encrypted field exactly as
 * sent; it never sees a key. Pro comes only from the subscription recorded from a purchase token
 * sent at registration. Start it with `java ... stubs.syncserver.SyncServer [port]`.
 */
package stubs.syncserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Serves an in-memory account and sync API on loopback. Each request is routed under the instance
 * lock, and any RuntimeException turns into a 400 reply. Login, username check, registration and
 * password reset need no key; every other route finds its Account through the API key in the
 * Authorization header. A bulk POST first checks the whole body and gives new items ids from the
 * shared counter. It then resolves references and applies changes and deletions, which cascade or
 * clear references. The reply lists whatever changed since last_synced or was touched by the
 * request. start must run before getPort, getBaseUrl or stop.
 */
public class SyncServer {
    /** Bulk set names, a set refers only to itself or to sets before it. */
    static final String[] SETS = {"sshkeycrypt_set", "snippet_set", "sshidentity_set", "sshconfig_set",
            "group_set", "host_set", "pfrule_set", "tag_set", "taghost_set"};
    /** Resource paths, as the client's *ChangePasswordModel classes name them. */
    static final String[] URIS = {"/api/v2/terminal/ssh_key/", "/api/v2/terminal/snippet/",
            "/api/v2/terminal/ssh/identity/", "/api/v2/terminal/ssh/config/", "/api/v2/terminal/group/",
            "/api/v2/terminal/host/", "/api/v2/terminal/pf_rule/", "/api/v2/terminal/tag/",
            "/api/v2/terminal/taghost/"};
    /** Foreign keys: set, field, target set, and whether deleting the target deletes the row
     * (and so the reference must resolve) or only clears the field. */
    static final String[][] FOREIGN = {
            {"sshidentity_set", "ssh_key", "sshkeycrypt_set", ""},
            {"sshconfig_set", "ssh_identity", "sshidentity_set", ""},
            {"sshconfig_set", "startup_snippet", "snippet_set", ""},
            {"group_set", "ssh_config", "sshconfig_set", ""},
            {"group_set", "parent_group", "group_set", ""},
            {"host_set", "group", "group_set", ""},
            {"host_set", "ssh_config", "sshconfig_set", ""},
            {"pfrule_set", "host", "host_set", "cascade"},
            {"taghost_set", "host", "host_set", "cascade"},
            {"taghost_set", "tag", "tag_set", "cascade"}};

    public static final String SETTINGS_URI = "/api/v2/settings/";
    public static final String CRYPTO_SPEC_URI = "/api/v2/crypto_spec/";

    private static final DateTimeFormatter sTime =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter sParse = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, Account> mAccounts = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    /** Ids are shared by every account of a real server, so an account's ids stand far above the
     * small local row ids that the client tells apart from them by lookup (HostBulk and the like). */
    private long mNextId = 1_000_001;
    private HttpServer mServer;

    static final class Item {
        JsonObject mData = new JsonObject();
        Instant mCreated;
        Instant mUpdated;
    }

    static final class Account {
        String mUsername, mPasswordHash, mSalt, mHmacSalt;
        /** One API key per login; a password change ends all but the one that made it. */
        final Set<String> mKeys = new HashSet<>();
        boolean mEmailVerified, mConfirmationSent;
        JsonObject mSubscription;
        Instant mValidUntil;
        JsonObject mSettings;
        final Map<String, JsonObject> mDevices = new HashMap<>();
        final Map<String, TreeMap<Long, Item>> mObjects = new HashMap<>();
        final Map<String, Map<Long, Instant>> mDeleted = new HashMap<>();

        Account() {
            for (String set : SETS) {
                mObjects.put(set, new TreeMap<>());
                mDeleted.put(set, new HashMap<>());
            }
        }
    }

    static final class Reply {
        final int mCode;
        final JsonElement mBody;

        Reply(int code, JsonElement body) {
            mCode = code;
            mBody = body;
        }
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Stands in for the user following the link of the confirmation mail sent on request. */
    public synchronized boolean confirmEmail(String username) {
        Account a = mAccounts.get(username);
        if (a == null || !a.mConfirmationSent) return false;
        a.mEmailVerified = true;
        return true;
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, error(400, "Bad request: " + e));
        }
        byte[] out = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(reply.mBody).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.mCode, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // JSON that names no charset is UTF-8, as the client sends it.
        Charset charset = type != null && type.contains("charset=")
                ? Charset.forName(type.substring(type.indexOf("charset=") + 8).trim()) : StandardCharsets.UTF_8;
        String text = new String(ex.getRequestBody().readAllBytes(), charset);
        JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String route = method + " " + (path.startsWith(SETTINGS_URI) ? SETTINGS_URI : path);

        switch (route) {
            case "GET /api/v1/token/auth/": return login(ex);
            case "GET /api/v1/check_username/": return checkUsername(query);
            case "POST /api/v2/user/": return register(body);
            case "POST /api/v2/password_reset/": return resetPassword(body);
            default:
        }
        String apiKey = apiKey(ex.getRequestHeaders().getFirst("Authorization"));
        Account a = byApiKey(apiKey);
        switch (route) {
            case "GET /api/v1/account/profile/":
            case "GET /api/v1/last_subscription/":
            case "PUT /api/v2/mobile_device/current/":
            case "POST /api/v2/user_change_password/":
            case "GET /api/v2/account/email/confirm/":
            case "POST /api/v2/username/change/":
            case "GET " + SETTINGS_URI:
            case "PUT " + SETTINGS_URI:
            case "GET " + CRYPTO_SPEC_URI:
            case "GET /api/v2/terminal/bulk/":
            case "POST /api/v2/terminal/bulk/":
                if (a == null) return new Reply(401, error(401, "Authentication credentials were not provided or are wrong."));
                break;
            default:
                return new Reply(404, error(404, "No such resource: " + route));
        }
        switch (route) {
            case "GET /api/v1/account/profile/": return profile(a);
            case "GET /api/v1/last_subscription/": return subscription(a);
            case "PUT /api/v2/mobile_device/current/": return device(a, ex, body);
            case "POST /api/v2/user_change_password/": return changePassword(a, body, apiKey);
            case "GET /api/v2/account/email/confirm/":
                a.mConfirmationSent = true;
                return new Reply(200, obj("email", a.mUsername));
            case "POST /api/v2/username/change/": return changeUsername(a, body);
            case "GET " + SETTINGS_URI:
                return a.mSettings == null ? new Reply(404, error(404, "No settings stored."))
                        : new Reply(200, a.mSettings.deepCopy());
            case "PUT " + SETTINGS_URI:
                a.mSettings = body;
                return new Reply(200, body);
            case "GET " + CRYPTO_SPEC_URI:
                // Fresh salts; they become the account's when a password change sends them back.
                JsonObject spec = obj("salt", newSalt());
                spec.addProperty("hmac_salt", newSalt());
                return new Reply(200, spec);
            case "GET /api/v2/terminal/bulk/": return bulkGet(a, query);
            default: return bulkPost(a, body);
        }
    }

    // ---- account ----

    private Reply login(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return new Reply(401, error(401, "Basic authentication required."));
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.lastIndexOf(':');
        Account a = colon < 0 ? null : mAccounts.get(pair.substring(0, colon));
        // The password part is sha256 hex of the password, as sent at registration.
        if (a == null || !a.mPasswordHash.equals(pair.substring(colon + 1))) {
            return new Reply(401, error(401, "Wrong username or password."));
        }
        JsonObject device = deviceOf(a, ex);
        device.addProperty("push_token", ex.getRequestHeaders().getFirst("X-SA-DEVICE-PUSH-TOKEN"));
        byte[] bytes = new byte[20];
        mRandom.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) hex.append(String.format("%02x", b));
        String apiKey = hex.toString();
        a.mKeys.add(apiKey);
        JsonObject key = obj("username", a.mUsername);
        key.addProperty("key", apiKey);
        key.addProperty("salt", a.mSalt);
        key.addProperty("hmac_salt", a.mHmacSalt);
        return new Reply(200, key);
    }

    /** The key alone names the account, since the username can change. */
    private Account byApiKey(String key) {
        for (Account a : mAccounts.values()) {
            if (a.mKeys.contains(key)) return a;
        }
        return null;
    }

    /** The key of an "ApiKey <username>:<key>" header, or null. */
    private static String apiKey(String auth) {
        return auth == null || !auth.startsWith("ApiKey ") ? null : auth.substring(auth.lastIndexOf(':') + 1).trim();
    }

    private Reply checkUsername(String query) {
        // The client sends the name raw, not url-encoded, so it is taken as it stands.
        String name = query != null && query.startsWith("username=") ? query.substring(9) : "";
        JsonObject result = new JsonObject();
        result.addProperty("result", !name.isEmpty() && !mAccounts.containsKey(name));
        return new Reply(200, result);
    }

    private Reply register(JsonObject u) {
        String name = str(u, "username");
        String password = str(u, "password");
        if (name.isEmpty()) return registrationError("", "This field is required.");
        if (mAccounts.containsKey(name)) return registrationError("", "A user with that username already exists.");
        if (password.isEmpty() || !password.equals(str(u, "password2"))) {
            return registrationError("The two password fields didn't match.", "");
        }
        Account a = new Account();
        a.mUsername = name;
        a.mPasswordHash = password;
        a.mSalt = newSalt();
        a.mHmacSalt = newSalt();
        String token = str(u, "purchase_token");
        if (!token.isEmpty()) {
            // Recorded as bought; the store cannot be asked here. Every SKU the app sells is yearly.
            Instant now = Instant.now();
            long id = mNextId++;
            a.mValidUntil = now.plus(365, ChronoUnit.DAYS);
            JsonObject s = obj("id", id);
            s.addProperty("created_at", sTime.format(now));
            s.addProperty("resource_uri", "/api/v1/last_subscription/" + id + "/");
            s.addProperty("subscription_id", str(u, "subscription_sku"));
            s.addProperty("update_at", sTime.format(now));
            s.addProperty("user_id_in_shop", str(u, "user_id_in_shop"));
            s.addProperty("valid_until", sTime.format(a.mValidUntil));
            s.addProperty("platform", str(u, "platform"));
            s.addProperty("purchase_token", token);
            a.mSubscription = s;
        }
        mAccounts.put(name, a);
        return new Reply(201, obj("username", name));
    }

    /** The client reads {"error":{"code","message","username":{"code","message"}}} and parcels
     * every part, so all of them are always present. */
    private static Reply registrationError(String message, String usernameMessage) {
        JsonObject e = error(400, message);
        JsonObject user = obj("code", usernameMessage.isEmpty() ? 0 : 400);
        user.addProperty("message", usernameMessage);
        e.getAsJsonObject("error").add("username", user);
        return new Reply(400, e);
    }

    private Reply profile(Account a) {
        JsonObject p = obj("username", a.mUsername);
        p.addProperty("email", a.mUsername);
        p.addProperty("pro_mode", a.mValidUntil != null && Instant.now().isBefore(a.mValidUntil));
        p.addProperty("email_verified", a.mEmailVerified);
        return new Reply(200, p);
    }

    private Reply subscription(Account a) {
        if (a.mSubscription == null) return new Reply(404, error(404, "No subscription."));
        JsonObject s = a.mSubscription.deepCopy();
        s.addProperty("now", sTime.format(Instant.now()));
        return new Reply(200, s);
    }

    private JsonObject deviceOf(Account a, HttpExchange ex) {
        String token = String.valueOf(ex.getRequestHeaders().getFirst("X-SA-DEVICE-TOKEN"));
        JsonObject d = a.mDevices.computeIfAbsent(token, t -> obj("token", t));
        d.addProperty("os_version", ex.getRequestHeaders().getFirst("X-SA-DEVICE-OS-VERSION"));
        d.addProperty("type", ex.getRequestHeaders().getFirst("X-SA-DEVICE-TYPE"));
        d.addProperty("app_version", ex.getRequestHeaders().getFirst("X-SA-DEVICE-APP-VERSION"));
        return d;
    }

    private Reply device(Account a, HttpExchange ex, JsonObject body) {
        JsonObject d = deviceOf(a, ex);
        d.addProperty("is_active", body.has("is_active") && body.get("is_active").getAsBoolean());
        return new Reply(200, d.deepCopy());
    }

    private Reply resetPassword(JsonObject body) {
        // No mail goes out; a known address is answered as the real service does, with 201.
        String email = str(body, "email");
        if (!mAccounts.containsKey(email)) return new Reply(400, error(400, "No account with this email."));
        return new Reply(201, obj("email", email));
    }

    private Reply changeUsername(Account a, JsonObject body) {
        String name = str(body, "username");
        if (name.isEmpty() || (mAccounts.containsKey(name) && mAccounts.get(name) != a)) {
            return new Reply(400, error(400, "This username is empty or taken."));
        }
        mAccounts.remove(a.mUsername);
        a.mUsername = name;
        a.mEmailVerified = false;
        mAccounts.put(name, a);
        return new Reply(200, obj("username", name));
    }

    /** Body: {"new_password","old_password" (sha256 hex),"objects":[{id,resource_uri,fields..}],"salt","hmac_salt"}. */
    private Reply changePassword(Account a, JsonObject body, String key) {
        if (!a.mPasswordHash.equals(str(body, "old_password"))) return new Reply(400, error(400, "Wrong old password."));
        if (str(body, "new_password").isEmpty()) return new Reply(400, error(400, "New password is required."));
        Instant now = Instant.now();
        JsonArray objects = body.has("objects") && body.get("objects").isJsonArray() ? body.getAsJsonArray("objects") : new JsonArray();
        for (JsonElement e : objects) {
            JsonObject o = e.getAsJsonObject();
            String uri = str(o, "resource_uri");
            for (int i = 0; i < SETS.length; i++) {
                Item it = uri.startsWith(URIS[i]) && has(o, "id") ? a.mObjects.get(SETS[i]).get(o.get("id").getAsLong()) : null;
                if (it == null) continue;
                // The re-encrypted fields replace the old ones, ciphertext as sent.
                for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                    if (!f.getKey().equals("id") && !f.getKey().equals("resource_uri")) it.mData.add(f.getKey(), f.getValue());
                }
                it.mUpdated = now;
            }
        }
        a.mPasswordHash = str(body, "new_password");
        // Other logins' keys end with the old password; the key that made the change stays.
        a.mKeys.retainAll(Collections.singleton(key));
        if (!str(body, "salt").isEmpty()) a.mSalt = str(body, "salt");
        if (!str(body, "hmac_salt").isEmpty()) a.mHmacSalt = str(body, "hmac_salt");
        return new Reply(200, obj("username", a.mUsername));
    }

    // ---- bulk ----

    private Reply bulkGet(Account a, String query) {
        Instant since = null;
        if (query != null && query.startsWith("last_synced__gte=")) {
            since = parseTime(query.substring(17));
            if (since == null) return new Reply(400, error(400, "last_synced__gte: bad time."));
        }
        return new Reply(200, bulkBody(a, since, new HashMap<>(), new HashMap<>()));
    }

    /**
     * Body: {"is_full_sync","last_synced","delete_sets":{set:[ids]},set:[items]}; an item carries
     * "local_id" (new) or "id" (known), and a reference is a server id or "<set>/<local_id>" of an
     * item in the same body. Nothing is stored unless the whole body is valid.
     */
    private Reply bulkPost(Account a, JsonObject body) {
        Instant now = Instant.now();
        Map<String, Map<Long, Long>> newIds = new HashMap<>(); // set -> local id -> server id
        for (String set : SETS) {
            newIds.put(set, new HashMap<>());
            for (JsonElement e : list(body, set)) {
                JsonObject o = e.getAsJsonObject();
                if (has(o, "local_id")) {
                    newIds.get(set).put(o.get("local_id").getAsLong(), mNextId++);
                } else if (!has(o, "id")) {
                    return badItem(set, null, null, "Neither id nor local_id given.");
                } else if (!a.mObjects.get(set).containsKey(o.get("id").getAsLong())
                        && !a.mDeleted.get(set).containsKey(o.get("id").getAsLong())) {
                    return badItem(set, null, o.get("id").getAsLong(), "No such object.");
                }
            }
        }
        List<Object[]> changes = new ArrayList<>(); // {set, server id, data}
        Map<String, Map<Long, Long>> localIds = new HashMap<>(); // set -> server id -> local id
        Map<String, Set<Long>> touched = new HashMap<>(); // set -> ids this body changed or deleted
        for (String set : SETS) {
            localIds.put(set, new HashMap<>());
            touched.put(set, new HashSet<>());
            for (JsonElement e : list(body, set)) {
                JsonObject data = e.getAsJsonObject().deepCopy();
                Long localId = has(data, "local_id") ? data.get("local_id").getAsLong() : null;
                long id = localId != null ? newIds.get(set).get(localId) : data.get("id").getAsLong();
                if (localId == null && a.mDeleted.get(set).containsKey(id)) {
                    changes.add(new Object[]{set, id, null});
                    continue;
                }
                for (String[] fk : FOREIGN) {
                    if (!fk[0].equals(set) || !has(data, fk[1])) continue;
                    Long target = resolve(a, data.get(fk[1]), fk[2], newIds);
                    if (target == null && !fk[3].isEmpty()) {
                        return badItem(set, localId, localId == null ? id : null, fk[1] + ": no such object.");
                    }
                    data.add(fk[1], target == null ? JsonNull.INSTANCE : new JsonPrimitive(target));
                }
                for (String k : new String[]{"id", "local_id", "resource_uri", "created_at", "updated_at"}) data.remove(k);
                if (localId != null) localIds.get(set).put(id, localId);
                changes.add(new Object[]{set, id, data});
            }
        }
        for (Object[] c : changes) {
            String set = (String) c[0];
            long id = (Long) c[1];
            touched.get(set).add(id);
            if (c[2] == null) {
                // Deleted elsewhere: the deletion wins and is reported again.
                a.mDeleted.get(set).put(id, now);
                continue;
            }
            Item it = a.mObjects.get(set).get(id);
            if (it == null) {
                it = new Item();
                it.mCreated = now;
                a.mObjects.get(set).put(id, it);
            }
            // Keys the client left out (the config's identity while identities are not synced) keep their value.
            for (Map.Entry<String, JsonElement> f : ((JsonObject) c[2]).entrySet()) it.mData.add(f.getKey(), f.getValue());
            it.mUpdated = now;
        }
        JsonObject deletes = body.has("delete_sets") && body.get("delete_sets").isJsonObject()
                ? body.getAsJsonObject("delete_sets") : new JsonObject();
        for (String set : SETS) {
            for (JsonElement id : list(deletes, set)) {
                touched.get(set).add(id.getAsLong());
                delete(a, set, id.getAsLong(), now);
            }
        }
        return new Reply(200, bulkBody(a, parseTime(str(body, "last_synced")), localIds, touched));
    }

    private static Long resolve(Account a, JsonElement ref, String target, Map<String, Map<Long, Long>> newIds) {
        if (ref == null || ref.isJsonNull()) return null;
        String s = ref.getAsString();
        if (s.startsWith(target + "/")) {
            return newIds.get(target).get(Long.parseLong(s.substring(target.length() + 1)));
        }
        if (s.contains("/")) return null;
        long id = Long.parseLong(s);
        return a.mObjects.get(target).containsKey(id) ? id : null;
    }

    private static void delete(Account a, String set, long id, Instant now) {
        a.mDeleted.get(set).put(id, now);
        if (a.mObjects.get(set).remove(id) == null) return;
        for (String[] fk : FOREIGN) {
            if (!fk[2].equals(set)) continue;
            for (Map.Entry<Long, Item> e : new ArrayList<>(a.mObjects.get(fk[0]).entrySet())) {
                JsonElement v = e.getValue().mData.get(fk[1]);
                if (v == null || v.isJsonNull() || v.getAsLong() != id) continue;
                if (!fk[3].isEmpty()) {
                    delete(a, fk[0], e.getKey(), now);
                } else {
                    e.getValue().mData.add(fk[1], JsonNull.INSTANCE);
                    e.getValue().mUpdated = now;
                }
            }
        }
    }

    /**
     * {"now", every set as a list, "delete_sets" with every set}: objects changed at or after
     * `since` (all when null) or by this request, foreign keys as {"id","resource_uri"}, "local_id"
     * only for objects this request created, and the ids deleted at or after `since` or by this request.
     */
    private JsonObject bulkBody(Account a, Instant since, Map<String, Map<Long, Long>> localIds,
                                Map<String, Set<Long>> touched) {
        JsonObject out = obj("now", sTime.format(Instant.now()));
        JsonObject deletes = new JsonObject();
        for (int i = 0; i < SETS.length; i++) {
            String set = SETS[i];
            Map<Long, Long> local = localIds.getOrDefault(set, new HashMap<>());
            Set<Long> mine = touched.getOrDefault(set, new HashSet<>());
            JsonArray items = new JsonArray();
            for (Map.Entry<Long, Item> e : ordered(a, set).entrySet()) {
                Item it = e.getValue();
                if (since != null && it.mUpdated.isBefore(since) && !mine.contains(e.getKey())) continue;
                JsonObject o = it.mData.deepCopy();
                for (String[] fk : FOREIGN) {
                    if (!fk[0].equals(set)) continue;
                    JsonElement v = o.get(fk[1]);
                    o.add(fk[1], v == null || v.isJsonNull() ? JsonNull.INSTANCE : ref(fk[2], v.getAsLong()));
                }
                o.addProperty("id", e.getKey());
                o.addProperty("resource_uri", URIS[i] + e.getKey() + "/");
                o.addProperty("created_at", sTime.format(it.mCreated) + "Z");
                o.addProperty("updated_at", sTime.format(it.mUpdated) + "Z");
                o.addProperty("local_id", local.get(e.getKey()));
                items.add(o);
            }
            out.add(set, items);
            JsonArray ids = new JsonArray();
            for (Map.Entry<Long, Instant> d : a.mDeleted.get(set).entrySet()) {
                if (since == null || !d.getValue().isBefore(since) || mine.contains(d.getKey())) ids.add(d.getKey());
            }
            deletes.add(set, ids);
        }
        out.add("delete_sets", deletes);
        return out;
    }

    /** Groups come parents first, so a new child finds its parent already merged. */
    private static Map<Long, Item> ordered(Account a, String set) {
        TreeMap<Long, Item> all = a.mObjects.get(set);
        if (!set.equals("group_set")) return all;
        Map<Long, Item> out = new LinkedHashMap<>();
        for (Long id : all.keySet()) addParentsFirst(all, id, out);
        return out;
    }

    private static void addParentsFirst(TreeMap<Long, Item> all, Long id, Map<Long, Item> out) {
        Item it = all.get(id);
        if (it == null || out.containsKey(id)) return;
        out.put(id, null); // marks the visit, so a cycle ends
        JsonElement parent = it.mData.get("parent_group");
        if (parent != null && !parent.isJsonNull()) addParentsFirst(all, parent.getAsLong(), out);
        out.remove(id);
        out.put(id, it);
    }

    private static Reply badItem(String set, Long localId, Long remoteId, String message) {
        JsonObject e = obj("object_type", set);
        e.addProperty("local_id", localId);
        e.addProperty("remote_id", remoteId);
        e.addProperty("error_message", message);
        return new Reply(400, e);
    }

    // ---- helpers ----

    private static JsonObject ref(String set, long id) {
        JsonObject r = obj("id", id);
        for (int i = 0; i < SETS.length; i++) if (SETS[i].equals(set)) r.addProperty("resource_uri", URIS[i] + id + "/");
        return r;
    }

    /** "yyyy-MM-dd HH:mm:ss" or with a T, server (UTC) time; anything after the seconds is ignored. */
    private static Instant parseTime(String s) {
        try {
            return LocalDateTime.parse(s.replace('T', ' ').substring(0, 19), sParse).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String newSalt() {
        byte[] salt = new byte[8]; // the client's cipher container takes exactly 8 bytes
        mRandom.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = obj("code", code);
        inner.addProperty("message", message);
        JsonObject e = new JsonObject();
        e.add("error", inner);
        return e;
    }
}
