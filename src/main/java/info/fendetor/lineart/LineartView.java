/*
 * Hosts the Lineart animation in an Android view and sets its frame rate. A handler invalidates
 * the view every delayMillis, and each resulting onDraw advances the animation one step and
 * repaints it on white. Horizontal drags change that delay.
 */
package info.fendetor.lineart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class LineartView extends View {

    private Lineart lineart;

    private boolean initialized = false;

    public LineartView(Context context){
        super(context);
    }

    /**
     * Runs from the first onDraw rather than the constructor, so getWidth and getHeight already
     * give the laid-out size used as the bounce limits.
     */
    private void init() {
        this.lineart = new Lineart(5, getWidth(), getHeight());
        this.handler = new IntervalDrawHandler(this);
        this.handler.sendEmptyMessageDelayed(0, this.handler.getDelayMillis());
    }

    private IntervalDrawHandler handler;

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!this.initialized){
            initialized = true;
            init();
        }
        // Any redraw, not only one from the handler, advances the animation a step.
        lineart.next();
        canvas.drawColor(Color.WHITE);
        lineart.draw(canvas);
    }

    private Float lastTouchX = null;
    private Float lastTouchY = null;
    private long lastChangeTime = System.currentTimeMillis();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // At most one speed change per 500 ms; dragging left speeds up, dragging right
                // slows down, and the first move of a touch only records a position.
                if (System.currentTimeMillis() - lastChangeTime > 500) {
                    if (lastTouchX != null && x < lastTouchX) {
                        upSpeed();
                        lastChangeTime = System.currentTimeMillis();
                    }
                    else if (lastTouchX != null && x > lastTouchX) {
                        downSpeed();
                        lastChangeTime = System.currentTimeMillis();
                    }
                }
                lastTouchX = x;
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = null;
                lastTouchY = null;
                break;
        }
        return true;
    }

    public void upSpeed() {
        // From the default 100 ms one call gives 66 ms; the floor is 10 ms.
        long d = (long) (handler.getDelayMillis() / 1.5);
        if (d < 10) d = 10;
        handler.setDelayMillis(d);
    }

    public void downSpeed() {
        // From 100 ms one call gives 150 ms; the delay is capped at 10 seconds.
        long d = (long) (handler.getDelayMillis() * 1.5);
        if (d > 10000) d = 10000;
        handler.setDelayMillis(d);
    }

/**
    Draw handler
 */
    private static class IntervalDrawHandler extends Handler {
        private long delayMillis = 100;
        /**
         * Once the view is collected, handleMessage stops rescheduling and the draw loop ends.
         */
        private final WeakReference<View> viewReference;

        IntervalDrawHandler(View view) {
            this.viewReference = new WeakReference<View>(view);
        }

        long getDelayMillis() {
            return this.delayMillis;
        }

        void setDelayMillis(long delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void handleMessage(Message msg) {
            final View view = viewReference.get();
            if (view != null) {
                view.invalidate();
                this.sendEmptyMessageDelayed(0, this.delayMillis);
            }
        }
    }
}
