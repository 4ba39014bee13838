/*
 * Binds each account and album path to an HTTP handler through on, which merges the URL query and
 * the JSON body into one Call, resolves the Bearer token on auth paths, and runs the endpoint
 * under this object's lock, since every map here is shared and unsynchronized. A Refusal becomes
 * the code of the envelope, which is always sent with HTTP status 200. A checked code is traded
 * once for a key, and that key is used up by the next step. Sign-out and refresh drop a user's
 * sessions by scanning the maps.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Stand-in for the account and cloud-album half of the vendor cloud (the paths of the program's
 * AccountApi), served by CloudStandIn. Accounts, their tokens, the verification codes and each
 * user's cloud album are kept in memory, and every answer is made from what it holds and what the
 * request sent, in the envelope the program reads: {"code":..,"msg":..,"result":..}, code 200 for
 * success and otherwise the codes of the program's AccountErrorCodeManager. Logins must carry the
 * app id and the sign of AccountApi.getSign; the calls the program marks "auth" need a live
 * "Bearer" access token (90005 otherwise, which makes the program refresh it).
 * Verification codes are neither mailed nor texted: they are printed to this class's log. The
 * album's files are stored on Qiniu, which the program cannot reach here: the records that the
 * program saves are held here, and a file's bytes only once put into CloudStandIn. Left out:
 * /account/v1/register, which nothing calls, and the WeChat paths, which no WeChat code reaches.
 */
public class Accounts {

    private static final Logger LOG = Logger.getLogger(Accounts.class.getName());

    // The program's identity, as AccountApi.Api holds it.
    private static final String APP_ID = "YOUR_ACCOUNT_APP_ID";
    private static final String APP_SECRET = "YOUR_ACCOUNT_APP_SECRET";
    private static final int EXPIRES_IN = 7200;
    private static final long QUOTA = 1L << 30;

    private static final int OK = 200;
    private static final int USER_MISSING = 90002;
    private static final int PWD_INCORRECT = 90003;
    private static final int TOKEN_EXPIRED = 90005;
    private static final int PWD_SAME = 90007;
    private static final int ALREADY_REGISTERED = 90013;
    private static final int PHONE_BOUND_OTHER = 90015;
    private static final int CODE_WRONG = 90018;
    private static final int USERNAME_EMPTY = 90019;
    private static final int REFRESH_INVALID = 90023;
    private static final int EMAIL_BOUND_OTHER = 90024;
    private static final int PHONE_EMPTY = 90025;
    private static final int EMAIL_EMPTY = 90026;
    private static final int NO_AUTHORIZATION = 90030;
    private static final int ALREADY_UPLOADED = 31005;
    private static final int INSUFFICIENT = 31006;
    private static final int PHONE_REGISTERED = 10901;

    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    // Users by phone number and by email address.
    private final Map<String, User> mAccounts = new HashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, User> mRefreshTokens = new HashMap<>();
    // The last code sent to each phone or email, and the keys handed out for checked codes.
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, String[]> mKeys = new HashMap<>();
    private int mLastUid;

    private static class User {
        int uid;
        String cellphone = "";
        String email = "";
        String password;
        String username = "";
        String avatar = "";
        String address = "";
        String gender = "U";
        final List<Map<String, Object>> album = new ArrayList<>();
    }

    private static class Session {
        final User user;
        final long expires;

        Session(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private interface Endpoint {
        Object answer(Call call) throws Refusal;
    }

    /**
     * One request: its JSON body or query, and the user of its access token on "auth" paths.
     */
    private static class Call {
        final boolean post;
        final Map<String, Object> params;
        final String host;
        User user;

        Call(boolean post, Map<String, Object> params, String host) {
            this.post = post;
            this.params = params;
            this.host = host;
        }

        String text(String key) {
            Object value = params.get(key);
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                return String.valueOf(((Double) value).longValue());
            }
            return value == null ? "" : value.toString();
        }

        double number(String key) {
            Object value = params.get(key);
            return value instanceof Number ? ((Number) value).doubleValue()
                    : value == null || value.toString().isEmpty() ? 0 : Double.parseDouble(value.toString());
        }
    }

