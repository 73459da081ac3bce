/*
 * Plays the game's sound through three Android audio paths: short effects through a SoundPool,
 * background music through a pair of MediaPlayers, and raw voice PCM through a streaming
 * AudioTrack. The single shared instance must get init before anything else, because the pool, the
 * voice track and the context are only created there. Music loops by alternating the two players:
 * one sounds while the other waits paused at the loop start, and update, called repeatedly, swaps
 * them near the loop end or when the sounding one stops. Voice data is fetched from the game
 * server on the GameApi queue and played on App.voiceThread, lowering music volume for card
 * voices.
 */
package jp.brilavia.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.SoundPool;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.lib.GameApi.Task;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameConfig;
import jp.brilavia.opengl.App;

/**
 * SE,BGM再生用のクラス
 */
public class SoundManager implements OnCompletionListener {
	/**
	 * Created eagerly and the constructor is private, so every caller shares this one object and
	 * its players.
	 */
	private static SoundManager instance = new SoundManager();

	public static SoundManager getInstance() {
		return instance;
	}

	private SoundManager() {
	}

	private Context _context;

	/**
	 * BGMの情報
	 */
	public class BgmInfo {
		/**
		 * Loop points are milliseconds: they feed MediaPlayer.seekTo and are compared against
		 * System.currentTimeMillis; a loopEnd of -1 turns off the time-based switch.
		 */
		public BgmInfo(int resId, int loopStart, int loopEnd) {
			this.resId = resId;
			this.loopStart = loopStart;
			this.loopEnd = loopEnd;
		}

		public int resId;// リソースID
		public int loopStart;// ループ開始位置
		public int loopEnd;// ループ終了位置
	}

	// 登録しているSEを格納しておくテーブル
	private SoundPool soundPool;
	/**
	 * Maps a resource ID to the sound ID returned by SoundPool.load; playSE and playSELoop ignore
	 * resource IDs missing here.
	 */
	private final HashMap<Integer, Integer> sound = new HashMap<Integer, Integer>();

	/**
	 * Points at whichever of player0 and player1 is sounding; the other is kept paused at
	 * loopStart as the standby.
	 */
	private MediaPlayer currentPlayer = null;
	private MediaPlayer player0 = null;// BGM再生用プレイヤー
	private MediaPlayer player1 = null;// BGM再生用プレイヤー
	private AudioTrack voiceTrack = null;

	/**
	 * Wall-clock time at which the current pass notionally sat at loopStart; isOverLoopEnd adds
	 * the loop length to it.
	 */
	private long startTime;
	private BgmInfo playingBGMID = null;// 現在再生中のBGM
	/**
	 * Kept even after stopBGM, and set even when BGM is off, so replayBGM and updateBGMFlag can
	 * restart the last track.
	 */
	private BgmInfo lastPlayed;
	private boolean playFlag;
	/**
	 * Stream ID from the latest playSELoop; stays 0 until one succeeds, since SoundPool.play
	 * returns 0 on failure.
	 */
	private int loop = 0;

	// それぞれの曲のループ開始・終了位置を登録しておく
	private final HashMap<Integer, BgmInfo> bgmPool = new HashMap<Integer, BgmInfo>();
	private float volSE = 1.0f;// 全体のSEのVol
	private float volBGM = 1.0f;// 全体のBGMのVol

	private Action.A1 onLoadFinishSe = null;// SE読み込み完了時の呼び出し先

	public void init(Context context, int[] seList) {
		_context = context;
		// At most two effects sound at once on the music stream.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		playingBGMID = null;
		lastPlayed = null;

		// 昔登録したものを破棄しておく
		sound.clear();

		// 渡されたものを登録
		for (int resId : seList) {
			registerSE(resId);
		}
		// Bufferサイズ
		int bufSize = AudioTrack.getMinBufferSize(22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Streamingで再生するのでMODE_STREAM
		voiceTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufSize, AudioTrack.MODE_STREAM);
		playFlag = false;
	}

	/**
	 * 1つのSEをロードしてテーブルに登録
	 */
	private void registerSE(final int resId) {
		try {
			// SoundPool.load works asynchronously, so the ID is stored at once but the sound may
			// not be playable right after init.
			int id = soundPool.load(_context, resId, 1);
			sound.put(resId, id);
		} catch (Throwable t) {
			Log.e("SoundManager", t);
		}

	}

