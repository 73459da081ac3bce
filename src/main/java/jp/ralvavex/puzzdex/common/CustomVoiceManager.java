package jp.ralvavex.puzzdex.common;

import android.content.SharedPreferences;

import jp.brilavia.android.SoundManager;
import jp.brilavia.core.Action;
import jp.brilavia.opengl.App;

/**
 * Custom voices: for each scene, the voice file chosen to play instead of the system voice. The
 * choice is stored as a string under "CV_" + scene name in "puzzdex_pref": "default" (play the
 * system voice, also when nothing is stored) or a voice file name.
 */
public class CustomVoiceManager {
    static CustomVoiceManager instance = null;
    public static CustomVoiceManager getInstance() {
        if (instance == null) {
            instance = new CustomVoiceManager();
        }
        return instance;
    }

    /**
     * MAX is the number of scenes.
     */
    public enum CUSTOM_VOICE_SCENE {
        QuestStart,
        Boss,
        QuestResult,
        Skill,
        MAX
    }

    /**
     * The file is fetched from the server (or the cache) as sound2/android/<file>.wav.
     */
    public void playCustomVoice(final String file, final boolean stopFlag) {
        SoundManager.getInstance().loadSoundWithServer(getSoundName(file), new Action.A1<byte[]>() {
            @Override
            public void Exec(byte[] bytes) {
                SoundManager.getInstance().playVoice(bytes, stopFlag);
            }
        });
    }

    /**
     * @return "default" or the voice file chosen for the scene
     */
    public String getCustomVoiceScene(int scene) {
        return getPref().getString(getKey(scene), "default");
    }

    public boolean checkSetCustomVoice(String file, int scene) {
        return file.equals(getCustomVoiceScene(scene));
    }

    /**
     * Chooses the file for the scene, or goes back to "default" if it was already chosen.
     */
    public void switchCustomVoice(String file, int scene) {
        getPref().edit().putString(getKey(scene), checkSetCustomVoice(file, scene) ? "default" : file).commit();
    }

    /**
     * Fetches the file into the cache, then runs act.
     */
    public void soundFileCheckAndDownload(String file, final Action.A0 act) {
        SoundManager.getInstance().loadSoundWithServer(getSoundName(file), new Action.A1<byte[]>() {
            @Override
            public void Exec(byte[] bytes) {
                act.Exec();
            }
        });
    }

    /**
     * Every scene that uses the file goes back to "default".
     */
    public void setCustomVoiceSelectVoiceAllDefault(String file) {
        for (int i = 0; i < CUSTOM_VOICE_SCENE.MAX.ordinal(); i++) {
            if (checkSetCustomVoice(file, i)) {
                getPref().edit().putString(getKey(i), "default").commit();
            }
        }
    }

    public void customVoiceAllDefault() {
        for (int i = 0; i < CUSTOM_VOICE_SCENE.MAX.ordinal(); i++) {
            getPref().edit().putString(getKey(i), "default").commit();
        }
    }

    public void customVoiceAllDelete() {
        for (int i = 0; i < CUSTOM_VOICE_SCENE.MAX.ordinal(); i++) {
            getPref().edit().remove(getKey(i)).commit();
        }
    }

    private String getKey(int scene) {
        return "CV_" + CUSTOM_VOICE_SCENE.values()[scene].name();
    }

    private String getSoundName(String file) {
        // Slashes are replaced with '*' so that the path forms a single cache name.
        return ("sound2/android/" + file + ".wav").replace("/", "*");
    }

    private SharedPreferences getPref() {
        return App.GetActivity().getSharedPreferences("puzzdex_pref", App.GetActivity().MODE_PRIVATE);
    }
}