    public void register(HttpServer server) {
        on(server, "/account/v1/sms/send", false, this::sendSms);
        on(server, "/account/v1/email/register/send", false, this::sendRegisterEmail);
        on(server, "/account/v1/password/forget/send", false, this::sendForgetPwd);
        on(server, "/account/v1/cellphone/replace/send", true, call -> sendTo(call, "cellphone"));
        on(server, "/account/v1/email/replace/send", true, call -> sendTo(call, "email"));
        on(server, "/account/v1/capt/check", false, this::checkCode);
        on(server, "/account/v1/login/sms", false, this::loginBySms);
        on(server, "/account/v1/login", false, this::login);
        on(server, "/account/v1/register/email", false, this::registerEmail);
        on(server, "/account/v1/user", true, call -> userInfo(call.user));
        on(server, "/account/v1/cellphone/replace", true, call -> replace(call, "cellphone", call.text("capt")));
        on(server, "/account/v1/email/replace", true, call -> replace(call, "email", call.text("capt")));
        on(server, "/account/v1/cellphone/change", true, this::changePhone);
        on(server, "/account/v1/password/reset", false, this::resetPwd);
        on(server, "/account/v1/password/bind", true, call -> {
            call.user.password = call.text("new_pwd");
            return null;
        });
        on(server, "/account/v1/password/change", true, this::changePwd);
        on(server, "/account/v1/user/update", true, this::updateUser);
        on(server, "/account/v1/user/delete", true, this::deleteUser);
        on(server, "/account/v1/token/refresh", false, this::refreshToken);
        on(server, "/cloud/v1/uptoken", true, this::upToken);
        on(server, "/cloud/v1/resource/check", true, call -> {
            checkRoom(call.user, call.text("resource_hash"), (long) call.number("size"));
            return null;
        });
        on(server, "/cloud/v1/resource", true, this::resource);
        on(server, "/cloud/v1/resource/delete", true, this::deleteResources);
        on(server, "/cloud/v1/capacity", true, call -> QUOTA - used(call.user));
        on(server, "/cloud/v1/resource/pin", true, this::pin);
        // The country of the caller's address; for this machine's own address, the host's.
        on(server, "/geo/v1/info", false, call -> map("iso_code", Locale.getDefault().getCountry()));
    }

