/*
 * A display group listing recent gacha results from other users. LoadTexture queues work on the
 * game thread that fetches the results and collects their distinct non-null thumbnail names. That
 * work replaces the texture set named after the scene, and after loading it calls CreateObject.
 * CreateObject rebuilds rows from the stored layout, spaced 165 units apart, and fills icon, user
 * name, card name and time. Update skips the children until results exist and the rows are built.
 */
package jp.ralvavex.puzzdex.page.gachascene;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.RecentGachaInfo;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.SpriteNormal;
import jp.brilavia.opengl.object.Text;

public class RecentGacha extends Object2DGroup {

	/**
	 * Assigned on the game thread in LoadTexture; Update treats null as not yet fetched.
	 */
	private List<RecentGachaInfo> infos;
	private final ObjectFactory objectFactory;
	/**
	 * Set only at the end of CreateObject, once every row has been added.
	 */
	private boolean isObjectCreated = false;
	private static final MutableVector2 DIFF = new MutableVector2(0, 165);

	// 1個のガチャ情報パーツから作成する
	private LayoutManager.Layout layout;
	/**
	 * Scene-specific name; for example, scene "p4_gacha" gives "p4_gacha_recent_set".
	 */
	private final String textureName;

	public RecentGacha(LayoutManager.Layout layout, ObjectFactory objectFactory, Scene scene) {
		super(true);
		this.layout = layout;
		this.objectFactory = getObjectFactory(objectFactory);
		this.textureName = scene.getName() + "_recent_set";
		this.SetPriority(layout.getPri());
	};

	// 最近のガチャ結果を取得し、テクスチャを読み込んでからオブジェクトを作成する
	public void LoadTexture() {
		// The API call and texture request run on App.gameThread, so LoadTexture returns at once.
		App.gameThread.Offer(new Runnable() {

			@Override
			public void run() {

				try {
					infos = GameApi.GetInstance().RecentGachaResult();
					HashSet<String> files = new HashSet<String>();
					for (RecentGachaInfo info : infos) {
						String news_icon = info.getThumbnailTextureName();
						// Results with no thumbnail name add nothing to the texture request.
						if(news_icon!=null){
							files.add(news_icon);
						}
					}

					TextureMessage textureMessage = new TextureMessage(textureName, files.toArray(new String[files
							.size()]));
					final TextureManager textureManager = TextureManager.getInstance();
					// The previous set is deleted first so a reload does not reuse old thumbnails
					// under this name.
					textureManager.DeleteTexture(textureName);
					textureManager.LoadTexturesDirect(new Action.A0() {
						@Override
						public void Exec() {
							CreateObject();
						}
					}, textureMessage);

				} catch (Exception e) {
					// Any failure, including from the API call, is rethrown unchecked on the game
					// thread.
					throw new RuntimeException(e);
				}

			}
		});


	}

	@Override
	public void Update() {
		// Children are updated only after both the fetch and CreateObject have finished.
		if (infos != null) {
			if (isObjectCreated) {
				super.Update();
			}
		}
	}

	private void CreateObject() {
		// Removes earlier rows so a repeated LoadTexture does not stack a second list.
		this.Clear();

		final TextureManager textureManager = TextureManager.getInstance();

		Collection<Object2D> objs = objectFactory.CreateRepeat(layout, infos, DIFF, new Action.A2<Object2D, Object>() {

			@Override
			public void Exec(Object2D group, Object data) {
				Object2DGroup gachaNewsItem = (Object2DGroup) group;
				final RecentGachaInfo info = (RecentGachaInfo) data;
				gachaNewsItem.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
					public void Exec(final Object2D item) {

						String name = item.getName();
						if (name.equals("news_icon")) {
							try {
								TexturePart part = textureManager.getTexturePart(textureName, info
										.getThumbnailTextureName());
								// The sprite takes the item's current position and size, so the
								// icon fills its layout slot.
								item.SetSprite(new SpriteNormal(part, false, item.GetPos(), item.GetSize()));
							} catch (FileNotFoundException e) {
								Log.e("Texture", e);
							}
						} else if (name.equals("news_name")) {
							Text text = (Text) item;
							text.SetText(info.getUserName(), 0, GameConst.TextColorWhite);
						} else if (name.equals("news_card")) {
							Text text = (Text) item;
							text.SetText(info.getCardName(), 0, GameConst.TextColorWhite);
						} else if (name.equals("news_time")) {
							Text text = (Text) item;
							text.SetText(info.getCreated(), 0, GameConst.TextColorWhite);
						}
					}

				});
			}
		});

		this.AddAll(objs);
		// Set after AddAll so Update never runs a partly built list.
		isObjectCreated = true;
	}
}
