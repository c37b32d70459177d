package net.evneza.instapoker.view;

import net.evneza.instapoker.DataSources.SettingsDataSource;

public abstract class CanvasAnimation {
    public CanvasAnimation(float duration_, CanvasAnimation next_) {
        // The fast-animation setting halves every duration, including zero.
        duration = SettingsDataSource.getFastAnimation() ? duration_ * 0.5f : duration_;
        next = next_;
        // A zero duration starts complete, and duration is set to 1 so doAnimation never divides
        // by zero.
        if (duration == 0.0f) {
            progress = 1.0f;
            duration = 1.0f;
        } else {
            progress = 0.0f;
        }
    }

    float duration;
    float progress;
    CanvasAnimation next;

    //Do animation action
    //@return
    // true  - animation logic complete
    // false - animation logic not complete
    public abstract boolean animationFunction();

    //@param      deltaTime - delta time since last time called (seconds)
    //@return     true - animation logic complete, false otherwise
    public boolean doAnimation(float deltaTime) {
        progress = Math.min(progress+(deltaTime/duration), 1.0f);
        // An animation is complete only when its own logic reports done and progress has reached
        // 1.
        return animationFunction() && progress == 1.0f;
    };
}
