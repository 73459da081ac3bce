/*
 * Builds the voice and achievement list scenes of the menu page, each list given a fixed
 * "name=number" parameter chosen from its scene name. CreateScene and ChangeScene map the same
 * names to the same strings, so a list gets its parameter whether it is created or switched to,
 * whatever the caller passed. Names not listed fall back to Menu, and the friend info title layout
 * is left out of this page.
 */
package jp.ralvavex.puzzdex.page;

import jp.ralvavex.puzzdex.page.achievementscene.AchievementList;
import jp.ralvavex.puzzdex.page.voicescene.CustomVoiceScene;
import jp.ralvavex.puzzdex.page.voicescene.VoiceList;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.object.Object2D;

public class Voice extends Menu {

	public Voice(String pageName, String sceneName, Object param) {
		super(pageName, sceneName, param);
	}

	
	@Override
	protected Scene CreateScene(String newSceneName) {
		// Each list name picks a list class and its parameter; p40_voicecustom takes none.
		if (newSceneName.equals("p40_voicelist_index")) {
			return new VoiceList(newSceneName, this,"index=1");
		} 
		else if (newSceneName.equals("p40_voicelist_kamijyo")) 
		{
			return new VoiceList(newSceneName, this,"kamijyo=2");
		} 
		else if (newSceneName.equals("p40_voicelist_mikoto")) 
		{
			return new VoiceList(newSceneName, this,"mikoto=3");
		} 
		else if (newSceneName.equals("p40_voicelist_kuroko")) 
		{
			return new VoiceList(newSceneName, this,"kuroko=4");
		} 
		else if (newSceneName.equals("p40_voicelist_uiharu")) 
		{
			return new VoiceList(newSceneName, this,"uiharu=5");
		} 
		else if (newSceneName.equals("p40_voicelist_saten")) 
		{
			return new VoiceList(newSceneName, this,"saten=6");		
		} 
		else if (newSceneName.equals("p40_voicelist_accel")) 
		{
			return new VoiceList(newSceneName, this,"accel=7");
		} 
		else if (newSceneName.equals("p40_voicecustom")) 
		{
			return new CustomVoiceScene(newSceneName, this);
		} 	
		else if (newSceneName.equals("p40_voice_list_rank")) 
		{
			return new AchievementList(newSceneName, this,"rank=1");
		} 
		else if (newSceneName.equals("p40_voice_list_gold")) 
		{
			return new AchievementList(newSceneName, this,"gold=9");
		} 
		else if (newSceneName.equals("p40_voice_list_zukan")) 
		{
			return new AchievementList(newSceneName, this,"zukan=4");
		} 
		// Any other scene name is built by Menu.
		return super.CreateScene(newSceneName);
	}

	@Override
	protected jp.brilavia.opengl.ObjectFactory getObjectFactory() {
		ObjectFactory parent = super.getObjectFactory();
		return new ObjectFactory(parent.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// ParentType をセット
				parent.context = context;

				String layoutName = layout.getLayoutName();
				layout.getPageName();
				
				// Returning null keeps the friend info title off this page; every other layout
				// goes to the parent factory.
				if (layoutName.equals("title_friendinfo")) {
					return null;
				}
				
				return parent.Create(layout);
			}
		};
	}

	@Override
	public void ChangeScene(String name, Object param) {
		// Overrides the caller's param, so for example ChangeScene("p40_voicelist_mikoto", x)
		// always passes "mikoto=3". p40_voicecustom and unlisted names keep the given param.
		if (name.equals("p40_voicelist_index")) {
			param = "index=1";
		}
		if (name.equals("p40_voicelist_kamijyo")) {
			param = "kamijyo=2";
		}
		if (name.equals("p40_voicelist_mikoto")) {
			param = "mikoto=3";
		}
		if (name.equals("p40_voicelist_kuroko")) {
			param = "kuroko=4";
		}
		if (name.equals("p40_voicelist_uiharu")) {
			param = "uiharu=5";
		}
		if (name.equals("p40_voicelist_saten")) {
			param = "saten=6";
		}
		if (name.equals("p40_voicelist_accel")) {
			param = "accel=7";
		}
		if (name.equals("p40_voice_list_rank")) {
			param = "rank=1";
		}
		if (name.equals("p40_voice_list_gold")) {
			param = "gold=9";
		}
		if (name.equals("p40_voice_list_zukan")) {
			param = "zukan=4";
		}
		super.ChangeScene(name,param);
	}
}
