/*
 * Shows one page of the player's friends in a scroll group. The constructor registers a load-once
 * loader that fetches up to 10 friends for the current page. If the page is empty, the app
 * switches to the friend search state. Otherwise the leaders' thumbnails are loaded into one
 * texture, and only then is the result published; its onLoaded callback fills the scroll through
 * assign. The object factory holds back the friend item layout so that assign can build one item
 * per friend later, and the info and remove actions share the selected friend through the Friend
 * state.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.lib.DeckUtils;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserNews;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class FriendList extends Scene {

    /**
     * Filled by the factory's Create when it meets p5_friend_item, and handed to every FriendItem
     * that assign builds.
     */
    private LayoutManager.Layout friendItemLayout;
    /**
     * Page number passed to GetFriendList; RequireReinitializeObject sets it back to 1.
     */
    private int page;

    /**
     * Name under which all leader thumbnails of the loaded page are packed; the loader deletes it
     * before each reload, and assign gives it to each item.
     */
    public String textureName = "friend_set";

    private final LoadOnceFromApi<FriendListInfo> friendListInfo = new LoadOnceFromApi<FriendListInfo>() {
        @Override
        protected void loader(GameApi gameApi) throws ApiException {
            final FriendListInfo result = gameApi.GetFriendList(page, 10, 0, false);
            // With no friends nothing is published, and the scene switches to the search state
            // instead.
            if (result.getCount() == 0) {
                App.SetState("friend", "p5-3_search", null);
            } else {
                final String[] files = DeckUtils.extractLeaderThumbnails(result.getInfo());
                if (files.length > 0) {
                    final TextureManager textureManager = TextureManager.getInstance();
                    final TextureMessage message = new TextureMessage(textureName, files);
                    // Deleting first drops the previous page's thumbnails so the name can be
                    // reused; setResult waits for the load callback, so assign runs only after the
                    // thumbnails finish loading.
                    textureManager.DeleteTexture(textureName);
                    textureManager.LoadTexturesDirect(new Action.A0() {
                        @Override
                        public void Exec() {
                            setResult(result);
                        }
                    }, message);
                } else {
                    // There are no thumbnails to load, so the result is published at once.
                    setResult(result);
                }
            }
        }
    };

    private Friend friendState;

    public FriendList(final String pageName, final Friend friendState) {
        super(pageName, friendState);
        this.friendState = friendState;

        // assign runs when the loader publishes its result, rebuilding the scroll.
        friendListInfo.setOnLoaded(new Action.A1<FriendListInfo>() {
            @Override
            public void Exec(final FriendListInfo result) {
                assign(result);
            }
        });
        addToLoad(friendListInfo);
    }

    @Override
    public void InitializeObject() {
        super.InitializeObject();
        // ロードされたら
        if (IsInitialized() && getStoredObject("new_number") != null) {
            // ユーザーニュースを取得しなおしてタブに反映
            final User user = User.GetCurrentUser();
            final UserNews news = user.getUserNewsMap().get("friendRequest");
            UserNews.setNews("new_number", "new_icon", news == null ? 0 : news.getCount());
            Text.SetText("friendnumber", String.format("フレンド数 %d/%d", friendListInfo.getResult().getTotal(), user.getUserStatus().getMaxFriends()));
        }
    }

    @Override
    protected void RequireReinitializeObject(final Object param) {
        super.RequireReinitializeObject(param);
        page = 1;
    }

    @Override
    protected ObjectFactory getObjectFactory() {
        final ObjectFactory parent = super.getObjectFactory();
        final ActionFactory actionFactory = parent.getActionFactory();
        actionFactory.registerAction("dialog:p5-1-1_friendinfo", new GuiAction() {
            @Override
            public Boolean Exec(final Object2D target, final Vector2 touchPos) {
                return showFriendInfo((FriendItem) target);
            }
        });
        actionFactory.registerAction("sp:removeFriend", new GuiAction() {
            @Override
            public Boolean Exec(Object2D target, Vector2 touchPos) {
                return removeFriend();
            }
        });
        // Wraps the parent factory so p5_friend_item is kept rather than created; every other
        // layout goes to the parent with the same context.
        return new ObjectFactory(actionFactory) {

            @Override
            public Object2D Create(final LayoutManager.Layout layout) {
                parent.context = context;
                final Object2D ret;
                if (layout.getLayoutName().equals("p5_friend_item")) {
                    // ユーザアイテムはスクロール初期化時に生成するので、ここではnullを返す
                    FriendList.this.friendItemLayout = layout;
                    ret = null;
                } else {
                    ret = parent.Create(layout);
                }
                return ret;
            }

        };
    }

    /**
     * Stores the tapped item's friend as current, so the info dialog and a later removeFriend read
     * it.
     */
    private boolean showFriendInfo(final FriendItem friendItem) {
        friendState.setCurrentFriend(friendItem.getFriendInfo());
        GuiDialog.ShowDialog("p5-1-1_friendinfo", null);
        return true;
    }

    /**
     * Cancels the current friend on the API task queue, then requests reinitialization, which
     * resets page to 1; both dialogs close right away without waiting for the call.
     */
    private boolean removeFriend() {
        GameApi.Offer(new GameApi.Task() {
            @Override
            public void Exec(GameApi gameApi) throws ApiException {
                final FriendInfo friendInfo = friendState.getCurrentFriend();
                gameApi.FriendCancel(friendInfo.getUser().getUserId());
                RequireReinitializeObject(null);
            }
        });
        GuiDialog.CloseDialog("p5-1-2_friendremove");
        GuiDialog.CloseDialog("p5-1-1_friendinfo");
        return true;
    }

    /**
     * Rebuilds the scroll from scratch: clears it, then adds one FriendItem per friend, each at
     * the next grid slot spaced by Friend.FRIEND_ITEM_DIFF and given the shared texture name.
     */
    private void assign(final FriendListInfo result) {
        final Object2DGroup group = (Object2DGroup) getStoredObject("p5_friend_scroll");
        group.Clear();
        final ObjectFactory objectFactory = getObjectFactory();
        final GridLayout gridLayout = new GridLayout(1, Friend.FRIEND_ITEM_DIFF, Vector2.Zero);
        for (FriendInfo friendInfo : result.getInfo()) {
            final FriendItem friendItem = new FriendItem(friendInfo, friendItemLayout, objectFactory);
            // Captured per item so that a tap sets that friend as current before running the info
            // dialog action.
            final FriendInfo finalFriendInfo = friendInfo;
            friendItem.SetPos(gridLayout.getNextPos());
            friendItem.setFriend01Action(new GuiAction() {
                @Override
                public Boolean Exec(final Object2D target, final Vector2 touchPos) {
                    friendState.setCurrentFriend(finalFriendInfo);
                    return objectFactory.getAction(null, "dialog:p5-1-1_friendinfo").Exec(target, touchPos);
                }
            });
            friendItem.setLeaderCardTexture(textureName);
            group.Add(friendItem);
        }
    }

}
