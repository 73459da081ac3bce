/*
 * A top status header. Its factory builds the name, rank, number and old rest-time text children,
 * and updateUserStatus fills them from a User. Stamina recovery has two modes. If a CountDownTimer
 * named "txt_rest_time_min" exists, UpdateStTimer waits for it to reach zero, then reloads the
 * user, restarts the timer and schedules an alarm notification for full recovery. Otherwise
 * OldUpdateStTimer computes an HH:MM text locally. Update polls the timer every 30 frames and
 * reloads the user every 1800 frames; each reload runs on the game thread and is applied on the
 * update thread.
 */
package jp.ralvavex.puzzdex.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.ralvavex.puzzdex.GameConst;
import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.model.User;
import jp.ralvavex.puzzdex.model.UserStatus;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.Font;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.ReadOnlyVector2;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.object.CountDownTimer;
import jp.brilavia.opengl.object.Number;
import jp.brilavia.opengl.object.Object2D;
import jp.brilavia.opengl.object.Object2DGroup;
import jp.brilavia.opengl.object.Text;

public class MypageHeader extends Object2DGroup {

	/**
	 * 30 × 60 = 1800 frames between periodic user reloads.
	 */
	private static final long UpdateUserInfoIntervalFrames = 30 * 60;

	public MypageHeader(LayoutManager.Layout layout, ObjectFactory objectFactory) {
		super(layout, objectFactory);
		SetPriority(70);
		if(CountDownTimer.getTimer("txt_rest_time_min")!=null){
			CountDownTimer textTime = CountDownTimer.getTimer("txt_rest_time_min");
			textTime.setViewType(CountDownTimer.CountDownTimerType.CountDownTimerType_MS);
			UpdateStTimer();
		}else{
			OldUpdateStTimer();
		}
		
		updateUserStatus(User.GetCurrentUser());
	}

	@Override
	public ObjectFactory getObjectFactory(ObjectFactory def) {
		return new ObjectFactory(def.getActionFactory()) {
			@Override
			public Object2D Create(LayoutManager.Layout layout) {
				Object2D ret = null;
				String layoutName = layout.getLayoutName();
				User user = User.GetCurrentUser();
				UserStatus userStatus = user.getUserStatus();
				assert (userStatus != null);
				if (layoutName.equals("txt_username")) {
					ret = new Text(user.getName(), layout, -1);
				} else if (layoutName.equals("txt_rank")) {
					ret = new Text(user.getRank() + "", layout.getPos(),
							new Font(layout.getHeight(), -1), true);
					ret.SetPriority(layout.getPri());
				} else if (layoutName.equals("txt_coin")) {
					ret = super.CreateNumber(layout);
				} else if (layoutName.equals("txt_stone")) {
					ret = super.CreateNumber(layout);
				} else if (layoutName.equals("txt_st_max")) {
					ret = super.CreateNumber(layout);
				} else if (layoutName.equals("txt_st")) {
					ret = super.CreateNumber(layout);
				} else if (layoutName.equals("txt_exp")) {
					ret = super.CreateNumber(layout);
				} else if (layoutName.equals("txt_rest_time")) {
					ret = new Text("", layout, GameConst.TextColorWhite);
				} else if (def != null) {
					ret = def.Create(layout);
				} else {
					ret = super.Create(layout);
				}
				return ret;
			}
		};
	}

	@Override
	public void Update() {
		super.Update();
		// x % 30 is already below 60, so the second modulo changes nothing; the timer check runs
		// on every frame count divisible by 30.
		if (App.updateThread.GetFrameCount() % 30L % 60L == 0) {
			if(CountDownTimer.getTimer("txt_rest_time_min")!=null){
				UpdateStTimer();
			}else{
				OldUpdateStTimer();
			}
		}
		if (App.updateThread.GetFrameCount()
				% MypageHeader.UpdateUserInfoIntervalFrames == 1L) {
			UpdateUser();
		}
	}

	private void OldUpdateStTimer() {
		UserStatus userStatus = User.GetCurrentUser().getUserStatus();
		// The last recovery time is stored in seconds, so it is scaled to milliseconds before
		// comparing with the current time.
		long recoverTime = userStatus.getLastStRecoverTime() * 1000L;
		long pastTime = (new java.util.Date().getTime() - recoverTime) / 1000;
		int maxSt = userStatus.getMaxSt();
		int st = userStatus.getSt();
		// Each missing point takes 600 seconds. With max 50, st 45 and 120 seconds past, rest is 5
		// × 600 − 120 = 2880, so h is 0, m is 48 and the text is "00:48"; leftover seconds are
		// dropped.
		long rest = (maxSt - st) * 10 * 60 - pastTime;
		if( rest < 0 ) rest = 0;
		long h = rest / 60 / 60;
		long m = (rest - h * 60 * 60) / 60;
		Text.SetText("txt_rest_time", String.format("%02d:%02d", h, m));
	}
	
	private void UpdateStTimer() {
		UserStatus userStatus = User.GetCurrentUser().getUserStatus();
		int maxSt = userStatus.getMaxSt();
		int st = userStatus.getSt();
		CountDownTimer textTime = CountDownTimer.getTimer("txt_rest_time_min");
		// A full stamina bar never triggers a reload; otherwise a countdown at zero reloads the
		// user and restarts the timer.
		if(st < maxSt){
			long rest = textTime.getRestTime();
			if(rest == 0)SetNextRecoverTime();
		}
	}
	
