/*
 * Stand-in for the BIRT Report Designer's ReportItemBuilderUI (the designer is the host program and
 * no registry serves it): only the member that the plug-in overrides.
 */
package org.eclipse.birt.report.designer.ui.extensions;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;

public abstract class ReportItemBuilderUI {

	/** Opens the builder on the item; answers a JFace Window return code. */
	public abstract int open(ExtendedItemHandle handle);
}
