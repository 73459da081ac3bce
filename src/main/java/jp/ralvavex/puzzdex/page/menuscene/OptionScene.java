/*
 * Builds the options scene, which has a toggle row for every GameConfig option and a prefetch
 * action. Prefetch caches all layout textures plus the enemy textures of each quest in the user's
 * active stages, while a progress dialog is shown. getObjectFactory registers the "sp:prefetch"
 * and "sp:confirmCancel" actions and wraps the parent factory to build the option rows, the
 * progress bar and a wandering character. Prefetch creates the shared progressListener, and the
 * cancel action later raises its abort flag, so cancel depends on prefetch having run first.
 * CacheProgressListener drives the "bar" meter and the number displays, and it closes the dialog
 * when loading finishes or is aborted.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.Wander;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.AreaInfo;
import jp.ralvavex.puzzdex.model.QuestMaster;
import jp.ralvavex.puzzdex.model.StageMaster;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.page.Game;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameConfig;
import jp.brilavia.core.ProgressListener;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class OptionScene extends Scene {
	/**
	 * The negative texture marks the button that is not the current value.
	 */
	private static final String BTN_NEGATIVE = "_common/btn_negative_small.png";
	/**
	 * The positive texture marks the button matching the current value.
	 */
	private static final String BTN_POSITIVE = "_common/btn_positive_small.png";
	/**
	 * Vertical step between repeated option rows.
	 */
	private static final Vector2 diff = new ReadOnlyVector2(0, 170);

	/**
	 * A new listener is made by each prefetch; confirmCancel reads it to request an abort.
	 */
	private CacheProgressListener progressListener;

	public OptionScene(Menu menu) {
		super("p12_option", menu);
	}

	@Override
	protected ObjectFactory getObjectFactory() {
		// Registers actions on the parent's ActionFactory. Every layout not handled here falls
		// back to parent.Create.
		final ObjectFactory parent = super.getObjectFactory();

		ActionFactory actionFactory = parent.getActionFactory();
		actionFactory.registerAction("sp:prefetch", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				GuiDialog dlg = new GuiDialog("progress", getObjectFactory(), new HashMap<>());
				dlg.SetPriority(4);
				Add(dlg);
				// The dialog is stored under "progress" so the listener can close it by name with
				// GuiDialog.CloseDialog("progress").
				App.GetState().storeObject("progress", dlg);

				dlg.Show();

				// The listener is assigned before the task is offered, so a cancel pressed during
				// loading finds it.
				progressListener = new CacheProgressListener();
				GameApi.Offer(new GameApi.Task() {
					@Override
					public void Exec(GameApi api) throws ApiException {
						LayoutManager lm = LayoutManager.getInstance();
						Collection<TextureMessage> noCached = lm.getAllTextures();
						// Copying into a new list lets quest textures be appended without touching
						// the collection returned by the LayoutManager.
						ArrayList<TextureMessage> tm = new ArrayList<TextureMessage>();
						tm.addAll(noCached);
						// クエストの敵読み込みリスト取得
						List<StageMaster> stages = User.GetCurrentUser().getActiveStage();
						// An ApiException while reading one stage skips the rest of that stage,
						// but the remaining stages are still processed.
						for (StageMaster sm : stages) {
							try {
								List<AreaInfo> areas = api.GetActiveArea(sm.getStageMasterId());
								for (AreaInfo area : areas) {
									List<QuestMaster> quests = area.getAreaMaster().getQuests();
									for (QuestMaster qm : quests) {
										assert qm != null;
										TextureMessage tmsg = Game.createQuestFoeTextureMessage(qm);
										tm.add(tmsg);
									}
								}
							} catch (ApiException e) {
							}
						}
						// The listener passed here receives total, progress and finish callbacks,
						// and its abort flag can be raised from the cancel button.
						lm.cacheAllTextures(tm, progressListener);
					}
				});
				return null;
			}
		});
		actionFactory.registerAction("sp:confirmCancel", new GuiAction() {
			@Override
			public Boolean Exec(Object2D target, Vector2 pos) {
				((IButton)target).setEnabled(false);
				progressListener.aborting();
				return true;
			}
		});

		return new ObjectFactory(actionFactory) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				// Shares this factory's context with the parent so that delegated parent.Create
				// calls use it.
				parent.context = context;

				String layoutName = layout.getLayoutName();
				String pageName = layout.getPageName();
				Object2D obj;
				if (layoutName.equals("p12_option_group_option_item")) {
					// Makes one row per option, each offset by diff from the one before.
					Collection<Object2D> items = CreateRepeat(layout, Arrays.asList(GameConfig.getOptions()), diff,
							new Action.A2<Object2D, Object>() {
								@Override
								public void Exec(Object2D item, Object value) {
									// Links one row's ON and OFF buttons to its option. The button
									// fields are filled as the row's children are visited by name.
									final ToggleButton toggleButton = new ToggleButton();
									GameConfig.OptionItem option = (GameConfig.OptionItem)value;
									toggleButton.option = option;
									final Object2DGroup group = (Object2DGroup)item;
									group.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
										@Override
										public void Exec(Object2D obj) {
											String name = obj.getName();
											if (name.equals("bg_optioncontent01")) {
												Text opt = (Text)obj;
												opt.SetText(option.disp, 0, GameConst.TextColorWhite);
											} else if (name.equals("btn_on")) {
												toggleButton.btnOn = (TextButton)obj;
												toggleButton.btnOn.SetText("ON", 0, GameConst.TextColorWhite);
												toggleButton.btnOn.SetOnTouch(new GuiAction() {
													@Override
													public Boolean Exec(Object2D target, Vector2 pos) {
														toggleButton.SetValue(true);
														return true;
													}
												});
											} else if (name.equals("btn_off")) {
												toggleButton.btnOff = (TextButton)obj;
												toggleButton.btnOff.SetText("OFF", 0, GameConst.TextColorWhite);
												toggleButton.btnOff.SetOnTouch(new GuiAction() {
													@Override
													public Boolean Exec(Object2D target, Vector2 pos) {
														toggleButton.SetValue(false);
														return true;
													}
												});
											}
										}
									});
									// Runs after the children are visited, because SetValue uses
									// both btnOn and btnOff. For example, a stored true disables
									// ON and gives it the positive texture, while OFF stays
									// enabled with the negative texture.
									toggleButton.SetValue(GameConfig.Get(option.key));
								}
							});
					Object2DGroup grp = new Object2DGroup(items);
					obj = grp;
					grp.SetPriority(layout.getPri());
				} else if (pageName.equals("progress")) {
					if (layoutName.equals("bar")) {
						// setTotal later replaces the maximum through Meter.SetMax("bar", ...).
						return new Meter(layout, null, 1);
					} else if (layoutName.equals("chara")) {
						// If the character texture is missing, obj stays null and no object is
						// made for this layout.
						obj = null;
						try {
							final Chara chara = new Chara(layout);
							chara.setMotion(Chara.Motion.Walk, null);
							// Wandering starts only after the entry animation ends, with step (1,
							// 0) inside the area (50, 445) to (590, 563).
							chara.getInAnimation().setOnFinish(new Action.A0() {
								@Override
								public void Exec() {
									chara.SetAnimation(new Wander(chara, new MutableVector2(1, 0),
											Arrays.<Object2D>asList(),
											new MutableVector2(50, 445),
											new MutableVector2(590, 563)));
								}
							});
							return chara;
						} catch (FileNotFoundException e) {
							// ignore
						}
					} else {
						obj = parent.Create(layout);
					}
				} else {
					obj = parent.Create(layout);
				}
				return obj;
			}
		};
	}

	@Override
	public int getBGM() {
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}

	/**
	 * Holds one option row's state and keeps its two buttons and the stored config value in step.
	 */
	private static class ToggleButton {
		public GameConfig.OptionItem option;

		public TextButton btnOn;
		public TextButton btnOff;

		/**
		 * The value is saved and the enabled states are set before the textures are loaded. If a
		 * texture lookup fails, it is only logged, and the config and button states still change.
		 */
		protected void SetValue(boolean newVal) {
			GameConfig.Set(option.key, newVal);
			btnOn.setEnabled(!newVal);
			btnOff.setEnabled(newVal);
			TextureManager tm = TextureManager.getInstance();
			try {
				btnOn.SetTexture(tm.getTexturePart("common",
						(newVal ? BTN_POSITIVE : BTN_NEGATIVE)));
				btnOff.SetTexture(tm.getTexturePart("common",
						(!newVal ? BTN_POSITIVE : BTN_NEGATIVE)));
			} catch (FileNotFoundException e) {
				Log.e("Texture", e);
			}
		}
	}

	/**
	 * Shows cache progress in the "progress" dialog. total starts at 1 so the display has a
	 * nonzero maximum before setTotal is called.
	 */
	private static class CacheProgressListener implements ProgressListener {
		private int total = 1;
		private int cur = 0;
		/**
		 * volatile makes the flag written by aborting() visible to whichever thread reads
		 * isAbortFlag().
		 */
		private volatile boolean abortFlag = false;

		@Override
		public void setTotal(int s) {
			total = s;
			Meter.SetMax("bar", total);
			updateProgress();
		}

		@Override
		public void setProgress(int p) {
			cur = p;
			updateProgress();
		}

		@Override
		public boolean isAbortFlag() {
			return abortFlag;
		}

		@Override
		public void aborted() {
			GuiDialog.CloseDialog("progress");
			CommonDialog.ShowDialog("中断", "画像の読み込みを中断しました", null);
		}

		@Override
		public void done() {
			// Forcing cur to total makes the display end full, for example 37/37 even if the last
			// reported progress was lower.
			cur = total;
			updateProgress();
			GuiDialog.CloseDialog("progress");
			CommonDialog.ShowDialog("完了", "画像の読み込みが完了しました", null);
		}

		/**
		 * Pushes the current value to the "bar" meter and writes both numbers to the "num_val" and
		 * "num_max" displays.
		 */
		private void updateProgress() {
			Meter.SetValue("bar", cur);
			jp.brilavia.opengl.object.Number.SetNum("num_val", cur);
			jp.brilavia.opengl.object.Number.SetNum("num_max", total);
		}

		/**
		 * Only requests the abort; aborted() handles closing the dialog and telling the user.
		 */
		public void aborting() {
			abortFlag = true;
		}
	}

}
