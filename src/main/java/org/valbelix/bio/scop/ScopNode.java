package org.valbelix.bio.scop;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * One entry of scop.scopnode. Its children are read from the table when asked for.
 */
public class ScopNode {

	private int sunid;
	private int type;
	private String description;

	ScopNode(int sunid, int type, String description) {
		this.sunid = sunid;
		this.type = type;
		this.description = description;
	}

	public int getSunid() {
		return sunid;
	}

	/**
	 * The SCOP level: 0 class, 1 fold, 2 superfamily, 3 family, 4 protein, 5 species, 6 domain.
	 */
	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The direct children, a ScopDomain for each domain entry. Empty, never null.
	 */
	public Collection getChildren() throws Exception {
		return ScopNodeFactory.getInstance().getChildren(sunid);
	}

	/**
	 * Every ScopDomain below this node. Empty, never null.
	 */
	public Set getDomains() throws Exception {
		Set domains = new HashSet();
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ScopNode child = (ScopNode)iter.next();
			if (child instanceof ScopDomain) domains.add(child);
			else domains.addAll(child.getDomains());
		}
		return domains;
	}

}
