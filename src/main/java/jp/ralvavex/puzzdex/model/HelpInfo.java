/*
 * Holds one help category as plain data: an id, text, an int named active, and a list of
 * HelpMasterInfo entries. HelpInfoGen fills and reads it through these setters and getters.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class HelpInfo{

	private int helpCategoryMasterId;
	public int getHelpCategoryMasterId() {
		return helpCategoryMasterId;
	}
	
	private String text;
	public String getText() {
		return text;
	}
	
	private int active;
	public int getActive() {
		return active;
	}
	
	/**
	 * Stays null until set. HelpInfoGen writes a null list as JSON null and reads JSON null back
	 * as null.
	 */
	private List<HelpMasterInfo> help;
	public List<HelpMasterInfo> getHelp() {
		return help;
	}
	
	public void setHelpCategoryMasterId(int helpCategoryMasterId) {
		this.helpCategoryMasterId = helpCategoryMasterId;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setActive(int active) {
		this.active = active;
	}
	
	public void setHelp(List<HelpMasterInfo> help) {
		this.help = help;
	}
	
}
