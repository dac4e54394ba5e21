/*
 * Drives the server part of the definition page through its add, edit and delete buttons, with the
 * server dialog answered each time, and checks both the server combo (the page's second combo) and
 * the JSON file that WizardTestBase points the server manager at. A second test checks that edit
 * and delete leave a saved server alone when no server is selected.
 */
package bpm.birt.iframe.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import bpm.vanilla.repository.ui.connection.D4CServer;
import bpm.vanilla.repository.ui.connection.D4CServerManager;

public class D4CServersTest extends WizardTestBase {

	/**
	 * Fills the four dialog fields in the order they were created (name, URL, login, password) and
	 * presses OK, which saves through the server manager before the dialog closes.
	 */
	private static void fill(Shell dialog, String name, String url) {
		text(dialog, 0).setText(name);
		text(dialog, 1).setText(url);
		text(dialog, 2).setText("demo");
		text(dialog, 3).setText("secret");
		click(button(dialog, IDialogConstants.OK_LABEL));
	}

	@Test
	public void serversAreAddedEditedAndDeletedFromThePage() throws Throwable {
		open(page -> {
			Combo servers = all(page, Combo.class).get(1);
			// The answer is queued before the click so that it runs inside the modal loop of the
			// dialog the click opens, once that dialog is showing.
			answer(dialog -> fill(dialog, "local", "http://localhost:1"));
			click(button(page, "Add new server"));
			assertArrayEquals(new String[] { "local" }, servers.getItems());
			assertTrue(saved().contains("http://localhost:1"));

			// The entry is selected again before editing, and the dialog must show the stored URL
			// before the test overwrites it.
			select(servers, 0);
			answer(dialog -> {
				assertEquals("http://localhost:1", text(dialog, 1).getText());
				fill(dialog, "renamed", "http://localhost:2");
			});
			click(button(page, "Edit server"));
			assertArrayEquals(new String[] { "renamed" }, servers.getItems());
			assertTrue(saved().contains("http://localhost:2"));

			select(servers, 0);
			click(button(page, "Delete server"));
			assertEquals(0, servers.getItemCount());
			// Deleting the only server rewrites the file as an empty JSON array.
			assertEquals("[]", saved());
		});
	}

	@Test
	public void editAndDeleteDoNothingWithoutASelectedServer() throws Throwable {
		// Saved before open so the page finds one server when it is built; newItem has already
		// emptied the manager.
		D4CServerManager.getInstance().save(null, new D4CServer("kept", "http://localhost:1", "demo", "secret"));
		open(page -> {
			click(button(page, "Edit server"));
			click(button(page, "Delete server"));
			assertEquals(1, all(page, Combo.class).get(1).getItemCount());
		});
		assertTrue(saved().contains("kept"));
	}

	/**
	 * Reads the server file as text and turns a read error into a test failure.
	 */
	private static String saved() {
		try {
			return Files.readString(servers);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
