/*
 * Stand-in for the platform's D4C visualization types (another library that no registry serves).
 */
package bpm.vanilla.repository.ui.connection;

public enum D4CWidgetType {
	TABLE, GRAPH, MAP;

	/** The type's name as the D4C server knows it. */
	public String getType() {
		return name().toLowerCase();
	}
}
