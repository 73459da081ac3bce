/*
 * Runs the opening tutorial as a numbered slide sequence. CreateObject waits for the initial card
 * list, which is fetched on the game thread, then binds one slide set per slide and wires the
 * dialog buttons. InitializeObject resets the scene and, through the static staticSlide, resumes
 * at a stored slide when the scene is rebuilt. Update then runs each slide's script by slide
 * number and frame count. Slide 6 turns a five-card carousel to pick a partner and slide 7
 * registers it provisionally. Slide 27 leaves for the card evolution scene after storing 28, and
 * slides 30 to 33 collect a name and register it.
 */
package jp.ralvavex.puzzdex.page.topscene;

import android.text.InputType;
import android.widget.EditText;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.cardscene.CardEvolutionAnimationNew;
import jp.brilavia.android.Device;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.SlideShow;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.anim.Animation;
import jp.brilavia.opengl.anim.FadeAlpha;
import jp.brilavia.opengl.anim.Move;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Background;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.IText;
import jp.brilavia.opengl.object.ImageButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class firstSlide extends SlideShow {

	/**
	 * Speaker passed to switchTalkCharacter.
	 */
	public enum navi_chara{
		index,
		mikoto,
	}
	/**
	 * Shared fade instances that setTalkAnimation hands to the talk objects; each runs 20 steps
	 * between full and zero alpha.
	 */
	private Animation FadeOut = new FadeAlpha(1f, 0f, 20);
	private Animation FadeIn = new FadeAlpha(0f, 1f, 20);
	/**
	 * Fixed angular offset of each of the five carousel cards, filled in InitializeObject as
	 * multiples of 2π/5.
	 */
	private double[] deltaTheta = new double[5];
	/**
	 * Progress of a carousel turn from oldTheta to nextTheta. Update adds 0.1 per frame while it
	 * is at most 1, and above 1 the carousel counts as at rest. Starting at -2 with both angles at
	 * 0 keeps theta at 0 until the first turn.
	 */
	private float timer = -2;
	private double oldTheta = 0.0;
	private double nextTheta;
	/**
	 * Index into deck of the chosen partner, or -1 when there is none; showCardDetail sets it for
	 * the resting front card and closeCardDetail clears it.
	 */
	private int selectCardID = -1;
	/**
	 * Total shown in the text_page label, so setPage(3) shows "3 / 11".
	 */
	private final static int PAGE_MAX = 11;
	
	/**
	 * Set on the game thread by the fetch in CreateObject. The first five entries are the carousel
	 * cards, and entry i+10 is the material that cardEvoTexLoad uses for card i.
	 */
	List<CardInfo> deck = null;
	boolean loadingDeck = false;
	/**
	 * Invisible full-screen white quad, 640 by 1136 and centred at (320, 568). It is switched on
	 * around transitions such as the slide 5 fade, slide 26 and the departure at slide 27.
	 */
	private Background noTouchObject = null;
	private IButton evoBtnEnter = null;
	
	/**
	 * Name accepted by the name dialog; slide 33 sends the player back to slide 32 while it is
	 * null.
	 */
	private String username;
	
	private double theta;
	/**
	 * Slide to resume at when the scene is rebuilt; it is static so it outlives the scene
	 * instance. 8 resumes a provisional user after the partner choice, 28 is stored before leaving
	 * for the evolution scene, and 32 is handled by InitializeObject as a return straight into the
	 * name dialog.
	 */
	private static int staticSlide = -1;
	
	public static int getStaticSlide(){
		return staticSlide;
	}
	
	public static void setStaticSlide(int set){
		staticSlide = set;
	}
	
	public firstSlide(Tutorial page){
		super("tutorialScene_set", page, new PagePath("Tutorial","tutorialScene2_set",null));
	}
	
	@Override
	protected void CreateObject(){
		
		// Nothing is built until the initial card list arrives. The fetch is queued once at a time,
		// because loadingDeck stays true while it runs. If GetInitialCards throws, loadingDeck is
		// cleared so that the next call queues the fetch again.
		if (deck == null) {
			if (!loadingDeck) {
				// Routing of a returning user happens only before the first fetch. It is skipped
				// for 28 and 32, because those values mean this scene is being re-entered on
				// purpose.
				if(User.GetCurrentUser() != null){
					if(staticSlide != 28 && staticSlide != 32){
						// A current user still carrying the fixed name that temporaryRegister
						// registers has already picked a partner, so the tutorial resumes at slide
						// 8.
						if(User.GetCurrentUser().getName().equals("チュートリアル中")){
							setPage(2);
							staticSlide = 8;
						}else if(User.GetCurrentUser().getCardCount() == 1){
							App.SetState(new PagePath("Tutorial", "tutorialScene2_set", null));
						}else{
							secondSlide.setStaticSlide(7);
							App.SetState(new PagePath("Tutorial", "tutorialScene2_set", null));
						}
					}
				}
				loadingDeck = true;
				App.gameThread.Offer(new Runnable() {
					
					@Override
					public void run() {
						try {
							deck = GameApi.GetInstance().GetInitialCards();
						} catch (ApiException e) {
							e.printStackTrace();
							loadingDeck = false;
						}
					}
				});
			}
			// Nothing is built on this pass; the scene is only built by a later call made once
			// deck is set.
			return;
		}

		super.CreateObject();
		
		// One set per slide, 34 in all, so slide numbers 0 to 33 match the cases in Update. Slide
		// 6 uses the character select set and slide 26 the evolution set.
		setSlide(	getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("tutorial_Char_Select_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("tutorial_evo_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set"),
					getStoredObject("firstSlide_set")
				);
		
		final MainActivity act = (MainActivity) App.GetActivity();
		
		// ユーザー名入力ダイアログ
		Text.SetText("txt_enter", "名前を入力してください。\n(最大8文字まで入力できます)");
		((IButton)getStoredObject("btn_enter")).SetOnTouch(
			new GuiAction() {
				
				@Override
				public Boolean Exec(final Object2D target, final Vector2 touch) {
					final EditText text = act.GetEditText();

					String name = text.getText().toString();
					
					Object2D.SetActive("txt_error", false);
					
					// ValidateName returns 0 or less for an acceptable name. Codes 1 and 2 show a
					// length or a character error, and any other positive code leaves the error
					// text hidden with no message.
					int error = User.ValidateName(name);

					if (error > 0) {
						switch(error) {
						case 1:
							Text.SetText("txt_error", act.getString(R.string.NewDeviceErrorNameLength));
							Object2D.SetActive("txt_error", true);
							break;
						case 2:
							Text.SetText("txt_error", act.getString(R.string.NewDeviceErrorInvalidChars));
							Object2D.SetActive("txt_error", true);
							break;
						}
					} else {
						
						// Stored before the player confirms it. The confirm handler bound at slide
						// 30, or in the slide 32 resume, passes it to Register.
						username = name;
						
						// Hiding the text field is queued through UIManager, as are the other
						// EditText changes in this class.
						UIManager.Queue(new Runnable() {
							@Override
							public void run() {
								act.ShowEditText(false);
							}
						});
						
						Text.SetText("txt_confirm"	,name + " ですね。\nよろしいですか?");
						GuiDialog.ShowDialog("tutorial_name_confirm_set", null);
					}
					return true;
				}
			}
		);
		
		((IButton)getStoredObject("btn_cancel")).SetOnTouch(
				new GuiAction() {
					
					// Default cancel closes the dialog that holds the button. Slide 30 and the
					// slide 32 resume replace it, so that cancelling the name confirmation reopens
					// the text field.
					@Override
					public Boolean Exec(final Object2D target, final Vector2 touch) {
						((GuiDialog)target.getParent()).Close();
						return true;
					}
				}
			);
		
		((IButton)getStoredObject("btn_confirm")).SetOnTouch(
				new GuiAction() {
					// Default confirm accepts the carousel choice: nextSlide moves from slide 6 to
					// 7, where temporaryRegister runs, and then the dialog closes.
					@Override
					public Boolean Exec(final Object2D target, final Vector2 touch) {
						nextSlide();
						((GuiDialog)target.getParent()).Close();
						return true;
					}
				}
			);
		
		// If the white texture part is missing, only the error is logged and noTouchObject stays
		// null.
		try{
			TexturePart texturePartWhite = TextureManager.getInstance().getTexturePart("splash_set", "white");
			noTouchObject = new Background(true, new ReadOnlyVector2(320,568), new ReadOnlyVector2(640,1136), texturePartWhite);
			noTouchObject.SetPriority(0);
			noTouchObject.SetColorAlpha(0f);
			Add(noTouchObject);
		}catch(FileNotFoundException e){
			Log.e("Texture", e);
		}
		
		// Touching this button on slide 26 advances to slide 27, which leaves for the evolution
		// scene.
		evoBtnEnter = (IButton)getStoredObject("btn_evolution_enter");
		evoBtnEnter.SetOnTouch(
			new GuiAction() {
				
				@Override
				public Boolean Exec(final Object2D target, final Vector2 touch) {
					nextSlide();
					return true;
				}
			}
		);
	}

	@Override
	public void InitializeObject() {
		super.InitializeObject();

		// The evolution panel starts at half brightness; slide 26 raises it to full when the
		// player must touch it.
		getStoredObject("evolution_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		
		UIManager.Queue(new Runnable() {
			@Override
			public void run() {
				final MainActivity act = (MainActivity) App.GetActivity();
				act.ShowEditText(false);
			}
		});
		
		// Both dialogs start hidden; slide 32 and the touch handlers show them again through
		// GuiDialog.ShowDialog.
		Object2D.SetActive("tutorial_name_dialog_set", false);
		Object2D.SetActive("tutorial_name_confirm_set", false);
		
		// Sets up the talk panel for the slide being resumed; -1 and any value not listed get the
		// opening greeting.
		switch(staticSlide){
		case 8:
			getStoredObject("navi_index").SetActive(true);
			getStoredObject("navi_mikoto").SetActive(false);
			Text.SetText("navi_text", "一緒に戦う人も決まったし、\nもう私から言える事はおしまいかも。\nそれじゃ早速\u2015\u2015", 0f, GameConst.TextColorWhite);
			// Finds which of the five starting cards shares its character with the user's first
			// deck card, so the evolution panel shows the partner chosen in an earlier session.
			for(int i=0; i<5; i++){
				if(deck.get(i).getCharacterName().equals(User.GetCurrentUser().getDeck().get(0).getCharacterName())){
					cardEvoTexLoad(i);
				}
			}
			break;
		// Back from the evolution scene: both guides are shown and the post-evolution line is set
		// before Update reaches slide 28.
		case 28:
			setPage(3);
			getStoredObject("navi_index").SetActive(true);
			getStoredObject("navi_mikoto").SetActive(true);
			Text.SetText("navi_text", "どう？ 強く、カッコ良くなったでしょ？\nキャラクターによって最大Lvが違うから、\n注意しなさいよ？", 0f, GameConst.TextColorWhite);
			break;
		case 32:
			setPage(3);
			// Resets the base class frame counter so that slide 32's frame 5 step, which opens the
			// name dialog, is reached from the start.
			super.frame = 0;
			this.setTalkActive(false);
			// Rebinds cancel and confirm as slide 30 does, because a resumed scene skips slide 30.
			// Cancel brings the text field back and confirm registers the name.
			final MainActivity act = (MainActivity) App.GetActivity();
			((IButton)getStoredObject("btn_cancel")).SetOnTouch(
					new GuiAction() {
						
						@Override
						public Boolean Exec(final Object2D target, final Vector2 touch) {
							
							UIManager.Queue(new Runnable() {
								@Override
								public void run() {
									final EditText editText = act.GetEditText();
									editText.setInputType(InputType.TYPE_CLASS_TEXT);
									act.ShowEditText(true);
								}
							});
							
							((GuiDialog)target.getParent()).Close();
							return true;
						}
					}
				);
			((IButton)getStoredObject("btn_confirm")).SetOnTouch(
					new GuiAction() {
						@Override
						public Boolean Exec(final Object2D target, final Vector2 touch) {
							Register(username, selectCardID);
							return true;
						}
					}
				);
			
			setSlide(staticSlide);
			break;
		default:
			getStoredObject("navi_index").SetActive(true);
			getStoredObject("navi_mikoto").SetActive(false);
			Text.SetText("navi_text", "パズデックスの世界にようこそ！\nこれから私が『パズデックス』について\n説明をさせてもらうんだよ！", 0f, GameConst.TextColorWhite);
			break;
		}
		

		for(int i = 0; i<5; i++){
			// Card i sits at angle 2π/5·i, so card 2 sits at about 2.513 rad.
			deltaTheta[i] = Math.PI * 2.0 / 5.0 * i;
			final int CardID = i;
			final ImageButton chara = (ImageButton)getStoredObject("char"+(i+1));
			chara.SetOnTouch(new GuiAction() {
				
				@Override
				public Boolean Exec(Object2D target, Vector2 touch) {
					// The touch opens the confirm dialog only when the card's red channel is at
					// least 1; otherwise it reports the touch as unhandled.
					if(target.GetColorRGBA()[0] >= 1f){
						selectCardID = CardID;
						Text.SetText("txt_confirm"	,deck.get(selectCardID).getCharacterName() + "\nでよろしいですか？");
						GuiDialog.ShowDialog("tutorial_name_confirm_set", null);
						return true;
					}
					return false;
				}
			});
		}
		
		theta = 0.0;
		
		// Jumps to the stored slide only when the base class is still on slide 0.
		if(staticSlide != -1 && this.curSlide == 0){
			this.curSlide = staticSlide;
		}
		
		// This also clears selectCardID, which is why slide 27 looks the partner up again when
		// resuming from 8.
		closeCardDetail();

		noTouchObject.SetActive(false);

		getStoredObject("scrshot_bg").SetColorRGBA(0.5f, 0.5f, 0.5f, 1.0f);
		getStoredObject("bg_material").SetColorRGBA(0.5f, 0.5f, 0.5f, 1.0f);
		
		getStoredObject("page_next").SetActive(false);
		
		((IButton)getStoredObject("btn_exec")).SetOnTouch(new GuiAction() {
			@Override
			public Boolean Exec(Object2D obj, Vector2 pos) { 
				// Does nothing unless a card rests at the front, since only showCardDetail sets
				// selectCardID.
				if(selectCardID == -1){
					return false;
				}
				Text.SetText("txt_confirm"	,deck.get(selectCardID).getCharacterName() + "\nでよろしいですか？");
				GuiDialog.ShowDialog("tutorial_name_confirm_set", null);
				return true;
			}
		});
		getStoredObject("touch_here").SetActive(false);
		
		getStoredObject("navi_name_index").SetActive(true);
		getStoredObject("navi_name_mikoto").SetActive(false);
		
		// The label ends at 1 here, after any page set in the switch above; Update sets later
		// pages as their slides are reached.
		setPage(1);
	}
	
	private int pageCount = 0;
	/**
	 * Stores the page and rewrites text_page; the current slide is not changed.
	 */
	private void setPage(int page) {
		pageCount = page;
		Text.SetText("text_page", String.format("%d / %d", pageCount, PAGE_MAX));
	}
	
	@Override
	public void Update(){
		super.Update();
		
		// Blinks the next-page marker by flipping it every 20 frames. Slides 6, 26, 27, 32 and 33
		// switch it off on every frame.
		if (frame % 20 == 0) {
			getStoredObject("page_next").SetActive(!getStoredObject("page_next").IsActive());
		}
		
		// A user who is no longer in tutorial mode is moved to slide 30, the name part, and the
		// second guide is shown. Slides from 30 onwards are left as they are.
		final User user = User.GetCurrentUser();
		if(user != null){
			if(!user.isTutorial() && curSlide < 30){
				getStoredObject("navi_mikoto").SetActive(true);
				curSlide = 30;
			}
		}
		
		// Each case is one slide, and most act once when frame equals 5 by changing the speaker
		// and the text.
		switch(curSlide){
		case 0:
			switch(frame){
			case 5:
				noTouchObject.SetActive(false);
				this.getStoredObject("navi_index").SetActive(true);
				break;
			}
			break;
		case 1:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "とある魔術と科学の謎解目録では、\nパズルを通じて、私達と一緒に\n冒険やバトルをする事ができるんだよ！", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 2:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "ふふーん。\nどう？ 何だかワクワクして来たよね？", 0, GameConst.TextColorWhite);
				break;
			}
			break;
		case 3:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "でもでも、焦っちゃダメなんだよ。\nまず最初に、一緒に戦いたい\nパートナーを選んでね。", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 4:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "あなたの好みで、\n自由に選んでくれて構わないんだよ！", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 5:
			switch(frame){
			case 5:
				// noTouchObject is raised while navi_index fades with its own animation. That
				// animation's finish callback lowers noTouchObject and advances to the carousel on
				// slide 6, while the other talk objects fade with the shared FadeOut.
				noTouchObject.SetActive(true);
				Animation anim = new FadeAlpha(1f, 0f, 20);
				anim.setOnFinish(new Action.A0() {
					@Override
					public void Exec() {
						noTouchObject.SetActive(false);
						nextSlide();
					}
				});
				setTalkAnimation(FadeOut);
				getStoredObject("navi_index").SetAnimation(anim);
				
				setPage(2);
			}
			break;
		case 6:
			getStoredObject("page_next").SetActive(false);
			// Interpolates the turn: going from oldTheta 0 to nextTheta 2π/5, timer 0.5 gives
			// theta ≈ 0.628. Once timer passes 1, the reached angle becomes the new starting
			// angle.
			if (timer <= 1) {
				timer += 0.1f;
				theta = oldTheta + timer * (nextTheta - oldTheta);
			} else {
				oldTheta = theta;
			}
			final ImageButton btn_left= (ImageButton)getStoredObject("left");
			// The arrow handlers are set on every frame of this slide. Each one starts a one-card
			// turn of 2π/5 from the resting angle and hides the detail panel, which also clears
			// the selection.
			btn_left.SetOnTouch(new GuiAction() {
	
				@Override
				public Boolean Exec(Object2D target, Vector2 touch) {
					final firstSlide s = firstSlide.this;
					s.nextTheta = s.oldTheta - 1.2566370614359172;
					s.timer = 0;
					closeCardDetail();
					return true;
				}
			});
			final ImageButton btn_right = (ImageButton)getStoredObject("right");
			btn_right.SetOnTouch(new GuiAction() {
				
				@Override
				public Boolean Exec(Object2D target, Vector2 touch) {
					final firstSlide s = firstSlide.this;
					s.nextTheta = s.oldTheta + 1.2566370614359172;
					s.timer = 0;
					closeCardDetail();
					return true;
				}
			});
			
			
			for (int i = 0; i < 5; i++) {
				// Cards move on an ellipse centred at (320, 400) with radii 250 and 100. Angle 0
				// gives (320, 500), the front. Angle 2π/5 gives y ≈ 431, drawn above the rear
				// cards but not enabled, and 4π/5 gives y ≈ 319, at the back.
				final double x = 320 + 250 * Math.sin(theta + deltaTheta[i]);
				final double y = 400 + 100 * Math.cos(theta + deltaTheta[i]);
				final Object2D obj = getStoredObject("char"+(i+1));
				obj.SetPos(new ReadOnlyVector2((float)x, (float)y));
				if (obj.GetPos().getY() > 420) {
					obj.SetPriority(4);
				} else {
					obj.SetPriority(2);
				}
				// Only a card below y 480, within about 37 degrees of the front, is enabled and
				// enlarged. Its details show, and it becomes the selection, only once the turn has
				// finished.
				if (obj.GetPos().getY() > 480.0f) {
					((IButton)obj).setEnabled(true);
					obj.SetScale(1.5f);
					if (timer > 1) {
						showCardDetail(i);
					}
				} else {
					((IButton)obj).setEnabled(false);
					obj.SetScale(1.0f);
				}
			}
			
			{
				// A horizontal fling turns the carousel one step as the arrows do: negative x
				// velocity goes left and positive goes right. The trigger is then reset so that
				// one fling makes one step.
				UserOperations userOperations = App.GetActivity().getUserOperations();
				if (userOperations.isFlingTrigger()) {
					final Vector2 vel = userOperations.getVel();
					if (vel.getX() < 0) {
						nextTheta = oldTheta - 1.2566370614359172;
						timer = 0;
						closeCardDetail();
					}
					if (vel.getX() > 0) {
						nextTheta = oldTheta + 1.2566370614359172;
						timer = 0;
						closeCardDetail();
					}
					userOperations.resetFlingTrigger();
				}
			}
			break;
		case 7:
			// Arriving here with no front card selected sends the player back to slide 4.
			if(selectCardID == -1){
				setSlide(4);
				break;
			}
			switch(frame){
			case 5:
				// Registers through Device with the chosen card and loads its evolution textures;
				// card 0 gets its own line of dialogue.
				temporaryRegister();
				cardEvoTexLoad(selectCardID);
				setTalkAnimation(FadeIn);
				if(selectCardID == 0){
					Text.SetText("navi_text", "えっと……私で、良いの？\nあ、ありがとね、選んでくれて……。\nこれから一緒に頑張ろうね。", 0f, GameConst.TextColorWhite);
				}else{
					Text.SetText("navi_text", "どうやら選び終わったみたいだね。\nうん！ あなたととってもお似合いかも！", 0f, GameConst.TextColorWhite);
				}
				break;
			}
			break;
		case 8:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "一緒に戦う人も決まったし、\nもう私から言える事はおしまいかも。\nそれじゃ早速\u2015\u2015", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 9:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				getStoredObject("navi_mikoto").SetActive(true);
				final Static2DObject mikoto = (Static2DObject)getStoredObject("navi_mikoto");
				final Vector2 pos = mikoto.GetPos();
				// Slides the second guide in from x 640 to its current position over 5 steps.
				getStoredObject("navi_mikoto").SetAnimation(new Move(new MutableVector2(640, pos.getY()), new MutableVector2(pos), 5));
				
				Text.SetText("navi_text", "ちょーっと、待ったー！！\nまだそれは早いわよ！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 10:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "な、何！？ 短髪！？\n今、私はこの人と大事な話をしてるから、\n邪魔しないでほしいかも！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 11:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "誰が邪魔よ、誰が！\nったく、せっかくアンタに代わってこの\n美琴サマが説明してあげようってのに。\n", 0f, GameConst.TextColorWhite);
			}
			break;
		case 12:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "ほら、アンタ。\n進化の説明とかしてないじゃない。", 0f, GameConst.TextColorWhite);
			}
			break;
		case 13:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				getStoredObject("navi_index").SetColorRGBA(1f, 1f, 1f, 1f);
				getStoredObject("navi_mikoto").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
				Text.SetText("navi_text", "……しんか？\n何それ、知らないかも。", 0f, GameConst.TextColorWhite);
				
			}
			break;
		case 14:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "だと思ったわ。\n仕方ないわね、この優しい優しい\n美琴センセーが教えてあげるわよ。", 0f, GameConst.TextColorWhite);
			}
			break;
		case 15:
			switch(frame){
			case 5:
				// Swaps the backgrounds over 30 steps: tuto_bg leaves towards x -640 while
				// evolution_bg comes in from x 640. The text waits until frame 30.
				getStoredObject("tuto_bg").SetAnimation(new Move(new MutableVector2(0, 0), new MutableVector2(-640, 0), 30));
				getStoredObject("evolution_bg").SetAnimation(new Move(new MutableVector2(640, 0), new MutableVector2(0, 0), 30));
				break;
			case 30:
				setPage(3);
				Text.SetText("navi_text", "いい？ キャラクターの強さっていうのは\n「ランク」と「Lv」で決まるわ。", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 16:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "らんくは知ってるかも！\n上がれば上がるほど強くなるんだよね！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 17:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "そうよ。でもランクには限界があるの。\n最大までランクを上げちゃったら、\nそれ以上強くはならないわ。", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 18:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "じゃ、じゃあどうするの！？", 0f, GameConst.TextColorWhite);
			}
			break;
		case 19:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "最大までランクが上がった\nキャラクターのLvを上げて、\nさらに強くする。それが進化よ！", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 20:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "進化するとランクは下がるけど、\n成長すれば進化前より強くなるわ！", 0f, GameConst.TextColorWhite);
				break;
			}
			break;
		case 21:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "しんか、すごいかも……。", 0f, GameConst.TextColorWhite);
			}
			break;
		case 22:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "ちょうど進化できる\nキャラクターがいるみたいだし、\n実際にやってみましょう。", 0f, GameConst.TextColorWhite);
			}
			break;
		case 23:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "本当は専用の素材が必要なんだけど、\n今回は私がサービスするわ。\nま、精々感謝しなさいよねっ！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 24:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "ありがとう！\n太っ腹な短髪！！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 25:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "女として頷きたくない言い回しね……。\n……まぁ良いわ。\nさっそく進化してみましょう！", 0f, GameConst.TextColorWhite);
			}
			break;
		case 26:
			getStoredObject("page_next").SetActive(false);
			switch(frame){
			case 5:
				// Sets the evolution panel to full brightness and places the touch_here marker at
				// (415, 805). noTouchObject is held from frame 5 until frame 20.
				noTouchObject.SetActive(true);
				setTalkAnimation(FadeOut);
				getStoredObject("evolution_bg").SetColorRGBA(1f, 1f, 1f, 1f);
				getStoredObject("touch_here").SetActive(true);
				getStoredObject("touch_here").SetPos(new MutableVector2(415f, 805f));
				break;
			case 20:
				noTouchObject.SetActive(false);
				break;
			}
			
			break;
		case 27:
			getStoredObject("page_next").SetActive(false);
			switch(frame){
			case 1:
				noTouchObject.SetActive(true);
				// A resumed session chose its card earlier and InitializeObject cleared
				// selectCardID, so the partner is found again by character name among the five
				// starting cards.
				if(staticSlide == 8){
					for(int i=0; i<5; i++){
						if(deck.get(i).getCharacterName().equals(User.GetCurrentUser().getDeck().get(0).getCharacterName())){
							selectCardID = i;
						}
					}
				}
				// Stored before leaving, so that when this scene is rebuilt after the evolution
				// scene, CreateObject skips its redirects and InitializeObject resumes at slide
				// 28.
				staticSlide = 28;
				CardEvolutionAnimationNew.setStaticParam(deck, selectCardID);
				App.SetState("cardevolution", "tutorial", null);
				break;
			}
			break;
		case 28:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				// Only when the scene is not back from the evolution scene is tuto_bg put back at
				// the origin and evolution_bg hidden.
				if(staticSlide != 28){
					getStoredObject("tuto_bg").SetActive(true);
					getStoredObject("tuto_bg").SetPos(new MutableVector2(0f, 0f));
					getStoredObject("evolution_bg").SetActive(false);
				}
				getStoredObject("touch_here").SetActive(false);
				getStoredObject("page_next").SetActive(true);
				noTouchObject.SetActive(false);
				setTalkAnimation(FadeIn);
				setPage(3);
				break;
			}
			break;
		case 29:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.index);
				Text.SetText("navi_text", "じゃ、じゃあ私もたくさんLvを上げたら、\nもっとせくしぃーになって、\nとうまを見返せる！？", 0f, GameConst.TextColorWhite);
			}
			break;
		case 30:
			switch(frame){
			case 5:
				switchTalkCharacter(navi_chara.mikoto);
				Text.SetText("navi_text", "……アンタにセクシーは無理でしょ。\nっと、そうだ。ねぇ、そっちのアンタ。\nまだ名前聞いてなかったわよね？", 0f, GameConst.TextColorWhite);
				// From here on, confirm registers the name and cancel reopens the text field,
				// replacing the handlers used for the card choice.
				final MainActivity act = (MainActivity) App.GetActivity();
				((IButton)getStoredObject("btn_cancel")).SetOnTouch(
						new GuiAction() {
							
							@Override
							public Boolean Exec(final Object2D target, final Vector2 touch) {
								
								UIManager.Queue(new Runnable() {
									@Override
									public void run() {
										final EditText editText = act.GetEditText();
										editText.setInputType(InputType.TYPE_CLASS_TEXT);
										act.ShowEditText(true);
									}
								});
								
								((GuiDialog)target.getParent()).Close();
								return true;
							}
						}
					);
				((IButton)getStoredObject("btn_confirm")).SetOnTouch(
						new GuiAction() {
							@Override
							public Boolean Exec(final Object2D target, final Vector2 touch) {
								Register(username, selectCardID);
								return true;
							}
						}
					);
			}
			break;
		case 31:
			switch(frame){
			case 5:
				Text.SetText("navi_text", "長い付き合いになるかもしれないし、\nもし良かったら教えてくれない？", 0f, GameConst.TextColorWhite);
			}
			break;
		case 32:
			getStoredObject("page_next").SetActive(false);
			switch(frame){
			case 5:
				setPage(3);
				// Opens the text field with plain text input and shows the name dialog; the talk
				// panel is hidden at frame 10.
				UIManager.Queue(new Runnable() {
					@Override
					public void run() {
						final MainActivity act = (MainActivity) App.GetActivity();
						final EditText editText = act.GetEditText();
						editText.setInputType(InputType.TYPE_CLASS_TEXT);
						act.ShowEditText(true);
					}
				});
				GuiDialog.ShowDialog("tutorial_name_dialog_set", null);
				break;
			case 10:
				this.setTalkActive(false);
				break;
			}
			break;
		case 33:
			getStoredObject("page_next").SetActive(false);
			// Without an accepted name, the player goes back to the dialog slide.
			if(username == null){
				this.curSlide = 32;
			}else{
				nextSlide();
			}
			break;
		}
	}
	
	/**
	 * Hides all twelve objects of the status panel and clears selectCardID, so a card counts as
	 * chosen only while its details are shown.
	 */
	private void closeCardDetail() {
		getStoredObject("bg_status").SetActive(false);
		getStoredObject("text_specialskill_detail").SetActive(false);
		getStoredObject("text_feverskill_detail").SetActive(false);
		getStoredObject("text_cost").SetActive(false);
		getStoredObject("text_goodness").SetActive(false);
		getStoredObject("text_rank").SetActive(false);
		getStoredObject("text_attack").SetActive(false);
		getStoredObject("text_hp").SetActive(false);
		getStoredObject("text_nextrank").SetActive(false);
		getStoredObject("text_specialskill").SetActive(false);
		getStoredObject("text_feverskill").SetActive(false);
		getStoredObject("text_cardname").SetActive(false);
		selectCardID = -1;
	}

	/**
	 * Fills the status panel from deck entry selectCardID and records it as the selection. Update
	 * calls this with an index from 0 to 4 on every frame while a front card rests.
	 */
	private void showCardDetail(final int selectCardID) {
		final CardInfo info = deck.get(selectCardID);
		this.selectCardID = selectCardID;
		Text.SetText("text_cardname", info.getCardName());
		Text.SetText("text_rank", String.format("%d/%d", info.getRank(), info.getMaxRank()));
		jp.brilavia.opengl.object.Number.SetNum("text_attack", info.getAttack());
		jp.brilavia.opengl.object.Number.SetNum("text_hp", info.getHp());
		Text.SetText("text_nextrank", String.format("%d/%d", info.getExp(), info.getMaxExp()));
		jp.brilavia.opengl.object.Number.SetNum("text_cost", info.getCardMaster().getCost());
		Text.SetText("text_goodness", CardInfo.getGoodnessString(info.getGoodness()));
		Text.SetText("text_specialskill", info.getSpecialSkillName());
		
		IText t1 = Text.getText("text_specialskill_detail");
		t1.SetText(info.getSpecialSkillDetail());
		Text.SetText("text_feverskill", info.getFeverSkillName());
		IText t2 = Text.getText("text_feverskill_detail");
		t2.SetText(info.getFeverSkillDetail());
		
		Object2D.SetActive("bg_status", true);
		Object2D.SetActive("text_specialskill_detail", true);
		Object2D.SetActive("text_feverskill_detail", true);
		Object2D.SetActive("text_cost", true);
		Object2D.SetActive("text_goodness", true);
		Object2D.SetActive("text_rank", true);
		Object2D.SetActive("text_attack", true);
		Object2D.SetActive("text_hp", true);
		Object2D.SetActive("text_nextrank", true);
		Object2D.SetActive("text_feverskill", true);
		Object2D.SetActive("text_specialskill", true);
		Object2D.SetActive("text_cardname",true);
	}

	@Override
	public int getBGM(){
		return R.raw.bgm01_maintheme;
	}
	
	/**
	 * Runs on the game thread: renames the user, refreshes the local user, stores the name and
	 * advances. On an ApiException it refreshes the auth code and retries once, and returns to
	 * topPage if the retry fails. A GameException from the first attempt is only printed, and the
	 * slide stays where it is.
	 */
	private void Register(final String name, final int selectCardID) {
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				try{
					GameApi.GetInstance().UpdateUserName(name);
					User.UpdateUser();
					username = name;
					nextSlide();
				}catch(ApiException error){
					try{
						Device.GetInstance().UpdateAuthCode();
						// 認証コードを更新してから再試行しましょう
						GameApi.GetInstance().UpdateUserName(name);
						User.UpdateUser();
						username = name;
						nextSlide();
					} catch (final ApiException e) {
						e.printStackTrace();
						App.SetState("topPage", null, false);
					} catch (final GameException e) {
						e.printStackTrace();
						App.SetState("topPage", null, false);
					}
				}catch (GameException e){
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Shows the speaker's name plate at full brightness and dims the other guide to half.
	 */
	private void switchTalkCharacter(navi_chara chara){

		if(chara == navi_chara.index){
			getStoredObject("navi_name_index").SetActive(true);
			getStoredObject("navi_name_mikoto").SetActive(false);
			getStoredObject("navi_index").SetColorRGBA(1f, 1f, 1f, 1f);
			getStoredObject("navi_mikoto").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		}
		if(chara == navi_chara.mikoto){
			getStoredObject("navi_name_index").SetActive(false);
			getStoredObject("navi_name_mikoto").SetActive(true);
			getStoredObject("navi_index").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
			getStoredObject("navi_mikoto").SetColorRGBA(1f, 1f, 1f, 1f);
		}
	}

	/**
	 * Requires a selection. It registers on the game thread under the fixed tutorial name that
	 * CreateObject recognises later, and sends the player to topPage if the API call fails.
	 */
	private void temporaryRegister(){
		if(selectCardID == -1){
			throw new AssertionError();
		}
		App.gameThread.Offer(new Runnable() {
			
			@Override
			public void run() {
				try {
					CardInfo info = deck.get(selectCardID);
					Device.GetInstance().Register("チュートリアル中",info.getCardMasterId());
				} catch (ApiException e) {
					e.printStackTrace();
					App.SetState("topPage", null, false);
				}
			}
		});
	}

	/**
	 * Expects deck to hold entry select+10, so at least 15 cards when select is 4. The same
	 * material card fills both material slots, and the HashSet keeps the texture names unique.
	 */
	private void cardEvoTexLoad(final int select){
		final CardInfo baseCard = deck.get(select);
		CardInfo[] tmpMaterialCards = {deck.get(select + 10), deck.get(select + 10)};
		final CardInfo[] materialCards = tmpMaterialCards;
		
		HashSet<String> files = new HashSet<String>();
		files.add(baseCard.getMainTextureName());
		
		for(CardInfo card : materialCards){
			if(card != null){
				String thumbnail = card.getThumbnailTextureName();
				if (thumbnail == null) {
					throw new AssertionError();
				}
				files.add(thumbnail);
			}
		}
		
		TextureMessage tm = new TextureMessage("firstcard_set", files.toArray(new String[files.size()]));
		final TextureManager textureManager = TextureManager.getInstance();
		// The old firstcard_set is deleted first so that loading for another card replaces it.
		// Once loading finishes, the callback gives cardpict the main texture and gives
		// material_image1 and material_image2 the thumbnails.
		textureManager.DeleteTexture("firstcard_set");
		textureManager.LoadTextures(new Action.A0() {
			@Override
			public void Exec() {
				try {
					TextureInfo texture = TextureManager.getInstance().getTexture("firstcard_set");
					TexturePart baseCardTexturePart = texture.getTexturePart(baseCard.getMainTextureName());
					App.GetState().getStoredObject("cardpict").SetTextureWithNewSprite(baseCardTexturePart);
					int count = 0;
					for (CardInfo card : materialCards) {
						if (card != null) {
							count++;
							TexturePart materialCardTex = texture.getTexturePart(card.getThumbnailTextureName());
							getStoredObject("material_image" + count).SetTextureWithNewSprite(materialCardTex);
						}
					}
				} catch (FileNotFoundException e) {
					App.Exception(e);
				}
			}
		}, tm);
		// The text stats are set at once, without waiting for the textures, and are shown at half
		// brightness.
		Text.SetText("cardname", baseCard.getCardName());
		Text.SetText("text_rank", String.format("%d/%d", baseCard.getRank(), baseCard.getMaxRank()));
		jp.brilavia.opengl.object.Number.SetNum("maxexp", baseCard.getMaxExp());
		jp.brilavia.opengl.object.Number.SetNum("attack", baseCard.getAttack());
		jp.brilavia.opengl.object.Number.SetNum("hp", baseCard.getHp());
		jp.brilavia.opengl.object.Number.SetNum("cost", baseCard.getCardMaster().getCost());
		
		Text.SetText("goodness", CardInfo.getGoodnessString(baseCard.getGoodness()), 0, GameConst.TextColorWhite);
		Text.SetText("price", "必要通貨：0", 0, GameConst.TextColorWhite);
		
		getStoredObject("cardname").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("text_rank").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("maxexp").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("attack").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("hp").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("cost").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("goodness").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
		getStoredObject("price").SetColorRGBA(0.5f, 0.5f, 0.5f, 1f);
	}
	
	/**
	 * Shows or hides all seven talk panel objects together; slide 32 uses it to clear the screen
	 * for the name dialog.
	 */
	private void setTalkActive(boolean active){
		getStoredObject("navi_index").SetActive(active);
		getStoredObject("navi_mikoto").SetActive(active);
		getStoredObject("navi_text").SetActive(active);
		getStoredObject("panel").SetActive(active);
		getStoredObject("navi_name_index").SetActive(active);
		getStoredObject("navi_name_mikoto").SetActive(active);
		getStoredObject("page_next").SetActive(active);
	}
	
	/**
	 * Sets the same alpha on the seven talk objects.
	 */
	private void setTalkAlpha(float value){
		getStoredObject("navi_index").SetColorAlpha(value);
		getStoredObject("navi_mikoto").SetColorAlpha(value);
		getStoredObject("navi_text").SetColorAlpha(value);
		getStoredObject("panel").SetColorAlpha(value);
		getStoredObject("navi_name_index").SetColorAlpha(value);
		getStoredObject("navi_name_mikoto").SetColorAlpha(value);
		getStoredObject("page_next").SetColorAlpha(value);
	}
	
	/**
	 * Passes one Animation instance to each of the seven talk objects.
	 */
	private void setTalkAnimation(Animation anim){
		getStoredObject("navi_index").SetAnimation(anim);
		getStoredObject("navi_mikoto").SetAnimation(anim);
		getStoredObject("navi_text").SetAnimation(anim);
		getStoredObject("panel").SetAnimation(anim);
		getStoredObject("navi_name_index").SetAnimation(anim);
		getStoredObject("navi_name_mikoto").SetAnimation(anim);
		getStoredObject("page_next").SetAnimation(anim);
	}
	
}
