package org.valbelix.bio.go;

import java.util.Set;

/**
 * One GO term. Two nodes are equal when their accessions are, whatever their class, so a copy
 * made through the setters finds the cached node in a set or map.
 */
public class GONode {

	private int id;
	private String accession;
	private String name;
	private int aspect;
	private String definition;
	private boolean obsolete;
	private boolean root;

	public GONode() {
		
	}

	/**
	 * The direct parents, looked up in the GOCache by accession. Empty for the root, never null.
	 */
	public Set getParents() throws Exception {
		return GOCache.getInstance().getParents(this.accession);
	}

	public boolean equals(Object o) {
		if (!(o instanceof GONode)) {
			return false;
		}
		String acc = ((GONode)o).getAccession();
		return accession == null ? acc == null : accession.equals(acc);
	}

	public int hashCode() {
		return accession == null ? 0 : accession.hashCode();
	}

	/**
	 * The term name, which the graph generators use as the label.
	 */
	public String toString() {
		return name;
	}

	public String getAccession() {
		return accession;
	}

	public void setAccession(String accession) {
		this.accession = accession;
	}

	/**
	 * 1 = process, 2 = component, 3 = function, 0 = none of the three.
	 */
	public int getAspect() {
		return aspect;
	}

	public void setAspect(int aspect) {
		this.aspect = aspect;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

}
