/*
 * Carries a view's summary data: the id and name fixed at construction, plus a PQL name, owner,
 * Swing tree root, view definition and StatusMatrixManager that are attached later through
 * setters. It has no logic of its own. Each getter returns exactly what was last set, and every
 * field except id and name stays null until its setter is called.
 */
package dortanor.common.system.types.mapsymbols;

import dortanor.common.system.types.mapsymbols.viewDefinitionData.ViewDefinitionData;

import com.mercury.topaz.cmdb.shared.model.object.id.CmdbObjectID;

import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Category;

public class MapViewLight implements Serializable {

	protected static Category cat = Category.getInstance(MapViewLight.class.getName());

	private CmdbObjectID viewId;
	private String viewName;
	private String pqlName;
	private String owner;
	private DefaultMutableTreeNode root = null;
	private ViewDefinitionData viewDefinition;

	/**
	 * Per-view status counters; the field is not transient, so it is written out whenever the view
	 * is serialized.
	 */
	private StatusMatrixManager statusMatrixManager;

	public MapViewLight(CmdbObjectID viewId, String viewName) {
		this.viewId = viewId;
		this.viewName = viewName;
	}

	public CmdbObjectID getId() {
		return viewId;
	}

	public String getViewName() {
		return viewName;
	}

	public void setPqlName(String pqlName) {
		this.pqlName = pqlName;
	}

	public String getPqlName() {
		return pqlName;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setViewTreeRoot(DefaultMutableTreeNode root) {
		this.root = root;
	}

	public DefaultMutableTreeNode getViewTreeRoot() {
		return root;
	}

	public void setViewDef(ViewDefinitionData viewDef) {
		this.viewDefinition = viewDef;
	}

	public ViewDefinitionData getViewDef() {
		return viewDefinition;
	}

	public void setStatusMatrixManager(StatusMatrixManager statusMatrixManager) {
		this.statusMatrixManager = statusMatrixManager;
	}

	public StatusMatrixManager getStatusMatrixManager() {
		return statusMatrixManager;
	}

};
