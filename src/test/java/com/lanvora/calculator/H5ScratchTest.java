package com.lanvora.calculator;
import android.animation.ValueAnimator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;
@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
  @Test public void t() {
    Robolectric.buildActivity(android.app.Activity.class).setup();
    System.out.println("UPD scale " + ValueAnimator.getDurationScale());
    run();
    Robolectric.buildActivity(Bmi.class).setup();
    System.out.println("UPD scale " + ValueAnimator.getDurationScale());
    run();
  }
  void run() {
    ValueAnimator a = ValueAnimator.ofFloat(0, 100);
    a.setDuration(800);
    a.addUpdateListener(v -> System.out.println("UPD " + android.os.SystemClock.uptimeMillis() + " " + v.getAnimatedValue()));
    a.start();
    for (int i = 0; i < 3; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    a.end();
  }
}
