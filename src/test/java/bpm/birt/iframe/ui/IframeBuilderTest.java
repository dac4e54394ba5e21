/*
 * Checks the plain iframe path of the builder. Values typed on the page are written to the item
 * when Finish is pressed and are shown again when the builder reopens on the same item. The
 * builder's open is also expected to return Cancel when it fails.
 */
package bpm.birt.iframe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.junit.Test;

import bpm.birt.iframe.ui.reportitem.IframeBuilder;

public class IframeBuilderTest extends WizardTestBase {

	@Test
	public void iframeValuesAreWrittenToTheItemAndShownAgain() throws Throwable {
		int rc = open(page -> {
			Button finish = button(page.getShell(), IDialogConstants.FINISH_LABEL);
			select(all(page, Combo.class).get(0), 0); // IFRAME
			// A non-numeric delay is expected to be refused, which leaves the field empty, and
			// Finish stays disabled until a URL is given.
			text(page, 2).setText("15a");
			assertEquals("", text(page, 2).getText());
			text(page, 2).setText("1500");
			assertFalse(finish.isEnabled());
			text(page, 0).setText("https://example.org/page");
			assertTrue(finish.isEnabled());
			click(finish);
		});
		assertEquals(Window.OK, rc);
		assertEquals("IFRAME", handle.getStringProperty("type"));
		assertEquals("https://example.org/page", handle.getStringProperty("iframeUrl"));
		assertEquals("1500", handle.getStringProperty("delay"));

		// Reopening on the same handle checks that the page reads the stored values back.
		open(page -> {
			assertEquals("IFRAME", all(page, Combo.class).get(0).getText());
			assertEquals("https://example.org/page", text(page, 0).getText());
			assertEquals("1500", text(page, 2).getText());
		});
	}

	@Test
	public void openAnswersCancelWhenItFails() {
		// With a null handle the builder is expected to return Cancel instead of throwing.
		assertEquals(Window.CANCEL, new IframeBuilder().open(null));
	}
}