	/**
	 * Expected to be called repeatedly; it does nothing until playBGM has set playingBGMID.
	 */
	public void update() {

		if (playingBGMID != null) {
			try {
				playFlag = currentPlayer != null && currentPlayer.isPlaying();

				// Swaps when the sounding player has stopped or is within one 30 fps frame of the
				// loop end.
				if (!playFlag || isOverLoopEnd()) {
					switchPlayer();
				}
			} catch (IllegalStateException e) {
				Log.w("SoundManager", e);
			}

			// 再生位置が0のまま止まっているプレイヤーがあればBGMを再生し直す
			if (playCount > 1) {
				try {
					if (player0 != null && player1 != null
							&& currentPlayer != null) {

						if ((player0.getCurrentPosition() == 0 && player0
								.isPlaying())
								|| (player1.getCurrentPosition() == 0 && player1
										.isPlaying())
								|| (currentPlayer.getCurrentPosition() == 0 && currentPlayer
										.isPlaying())) {
							Log.d("bgm init error", "replayBGM");
							// Without this flag playBGM would return early, because the same ID is
							// still playing.
							restartFlag = true;
							replayBGM();
							playCount = 0;
						}
					} else {
						playCount = 0;
					}
				} catch (IllegalStateException e) {
					Log.w("SoundManager", e);
				}
			}
			playCount++;
		}

	}

	/**
	 * ループ終了時間を超えたか判定
	 */
	private boolean isOverLoopEnd() {

		boolean overLoopEnd = false;

		// Example: loopStart 2000 and loopEnd 10000, with playBGM at time T, gives startTime
		// T+2000 and endTime T+10000, the moment player0 reaches 10000 ms; after a swap at S,
		// endTime is S+8000.
		if (playingBGMID != null && playingBGMID.loopEnd != -1) {
			long curTime = System.currentTimeMillis();
			long endTime = startTime + (playingBGMID.loopEnd - playingBGMID.loopStart);
			int restTime = (int) (endTime - curTime);
			// 1000/30 is about 33 ms, one frame at 30 fps, so the swap happens slightly early
			// rather than a frame late.
			if (restTime < 1000 / 30.0F) {
				overLoopEnd = true;
			}
		}

		return overLoopEnd;
	}

	/**
	 * BGMの停止
	 */
	public void stopBGM() {
		// BGMを停止
		try {
			// Only a player reported as playing is released here; a paused standby stays set until
			// the next playBGM releases it.
			if (player0 != null && player0.isPlaying()) {
				player0.reset();
				player0.release();
				player0 = null;
			}
		} catch (IllegalStateException e) {
			Log.w("BGM", e.getMessage(), e);
		}
		try {
			if (player1 != null && player1.isPlaying()) {
				player1.reset();
				player1.release();
				player1 = null;
			}
		} catch (IllegalStateException e) {
			Log.w("BGM", e.getMessage(), e);
		}
		Log.d("BGM", "stopBGM");
		playFlag = false;
		// Clearing this stops update from swapping or restarting players.
		playingBGMID = null;
	}

	private int playCount = 0;
	private boolean restartFlag = false;

	/**
	 * 最後に再生したBGMを再生し直す
	 */
	public void replayBGM() {
		if (lastPlayed != null) {
			playBGM(lastPlayed.resId);
		}
	}

