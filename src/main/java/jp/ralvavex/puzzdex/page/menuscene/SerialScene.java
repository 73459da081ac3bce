/*
 * Runs the serial-code entry screen, which uses the activity's EditText overlay instead of a GL
 * widget. Touching "btn_input" reads the typed text and hides the field. It then sends the code to
 * GameApi on the game thread. Each outcome opens a dialog from the update thread, and closing that
 * dialog shows the field again. InitializeObject sets up the field for digits and shows it, and
 * DeleteObject clears and hides it before the base teardown runs.
 */
package jp.ralvavex.puzzdex.page.menuscene;

import android.text.InputType;
import android.widget.EditText;

import jp.ralvavex.puzzdex.MainActivity;
import jp.ralvavex.puzzdex.common.CommonDialog;
import jp.ralvavex.puzzdex.lib.GameApi;
import jp.ralvavex.puzzdex.page.Menu;
import jp.brilavia.core.Action;
import jp.brilavia.core.ApiException;
import jp.brilavia.core.GameException;
import jp.brilavia.opengl.App;
import jp.brilavia.opengl.GuiAction;
import jp.brilavia.opengl.Scene;
import jp.brilavia.opengl.UIManager;
import jp.brilavia.opengl.Vector2;
import jp.brilavia.opengl.object.IButton;
import jp.brilavia.opengl.object.Object2D;

public class SerialScene extends Scene {

    /**
     * The Menu page is passed up as the parent state of this scene.
     */
    public SerialScene(String name, Menu page)
    {
        super(name, page);
    }

    @Override
    protected void CreateObject()
    {
        super.CreateObject();

        // イベントリスナー設定
        IButton input = (IButton)getStoredObject("btn_input");
        // If the layout has no "btn_input" object, no listener is attached and the scene has no
        // way to submit a code.
        if (input != null)
        {
            input.SetOnTouch(new GuiAction()
            {
                public Boolean Exec(final Object2D obj, final Vector2 pos)
                {
                    enterCode();
                    return true;
                }
            });
        }
    }

    /**
     * Codes shorter than five characters return silently with no dialog and no loading state:
     * "1234" does nothing, while "12345" goes on to the request.
     */
    protected void enterCode() {
        final MainActivity ma = (MainActivity) App.GetActivity();
        final EditText editText = ma.GetEditText();
        final String code = editText.getText().toString();

        if(code == null || code.length() < 5){
            return;
        }

        //ロード状態に入る
        setLoaded(false);
        // The field stays hidden during the request and is shown again only by the OK callback of
        // one of the three result dialogs below.
        ShowEditText(false);

        // 通信スレッドへの仕事の押し付け
        App.gameThread.Offer(new Runnable(){
            public void run(){
                try {
                    final GameApi api = GameApi.GetInstance();

                    api.SerialEnterCode(code);

                    //ダイアログ表示
                    App.updateThread.Offer(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog.ShowDialog("シリアルコード入力",
                                    "シリアルコードを入力しました。\nプレゼントはプレゼントボックス\nに届いています", new Action.A0() {
                                @Override
                                public void Exec() {
                                    ShowEditText(true);
                                }
                            });
                        }
                    });
                } catch (final ApiException e) {
                    App.updateThread.Offer(new Runnable() {
                        @Override
                        public void run() {
                            String msg = e.getMessage();
                            CommonDialog.ShowDialog("確認", msg, new Action.A0() {
                                @Override
                                public void Exec() {
                                    ShowEditText(true);
                                }
                            });
                        }
                    });
                } catch (final GameException e) {
                    App.updateThread.Offer(new Runnable() {
                        @Override
                        public void run() {
                            String msg = e.getMessage();
                            // Only the exact messages "InvalidCode" and "OtherReceived" are
                            // replaced with user-facing text; any other GameException message is
                            // shown raw.
                            if(msg.equals("InvalidCode")) {
                                msg = "シリアルコードが正しくありません。\n再度確認して入力してください";
                            }
                            if(msg.equals("OtherReceived")) {
                                msg = "既に受け取り済みです。\nシリアルコードは、イベントごとに1回ずつです";
                            }

                            CommonDialog.ShowDialog("確認", msg, new Action.A0() {
                                @Override
                                public void Exec() {
                                    ShowEditText(true);
                                }
                            });
                        }
                    });
                } finally {
                    //ロード状態を終わる
                    setLoaded(true);
                }
            }
        });
    }

    /**
     * Callers run on the game and update threads, so the visibility change is queued through
     * UIManager rather than applied to the widget directly.
     */
    private void ShowEditText(final boolean visible) {
        UIManager.Queue(new Runnable() {
            @Override
            public void run() {
                ((MainActivity)App.GetActivity()).ShowEditText(visible);
            }
        });
    }

    /**
     * The composing text is cleared and input is limited to the number class before the field is
     * shown, so the keyboard opens in numeric mode.
     */
    public void InitializeObject() {
        super.InitializeObject();

        // キーボード表示
        UIManager.Queue(new Runnable() {
            public void run() {
                MainActivity ma = (MainActivity) App.GetActivity();
                ma.GetEditText().clearComposingText();
                ma.GetEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                ma.ShowEditText(true);
            }
        });
    }

    /**
     * Base teardown is deferred: the UIManager job first empties and hides the field, then posts
     * super.DeleteObject back to the update thread. A later visit therefore starts with an empty
     * field.
     */
    public void DeleteObject() {
        // キーボード非表示
        UIManager.Queue(new Runnable() {
            public void run() {
                MainActivity ma = (MainActivity) App.GetActivity();
                ma.GetEditText().setText("");
                ma.ShowEditText(false);
                App.updateThread.Offer(new Runnable() {
                    @Override
                    public void run() {
                        SerialScene.super.DeleteObject();
                    }
                });
            }
        });
    }

    @Override
    public int getBGM()
    {
        return jp.ralvavex.puzzdex.R.raw.bgm01_maintheme;
    }
}
