/*
 * Checks the visualization part of the definition page against a local HTTP server that is started
 * once for the class on a free port (port 0) and fed from a JSON file. The first test loads the
 * table type, expects one row per item with its name, dataset and organization, picks a row and
 * finishes, then checks the item's type and URL. The second test checks that a refused login opens
 * an error dialog and leaves the rows already loaded in place.
 */
package bpm.birt.iframe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import bpm.vanilla.repository.ui.connection.D4CServer;
import bpm.vanilla.repository.ui.connection.D4CServerManager;
import d4c.D4CServerStandIn;

public class D4CVisualizationsTest extends WizardTestBase {

	/**
	 * Shared by both tests; the URL carries the port the system chose.
	 */
	private static HttpServer portal;
	private static String url;

	@BeforeClass
	public static void startPortal() throws Exception {
		portal = D4CServerStandIn.start(0, Paths.get("stubs/d4c/visualizations.json"));
		url = "http://localhost:" + portal.getAddress().getPort();
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop(0);
	}

	/** Loads the first type (tables) from the server at this index of the combo. */
	private static Table load(Composite page, int server) {
		// In this order the second combo lists the servers and the third the types, and both are
		// set before the load button is pressed.
		select(all(page, Combo.class).get(1), server);
		select(all(page, Combo.class).get(2), 0);
		click(button(page, "Charger les visualisations"));
		return all(page, Table.class).get(0);
	}

	/**
	 * Joins each row's three columns into one string, and the set makes the check ignore row
	 * order, which the server's answer, grouped in hash maps, does not fix.
	 */
	private static Set<String> rows(Table table) {
		Set<String> rows = new HashSet<>();
		for (TableItem row : table.getItems()) {
			rows.add(row.getText(0) + " | " + row.getText(1) + " | " + row.getText(2));
		}
		return rows;
	}

	@Test
	public void loadedTablesAreListedAndThePickedUrlIsWrittenToTheItem() throws Throwable {
		D4CServerManager.getInstance().save(null, new D4CServer("portal", url, "demo", "demo"));
		int rc = open(page -> {
			Table table = load(page, 0);
			assertEquals(Set.of("Mesures du jour | Qualité de l'air | Ville de Lyon", "Stations | Vélos en libre-service | Ville de Lyon",
					"Effectifs | Lycées | Région Sud"), rows(table));
			// Selecting the row is expected to copy its URL into the page's second text field, and
			// the assert checks this before Finish.
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(0).equals("Stations")) {
					select(table, i);
				}
			}
			assertEquals("https://d4c.example.org/table/velo-stations", text(page, 1).getText());
			click(button(page.getShell(), IDialogConstants.FINISH_LABEL));
		});
		assertEquals(Window.OK, rc);
		// Picking a visualization is expected to set the type to D4C.
		assertEquals("D4C", handle.getStringProperty("type"));
		assertEquals("https://d4c.example.org/table/velo-stations", handle.getStringProperty("iframeUrl"));
	}

	@Test
	public void aRefusedLoginShowsTheErrorAndKeepsTheTable() throws Throwable {
		D4CServerManager.getInstance().save(null, new D4CServer("portal", url, "demo", "demo"));
		// This entry has the same URL and login but a password that the server refuses with 401,
		// so a load from index 1 fails.
		D4CServerManager.getInstance().save(null, new D4CServer("wrong", url, "demo", "wrong"));
		open(page -> {
			Set<String> loaded = rows(load(page, 0));
			// Queued before the second load, whose failure opens the error dialog; closing it here
			// returns control to the wizard.
			answer(dialog -> {
				assertTrue(all(dialog, Label.class).stream().anyMatch(l -> l.getText().contains("refused")));
				dialog.close();
			});
			assertEquals(loaded, rows(load(page, 1)));
		});
	}
}
