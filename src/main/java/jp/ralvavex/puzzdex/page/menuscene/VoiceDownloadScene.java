/*
 * Downloads every voice file in one batch and shows its progress. "sp:voice_dl" opens the progress
 * dialog and creates a new listener. It then queues a GameApi task that reads the "voiceDlOption"
 * information file into a list and passes it to CacheManager.cacheAllVoices with that listener.
 * The wrapped ObjectFactory builds a Meter and a wandering Chara for the "progress_voice" page and
 * passes every other layout to the parent factory. The listener moves the meter and number
 * displays and closes the dialogs when the download finishes or is aborted.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ralvavex.puzzdex.InitJson;
import jp.ralvavex.puzzdex.common.Chara;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.common.Meter;
import jp.ralvavex.puzzdex.common.Wander;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.CacheManager;
import jp.brilavia.android.Log;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.ProgressListener;
import jp.brilavia.opengl.ActionFactory;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.LayoutManager;
import jp.brilavia.opengl.MutableVector2;
import jp.brilavia.opengl.ObjectFactory;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.State;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.GuiDialog;
import jp.brilavia.opengl.object.Object2D;

public class VoiceDownloadScene extends Scene {
    /**
     * A new listener is created each time a download starts; the queued task reads this field when
     * it runs, including in its error paths.
     */
    private VoiceCacheProgressListener voiceCacheProgressListener;

    public VoiceDownloadScene(String pageName, State parent) {
        super(pageName, parent);
    }

    @Override
    public ObjectFactory getObjectFactory() {
        // Both actions are registered on the parent's ActionFactory, and the returned wrapper is
        // built on that same factory, so both factories resolve them.
        final ObjectFactory parent = super.getObjectFactory();
        ActionFactory af = parent.getActionFactory();

        // ボイス一括ダウンロード開始
        af.registerAction("sp:voice_dl", new GuiAction() {
            public Boolean Exec(Object2D obj, Vector2 pos) {
                GuiDialog.ShowDialog("progress_voice");
                voiceCacheProgressListener = new VoiceCacheProgressListener();

                GameApi.Offer(new GameApi.Task() {
                    @Override
                    public void Exec(final GameApi api) throws ApiException {
                        InitJson initJson = InitJson.GetInstance();
                        try {
                            // 音声キャッシュのオプションサウンド情報を先読み
                            File filecache = api.GetInformation("voiceDlOption", initJson.GetMaxVersion());

                            BufferedReader br = new BufferedReader(new FileReader(filecache.getPath()));
                            List<String> dlList = new ArrayList<String>();
                            try {
                                br.ready();

                                String line;
                                // Each line, blank ones included, becomes one list entry in file
                                // order: a file holding "a\nb\n" yields ["a", "b"].
                                while ((line = br.readLine()) != null) {
                                    dlList.add(line);
                                }
                            } finally {
                                // The reader is closed in finally, so it is released even when
                                // readLine throws.
                                br.close();
                            }

                            // ダウンロード開始
                            CacheManager.getInstance().cacheAllVoices(dlList, voiceCacheProgressListener);
                        } catch (FileNotFoundException e) {
                            // FileNotFoundException is a subclass of IOException, and both
                            // handlers log and abort the listener in the same way; an ApiException
                            // leaves Exec uncaught.
                            Log.e("読み込みエラー", e);
                            voiceCacheProgressListener.aborted();
                        } catch (IOException e) {
                            Log.e("読み込みエラー", e);
                            voiceCacheProgressListener.aborted();
                        }

                    }
                });

                return null;
            }
        });

        // 確認ダイアログを閉じる
        af.registerAction("sp:confirmCancel", new GuiAction() {
            @Override
            public Boolean Exec(Object2D obj, Vector2 pos) {
                GuiDialog.CloseDialog("voice_dl_confirm");
                return true;
            }
        });

        return new ObjectFactory(af) {
            public Object2D Create(LayoutManager.Layout layout) {
                // The wrapper's context is copied to the parent so that layouts passed to
                // parent.Create use it too.
                parent.context = context;

                final String layoutName = layout.getLayoutName();

                if(layout.getPageName().equals("progress_voice")) {
                    if(layoutName.equals("bar")) {
                        return new Meter(layout, null, 1f);
                    } else if(layoutName.equals("chara")) {
                        try {
                            // A missing Chara resource makes Create return null, so the progress
                            // dialog has no character.
                            final Chara chara = new Chara(layout);

                            // ランダム移動方法設定
                            chara.setMotion(Chara.Motion.Walk, null);
                            // The Wander animation starts only after the character's entry
                            // animation finishes, so the two animations never run together.
                            chara.getInAnimation().setOnFinish(new Action.A0(){
                                @Override
                                public void Exec() {
                                    chara.SetAnimation(new Wander(chara, new MutableVector2(1, 0), Arrays.<Object2D>asList(), new MutableVector2(50f, 445f), new MutableVector2(590f, 563f)));
                                }
                            });

                            return chara;
                        } catch(FileNotFoundException e) {
                            return null;
                        }
                    }
                }

                return parent.Create(layout);
            }
        };

    }

    /**
     * total starts at 1 and cur at 0, so before setTotal runs the displays show 0 of 1.
     */
    private static class VoiceCacheProgressListener implements ProgressListener {
        private int total = 1;
        private int cur = 0;
        private volatile boolean abortFlag = false;

        @Override
        public void setTotal(int total) {
            // The meter's maximum is set before the redraw so that the new value is scaled against
            // the new total.
            this.total = total;
            Meter.SetMax("bar", total);
            updateProgress();
        }

        @Override
        public void setProgress(int progress) {
            this.cur = progress;
            updateProgress();
        }

        @Override
        public boolean isAbortFlag() {
            return abortFlag;
        }

        @Override
        public void aborted() {
            // The OK button of the abort notice also closes "voice_dl_confirm", which removes both
            // dialogs.
            GuiDialog.CloseDialog("progress_voice");

            CommonDialog.ShowDialog("中断", "ボイスの一括ダウンロードを中断しました。", new Action.A0() {
                @Override
                public void Exec() {
                    GuiDialog.CloseDialog("voice_dl_confirm");
                }
            });
        }

        @Override
        public void done() {
            // cur is forced to total so the bar ends full; with total 120 and a last progress of
            // 118, the display reads 120/120.
            cur = total;
            updateProgress();

            GuiDialog.CloseDialog("progress_voice");

            CommonDialog.ShowDialog("完了", "ボイスの一括ダウンロードを完了しました。", new Action.A0() {
                @Override
                public void Exec() {
                    GuiDialog.CloseDialog("voice_dl_confirm");
                }
            });
        }

        /**
         * Pushes cur and total by name to the "bar" meter and the "num_val" and "num_max" number
         * objects.
         */
        private void updateProgress() {
            Meter.SetValue("bar", cur);
            jp.brilavia.opengl.object.Number.SetNum("num_val", cur);
            jp.brilavia.opengl.object.Number.SetNum("num_max", total);
        }

        /**
         * abortFlag is volatile, so a write here is visible to whichever thread polls isAbortFlag.
         */
        public void aborting() {
            abortFlag = true;
        }

    }

}
