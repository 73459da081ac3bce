/*
 * Plays a gacha draw as a Flash-style animated scene. The constructor parses the clip timeline
 * from the gachaanim.dat asset into a FlashLibrary. InitializeObject then loads textures and
 * requests the draw on the game thread, where it chooses weighted fighter and enemy images by the
 * best rarity drawn, rebinds FlashBits entries to card and alternate textures, and passes card
 * text to the timeline through root variables. Update drives the animation, plays sounds at fixed
 * timeline frames and, on a touch at the stopped last frame, leaves for the result scene or the
 * tutorial.
 */
package jp.ralvavex.puzzdex.page.gachascene;

import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.R;
import jp.ralvavex.puzzdex.common.MyPageFooter;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.CardInfo;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Gacha;
import jp.ralvavex.puzzdex.page.Shop;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.PagePath;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.UserOperations;
import jp.brilavia.opengl.flash.ButtonInstance;
import jp.brilavia.opengl.flash.ClipInstance;
import jp.brilavia.opengl.flash.ColorTransform;
import jp.brilavia.opengl.flash.DoAction;
import jp.brilavia.opengl.flash.FlashBits;
import jp.brilavia.opengl.flash.FlashButton;
import jp.brilavia.opengl.flash.FlashInstance;
import jp.brilavia.opengl.flash.FlashInstanceBase;
import jp.brilavia.opengl.flash.FlashLibrary;
import jp.brilavia.opengl.flash.FlashMovieClip;
import jp.brilavia.opengl.flash.FlashShape;
import jp.brilavia.opengl.flash.FlashText;
import jp.brilavia.opengl.flash.MovieClipInstance;
import jp.brilavia.opengl.flash.MovieClipInstanceBase;
import jp.brilavia.opengl.flash.ShapeInstance;
import jp.brilavia.opengl.flash.TextInstance;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.Static2DObject;
import jp.brilavia.opengl.object.Text;

public class GachaAnimation extends Scene {
	/**
	 * Update rate used while the animation runs; restoreFPS sets the rate back to 30 when the
	 * scene ends.
	 */
	public static final int AnimationFPS = 48;
	/**
	 * Texture set that holds the main images of the drawn cards, built in the background load and
	 * deleted when the player moves on to the result scene.
	 */
	public static final String cardTextureName = "gacha_main_card_set";
	/**
	 * Texture set for the fourteen alternate images (result banners and fighter poses) picked at
	 * random per draw.
	 */
	public static final String altTextureName = "gacha_alt_set";

	//----------------------------------------------------------------------------------------------
	// start of flash data
	FlashBits[] useBits = {
			new FlashBits(1,1819,1238),
			new FlashBits(3,408,700),
			new FlashBits(6,408,700),
			new FlashBits(9,408,700),
			new FlashBits(13,1535,215),
			new FlashBits(16,1536,492),
			new FlashBits(18,233,91),
			new FlashBits(25,1536,2048),
			new FlashBits(28,531,212),
			new FlashBits(31,531,1012),
			new FlashBits(34,2152,1225),
			new FlashBits(37,190,240),
			new FlashBits(41,263,263),
			new FlashBits(44,408,700),
			new FlashBits(47,408,700),
			new FlashBits(50,408,700),
			new FlashBits(54,1536,492),
			new FlashBits(56,401,89),
			new FlashBits(63,640,172),
			new FlashBits(65,843,11),
			new FlashBits(72,180,172),
			new FlashBits(76,290,224),
			new FlashBits(79,640,1136),
			new FlashBits(81,471,148),
			new FlashBits(83,533,231),
			new FlashBits(86,408,700),
			new FlashBits(88,408,700),
			new FlashBits(90,408,700),
			new FlashBits(93,408,700),
			new FlashBits(95,408,700),
			new FlashBits(97,408,700),
			new FlashBits(100,3028,3133),
			new FlashBits(102,3028,3133),
			new FlashBits(104,3028,3133),
			new FlashBits(106,3028,3133),
			new FlashBits(109,506,477),
			new FlashBits(112,640,1136),
			new FlashBits(114,552,708),
			new FlashBits(116,172,1155),
			new FlashBits(119,890,180),
			new FlashBits(123,617,328),
			new FlashBits(127,500,625),
			new FlashBits(130,1365,1901),
			new FlashBits(134,500,625),
			new FlashBits(138,500,625),
			new FlashBits(142,500,625),
			new FlashBits(146,500,625),
			new FlashBits(150,500,625),
			new FlashBits(154,500,625),
			new FlashBits(158,500,625),
			new FlashBits(162,500,625),
			new FlashBits(166,500,625),
			new FlashBits(171,166,166),
			new FlashBits(175,584,106),
			new FlashBits(178,1235,1235),
			new FlashBits(181,145,145),
	};

