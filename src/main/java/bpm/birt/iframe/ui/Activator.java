package bpm.birt.iframe.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator, created by the host; it holds the images of the definition page.
 */
public class Activator extends AbstractUIPlugin {

	private static Activator plugin;

	public Activator() {
		plugin = this;
	}

	public static Activator getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		for (String name : new String[] { "add.png", "edit.png", "del.png" }) {
			reg.put(name, ImageDescriptor.createFromFile(Activator.class, "/icons/" + name));
		}
	}
}
