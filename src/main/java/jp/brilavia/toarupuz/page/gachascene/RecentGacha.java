/*
 * Builds a group listing recent gacha results, one item per entry. The constructor queues a
 * game-thread task that fetches the entries, loads their thumbnails into a per-scene texture set
 * and then calls CreateObject. CreateObject instantiates the item layout once per entry and fills
 * each item's named children with the icon, user name, card name and time. Update skips the group
 * until both the fetch and the build are done.
 */
package jp.brilavia.toarupuz.page.gachascene;

import java.util.Collection;
import java.util.List;

import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.toarupuz.GameConst;
import jp.brilavia.toarupuz.lib.GameApi;
import jp.brilavia.toarupuz.model.RecentGachaInfo;

/**
 * 最近ガチャした人のアイテム
 *
 */
public class RecentGacha extends Object2DGroup
{
    // アイテム同士の間隔
    private static final Vector2 DIFF = new Vector2(0, 165);

    /**
     * Null until the queued fetch returns; Update checks it.
     */
    private List<RecentGachaInfo> infos;
    private LayoutManager.Layout layout;
    private final ObjectFactory objectFactory;
    /**
     * Derived from the scene name plus "_recent_set", so each scene loads into its own set name.
     */
    private final String textureName;
    /**
     * Set only at the end of CreateObject, after the items are added.
     */
    private boolean isObjectCreated = false;

    public RecentGacha(LayoutManager.Layout layout, ObjectFactory objectFactory, Scene scene) {
        super(true);

        this.layout = layout;
        this.objectFactory = getObjectFactory(objectFactory);
        textureName = scene.getName() + "_recent_set";

        // Takes its draw priority from the layout.
        SetPriority(layout.getPri());

        // 通信してInfoを取得しオブジェクトの構築を予約
        App.gameThread.Offer(new Runnable(){
			public void run() {
		        // Any failure in the fetch or the load request is wrapped in a RuntimeException
		        // and rethrown on the game thread.
		        try {
					infos = GameApi.GetInstance().RecentGachaResult();
					// テクスチャ読み込みに続けてオブジェクト構築
					TextureManager textureManager = TextureManager.getInstance();
					// The F1 maps each entry to its thumbnail name for loading; the A0 builds the
					// objects after the load.
					textureManager.LoadTextureDirect(textureName, infos, new Action.F1<String, Object>(){
						public String Exec(Object item) {
							return ((RecentGachaInfo)item).getThumbnailTextureName();
						}
					}, new Action.A0(){
						public void Exec() {
							CreateObject();
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
        });
    }

    @Override
    public void Update() {
        // オブジェクトの生成が終わるまでは更新しない
        if (infos != null && isObjectCreated) {
            super.Update();
        }
    }

    /**
     * 履歴のアイテムを生成する
     */
    private void CreateObject() {
        // Clears first so a repeated build does not stack items.
        Clear();
        final TextureManager textureManager = TextureManager.getInstance();
        // One object per entry, spaced by DIFF (165 units down), with the callback filling each
        // one.
        Collection<Object2D> objs = objectFactory.CreateRepeat(layout, infos, DIFF, new Action.A2<Object2D, Object>() {
            public void Exec(final Object2D obj, Object value) {
                final Object2DGroup gachaNewsItem = (Object2DGroup) obj;
                final RecentGachaInfo info = (RecentGachaInfo) value;
                // Children are matched by name; any other name is left unchanged.
                gachaNewsItem.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
                    public void Exec(Object2D param) {
                        String objName = param.getName();
                        if (objName.equals("news_icon")) {
                            // Takes this entry's thumbnail from the loaded set and keeps the
                            // node's own position and size.
                            TexturePart part = textureManager.getTexturePart(textureName, info.getThumbnailTextureName());
                            param.SetSprite(new SpriteNormal(part, false, param.GetPos(), param.GetSize()));
                        }
                        else if (objName.equals("news_name")) {
                            Text text = (Text) param;
                            text.SetText(info.getUserName(), 0, GameConst.TextColorWhite);
                        }
                        else if (objName.equals("news_card")) {
                            Text text = (Text) param;
                            text.SetText(info.getCardName(), 0, GameConst.TextColorWhite);
                        }
                        else if (objName.equals("news_time")) {
                            Text text = (Text) param;
                            text.SetText(info.getCreated(), 0, GameConst.TextColorWhite);
                        }
                    }
                });
            }
        });
        AddAll(objs);

        // Set last, so Update starts only once the items are in the group.
        isObjectCreated = true;
    }
}
