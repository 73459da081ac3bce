/*
 * Plays character voice lines for game scenes, using SharedPreferences flags to record which voice
 * character is selected. The selection is the first key from getKeys whose flag is true. When no
 * flag is true, playback does nothing and the preload callback runs at once. Files are named
 * key_scene_variant and fetched through SoundManager.loadSoundWithServer, with each slash in the
 * path replaced by '*'.
 */
package jp.ralvavex.puzzdex.common;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.opengl.App;

public class SystemVoiceManager {
    static SystemVoiceManager instance = null;
    /**
     * Created on the first call and returned on each later one.
     */
    public static SystemVoiceManager getInstance() {
        if (instance == null) {
            instance = new SystemVoiceManager();
        }
        return instance;
    }

    public enum SYSTEM_VOICE_SCENE {
        QuestStart,
        Boss,
        QuestEnd,
        QuestResult,
        Skill,
        MAX
    }

    /**
     * scene is zero-based and becomes the middle number of the file name, and one of five variants
     * is chosen at random; for key K, scene 2 may load K_3_4.wav.
     */
    public void playSystemVoice(final int scene,final boolean stopFlag){
        final String charaName = getSystemVoiceSelectChara();
        if(charaName != null) {
            GameApi.Offer(new GameApi.Task() {
                @Override
                public void Exec(final GameApi myapi) throws ApiException {
                    Random r = new Random();
                    final String fileName = charaName + "_" + (scene + 1) + "_" + (r.nextInt(5) + 1);

                    String name = ("sound2/android/systemVoice/" + fileName + ".wav").replace("/", "*");
                    String path = null;
                    try {
                        // An ApiException from the cache check drops this voice without playing
                        // anything.
                        path = GameApi.GetInstance().checkSoundFileCache(name);
                    } catch (ApiException e) {
                        return;
                    }
                    // Either outcome of the cache check loads through loadSoundWithServer and
                    // plays the bytes with stopFlag when they arrive.
                    if (path == null) {
                        SoundManager.getInstance().loadSoundWithServer(name, new Action.A1<byte[]>() {
                            @Override
                            public void Exec(byte[] bytes) {
                                SoundManager.getInstance().playVoice(bytes, stopFlag);
                            }
                        });
                    } else {
                        SoundManager.getInstance().loadSoundWithServer(name, new Action.A1<byte[]>() {
                            @Override
                            public void Exec(byte[] bytes) {
                                SoundManager.getInstance().playVoice(bytes,stopFlag);
                            }
                        });
                    }
                }
            });
        }
    }

    public void setSystemVoice(int chara){
        String select = getSystemVoiceSelectChara();
        SharedPreferences sp = getPref();
        if(select != null){
            // The previous flag is cleared first, so only the new key stays true.
            sp.edit().putBoolean(select,false).commit();
        }

        // chara indexes the list from getKeys, from 0 to 6.
        sp.edit().putBoolean(getKeys().get(chara),true).commit();
    }

    /**
     * With every flag false, getSystemVoiceSelectChara returns null afterward.
     */
    public void customVoiceAllDefault(){
        SharedPreferences sp = getPref();
        List<String> keys = getKeys();
        for(String key:keys){
            sp.edit().putBoolean(key,false).commit();
        }
    }

    /**
     * Has the same effect as customVoiceAllDefault.
     */
    public void systemVoiceAllDelete(){
        SharedPreferences sp = getPref();
        List<String> keys = getKeys();
        for(String key:keys){
            sp.edit().putBoolean(key,false).commit();
        }
    }


    public String getSystemVoiceSelectChara(){
        SharedPreferences sp = getPref();
        boolean bool;
        List<String> keys = getKeys();
        // Key order decides which key wins if several flags are true.
        for(String key:keys){
            bool = sp.getBoolean(key,false);
            if(bool)return key;
        }
        return null;
    }

    public void soundFileCheckAndDownload(final Action.A0 act){
        String charaName = getSystemVoiceSelectChara();
        if (charaName == null) {
            act.Exec();
        }else {
            final AtomicInteger loaded = new AtomicInteger();
            // Preloads file scenes 1, 2, 4 and 5 (j 2 is skipped), five variants each, for 20
            // files; act waits for all 20 callbacks.
            for (int j = 0; j < 5; j++) {
                if (j == 2) {
                    continue;
                }
                for (int i = 0; i < 5; i++) {
                    final String fileName = charaName + "_" + (j + 1) + "_" + (i + 1);
                    String name = ("sound2/android/systemVoice/" + fileName + ".wav").replace("/", "*");
                    SoundManager.getInstance().loadSoundWithServer(name, new Action.A1<byte[]>() {
                        @Override
                        public void Exec(byte[] bytes) {
                            // act runs once every file of the four preloaded scenes has loaded.
                            if (loaded.incrementAndGet() == 4 * 5) {
                                act.Exec();
                            }
                        }
                    });
                }
            }
        }
    }

    private List<String> getKeys(){
        // Builds a new list on each call, and its order is the index that setSystemVoice uses.
        return new ArrayList<String>(Arrays.asList("SV_Index","SV_Touma","SV_Mikoto","SV_Kuroko","SV_Uiharu","SV_Saten","SV_Accel"));
    }

    private SharedPreferences getPref(){
        // All methods here share this private-mode preferences file.
        return App.GetActivity().getSharedPreferences("puzzdex_pref", App.GetActivity().MODE_PRIVATE);
    }
}
