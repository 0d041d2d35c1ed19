package jp.garbevo.skit;

/**
 * An animation driven by a timer: started once, then stepped until updateScene reports its end.
 */
public interface AnimationData {

    void startAnimation();

    /**
     * Steps the animation by one frame.
     *
     * @return false once the last frame has been shown
     */
    boolean updateScene();
}