	/**
	 * BGMを再生
	 * 
	 * @param ID
	 *            BGMのリソースID
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void playBGM(final int ID) {

		Log.d("TraceBGM","playBGM First");
		// Asking again for the track already playing keeps it running without a restart, unless
		// replay was forced through restartFlag.
		if (playingBGMID != null && playingBGMID.resId == ID && !restartFlag) {
			return;
		}
		restartFlag = false;

		Log.d("TraceBGM","playBGM null,id check");
		stopBGM();
		Log.d("TraceBGM","playBGM bgmStop");
		// ID 0 only stops the music.
		if (ID != 0) {
			Log.d("TraceBGM","playBGM id not zero");
			// The ID must have been registered with setBgmInfo, since lastPlayed's loop points are
			// read below.
			lastPlayed = bgmPool.get(ID);
			Log.d("TraceBGM","playBGM lastPlayed set");
			if (GameConfig.Get("BGM")) {
				Log.d("Trace", "Start BGM");
				try {

					if (player0 != null) {
						player0.reset();
						player0.release();
						player0 = null;
						Log.d("TraceBGM","playBGM player0 reset");
					}
					Log.d("TraceBGM","playBGM player0 init");
					if (player1 != null) {
						player1.reset();
						player1.release();
						player1 = null;
						Log.d("TraceBGM","playBGM player1 reset");
					}
					Log.d("TraceBGM","playBGM player1 init");
					player0 = MediaPlayer.create(_context, ID);
					// ERROR
					player0.setOnInfoListener(new OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mediaPlayer, int i,
								int i2) {
							Log.d("bgm error 0", "i=" + i + " i2=" + i2);
							return false;
						}
					});
					// ERROR
					player0.setOnErrorListener(new OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
							Log.d("bgm error 0", "i=" + i + " i2=" + i2);
							return false;
						}
					});
					assert player0 != null;
					player0.setLooping(false);
					player0.setVolume(volBGM, volBGM);
					player0.start();
					
					// player0 starts at position 0, so adding loopStart makes isOverLoopEnd fire
					// when it reaches loopEnd rather than loopEnd minus loopStart.
					startTime = System.currentTimeMillis() + lastPlayed.loopStart;

					currentPlayer = player0;
					Log.d("TraceBGM","playBGM player0 start");
					// The second player is prepared but not started; it becomes the standby
					// positioned at loopStart.
					player1 = MediaPlayer.create(_context, ID);
					//ERROR
					player1.setOnInfoListener(new OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mediaPlayer, int i,
								int i2) {
							Log.d("bgm error 1", "i=" + i + " i2=" + i2);
							return false;
						}
					});
					//ERROR
					player1.setOnErrorListener(new OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
							Log.d("bgm error 1", "i=" + i + " i2=" + i2);
							return false;
						}
					});
					assert player1 != null;
					player1.setLooping(false);
					player1.setVolume(volBGM, volBGM);

					if (lastPlayed != null) {
						Log.d("TraceBGM","playBGM player1 seek");
						player1.seekTo(lastPlayed.loopStart);
					}
					Log.d("TraceBGM","playBGM player1 ready");
					
					// Set only after both players are ready, so update cannot swap to a half-built
					// pair.
					playingBGMID = lastPlayed;
					
					// 追加対応 エラーリスナーの追加
					currentPlayer.setOnInfoListener(new OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mediaPlayer, int i,
								int i2) {
							Log.d("bgm error 1", "i=" + i + " i2=" + i2);
							return false;
						}
					});
					// ERROR
					currentPlayer.setOnErrorListener(new OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
							Log.d("bgm error 1", "i=" + i + " i2=" + i2);
							return false;
						}
					});
				} catch (Exception e) {
					Log.w("BGM", e.getClass().getName() + ":" + ID, e);
				}

				// Reset even when creating the players failed, restarting the stuck-player check.
				playCount = 0;
			}
		}
	}

	/**
	 * SEを再生
	 * 
	 * @param ID
	 *            SEのリソースID
	 */
	public void playSE(final int ID) {
		if (GameConfig.Get("SE")) {
			if (sound.containsKey(ID)) {
				// SEを再生
				soundPool.play(sound.get(ID), volSE, volSE, 0, 0, 1.0f);
			}
		}
	}

	/**
	 * SEの再生(ループ)
	 * 
	 * @param ID
	 *            SEのリソースID
	 */
	public void playSELoop(final int ID) {
		if (GameConfig.Get("SE")) {
			if (sound.containsKey(ID)) {
				// SEを再生
				loop = soundPool.play(sound.get(ID), volSE, volSE, 0, -1, 1.0f);
			}
		}
	}

	/**
	 * SEの停止
	 */
	public void stopSELoop() {
		if (loop > 0) {
			soundPool.stop(loop);
		}
	}