    private void on(HttpServer server, String path, boolean auth, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                Call call = new Call("POST".equals(exchange.getRequestMethod()), read(exchange),
                        exchange.getRequestHeaders().getFirst("Host"));
                int code = OK;
                Object result = null;
                synchronized (this) {
                    try {
                        if (auth) {
                            call.user = userOf(exchange.getRequestHeaders().getFirst("Authorization"));
                        }
                        result = endpoint.answer(call);
                    } catch (Refusal refusal) {
                        code = refusal.code;
                    }
                }
                Map<String, Object> reply = map("code", code, "msg", code == OK ? "success" : "error " + code);
                if (result != null) {
                    reply.put("result", result);
                }
                byte[] body = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        });
    }

    private Map<String, Object> read(HttpExchange exchange) throws IOException {
        Map<String, Object> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> json = mGson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType());
        if (json != null) {
            params.putAll(json);
        }
        return params;
    }

    // ~ Accounts ===============================================================

    private Object sendSms(Call call) throws Refusal {
        return sendCode(require(call.text("cellphone"), PHONE_EMPTY));
    }

    private Object sendRegisterEmail(Call call) throws Refusal {
        String email = require(call.text("email"), EMAIL_EMPTY);
        if (mAccounts.containsKey(email)) {
            throw new Refusal(ALREADY_REGISTERED);
        }
        return sendCode(email);
    }

    private Object sendForgetPwd(Call call) throws Refusal {
        String account = call.text("email").isEmpty() ? call.text("cellphone") : call.text("email");
        if (!mAccounts.containsKey(account)) {
            throw new Refusal(USER_MISSING);
        }
        return sendCode(account);
    }

    /**
     * A code to the new phone or email of the signed-in user; one held by another user is refused.
     */
    private Object sendTo(Call call, String field) throws Refusal {
        String account = require(call.text(field), field.equals("email") ? EMAIL_EMPTY : PHONE_EMPTY);
        checkFree(call.user, account, field.equals("email") ? EMAIL_BOUND_OTHER : PHONE_BOUND_OTHER);
        return sendCode(account);
    }

    private Object sendCode(String account) {
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        mCodes.put(account, code);
        LOG.info("verification code for " + account + ": " + code);
        return null;
    }

    /**
     * Trades a right code for a key that stands for it in the next step (register, password reset).
     */
    private Object checkCode(Call call) throws Refusal {
        String account = call.text("email").isEmpty() ? call.text("cellphone") : call.text("email");
        useCode(account, call.text("capt"));
        String key = newToken();
        mKeys.put(key, new String[]{call.text("tag"), account});
        return map("key", key);
    }

    private void useCode(String account, String code) throws Refusal {
        if (code.isEmpty() || !code.equals(mCodes.get(account))) {
            throw new Refusal(CODE_WRONG);
        }
        mCodes.remove(account);
    }

    private String useKey(String key, String tag) throws Refusal {
        String[] held = mKeys.get(key);
        if (held == null || !held[0].equals(tag)) {
            throw new Refusal(CODE_WRONG);
        }
        mKeys.remove(key);
        return held[1];
    }

    /**
     * A phone's first code login registers it.
     */
    private Object loginBySms(Call call) throws Refusal {
        checkSign(call);
        String phone = require(call.text("cellphone"), PHONE_EMPTY);
        useCode(phone, call.text("sms_code"));
        User user = mAccounts.get(phone);
        if (user == null) {
            user = newUser();
            user.cellphone = phone;
            mAccounts.put(phone, user);
            return issue(user, 1);
        }
        return issue(user, 0);
    }

    private Object login(Call call) throws Refusal {
        checkSign(call);
        User user = mAccounts.get(call.text("username"));
        if (user == null) {
            throw new Refusal(USER_MISSING);
        }
        if (user.password == null || !user.password.equals(call.text("password"))) {
            throw new Refusal(PWD_INCORRECT);
        }
        return issue(user, 0);
    }

    private Object registerEmail(Call call) throws Refusal {
        checkSign(call);
        String email = useKey(call.text("key"), "register");
        if (mAccounts.containsKey(email)) {
            throw new Refusal(ALREADY_REGISTERED);
        }
        User user = newUser();
        user.email = email;
        user.password = call.text("password");
        mAccounts.put(email, user);
        return issue(user, 1);
    }

    private Object userInfo(User user) {
        return map("has_pwd", user.password == null ? 0 : 1, "cellphone", user.cellphone,
                "username", user.username, "avatar", user.avatar, "address", user.address,
                "email", user.email, "gender", user.gender);
    }

    /**
     * Gives the signed-in user the phone or email that the sent code proves.
     */
    private Object replace(Call call, String field, String code) throws Refusal {
        String account = call.text(field);
        checkFree(call.user, account, field.equals("email") ? EMAIL_BOUND_OTHER : PHONE_BOUND_OTHER);
        useCode(account, code);
        if (field.equals("email")) {
            mAccounts.remove(call.user.email);
            call.user.email = account;
        } else {
            mAccounts.remove(call.user.cellphone);
            call.user.cellphone = account;
        }
        mAccounts.put(account, call.user);
        return null;
    }

    private Object changePhone(Call call) throws Refusal {
        User holder = mAccounts.get(call.text("account"));
        if (holder != null && holder != call.user) {
            throw new Refusal(PHONE_REGISTERED);
        }
        return replace(call, "account", call.text("code"));
    }

    private Object resetPwd(Call call) throws Refusal {
        User user = mAccounts.get(useKey(call.text("key"), "pswreset"));
        if (user == null) {
            throw new Refusal(USER_MISSING);
        }
        user.password = call.text("password");
        signOut(user);
        return null;
    }

    private Object changePwd(Call call) throws Refusal {
        if (call.user.password == null || !call.user.password.equals(call.text("old_pwd"))) {
            throw new Refusal(PWD_INCORRECT);
        }
        if (call.user.password.equals(call.text("new_pwd"))) {
            throw new Refusal(PWD_SAME);
        }
        call.user.password = call.text("new_pwd");
        signOut(call.user);
        return null;
    }

    private Object updateUser(Call call) throws Refusal {
        User user = call.user;
        if (call.params.containsKey("username")) {
            user.username = require(call.text("username"), USERNAME_EMPTY);
        }
        if (call.params.containsKey("gender")) {
            user.gender = call.text("gender");
        }
        if (call.params.containsKey("address")) {
            user.address = call.text("address");
        }
        if (call.params.containsKey("avatar")) {
            user.avatar = call.text("avatar");
        }
        return null;
    }

    private Object deleteUser(Call call) throws Refusal {
        if (!call.text("uid").equals(String.valueOf(call.user.uid))) {
            throw new Refusal(NO_AUTHORIZATION);
        }
        mAccounts.values().removeIf(user -> user == call.user);
        signOut(call.user);
        return null;
    }

    private Object refreshToken(Call call) throws Refusal {
        User user = mRefreshTokens.get(call.text("refresh_token"));
        if (user == null) {
            throw new Refusal(REFRESH_INVALID);
        }
        mSessions.values().removeIf(session -> session.user == user);
        String access = newToken();
        mSessions.put(access, new Session(user, System.currentTimeMillis() + EXPIRES_IN * 1000L));
        return map("access_token", access);
    }

    private User newUser() {
        User user = new User();
        user.uid = ++mLastUid;
        return user;
    }

    private Object issue(User user, int isNew) {
        String access = newToken();
        String refresh = newToken();
        mSessions.put(access, new Session(user, System.currentTimeMillis() + EXPIRES_IN * 1000L));
        mRefreshTokens.put(refresh, user);
        return map("access_token", access, "expires_in", EXPIRES_IN, "refresh_token", refresh,
                "uid", user.uid, "is_new", isNew);
    }

    private void signOut(User user) {
        mSessions.values().removeIf(session -> session.user == user);
        mRefreshTokens.values().removeIf(holder -> holder == user);
    }

    private User userOf(String authorization) throws Refusal {
        Session session = authorization == null || !authorization.startsWith("Bearer ") ? null
                : mSessions.get(authorization.substring("Bearer ".length()));
        if (session == null || session.expires < System.currentTimeMillis()) {
            throw new Refusal(TOKEN_EXPIRED);
        }
        return session.user;
    }

    private void checkFree(User user, String account, int code) throws Refusal {
        User holder = mAccounts.get(account);
        if (holder != null && holder != user) {
            throw new Refusal(code);
        }
    }

    /**
     * The app id must be the program's, and the sign AccountApi.getSign over all other fields.
     */
    private void checkSign(Call call) throws Refusal {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeMap<>(call.params).keySet()) {
            if (!key.equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(call.text(key));
            }
        }
        sb.append("&key=").append(APP_SECRET);
        if (!APP_ID.equals(call.text("appID")) || !md5(sb.toString()).equals(call.text("sign"))) {
            throw new Refusal(NO_AUTHORIZATION);
        }
    }

    // ~ Cloud album ============================================================

    /**
     * An upload token for the Qiniu bucket of the policy, in Qiniu's "ak:sign:policy" form.
     */
    private Object upToken(Call call) {
        String policy = mGson.toJson(map("scope", call.text("policy").toLowerCase(Locale.ROOT),
                "deadline", System.currentTimeMillis() / 1000 + EXPIRES_IN));
        // Qiniu makes the middle part the URL-safe Base64 of an HMAC-SHA1 of the encoded policy
        // under the secret key. Here it is a random hex token, and the access key is a fixed word.
        String token = "standin:" + newToken() + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return map("uptoken", token, "domain", "http://" + call.host + "/cloud/v1/file/",
                "path", "u" + call.user.uid + "/");
    }

    private void checkRoom(User user, String hash, long size) throws Refusal {
        for (Map<String, Object> file : user.album) {
            if (file.get("id").equals(hash)) {
                throw new Refusal(ALREADY_UPLOADED);
            }
        }
        if (size > QUOTA - used(user)) {
            throw new Refusal(INSUFFICIENT);
        }
    }

    /**
     * POST keeps the record of an uploaded file; GET lists the user's files of one type.
     */
    private Object resource(Call call) throws Refusal {
        List<Map<String, Object>> album = call.user.album;
        if (!call.post) {
            List<Map<String, Object>> files = new ArrayList<>();
            for (Map<String, Object> file : album) {
                if (call.text("type").equals(file.get("kind"))) {
                    Map<String, Object> entry = new LinkedHashMap<>(file);
                    entry.remove("kind");
                    files.add(entry);
                }
            }
            return files;
        }
        String id = call.text("source_id").isEmpty() ? call.text("key") : call.text("source_id");
        long size = (long) call.number("size");
        checkRoom(call.user, id, size);
        String url = call.text("domain") + call.text("key");
        album.add(map("id", id, "url", url, "thumbnail", url, "mode", call.text("mode"), "size", size,
                "fduration", call.number("fduration"), "anti_shaken", call.number("anti_shaken") != 0,
                "corrected", call.number("corrected") != 0,
                "kind", call.text("type").startsWith("video") ? "video" : "image"));
        return null;
    }

    private Object deleteResources(Call call) {
        Object ids = call.params.get("ids");
        if (ids instanceof List) {
            call.user.album.removeIf(file -> ((List<?>) ids).contains(file.get("id")));
        }
        return null;
    }

    private static long used(User user) {
        long used = 0;
        for (Map<String, Object> file : user.album) {
            used += (Long) file.get("size");
        }
        return used;
    }

    /**
     * A share code for one of the user's files, with a password when asked for, valid for the
     * given seconds.
     */
    private Object pin(Call call) throws Refusal {
        boolean held = false;
        for (Map<String, Object> file : call.user.album) {
            held |= file.get("id").equals(call.text("resource_hash"));
        }
        if (!held) {
            throw new Refusal(NO_AUTHORIZATION);
        }
        Map<String, Object> share = map("pin", String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000)));
        if (Boolean.TRUE.equals(call.params.get("add_psw"))) {
            share.put("psw", String.format(Locale.ROOT, "%04d", mRandom.nextInt(10000)));
        }
        if (call.params.containsKey("duration")) {
            share.put("exp", call.text("duration"));
        }
        return share;
    }

    // ~ Helpers ================================================================

    private static String require(String value, int code) throws Refusal {
        if (value.isEmpty()) {
            throw new Refusal(code);
        }
        return value;
    }

    private String newToken() {
        return new BigInteger(128, mRandom).toString(16);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
