/*
 * Data holder for one help entry: a title, a body text and an int read under "Active", each set
 * and read back through plain getters and setters.
 */
package jp.ralvavex.puzzdex.model;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One help entry, read under the keys "Title", "Text" and "Active".
 */
@JsonModel(decamelize = false)
public class HelpMasterInfo {
	private String title;
	private String text;
	private int active;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
