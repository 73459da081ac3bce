/*
 * Paging control for lists. From a total count and a per-page size it works out the page count.
 * Next and previous buttons change the page, "page/max" is written into the txt_page text, and an
 * optional callback runs after each page change. Callers call init, then use getFrom and
 * getPerPage to pick the items for the current page.
 */
package jp.brilavia.toarupuz.common;

import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;

public class Pager extends Object2DGroup {
	/**
	 * One-based once init has run; 0 means no page has been selected yet.
	 */
	private int page = 0;
	private int maxPage;

	private int count;
	private int perPage = 10;

	private Action.A1<Pager> onChangePage = null;

	/**
	 * コンストラクタ
	 * @param layout レイアウト
	 */
	public Pager(LayoutManager.Layout layout, ObjectFactory factory) {
		super(layout, factory);
	}

	/**
	 * オブジェクト作成
	 * @param objFactory オブジェクトファクトリ
	 * @param layout ページ情報
	 */
	@Override
	protected void CreateObject(ObjectFactory objFactory, LayoutManager.PageInfo layout) {
		super.CreateObject(objFactory, layout);

		State state = App.GetState();

		// Found by name after super.CreateObject has built the children. The taps only ask for
		// page ±1, and setPage rejects values out of range.
		IButton btnNext = (IButton)state.getStoredObject("btn_next");
		btnNext.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D owner, Vector2 touchPos) {
				setPage(page + 1);
				return true;
			}
		});
		IButton btnPrev = (IButton)state.getStoredObject("btn_prev");
		btnPrev.SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D owner, Vector2 touchPos) {
				setPage(page - 1);
				return true;
			}
		});
	}

	/**
	 * ページャーを取得
	 * @return ページャー
	 */
	public static Pager getPager() {
		// Logs a warning and returns null when "pager" is absent or is not a Pager.
		Object2D obj = App.GetState().getStoredObject("pager");
		if (obj == null || !(obj instanceof Pager)) {
			Log.w("Pager", "pager not found");
			obj = null;
		}
		return (Pager)obj;
	}

	/**
	 * 現在のページを取得
	 * @return 現在のページ
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 指定のページを設定
	 * @param page 設定するページ
	 */
	public void setPage(int page) {
		// A request for the current page or for a page outside 1..maxPage changes nothing and
		// skips the callback; for example, pressing previous on page 1 asks for page 0 and is
		// ignored.
		if (this.page == page) {
			return;
		}
		if (page < 1 || page > maxPage) {
			return;
		}
		this.page = page;
		updatePage();

		if (onChangePage != null) {
			onChangePage.Exec(this);
		}
	}

	/**
	 * ページが変わった時に呼ぶ関数を設定
	 * @param onChangePage
	 */
	public void setOnChangePage(Action.A1<Pager> onChangePage) {
		this.onChangePage = onChangePage;
	}

	/**
	 * ページのテキストを更新
	 */
	private void updatePage() {
		// ページ表示だけの更新
		Text.SetText("txt_page", String.format("%d/%d", page, maxPage), 0, GameConst.TextColorWhite);
	}

	/**
	 * 最大ページ数を取得
	 * @return 最大ページ数
	 */
	public int getMaxPage() {
		return maxPage;
	}

	/**
	 * 1ページあたりの表示数を取得
	 * @return perPage 1ページあたりの表示数
	 */
	public int getPerPage() {
		return perPage;
	}

	/**
	 * 1ページあたりの表示数を設定
	 * @param perPage 1ページあたりの表示数
	 */
	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	/**
	 * 総数を取得
	 * @return 総数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 総数を設定
	 * @param count 総数
	 */
	public void setCount(int count) {
		this.count = count;

		// For example, a count of 25 with 10 per page gives ceil(2.5) = 3 pages, and a count of 0
		// still gives 1. A page past the new maximum is clamped without calling the callback.
		maxPage = Math.max(1, (int)Math.ceil((float)count / perPage));
		if (page > maxPage) {
			page = maxPage;
		}

		updatePage();
	}

	/**
	 * From を取得
	 * @return from
	 */
	public int getFrom() {
		// Zero-based index of the first item on the page; page 3 with 10 per page gives 20.
		return (page - 1) * perPage;
	}

	/**
	 * 初期化
	 * @param count 総数
	 * @param perPage 1ページあたりの表示数
	 */
	public void init(int count, int perPage, Action.A1<Pager> onChangePage) {
		// Resetting to 0 makes setPage(1) count as a change, so the text updates and the callback
		// runs for the first page.
		page = 0;
		// perPage is set first because setCount derives maxPage from it.
		setPerPage(perPage); // 一応先にperPageを反映
		setCount(count);
		setOnChangePage(onChangePage);
		setPage(1);
	}
}
