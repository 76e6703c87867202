/*
 * STAND-IN for the sign-in service that the login library's Communication tasks (AsyncLoginTask,
 * AsyncTokenLoginTask, AsyncRegisterTask) call over HTTP; the real service can't be had here.
 * A small HTTP server on the JDK's built-in server, bound to 127.0.0.1 on a free port, keeping
 * accounts in memory: register creates an account and refuses a taken address, login checks the
 * password and returns a token it issued, token login accepts only such a token. The ad-free answer
 * is false unless a test's own call sets it (setAdFree).
 */
package com.elnevex.myashampoologin.Communication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServiceStandIn {

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> adFree = ConcurrentHashMap.newKeySet();

    public SignInServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to store as the library's service-address setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public boolean hasAccount(String email) {
        return passwords.containsKey(email);
    }

    /** Only a test's own call makes an account ad-free. */
    public void setAdFree(String email, boolean isAdFree) {
        if (isAdFree) adFree.add(email); else adFree.remove(email);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String email = form.getOrDefault("email", "");
        int status = 200;
        String answer;
        if (path.equals("/register")) {
            if (passwords.putIfAbsent(email, form.getOrDefault("password", "")) != null) {
                status = 409;
                answer = error("This e-mail address is already registered.");
            } else {
                answer = "{\"success\":true}";
            }
        } else if (path.equals("/login")) {
            String password = passwords.get(email);
            if (password == null || !password.equals(form.get("password"))) {
                status = 401;
                answer = error("Wrong e-mail address or password.");
            } else {
                answer = loggedIn(email, UUID.randomUUID().toString());
            }
        } else if (path.equals("/tokenlogin")) {
            String token = form.get("token");
            String owner = token == null ? null : tokens.get(token);
            if (owner == null) {
                status = 401;
                answer = error("The sign-in has expired. Please log in again.");
            } else {
                answer = loggedIn(owner, token);
            }
        } else {
            status = 404;
            answer = error("Unknown request.");
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String loggedIn(String email, String token) {
        tokens.put(token, email);
        return "{\"success\":true,\"token\":\"" + token + "\",\"adFree\":" + adFree.contains(email) + "}";
    }

    private static String error(String message) {
        return "{\"success\":false,\"error\":\"" + message + "\"}";
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
