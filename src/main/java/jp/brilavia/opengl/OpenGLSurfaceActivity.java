/*
 * Abstract base Activity that hosts one GLSurfaceView drawn by a GLRenderer. It forwards its
 * lifecycle to the static App hub, input events to UserOperations and Google game sign-in to
 * GoogleGameHelper. A subclass must call InitGLES20 before onResume, because the view is created
 * only there and onResume, onPause and the GL queue use it without a null check. The nested
 * WindowMetrics keeps a uniform scale and a centred viewport that map the fixed design size
 * Const.SCREEN_SIZE onto the view, and converts between GL coordinates and device pixels. Work
 * meant for the GL thread goes through QueueGLEvent, which carries the caller's stack context and
 * can block the caller until the work is done.
 */
package jp.brilavia.opengl;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.CountDownLatch;

import jp.ralvavex.puzzdex.lib.GameApi;
import jp.brilavia.android.GoogleGameHelper;
import jp.brilavia.android.Log;
import jp.brilavia.opengl.object.Object2D;

/**
 * GLSurfaceViewを使うAcitivity
 */
public abstract class OpenGLSurfaceActivity extends Activity {
    /**
     * Activityで、OpenGLの表示を行うview
     */
    private GLSurfaceView glSurfaceView;

    /**
     * Activityで、OpenGLの表示を行うviewのrenderer
     */
    private GLRenderer renderer;

    /**
     * 画面解像度とアスペクト比の計算
     */
    private WindowMetrics windowMetrics;

    /**
     * Receives every key and touch event through onKeyDown and onTouchEvent; it is created in
     * onCreate and exposed so scenes can reset its scroll and fling triggers.
     */
    private UserOperations userOperations;

    /**
     * Created in onCreate; its onStart, onStop and onActivityResult are driven from the matching
     * Activity callbacks.
     */
    private GoogleGameHelper gameHelper;

    /**
     * ViewportとTextureの解像度を元にしたサイズ計算を管理するClass
     */
    public static class WindowMetrics {
        private final WindowManager windowManager;
        private final DisplayMetrics displayMetrics;
        /**
         * Width and height of the GL view in pixels; they stay zero until the view has been laid
         * out.
         */
        private final Point viewSize = new Point();
        /**
         * Display size from GetSize; UpdateViewSize replaces it with a new Point each time, so a
         * caller holding an older Point keeps stale values.
         */
        private Point dispSize = new Point();
        /**
         * Uniform scale from design units to pixels; both components are equal after
         * UpdateViewSize, and it is null until that method first runs.
         */
        private MutableVector2 rate;
        private float aspectRatio;
        /**
         * Pixel area where the design screen is drawn: p0 is the centring offset and p1 is that
         * offset plus the scaled design size.
         */
        private Rectangle viewport;

