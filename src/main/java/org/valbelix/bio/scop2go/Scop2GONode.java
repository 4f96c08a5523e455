/*
 * A GONode that also carries the A, B, I, T count text written by Scop2GOMapMaker.
 */
package org.valbelix.bio.scop2go;

import org.valbelix.bio.go.GONode;

public class Scop2GONode extends GONode {

	private String pscoreAttributes;
	
	public Scop2GONode() {
		
	}

	public String getPscoreAttributes() {
		return pscoreAttributes;
	}

	public void setPscoreAttributes(String pscoreAttributes) {
		this.pscoreAttributes = pscoreAttributes;
	}
	
}
