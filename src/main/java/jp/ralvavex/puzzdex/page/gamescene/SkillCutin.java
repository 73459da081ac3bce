/*
 * Plays a skill cut-in. Card pictures and skill panels slide in from the left, pause, then slide
 * out to the right, and a callback runs once at the end. ShowSpecial, ShowFever and ShowDeck each
 * load the strings, textures, picture count and callback, and call assign to fill the texts and
 * find the picture and panel nodes by name. Each then parks those nodes one screen width to the
 * left, resets the frame counter and activates the group. Update drives the timeline from
 * frameCount and hides the group when the cut-in is done.
 */
package jp.ralvavex.puzzdex.page.gamescene;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.DeckSkillMaster;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.Const;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class SkillCutin extends Object2DGroup {
	private String strSkilltype;
	private String strSkillname;
	private String strSkillDesc;
	private String strSkillname2 = null;
	private String strSkillDesc2 = null;
	private Object2D skilleffect;
	private Object2D skillname;
	private Object2D skilleffect2;
	private Object2D skillname2;
	/**
	 * Holds up to six textures, matching the nodes pict_cutin0 to pict_cutin5; texture i is shown
	 * on pictCutin[i].
	 */
	private TexturePart[] textures;
	/**
	 * Number of pictures in the current cut-in; every timing in Update is derived from it.
	 */
	private int count = 0;
	private Object2D[] pictCutin = new Object2D[6];
	private int frameCount;
	/**
	 * Runs once at the end; it is set to null before it is called so it cannot fire twice.
	 */
	private Action.A0 onFinish;

	public SkillCutin(LayoutManager.Layout layout) {
		super(layout);
		textures = new TexturePart[6];
		SetActive(false);
	}

	public SkillCutin(LayoutManager.PageInfo pageInfo) {
		super(pageInfo);
		textures = new TexturePart[6];
		SetActive(false);
	}

	public void ShowSpecial(CardInfo charaInfo, String file,
			Action.A0 onFinish) throws FileNotFoundException {
		count = 1;
		this.onFinish = onFinish;
		strSkillname = charaInfo.getSpecialSkillName();
		strSkillDesc = charaInfo.getSpecialSkillDetail();
		strSkillname2 = null;
		strSkillDesc2 = null;
		textures[0] = TextureManager.getInstance().getTexturePart(file,
				charaInfo.getCardMaster().getSpecialSkillCutin());
		strSkilltype = "[スペシャルスキル]";
		// assign must run before the SetPos calls, because it is what fills pictCutin and the four
		// panel fields.
		assign(this);
		// Every item starts off the left edge; Update later slides each one from there to x 0.
		pictCutin[0].SetPos(new MutableVector2(-Const.SCREEN_SIZE.getX(), 250));
		skilleffect.SetPos(new MutableVector2(-Const.SCREEN_SIZE.getX(), 0));
		skillname.SetPos(new MutableVector2(-Const.SCREEN_SIZE.getX(), 0));
		skilleffect2.SetPos(new MutableVector2(-Const.SCREEN_SIZE.getX(), 0));
		skillname2.SetPos(new MutableVector2(-Const.SCREEN_SIZE.getX(), 0));

		frameCount = 0;
		SetActive(true);
	}

	public void ShowFever(CardInfo[] charaInfo, String file,
			Action.A0 onFinish) throws FileNotFoundException {
		// With nothing to show, the callback runs at once so the caller is not left waiting.
		if (charaInfo == null || charaInfo.length == 0 || charaInfo[0] == null) {
			Log.e("SkillCutin", "Invalid cardInfo" + charaInfo);
			onFinish.Exec();
			return;
		}
		// More than six cards overrun textures and throw.
		count = charaInfo.length;
		this.onFinish = onFinish;
		strSkillname = charaInfo[0].getFeverSkillName();
		strSkillDesc = charaInfo[0].getFeverSkillDetail();
		if (count >= 2) {
			strSkillname2 = charaInfo[1].getFeverSkillName();
			strSkillDesc2 = charaInfo[1].getFeverSkillDetail();
		}
		for (int i = 0; i < count; i++) {
			textures[i] = TextureManager.getInstance().getTexturePart(file,
					charaInfo[i].getCardMaster().getFeverSkillCutin());
		}

		strSkilltype = "[フィーバースキル]";
		assign(this);
		for (int i = 0; i < count; i++) {
			if (pictCutin[i] != null) {
				// Fever pictures sit 300 apart: y 250 for the first card and 550 for the second.
				pictCutin[i].SetPos(new ReadOnlyVector2(
						-Const.SCREEN_SIZE.getX(), 250 + i * 300));
			}
		}
		skilleffect.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		skillname.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		skilleffect2.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		skillname2.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		// The second panels are shown only when there is a second card.
		skilleffect2.SetActive(count >= 2);
		skillname2.SetActive(count >= 2);

		frameCount = 0;
		SetActive(true);
	}

	public void ShowDeck(DeckSkillMaster deckSkill, CardInfo[] target,
			String file, Action.A0 onFinish) throws FileNotFoundException {
		// An empty target leaves count at 0, and Update then does nothing, so this callback never
		// runs.
		count = 0;
		this.onFinish = onFinish;
		strSkillname = deckSkill.getSkillName();
		strSkillDesc = deckSkill.getDescription();
		strSkillname2 = null;
		strSkillDesc2 = null;
		Map<Integer, CardInfo> showCardInfo = new HashMap<Integer, CardInfo>();
		// Keyed by character master id, so several cards of one character give a single picture;
		// HashMap order is unspecified, so the pictures need not follow the order of target.
		for (CardInfo ci : target) {
			showCardInfo.put(ci.getCharacterMasterId(), ci);
		}
		for (CardInfo charaInfo : showCardInfo.values()) {
			textures[count++] = TextureManager.getInstance().getTexturePart(
					file,
					charaInfo.getCardMaster().getSpecialSkillCutin());
		}
		strSkilltype = "[デッキスキル]";
		assign(this);
		final int DECK_SKILL_PIC_DIFF = 115;
		for (int i = 0; i < count; i++) {
			// Deck pictures sit 115 apart, and the effect panel moves down 115 for each extra
			// picture. Three pictures sit at y 250, 365 and 480, and the effect panel at y 230.
			pictCutin[i].SetPos(new ReadOnlyVector2(
					-Const.SCREEN_SIZE.getX(), 250 + i * DECK_SKILL_PIC_DIFF));
		}
		skilleffect.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(),
				(count - 1) * DECK_SKILL_PIC_DIFF));
		skillname.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		skilleffect2.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));
		skillname2.SetPos(new ReadOnlyVector2(-Const.SCREEN_SIZE.getX(), 0));

		frameCount = 0;
		SetActive(true);

	}

	protected void assign(Object2DGroup group) {
		// Walks the tree, recurses into child groups and matches nodes by name. The second skill's
		// texts are written only when its strings are non-null; otherwise those nodes keep their
		// earlier text.
		group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {

			@Override
			public void Exec(Object2D obj) {
				String name = obj.getName();
				if (name.equals("text_skilltype")) {
					((Text) obj).SetText(strSkilltype);
				} else if (name.equals("text_skilltype2")) {
					((Text) obj).SetText(strSkilltype);
				} else if (name.equals("text_skillname")) {
					((Text) obj).SetText(strSkillname);
				} else if (name.equals("text_skillname2") && strSkillname2 != null) {
					((Text) obj).SetText(strSkillname2);
				} else if (name.equals("text_skill_desc1")) {
					((Text) obj).SetText(strSkillDesc.substring(0,
							Math.min(10, strSkillDesc.length())));

				} else if (name.equals("text_skill_desc2")) {
					// Descriptions are split at 10 characters: "ABCDEFGHIJKL" gives "ABCDEFGHIJ"
					// on the first line and "KL" on the second, and 10 characters or fewer leave
					// the second line empty.
					if (strSkillDesc.length() > 10) {
						((Text) obj).SetText(strSkillDesc.substring(10));
					} else {
						((Text) obj).SetText("");
					}
				} else if (name.equals("text_skill_desc12") && strSkillDesc2 != null) {
					// The same 10-character split, applied to the second skill.
					if (strSkillDesc2.length() > 10) {
						((Text) obj).SetText(strSkillDesc2.substring(0,
								Math.min(10, strSkillDesc2.length())));
					} else {
						((Text) obj).SetText(strSkillDesc2);
					}
				} else if (name.equals("text_skill_desc22") && strSkillDesc2 != null) {
					if (strSkillDesc2.length() > 10) {
						((Text) obj).SetText(strSkillDesc2.substring(10));
					} else {
						((Text) obj).SetText("");
					}
				} else {
					for (int i = 0; i < 6; i++) {
						// Picture nodes are stored whether shown or not, and those at or past
						// count are hidden. The return ends the search for this node, so the panel
						// checks and the recursion are skipped.
						if (name.equals("pict_cutin" + i)) {
							pictCutin[i] = obj;
							if (i < count) {
								obj.SetTextureWithNewSprite(textures[i]);
								obj.SetActive(true);
							} else {
								obj.SetActive(false);
							}
							return;
						}
					}
					if (name.equals("skillcutin_skilleffect")) {
						skilleffect = obj;
					}
					if (name.equals("skillcutin_skillname")) {
						skillname = obj;
					}
					if (name.equals("skillcutin_skilleffect2")) {
						skilleffect2 = obj;
					}
					if (name.equals("skillcutin_skillname2")) {
						skillname2 = obj;
					}
					// Panels may sit inside subgroups, so the search continues into them.
					if (obj instanceof Object2DGroup) {
						assign((Object2DGroup) obj);
					}
				}
			}
		});
	}

	@Override
	public void Update() {
		// An inactive or empty cut-in skips the whole timeline, including super.Update.
		if (IsActive() == false || count == 0) {
			return;
		}

		super.Update();

		// Timeline for count 2: the pictures start at frames 1 and 11, the effect panel at 20, the
		// name panel and second effect at 30, the second name at 40, everything slides out at 60,
		// and the callback runs at frame 66.
		frameCount++;
		int i;
		for (i = 0; i < count; i++) {
			// Picture i starts 10 frames after picture i-1, keeps its parked y and takes 30 to
			// arrive.
			if (frameCount == i * 10 + 1) {
				float y = pictCutin[i].GetPos().getY();
				pictCutin[i].SetAnimation(new Move(new MutableVector2(
						-Const.SCREEN_SIZE.getX(), y), new MutableVector2(0, y),
						30).setEase(Animation.EASING.EASE_OUT4));
			}
		}

		if (frameCount == count * 10) {
			float y = skilleffect.GetPos().getY();
			skilleffect.SetAnimation(new Move(new MutableVector2(
					-Const.SCREEN_SIZE.getX(), y), new MutableVector2(0, y), 20)
					.setEase(Animation.EASING.EASE_OUT4));
		}

		// The second panels move only when a second skill name exists.
		if (frameCount == count * 10 + 10 && strSkillname2 != null) {
			skilleffect2
					.SetAnimation(new Move(new MutableVector2(-Const.SCREEN_SIZE
							.getX(), 0), new MutableVector2(0, 0), 20)
							.setEase(Animation.EASING.EASE_OUT4));
		}

		if (frameCount == count * 10 + 10) {
			skillname.SetAnimation(new Move(new MutableVector2(
					-Const.SCREEN_SIZE.getX(), 0), new MutableVector2(0, 0), 10)
					.setEase(Animation.EASING.EASE_OUT4));
		}
		if (frameCount == count * 10 + 20 && strSkillname2 != null) {
			skillname2
					.SetAnimation(new Move(new MutableVector2(-Const.SCREEN_SIZE
							.getX(), 0), new MutableVector2(0, 0), 10)
							.setEase(Animation.EASING.EASE_OUT4));
		}

		// Exit: every shown item slides from x 0 to the right edge over 5.
		if (frameCount == count * 10 + 40) {
			for (i = 0; i < count; i++) {
				float y = pictCutin[i].GetPos().getY();
				pictCutin[i]
						.SetAnimation(new Move(
								new MutableVector2(0, y),
								new MutableVector2(Const.SCREEN_SIZE.getX(), y), 5));
			}
			float y = skilleffect.GetPos().getY();
			skilleffect.SetAnimation(new Move(new MutableVector2(0, y),
					new MutableVector2(Const.SCREEN_SIZE.getX(), y), 5));
			skillname.SetAnimation(new Move(new MutableVector2(0, 0),
					new MutableVector2(Const.SCREEN_SIZE.getX(), 0), 5));
			if (strSkillname2 != null) {
				skilleffect2.SetAnimation(new Move(new MutableVector2(0, 0),
						new MutableVector2(Const.SCREEN_SIZE.getX(), 0), 5));
				skillname2.SetAnimation(new Move(new MutableVector2(0, 0),
						new MutableVector2(Const.SCREEN_SIZE.getX(), 0), 5));
			}

		}

		if (frameCount > count * 10 + 45 && onFinish != null) {
			// The callback is cleared before it runs, so it fires only once; the group is then
			// hidden.
			Action.A0 a0 = onFinish;
			onFinish = null;
			a0.Exec();
			SetActive(false);
		}
	}
}
