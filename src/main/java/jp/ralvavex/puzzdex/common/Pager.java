/*
 * Tracks a 1-based current page over count items split into pages of perPage, and shows it as
 * "page/max" in the text object named txt_page. init sets perPage, then count (which derives
 * maxPage), then the callback, and then moves to page 1. The sp:next and sp:prev actions step
 * through setPage, which ignores moves out of range and fires the callback on each accepted
 * change.
 */
package jp.ralvavex.puzzdex.common;

import jp.ralvavex.puzzdex.GameConst;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class Pager extends Object2DGroup {

    private int page = 0;
    private int maxPage;
    private Action.A1<Pager> onChangePage = null;
    private int perPage = 10;
    private int count;

    public Pager(LayoutManager.Layout layout, ObjectFactory objectFactory) {
        super(layout, objectFactory);
    }

    /**
     * Returns the object stored in app state under "pager", or logs a warning and returns null
     * when that entry is missing or is not a Pager.
     */
    public static Pager getPager() {
        Object2D obj = App.GetState().getStoredObject("pager");
        if (obj != null && obj instanceof Pager) {
            obj = (Pager)obj;
        } else {
            Log.w("Pager", "pager not found");
            obj = null;
        }
        return (Pager)obj;
    }

    @Override
    protected ObjectFactory getObjectFactory(ObjectFactory def) {
        ObjectFactory objectFactory = super.getObjectFactory(def);
        ActionFactory actionFactory = objectFactory.getActionFactory();
        // At the first or last page, setPage rejects the step, so the tap changes nothing but is
        // still reported handled.
        actionFactory.registerAction("sp:next", new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 pos) {
                setPage(page + 1);
                return true;
            }
        });
        actionFactory.registerAction("sp:prev", new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 pos) {
                setPage(page - 1);
                return true;
            }
        });
        return objectFactory;
    }

    public int getPage()
    {
        return this.page;
    }
    public void setPage(int page)
    {
        // Rejects the current page and anything outside 1..maxPage, so the callback runs only on a
        // real change.
        if (this.page != page && page >= 1 && page <= maxPage) {
            this.page = page;
            updatePage();
            if (this.onChangePage != null) {
                this.onChangePage.Exec(this);
            }
        }
    }
    public void setOnChangePage(Action.A1<Pager> onChangePage)
    {
        this.onChangePage = onChangePage;
    }

    private void updatePage() {
        Text.SetText("txt_page", String.format("%d/%d", page, maxPage), 0f, GameConst.TextColorWhite);
    }

    public int getMaxPage() {
        return maxPage;
    }

    public int getPerPage() {
        return perPage;
    }
    public void setPerPage(int per) {
        this.perPage = per;
    }
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        // Float division then ceiling: 25 items at 10 per page give 3 pages, and 0 items still
        // give 1 page.
        this.maxPage = (int)Math.max(1, Math.ceil((float)count / perPage));
        if (page > maxPage) {
            page = maxPage;
        }
        updatePage();
    }

    public int getFrom() {
        // Zero-based index of the page's first item, e.g. page 3 with perPage 10 gives 20.
        return (page - 1) * perPage;
    }

    public void init(int size, int perPage, Action.A1<Pager> onChangePage) {
        // Resetting to 0 makes setPage(1) count as a change, so the callback fires even if the
        // page was already 1; perPage must be set before setCount divides by it.
        page = 0;
        setPerPage(perPage);
        setCount(size);
        setOnChangePage(onChangePage);
        setPage(1);
    }

}
