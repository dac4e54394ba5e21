/*
 * Stand-in for the platform's D4C server entry (another library that no registry serves).
 */
package bpm.vanilla.repository.ui.connection;

public class D4CServer {

	private String name;
	private String url;
	private String login;
	private String password;

	public D4CServer(String name, String url, String login, String password) {
		this.name = name;
		this.url = url;
		this.login = login;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}
}
