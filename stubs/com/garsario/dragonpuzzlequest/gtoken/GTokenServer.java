/*
 * Stand-in for the game account server (sign-in service and game server), which is not rebuilt:
 * plain HTTP on 127.0.0.1, accounts and sessions kept in memory, answers with the keys the
 * gtoken response classes read. GTokens are bought with money, so here an account holds none
 * and an exchange it can't pay is refused; only a test gives an account GTokens.
 */
package com.garsario.dragonpuzzlequest.gtoken;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GTokenServer implements HttpHandler {
	private final Map<String, Profile> mProfiles = new HashMap<String, Profile>();
	private final Map<String, String> mPasswords = new HashMap<String, String>();
	private final Map<String, String> mSessions = new HashMap<String, String>();
	/** The GTokens each account holds, by user name; an account that isn't here holds none. */
	static final Map<String, Double> sGTokens = new ConcurrentHashMap<String, Double>();

	public static void main(String[] args) throws IOException {
		System.out.println("game account server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}

	/** Starts the server on the port (0 for any) and returns the port it listens on. */
	public static int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/1/", new GTokenServer());
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String path = ex.getRequestURI().getPath();
		Map<String, Object> reply = new HashMap<String, Object>();
		String user = form.get("username");
		if (path.equals("/api/1/account/register")) {
			if (user == null || mProfiles.containsKey(user)) {
				reply.put("message", "Username is already taken");
			} else {
				Profile p = new Profile();
				p.uid = mProfiles.size() + 1;
				p.account = user;
				p.nickname = user;
				p.email = form.get("email");
				mProfiles.put(user, p);
				mPasswords.put(user, form.get("password"));
				signIn(user, reply);
			}
		} else if (path.equals("/api/1/account/login-password")) {
			if (user != null && mPasswords.containsKey(user) && mPasswords.get(user).equals(form.get("password"))) {
				signIn(user, reply);
			} else {
				reply.put("message", "Wrong username or password");
			}
		} else if (!mSessions.containsKey(form.get("session"))) {
			reply.put("message", "Invalid session");
		} else if (path.equals("/api/1/account/profile")) {
			reply.put("profile", mProfiles.get(mSessions.get(form.get("session"))));
		} else if (path.equals("/api/1/game/in-app-purchase")) {
			int i = Arrays.asList(Pricing.productNames).indexOf(form.get("exchange_option_identifier"));
			String account = mSessions.get(form.get("session"));
			int quantity = Integer.parseInt(form.get("amount"));
			double cost = i < 0 ? 0 : Pricing.productPrices[i] * quantity;
			if (i < 0) {
				reply.put("message", "Unknown exchange option");
			} else if (cost > sGTokens.getOrDefault(account, 0.0)) {
				reply.put("message", "Not enough GTokens");
			} else {
				Exchange e = new Exchange();
				e.exchange_option_identifier = Pricing.productNames[i];
				e.exchange_option_type = "in-app-purchase";
				e.quantity = quantity;
				e.gtoken_value = (float) cost;
				sGTokens.put(account, sGTokens.get(account) - cost);
				e.transaction_id = UUID.randomUUID().toString();
				reply.put("exchange", e);
			}
		} else {
			reply.put("message", "Not found");
		}
		reply.put("success", !reply.containsKey("message"));
		byte[] out = new Gson().toJson(reply).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private void signIn(String user, Map<String, Object> reply) {
		String session = UUID.randomUUID().toString();
		mSessions.put(session, user);
		reply.put("session", session);
		reply.put("profile", mProfiles.get(user));
	}
}
