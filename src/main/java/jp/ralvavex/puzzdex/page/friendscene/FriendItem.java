/*
 * Builds one row of the friend list from a layout, using a factory that records the thumbnail and
 * buttons in fields as it creates them. init walks the child nodes once. It builds the content
 * bounds, finds the background, and fills in the name, rank and last login, then disables the
 * request button for the user's own entry or an entry where both sides have agreed. Handlers
 * installed through setAction receive the row itself as sender, so they can reach getFriendInfo.
 * Update hides rows that fall outside the parent's visible band.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.TimeUtil;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Rectangle;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.DrawContext;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

/**
 * フレンド一覧の１つの項目を示します。
 */
public class FriendItem extends Object2DGroup {
    protected final jp.ralvavex.puzzdex.model.FriendInfo friendInfo;
    /**
     * Combined area of every child with a positive area, built in init and read by
     * getContentRange.
     */
    private Rectangle rectangle; // コンテンツの範囲

    /**
     * These fields are set only when the layout contains nodes with the matching names, so any of
     * them can remain null.
     */
    private ThumbnailCard friendpict01;
    private IButton approval01;
    private IButton reject01;
    private IButton friend01;
    private IButton request01;

    protected Object2D bg;
    protected Scene scene;

    /**
     * Stays 0 unless the constructor taking an id is used.
     */
    private int itemId;

    public FriendItem(jp.ralvavex.puzzdex.model.FriendInfo friendInfo, LayoutManager.PageInfo pageInfo,
            ObjectFactory objectFactory) {
        super(pageInfo, objectFactory);
        this.friendInfo = friendInfo;
        init();
    }

    public FriendItem(jp.ralvavex.puzzdex.model.FriendInfo friendInfo, LayoutManager.PageInfo pageInfo,
            ObjectFactory objectFactory, int id) {
        this(friendInfo, pageInfo, objectFactory);
        // The id is stored after the delegated constructor has fully run init.
        itemId = id;
    }

    public FriendItem(jp.ralvavex.puzzdex.model.FriendInfo friendInfo, LayoutManager.Layout layout,
            ObjectFactory objectFactory) {
        super(layout, objectFactory);
        this.friendInfo = friendInfo;
        init();
    }

    public jp.ralvavex.puzzdex.model.FriendInfo getFriendInfo() {
        return friendInfo;
    }

