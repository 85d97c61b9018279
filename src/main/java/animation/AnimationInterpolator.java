package animation;

import android.animation.TimeInterpolator;

/**
 * Eases out: the bars of the graphs grow fast at first and slow down as they reach their height.
 */
public class AnimationInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