        public WindowMetrics(WindowManager windowManager) {
            this.windowManager = windowManager;
            this.displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        /**
         * Display.getSize exists only from API 13, so older devices fall back to the separate
         * width and height getters.
         */
        private static  Point GetSize(Display display) {
            Point ret = new Point();
            if (Build.VERSION.SDK_INT >= 13) {
                display.getSize(ret);
            } else {
                ret.x = display.getWidth();
                ret.y = display.getHeight();
            }
            return ret;
        }

        /**
         * Fits the design size into the view without distortion. For a 1200x1920 view and a
         * 600x800 design size the per-axis rates are 2 and 2.4, and the smaller one, 2, is used
         * for both axes. The drawn area is then 1200x1600 with an offset of (0, 160), so the
         * picture gets 160-pixel bars above and below.
         */
        private void UpdateViewSize(View openGLSurfaceView) {
            // 幅と高さを取得
            viewSize.x = openGLSurfaceView.getWidth();
            viewSize.y = openGLSurfaceView.getHeight();

            Display display = windowManager.getDefaultDisplay();
            dispSize = GetSize(display);

            // アプリの表示領域
            rate = new MutableVector2(viewSize);
            rate.Divide(Const.SCREEN_SIZE);

            // アスペクト比を固定にする為に最小値に変換する
            final float minRate = Math.min(rate.x, rate.y);
            // The smaller rate keeps the whole design area inside the view; the larger one would
            // crop one axis.
            rate.Set(minRate, minRate);

            // With both components equal this is 1 for any nonzero finite rate; a 0x0 view gives
            // 0/0, which is NaN.
            aspectRatio = rate.x / rate.y;

            Log.d("UpdateViewSize", "minrate:" + rate);
            final MutableVector2 drawSize = new MutableVector2(Const.SCREEN_SIZE);
            drawSize.Multiply(rate);
            final MutableVector2 offset = new MutableVector2(viewSize);
            offset.Subtract(drawSize);
            offset.Divide(2f);

            viewport = new Rectangle(offset, drawSize);
            Log.d("UpdateViewSize", "offset:" + offset.x + ":" + offset.y);
        }

        public Point GetDispSize() {
            return dispSize;
        }

        /**
         * GL座標をandroidのSurfaceView座標に変換する
         *
         * @param x
         * @param y
         * @return
         */
        public Vector2 GLPos2DevicePixcel(float x, float y) {
            // 倍率で拡縮して、オフセットをください
            return new MutableVector2(x, y).Multiply(rate).Add(viewport.p0);
        }

        /**
         * Sizes are only scaled, with no offset added, because a width or height does not depend
         * on where the viewport starts; 100x50 at rate 2 becomes 200x100.
         */
        public Vector2 GLSize2DevicePixcel(float w, float h) {
            return new MutableVector2(w, h).Multiply(rate);
        }

        /**
         * Inverse of GLPos2DevicePixcel: with offset (0,160) and rate 2, pixel (200,260) maps back
         * to GL (100,50). The y axis keeps the same direction as the pixel coordinates.
         */
        public Vector2 DevicePixcel2GLPos(float x, float y) {
            // オフセットを差し引いて、倍率でわってくれ
            return new MutableVector2(x, y).Subtract(viewport.p0).Divide(rate);
        }

        /**
         * Converts a pixel delta such as a drag distance, not a position: no offset is removed and
         * the sign of y is flipped, so a 20-pixel downward move at rate 2 becomes (0, -10).
         */
        public Vector2 DeviceVector2GLVector(float w, float h) {
            return new MutableVector2(w, -h).Divide(rate);
        }

        /**
         * Returns the stored vector itself, not a copy, and null before the first UpdateViewSize.
         */
        public Vector2 Rate() {
            return rate;
        }

        /**
         * densityDpi is read once in the constructor, so this value does not follow later display
         * changes.
         */
        public float GetDensityDpi() {
            return displayMetrics.densityDpi;
        }

        public Rectangle getViewPort() {
            return viewport;
        }
    }

    /**
     * URIをブラウザ等で開く
     * @param uri
     */
    public void SendIntentViewUri(String uri) {
        // Hands the string to the system without the scheme check that OpenWeb applies;
        // startActivity throws ActivityNotFoundException when no app handles the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);

    }