    /**
     * 内部オブジェクトの初期化
     */
    private void init() {
        this.rectangle = new Rectangle();
        ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
            @Override
            public void Exec(Object2D node) {
                // コンテンツ範囲の計算
                if (node.GetSize().getArea() > 0) {
                    // The first child with a positive area seeds the rectangle, and each later one
                    // is included into it. Children with zero area are ignored.
                    if (rectangle.getSize().getArea() > 0) {
                        rectangle.Include(node.GetPos(), node.GetSize());
                    } else {
                        Rectangle rect = new Rectangle(node.GetPos(), node.GetSize());
                        rectangle.set(rect);
                    }
                }

                String name = node.getName();
                // フレンド一覧の背景
                if (name.equals("bt_friend01")) {
                    // The row background node is kept as bg.
                    bg = node;
                }
                if (name.equals("username01")
                        && node instanceof IText) {
                    ((IText) node).SetText(friendInfo.getUser()
                            .getName());
                }
                if (name.equals("rank01")
                        && node instanceof IText) {
                    ((IText) node).SetText(friendInfo.getUser()
                            .getRank()
                            + "");
                }
                // The numeric rank display takes the raw integer, while rank01 receives it as
                // text.
                if (name.equals("num_rank01")
                        && node instanceof jp.brilavia.opengl.object.Number) {
                    ((jp.brilavia.opengl.object.Number) node).SetNum(friendInfo.getUser().getRank());
                }
                if (name.equals("lastlogin01")
                        && node instanceof IText) {
                    ((IText) node).SetText(
                            TimeUtil.getTimeBeforeStr(friendInfo.getUser().getLastlogin()));
                }
            }
        });

        User user = User.GetCurrentUser();

        // A request button is disabled for the current user's own entry, and also when the
        // friendship is both accepted and proposed. setEnableButton ignores a missing button.
        if (user.getUserId() == friendInfo.getUser().getUserId()) {
            setEnableButton(request01, false);
        } else if (friendInfo.isAccepted() && friendInfo.isProposed()) {
            setEnableButton(request01, false);
        }
    }

    public List<Text> extractText() {
        // Every Text child is detached from the row, and the row's position is added to its own.
        // The caller therefore gets texts positioned in the row's parent coordinates. For example,
        // a text at (10, 5) in a row at (0, 300) ends up at (10, 305).
        final List<Text> texts = new ArrayList<Text>();
        // The base position is read once, before any node is removed.
        final Vector2 basePos = GetPos();
        ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

            @Override
            public void Exec(Object2D node) {
                if (node instanceof Text) {
                    Remove(node);
                    MutableVector2 pos = new MutableVector2(node.GetPos()).Add(basePos);
                    node.SetPos(pos);
                    texts.add((Text) node);
                }
            }
        });
        return texts;
    }

    /**
     * リーダーカード画像の設定
     *
     * @param textureSetName 差し替え対象のテクスチャセット名
     */
    public void setLeaderCardTexture(String textureSetName) {
        // With a null set name the thumbnail stays as the placeholder, and long-press details are
        // never enabled.
        if (textureSetName != null) {
            try {
                CardInfo card = friendInfo.getUser().getLeader();
                friendpict01.setCard(card, textureSetName);
                // Long-press details are switched on only after a real card has been set.
                friendpict01.OnLongPressShowDetail();
            } catch (FileNotFoundException e) {
                Log.e("Texture", e);
            }
        }
    }

    /**
     * ボタンのEnable/disable
     *
     * @param button ボタン対象
     * @param bEnable Enable(true) / disable(false)
     */
    public void setEnableButton(IButton button, boolean bEnable) {
        // Does nothing for a null button, which happens when the layout has no matching node.
        if (button != null) {
            button.setEnabled(bEnable);
        }
    }

    /**
     * ボタンのタッチ時のアクションを設定
     *
     * @param button ボタン対象
     * @param _action アクション
     */
    public void setAction(IButton button, final GuiAction _action) {
        if (button != null) {
            // Null buttons are skipped. The handler passes the row, not the touched button, as the
            // sender, and returns the action's result.
            final FriendItem friendItem = this;
            button.SetOnTouch(new GuiAction() {

                @Override
                public Boolean Exec(Object2D sender, Vector2 touchPos) {
                    return _action.Exec(friendItem, touchPos);
                }
            });
        }
    }

    public void setRequestAction(final GuiAction _action) {
        setAction(request01, _action);
    }

    /**
     * 申請中のタッチ時のアクションを設定
     *
     * @param _action アクション
     */
    public void setApprovalAction(final GuiAction _action) {
        setAction(approval01, _action);
    }

    /**
     * 申請されたの&lt;拒否&gt;ボタンのタッチ時のアクションを設定
     *
     * @param _action アクション
     */
    public void setRejectAction(final GuiAction _action) {
        setAction(reject01, _action);
    }

    /**
     * フレンド項目のボタンのタッチ時のアクションを設定
     *
     * @param _action アクション
     */
    public void setFriend01Action(final GuiAction _action) {
        setAction(friend01, _action);
    }

    @Override
    protected ObjectFactory getObjectFactory(final ObjectFactory def) {
        // Wraps the default factory. Named layouts are routed to special construction and recorded
        // in fields, and everything else is delegated to def. The context is copied so def builds
        // with the same context as this factory.
        return new ObjectFactory(def.getActionFactory()) {
            @Override
            public Object2D Create(LayoutManager.Layout layout) {
                Object2D obj;
                def.context = this.context;
                String layoutName = layout.getLayoutName();
                if (layoutName.equals("friendpict01")) {
                    // The thumbnail starts as a placeholder. setLeaderCardTexture replaces it with
                    // the leader card once its texture set is known.
                    obj = ThumbnailCard.createPlaceHolder(layout);
                    friendpict01 = (ThumbnailCard) obj;
                } else if (layoutName.equals("request01")) {
                    obj = super.Create(layout);
                    request01 = (IButton) obj;
                } else if (layoutName.equals("approval01")) {
                    obj = super.Create(layout);
                    approval01 = (IButton) obj;
                } else if (layoutName.equals("reject01")) {
                    obj = super.Create(layout);
                    reject01 = (IButton) obj;
                } else if (layoutName
                        .equals("bt_friend01")) {
                    // The background is created through CreateButton so it can carry the
                    // setFriend01Action handler.
                    obj = super.CreateButton(layout);
                    friend01 = (ImageButton) obj;
                } else if (layoutName.equals("num_rank01")) {
                    obj = def.CreateNumber(layout);
                } else {
                    obj = def.Create(layout);
                }
                return obj;
            }
        };
    }

    /**
     * コンテンツの範囲を取得します。<br> レイアウトに従って、本オブジェクトと子オブジェクトおよび座標から計算されたもの。 本オブジェクトのサイズは保障されません。
     */
    @Override
    public Rectangle getContentRange(Rectangle target) {
        // Without a computed rectangle, target comes back unchanged. Otherwise the stored position
        // is moved by the draw context's shift before being included. A rectangle at (0, 10) with
        // shift (0, -200) is included at (0, -190).
        if (rectangle != null) {
            MutableVector2 pos = new MutableVector2(rectangle.getPos());
            DrawContext context = getDrawContext();
            if (context != null) {
                Vector2 posShift = context.getPosShift();
                pos.Add(posShift);
            }
            target.Include(pos, rectangle.getSize());
        }
        return target;
    }

    @Override
    public void Update() {
        super.Update();

        // 表示範囲外の項目は非アクティブにする
        float RAKNG_TOP = -getParent().GetPos().getY() - 107f;
        float rankOverThrough = RAKNG_TOP + 214f;
        float posY = GetPos().getY();
        float RAKNG_BOTTOM = rankOverThrough + getParent().GetSize().getY();
        float rankOverThroughBottom = posY + 107f;

        boolean isOverTopOrBottom = RAKNG_TOP > posY || RAKNG_BOTTOM < rankOverThroughBottom;

        if (isOverTopOrBottom) {
            this.SetActive(false);
        } else {
            this.SetActive(true);
        }
    }

    public int getItemId() {
        return itemId;
    }

}
