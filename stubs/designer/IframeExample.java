/*
 * Stand-in for the BIRT Report Designer (the host program, which no registry serves): it does the
 * designer's part for the Iframe item of the .rptdesign named on the command line, and no more.
 */
package designer;

import java.io.File;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import com.ibm.icu.util.ULocale;

import bpm.birt.iframe.ui.Activator;
import bpm.birt.iframe.ui.reportitem.IframeBuilder;

public class IframeExample {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		ReportDesignHandle design = openDesign(file);
		ExtendedItemHandle handle = iframeItem(design);

		new Activator(); // as the OSGi framework creates the bundle's activator
		Display display = new Display();
		if (new IframeBuilder().open(handle) == Window.OK) {
			design.saveAs(file.getPath());
		}
		display.dispose();
		for (String name : new String[] { "type", "iframeUrl", "delay" }) {
			System.out.println(name + " = " + handle.getStringProperty(name));
		}
	}

	/** Starts the design engine and opens the file, or creates a design when it is missing. */
	public static ReportDesignHandle openDesign(File file) throws Exception {
		SessionHandle session = new DesignEngine(new DesignConfig()).newSessionHandle(ULocale.getDefault());
		return file.exists() ? session.openDesign(file.getPath()) : session.createDesign();
	}

	/** The body's first Iframe item; one is added when the body has none. */
	public static ExtendedItemHandle iframeItem(ReportDesignHandle design) throws Exception {
		for (Object element : design.getBody().getContents()) {
			if (element instanceof ExtendedItemHandle && "Iframe".equals(((ExtendedItemHandle) element).getExtensionName())) {
				return (ExtendedItemHandle) element;
			}
		}
		ExtendedItemHandle handle = design.getElementFactory().newExtendedItem(null, "Iframe");
		design.getBody().add(handle);
		return handle;
	}
}
