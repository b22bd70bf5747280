/*
 * Drives MainActivity's guide screens under Robolectric. The tests cover drawer navigation to each
 * guide fragment, a blood pressure reading shown as text on the measure screen, the breathing rate
 * kept between 4 and 6 in PrefManager, and the timing of the breathing progress bar. Each test
 * switches content through open, which runs the pending main-looper work. Time-based checks move
 * the clock through idle in 10 ms steps.
 */
package com.garnolia.healthcare.fragments.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnolia.healthcare.MainActivity;
import com.garnolia.healthcare.R;
import com.garnolia.healthcare.SettingsData;
import com.garnolia.healthcare.utils.PrefManager;
import com.garnolia.healthcare.views.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {
    private MainActivity main;

    @Before
    public void setUp() {
        SettingsData.open(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The argument can be a drawer item id or a layout id; both reach setMenuRes.
     */
    private void open(int menu) {
        main.setMenuRes(menu);
        idle(0);
    }

    private Object shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.h2_content);
    }

    @Test
    public void guideMenuOpensEachGuideScreen() {
        int[] rows = {R.id.guide_help, R.id.guide_bp_guide, R.id.guide_question, R.id.guide_bp_measure,
                R.id.guide_respiration, R.id.guide_respir_setting};
        Class<?>[] screens = {GuideHelpFragment.class, GuideBpChartFragment.class, GuideQuestionFragment.class,
                GuideBpMeasureFragment.class, GuideRespirationMeasureFragment.class, GuideRespiratSettingFragment.class};
        // The guide menu is opened again on each pass, because tapping a row replaces it with the
        // chosen screen.
        for (int i = 0; i < rows.length; i++) {
            open(R.id.drawer_guide);
            assertTrue(shown() instanceof GuideFragment);
            main.findViewById(rows[i]).performClick();
            idle(0);
            assertEquals(screens[i], shown().getClass());
        }
    }

    @Test
    public void liveBpReadingShowsOnMeasureScreen() {
        open(R.id.drawer_guide);
        main.findViewById(R.id.guide_bp_measure).performClick();
        idle(0);
        // As the BLE path delivers a reading: message 0 to MainActivity's handler.
        main.bpMeasure(3, 184, 0);
        // The reading reaches the screen only once the looper runs the posted message.
        idle(0);
        assertEquals("State 3\n184 mmHg\nError flag 0", ((TextView) main.findViewById(R.id.guide_bp_result)).getText().toString());
    }

    @Test
    public void breathingRateIsStoredWithinFourToSix() {
        // Setting 6 first makes the picker show 6, which the next assert checks.
        PrefManager.setRespiration(6);
        open(R.layout.respir_setting);
        NumberPicker picker = (NumberPicker) main.findViewById(R.id.respir_picker);
        assertEquals(6, picker.getValue());
        // 7 is above the range, so the value stored is 6. Later, 3 is below the range, so the
        // value stored is 4.
        picker.setValue(7);
        main.findViewById(R.id.two_buttons_done).performClick();
        idle(0);
        assertEquals(6, PrefManager.getRespiration());

        open(R.layout.respir_setting);
        picker = (NumberPicker) main.findViewById(R.id.respir_picker);
        picker.setValue(3);
        main.findViewById(R.id.two_buttons_done).performClick();
        idle(0);
        assertEquals(4, PrefManager.getRespiration());
    }

    @Test
    public void breathingBarFillsAndEmptiesAtTheStoredRateAfterTheCountdown() {
        PrefManager.setRespiration(6);
        open(R.layout.base_virtical_progress);
        // Frames follow the clock instead of advancing it.
        ShadowChoreographer.setPaused(true);
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.status_progress);
        // Waits 5.5 s before pressing next, then another 5.5 s for the countdown, after which the
        // bar is still empty.
        idle(5500);
        main.findViewById(R.id.btn_next).performClick();
        idle(5500);
        assertEquals(0, bar.getProgress());
        // 6 breaths a minute: 5 s to fill, 5 s to empty (a frame or two of slack).
        idle(2500);
        assertEquals(50, bar.getProgress(), 2);
        idle(3500);
        assertEquals(80, bar.getProgress(), 2);
    }

    private static void idle(int millis) {
        // In steps, so frames come as the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        // For 5500 ms this makes 550 steps of 10 ms. idle(0) only runs the tasks already due.
        for (int t = 0; t < millis; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
