/*
 * Lists helper candidates for a quest and lets the player pick one or go without. InitializeObject
 * builds anything only once quest.helpers.load() returns true. It then makes one button per helper
 * from the row template captured by the custom factory, fills in the leader's stats, the user's
 * name and rank, friend points and a thumbnail, and replaces the scroll list's contents. Touching
 * a row passes that helper to quest.setHelper, and the "btn_nosket" button passes null.
 * RequireReinitializeObject asks quest.helpers to refresh, so the next initialization shows new
 * results.
 */
package jp.ralvavex.puzzdex.page.questscene;

import java.io.FileNotFoundException;
import java.util.Collection;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.Helper;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Quest;
import jp.ralvavex.puzzdex.page.cardscene.ThumbnailCard;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ComposedButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Text;

public class SelectFriend extends Scene {

    public SelectFriend(Quest parent) {
        super("p2-1-3_selectFriend", parent);
        this.quest = parent;
    }

    private final Quest quest;

    /**
     * Offset handed to CreateRepeat for successive helper rows: 0 horizontally and 126 vertically.
     */
    private static final Vector2 DIFF = new ReadOnlyVector2(0, 126);

    @Override
    protected void RequireReinitializeObject(Object param) {
        super.RequireReinitializeObject(param);

        // Refreshes the helper source so the following InitializeObject works from new results.
        quest.helpers.refresh();
    }

    @Override
    public void InitializeObject() {
        // When load() returns false, neither the base initialization nor the list building runs in
        // this call.
        if (quest.helpers.load()) {
            super.InitializeObject();

            // listLayout is set only when the factory meets the row template during CreateObject,
            // and each entry of getResult must be a Helper.
            Collection<Object2D> objects = getObjectFactory().CreateRepeat(listLayout, quest.helpers.getResult(), DIFF,
                    new Action.A2<Object2D, Object>() {
                        @Override
                        public void Exec(Object2D item, Object value) {
                            ComposedButton button = (ComposedButton) item;
                            final Helper helper = (Helper) value;
                            // Each row reads its helper's leader once and uses it for all the stat
                            // fields.
                            final CardInfo leader = helper.getLeader();

                            button.SetOnTouch(new GuiAction() {
                                @Override
                                public Boolean Exec(Object2D target, Vector2 position) {
                                    quest.setHelper(helper);
                                    return true;
                                }
                            });

                            button.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
                                @Override
                                public void Exec(Object2D obj) {
                                    String name = obj.getName();
                                    // Unnamed nodes are skipped so the name comparisons below
                                    // never run on null.
                                    if (name == null) {
                                        return;
                                    }
                                    if (name.equals("text_cardrank")) {
                                        ((jp.brilavia.opengl.object.Number) obj).SetNum(leader.getRank());

                                    } else if (name.equals("text_attack")) {
                                        ((jp.brilavia.opengl.object.Number) obj).SetNum(leader.getAttack());

                                    } else if (name.equals("text_hp")) {
                                        ((jp.brilavia.opengl.object.Number) obj).SetNum(leader.getHp());

                                    } else if (name.equals("friendpt")) {
                                        // With a selected quest whose id is 100001, the friend
                                        // points show 0. In every other case they show the
                                        // helper's own friend points.
                                        if (quest.getSelectedQuest() != null) {
                                            ((jp.brilavia.opengl.object.Number) obj)
                                                    .SetNum(quest
                                                            .getSelectedQuest()
                                                            .getQuestMasterId() == 100001 ? 0
                                                            : helper.getFriendPoint());

                                        } else {
                                            ((jp.brilavia.opengl.object.Number) obj)
                                                    .SetNum(helper.getFriendPoint());
                                        }

                                    } else if (name.equals("icon_friend")) {
                                        // The friend icon is shown only when the helper is a
                                        // friend.
                                        obj.SetActive(helper.isFriend());

                                    } else if ((name.equals("text_para"))
                                            && (obj instanceof Text)) {
                                        Text text = (Text) obj;
                                        // For example, HP 1200, attack 350 and skill name "Blaze"
                                        // give "HP:1200 AP:350 Blaze".
                                        text.SetText(String.format(
                                                "HP:%1$d AP:%2$d %3$s",
                                                leader.getHp(),
                                                leader.getAttack(), leader
                                                        .getSpecialSkillName()), 0,
                                                GameConst.TextColorWhite);

                                    } else if ((name.equals("text_username"))
                                            && (obj instanceof Text)) {
                                        Text text = (Text) obj;
                                        text.SetText(helper.getName(), 0, GameConst.TextColorWhite);

                                    } else if ((name.equals("text_userrank"))
                                            && (obj instanceof Text)) {
                                        Text text = (Text) obj;
                                        // Writes the fixed label followed by the helper's rank
                                        // number.
                                        text.SetText("ランク："
                                                        + helper.getRank(), 0, GameConst.TextColorWhite);

                                    } else if ((name.equals("cardpic"))
                                            && (obj instanceof ThumbnailCard)) {

                                        // A texture failure is only logged, and the rest of the
                                        // row is still filled.
                                        try {
                                            ThumbnailCard card = (ThumbnailCard) obj;
                                            card.setCard(leader, "chara");
                                            card.OnLongPressShowDetail();
                                        } catch (FileNotFoundException e) {
                                            Log.e("Texture", e);
                                        }
                                    }
                                }
                            });
                        }
                    });

            // The list is cleared before adding, so each initialization replaces the rows instead
            // of appending to them.
            ScrollGroup scroll = (ScrollGroup) this.getStoredObject("friend_scroll");

            scroll.Clear();
            scroll.AddAll(objects);
        }
    }

    private LayoutManager.Layout listLayout;

    @Override
    protected ObjectFactory getObjectFactory() {
        final ObjectFactory parent = super.getObjectFactory();

        return new ObjectFactory(parent.getActionFactory()) {
            @Override
            public Object2D Create(LayoutManager.Layout layout) {
                Object2D d = null;
                parent.context = this.context;
                String layoutName = layout.getLayoutName();

                // The row template is only captured; returning null means it is never drawn
                // itself.
                if (layoutName.equals("p2-1-3_selectFriend_group")) {
                    listLayout = layout;
                } else if (layoutName.equals("btn_nosket")) {
                    // The parent's result is cast to ImageButton, so this layout must produce one.
                    ImageButton button = (ImageButton) parent.Create(layout);
                    d = button;

                    button.SetOnTouch(new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D target, Vector2 position) {
                            // Choosing no helper stores null, and SelectDeck then puts null in
                            // card slot 0.
                            quest.setHelper(null);
                            return true;
                        }
                    });
                } else if (layoutName.startsWith("btn_back")
                        && User.GetCurrentUser().isTutorial()) {
                    // チュートリアル中は戻るボタンを作らない
                } else {
                    // Every other layout is built by the parent factory unchanged.
                    d = parent.Create(layout);
                }
                return d;
            }
        };
    }

}
