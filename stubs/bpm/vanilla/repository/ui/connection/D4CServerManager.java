/*
 * Stand-in for the platform's D4C server manager (another library that no registry serves): keeps
 * the servers in a JSON file, ~/.d4c-servers.json unless the system property d4c.servers.file
 * names another.
 */
package bpm.vanilla.repository.ui.connection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class D4CServerManager {

	private static D4CServerManager instance;

	private List<D4CServer> servers = new ArrayList<>();

	public static synchronized D4CServerManager getInstance() {
		if (instance == null) {
			instance = new D4CServerManager();
		}
		return instance;
	}

	private static Path file() {
		return Paths.get(System.getProperty("d4c.servers.file", System.getProperty("user.home") + "/.d4c-servers.json"));
	}

	/** Replaces the servers held by those saved; no file means no server. */
	public void load() throws Exception {
		List<D4CServer> loaded = new ArrayList<>();
		if (Files.exists(file())) {
			JSONArray array = new JSONArray(Files.readString(file()));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				loaded.add(new D4CServer(o.getString("name"), o.getString("url"), o.getString("login"), o.getString("password")));
			}
		}
		servers = loaded;
	}

	public List<D4CServer> getServers() {
		return servers;
	}

	/** Adds the server when old is null, else puts it in old's place; then saves. */
	public void save(D4CServer old, D4CServer server) throws Exception {
		int index = servers.indexOf(old);
		if (index < 0) {
			servers.add(server);
		} else {
			servers.set(index, server);
		}
		write();
	}

	public void delete(String name) throws Exception {
		servers.removeIf(s -> s.getName().equals(name));
		write();
	}

	private void write() throws Exception {
		JSONArray array = new JSONArray();
		for (D4CServer s : servers) {
			array.put(new JSONObject().put("name", s.getName()).put("url", s.getUrl()).put("login", s.getLogin()).put("password", s.getPassword()));
		}
		Files.writeString(file(), array.toString(2));
	}
}
