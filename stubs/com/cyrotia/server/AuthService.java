/* Stand-in for the app's servers (the "*.example" hosts), served on loopback: see the class comment below. */
package com.cyrotia.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's auth service (".../rest/auth/..." and ".../rest/user/updateSelf"): an
 * anonymous device registers and gets a token; an account is registered, logged into with its
 * password (or a social sign-in), its password reset and changed, its profile updated. Also keeps
 * the push tokens of ".../rest/notifications/registerdevice".
 */
final class AuthService {

    /** A user: one per registered device, with the login it may get later. */
    static final class Account {
        final String userId = StandInServer.newId();
        String deviceId;
        String login;
        String password;
        String firstName;
        String lastName;
        String companyName;
        String profileName;
        String snUser;
        String chatUserId;
        /** Ids of the partners loaded, oldest first. */
        final List<String> partners = new ArrayList<>();
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byToken = new ConcurrentHashMap<>();
    private final Map<String, Account> byDevice = new ConcurrentHashMap<>();
    private final Map<String, Account> byLogin = new ConcurrentHashMap<>();
    /** Push token to the owner of the device: account id, or "" when sent without a token. */
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    AuthService(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.on("POST", "/rest/auth/registerAnonym", this::registerAnonym);
        server.on("POST", "/rest/auth/delayedRegister", this::delayedRegister);
        server.on("POST", "/rest/auth/delayedLogin", this::delayedLogin);
        server.on("POST", "/rest/auth/delayedLoginViaSN2", this::loginViaSocialNetwork);
        server.on("POST", "/rest/auth/forgotFromMobile", this::forgotPassword);
        server.on("POST", "/rest/auth/changePasswordFromMobile", this::changePassword);
        server.on("POST", "/rest/auth/updateDeviceCode", this::updateDeviceCode);
        server.on("POST", "/rest/user/updateSelf", this::updateSelf);
        server.on("POST", "/rest/notifications/registerdevice", this::registerPushDevice);
    }

    Account byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    private String issueToken(Account account) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        byToken.put(sb.toString(), account);
        return sb.toString();
    }

    /** {deviceId} → {token, userId, downloadPartners}: the device's account, a new token. */
    private void registerAnonym(StandInServer.Call call) throws IOException {
        String deviceId = StandInServer.text(call.object(), "deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            call.reply(400, null);
            return;
        }
        Account account = byDevice.computeIfAbsent(deviceId, d -> {
            Account a = new Account();
            a.deviceId = d;
            return a;
        });
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token", issueToken(account));
        reply.put("userId", account.userId);
        reply.put("downloadPartners", account.partners.isEmpty() ? null : server.partners.history(account));
        call.reply(200, reply);
    }

    /** Adds a login and password to the caller's account; 409 when the login is taken. */
    private void delayedRegister(StandInServer.Call call) throws IOException {
        JsonObject form = call.object();
        String login = StandInServer.text(form, "login");
        String password = StandInServer.text(form, "password");
        if (login == null || login.isEmpty() || password == null || password.isEmpty()) {
            call.reply(400, null);
            return;
        }
        synchronized (byLogin) {
            if (byLogin.containsKey(login)) {
                call.reply(409, null);
                return;
            }
            Account account = call.account();
            if (account == null || account.login != null) account = new Account();
            account.login = login;
            account.password = password;
            update(account, form);
            byLogin.put(login, account);
            call.reply(200, profile(account, issueToken(account)));
        }
    }

    /** {login, password} → the account's profile and a new token; 401 on a wrong pair. */
    private void delayedLogin(StandInServer.Call call) throws IOException {
        JsonObject form = call.object();
        Account account = byLogin.get(String.valueOf(StandInServer.text(form, "login")));
        if (account == null || account.password == null || !account.password.equals(StandInServer.text(form, "password"))) {
            call.reply(401, null);
            return;
        }
        call.reply(200, profile(account, issueToken(account)));
    }

