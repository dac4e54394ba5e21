/*
 * Stand-in for the platform's D4C graph item (another library that no registry serves).
 */
package bpm.vanilla.platform.core.beans.resources;

public class D4CItemVisualization extends D4CItem {

	public D4CItemVisualization(String name, String datasetName, String organization, String url) {
		super(name, datasetName, organization, url);
	}
}
