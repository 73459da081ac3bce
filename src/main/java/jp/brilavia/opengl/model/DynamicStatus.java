package jp.brilavia.opengl.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * Server-driven patch for one layout object, addressed by its dotted LayoutPath inside a dynamic
 * group: visibility, enable, text, number, texture part, scale, tap action, nested lists and free data.
 * DynamicStatusGen reads and writes it under the capitalised names.
 */
@JsonModel
public class DynamicStatus {
	String layoutPath;
	boolean active;
	boolean enable;
	String text;
	int number;
	String texture;
	float scaleX = 1f;
	float scaleY = 1f;
	String action;
	List<DynamicStatusList> listObject;
	String data;

	public String getLayoutPath() {
		return layoutPath;
	}

	public void setLayoutPath(String layoutPath) {
		this.layoutPath = layoutPath;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getTexture() {
		return texture;
	}

	public void setTexture(String texture) {
		this.texture = texture;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public List<DynamicStatusList> getListObject() {
		return listObject;
	}

	public void setListObject(List<DynamicStatusList> listObject) {
		this.listObject = listObject;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * A repeated list of statuses, read under the key "List".
	 */
	@JsonModel
	public static class DynamicStatusList {
		List<DynamicStatus> list;

		public List<DynamicStatus> getList() {
			return list;
		}

		public void setList(List<DynamicStatus> list) {
			this.list = list;
		}
	}

	/**
	 * The answer of /Dynamic/Status: the status id and the statuses, on top of the ApiResponse fields.
	 */
	@JsonModel
	public static class DynamicStatusResponse extends ApiResponse {
		String statusId;
		List<DynamicStatus> status;

		public String getStatusId() {
			return statusId;
		}

		public void setStatusId(String statusId) {
			this.statusId = statusId;
		}

		public List<DynamicStatus> getStatus() {
			return status;
		}

		public void setStatus(List<DynamicStatus> status) {
			this.status = status;
		}
	}
}
