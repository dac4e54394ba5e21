/*
 * Stand-in for the platform's D4C table item (another library that no registry serves).
 */
package bpm.vanilla.platform.core.beans.resources;

public class D4CItemTable extends D4CItem {

	public D4CItemTable(String name, String datasetName, String organization, String url) {
		super(name, datasetName, organization, url);
	}
}
