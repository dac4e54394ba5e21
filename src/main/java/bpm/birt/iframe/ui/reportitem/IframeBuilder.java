/*
 * Opens the editing wizard for an Iframe report item. The handle's report item is cast to Iframe,
 * handed to IframeWizard and shown in a modal WizardDialog on the active shell, and the dialog's
 * return code is passed back to the designer.
 */
package bpm.birt.iframe.ui.reportitem;

import bpm.birt.iframe.core.reportitem.Iframe;
import bpm.birt.iframe.ui.wizard.IframeWizard;

import org.eclipse.birt.report.designer.ui.extensions.ReportItemBuilderUI;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class IframeBuilder extends ReportItemBuilderUI {

	@Override
	public int open(ExtendedItemHandle handle) {
		try {
			IframeWizard wizard = new IframeWizard((Iframe) handle.getReportItem());
			WizardDialog dialog = new  WizardDialog (Display.getCurrent().getActiveShell(), wizard);     
			
			dialog.setTitle("Vanilla GMap");     
			dialog.setMinimumPageSize(600, 650);    
			dialog.create(); 
			return dialog.open(); 
		} catch(Exception ex) {
			// Any failure, including a report item that is not an Iframe, is printed and reported
			// as a cancel, so the caller always receives a valid window code.
			ex.printStackTrace();
			return Window.CANCEL;
		}
	}
	

}
