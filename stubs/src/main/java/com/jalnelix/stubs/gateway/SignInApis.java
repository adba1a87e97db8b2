/*
 * Stand-in for the sign-in service behind the gateway (scope commonserver, login.*): a plain
 * account store, not the real service. It knows the accounts of the data file ("accounts": country
 * code, phone, password, user and seller ids), checks a password against the form the app sends
 * (LoginParam.passwords, the SHA-256 hex of the password), sends message codes into the data's
 * "sentCodes" (the phone's inbox) and checks them, asks a picture captcha ("captchas") when a code
 * is asked again before the last one was used, and hands out tokens ("sessions"); a refreshed
 * token retires the old one into session.expiredTokens, which the gateway answers with 2/31.
 */
package com.jalnelix.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer.Call;
import com.jalnelix.stubs.gateway.GatewayServer.Fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

final class SignInApis {
    static final int NO_ACCOUNT = 22005;
    static final int WRONG_PASSWORD = 22006;
    static final int WRONG_CODE = 22007;
    static final int ACCOUNT_EXISTS = 22008;
    static final int BIND_PHONE = 22025;
    static final int SESSION_GONE = 21004;
    static final int CAPTCHA = 30000;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void registerAll(GatewayServer server) {
        server.register("commonserver", "login.getLogin", call -> {
            JSONObject account = account(call, true);
            String hash = account.containsKey("passwordHash") ? account.getString("passwordHash")
                    : sha256Hex(account.getString("password"));
            if (!hash.equalsIgnoreCase(call.request.getString("passwords"))) {
                throw new Fail(WRONG_PASSWORD, "账号或密码错误");
            }
            return signIn(call, account);
        });
        server.register("commonserver", "login.getmsgvcode", call -> {
            String goal = call.request.getString("goal");
            boolean registering = "1".equals(goal);
            JSONObject account = findAccount(call);
            if (registering && account != null) {
                throw new Fail(ACCOUNT_EXISTS, "该手机号已注册");
            }
            if (!registering && account == null && !"3".equals(goal)) {
                throw new Fail(NO_ACCOUNT, "该手机号未注册");
            }
            if (inbox(call).containsKey(phoneKey(call))) {
                checkCaptcha(call);
            }
            String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
            inbox(call).put(phoneKey(call), code);
            return true;
        });
        server.register("commonserver", "login.getCaptchaImg", call -> {
            String answer = captchas(call).getString(call.request.getString("sessionId"));
            if (answer == null) {
                throw new Fail(SESSION_GONE, "图片验证码已失效");
            }
            JSONObject r = new JSONObject();
            r.put("imgByte", Base64.getEncoder().encodeToString(captchaImage(answer)));
            return r;
        });
        server.register("commonserver", "login.byVcode", call -> {
            JSONObject account = account(call, true);
            useCode(call);
            return signIn(call, account);
        });
        server.register("commonserver", "login.getRegist", call -> {
            if (findAccount(call) != null) {
                throw new Fail(ACCOUNT_EXISTS, "该手机号已注册");
            }
            useCode(call);
            JSONObject account = new JSONObject();
            long id = call.nextId("accounts", "id");
            account.put("id", id);
            account.put("userId", "u" + id);
            account.put("countryCode", call.request.getString("countryCode"));
            account.put("phone", call.request.getString("phone"));
            account.put("passwordHash", call.request.getString("passwords"));
            call.list("accounts").add(account);
            return signIn(call, account);
        });
        server.register("commonserver", "login.getRePassword", call -> {
            JSONObject account = account(call, true);
            useCode(call);
            account.put("passwordHash", call.request.getString("passwords"));
            account.remove("password");
            return signIn(call, account);
        });
        server.register("commonserver", "login.getTokenRefresh", call -> {
            JSONObject session = sessionBy(call, "refreshToken", call.request.getString("refreshToken"));
            retire(call, session.getString("token"));
            session.put("token", newToken());
            return response(call, accountOf(call, session), session);
        });
        server.register("commonserver", "login.getLogout", call -> {
            for (Iterator<Object> it = call.list("sessions").iterator(); it.hasNext(); ) {
                JSONObject session = (JSONObject) it.next();
                if (session.getString("userId").equals(call.request.getString("userId"))) {
                    retire(call, session.getString("token"));
                    it.remove();
                }
            }
            return new JSONObject();
        });
        server.register("commonserver", "login.getUserBasicInfo", call -> {
            JSONObject session = sessionBy(call, "token", call.context.getString("token"));
            return response(call, accountOf(call, session), session);
        });
        server.register("commonserver", "login.getCountryCode", call ->
                JSON.parseArray(read(new File("src/main/assets/zh_zero_code.txt"))));
        server.register("commonserver", "login.getQQCallback", call ->
                oauth(call, "qq:" + call.request.getString("openId")));
        server.register("commonserver", "login.getWechatCallback", call ->
                oauth(call, "wx:" + call.request.getString("code")));
        server.register("commonserver", "login.getUserOauthBind", call -> {
            JSONObject pending = pendingBinds(call).getJSONObject(call.request.getString("session"));
            if (pending == null) {
                throw new Fail(SESSION_GONE, "授权已失效，请重新登录");
            }
            JSONObject account = account(call, true);
            useCode(call);
            JSONArray oauth = account.getJSONArray("oauth");
            if (oauth == null) {
                oauth = new JSONArray();
                account.put("oauth", oauth);
            }
            oauth.add(pending.getString("oauth"));
            pendingBinds(call).remove(call.request.getString("session"));
            return signIn(call, account);
        });
    }