	public void SetNextRecoverTime(){
		// Runs on the game thread because User.UpdateUser loads the user there; a null result
		// leaves the timer and notification as they are.
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				final User user = User.UpdateUser();
				if (user == null) return;
				SetStValue(user.getSt(),user.getMaxSt());
				// The next recovery time is in absolute seconds, and the timer takes milliseconds.
				CountDownTimer.setTimeLimit("txt_rest_time_min", user
						.getNextRecoverAbsTime() * 1000L);
				Calendar date = Calendar.getInstance();
				// Seconds until full: with max 50, st 45 and next recovery 300 s from now (the absolute
				// time less now), this is 4 × 600 + 300 = 2700 s from now.
				int sec = (int)((user.getMaxSt()-user.getSt()-1) * 600 + user.getNextRecoverAbsTime() - App.getTime() / 1000);
				date.add(Calendar.SECOND, sec);
				setNotificationAtDate(date);
			}
		});		
	}
	
	/**
	 * Broadcast receiver that supplies the ticker, title and body text for the full-recovery
	 * notification.
	 */
	public static class RecoverTimeNotifier extends MainActivity.Notifier{
		@Override
		public String getTickerText() {
			return "パズデックス";
		}
		@Override
		public String getContentTitle() {
			return "パズデックス";
		}
		@Override
		public String getContentText() {
			return "体力が全回復したみたいよ! もし良かったら一緒にクエストに行かない?";
		}
	};
	
	private void setNotificationAtDate(final Calendar date) {
		if (date != null) {
			// Queued to the UI manager. The same intent and request code 0 with
			// FLAG_UPDATE_CURRENT give an equal PendingIntent, so each call replaces the alarm set
			// earlier rather than adding another. RTC_WAKEUP fires at that wall-clock time even
			// while the device sleeps.
			UIManager.Queue(new Runnable() {
				@Override
				public void run() {
					Activity activity = App.GetActivity();
					Intent intent = new Intent(activity, RecoverTimeNotifier.class);
					PendingIntent sender = PendingIntent
							.getBroadcast(activity, 0,
									intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					AlarmManager am = (AlarmManager) activity
							.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), sender);
				}
			});
		}
	}

	private Meter getStBar() {
		return (Meter) App.GetState().getStoredObject("stBar");
	}

	/**
	 * The cast makes the gauge ratio a float division: 45 of 50 gives a scale of 0.9 rather than
	 * 0.
	 */
	public void SetStValue(int val, int maxValue) {
		Number.SetNum("txt_st", val);
		Number.SetNum("txt_st_max", maxValue);
		Object2D front = App.GetState().getStoredObject("bg_gaugemax_st");
		if(front != null){
			front.SetScale(new ReadOnlyVector2((float)val/maxValue,1));
		}
	}

	/**
	 * Reads the animation state of the Meter stored as "stBar".
	 */
	public boolean IsStAnimation(){
		Meter stBar = getStBar();
		return stBar.IsAnimation();		
	}
	
	public static void UpdateUser() {
		UpdateUser(null);
	}

	/**
	 * The reload runs on the game thread, and its result is applied on the update thread. onLoaded
	 * also runs there, after the header update when the reload succeeds, and on its own when the
	 * reload fails.
	 */
	public static void UpdateUser(final Action.A0 onLoaded) {
		App.gameThread.Offer(new Runnable() {
			@Override
			public void run() {
				final User user = User.UpdateUser();
				if (user != null
						&& user.getUserStatus() != null) {
					App.updateThread.Offer(new Runnable() {
						@Override
						public void run() {
							MypageHeader mypageHeader = MypageHeader
									.getHeaderMenu();
							if (mypageHeader != null) {
								mypageHeader.updateUserStatus(user);
							}
							if (onLoaded != null)
								onLoaded.Exec();
						}
					});
				} else if (onLoaded != null) {
					App.updateThread.Offer(new Runnable() {
						@Override
						public void run() {
							onLoaded.Exec();
						}
					});
				}

			}
		});
	}

	private void updateUserStatus(final User user) {
		if(CountDownTimer.getTimer("txt_rest_time_min")!=null){
			UpdateStTimer();
		}else{
			OldUpdateStTimer();
		}
		final UserStatus userStatus = user.getUserStatus();
		Text.SetText("txt_username", user.getName());
		Number.SetNum("txt_stone", userStatus.getGoldPoint());
		Number.SetNum("txt_coin", userStatus.getMoneyPoint());

		// The rate is a percentage: 30 of 120 exp gives 25.0, a gauge scale of 0.25 and a shown
		// number of 25, truncated toward zero.
		float expRate = userStatus.getRankExp() * 100.0F / userStatus.getRankMaxExp();
		Object2D front = App.GetState().getStoredObject("bg_gaugemax_exp");
		if(front != null){
			front.SetScale(new ReadOnlyVector2(expRate/100,1));
		}
		Number.SetNum("txt_exp", (int)expRate);
		Text.SetText("txt_rank", user.getRank() + "");
		SetStValue(userStatus.getSt(),userStatus.getMaxSt());
	}

	public static void ShowHeader(boolean val) {
		Object2D.SetActive("headerMenu", val);
	}

	public static MypageHeader getHeaderMenu() {
		return (MypageHeader) App.GetState().getStoredObject("headerMenu");
	}

	/**
	 * The old HH:MM text is hidden only when the countdown timer mode is in use.
	 */
	public void HideOldTimerActive() {
		Object2D oldTimer = App.GetState().getStoredObject("txt_rest_time");
		if( CountDownTimer.getTimer("txt_rest_time_min")!=null)	{
			Object2D.SetActive("txt_rest_time", false);
		}
	}
}
