/*
 * Stand-in for the platform's D4C map item (another library that no registry serves).
 */
package bpm.vanilla.platform.core.beans.resources;

public class D4CItemMap extends D4CItem {

	public D4CItemMap(String name, String datasetName, String organization, String url) {
		super(name, datasetName, organization, url);
	}
}
