/*
 * Stand-in for the platform's D4C item (another library that no registry serves): one visualization
 * of a dataset of an organisation.
 */
package bpm.vanilla.platform.core.beans.resources;

public abstract class D4CItem {

	private String name;
	private String datasetName;
	private String organization;
	private String url;

	protected D4CItem(String name, String datasetName, String organization, String url) {
		this.name = name;
		this.datasetName = datasetName;
		this.organization = organization;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getDatasetName() {
		return datasetName;
	}

	public String getOrganization() {
		return organization;
	}

	public String getUrl() {
		return url;
	}
}