    /**
     * {socialType, socialToken, firstName}: the account of that sign-in, made from the caller's
     * account on its first use.
     */
    private void loginViaSocialNetwork(StandInServer.Call call) throws IOException {
        JsonObject form = call.object();
        String type = StandInServer.text(form, "socialType");
        String socialToken = StandInServer.text(form, "socialToken");
        if (type == null || socialToken == null) {
            call.reply(400, null);
            return;
        }
        String key = type + ":" + socialToken;
        Account account;
        synchronized (byLogin) {
            account = byLogin.get(key);
            if (account == null) {
                account = call.account();
                if (account == null || account.login != null) account = new Account();
                account.login = key;
                account.snUser = type;
                update(account, form);
                byLogin.put(key, account);
            }
        }
        call.reply(200, profile(account, issueToken(account)));
    }

    /** {login}: a new password is set for the account; 404 for an unknown login. */
    private void forgotPassword(StandInServer.Call call) throws IOException {
        Account account = byLogin.get(String.valueOf(StandInServer.text(call.object(), "login")));
        if (account == null || account.snUser != null) {
            call.reply(404, null);
            return;
        }
        account.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        call.reply(200, new JsonObject());
    }

    /** {login, password} from the logged-in account: sets its password; 401 otherwise. */
    private void changePassword(StandInServer.Call call) throws IOException {
        JsonObject form = call.object();
        Account account = call.account();
        String password = StandInServer.text(form, "password");
        if (account == null || account.login == null || !account.login.equals(StandInServer.text(form, "login"))
                || password == null || password.isEmpty()) {
            call.reply(401, null);
            return;
        }
        account.password = password;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token", call.token());
        reply.put("userId", account.userId);
        call.reply(200, reply);
    }

    /** Names of the logged-in account. */
    private void updateSelf(StandInServer.Call call) throws IOException {
        Account account = call.account();
        if (account == null) {
            call.reply(401, null);
            return;
        }
        update(account, call.object());
        call.reply(200, profile(account, call.token()));
    }

    /** {deviceCode}: the device joins the caller's account; replies the partners it loaded. */
    private void updateDeviceCode(StandInServer.Call call) throws IOException {
        Account account = call.account();
        String deviceId = StandInServer.text(call.object(), "deviceCode");
        if (account == null || deviceId == null) {
            call.reply(401, null);
            return;
        }
        account.deviceId = deviceId;
        byDevice.put(deviceId, account);
        call.reply(200, server.partners.history(account));
    }

    /** {deviceToken, previousDeviceToken, ownerId, language, deviceOS}: keeps the push token. */
    private void registerPushDevice(StandInServer.Call call) throws IOException {
        JsonObject request = call.object();
        String deviceToken = StandInServer.text(request, "deviceToken");
        if (deviceToken == null) {
            call.reply(400, null);
            return;
        }
        String previous = StandInServer.text(request, "previousDeviceToken");
        if (previous != null) pushTokens.remove(previous);
        Account account = call.account();
        pushTokens.put(deviceToken, account == null ? "" : account.userId);
        call.reply(200, deviceToken);
    }

    private static void update(Account account, JsonObject form) {
        if (form.has("firstName") && !form.get("firstName").isJsonNull()) account.firstName = StandInServer.text(form, "firstName");
        if (form.has("lastName") && !form.get("lastName").isJsonNull()) account.lastName = StandInServer.text(form, "lastName");
        if (form.has("companyName") && !form.get("companyName").isJsonNull()) account.companyName = StandInServer.text(form, "companyName");
        if (form.has("nickName") && !form.get("nickName").isJsonNull()) account.profileName = StandInServer.text(form, "nickName");
    }

    /** The reply of a login: TokenHolderDelayed. */
    private static Map<String, Object> profile(Account account, String token) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("token", token);
        reply.put("userId", account.userId);
        reply.put("email", account.snUser == null ? account.login : null);
        reply.put("firstName", account.firstName);
        reply.put("lastName", account.lastName);
        reply.put("companyName", account.companyName);
        reply.put("profileName", account.profileName);
        reply.put("snUser", account.snUser);
        return reply;
    }
}
