/*
 * Lets the player turn each of four situational custom voices on or off for one voice file, then
 * downloads the needed sound and can return to the character's voice list. The scene takes a
 * "file=character" parameter and builds a paired on and off button for each situation. Every touch
 * goes through onTouchVoiceButton, which flips the setting in CustomVoiceManager and redraws the
 * pair through switchButton. The shared loadingFlag blocks further voice toggles until the
 * download callback clears it, and switchAllButton refreshes all four pairs at once.
 */
package jp.ralvavex.puzzdex.page.voicescene;

import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;

public class CustomVoiceScene extends Scene {

	//
	// ボイス編集
	//
	private String fileName = null;
	/**
	 * Character name taken from the parameter, used to build the voice-list scene name on close.
	 */
	private String selectChara = null;
	
	/**
	 * True from a voice toggle until its download callback runs; while it is set, voice button
	 * touches do nothing.
	 */
	private boolean loadingFlag = false;

	public CustomVoiceScene(String name, State owner) {
		super(name, owner);
	}

	@Override
	public void InitializeObject()
	{
		// After base initialization, all four pairs are drawn to match the stored settings for
		// whatever fileName holds now, which is null until RequireReinitializeObject has run.
		super.InitializeObject();
		
		// ボタン初期化（カスタマイズ後の状態に合わせる）
		switchAllButton(fileName);

	}

	@Override
	public void RequireReinitializeObject(Object prevParam)
	{
		super.RequireReinitializeObject(prevParam);
		
		// パラメータは「ファイル名=キャラ名」の形式
		String[] objects = prevParam.toString().split("=");
		// Splitting "a=b" gives fileName "a" and selectChara "b"; text after a second "=" is
		// dropped, and a parameter with no "=" leaves one element, so reading objects[1] throws.
		fileName = objects[0];
		selectChara = objects[1];
	}

	@Override
	protected ObjectFactory getObjectFactory() {

		final ObjectFactory parent = super.getObjectFactory();

		// A fresh ActionFactory is used instead of the parent's; unmatched layouts still go to the
		// parent factory, which first gets this factory's context.
		ActionFactory actionFactory = new ActionFactory();

		return new ObjectFactory(actionFactory) {

			@Override
			public Object2D Create(LayoutManager.Layout layout) {

				parent.context = this.context;

				String layoutName = layout.getLayoutName();

				// Each voice situation has two buttons, the plain name and the "_off" name; both
				// toggle the same setting, and switchButton decides which of the two is visible.
				if (layoutName.equals("skill")) {
					
					//「戦闘中」ボイス

					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {

							// Returns true whether or not the toggle ran.
							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Skill.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					// The visible half of the pair is set from the saved setting as soon as the
					// button is built.
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Skill.ordinal());
					
					return b;

				} else if (layoutName.equals("skill_off")) {
					
					//「戦闘中」ボイス オフ
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {

							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Skill.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Skill.ordinal());
					
					return b;

				} else if (layoutName.equals("quest_start")) {
					
					//「出撃時」ボイス
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {

							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
					
					return b;

				} else if (layoutName.equals("quest_start_off")) {
					
					//「出撃時」ボイス オフ
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {

							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
					
					return b;

				} else if (layoutName.equals("result")) {
					
					//「リザルト」ボイス
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
					
					return b;

				} else if (layoutName.equals("result_off")) {
					
					//「リザルト」ボイス オフ
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
					
					return b;

				} else if (layoutName.equals("boss")) {
					
					//「ボス出撃時」ボイス
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
					
					return b;

				} else if (layoutName.equals("boss_off")) {
					
					//「ボス出撃時」ボイス オフ
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							if(!loadingFlag){
								onTouchVoiceButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
							}
							
							return true;
						}
					});
					b.setEnabled(true);
					
					switchButton(layoutName, fileName, CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
					
					return b;

				} else if (layoutName.equals("btn_reset")) {
					
					//「ボイス編集」初期化ボタン
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							// Reset is not blocked by loadingFlag; it sets every situation for
							// this file back to default and then redraws all four pairs.
							CustomVoiceManager.getInstance().setCustomVoiceSelectVoiceAllDefault(fileName);
							switchAllButton(fileName);
							
							return true;
						}
					});
					b.setEnabled(true);
					
					return b;

				} else if (layoutName.equals("btn_close")) {
					
					//「ボイス編集」閉じるボタン
					final ImageButton b = new ImageButton(layout, null);
					b.SetOnTouch(new GuiAction() {

						@Override
						public Boolean Exec(Object2D obj, Vector2 pos) {
							
							final String state = "voice";
							// For selectChara "b", this gives scene "p40_voicelist_b" in the
							// "voice" state.
							final String stateName = "p40_voicelist_" + selectChara;
							App.SetState(state, stateName, null);
							
							return true;
						}
					});
					b.setEnabled(true);
					
					return b;

				} else {
					// その他のオブジェクトは親のファクトリで生成する
					return parent.Create(layout);
				}
			}
		};
	}
	
	//<summary>
	//ボイス選択ボタン処理
	//</summary>
	public void onTouchVoiceButton(final String buttonName, final String filename, final int scene)
	{
		// The scene is marked not loaded and voice touches are locked before the toggle, so no
		// second toggle starts while the download runs.
		this.setLoaded(false);

		this.loadingFlag = true;
		
		// フラグ切り替え
		CustomVoiceManager.getInstance().switchCustomVoice(filename, scene);
		
		// ボタン処理
		switchButton(buttonName, filename, scene);
		
		// ※ここでファイルのダウンロードとチェックを行う
		CustomVoiceManager.getInstance().soundFileCheckAndDownload(filename, new Action.A0() {
			// The lock is released only here, so if the download check never calls back, voice
			// buttons keep ignoring touches.
			public void Exec()
			{
				
				setLoaded(true);
				
				loadingFlag = false;
			}
		});
	}
	
	//<summary>
	//ボタン判定処理
	//</summary>
	public void switchButton(final String buttonName, final String filename, final int scene)
	{
		// 表示ボタンの切り替え
		String tempName = buttonName.replace("_off","");
		// Either name of a pair works because "_off" is stripped first, so "boss_off" becomes
		// "boss". When checkSetCustomVoice reports the setting as on, the plain button shows and
		// the "_off" one hides; otherwise the reverse.
		if(CustomVoiceManager.getInstance().checkSetCustomVoice(filename, scene)){
			// On表示
			Object2D.SetActive(tempName, true);
			Object2D.SetActive(tempName + "_off", false);
		} else {
			// Off表示
			Object2D.SetActive(tempName, false);
			Object2D.SetActive(tempName + "_off", true);
		}
	}
	
	//<summary>
	//ボタン判定処理:一括
	//</summary>
	public void switchAllButton(final String filename)
	{
		// Covers the four situations by their plain names, the same names the factory builds.
		switchButton("quest_start", filename, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestStart.ordinal());
		switchButton("skill", filename, CustomVoiceManager.CUSTOM_VOICE_SCENE.Skill.ordinal());
		switchButton("boss", filename, CustomVoiceManager.CUSTOM_VOICE_SCENE.Boss.ordinal());
		switchButton("result", filename, CustomVoiceManager.CUSTOM_VOICE_SCENE.QuestResult.ordinal());
	}
}
