/*
 * Stand-in for a D4C data portal (none can be had here): the JDK's HTTP server on localhost answers
 * GET /visualizations?type=T with the items of that type in stubs/d4c/visualizations.json, and
 * refuses a login or password other than the file's.
 */
package d4c;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class D4CServerStandIn {

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Paths.get("stubs/d4c/visualizations.json"));
		System.out.println("D4C stand-in on http://localhost:" + args[0]);
	}

	public static HttpServer start(int port, Path data) throws Exception {
		JSONObject portal = new JSONObject(Files.readString(data));
		String credentials = portal.getString("login") + ":" + portal.getString("password");
		String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/visualizations", exchange -> {
			int status = 200;
			String body;
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				body = "login or password refused";
			} else {
				String query = String.valueOf(exchange.getRequestURI().getQuery());
				JSONArray items = new JSONArray();
				for (Object item : portal.getJSONArray("items")) {
					if (query.equals("type=" + ((JSONObject) item).getString("type"))) {
						items.put(item);
					}
				}
				body = items.toString();
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
