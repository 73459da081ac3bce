/*
 * Shows the user's presents four to a page, loads the list and its thumbnails asynchronously, and
 * lets the user receive one present or all of them. Initialization happens in two phases. While
 * presents is null, InitializeObject starts LoadPresents; once setPresent has stored the list, a
 * later InitializeObject builds the scene and starts the pager, whose callback fills itemGroup
 * through setPage. The factory captures the item layout instead of creating it, and setPage reuses
 * it as the template for each row. Receiving clears presents, requests reinitialization and then
 * stores the list returned by the server.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.MypageHeader;
import jp.ralvavex.puzzdex.common.Pager;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.model.Present;
import jp.ralvavex.puzzdex.model.PresentReceiveResponse;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.core.TimeUtil;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.OpenGLSurfaceActivity;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.TextureManager;
import jp.brilavia.opengl.TextureMessage;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.model.TextureInfo;
import jp.brilavia.opengl.model.TexturePart;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;
import jp.brilavia.opengl.object.TextButton;

public class PresentScene extends Scene {
	/**
	 * Texture group holding all present thumbnails; it is deleted and rebuilt on each load.
	 */
	private static final String TEXTURE_NAME = "present_dyn";
	private static final int PER_PAGE = 4;
	private static final Vector2 DIFF_PER_ITEM = new ReadOnlyVector2(0, 129);

	/**
	 * Holds the rows of the current page and is cleared on every page change.
	 */
	private Object2DGroup itemGroup;
	/**
	 * Captured by the factory; CreateObject and setPage both depend on it.
	 */
	private LayoutManager.Layout itemLayout;
	/**
	 * null means the list has not been loaded yet.
	 */
	private List<Present> presents;
	/**
	 * Stops InitializeObject from starting a second load while one is running.
	 */
	private boolean loadingPresents;

	public PresentScene(Menu menu) {
		super("p10_present", menu);
	}

	private void LoadPresents() {
		loadingPresents = true;
		presents = null;
		App.gameThread.Offer(new Runnable() {
			public void run() {
				try {
					final List<Present> ps = GameApi.GetInstance().GetPresent();
					// Thumbnails are gathered into a set so that a name shared by several presents
					// loads once, and null thumbnails are skipped. With no presents, no texture
					// load happens at all.
					if (ps.size() > 0) {
						TextureManager tm = TextureManager.getInstance();
						tm.DeleteTexture(TEXTURE_NAME);
						HashSet<String> files = new HashSet<String>();
						for (Present p : ps) {
							String partName = p.getThumbnail();
							if (partName != null) {
								files.add(partName);
							}
						}
						final TextureMessage msg = new TextureMessage(TEXTURE_NAME, files.toArray(new String[files.size()]));
						tm.LoadTexturesDirect(new Action.A0() {
							public void Exec() {
								// setPresent runs only after the thumbnails are loaded, so setPage
								// can look up their texture parts.
								setPresent(ps);
							}
						}, msg);
					} else {
						setPresent(ps);
					}
				} catch (ApiException e) {
					// Rethrown unchecked because run() cannot throw ApiException.
					throw new RuntimeException(e);
				}
			}
		});
	}
	/**
	 * A non-empty list enables btn_all and hides the "no_present" label; an empty list does the
	 * opposite.
	 */
	protected void setPresent(List<Present> ps) {
		presents = ps;
		if (ps.size() > 0) {
			Object2D a = getStoredObject("btn_all");
			if (a != null && a instanceof IButton) {
				((IButton)a).setEnabled(true);
			}
			Object2D.SetActive("no_present", false);
		} else {
			Object2D a = getStoredObject("btn_all");
			if (a != null && a instanceof IButton) {
				((IButton)a).setEnabled(false);
			}
			Object2D.SetActive("no_present", true);
		}
	}
	protected void CreateObject() {
		super.CreateObject();

		TextButton.SetText("btn_all", "一括で受け取る", 24, GameConst.TextColorBlack);
		Object2D a = getStoredObject("btn_all");
		if (a != null && a instanceof IButton) {
			((IButton)a).SetOnTouch(new GuiAction() {
				@Override
				public Boolean Exec(Object2D target, Vector2 pos) {
					ReceiveAll();
					return true;
				}
			});
		}
		// Uses itemLayout, so the factory must already have met the "p10_present_item" layout.
		itemGroup = new Object2DGroup(true);
		itemGroup.SetPriority(itemLayout.getPri());
		Add(itemGroup);

		// Kept hidden until the list is known.
		Object2D.SetActive("no_present", false);
	}
	protected ObjectFactory getObjectFactory() {
		final ObjectFactory parent = super.getObjectFactory();
		final ActionFactory act = parent.getActionFactory();

		return new ObjectFactory(act) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				parent.context = context;

				Object2D obj;
				String layoutName = layout.getLayoutName();
				if (layoutName.equals("p10_present_item")) {
					// The item layout is stored but not built. Returning null creates no object
					// for it, and setPage makes the copies.
					itemLayout = layout;
					obj = null;
				} else {
					obj = parent.Create(layout);
				}
				return obj;
			}
		};
	}

	@Override
	protected void RequireReinitializeObject(Object param) {
		// Resetting both fields makes the next InitializeObject start a fresh load.
		loadingPresents = false;
		presents = null;
		super.RequireReinitializeObject(param);
	}

	@Override
	public void InitializeObject() {
		// Read once into a local because the game thread may replace presents at any time.
		List<Present> pre = presents;
		if (pre == null) {
			if (!loadingPresents) {
				LoadPresents();
			}
		} else {
			super.InitializeObject();

			jp.brilavia.opengl.object.Object2D.SetActive("no_present", pre.size() > 0 ? false : true);
			// Splits the list into pages of PER_PAGE and calls setPage whenever the page changes.
			Pager.getPager().init(pre.size(), PER_PAGE, new Action.A1<Pager>() {
				public void Exec(Pager param) {
					setPage(param);
				}
			});
		}
	}

	@Override
	public int getBGM() {
		return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
	}

	private void setPage(Pager page) {
		itemGroup.Clear();
		List<Present> pre = presents;
		if (pre == null || pre.size() == 0) {
			return;
		}
		TextureInfo texture = TextureManager.getInstance().getTexture(TEXTURE_NAME);
		int from = page.getFrom();
		// Example: with 10 presents and a page starting at 8, to becomes 12 and is clipped to 10,
		// giving two rows.
		int to = from + PER_PAGE;
		if (pre.size() < to) {
			to = pre.size();
		}
		List<Present> subList = pre.subList(from, to);
		final Action.A2<Object2D, Object> a2 = new Action.A2<Object2D, Object>() {
			@Override
			public void Exec(final Object2D item, Object data) {
				Object2DGroup itemSet = (Object2DGroup)item;
				final Present present = (Present)data;
				itemSet.ForEachNodeIncludeAdding(new Action.A1<Object2D>() {
					@Override
					public void Exec(Object2D o) {
						String name = o.getName();
						if (name.equals("txt_name")) {
							Text text = (Text)o;
							text.getFont().setColor(GameConst.TextColorWhite);
							text.SetText(present.getName() + "");
						} else if (name.equals("txt_date")) {
							Text text = (Text)o;
							// Shows the send date as a time before now.
							String dispDate = TimeUtil.getTimeBeforeStr(present.getSenddate());
							text.getFont().setColor(GameConst.TextColorWhite);
							text.SetText(dispDate);
						} else if (name.equals("txt_message")) {
							Text text = (Text)o;
							text.getFont().setColor(GameConst.TextColorWhite);
							text.SetText(present.getMessage());
						} else if (name.equals("img_item")) {
							try {
								// The thumbnail name is also the part name inside the present
								// texture.
								TexturePart tp = texture.getTexturePart(present.getThumbnail());
								o.SetTextureWithNewSprite(tp);
							} catch (FileNotFoundException e) {
								Log.e("Texture", e);
							}
						} else if (name.equals("btn_receive")) {
							IButton btn = (IButton)o;
							btn.SetOnTouch(new GuiAction() {
								public Boolean Exec(Object2D target, Vector2 pos) {
									Receive(present);
									return true;
								}
							});
						}
					}
				});
			}
		};
		// Each present in the sub-list gets a copy of itemLayout, placed DIFF_PER_ITEM below the
		// previous copy.
		Collection<Object2D> objs = getObjectFactory().CreateRepeat(itemLayout, subList, DIFF_PER_ITEM, a2);
		itemGroup.AddAll(objs);
	}

	private void Receive(final Present present) {
		// Clears the list and requests reinitialization on the caller's thread before the server
		// request is queued on the game thread.
		presents = null;
		RequireReinitializeObject(true);
		App.gameThread.Offer(new Runnable() {
			public void run() {
				try {
					PresentReceiveResponse res = GameApi.GetInstance().ReceivePresent(present.getPresentId());
					presents = res.getPresents();
					// A null or empty result means nothing was received, so the cannot-receive
					// dialog is shown. The returned list still replaces presents.
					if (res.getResult() == null || res.getResult().size() == 0) {
						OpenGLSurfaceActivity activity = App.GetActivity();
						CommonDialog.ShowDialog(
								activity.getString(jp.ralvavex.puzzdex.R.string.p10_present_cant_receive_title),
								activity.getString(jp.ralvavex.puzzdex.R.string.p10_present_cant_receive_body),
								null);
					}
					// Refreshes the header after receiving.
					MypageHeader.UpdateUser();
				} catch (GameException e) {
					throw new RuntimeException(e);
				} catch (ApiException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	protected void ReceiveAll() {
		Object2D a = getStoredObject("btn_all");
		// Disabled so the button cannot be pressed again while the request runs; setPresent
		// enables it again for a non-empty list.
		if (a != null && a instanceof IButton) {
			((IButton)a).setEnabled(false);
		}

		// Snapshot taken before presents is cleared, because the game thread builds the id list
		// from it.
		final List<Present> pres = presents;
		presents = null;
		RequireReinitializeObject(true);
		App.gameThread.Offer(new Runnable() {
			public void run() {
				// Ids follow list order; for example, three presents become three ids in a single
				// request.
				long[] presentIds = new long[pres.size()];
				for (int i = 0; i < pres.size(); i++) {
					presentIds[i] = pres.get(i).getPresentId();
				}
				try {
					PresentReceiveResponse res = GameApi.GetInstance().ReceivePresent(presentIds);
					presents = res.getPresents();
					if (res.getResult() == null || res.getResult().size() == 0) {
						OpenGLSurfaceActivity activity = App.GetActivity();
						CommonDialog.ShowDialog(
								activity.getString(jp.ralvavex.puzzdex.R.string.p10_present_cant_receive_title),
								activity.getString(jp.ralvavex.puzzdex.R.string.p10_present_cant_receive_body),
								null);
					}
					MypageHeader.UpdateUser();
				} catch (GameException e) {
					throw new RuntimeException(e);
				} catch (ApiException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