    /**
     * A QQ/WeChat identity bound to an account signs it in; an unbound one gets 22025 with a bind
     * session as the message, which the app hands to the phone binding page.
     */
    private static Object oauth(Call call, String identity) throws Fail {
        for (Object o : call.list("accounts")) {
            JSONArray bound = ((JSONObject) o).getJSONArray("oauth");
            if (bound != null && bound.contains(identity)) {
                return signIn(call, (JSONObject) o);
            }
        }
        String bindSession = newToken();
        JSONObject pending = new JSONObject();
        pending.put("oauth", identity);
        pendingBinds(call).put(bindSession, pending);
        throw new Fail(BIND_PHONE, 0, bindSession, "请绑定手机号");
    }

    /**
     * A second message code asked while the first is unused needs the picture captcha: 30000 with
     * a captcha session as the message, the answer kept in the data's "captchas" (the picture).
     */
    private static void checkCaptcha(Call call) throws Fail {
        String session = call.request.getString("captchaSession");
        String answer = session == null ? null : captchas(call).getString(session);
        if (answer != null && answer.equalsIgnoreCase(call.request.getString("captchaAnswer"))) {
            captchas(call).remove(session);
            return;
        }
        String newSession = newToken();
        captchas(call).put(newSession, String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000)));
        throw new Fail(CAPTCHA, 0, newSession, "请输入图片验证码");
    }

    private static JSONObject captchas(Call call) {
        JSONObject captchas = call.data.getJSONObject("captchas");
        if (captchas == null) {
            captchas = new JSONObject();
            call.data.put("captchas", captchas);
        }
        return captchas;
    }

    private static byte[] captchaImage(String answer) throws Fail {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(answer, 20, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new Fail(-3, String.valueOf(e));
        }
        return png.toByteArray();
    }

    private static JSONObject pendingBinds(Call call) {
        JSONObject binds = call.data.getJSONObject("pendingBinds");
        if (binds == null) {
            binds = new JSONObject();
            call.data.put("pendingBinds", binds);
        }
        return binds;
    }

    private static String phoneKey(Call call) {
        return call.request.getString("countryCode") + "-" + call.request.getString("phone");
    }

    private static JSONObject inbox(Call call) {
        JSONObject inbox = call.data.getJSONObject("sentCodes");
        if (inbox == null) {
            inbox = new JSONObject();
            call.data.put("sentCodes", inbox);
        }
        return inbox;
    }

    /**
     * The message code sent to the phone must match; it is good for one use.
     */
    private static void useCode(Call call) throws Fail {
        String sent = inbox(call).getString(phoneKey(call));
        if (sent == null || !sent.equals(call.request.getString("vcode"))) {
            throw new Fail(WRONG_CODE, "验证码错误");
        }
        inbox(call).remove(phoneKey(call));
    }

    private static JSONObject findAccount(Call call) {
        for (Object o : call.list("accounts")) {
            JSONObject account = (JSONObject) o;
            if (account.getString("phone").equals(call.request.getString("phone"))
                    && account.getString("countryCode").equals(call.request.getString("countryCode"))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject account(Call call, boolean required) throws Fail {
        JSONObject account = findAccount(call);
        if (account == null && required) {
            throw new Fail(NO_ACCOUNT, "该手机号未注册");
        }
        return account;
    }

    private static JSONObject accountOf(Call call, JSONObject session) throws Fail {
        return call.find("accounts", "userId", session.getString("userId"));
    }

    private static JSONObject sessionBy(Call call, String key, String value) throws Fail {
        for (Object o : call.list("sessions")) {
            JSONObject session = (JSONObject) o;
            if (value != null && value.equals(session.getString(key))) {
                return session;
            }
        }
        throw new Fail(SESSION_GONE, "登录已失效，请重新登录");
    }

    private static void retire(Call call, String token) {
        JSONObject state = call.data.getJSONObject("session");
        if (state == null) {
            state = new JSONObject();
            call.data.put("session", state);
        }
        JSONArray expired = state.getJSONArray("expiredTokens");
        if (expired == null) {
            expired = new JSONArray();
            state.put("expiredTokens", expired);
        }
        expired.add(token);
    }

    private static JSONObject signIn(Call call, JSONObject account) {
        JSONObject session = new JSONObject();
        session.put("userId", account.getString("userId"));
        session.put("token", newToken());
        session.put("refreshToken", newToken());
        session.put("uss", newToken());
        call.list("sessions").add(session);
        return response(call, account, session);
    }

    /**
     * The sign-in answer: ids, both tokens, the user's phone, the shop as info (text), a session cookie.
     */
    private static JSONObject response(Call call, JSONObject account, JSONObject session) {
        JSONObject shop = call.data.getJSONObject("shop");
        boolean isShop = account.getString("sellerId") != null;
        JSONObject info = new JSONObject();
        info.put("userId", account.getString("userId"));
        info.put("sellerId", account.getString("sellerId"));
        info.put("nickName", account.getString("nickName"));
        info.put("isShop", String.valueOf(isShop));
        if (isShop && shop != null) {
            info.put("shopName", shop.getString("shopName"));
            info.put("shopLogo", shop.getString("shopLogo"));
        }
        JSONObject user = new JSONObject();
        user.put("code", account.getString("countryCode"));
        user.put("phone", account.getString("phone"));
        JSONObject cookie = new JSONObject();
        cookie.put("name", "wdtoken");
        cookie.put("value", session.getString("token"));
        cookie.put("domain", "127.0.0.1");
        cookie.put("path", "/");
        JSONArray cookies = new JSONArray();
        cookies.add(cookie);
        JSONObject r = new JSONObject();
        r.put("userId", account.getString("userId"));
        r.put("sellerId", account.getString("sellerId"));
        r.put("token", session.getString("token"));
        r.put("refreshToken", session.getString("refreshToken"));
        r.put("uss", session.getString("uss"));
        r.put("info", info.toJSONString());
        r.put("user", user);
        r.put("cookie", cookies);
        return r;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) throws Fail {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Fail(-3, String.valueOf(e));
        }
    }
}
