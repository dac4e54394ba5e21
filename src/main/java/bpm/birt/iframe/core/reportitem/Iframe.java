package bpm.birt.iframe.core.reportitem;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.extension.ReportItem;

/**
 * The Iframe report item. Its properties (type, iframeUrl, delay) are declared in plugin.xml and
 * stored on the design's extended item handle.
 */
public class Iframe extends ReportItem {

	public enum IframeType {
		IFRAME, D4C
	}

	private ExtendedItemHandle handle;

	public Iframe(ExtendedItemHandle handle) {
		this.handle = handle;
	}

	public String getPropertyString(String name) {
		return handle.getStringProperty(name);
	}

	public void setProperty(String name, String value) {
		try {
			handle.setProperty(name, value);
		} catch (SemanticException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
