/*
 * Robolectric tests of the card screen driven by real touch events. Helpers build the activity,
 * move the main looper's clock forward so delayed work runs, and send DOWN, MOVE and UP events
 * into refreshLayout, which takes a vertical pull as a refresh and leaves a sideways drag to the
 * top card's swipe. Checks read the adapter count, the marquee's first line, toasts and a snapshot
 * of face_list1 taken by reflection.
 */
package com.fendetra.badcat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fendetra.badcat.fragments.SisterExpressionFragment;
import com.gongwen.marqueen.SimpleMarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private long downTime;

    private RecyclerView start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.findViewById(R.id.recyclerView);
    }

    private static void idle(long millis) {
        // Moves the clock forward and runs every task that falls due, so postDelayed work such as
        // the auto refresh fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View topCard(RecyclerView recyclerView) {
        return recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String marquee(View card) {
        SimpleMarqueeView marquee = card.findViewById(R.id.simpleMarquee);
        // The marquee holds one TextView per line, and child 0 is the line shown before any flip.
        return ((TextView) marquee.getChildAt(0)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<String> cards() throws Exception {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Field field = SisterExpressionFragment.class.getDeclaredField("face_list1");
        field.setAccessible(true);
        // Copied, so a snapshot taken before a swipe or refresh stays as it was when the fragment
        // edits its list.
        return new ArrayList<>((List<String>) field.get(fragment));
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        idle(10);
        // Sent to the refresh layout, so its interception decides whether the gesture is a pull or
        // goes to the card under it.
        activity.findViewById(R.id.refreshLayout).dispatchTouchEvent(
                MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Presses at from and moves to to in small steps, without lifting.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
        }
    }

    private void swipe(float toX) {
        drag(160, 150, toX, 150);
        touch(MotionEvent.ACTION_UP, toX, 150);
        // This lets ItemTouchHelper's swipe-away or return animation finish.
        idle(500);
    }

    @Test
    public void opensTheCardsOfTypeZero() {
        RecyclerView recyclerView = start();
        assertEquals(13, recyclerView.getAdapter().getItemCount());
        assertEquals("当前类型: 小情话", marquee(topCard(recyclerView)));
    }

    @Test
    public void autoRefreshAndPullDownMoveThroughTheTypes() {
        RecyclerView recyclerView = start();
        idle(3000);
        assertEquals(18, recyclerView.getAdapter().getItemCount());
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        assertEquals("当前类型: 打招呼", marquee(topCard(recyclerView)));

        for (int count : new int[]{20, 15, 19, 13}) {
            // A 230 px vertical pull with no sideways part: the layout intercepts it while the
            // list can't scroll up, and 230 px passes the 64 dp pull distance at Robolectric's
            // default density of 1.
            drag(160, 20, 160, 250);
            touch(MotionEvent.ACTION_UP, 160, 250);
            // The list empties as soon as the refresh starts, before the next type arrives.
            assertEquals(0, recyclerView.getAdapter().getItemCount());
            idle(2000);
            assertEquals(count, recyclerView.getAdapter().getItemCount());
        }
        // Four pulls bring the count back to 13 and the starting marquee line, so the types wrap
        // round after five. ItemTouchHelper adds itself as an item decoration, so the decoration
        // count below counts attached helpers.
        assertEquals("当前类型: 小情话", marquee(topCard(recyclerView)));
        // Each refresh sets a new swipe helper; the old ones are gone.
        assertEquals(1, recyclerView.getItemDecorationCount());
    }

    @Test
    public void leavingWhileTheNextTypeLoadsIsSafe() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This is past the stub layout's 400 ms auto refresh delay, so the next type is loading
        // when the activity is destroyed.
        idle(500);
        controller.pause().stop().destroy();
        // The test passes if the late load doesn't throw after destroy.
        idle(2000);
    }

    @Test
    public void swipingFadesTheTopCardAndTakesItOff() throws Exception {
        RecyclerView recyclerView = start();
        idle(3000);
        List<String> before = cards();
        View card = topCard(recyclerView);

        // An 80 px sideways drag on the top card passes the touch slop, so the card layout manager
        // starts the swipe.
        drag(100, 150, 180, 150);
        // A frame: the swipe helper moves and fades the card as it draws.
        recyclerView.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        assertEquals(0.9f, card.getAlpha(), 0.01f);
        // Lifting far right makes ItemTouchHelper count a swipe, and 500 ms lets the card fly off
        // and onSwiped remove it.
        touch(MotionEvent.ACTION_UP, 300, 150);
        idle(500);

        assertEquals(before.subList(1, before.size()), cards());
        assertEquals(1f, card.getAlpha(), 0f);
    }

    @Test
    public void swipingTheLastCardAwayRefillsTheSameType() throws Exception {
        RecyclerView recyclerView = start();
        idle(3000);
        List<String> before = cards();
        // Swipes all but one card, right on even i and left on odd i; for example, 18 cards give
        // 17 swipes.
        for (int i = 1; i < before.size(); i++) {
            swipe(i % 2 == 0 ? 310 : 10);
        }
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        swipe(10);
        assertEquals("刷新可以换数据哦", ShadowToast.getTextOfLatestToast());
        assertEquals(before, cards());
    }
}
