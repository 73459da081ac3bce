package jp.brilavia.core;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One entry of the user's action trace, sent to the server in batches. ActionLogGen reads and
 * writes the keys "page", "level", "timestamp", "action" and "param".
 */
@JsonModel
public class ActionLog {
	String page;
	String level;
	/** Client clock in milliseconds when the entry was made. */
	long timestamp;
	String action;
	String param;

	public ActionLog() {
	}

	public ActionLog(String level, String page, String action, String param) {
		this.level = level;
		this.page = page;
		this.action = action;
		this.param = param;
		this.timestamp = System.currentTimeMillis();
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
