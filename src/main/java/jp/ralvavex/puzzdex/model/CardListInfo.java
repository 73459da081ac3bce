/*
 * Holds a card-list response on top of what ApiResponse carries: a count, the CardInfo entries,
 * the protected card ids and a gathered count. CardListInfoGen fills and writes these fields. The
 * class only stores values; each list is kept exactly as it was passed to its setter.
 */
package jp.ralvavex.puzzdex.model;

import java.util.List;

import jp.brilavia.core.ApiResponse;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = false)
public class CardListInfo extends ApiResponse {
    private int count;
    /**
     * Null until set. CardListInfoGen writes a null list here as JSON null and reads a JSON null
     * back as null.
     */
    private List<CardInfo> info;
    private List<Long> protectedCardIds;

	private int gatheredCount;

	public void setCount(int count) {
		this.count = count;
	}

	public void setInfo(List<CardInfo> info) {
		this.info = info;
	}

	public int getCount() {
		return count;
	}

	public List<CardInfo> getInfo() {
		return info;
	}

	public List<Long> getProtectedCardIds() {
		return protectedCardIds;
	}

	public void setProtectedCardIds(List<Long> protectedCardIds) {
		this.protectedCardIds = protectedCardIds;
	}

	public int getGatheredCount() {
		return gatheredCount;
	}

	public void setGatheredCount(int gatheredCount) {
		this.gatheredCount = gatheredCount;
	}
}
