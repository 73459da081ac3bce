/*
 * Shows one character's voices eight to a page, loaded once from the game API by character id, and
 * lets the player page through them, select one, play it, open it for custom editing or switch the
 * system voice. The constructor parses the character name and id. InitializeObject waits for the
 * load, works out the page count and draws the first page. The object factory wires each layout
 * button to those actions. Selection state set by setVoiceButton gates the speaker and custom
 * buttons, and most lookups go through getStoredObject, which prefixes the page name with the
 * character.
 */
package jp.ralvavex.puzzdex.page.voicescene;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.CustomVoiceManager;
import jp.ralvavex.puzzdex.common.LoadOnceFromApi;
import jp.ralvavex.puzzdex.common.SystemVoiceManager;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CharacterVoices;
import jp.ralvavex.puzzdex.model.VoiceInfo;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.LoadOnce;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Sleep;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.ScrollGroup;
import jp.brilavia.opengl.object.Sprite;
import jp.brilavia.opengl.object.Text;

/**
 *
 * Voice Select Scene
 *
 *
 */
public class VoiceList extends Scene {

    /**
     * Number of voice slots per page; slot layouts are numbered 1 to 8, and voice list index is
     * currentPage * 8 + slot.
     */
    private static final int CONTENTS_MAX = 8;
    /**
     * Set only by setVoiceButton; the speaker and btn_custom actions run only when a name is set
     * and completedVoice is true.
     */
    private String selectVoiceName = null;
    private boolean completedVoice = false;
    /**
     * Zero-based index of the last page, e.g. 17 voices give 2 and 16 voices give 1.
     */
    private int maxPage;
    private int currentPage = 0;
    private String selectChara = null;
    private int selectCharaId;
    /**
     * Assigned in InitializeObject after a successful load; setVoiceList, setVoiceButton and
     * setVoiceText read it, so they must not run before then.
     */
    private CharacterVoices voiceInfo = null;
    /**
     * Filled by the object factory from the txt_voice1 to txt_voice4 layouts and used by
     * setVoiceText as four consecutive pieces of one message.
     */
    private Text[] textVoice = new Text[4];

    /**
     * Loads the voices for selectCharaId; on GameException the trace is printed and no result is
     * set.
     */
    LoadOnce<CharacterVoices> voices = new LoadOnceFromApi<CharacterVoices>(){
		@Override
		protected void loader(GameApi api) throws ApiException {
			try {
				setResult(api.GetVoices(selectCharaId));
			} catch (GameException e) {
				e.printStackTrace();
			}
		}
	};


    /**
     * param must read "name=id", e.g. "abc=3" gives selectChara "abc" and selectCharaId 3; no '='
     * throws ArrayIndexOutOfBoundsException and a non-numeric id throws NumberFormatException.
     */
    public VoiceList(String name, State state,Object param) {
        super(name, state);
        String[] params = param.toString().split("=");
        selectChara = params[0];
        selectCharaId = Integer.parseInt(params[1]);
    }

    @Override
    public void CreateObject() {
        super.CreateObject();
        // When the reset button exists, touching it deletes all stored system and custom voice
        // choices, redraws the current page and hides the custom stamps.
        IButton obj = (IButton) getStoredObject("system_voice_reset");
        if(null != obj){
            obj.SetOnTouch(new GuiAction() {
                @Override
                public Boolean Exec(Object2D object2D, Vector2 vector2) {
                    SystemVoiceManager.getInstance().systemVoiceAllDelete();
                    CustomVoiceManager.getInstance().customVoiceAllDelete();
                    setVoiceList();
                    hideStamp();
                    return true;
                }
            });
        }
    }

    @Override
    public void InitializeObject() {

        // Objects stay hidden until the load completes; when load() returns false nothing else
        // here runs.
        HideObjects();

		if (voices.load()) {

			super.InitializeObject();

			IButton obj = (IButton) getStoredObject("btn_custom");
			if (null != obj) {
				obj.setEnabled(false);
			}
			voiceInfo = voices.getResult();

			// Integer division plus the decrement on an exact multiple gives the last page index:
			// 17 / 8 = 2 stays 2, while 16 / 8 = 2 drops to 1.
			int num = voiceInfo.getVoiceList().size() / CONTENTS_MAX;
			if (voiceInfo.getVoiceList().size() % CONTENTS_MAX == 0) {
				num--;
			}
			maxPage = num;

			// Hides one custom stamp per CUSTOM_VOICE_SCENE value before MAX.
			for (int i = 0; i < CustomVoiceManager.CUSTOM_VOICE_SCENE.MAX
					.ordinal(); i++) {
				Object2D.SetActive("p40_voicelist_" + selectChara + ".custom"
						+ (i + 1), false);
			}

			setVoiceList();

			Text.SetText("p40_voicelist_" + selectChara + ".page_text",
					(currentPage + 1) + "/" + (maxPage + 1));
			// The selection frame and speaker stay hidden until a slot is touched.
			getStoredObject("voice_select").SetActive(false);

			getStoredObject("speaker").SetActive(false);

			// Read through super, so this name is looked up without the character prefix.
			ScrollGroup scroll = (ScrollGroup) super
					.getStoredObject("mask_group");
			scroll.setScrollMin(1.0f);
			scroll.setScrollMax(3.0f);

		}


    }

