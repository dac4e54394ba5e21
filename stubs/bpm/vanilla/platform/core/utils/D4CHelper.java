/*
 * Stand-in for the platform's D4C client (another library that no registry serves): asks a D4C
 * server over HTTP, with basic authentication, for its visualizations of one type.
 */
package bpm.vanilla.platform.core.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import bpm.vanilla.platform.core.beans.resources.D4CItem;
import bpm.vanilla.platform.core.beans.resources.D4CItemMap;
import bpm.vanilla.platform.core.beans.resources.D4CItemTable;
import bpm.vanilla.platform.core.beans.resources.D4CItemVisualization;

public class D4CHelper {

	private String url;
	private String login;
	private String password;

	/** The second argument (null from the definition page) is not used by this stand-in. */
	public D4CHelper(String url, String unused, String login, String password) {
		this.url = url;
		this.login = login;
		this.password = password;
	}

	/** Answers the items of the given type by organisation, then by dataset. */
	public HashMap<String, HashMap<String, List<D4CItem>>> getVisualizations(String type) throws Exception {
		String auth = Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/visualizations?type=" + type))
				.header("Authorization", "Basic " + auth).build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() != 200) {
			throw new Exception("D4C server " + url + " answered " + response.statusCode() + ": " + response.body());
		}

		HashMap<String, HashMap<String, List<D4CItem>>> items = new HashMap<>();
		JSONArray array = new JSONArray(response.body());
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			String name = o.getString("name"), dataset = o.getString("dataset"), orga = o.getString("organization"), link = o.getString("url");
			D4CItem item = type.equals("table") ? new D4CItemTable(name, dataset, orga, link)
					: type.equals("map") ? new D4CItemMap(name, dataset, orga, link) : new D4CItemVisualization(name, dataset, orga, link);
			items.computeIfAbsent(orga, k -> new HashMap<>()).computeIfAbsent(dataset, k -> new ArrayList<>()).add(item);
		}
		return items;
	}
}
