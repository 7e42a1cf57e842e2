/*
 * Generates an animated line drawing on an Android canvas: a fixed set of points bounces around
 * the canvas, and each frame joins every pair of neighbouring points with a line. next() advances
 * every point and picks a new color, adding them to bounded histories. draw() then replays all
 * retained frames, so older positions remain visible as a trail. The point histories and the color
 * history grow and trim in lockstep, which draw() relies on.
 */
package info.fendetor.lineart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

/**
 * Make lineart automatically
 *
 */
public class Lineart {

    // History of point positions
    private final ArrayList<History<MovingPoint>> point_histories = new ArrayList<History<MovingPoint>>();
    // History of line colors
    private final History<ChangingColor> color_history;

    // Constructor
    public Lineart(int historySize, float canvasWidth, float canvasHeight) {
        // historySize sets both the number of points and how many frames each history keeps; with
        // 5, each frame has four segments and up to five frames are shown, so at most twenty
        // lines.
        for (int i = 0; i < historySize; i++) {
            History<MovingPoint> h = new History<MovingPoint>(historySize);
            final MovingPoint mp = new MovingPoint(0, 0, 0, 0, canvasWidth, canvasHeight);
            // Starts each point at a random spot heading diagonally, replacing the zeros passed
            // above.
            mp.random();
            h.add(mp);
            point_histories.add(h);
        }
        color_history = new History<ChangingColor>(historySize);
        // One opaque red entry makes the color history the same length as each point history.
        color_history.add(new ChangingColor(Color.argb(0xff, 0xff, 0, 0)));
    }

    // Compute next graphic environment
    public void next() {
        final float dist = 10;
        // Move point
        for (int i = 0; i < point_histories.size(); i++) {
            MovingPoint nextp = point_histories.get(i).last().next(dist);
            point_histories.get(i).add(nextp);
        }
        // Change color
        color_history.add(color_history.last().next());
    }

    // Draw canvas
    public void draw(Canvas canvas) {
        // draw lines
        for(int i = 0; i < point_histories.size() - 1; i++) {
            final History<MovingPoint> h1 = point_histories.get(i)
                , h2 = point_histories.get(i + 1);
            // Using the color history's size for every history works because each got one entry at
            // construction and one per next(), and all trim at the same max.
            final int size = color_history.size();
            for(int j = 0; j < size; j++) {
                final MovingPoint p1 = h1.get(j), p2 = h2.get(j);
                final Paint paint = new Paint();
                // Entry j is the same frame in every history, so j = 0 draws the oldest retained
                // frame first and the newest is painted on top.
                paint.setColor(color_history.get(j).value());
                paint.setStrokeWidth(4);
                paint.setAntiAlias(true);
            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
            }

        }
    }

/**
    moving point in canvas
 */
    private static class MovingPoint {
        private float x;
        private float y;
        private float dirX;
        private float dirY;
        private float width;
        private float height;
        private static Random random = new Random();

        MovingPoint(float x, float y, float dirX, float dirY, float width, float height) {
            this.x = x;
            this.y = y;
            this.dirX = dirX;
            this.dirY = dirY;
            this.width = width;
            this.height = height;
        }

        // Generate moving point at random position in canvas
        void random() {
            this.x = random.nextFloat() * this.width;
            this.y = random.nextFloat() * this.height;
            this.dirX = (random.nextFloat() < 0.5 ? -1 : 1);
            this.dirY = (random.nextFloat() < 0.5 ? -1 : 1);
        }

        // Get next point
        MovingPoint next(float step) {
            // Moves one step along the diagonal, then clamps and reflects; e.g. x = 995, dirX = 1,
            // step 10, width 1000 gives 1005, clamped to 1000 with dirX set to -1.
            float x = this.x + dirX * step
                , y = this.y + dirY * step;
            float dirX = this.dirX, dirY = this.dirY;
            if(x < 0) {
                x = 0;
                dirX = 1;
            }
            if(x > width) {
                x = width;
                dirX = -1;
            }
            if(y < 0) {
                y = 0;
                dirY = 1;
            }
            if(y > height) {
                y = height;
                dirY = -1;
            }
            return new MovingPoint(x, y, dirX,dirY, width, height);
        }
    }

/**
    Color of lines
 */
    private static class ChangingColor {
        private final static Random random = new Random();
        private final int value;

        ChangingColor(int value) {
            this.value = value;
        }

        int value() {
            return this.value;
        }

        /**
         * The new color ignores the current one, and the first Color.argb argument is alpha, so
         * lines may be partly or fully transparent.
         */
        ChangingColor next() {
            return new ChangingColor(
                Color.argb(
                    random.nextInt(0x100)
                    , random.nextInt(0x100)
                    , random.nextInt(0x100)
                    , random.nextInt(0x100)
                )
            );
        }
    }

/**
    History of elements
 */
    private static class History<T> {
        private final int max;
        private final LinkedList<T> list;

        History(int size) {
            this.max = size;
            this.list = new LinkedList<T>();
        }

        /**
         * Holds at most max entries by dropping the oldest, so index 0 is the oldest retained
         * entry.
         */
        void add(T x) {
            this.list.add(x);
            if (this.list.size() > this.max) {
                this.list.remove(0);
            }
        }

        T get(int index) {
            return this.list.get(index);
        }

        /**
         * Needs a non-empty list; Lineart's constructor adds an entry to each history before
         * next() calls this.
         */
        T last() {
            return this.list.get(this.list.size() - 1);
        }

        int size() {
            return this.list.size();
        }
    }
}
