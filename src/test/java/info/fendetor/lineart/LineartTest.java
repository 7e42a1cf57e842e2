/*
 * Exercises LineartView inside a launched MainActivity under Robolectric, with no real screen.
 * Each test draws the view onto a Recorder canvas that keeps the background colour and every
 * drawLine call, and then reads the animation's trail of points back from those lines. Touch drags
 * are sent as MotionEvents, and the delay before the next redraw is read from the main looper's
 * schedule. The tests rely on the view drawing each step as four segments through five points, on
 * a redraw every 100 ms by default, and on touch gestures changing that delay.
 */
package info.fendetor.lineart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LineartTest {

    private MainActivity activity;
    private LineartView view;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = (LineartView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Records what the view paints: the background and each line with its colour. */
    private static class Recorder extends Canvas {
        int background;
        final List<float[]> lines = new ArrayList<float[]>();
        final List<Integer> colors = new ArrayList<Integer>();

        @Override
        public void drawColor(int color) {
            background = color;
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[] {startX, startY, stopX, stopY});
            colors.add(paint.getColor());
        }

        int steps() {
            // Each step adds four segments, so four lines make one step.
            return lines.size() / 4;
        }

        // The five points at a step: segment i runs from point i to point i + 1, one line a step.
        float[][] points(int step) {
            float[][] points = new float[5][];
            for (int i = 0; i < 4; i++) {
                float[] line = lines.get(i * steps() + step);
                points[i] = new float[] {line[0], line[1]};
                // On the next pass, the start of segment i + 1 replaces this end point, so only
                // point 4 is taken from an end.
                points[i + 1] = new float[] {line[2], line[3]};
            }
            return points;
        }
    }

    private Recorder draw() {
        Recorder recorder = new Recorder();
        view.draw(recorder);
        return recorder;
    }

    // Runs the pending draw request and returns how far ahead the handler schedules the next one.
    private long nextDrawDelay() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.runToNextTask();
        // The scheduled time minus the current uptime gives the delay the view asked for. Example:
        // a task due at uptime 1100 when uptime is 1000 gives 100.
        return looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    private void move(int action, float x) {
        // Only x changes between events. y stays at 100, and both times are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private void dragAfterPause(float from, float to) throws InterruptedException {
        // Waits just over 500 ms of real time, so the move that follows is outside the window in
        // which a second move is ignored.
        Thread.sleep(510);
        move(MotionEvent.ACTION_MOVE, from);
        move(MotionEvent.ACTION_MOVE, to);
    }

    @Test
    public void launchOpensFullScreenOnLineartView() {
        assertTrue(view instanceof LineartView);
        assertEquals("Lineart", activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));
        assertEquals(R.drawable.ic_launcher, activity.getApplicationInfo().icon);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void eachDrawAdvancesOneStepOnWhiteAndAsksForTheNext() {
        Recorder first = draw();
        assertEquals(Color.WHITE, first.background);
        // The first draw already holds two steps, the starting one and one advanced one.
        assertEquals(2, first.steps());
        float[][] before = first.points(1);
        // Step 1 of the first draw and step 2 of the second draw are the same position in time, so
        // the comparison checks one advance per draw.
        float[][] after = draw().points(2);
        for (int i = 0; i < 5; i++) {
            // Float positions may land a hair past a whole step.
            assertTrue(Math.abs(after[i][0] - before[i][0]) < 10.01 && Math.abs(after[i][1] - before[i][1]) < 10.01);
            assertNotEquals(after[i][0] + "," + after[i][1], before[i][0] + "," + before[i][1]);
        }
        // The two steps of the first draw must use different colours.
        assertNotEquals(first.colors.get(0), first.colors.get(1));
        assertEquals(100, nextDrawDelay());
    }

    @Test
    public void dragLeftSpeedsUpAndDragRightSlowsDown() throws InterruptedException {
        draw();
        dragAfterPause(200, 100);
        // A leftward drag lowers the delay from 100 to 66 ms. The rightward drag below then raises
        // it from 66 to 99.
        assertEquals(66, nextDrawDelay());
        dragAfterPause(100, 300);
        assertEquals(99, nextDrawDelay());
    }

    @Test
    public void pointsStayWithinTheCanvasAndTurnBackAtEdges() {
        float width = view.getWidth(), height = view.getHeight();
        Recorder recorder = draw();
        float[][] previous = recorder.points(recorder.steps() - 1);
        // Each point has four flags, for moving +x, -x, +y and -y. Seeing all four within 300
        // draws shows that each point turns back at the edges.
        boolean[][] seen = new boolean[5][4];
        for (int n = 0; n < 300; n++) {
            recorder = draw();
            float[][] points = recorder.points(recorder.steps() - 1);
            for (int i = 0; i < 5; i++) {
                float x = points[i][0], y = points[i][1];
                assertTrue(x >= 0 && x <= width && y >= 0 && y <= height);
                float dx = x - previous[i][0], dy = y - previous[i][1];
                // A whole step on each axis, unless the step ends on an edge.
                assertTrue(Math.abs(Math.abs(dx) - 10) < 0.01 || x == 0 || x == width);
                assertTrue(Math.abs(Math.abs(dy) - 10) < 0.01 || y == 0 || y == height);
                seen[i][dx > 0 ? 0 : 1] |= dx != 0;
                seen[i][dy > 0 ? 2 : 3] |= dy != 0;
            }
            previous = points;
        }
        for (boolean[] directions : seen) {
            for (boolean d : directions) {
                assertTrue(d);
            }
        }
    }

    @Test
    public void trailKeepsTheLastFiveSteps() {
        float[][] newest = null;
        for (int n = 1; n <= 8; n++) {
            Recorder recorder = draw();
            // The trail grows by one step per draw, from 2 up to at most 5.
            assertEquals(Math.min(n + 1, 5), recorder.steps());
            if (newest != null) {
                // The newest step of the last draw must now be second newest, which shows the
                // oldest step is the one dropped.
                assertEquals(newest[0][0], recorder.points(recorder.steps() - 2)[0][0], 0);
            }
            newest = recorder.points(recorder.steps() - 1);
        }
    }

    @Test
    public void delayStaysBetween10MillisAnd10Seconds() {
        draw();
        for (int i = 0; i < 10; i++) {
            // Ten speed-ups bring the delay down to its 10 ms floor.
            view.upSpeed();
        }
        assertEquals(10, nextDrawDelay());
        for (int i = 0; i < 20; i++) {
            // Twenty slow-downs bring it up to its 10 s ceiling.
            view.downSpeed();
        }
        assertEquals(10000, nextDrawDelay());
    }

    @Test
    public void secondMoveWithin500MillisChangesNothing() throws InterruptedException {
        draw();
        dragAfterPause(200, 100);
        Thread.sleep(100);
        move(MotionEvent.ACTION_MOVE, 50);
        // The move 100 ms after a counted one is ignored, so the delay stays at 66.
        assertEquals(66, nextDrawDelay());
    }

    @Test
    public void firstMoveAfterLiftingChangesNothing() throws InterruptedException {
        draw();
        Thread.sleep(510);
        move(MotionEvent.ACTION_MOVE, 200);
        move(MotionEvent.ACTION_UP, 200);
        // After the finger lifts and touches down again, the next move starts a new drag and
        // changes nothing, so the delay stays at 100.
        move(MotionEvent.ACTION_DOWN, 300);
        move(MotionEvent.ACTION_MOVE, 300);
        assertEquals(100, nextDrawDelay());
    }
}