	/**
	 * BGMのON/OFFを更新した場合、コールします
	 */
	public void updateBGMFlag() {
		// Turning BGM on replays lastPlayed, which playBGM records even while BGM was off.
		if (GameConfig.Get("BGM")) {
			replayBGM();
		} else {
			stopBGM();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks playback as running right after the swap so update's next playing check starts
		// from the new player.
		switchPlayer();
		playFlag = true;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void switchPlayer() {
		playCount = 0;
		final MediaPlayer prevPlayer = currentPlayer;
		// Toggles between the pair; a null currentPlayer selects player0.
		currentPlayer = (currentPlayer == player0) ? player1 : player0;
		if (currentPlayer != null) {
			currentPlayer.start();
			// The new player begins at loopStart, so the pass ends loopEnd minus loopStart from
			// now.
			startTime = System.currentTimeMillis();
			try {
				// Paused rather than stopped so the player can be started again without preparing.
				if (prevPlayer.isPlaying()) {
					prevPlayer.pause();
				}
			} catch (Exception e) {
			}
			// Rewinds the old player to loopStart on App.updateThread so it is ready as the next
			// standby; the check runs then, so it skips the seek if the music was stopped
			// meanwhile.
			App.updateThread.Offer(new Runnable() {
				public void run() {
					try {
						if (prevPlayer != null && playingBGMID != null) {
							prevPlayer.seekTo(playingBGMID.loopStart);
						}
					} catch (IllegalStateException e) {
					}
				}
			});
		}
	}

	public float getVolSE() {
		return volSE;
	}

	public void setVolSE(float volSE) {
		this.volSE = volSE;
	}

	public float getVolBGM() {
		return volBGM;
	}

	public void setVolBGM(float volBGM) {
		try {
			this.volBGM = volBGM;
			// Changes the level of both players at once, including the paused standby.
			if (player0 != null) {
				player0.setVolume(volBGM, volBGM);
			}
			if (player1 != null) {
				player1.setVolume(volBGM, volBGM);
			}
		} catch (IllegalStateException e) {
			Log.w("SoundManager", e);
		}
	}

	public void loadSoundWithServer(final String name,
			final Action.A1<byte[]> act) {
		GameApi.Offer(new Task() {
			public void Exec(GameApi api) throws ApiException {
				try {
					// The resource is fetched for the cache revision App.cacheRev.
					File r = api.GetResource(name, (int) App.cacheRev);
					byte[] byteData = new byte[(int) r.length()];
					try {
						FileInputStream in = new FileInputStream(r);
						try {
							// The first 4 bytes are skipped; the buffer is sized to the whole
							// file, so its last 4 bytes stay zero.
							in.skip(4);
							in.read(byteData);
						} finally {
							in.close();
						}
					} catch (FileNotFoundException e) {
						Log.e("サウンドファイルの読み込みエラー", e);
						byteData = null;
					} catch (IOException e) {
						Log.e("サウンドファイルの読み込みエラー", e);
						byteData = null;
					}
					// If the file could not be opened or read, act gets null.
					act.Exec(byteData);
				} catch (ApiException e) {
					Log.e("サウンドファイルの読み込みエラー", e);
					act.Exec(null);
				} catch (IOException e) {
					Log.e("サウンドファイルの読み込みエラー", e);
					// On an ApiException or an IOException act gets null.
					act.Exec(null);
				}
			}
		});
	}

	public void setBgmInfo(int id, int loopStart, int loopEnd) {
		// Keyed by resource ID; registering the same ID again replaces its loop points.
		bgmPool.put(id, new BgmInfo(id, loopStart, loopEnd));
	}

	/**
	 * 音声の再生
	 * 
	 * @param byteData
	 * @param cardVoice
	 */
	public void playVoice(final byte[] byteData, final boolean cardVoice) {
		// Runs on App.voiceThread because the streaming write below blocks until the data is
		// queued.
		App.voiceThread.Offer(new Runnable() {
			public void run() {
				if (voiceTrack != null && byteData != null) {
					// Player references are captured now, so the volume restore below touches the
					// same objects even if playBGM swaps the fields meanwhile.
					final MediaPlayer p0 = player0;
					final MediaPlayer p1 = player1;
					final MediaPlayer cur = currentPlayer;
					// カードボイスは音を小さくする
					if (cardVoice && p0 != null && p1 != null
							&& cur != null) {
						try {
							// Music drops to 0.2 only for card voices, and only when both players
							// and the current one exist.
							p0.setVolume((float) 0.2, (float) 0.2);
							p1.setVolume((float) 0.2, (float) 0.2);
							cur.setVolume((float) 0.2, (float) 0.2);
						} catch (IllegalStateException e) {
							Log.w("SoundManager", e);
						}
					}
					voiceTrack.play();
					// The whole clip goes through one write, and stop then lets the queued audio
					// finish.
					voiceTrack.write(byteData, 0, byteData.length);
					voiceTrack.stop();
					
					// Volume is restored to volBGM after every voice, not only card voices, using
					// its value at this moment.
					if (p0 != null && p1 != null
							&& cur != null) {
						
						try {
							synchronized (p0) {
								p0.setVolume(volBGM, volBGM);
								p1.setVolume(volBGM, volBGM);
								cur.setVolume(volBGM, volBGM);
							}
						} catch (IllegalStateException e) {
							Log.w("SoundManager", e);
						}
					}
				}
			}
		});
	}

	/**
	 * 音声の停止
	 */
	public void stopVoice() {
		if (voiceTrack != null) {
			// Stopping and flushing drops any voice audio not yet played, then the music volume is
			// restored.
			voiceTrack.stop();
			voiceTrack.flush();
			if (player0 != null && player1 != null
					&& currentPlayer != null) {
				
				try {
					synchronized (player0) {
						player0.setVolume(volBGM, volBGM);
						player1.setVolume(volBGM, volBGM);
						currentPlayer.setVolume(volBGM, volBGM);
					}
				} catch (IllegalStateException e) {
					Log.w("SoundManager", e);
				}
			}
		}
	}
}
