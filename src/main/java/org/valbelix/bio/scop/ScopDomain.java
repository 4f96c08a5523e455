package org.valbelix.bio.scop;

/**
 * A domain entry ('px') of SCOP, which names the PDB entry it comes from.
 */
public class ScopDomain extends ScopNode {

	private String pdbid;

	ScopDomain(int sunid, int type, String description, String pdbid) {
		super(sunid, type, description);
		this.pdbid = pdbid;
	}

	/**
	 * The PDB id, as in scop.pdb2go_20041028.pdbID.
	 */
	public String getPdbid() {
		return pdbid;
	}

}
