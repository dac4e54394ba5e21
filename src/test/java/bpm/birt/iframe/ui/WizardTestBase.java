/*
 * Gives the wizard tests a shared setup and helpers that drive SWT widgets without a user. Before
 * the class runs, it creates the activator and points the server manager at a file in a temporary
 * folder. Before each test, it removes that file, reloads the manager and takes the Iframe item of
 * a design in the same folder. open queues the test's driver on the display and then blocks in the
 * builder's modal loop, where the driver runs; answer does the same for a dialog that the driver
 * opens. Failures caught on the UI thread are kept in one field and rethrown by open.
 */
package bpm.birt.iframe.ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.BeforeClass;

import bpm.birt.iframe.ui.reportitem.IframeBuilder;
import bpm.vanilla.repository.ui.connection.D4CServerManager;
import designer.IframeExample;

/**
 * Opens IframeBuilder on the Iframe item of a new design, as the designer does, and drives the
 * wizard from the display's event loop.
 */
public abstract class WizardTestBase {

	protected static Display display;
	protected static Path servers;
	protected ExtendedItemHandle handle;
	/**
	 * Written by runnables on the display thread and read by open after the loop; when more than
	 * one is set, the last one wins.
	 */
	private Throwable failure;

	@BeforeClass
	public static void host() throws Exception {
		display = Display.getDefault();
		// The constructor stores the instance statically, so getDefault returns it as it would
		// once the host starts the plug-in.
		new Activator();
		Path dir = Files.createTempDirectory("iframe");
		servers = dir.resolve("servers.json");
		System.setProperty("d4c.servers.file", servers.toString());
	}

	@Before
	public void newItem() throws Exception {
		// Removing the file and reloading leaves the singleton manager with no servers, so one
		// test's entries never reach the next.
		Files.deleteIfExists(servers);
		D4CServerManager.getInstance().load();
		handle = IframeExample.iframeItem(IframeExample.openDesign(servers.resolveSibling("new.rptdesign").toFile()));
	}

	/** Opens the builder; the driver gets the page once the wizard shows it, then the wizard is closed. */
	protected int open(Consumer<Composite> driver) throws Throwable {
		failure = null;
		// If the driver or an answered dialog hangs, this closes every shell after 20 seconds, so
		// the modal open returns and the test fails instead of blocking.
		Runnable watchdog = () -> {
			failure = new AssertionError("a dialog was left open");
			for (Shell shell : display.getShells()) {
				shell.close();
			}
		};
		display.timerExec(20000, watchdog);
		// This runs only once the builder's dialog dispatches events, so the wizard shell exists
		// by the time it is looked up.
		display.asyncExec(() -> {
			Shell shell = wizardShell();
			try {
				// A JFace window keeps itself as its shell's data, which is how the dialog and
				// then its current page's composite are reached.
				driver.accept((Composite) ((WizardDialog) shell.getData()).getCurrentPage().getControl());
			} catch (Throwable t) {
				failure = t;
			} finally {
				// Closing the shell makes the builder's open return even if the driver never
				// pressed Finish; a shell that Finish already disposed is left alone.
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		int rc = new IframeBuilder().open(handle);
		// A period of -1 cancels the watchdog.
		display.timerExec(-1, watchdog);
		// Runs whatever is still queued, such as an answer that was never used, so it cannot leak
		// into the next test.
		while (display.readAndDispatch()) {
		}
		if (failure != null) {
			throw failure;
		}
		return rc;
	}

	private static Shell wizardShell() {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof WizardDialog) {
				return shell;
			}
		}
		throw new AssertionError("no wizard is open");
	}

	/** Answers the next dialog that the wizard opens. */
	protected void answer(Consumer<Shell> answer) {
		display.asyncExec(() -> {
			try {
				// Dialogs that the wizard opens are child shells of its shell, and only the first
				// one is answered.
				Shell[] dialogs = wizardShell().getShells();
				if (dialogs.length == 0) {
					throw new AssertionError("no dialog was opened");
				}
				answer.accept(dialogs[0]);
			} catch (Throwable t) {
				failure = t;
			}
		});
	}

	/**
	 * Walks the tree depth first in the order getChildren gives, so an index such as the second
	 * Combo follows the order in which the page built its widgets.
	 */
	protected static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/** The button showing this text or tool tip. */
	protected static Button button(Composite parent, String text) {
		for (Button b : all(parent, Button.class)) {
			// Matching the tool tip lets buttons that show only an icon be found.
			if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	protected static void click(Button button) {
		// The event goes straight to the listeners, and the button's enabled state is not checked.
		button.notifyListeners(SWT.Selection, new Event());
	}

	protected static void select(Control control, int index) {
		if (control instanceof Combo) {
			((Combo) control).select(index);
		} else {
			((Table) control).setSelection(index);
		}
		// Setting a selection from code fires no event, so Selection is sent by hand to run the
		// page's listeners.
		control.notifyListeners(SWT.Selection, new Event());
	}

	protected static Text text(Composite parent, int index) {
		return all(parent, Text.class).get(index);
	}
}
