package dortanor.common.system.types;

import java.io.Serializable;

/**
 * Number of symbol nodes and links in one view, with the view's name and the name of its TQL.
 */
public class ViewSymbolCountData implements Serializable {

	private String viewName;
	private String tqlName;
	private int numNodes;
	private int numLinks;

	/**
	 * Until the setters run, both names are null and both counts are 0.
	 */
	public ViewSymbolCountData() {
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getTqlName() {
		return tqlName;
	}

	public void setTqlName(String tqlName) {
		this.tqlName = tqlName;
	}

	public int getNumNodes() {
		return numNodes;
	}

	public void setNumNodes(int numNodes) {
		this.numNodes = numNodes;
	}

	public int getNumLinks() {
		return numLinks;
	}

	public void setNumLinks(int numLinks) {
		this.numLinks = numLinks;
	}
}
