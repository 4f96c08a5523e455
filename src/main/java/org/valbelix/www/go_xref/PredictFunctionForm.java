/*
 * Struts form bean carrying the prediction request's process accession, component accession and
 * free-text function list between the HTTP request and the action that reads them.
 */
package org.valbelix.www.go_xref;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PredictFunctionForm extends ActionForm {

	private String process, component, functionList;
	
	
	/**
	 * Always returns an empty ActionErrors, so no input is rejected at this stage.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		return errors;
	}
	
	
	
	public String getComponent() {
		return component;
	}


	public void setComponent(String component) {
		this.component = component;
	}



	public String getFunctionList() {
		return functionList;
	}

	public void setFunctionList(String functionList) {
		this.functionList = functionList;
	}


	public String getProcess() {
		return process;
	}


	public void setProcess(String process) {
		this.process = process;
	}

	
	
}
