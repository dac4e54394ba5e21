/*
 * Wraps one IframeDefinitionPage around the Iframe item. performFinish only returns true, because
 * the page writes the item's properties while the user edits.
 */
package bpm.birt.iframe.ui.wizard;

import bpm.birt.iframe.core.reportitem.Iframe;

import org.eclipse.jface.wizard.Wizard;

public class IframeWizard extends Wizard {

	private Iframe item;
	
	public IframeWizard(Iframe item){
		this.item = item;
	}
	
	@Override
	public void addPages() {
		IframeDefinitionPage pageDef = new IframeDefinitionPage("Event parameters", item);
		pageDef.setDescription("Definition of the D4C Item");
		pageDef.setTitle("D4C Item Definition");
		addPage(pageDef);
	}
	
	@Override
	public boolean performFinish() {
		return true;
	}
	
}
