package bpm.birt.iframe.core.reportitem;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.extension.IMessages;
import org.eclipse.birt.report.model.api.extension.IReportItem;
import org.eclipse.birt.report.model.api.extension.ReportItemFactory;

/**
 * Called by the BIRT model (see plugin.xml) to make an Iframe from its handle.
 */
public class IframeFactory extends ReportItemFactory {

	@Override
	public IReportItem newReportItem(DesignElementHandle handle) {
		return new Iframe((ExtendedItemHandle) handle);
	}

	@Override
	public IMessages getMessages() {
		return null;
	}
}
