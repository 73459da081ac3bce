/*
 * Shows the whole friend list in one scroll while keeping leader thumbnails loaded only around the
 * visible position. Init fetches all friends on the game thread. Each Update finds the last active
 * item, and checkLoadFiles maps it to a chunk of READ_NUM items. When the chunk changes, it loads
 * textures for the previous, current and next chunk, each tracked by a one-element flag array that
 * the load callback sets. InitializeObject builds the items once any chunk has loaded, and
 * assingTexture later reapplies texture names when all three flags are set and assignFlag asks for
 * it. Reinitialization and deletion drop every texture whose name starts with TEXTURE_NAME_FRIEND.
 */
package jp.ralvavex.puzzdex.page.friendscene;

import java.util.ArrayList;
import java.util.List;

import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.FriendInfo;
import jp.ralvavex.puzzdex.model.FriendListInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Friend;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GLRenderer;
import jp.brilavia.opengl.GridLayout;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class FriendListNew extends Scene {
    /**
     * Friends per texture chunk: chunk n covers indices n*25 to n*25+24.
     */
    private static final int READ_NUM = 25;
    /**
     * Prefix of every chunk texture; the chunk number is appended, so chunk 2 is friendList_Set2.
     */
    private static final String TEXTURE_NAME_FRIEND = "friendList_Set";
    /**
     * Offset between successive item slots in the grid.
     */
    private static final MutableVector2 FRIEND_ITEM_DIFF = new MutableVector2(0, 114f);

    String textureName1;
    /**
     * One-element arrays so that the load callback in LoadTextures can set the flag after the call
     * returns; 1, 2 and 3 track the previous, current and next chunk.
     */
    boolean cardTextureLoaded1[] = { false };
    boolean cardTextureLoaded2[] = { false };

    String textureName2;
    boolean cardTextureLoaded3[] = { false };
    String textureName3;
    FriendListInfo friendListinfo;
    Friend friendState;

    /**
     * Index of the last active item, refreshed by each Update; currentTexture is the chunk the
     * loaded window is centred on, and is -1 before the first check.
     */
    int currentIds;
    int currentTexture;
    boolean cardTextureLoading;
    /**
     * Set when a window change or reinitialization needs texture names pushed onto existing items;
     * assign and assingTexture clear it.
     */
    boolean assignFlag;
    int assignStartId;

    public FriendListNew(final String pageName, final Friend friendState) {
        super(pageName, friendState);
        this.friendState = friendState;

        currentIds = 0;
        currentTexture = -1;

    }

    @Override
    public void InitializeObject() {
        // Builds objects only once some chunk flag is set; otherwise it starts Init a single time,
        // guarded by cardTextureLoading until RequireReinitializeObject clears it.
        if (cardTextureLoaded1[0] || cardTextureLoaded2[0] || cardTextureLoaded3[0]) {
            super.InitializeObject();
            // ロードされたら
            assign();

            final User user = User.GetCurrentUser();
            int num = friendListinfo.getTotal();

            // The shown count is capped at 300, matching the item cap in assign.
            Text.SetText("friendnumber", String.format("フレンド数 %d/%d", Math.min(num, 300), user.getUserStatus()
                    .getMaxFriends()));

        } else {
            if (!cardTextureLoading) {
                Init();
                cardTextureLoading = true;
            }
        }
    }

    @Override
    public void Update() {
        super.Update();

        final Object2DGroup group = (Object2DGroup) getStoredObject("p5_friend2_scroll");

        // Held in an array so the anonymous callback can advance the counter.
        final int[] i = { 0 };

        // 表示中のアイテムのうち最後の番号を記録する
        group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
            @Override
            public void Exec(final Object2D item) {
                if (item.IsActive()) {
                    currentIds = i[0];
                }
                i[0]++;
            }
        });

        // Runs every frame, but does nothing until the chunk of currentIds differs from
        // currentTexture.
        checkLoadFiles();

        // A chunk with no files is never registered, so after checkLoadFiles resets the flags its
        // flag stays false and this push does not run.
        if (cardTextureLoaded1[0] && cardTextureLoaded2[0] && cardTextureLoaded3[0] && assignFlag) {
            assingTexture();
        }
    }

    @Override
    public void Draw(final GLRenderer gl) {
        super.Draw(gl);
    }

    @Override
    protected ObjectFactory getObjectFactory() {
        final ObjectFactory parent = super.getObjectFactory();
        final ActionFactory actionFactory = parent.getActionFactory();
        actionFactory.registerAction("dialog:p5-1-1_friendinfo2", new GuiAction() {
            @Override
            public Boolean Exec(final Object2D target, final Vector2 touchPos) {
                showFriendInfo((FriendItem) target);
                return true;
            }
        });
        actionFactory.registerAction("sp:removeFriend", new GuiAction() {
            @Override
            public Boolean Exec(Object2D target, Vector2 touchPos) {
                removeFriend();
                return true;
            }
        });
        return new ObjectFactory(actionFactory) {

            @Override
            public Object2D Create(LayoutManager.Layout layout) {
                parent.context = context;
                // Friend item layouts are not created here; assign builds items itself from
                // LayoutManager's p5_friend2_item page.
                return layout.getLayoutName().equals("p5_friend2_item") ? null : parent.Create(layout);
            }

        };
    }

    /**
     * Rebuilds every item: clears the scroll, then adds one FriendItem per friend, passing its
     * list index as count and placing each at the next grid slot.
     */
    private void assign() {
        assignFlag = false;
        final LayoutManager layoutManager = LayoutManager.getInstance();
        final Object2DGroup group = (Object2DGroup) getStoredObject("p5_friend2_scroll");
        group.Clear();
        final ObjectFactory objectFactory = getObjectFactory();

        // Window bounds for the current chunk. With currentTexture 2, low is 50, middle 75 and
        // high 100, so indices 25-49 get textureName1, 50-74 textureName2, 75-99 textureName3, and
        // the rest get no texture.
        final int low = currentTexture * READ_NUM;
        final int middle = currentTexture * READ_NUM + READ_NUM;
        final int high = currentTexture * READ_NUM + READ_NUM + READ_NUM;
        int count = 0;

        final List<FriendInfo> list = friendListinfo.getInfo();

        final GridLayout gridLayout = new GridLayout(1, FRIEND_ITEM_DIFF, Vector2.Zero);
        for (FriendInfo fl : list) {
            final FriendItem friendItem = new FriendItem(fl, layoutManager.getPage("p5_friend2_item"), objectFactory,
                    count);
            final FriendInfo finalFriendInfo = fl;
            friendItem.SetPos(gridLayout.getNextPos());
            friendItem.setFriend01Action(new GuiAction() {
                @Override
                public Boolean Exec(final Object2D target, final Vector2 touchPos) {
                    friendState.setCurrentFriend(finalFriendInfo);
                    // The action is looked up through a fresh getObjectFactory call at tap time.
                    return getObjectFactory().getAction(null, "dialog:p5-1-1_friendinfo2").Exec(target, touchPos);
                }
            });
            if (count >= low - READ_NUM && count < low) {
                friendItem.setLeaderCardTexture(textureName1);
            } else if (count >= low && count < middle) {
                friendItem.setLeaderCardTexture(textureName2);
            } else if (count >= middle && count < high) {
                friendItem.setLeaderCardTexture(textureName3);
            } else {
                friendItem.setLeaderCardTexture(null);
            }

            count++;

            group.Add(friendItem);
            // count is raised before this test, so at most 301 items are added.
            if (count > 300) {
                break;
            }

        }

    }

    /**
     * Walks the existing items and gives each the texture of its chunk by item id, using the same
     * bounds as assign; a null name, which comes from a chunk that was already registering, leaves
     * that item's texture as it is.
     */
    private void assingTexture() {
        assignFlag = false;
        final Object2DGroup group = (Object2DGroup) getStoredObject("p5_friend2_scroll");

        final int low = currentTexture * READ_NUM;
        final int middle = currentTexture * READ_NUM + READ_NUM;
        final int high = currentTexture * READ_NUM + READ_NUM + READ_NUM;

        group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
            @Override
            public void Exec(final Object2D item) {
                // The cast expects every node in the scroll to be a FriendItem, which holds
                // because assign adds only those.
                final FriendItem o = (FriendItem) item;
                int itemId = o.getItemId();

                if (itemId >= low - READ_NUM && itemId < low) {
                    if (textureName1 != null) {
                        o.setLeaderCardTexture(textureName1);
                    }
                } else if (itemId >= low && itemId < middle) {
                    if (textureName2 != null) {
                        o.setLeaderCardTexture(textureName2);
                    }

                } else if (itemId >= middle && itemId < high) {
                    if (textureName3 != null) {
                        o.setLeaderCardTexture(textureName3);
                    }
                }
            }
        });

    }

    /**
     * Drops all chunk textures and the old list, then fetches every friend on the game thread.
     */
    private void Init() {

        final TextureManager textureManager = TextureManager.getInstance();
        textureManager.DeleteStartWith(TEXTURE_NAME_FRIEND);

        friendListinfo = null;

        App.gameThread.Offer(new Runnable() {
            @Override
            public void run() {
                final GameApi gameApi = GameApi.GetInstance();
                try {

                    // Resetting to -1 makes the following checkLoadFiles treat chunk 0 as a
                    // change.
                    currentTexture = -1;
                    friendListinfo = gameApi.GetFriendListAll();

                    // With no friends, all three flags are set so InitializeObject can go ahead,
                    // no texture push is requested, and a dialog leads to the recommended friend
                    // search state.
                    if (friendListinfo.getCount() == 0) {
                        cardTextureLoaded1[0] = cardTextureLoaded2[0] = cardTextureLoaded3[0] = true;
                        assignFlag = false;

                        // おすすめフレンドの画面へ誘導
                        String msg1 = "フレンドがいません。";
                        String msg2 = "おすすめのフレンドから申請しよう！";

                        CommonDialog.ShowDialog(msg1, msg2, new Action.A0() {
                            @Override
                            public void Exec() {
                                App.SetState("friend", "p5-3_search2", null);

                            }
                        });
                    } else {
                        checkLoadFiles();
                    }

                } catch (final ApiException e) {
                    // API failures go to App.Exception, and the flags stay unset.
                    App.Exception(e);
                }
            }
        });

    }

    private void checkLoadFiles() {
        // Maps the last active index to its chunk; for currentIds 60, ct is 2.
        int ct = currentIds / READ_NUM;

        if (currentTexture != ct) {

            // The flags stay down until the new loads report back, and assignFlag requests a name
            // push once they do.
            cardTextureLoaded1[0] = cardTextureLoaded2[0] = cardTextureLoaded3[0] = false;
            assignFlag = true;
            boolean isDown;
            // Moving to a higher chunk counts as down; this decides which stale chunk is deleted
            // below.
            if (currentTexture < ct) {
                isDown = true;
            } else {
                isDown = false;
            }

            int oldCurrentTexture = currentTexture;
            currentTexture = ct;

            final List<String> files1 = new ArrayList<String>();
            final List<String> files2 = new ArrayList<String>();
            final List<String> files3 = new ArrayList<String>();

            final int low = currentTexture * READ_NUM;
            final int middle = currentTexture * READ_NUM + READ_NUM;
            final int high = currentTexture * READ_NUM + READ_NUM + READ_NUM;

            int count = 0;

            final List<FriendInfo> list = friendListinfo.getInfo();
            // Sorts each friend's leader thumbnail into the previous, current or next chunk list;
            // friends outside those three chunks are skipped.
            for (FriendInfo fl : list) {
                final CardInfo ci = fl.getUser().getLeader();

                if (count >= low - READ_NUM && count < low) {
                    files1.add(ci.getThumbnailTextureName());
                } else if (count >= low && count < middle) {
                    files2.add(ci.getThumbnailTextureName());
                } else if (count >= middle && count < high) {
                    files3.add(ci.getThumbnailTextureName());
                }

                count++;
            }

            if (isDown) {
                if (files1.size() > 0) {
                    textureName1 = registTexture(currentTexture - 1, files1, cardTextureLoaded1);
                }

                if (files2.size() > 0) {
                    textureName2 = registTexture(currentTexture, files2, cardTextureLoaded2);
                }

                if (files3.size() > 0) {
                    // Stepping down one chunk, say from 1 to 2, moves the window from chunks 0-2
                    // to 1-3, so chunk old-1 (here 0) is dropped before chunk 3 loads.
                    checkDeleteTexture(oldCurrentTexture - 1);
                    textureName3 = registTexture(currentTexture + 1, files3, cardTextureLoaded3);
                    assignStartId = middle;
                }

            } else {
                if (files1.size() > 0) {
                    // Stepping up, say from 2 to 1, moves the window from chunks 1-3 to 0-2, so
                    // chunk old+1 (here 3) is dropped.
                    checkDeleteTexture(oldCurrentTexture + 1);
                    textureName1 = registTexture(currentTexture - 1, files1, cardTextureLoaded1);
                    assignStartId = low;
                }

                if (files2.size() > 0) {
                    textureName2 = registTexture(currentTexture, files2, cardTextureLoaded2);
                }

                if (files3.size() > 0) {
                    textureName3 = registTexture(currentTexture + 1, files3, cardTextureLoaded3);
                }
            }
        }

    }

    /**
     * Deletes a chunk texture only when TextureManager reports its name as registering.
     */
    private void checkDeleteTexture(final int id) {
        if (TextureManager.getInstance().isTextureRegistering(String.format("%s%d", TEXTURE_NAME_FRIEND, id))) {
            TextureManager.getInstance().DeleteTexture(String.format("%s%d", TEXTURE_NAME_FRIEND, id));
        }
    }

    /**
     * Loads the chunk under its numbered name and returns that name; if the name is already
     * registering, the flag is set at once and null is returned, so assingTexture skips that
     * chunk.
     */
    private String registTexture(int id, final List<String> file, boolean loaded[]) {
        String texName = String.format("%s%d", TEXTURE_NAME_FRIEND, id);
        if (!TextureManager.getInstance().isTextureRegistering(texName)) {
            LoadTextures(texName, file, loaded);
        } else {
            loaded[0] = true;
            texName = null;
        }
        return texName;
    }

    private void LoadTextures(final String textureName, final List<String> file, final boolean loaded[]) {

        final TextureManager textureManager = TextureManager.getInstance();
        // Deleting any texture under this name first lets it reload with the new file list; the
        // flag turns true only when the load callback fires.
        final TextureMessage message = new TextureMessage(textureName, file.toArray(new String[file.size()]));
        textureManager.DeleteTexture(textureName);
        textureManager.LoadTexturesDirect(new Action.A0() {
            @Override
            public void Exec() {
                loaded[0] = true;
            }
        }, message);
    }

    private boolean showFriendInfo(final FriendItem friendItem) {
        friendState.setCurrentFriend(friendItem.getFriendInfo());
        GuiDialog.ShowDialog("p5-1-1_friendinfo2", null);
        return true;
    }

    /**
     * Marks the scene unloaded while the cancel runs on the API queue, then requests
     * reinitialization so the next InitializeObject restarts Init, and marks it loaded again; the
     * dialogs close immediately.
     */
    private boolean removeFriend() {
        setLoaded(false);
        GameApi.Offer(new GameApi.Task() {
            @Override
            public void Exec(GameApi gameApi) throws ApiException {
                final FriendInfo friendInfo = friendState.getCurrentFriend();
                gameApi.FriendCancel(friendInfo.getUser().getUserId());
                RequireReinitializeObject(null);
                setLoaded(true);
            }
        });
        GuiDialog.CloseDialog("p5-1-2_friendremove");
        GuiDialog.CloseDialog("p5-1-1_friendinfo2");
        return true;
    }

    /**
     * Clears the flags and names and allows Init again, so the next InitializeObject refetches the
     * list and reloads the chunks; assignFlag is set for the name push after loading.
     */
    @Override
    protected void RequireReinitializeObject(final Object param) {
        super.RequireReinitializeObject(param);
        cardTextureLoaded1[0] = false;
        cardTextureLoaded2[0] = false;
        cardTextureLoaded3[0] = false;
        textureName1 = null;
        textureName2 = null;
        textureName3 = null;
        assignFlag = true;

        cardTextureLoading = false;
        TextureManager.getInstance().DeleteStartWith(TEXTURE_NAME_FRIEND);

    }

    /**
     * Releases every chunk texture together with the scene's objects.
     */
    @Override
    public void DeleteObject() {
        super.DeleteObject();

        TextureManager.getInstance().DeleteStartWith(TEXTURE_NAME_FRIEND);
    }

}
