/*
 * Shows a series of Object2D slides one at a time, with only the current slide active, and
 * advances on a tap when touch is enabled. Moving past the last slide runs the optional finish
 * callback and, if a return path was given, switches the app to that state. Subclasses register
 * their slides with setSlide(Object2D...), which InitializeObject relies on when it shows slide 0.
 */
package jp.brilavia.opengl;

import jp.brilavia.core.Action;
import jp.brilavia.core.ArrayUtil;
import jp.brilavia.opengl.object.Object2D;

public abstract class SlideShow extends Scene {
    private Object2D[] slides;
    /**
     * Counts Update calls since the current slide was shown; setSlide resets it to 0.
     */
    protected int frame;
    protected int curSlide = 0;
    private final PagePath retPath;
    private Action.A0 onFinish;
    private boolean touch = true;

    public SlideShow(String name, State state, PagePath retPath, boolean touch) {
        super(name, state);
        this.retPath = retPath;
        this.touch = touch;
    }

    public SlideShow(String name, State state, PagePath retPath) {
        super(name, state);
        // Leaves touch at its default of true, so taps advance the slides.
        this.retPath = retPath;
    }

    @Override
    public void Update() {
        super.Update();
        frame++;

        if (touch) {
            UserOperations userOperations = App.GetActivity().getUserOperations();

            if (userOperations.isTapTrigger()) {
                // The tap is cleared before advancing so one tap moves only one slide.
                userOperations.resetTapTrigger();
                nextSlide();
            }
        }
    }

    @Override
    public void InitializeObject() {
        super.InitializeObject();
        // Slide 0 is shown only once layout initialization has completed; slides must already be
        // set.
        if (IsInitialized()) {
            setSlide(0);
        }
    }

    protected void nextSlide() {
        setSlide(curSlide + 1);
    }

    protected void setSlide(int slideNumber) {
        assert slides != null;
        curSlide = slideNumber;
        frame = 0;
        // Clears a pending tap so the tap that triggered this change does not also advance the
        // next slide.
        App.GetActivity().getUserOperations().resetTapTrigger();

        // Example: with 3 slides, setSlide(3) ends the show instead of activating a slide.
        if (curSlide >= slides.length) {
            OnFinish();
            if (retPath != null) {
                App.SetState(retPath);
            }
        } else {
            // All slides are deactivated first, so exactly the current one is visible.
            for (int i = 0; i < slides.length; ++i) {
                assert slides[i] != null;
                slides[i].SetActive(false);
            }
            slides[curSlide].SetActive(true);
        }

    }

    protected void setSlide(Object2D... slides) {
        assert slides != null;
        assert (new ArrayUtil<Object2D>(slides).All(new Action.F1<Boolean, Object2D>() {

            @Override
            public Boolean Exec(Object2D obj) {
                return obj != null;
            }
        }));

        this.slides = slides;
        setSlide(0);
    }

    protected int getLastSlide() {
        // Index of the final slide, e.g. 2 when there are 3 slides.
        return slides.length - 1;
    }

    public void setOnFinish(Action.A0 onFinish) {
        this.onFinish = onFinish;
    }

    public void OnFinish() {
        if (onFinish != null) {
            onFinish.Exec();
        }
    }
}
