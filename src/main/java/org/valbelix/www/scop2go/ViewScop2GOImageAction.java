/*
 * Struts action that renders the GO mapping for one SCOP node. It parses the "id" parameter as an
 * int and looks up the node. It builds a GO map with argument 3 and hands it to
 * Scop2GOGraphGenerator. The image is stored as request attribute "image" before forwarding to
 * "Success".
 */
package org.valbelix.www.scop2go;

import java.awt.image.BufferedImage;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.valbelix.bio.scop.ScopNode;
import org.valbelix.bio.scop.ScopNodeFactory;
import org.valbelix.bio.scop2go.Scop2GOGraphGenerator;
import org.valbelix.bio.scop2go.Scop2GOMapMaker;

public class ViewScop2GOImageAction extends Action {
    
    public ActionForward execute(ActionMapping mapping,
				 ActionForm form,
				 HttpServletRequest request,
				 HttpServletResponse response) throws Exception {

	// SCOP node
	int scopID = Integer.parseInt(request.getParameter("id"));
	// A missing or non-numeric id makes parseInt throw NumberFormatException out of execute.
	ScopNode node = ScopNodeFactory.getInstance().getScopNode(scopID);

	Map goMap = Scop2GOMapMaker.getInstance().getGOMap(node, 3);
	
	Scop2GOGraphGenerator gen = new Scop2GOGraphGenerator();
	// The map must be set before getGOGraphImage is called.
	gen.setGOMap(goMap);
	BufferedImage bi = gen.getGOGraphImage();
	gen = null;
	System.gc();	

	request.setAttribute("image", bi);
	return mapping.findForward("Success");

    }

}