	/**
	 * Shapes that place a bitmap with a fixed matrix; the second argument matches the first
	 * argument of a useBits entry, and several shapes can share one bitmap.
	 */
	FlashShape[] shapes = {
			new FlashShape(2,1,FlashMovieClip.createMatrix(-413.25,-8,1.2989,1.2989,0,0)),
			new FlashShape(4,3,FlashMovieClip.createMatrix(-140,-53.3,1.31065,1.31065,0,0)),
			new FlashShape(7,6,FlashMovieClip.createMatrix(-40,-47.7,1.31065,1.31075,0,0)),
			new FlashShape(10,9,FlashMovieClip.createMatrix(-39.35,22.8,1.22405,1.22405,0,0)),
			new FlashShape(14,13,FlashMovieClip.createMatrix(-191.75,-3.25,1,1,0,0)),
			new FlashShape(17,16,FlashMovieClip.createMatrix(0,0,1,1,0,0)),
			new FlashShape(19,18,FlashMovieClip.createMatrix(-116,-45,1,1,0,0)),
			new FlashShape(26,25,FlashMovieClip.createMatrix(0,0,1,1,0,0)),
			new FlashShape(29,28,FlashMovieClip.createMatrix(-262.05,-119.65,1,1,0,0)),
			new FlashShape(35,34,FlashMovieClip.createMatrix(-1071.2,-720.25,1,1,0,0)),
			new FlashShape(38,37,FlashMovieClip.createMatrix(0,0,1,1,0,0)),
			new FlashShape(42,41,FlashMovieClip.createMatrix(-6.15,-8.15,1,1,0,0)),
			new FlashShape(45,44,FlashMovieClip.createMatrix(-124.05,-66.7,1.3814,1.3814,0,0)),
			new FlashShape(48,47,FlashMovieClip.createMatrix(-140,-53.3,1.31065,1.31065,0,0)),
			new FlashShape(51,50,FlashMovieClip.createMatrix(-75,-55.75,1.3099,1.31,0,0)),
			new FlashShape(55,54,FlashMovieClip.createMatrix(0,0,1,1,0,0)),
			new FlashShape(57,56,FlashMovieClip.createMatrix(-200,-45,1,1,0,0)),
			new FlashShape(64,63,FlashMovieClip.createMatrix(0,0,2.4,2.4,0,0)),
			new FlashShape(66,65,FlashMovieClip.createMatrix(3.45,-2.15,1,1,0,0)),
			new FlashShape(73,72,FlashMovieClip.createMatrix(0,0,1.47665,1.47665,0,0)),
			new FlashShape(77,76,FlashMovieClip.createMatrix(-145,-112,1,1,0,0)),
			new FlashShape(80,79,FlashMovieClip.createMatrix(0,-617.6,2.4,2.4,0,0)),
			new FlashShape(82,81,FlashMovieClip.createMatrix(-408.4,-128.3,1.7342,1.7342,0,0)),
			new FlashShape(84,83,FlashMovieClip.createMatrix(0,0,1.70435,1.70435,0,0)),
			new FlashShape(87,86,FlashMovieClip.createMatrix(-134.7,-57.4,1.3396,1.3396,0,0)),
			new FlashShape(89,88,FlashMovieClip.createMatrix(-134.7,-57.4,1.3396,1.3396,0,0)),
			new FlashShape(91,90,FlashMovieClip.createMatrix(-134.7,-57.4,1.3396,1.3396,0,0)),
			new FlashShape(94,93,FlashMovieClip.createMatrix(-72.75,24.15,1.2104,1.2104,0,0)),
			new FlashShape(96,95,FlashMovieClip.createMatrix(-72.75,24.15,1.2104,1.2104,0,0)),
			new FlashShape(98,97,FlashMovieClip.createMatrix(-72.75,24.15,1.2104,1.2104,0,0)),
			new FlashShape(101,100,FlashMovieClip.createMatrix(-904.75,-890.3,1,1,0,0)),
			new FlashShape(103,102,FlashMovieClip.createMatrix(-909.9,-898.35,1,1,0,0)),
			new FlashShape(105,104,FlashMovieClip.createMatrix(-905.75,-886.4,1,1,0,0)),
			new FlashShape(107,106,FlashMovieClip.createMatrix(-909.9,-886.35,1,1,0,0)),
			new FlashShape(110,109,FlashMovieClip.createMatrix(-50.75,-68.55,1,1,0,0)),
			new FlashShape(113,112,FlashMovieClip.createMatrix(0,-617.6,2.4,2.4,0,0)),
			new FlashShape(115,114,FlashMovieClip.createMatrix(-57.3,-73.5,0.2077,0.2077,0,0)),
			new FlashShape(117,116,FlashMovieClip.createMatrix(0,0,0.4942,1,0,0)),
			new FlashShape(120,119,FlashMovieClip.createMatrix(-442.65,-87.95,1,1,0,0)),
			new FlashShape(124,123,FlashMovieClip.createMatrix(230.15,1428.5,1.7435,1.0725,0,0)),
			new FlashShape(128,127,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(129,127,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(131,130,FlashMovieClip.createMatrix(-254.3,1.3,1,1,0,0)),
			new FlashShape(135,134,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(136,134,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(139,138,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(140,138,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(143,142,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(144,142,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(147,146,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(148,146,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(151,150,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(152,150,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(155,154,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(156,154,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(159,158,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(160,158,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(163,162,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(164,162,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(167,166,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(168,166,FlashMovieClip.createMatrix(0,0,1.7935,1.7935,0,0)),
			new FlashShape(172,171,FlashMovieClip.createMatrix(-0.65,0,1,1,0,0)),
			new FlashShape(176,175,FlashMovieClip.createMatrix(-530.65,-96.3,1.8174,1.8174,0,0)),
			new FlashShape(179,178,FlashMovieClip.createMatrix(-5.05,-1,1,1,0,0)),
			new FlashShape(182,181,FlashMovieClip.createMatrix(0,0,0.24035,0.24035,0,0)),
	};

	/**
	 * Two text fields whose third argument names a timeline variable path; the last argument is
	 * their initial text.
	 */
	FlashText[] texts = {
			new FlashText(125,64,0xffffff,"/:txt0","1"),
			new FlashText(126,64,0xffffff,"/:txt1","10"),
	};

	/**
	 * Button definitions handed to the FlashLibrary together with the bits, shapes and texts.
	 */
	FlashButton[] buttons = {
			new FlashButton(24,1),
			new FlashButton(185,367),
	};

	// end of flash data
	//----------------------------------------------------------------------------------------------

	private volatile Static2DObject[] cardObjects;
	/**
	 * Created hidden in the background load and kept hidden by InitializeObject; it sits at
	 * priority 7, below the card objects.
	 */
	private volatile Text paramText;
	/**
	 * Counts Update calls since allInitialized became true; zero marks the first pass, which adds
	 * root to the scene.
	 */
	private volatile int frame = 0;
	/**
	 * Set last by the game-thread load, so Update does nothing until root, the card objects and
	 * every bits object exist.
	 */
	private volatile boolean allInitialized = false;
	private final Gacha gacha;
	/**
	 * Zero means no draw request is pending; a new random value is made only when it is zero, so a
	 * reload before the result is dismissed sends the same nonce again, and the touch that leaves
	 * the scene sets it back to zero.
	 */
	private long nonce = 0;
	private final FlashLibrary library;
	/**
	 * Instance of the first parsed movie clip; its variables (cmax, pstar, estar, t0N, t1N) are
	 * how this class passes draw data into the timeline.
	 */
	private volatile MovieClipInstance root;
	/**
	 * Index of the next result card whose reveal sound is due at timeline frame 370.
	 */
	private int countResultCard = 0;
	/**
	 * Value of frame when the last reveal sound played, used to space the sounds apart.
	 */
	private int oldFrame = 0;

	/**
	 * Parses the whole timeline once per scene object; textures are not loaded here but in
	 * InitializeObject. The layout read is: a clip count, then for each clip its id, frame count
	 * and instance bases, then for each frame its actions and placed instances.
	 */
	public GachaAnimation(Gacha gacha, PagePath retPath) {
		super("p4-1_gacha_anim", gacha);
		this.gacha = gacha;

		// Clears both loading flags so the first InitializeObject call starts the background load.
		callInitializeObject = false;
		isLoading = false;

		AssetManager as = App.GetActivity().getResources().getAssets();
		InputStream st = null;

		library = new FlashLibrary(useBits, shapes, texts, buttons);
		// Builds and installs the movie clips while holding the library lock, so code that locks
		// the same library never sees it half built.
		synchronized (library) {
			FlashMovieClip[] movieClips;
			try {
				st = as.open("gachaanim.dat");
				int length = st.available();
				byte[] buffer = new byte[length];
				// The whole asset is read into one buffer, sized by available(), and decoded by
				// SimpleBuffer.
				st.read(buffer, 0, length);

				SimpleBuffer b = new SimpleBuffer(buffer);
				// All counts and ids are signed 16-bit little-endian values, so each is limited to
				// 32767.
				int mcount = b.readShort();
				movieClips = new FlashMovieClip[mcount];
				int lineNumber = 2;
				for (int k = 0; k < mcount; k++) {
					int mcid = b.readShort();
					int frameCount = b.readShort();
					int instanceBaseCount = b.readShort();
					FlashInstanceBase[] instanceBases = new FlashInstanceBase[instanceBaseCount];
					for (int j = 0; j < instanceBaseCount; j++) {
						int type = b.readShort();
						int instanceBaseId = b.readShort();
						int characterId = b.readShort();
						String name = b.readString();
						// Base type 1 is a nested movie clip that keeps its own variables and
						// frame state; any other type gets a plain base.
						if (type == 1) {
							instanceBases[j] = new MovieClipInstanceBase(library, characterId, instanceBaseId, name);
						} else {
							instanceBases[j] = new FlashInstanceBase(library, characterId, instanceBaseId, name);
						}
					}
					lineNumber ++;
					DoAction[][] frameActions = new DoAction[frameCount][];
					FlashInstance[][] frameinstances = new FlashInstance[frameCount][];
					// Per frame, actions come first and instances second; this order has to match
					// the asset layout or every later read is shifted.
					for (int j = 0; j < frameCount; j++) {
						int actionCount = b.readShort();
						DoAction[] actions = new DoAction[actionCount];
						int i;
						for (i = 0; i < actionCount; i++) {
							int actionCode = b.readShort();
							String op1 = b.readString();
							actions[i] = new DoAction(actionCode, op1);
						}
						frameActions[j] = actions;
						int instanceCount = b.readShort();
						FlashInstance[] instances = new FlashInstance[instanceCount];
						for (i = 0; i < instanceCount; i++) {
							int type = b.readShort();
							// instanceBaseId is an index into this clip's instanceBases array read
							// above, not a global id.
							int instanceBaseId = b.readShort();
							int depth = b.readShort();
							int id = b.readShort();
							Matrix matrix = b.readMatrix();
							ColorTransform multiTerm = b.readColorTransForm();
							ColorTransform addTerm = b.readColorTransForm();
							FlashInstance instance = null;
							// Instance types 1 to 5 map to movie clip, shape, text, button and
							// clip instances; any other type leaves instance null.
							if (type == 1) {
								instance = new MovieClipInstance(instanceBases[instanceBaseId], matrix, depth, id, library);
							} else if (type == 2) {
								instance = new ShapeInstance(instanceBases[instanceBaseId], matrix, depth, id, library);
							} else if (type == 3) {
								instance = new TextInstance(instanceBases[instanceBaseId], matrix, depth, id, library);
							} else if (type == 4) {
								instance = new ButtonInstance(instanceBases[instanceBaseId], matrix, depth, id, library);
							} else if (type == 5) {
								instance = new ClipInstance(instanceBases[instanceBaseId], matrix, depth, id, library);
							}
							// A colour transform whose type field is negative is read as null and
							// leaves the instance's default in place.
							if (multiTerm != null) {
								instance.multiTerm = multiTerm;
							}
							if (addTerm != null) {
								instance.addTerm = addTerm;
							}
							instances[i] = instance;
						}
						frameinstances[j] = instances;
					}
					movieClips[k] = new FlashMovieClip(mcid, frameCount, instanceBases, frameActions, frameinstances);
				}
			} catch (IOException e) {
				// An unreadable asset is rethrown unchecked, so the scene can't be built without
				// its timeline.
				throw new RuntimeException(e);
			} finally {
				try {
					st.close();
				} catch (IOException e) {
				}
			}
			library.setMovieClip(movieClips);
		}
	}

	@Override
	protected void CreateObject() {
		super.CreateObject();
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		super.RequireReinitializeObject(param);
		DeleteLocalObject();
		allInitialized = false;
		callInitializeObject = false;
		isLoading = false;
	}

	/**
	 * True once the background load has finished; InitializeObject then runs the base
	 * initialization instead of loading again.
	 */
	private boolean callInitializeObject = false;
	/**
	 * True from the first InitializeObject call until a reinitialize request, so the background
	 * load is queued only once per request.
	 */
	private boolean isLoading = false;
	@Override
	public void InitializeObject() {
		if (!isLoading) {
			isLoading = true;
			MyPageFooter.ShowFooter(false);
			MypageHeader.ShowHeader(false);
			setLoaded(false);
			// Frees textures from other gacha pages before this scene's large sheets are loaded.
			TextureManager.getInstance().DeleteTexture("common");
			TextureManager.getInstance().DeleteTexture("p4_gacha_recent_set");
			TextureManager.getInstance().DeleteTexture("gacha_result_set");
			gacha.setAllowReentrant(false);
			// Switches to 48 updates per second and on-demand rendering for the animation;
			// restoreFPS undoes both.
			App.updateThread.setFPS(AnimationFPS);
			App.GetActivity().QueueGLEvent(new Runnable() {
				@Override
				public void run() {
					App.GetActivity().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				}
			});
			frame = 0;
			countResultCard = 0;
			// Everything below runs on the game thread: texture loading, the network draw and
			// object creation, finished by setting allInitialized.
			App.gameThread.Offer(new Runnable() {
				@Override
				public void run() {
					try {
						TextureManager textureManager = TextureManager.getInstance();
						// getTextureInfos first points every bits entry at the shared gacha_set
						// sheet; the alternate and card rebinding later in this method has to come
						// after it, or it would be overwritten.
						TextureInfo[] textureInfos = getTextureInfos(library.bits.values());
						textureManager.LoadTextures(null, textureInfos);
						// Takes the first base of the first parsed clip as root; cmax starts at
						// "0" until the draw returns.
						root = new MovieClipInstance(library.movieClips.get(0).instanceBases[0], FlashMovieClip.createMatrix(-106, 0, 0.5546875, 0.5546875, 0, 0), 0, 0, library);
						root.instanceBase.variables.put("cmax", "0");
						library.root = root;

						String param = (String) getInitializerParam();
						// The initializer parameter is "gachaId|count", for example "1|10" draws
						// ten cards from gacha 1.
						String[] s = param.split("\\|");
						int gachaId = Integer.parseInt(s[0]);
						int count = Integer.parseInt(s[1]);
						if (nonce == 0) {
							nonce = new Random().nextLong();
						}
						// Performs the draw and stores the result on the Gacha page, which the
						// result scene and the sound logic in Update read later.
						List<CardInfo> infos = GameApi.GetInstance().Gacha(gachaId, count, nonce);
						gacha.setGachaResult(infos);

						// maxRarity is the highest rarity among drawn cards, starting from 0; it
						// picks the weight table below.
						int cardCount = infos.size();
						int maxRarity = 0;
						String[] files = new String[cardCount];
						for (int i = 0; i < cardCount; i++) {
							files[i] = infos.get(i).getMainTextureName();
							if (infos.get(i).getRarity() > maxRarity) {
								maxRarity = infos.get(i).getRarity();
							}
						}

						// Fourteen images: two result banners, four poses for the first fighter,
						// four for the first enemy, and one general image each for the second
						// fighter, second enemy and third of each side.
						String[] altFiles = new String[14];
						String p1;
						String e1;
						String p2;
						String e2;
						String p3;
						String e3;
						String vic; // victory or miss
						String cong; // congratulation or goodjob
						int i;
						int pstar;
						int estar;
						// Index into the four 18-entry name lists; stays 17 if no cumulative
						// weight exceeds the random number.
						int selectedNumber = 17;

						// Gacha 1 and every other gacha use different name lists and rarity
						// thresholds but the same selection steps.
						if (gachaId == 1) {
							String[] p1List = new String[]{
									"kamijo", "kamijo", "kamijo",
									"shirai", "shirai", "shirai",
									"saten" , "saten" , "saten" ,
									"kamijo", "kamijo", "kamijo",
									"shirai", "shirai", "shirai",
									"saten" , "saten" , "saten" };
							String[] e1List = new String[]{
									"keibiin", "fukiiin", "so",
									"keibiin", "fukiiin", "so",
									"keibiin", "fukiiin", "so",
									"keibiin", "fukiiin", "so",
									"keibiin", "fukiiin", "so",
									"keibiin", "fukiiin", "so"
							};
							String[] p2List = new String[]{
									"shirai" , "shirai" , "shirai" ,
									"kamijo" , "kamijo" , "kamijo" ,
									"kamijo" , "kamijo" , "kamijo" ,
									"shirai" , "shirai" , "shirai" ,
									"kamijo" , "kamijo" , "kamijo" ,
									"kamijo" , "kamijo" , "kamijo" };
							String[] e2List = new String[]{
									"fukiiin", "keibiin", "fukiiin",
									"fukiiin", "keibiin", "fukiiin",
									"fukiiin", "keibiin", "fukiiin",
									"fukiiin", "keibiin", "fukiiin",
									"fukiiin", "keibiin", "fukiiin",
									"fukiiin", "keibiin", "fukiiin" };
							// Each branch walks cumulative weights until the sum exceeds r. For
							// example with maxRarity 0 and r = 0.23 the sums are 0.1, 0.16, 0.2,
							// 0.35, so i is 3 and selectedNumber is 12.
							double r = Math.random();
							double sum = 0;
							// Rarity 0 and 1 choose from indices 9 to 17 and use the miss and
							// good-job banners; higher rarities choose from indices 0 to 8 and use
							// the victory banners.
							if (maxRarity <= 0) {
								double[] rates = new double[]{
										0.1, 0.06, 0.04,
										0.15,0.1,0.05,
										0.25, 0.15, 0.10
								};
								for (i = 0; i < rates.length; i ++) {
									sum += rates[i];
									if (r < sum) {
										selectedNumber = 9 + i;
										break;
									}
								}
								vic = "miss.png";
								cong = "goodjob.png";
							} else if (maxRarity <= 1) {
								double[] rates = new double[]{
										0.08, 0.12, 0.2,
										0.05, 0.1, 0.15,
										0.05, 0.10, 0.15
								};
								for (i = 0; i < rates.length; i ++) {
									sum += rates[i];
									if (r < sum) {
										selectedNumber = 9 + i;
										break;
									}
								}
								vic = "miss.png";
								cong = "goodjob.png";
							} else if (maxRarity <= 2) {
								// Eight weights summing to 1.0, offset by 1, so this case picks
								// indices 1 to 8.
								double[] rates = new double[]{
										0.1, 0.05, 0.1,
										0.15,0.15,0.1,
										0.15, 0.20};
								for (i = 0; i < rates.length; i ++) {
									sum += rates[i];
									if (r < sum) {
										selectedNumber = 1 + i;
										break;
									}
								}
								vic = "victory.png";
								cong = "congratulation.png";
							} else if (maxRarity <= 3) {
								double[] rates = new double[]{
										0.2, 0.1,0.1,
										0.1, 0.15, 0.15,
										0.10, 0.10
								};
								for (i = 0; i < rates.length; i ++) {
									sum += rates[i];
									if (r < sum) {
										selectedNumber = 1 + i;
										break;
									}
								}
								vic = "victory.png";
								cong = "congratulation.png";
							} else {
								// Three weights picking indices 0 to 2.
								double[] rates = new double[]{
										0.2, 0.3, 0.5
								};
								for (i = 0; i < rates.length; i ++) {
									sum += rates[i];
									if (r < sum) {
										selectedNumber = i;
										break;
									}
								}
								vic = "victory.png";
								cong = "congratulation.png";
							}
							// The four lists are read at the same index, so one index fixes the
							// first and second fighter and enemy together.
							p1 = p1List[selectedNumber];
							e1 = e1List[selectedNumber];
							p2 = p2List[selectedNumber];
							e2 = e2List[selectedNumber];

							// The third fighter and third enemy are the names left out of the
							// first two slots on each side.
							if (p1.equals("shirai") || p2.equals("shirai")) {
								p3 = "saten";
							} else {
								p3 = "shirai";
							}
							if (e1.equals("keibiin") || e2.equals("keibiin")) {
								e3 = "so";
							} else {
								e3 = "keibiin";
							}
							// Star counts come only from the first fighter and first enemy names
							// and are passed to the timeline as pstar and estar. For index 12 in
							// the gacha 1 lists this gives pstar 2 and estar 3.
							if (p1.equals("kamijo")) {
								pstar = 3;
							} else if (p1.equals("shirai")) {
								pstar = 2;
							} else {
								pstar = 1;
							}
							if (e1.equals("keibiin")) {
								estar = 3;
							} else if (e1.equals("fukiiin")) {
								estar = 2;
							} else {
								estar = 1;
							}
						} else {
						String[] p1List = new String[]{
								"misaka", "misaka", "misaka",
								"kanzaki", "kanzaki", "kanzaki",
								"index", "index", "index",
								"misaka", "misaka", "misaka",
								"kanzaki", "kanzaki", "kanzaki",
								"index", "index", "index" };
						String[] e1List = new String[]{
								"ac", "str", "hamadura",
								"ac", "str", "hamadura",
								"ac", "str", "hamadura",
								"ac", "str", "hamadura",
								"ac", "str", "hamadura",
								"ac", "str", "hamadura"
							};
						String[] p2List = new String[]{
								"kanzaki" , "kanzaki" , "kanzaki" ,
								"misaka" , "misaka" , "misaka" ,
								"misaka" , "misaka" , "misaka" ,
								"kanzaki" , "kanzaki" , "kanzaki" ,
								"misaka" , "misaka" , "misaka" ,
								"misaka" , "misaka" , "misaka" };
						String[] e2List = new String[]{
								"str", "ac", "str",
								"str", "ac", "str",
								"str", "ac", "str",
								"str", "ac", "str",
								"str", "ac", "str",
								"str", "ac", "str" };
						double r = Math.random();
						double sum = 0;
						// Here rarity 3 and below pick indices 9 to 17 with the miss banners,
						// while rarity 4 and above pick indices 0 to 8 with the victory banners.
						if (maxRarity <= 3) {
							double[] rates = new double[]{
									0.1, 0.06, 0.04,
									0.15,0.1,0.05,
									0.25, 0.15, 0.10
							};
							for (i = 0; i < rates.length; i ++) {
								sum += rates[i];
								if (r < sum) {
									selectedNumber = 9 + i;
									break;
								}
							}
							vic = "miss.png";
							cong = "goodjob.png";
						} else if (maxRarity <= 4) {
							double[] rates = new double[]{
									0.08, 0.12, 0.2,
									0.05, 0.1, 0.15,
									0.05, 0.10, 0.15
							};
							for (i = 0; i < rates.length; i ++) {
								sum += rates[i];
								if (r < sum) {
									selectedNumber = i;
									break;
								}
							}
							vic = "victory.png";
							cong = "congratulation.png";
						} else {
							double[] rates = new double[]{
									0.1, 0.15, 0.25,
									0.05, 0.1, 0.15,
									0.04,0.08,0.08
							};
							for (i = 0; i < rates.length; i ++) {
								sum += rates[i];
								if (r < sum) {
									selectedNumber = i;
									break;
								}
							}
							vic = "victory.png";
							cong = "congratulation.png";
						}
						p1 = p1List[selectedNumber];
						e1 = e1List[selectedNumber];
						p2 = p2List[selectedNumber];
						e2 = e2List[selectedNumber];
						if (p1.equals("kanzaki") || p2.equals("kanzaki")) {
							p3 = "index";
						} else {
							p3 = "kanzaki";
						}
						if (e1.equals("ac") || e2.equals("ac")) {
							e3 = "hamadura";
						} else {
							e3 = "ac";
						}
						if (p1.equals("misaka")) {
							pstar = 3;
						} else if (p1.equals("kanzaki")) {
							pstar = 2;
						} else {
							pstar = 1;
						}
						if (e1.equals("ac")) {
							estar = 3;
						} else if (e1.equals("str")) {
							estar = 2;
						} else {
							estar = 1;
						}
						}
						// Tutorial users always see the victory banners, whatever was drawn.
						if (User.GetCurrentUser().isTutorial()) {
							vic = "victory.png";
							cong = "congratulation.png";
						}
						altFiles[0] = vic;
						altFiles[1] = cong;

						altFiles[2] = p1 + "_general_01.png";
						altFiles[3] = p1 + "_attack_01.png";
						altFiles[4] = p1 + "_attack_02.png";
						altFiles[5] = p1 + "_attack_03.png";
						altFiles[6] = e1 + "_general_01.png";
						altFiles[7] = e1 + "_attack_01.png";
						altFiles[8] = e1 + "_attack_02.png";
						altFiles[9] = e1 + "_attack_03.png";

						altFiles[10] = p2 + "_general_01.png";
						altFiles[11] = e2 + "_general_01.png";
						altFiles[12] = p3 + "_general_01.png";
						altFiles[13] = e3 + "_general_01.png";
						// Positions in useBits, not bits ids; altFiles[i] is bound to
						// useBits[altBitids[i]], so the two arrays must stay in the same order.
						int[] altBitids = new int[] {35, 53, 3, 28, 29, 30, 15, 25, 26, 27, 1, 13, 2, 14};
						for (i = 0; i < altFiles.length; i++) {
							// Adds the asset folder prefix to each name before it goes into the
							// texture message.
							altFiles[i] = "gacha/alt/" + altFiles[i];
							FlashBits bits = useBits[altBitids[i]];
							bits.textureName = altTextureName;
							bits.fileName = altFiles[i];
						}
						TextureMessage message = new TextureMessage(cardTextureName, files);
						TextureMessage message2 = new TextureMessage(altTextureName, altFiles);
						boolean prev = GameConst.LowResolution;
						// Forces low resolution only for this direct load, then puts back the
						// earlier setting so other pages are not affected.
						GameConst.LowResolution = true;
						textureManager.LoadTexturesDirect(null, message, message2);
						GameConst.LowResolution = prev;

						// One hidden Static2DObject per drawn card at priority 8, above paramText.
						cardObjects = new Static2DObject[cardCount];
						paramText = new Text("", new ReadOnlyVector2(60, 700), 26, GameConst.TextColorBlack, false);
						paramText.SetPriority(7);
						Add(paramText);

						// cmax tells the timeline how many cards to reveal; t0N and t1N hold the
						// name and an "HP 1200 ATK 300"-style line for card N.
						root.instanceBase.variables.put("cmax", "" + cardCount);
						root.instanceBase.variables.put("pstar", "" + pstar);
						root.instanceBase.variables.put("estar", "" + estar);
						// Ten useBits positions, one per card slot; card i's image replaces
						// useBits[bitids[i]], so this table limits how many cards can be drawn.
						int[] bitids = new int[]{
								41, 43, 44, 45, 46, 47, 48, 49, 50, 51,
						};
						for (i = 0; i < cardCount; i++) {
							CardInfo info = infos.get(i);
							TexturePart part = textureManager.getTexturePart(cardTextureName, info.getMainTextureName());
							cardObjects[i] = new Static2DObject(false, new ReadOnlyVector2(120, 120), new ReadOnlyVector2(400, 500), part);
							cardObjects[i].SetPriority(8);
							cardObjects[i].SetActive(false);
							Add(cardObjects[i]);
							root.instanceBase.variables.put("t0"+i, info.getCardName());
							root.instanceBase.variables.put("t1" + i, "HP " + info.getHp() + " ATK " + info.getAttack());
							FlashBits bits = useBits[bitids[i]];
							bits.textureName = cardTextureName;
							bits.fileName = info.getMainTextureName();
						}

						// Builds the drawable for every bits entry from its final texture and file
						// name, after both rebinding loops have run.
						for (FlashBits bits: library.bits.values()) {
							TexturePart part = TextureManager.getInstance().getTexturePart(bits.textureName, bits.fileName);
							bits.obj = new Static2DObject(false, new MutableVector2(0, 0), new MutableVector2(bits.width, bits.height), part);
						}

						// allInitialized is set before callInitializeObject, so Update can run
						// once the objects exist, and the next InitializeObject call then runs the
						// base initialization.
						allInitialized = true;
						setLoaded(true);
						callInitializeObject = true;
					} catch (GameException ex) {
						// A GameException whose message is exactly "ShortOfStone" goes to the
						// shop's shortage handler; other failures go to the general exception
						// handler, and the loading flags stay unset.
						if (ex.getMessage().equals("ShortOfStone")) {
							Shop.ShortOfStone();
						} else {
							App.Exception(ex);
						}
					} catch (ApiException e) {
						App.Exception(e);
					} catch (FileNotFoundException e) {
						App.Exception(e);
					}
				}
			});
		}
		// Only reached on a call after the background load finished; the param text and card
		// objects are hidden again because the animation itself shows the cards.
		if (callInitializeObject) {
			loaded();
			paramText.SetActive(false);
			for (int i = 0; i < cardObjects.length; i++) {
				cardObjects[i].SetActive(false);
			}
		}
	}

	private void loaded() {
		super.InitializeObject();
	}

	/**
	 * Groups bits into sheets of at most 14 files named gacha_anim_set0, gacha_anim_set1 and so
	 * on. For example 30 bits give sheets of 14, 14 and 2, and each entry records the sheet it
	 * lands in.
	 */
	private ArrayList<TextureMessage> getTextureMessages(Collection<FlashBits> flashBitsList) {
		String textureName = "gacha_anim_set";
		ArrayList<TextureMessage> gachaFiles = new ArrayList<TextureMessage>();
		ArrayList<String> tempFiles = new ArrayList<String>();
		int c = 0;
		for (FlashBits bits: flashBitsList) {
			String fileName = "gacha/anim3/GachaFight04_lite[" + c + "].png";
			tempFiles.add(fileName);
			bits.textureName = textureName + gachaFiles.size();
			bits.fileName = fileName;
			if (tempFiles.size() >= 14) {
				gachaFiles.add(new TextureMessage(textureName + gachaFiles.size(), tempFiles.toArray(new String[tempFiles.size()])));
				tempFiles = new ArrayList<String>();
			}
			c ++;
		}
		if (tempFiles.size() > 0) {
			gachaFiles.add(new TextureMessage(textureName + gachaFiles.size(), tempFiles.toArray(new String[tempFiles.size()])));
		}
		return gachaFiles;
	}

	/**
	 * Names every bits entry by its position in the collection's order and points it at the single
	 * gacha_set sheet, returning that sheet's info for loading.
	 */
	private TextureInfo[] getTextureInfos(Collection<FlashBits> flashBitsList) {
		String textureName = "gacha_set";
		int c = 0;
		for (FlashBits bits: flashBitsList) {
			String fileName = "gacha/anim3/GachaFight04_lite[" + c + "].png";
			bits.textureName = textureName;
			bits.fileName = fileName;
			c ++;
		}
		TextureInfo[] textureInfos = new TextureInfo[] {
				TextureManager.getInstance().getTexture("gacha_set")
		};
		return textureInfos;
	}

	@Override
	public void DeleteObject() {
		super.DeleteObject();
		restoreFPS();
	}

	@Override
	protected TextureMessage[] GetRequiredTextures() {
		TextureMessage[] messages = super.GetRequiredTextures();
		return messages;
	}

	@Override
	public void Update() {
		// Does nothing until the game-thread load completes, so root and the card objects are
		// never touched before they exist.
		if (allInitialized) {
			super.Update();
			if (frame == 0) {
				MypageHeader.ShowHeader(false);
				MyPageFooter.ShowFooter(false);
				Add(root);
			}
			// At timeline frame 285 the win or lose sound follows the same thresholds as the
			// banner choice: rarity 2 for gacha 1, rarity 4 for other gachas.
			if (root.instanceBase.currentFrame == 285) {
				int maxRarity = 0;
				for (CardInfo card: gacha.getGachaResult()) {
					if (card.getRarity() > maxRarity) {
						maxRarity = card.getRarity();
					}
				}
				String[] s = ((String) getInitializerParam()).split("\\|");
				int gachaId = Integer.parseInt(s[0]);
				if (gachaId == 1) {
					if (maxRarity < 2) {
						SoundManager.getInstance().playSE(R.raw.se67_lose);
					} else {
						SoundManager.getInstance().playSE(R.raw.se66_win);
					}
				} else {
					if (maxRarity < 4) {
						SoundManager.getInstance().playSE(R.raw.se67_lose);
					} else {
						SoundManager.getInstance().playSE(R.raw.se66_win);
					}
				}
			}
			// While the timeline sits on frame 370, one reveal sound plays per result card in
			// order, each at least 21 update frames after the last. For example with oldFrame 0,
			// frame 21 plays the first.
			if (root.instanceBase.currentFrame == 370) {
				if (gacha.getGachaResult().size() > countResultCard &&
						oldFrame + 20 < frame) {
					// Rarities 4 and 5 get the big sound, 2 and 3 the middle and 0 and 1 the
					// small; any other rarity plays nothing but still advances the count.
					switch (gacha.getGachaResult().get(countResultCard).getRarity()) {
						case 5:
						case 4:
							SoundManager.getInstance().playSE(R.raw.se63_rare_ff_big);
							break;
						case 3:
						case 2:
							SoundManager.getInstance().playSE(R.raw.se62_rare_ff_middle);
							break;
						case 1:
						case 0:
							SoundManager.getInstance().playSE(R.raw.se61_rare_ff_small);
					}
					oldFrame = frame;
					countResultCard++;
				}
			}

			UserOperations userOperations = App.GetActivity().getUserOperations();
			// The touch trigger is consumed on every update and forwarded to the timeline through
			// root.isTouch.
			if (userOperations.isTouchTrigger()) {
				userOperations.resetTouchTrigger();
				root.isTouch = true;
				// Leaving is allowed only when the timeline has stopped on frame 389, so earlier
				// touches just reach the animation.
				if (root.instanceBase.currentFrame == 389) {
					if (root.instanceBase.isStop) {
						// Clears the nonce so the next draw request gets a fresh one.
						nonce = 0;
						if (!User.GetCurrentUser().isTutorial()) {
							restoreFPS();
							DeleteLocalObject();
							gacha.ChangeScene("p4-2_gacharesult");
							gacha.setAllowReentrant(false);
							// Card and alternate sheets are freed only on the way to the result
							// scene; the tutorial path keeps them.
							TextureManager.getInstance().DeleteTexture2(cardTextureName);
							TextureManager.getInstance().DeleteTexture2(altTextureName);
						} else {
							restoreFPS();
							App.SetState(new PagePath("Tutorial", "tutorialScene2_set", null));
							gacha.setAllowReentrant(false);
						}
					}
				}
			}

			frame ++;
		}
	}

	/**
	 * Reverses the settings made in InitializeObject, and is safe to call more than once because
	 * it only sets fixed values.
	 */
	private void restoreFPS() {
		//set fps back to 30
		App.updateThread.setFPS(30);
		App.GetActivity().QueueGLEvent(new Runnable() {
			@Override
			public void run() {
				App.GetActivity().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
		});
	}

	@Override
	public int getBGM() { return R.raw.bgm02_battle; }

	/**
	 * Sequential little-endian reader over the asset bytes; pos advances after each read, so
	 * callers must read fields in file order.
	 */
	static class SimpleBuffer {
		int pos = 0;
		byte[] buf;
		SimpleBuffer(byte[] buf) {
			this.buf = buf;
		}
		/**
		 * A length of -1 means null, 0 means the empty string, and any other length is followed by
		 * that many UTF-8 bytes.
		 */
		String readString() {
			String s;
			int len = readShort();
			if (len == -1) {
				s = null;
			} else if (len == 0) {
				s = "";
			} else {
				byte[] utf8Bytes = Arrays.copyOfRange(buf, pos, pos + len);
				pos += len;
				try {
					s = new String(utf8Bytes, "UTF-8");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return s;
		}
		short readShort() {
			// The low byte comes first. For example bytes 0x34, 0x12 give 0x1234, and 0xFF, 0xFF
			// give -1.
			short result = (short)(((buf[pos + 1] & 0xff) << 8) | (buf[pos] & 0xff));
			pos += 2;
			return result;
		}
		int readint() {
			// Four bytes, least significant first, assembled into one int.
			int result = ((buf[pos + 3] & 0xff) << 24) | ((buf[pos + 2] & 0xff) << 16) | ((buf[pos + 1] & 0xff) << 8) | (buf[pos] & 0xff);
			pos += 4;
			return result;
		}
		float readFloat() {
			return Float.intBitsToFloat(readint());
		}
		/**
		 * Six floats in the order x, y, scaleX, scaleY, skewX, skewY, matching the argument order
		 * of createMatrix.
		 */
		Matrix readMatrix() {
			float x = readFloat();
			float y = readFloat();
			float scaleX = readFloat();
			float scaleY = readFloat();
			float skewX = readFloat();
			float skewY = readFloat();
			return FlashMovieClip.createMatrix(x, y, scaleX, scaleY, skewX, skewY);
		}
		/**
		 * A negative type gives null with no further reads; otherwise four shorts follow in r, g,
		 * b, a order, and the type value itself is not kept.
		 */
		ColorTransform readColorTransForm() {
			ColorTransform transform;
			int type = readShort();
			if (type < 0) {
				transform = null;
			} else {
				int r = readShort();
				int g = readShort();
				int b = readShort();
				int a = readShort();
				transform = new ColorTransform(r, g, b, a);
			}
			return transform;
		}
	}

	@Override
	public boolean canCache() {
		return false;
	}

}