    /**
     * テキストを他のアプリに渡す
     *
     * @param extraText
     */
    public void SendIntentPlainText(String extraText) {
        // ACTION_SEND with the text/plain type lets the user choose any app that accepts shared
        // text; the text itself travels in EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * WindowMetricsを取得します。
     * @return
     */
    public WindowMetrics getWindowMetrics() {
        return windowMetrics;
    }
    public UserOperations getUserOperations() {
        return userOperations;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The metrics and the input handler are built before any GL view exists; InitGLES20 later
        // relies on windowMetrics already being set.
        windowMetrics = new WindowMetrics(this.getWindowManager());

        //入力系のコールバックを行うクラス
        userOperations = new UserOperations(this);

        gameHelper = new GoogleGameHelper(this, 1);
        gameHelper.setMaxAutoSignInAttempts(0); // 自動サインインしない
        // Sign-in results go to whichever App state is current when the callback fires, and only
        // if that state implements the listener; otherwise the result is dropped.
        gameHelper.setListener(new GoogleGameHelper.GameHelperListener() {

            @Override
            public void onSignInFailed() {
                State state = App.GetState();
                if (state != null && state instanceof GoogleGameHelper.GameHelperListener) {
                    ((GoogleGameHelper.GameHelperListener)state).onSignInFailed();
                }
            }

            @Override
            public void onSignInSucceeded() {
                State state = App.GetState();
                if (state != null && state instanceof GoogleGameHelper.GameHelperListener) {
                    ((GoogleGameHelper.GameHelperListener)state).onSignInSucceeded();
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        App.Start();
        // The REASON extra exists only if the launching intent set it; otherwise null is logged.
        String REASON = getIntent().getStringExtra("REASON");
        GameApi.ActionLog("Trace", "onStart", REASON);

        gameHelper.onStart(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        App.Restart();

        // アプリが死んだかもしれないので、GLの再初期化を要求する
        State state = App.GetState();
        if (state != null) {
            state.requireGLInitialize();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // glSurfaceView is assigned only in InitGLES20, so a subclass must have called that method
        // by this point.
        glSurfaceView.onResume();

        App.Resume(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // GLコンテキストが維持できる場合、リソースが開放されないので強制開放
        QueueGLEvent(new Runnable() {
            @Override
            public void run() {
                GetRenderer().ReleaseResources();
                assert GLRenderer.CheckGLError();
            }
        });

        // The release runnable is queued before the view is paused, so it is already waiting in
        // the GL thread's queue ahead of the pause.
        glSurfaceView.onPause();

        App.Pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        // App.Stop and the trace log run before super.onStop, and the sign-in helper is stopped
        // last.
        App.Stop();
        GameApi.ActionLog("Trace", "onStop", "");

        super.onStop();

        gameHelper.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // UI teardown runs first; GL resources are released later on the GL thread through the
        // queue, and this method does not wait for that to finish.
        UIManager.OnDestory();
        QueueGLEvent(new Runnable() {
            @Override
            public void run() {
                GetRenderer().ReleaseResources();
                assert GLRenderer.CheckGLError();
            }
        });

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is left entirely to UserOperations, whose return value reports whether the
        // event was consumed.
        return userOperations.onKeyDown(keyCode, event);
    }

    /**
     * Dragイベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return userOperations.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // By the time the window gains focus the view has its final size, so the metrics first
        // computed in InitGLES20 before layout are corrected here. This runs on every focus
        // change, including loss of focus.
        windowMetrics.UpdateViewSize(glSurfaceView);
    }
    /**
     * {@inheritDoc}
     */
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Results are passed to the sign-in helper so it can complete a sign-in flow started from
        // this Activity.
        gameHelper.onActivityResult(requestCode, responseCode, intent);
    }

    protected void InitGLES20() {
        //GLES2.0を利用する // Request an OpenGL ES 2.0 compatible context.
        glSurfaceView = new GLSurfaceView(this);
        {
            // GLSurfaceView requires the client version to be set before setRenderer, so this
            // order must be kept.
            glSurfaceView.setEGLContextClientVersion(2);
            // DEBUG_CHECK_GL_ERROR makes GLSurfaceView check for a GL error after every GL call
            // and throw when one is found, which adds cost to each call.
            glSurfaceView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);

            renderer = new GLRenderer();

            glSurfaceView.setRenderer(renderer);
            setContentView(glSurfaceView);
            // The view has usually not been laid out yet, so the sizes read here may be zero until
            // onWindowFocusChanged recomputes them.
            windowMetrics.UpdateViewSize(glSurfaceView);
        }
    }

    /**
     * glSurfaceViewのRenderモードを設定できます。
     * @param renderMode
     */
    public void setRenderMode(int renderMode) {
        // Before InitGLES20 there is no view, and the call is ignored.
        if (glSurfaceView != null) {
            glSurfaceView.setRenderMode(renderMode);
        }
    }

    /**
     * GLスレッドで呼ばれることが保証される関数群
     *
     */
    public GLRenderer GetRenderer() {
        return renderer;
    }

    /**
     * GLスレッドで、runnableが開放に呼ばれることが約束されています。
     *
     * @param runnable
     */
    public void QueueGLEvent(final Runnable runnable) {
        // Fire-and-forget form with no latch: the caller continues at once, and any exception is
        // only logged on the GL thread.
        QueueGLEvent(runnable, null);
    }

    /**
     * GLスレッドで、runnableが開放に呼ばれることが約束されています。
     * runnableの呼び出しが終わるまで待ちます。
     *
     * @param runnable
     */
    public void QueueGLEventAndWait(final Runnable runnable) {
        // Must be called from the game thread, which is checked only when assertions are enabled.
        // Called from the GL thread itself, it would wait on a latch that only that thread's own
        // queue can count down.
        assert App.CheckGameThread();
        CountDownLatch latch=new CountDownLatch(1);
        QueueGLEvent(runnable, latch);
        try {
            // If this thread is interrupted, the wait ends early and the interruption is
            // swallowed, so the runnable may still be pending when the method returns.
            latch.await();
        } catch (InterruptedException e) {}
    }

    private void QueueGLEvent(final Runnable runnable, final CountDownLatch latch) {
        Log.d("FPS:queueEvent", "queued");

        // The caller's stack context is captured on the calling thread and restored on the GL
        // thread, so an error logged there can show where the work was queued.
        final Throwable context = App.getStackContext();
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                App.setContext(context);
                // Every Throwable, errors included, is caught and logged, so a failing task does
                // not propagate out of the GL thread's event loop.
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // thraed則にしておく
                    Log.e("QueueGLEvent",App.wrapStackContext(e));
                } finally {
                    // Counting down in finally releases a thread waiting in QueueGLEventAndWait
                    // even when the runnable throws.
                    if (latch!=null) {
                        latch.countDown();
                    }
                }
            }
        });
    }

    public void SetScreenOn(boolean bOn) {
        Window window = getWindow();
        if (bOn) {
            // FLAG_KEEP_SCREEN_ON keeps the display awake only while this window is visible;
            // clearing it restores the normal screen timeout.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // glsurfaceviewのテクスチャの書き込み領域を無効にする
    // 呼ぶと、onDrawFrameが呼ばれるようになる
    // このメソッドは、GLスレッド以外から呼ぶことが可能
    public void RequestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public abstract Version GetVersion();



    public void onChangeState() {
    }

    public GoogleGameHelper getGameHelper() {
        return gameHelper;
    }

    public abstract String getLaunchUri();

    public static void sendNotify(Context context, int id, int smallIconId, String ticker, String title, String text, Intent intent) {
        // The notification id is used as the request code so each notification keeps its own
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when an id is reused.
        // Android 12 and later require the mutability flag.
        PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Notification notification = builder
                .setSmallIcon(smallIconId)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .build();
        NotificationManager mManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another; setAutoCancel removes it once it is tapped.
        mManager.notify(id, notification);
    }

    /**
     * Defaults for subclasses to override: no default texture names here, and null for the loading
     * and darkening objects below.
     */
    public String[] getDefaultTextureNames() {
        return new String[]{};
    }

    public jp.brilavia.opengl.object.Object2D createLoading() {
        return null;
    }

    public jp.brilavia.opengl.object.Object2D createDarken() {
        return null;
    }

    public void OpenWeb(String uri) {

        // getPageUrlを使わない場合、 http(s)?://で始まる必要がある
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = getPageUrl(uri);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);

    }
    /**
     * Subclasses can override this to map page names to real URLs; the default only adds the
     * about: prefix.
     */
    protected String getPageUrl(String uri) {
        return "about:" + uri;
    }
}