    @Override
    protected ObjectFactory getObjectFactory() {
        final ObjectFactory parent = super.getObjectFactory();

        ActionFactory actionFactory = new ActionFactory();

        actionFactory.registerAction("sp:nextpage", new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 touchPos) {
                // Moves forward only while before the last page; the frame is hidden because its
                // slot now holds a different voice, and the page text is refreshed either way.
                if(currentPage < maxPage){
                    currentPage++;
                    setVoiceList();
                    getStoredObject("voice_select").SetActive(false);
                }

                Text.SetText("p40_voicelist_" + selectChara + ".page_text", (currentPage + 1) + "/" + (maxPage + 1));
                return true;
            }
        });

        actionFactory.registerAction("sp:backpage", new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 touchPos) {
                // Same as next page but stops at page 0.
                if(currentPage > 0){
                    currentPage--;
                    setVoiceList();
                    getStoredObject("voice_select").SetActive(false);
                }

                Text.SetText("p40_voicelist_" + selectChara + ".page_text", (currentPage + 1) + "/" + (maxPage + 1));
                return true;
            }
        });

        // Builds objects by layout name, handing every unmatched name to the parent factory.
        return new ObjectFactory(actionFactory){
            @Override
            public Object2D Create(final LayoutManager.Layout layout) {
                // Shares this factory's context with the parent so fallback objects are built in
                // the same context.
                parent.context = this.context;
                Object2D object;
                String layoutName = layout.getLayoutName();
                if(layoutName.equals("speaker")) {
                    ImageButton button = new ImageButton(layout, new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D obj, Vector2 touchPos) {
                            // Plays only an enabled selected voice.
                            if(selectVoiceName != null && completedVoice){
                                CustomVoiceManager.getInstance().playCustomVoice(selectVoiceName, true);
                            }
                            return true;
                        }
                    });
                    object = button;
                } else if (layoutName.startsWith("offVoice")) {
                    object = new ImageButton(layout, new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D obj, Vector2 touchPos) {
                            // Both on and off slot buttons route to setVoiceButton, which reads
                            // the slot number from the layout name.
                            setVoiceButton(layout);
                            return true;
                        }
                    });
                } else if (layoutName.startsWith("onVoice")) {
                    object = new ImageButton(layout, new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D obj, Vector2 touchPos) {
                            setVoiceButton(layout);
                            return true;
                        }
                    });
                } else if (layoutName.startsWith("btn_custom")) {
                    object = new ImageButton(layout, new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D obj, Vector2 touchPos) {
                            if(selectVoiceName != null && completedVoice){
                                // Opens the custom voice scene with "fileName=charaName", the
                                // selected voice and character.
                                App.SetState("voice", "p40_voicecustom", selectVoiceName + "=" + selectChara);
                            }
                            return true;
                        }
                    });
                } else if (layoutName.startsWith("system_voice")) {
                    object = new ImageButton(layout, new GuiAction() {
                        @Override
                        public Boolean Exec(Object2D object2D, Vector2 vector2) {
                            // The system voice index is the character id minus one; the scene is
                            // marked not loaded until the sound file check and download calls
                            // back.
                            SystemVoiceManager.getInstance().setSystemVoice(selectCharaId-1);
                            CustomVoiceManager.getInstance().customVoiceAllDefault();
                            setLoaded(false);
                            SystemVoiceManager.getInstance().soundFileCheckAndDownload(new Action.A0() {
                                @Override
                                public void Exec() {
                                    setLoaded(true);
                                }
                            });
                            return true;
                        }
                    });
                } else if(layoutName.startsWith("system_voice_reset")){
                    object = new ImageButton(layout, null);
                } else if (layoutName.startsWith("txt_voice")) {
                    // The last character of the name is the slot digit, so txt_voice1 maps to
                    // index 0; only one-digit names up to 4 fit the four-element array.
                    int index = Integer.parseInt(layout.getLayoutName().substring(layout.getLayoutName().length() - 1)) - 1;
                    Text text = new Text("", layout, GameConst.TextColorWhite);
                    textVoice[index] = text;
                    object = text;
                } else {
                    object = parent.Create(layout);
                }
                return object;
            }
        };
    }

    /**
     * select voice set to page.
     */
    public void setVoiceList() {

        // Hides every slot, then shows only those with a voice at currentPage * 8 + i, e.g. page 1
        // slot 3 shows voice index 11.
        hideCustomVoiceItem();

        // Slot size padded by 10 on each axis; the stamp offset subtracts the 10 again
        // horizontally.
        MutableVector2 size = new MutableVector2(getStoredObject("offVoice1").GetSize());
        size.Add(10.0f, 10.0f);

        Vector2 stampSize = getStoredObject("custom1").GetSize();
        Vector2 numSize = getStoredObject("voice_number_on1").GetSize();

        for (int i = 0; i < CONTENTS_MAX; i++) {
            if(voiceInfo.getVoiceList().size() > currentPage * CONTENTS_MAX + i){
            	boolean enable = voiceInfo.getVoiceList().get(currentPage * CONTENTS_MAX + i).isEnable();
                Object2D.SetActive("p40_voicelist_" + selectChara + ".offVoice" + (i + 1), !enable);
                Object2D.SetActive("p40_voicelist_" + selectChara + ".onVoice" + (i + 1), enable);

                Object2D.SetActive("p40_voicelist_" + selectChara + ".voice_number_off"  + (i + 1), !enable);
                Object2D.SetActive("p40_voicelist_" + selectChara + ".voice_number_on" + (i + 1), enable);

                Vector2 pos = getStoredObject("offVoice" + (i + 1)).GetPos();
                setVoiceNumber(enable, i, pos, size,numSize);

                // Only enabled voices get a custom stamp, placed at the slot's horizontal middle
                // and aligned to its padded bottom edge.
                if(enable){
                    MutableVector2 stampPos = new MutableVector2(pos);
                    stampPos.Add((size.x - 10.0f) / 2.0f, size.y - stampSize.getY());
                    switchCustomStamp(voiceInfo.getVoiceList().get(currentPage * CONTENTS_MAX + i).getVoiceMaster().getFileName(),stampPos);
                }
            }
        }
    }

    /**
     * Shows the stamp of the first custom scene that uses this file; there is one stamp object per
     * scene, so if two slots on a page use the same scene the later slot's position wins.
     */
    private void switchCustomStamp(String filename, Vector2 pos){
        for(int i=0;i< CustomVoiceManager.CUSTOM_VOICE_SCENE.MAX.ordinal();i++){
            if(CustomVoiceManager.getInstance().checkSetCustomVoice(filename, i)){
                Object2D obj = getStoredObject("custom" + (i + 1));
                if(null != obj){
                    obj.SetActive(true);
                    obj.SetPos(pos);
                    return ;
                }
            }
        }
        return ;
    }

    private void setVoiceNumber(boolean enable, int i, Vector2 pos, Vector2 size, Vector2 numSize) {
        jp.brilavia.opengl.object.Number numon = (jp.brilavia.opengl.object.Number) getStoredObject("voice_number_on" + (i + 1));
        jp.brilavia.opengl.object.Number numoff = (jp.brilavia.opengl.object.Number) getStoredObject("voice_number_off" + (i + 1));
        int num = currentPage*CONTENTS_MAX + i+1;
        String numText = num + "";
        // Centres the number in the slot, then shifts it left 12 per digit under three, e.g. width
        // 110, number width 30, number 5: 55 - 15 - 24 = 16.
        float posx = ((size.getX()/2.0f) - (numSize.getX()/2.0f)) - ((3-numText.length()) * 12);
        numon.SetNum(num);
        numoff.SetNum(num);
        numon.SetActive(enable);
        numoff.SetActive(!enable);
        MutableVector2 addPos = new MutableVector2(pos);
        // Both number objects share the position; only the one matching enable is shown.
        addPos.Add(posx, size.getY() / 2.0f);
        numon.SetPos(addPos);
        numoff.SetPos(addPos);
    }

    /**
     * Hides all eight slots and the first eight custom stamps.
     */
    private void hideCustomVoiceItem(){
        for(int i=0;i<CONTENTS_MAX;i++){
            Object2D.SetActive("p40_voicelist_" + selectChara + ".custom" + (i + 1), false);
            Object2D.SetActive("p40_voicelist_" + selectChara + ".offVoice" + (i + 1), false);
            Object2D.SetActive("p40_voicelist_" + selectChara + ".onVoice" + (i + 1), false);

            Object2D.SetActive("p40_voicelist_" + selectChara + ".voice_number_off"  + (i + 1), false);
            Object2D.SetActive("p40_voicelist_" + selectChara + ".voice_number_on" + (i + 1), false);
        }
    }

    private void hideStamp(){
        // Hides only stamps custom1 to custom5.
        for(int i=0;i<5;i++){
            Object2D.SetActive("p40_voicelist_" + selectChara + ".custom" + (i + 1), false);
        }
    }

    /**
     * Prefixes every name with "p40_voicelist_<chara>.", so callers pass bare layout names; calls
     * made through super skip this prefix.
     */
    @Override
    public Object2D getStoredObject(String name){
        String pagename = "p40_voicelist_" + selectChara + "." + name;

        return super.getStoredObject(pagename);
    }

    private void setVoiceButton(LayoutManager.Layout layout) {
        // Same last-digit parsing as the factory, giving a slot index from 0 to 7.
        int index = Integer.parseInt(layout.getLayoutName().substring(layout.getLayoutName().length() - 1)) - 1;
        VoiceInfo info = voiceInfo.getVoiceList().get(currentPage * CONTENTS_MAX + index);
        boolean enable = info.isEnable();
        // Disabled voices can still be selected but leave the speaker off and btn_custom disabled.
        completedVoice = enable;
        selectVoiceName = info.getVoiceMaster().getFileName();

        this.setVoiceText(index);

        // Moves the selection frame onto the touched slot.
        getStoredObject("voice_select").SetPos(layout.getPos());
        getStoredObject("voice_select").SetActive(true);

        Object2D.SetActive("p40_voicelist_" + selectChara + ".speaker", enable);
        Object2D.SetActive("p40_voicelist_" + selectChara + ".speaker_off", !enable);

        IButton obj = (IButton) getStoredObject("btn_custom");
        if(null != obj){
            obj.setEnabled(enable);
        }
    }

    private void setVoiceText(int index){

        final ScrollGroup obj = (ScrollGroup) super.getStoredObject("mask_group");
        // Clears the scroll target and offset so the previous message's scroll does not carry
        // over.
        obj.ResetScroll();
        obj.setTarget(null);

        String voiceText = voiceInfo.getVoiceList().get(currentPage * CONTENTS_MAX + index).getVoiceMaster().getMessage();
        // the message is shown in four text pieces laid out side by side
        int splitnum = voiceText.length() / 4;
        for (int i = 0; i < 4; i++) {
            final int finalI = i;
            // The listener is set before SetText so each new sprite triggers a relayout; after the
            // fourth piece the scroll is reset again.
            textVoice[i].SetOnSetSprite(new Action.A1<Sprite>() {
                @Override
                public void Exec(Sprite sprite) {
                    refreshPosition();
                    if (finalI == 3) {
                        obj.ResetScroll();
                    }
                }
            });
            String string = (i == 3) ? voiceText : voiceText.substring(0, splitnum);
            voiceText = voiceText.substring(string.length());
            textVoice[i].SetText(string);
        }

        ((Text) getStoredObject("txt_trigger")).SetText(voiceInfo.getVoiceList().get(currentPage * CONTENTS_MAX + index).getVoiceMaster().getDescription());

    }

    /**
     * Lays the four pieces left to right from x 150 at the first piece's y, then after a 60 sleep
     * scrolls to the end, e.g. widths 100, 100, 100, 200 end at 650 and give a target of -800.
     */
    private void refreshPosition() {

        final ScrollGroup obj = (ScrollGroup) super.getStoredObject("mask_group");

        float x = 150.0f;
        float y = textVoice[0].GetPos().getY();
        for (int i = 0; i < 4; i++) {
            textVoice[i].SetPos(new MutableVector2(x, y));
            x += textVoice[i].GetSize().getX();
        }

        Sleep sleep = new Sleep(60L);
        final float finalX = x;
        sleep.setOnFinish(new Action.A0() {
            @Override
            public void Exec() {
                obj.setTarget(new MutableVector2(-(finalX + 150.0f), 0.0f));
            }
        });
        // The sleep runs as an animation on the first piece, so the scroll target is set once it
        // finishes.
        textVoice[0].SetAnimation(sleep);
    }

}
