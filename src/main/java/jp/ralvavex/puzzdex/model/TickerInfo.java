/*
 * Holds ticker text for one screen path along with a display time window. A static lookup by page
 * path is filled by Init and read by getForPage. Init must run before getForPage, which otherwise
 * returns an empty string, and a later Init call replaces the whole lookup.
 */
package jp.ralvavex.puzzdex.model;

import java.util.HashMap;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.PagePath;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * テロップ情報
 */
@JsonModel(decamelize = true)
public class TickerInfo {
	/**
	 * Keyed by pagePath and null until Init runs; it is shared by every caller of getForPage.
	 */
	private static HashMap<String, TickerInfo> TickerMap;
	public int getTickerMasterId() {
		return tickerMasterId;
	}

	public void setTickerMasterId(int tickerMasterId) {
		this.tickerMasterId = tickerMasterId;
	}

	public String getPagePath() {
		return pagePath;
	}

	public void setPagePath(String pagePath) {
		this.pagePath = pagePath;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/*
	 * テロップマスターID
	 *
	 */
	private int tickerMasterId;
	/*
	 * 画面 ＩＤ
	 *
	 */
	private String pagePath;
	/*
	 * 表示本文
	 *
	 */
	private String body;
	/*
	 * 表示時間:開始
	 *
	 */
	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	private long starttime;
	/*
	 * 表示時間:終了
	 *
	 */
	private long endtime;

	/**
	 * Rebuilds the lookup from the given list, keyed by each ticker's pagePath. starttime and
	 * endtime are not consulted here or in getForPage.
	 */
	public static void Init(List<TickerInfo> tickers)
	{
		TickerMap = new ArrayUtil<TickerInfo>(tickers).ToStringDictionary(new Action.F1<String, TickerInfo>() {
			@Override
			public String Exec(TickerInfo ticker) { return ticker.pagePath; }
		});
	}
	// 完全一致、ステート、ルート("/")の順にテロップを探す
	public static String getForPage(String strPagePath)
	{
		// Before Init, no ticker is found and the empty string is returned.
		if (TickerMap == null) return "";
		TickerInfo info = TickerMap.get(strPagePath);
		if(info != null)
		{
			return info.body;
		}
		PagePath _path= PagePath.Parse(strPagePath);
		info = TickerMap.get(_path.getState());
		if(info != null)
		{
			return info.body;
		}
		info = TickerMap.get("/");
		if(info != null)
		{
			return info.body;
		}
		// An empty string, not null, means no ticker matched the path, its state or "/".
		return "";
	}

}
