/*
 * Robolectric tests that run mypagermain and FlowerView against local HTTP servers. The server is
 * either the WallpaperService over a temporary folder of small PNGs, or an ad-hoc server with bad
 * or held-back answers. start points the JVM's HTTP proxy at that server, so the app's hostnames
 * never have to resolve. Volley answers on its own threads, so waitFor polls a condition while
 * advancing the main looper. Counts of Volley dispatcher threads taken before and after a screen
 * closes show that its queues were stopped.
 */
package com.syratec.mxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wallpaperservice.WallpaperService;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {
    /**
     * The order matches TABS, so tab i must show CATEGORIES[i].
     */
    private static final String[] CATEGORIES = {"nature", "galaxy", "birds", "animal", "animated", "bikes", "cars"};
    /**
     * These are the fragment containers of the seven tabs, where index 0 holds Tab1.
     */
    private static final int[] TABS = {R.id.fragment_tab1, R.id.fragment_tab2, R.id.fragment_tab3,
            R.id.fragment_tab4, R.id.fragment_tab5, R.id.fragment_tab6, R.id.fragment_tab7};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * Tests keep this to pause, stop and destroy the screen themselves.
     */
    private ActivityController<mypagermain> controller;

    @After
    public void stopServer() {
        // The field is null when a test failed before start ran.
        if (server != null) {
            // A delay of 0 closes the server without waiting for exchanges in progress.
            server.stop(0);
        }
    }

    /** The stand-in service serves three photos a category, the first with a space in its name. */
    private mypagermain startWithPhotos() throws Exception {
        for (String category : CATEGORIES) {
            File dir = folder.newFolder(category);
            // Each category folder gets three files. The space in the first name must come back as
            // %20 in the URL the grid shows.
            for (String name : new String[] {"1 " + category + ".png", "2.png", "3.png"}) {
                // An 8×6 blank PNG is enough, because only a decodable image matters.
                ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
            }
        }
        // Port 0 lets the system pick a free port.
        return start(WallpaperService.start(folder.getRoot(), 0));
    }

    private mypagermain start(HttpServer server) {
        this.server = server;
        // Every plain-HTTP request, whatever its host, now goes to this server, and the server
        // still sees the requested host in the Host header.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        controller = Robolectric.buildActivity(mypagermain.class).setup();
        return controller.get();
    }

    private static RecyclerView grid(mypagermain activity, int tab) {
        // This assumes the tab's fragment exists and has a view containing flower_grid.
        return activity.getSupportFragmentManager().findFragmentById(TABS[tab]).getView().findViewById(R.id.flower_grid);
    }

    /** The URLs that the grid's cells show, in adapter order, once every cell has its image. */
    private static String[] shownPhotos(RecyclerView grid) {
        // The method returns null until every adapter item has a laid-out child. With three
        // photos, that means three children.
        if (grid.getAdapter() == null || grid.getChildCount() != grid.getAdapter().getItemCount()) {
            return null;
        }
        String[] shown = new String[grid.getChildCount()];
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView cell = (ImageView) grid.getChildAt(i);
            // A null drawable means loadPhoto has not delivered yet, since it clears the image
            // before each request.
            if (cell.getDrawable() == null) {
                return null;
            }
            // Entries are indexed by adapter position rather than child order, so the array comes
            // out in adapter order.
            shown[grid.getChildAdapterPosition(cell)] = (String) cell.getTag();
        }
        return shown;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The time limit is 30 seconds, after which assertTrue fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives Volley's threads real time to work, and idleFor then runs
            // main-looper tasks due within 20 ms, such as posted responses.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The live threads of all Volley request queues. */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Dispatchers are recognised by class. Each queue starts one cache dispatcher and, by
            // Volley's default, four network dispatchers.
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
                count++;
            }
        }
        return count;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a single tap, well short of the
        // long-press delay.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void launchShowsEachCategoryInItsTabWithItsBanner() throws Exception {
        // Taken before launch so that threads still alive from earlier tests do not affect the
        // later comparison.
        final int threadsBefore = volleyThreads();
        final mypagermain activity = startWithPhotos();
        waitFor(() -> {
            for (int tab = 0; tab < TABS.length; tab++) {
                if (shownPhotos(grid(activity, tab)) == null) {
                    return false;
                }
            }
            return true;
        });
        for (int tab = 0; tab < TABS.length; tab++) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(TABS[tab]);
            assertEquals("com.syratec.mxwallpaper.Tab" + (tab + 1), fragment.getClass().getName());
            String base = "http://www.wallpaper" + (tab < 4 ? "s" : "-service") + ".example/" + CATEGORIES[tab] + "/";
            // The service URL-encodes the whole URL, turning "1%20nature.png" into
            // "1%2520nature.png". The app must decode it exactly once to show %20.
            String[] expected = {base + "1%20" + CATEGORIES[tab] + ".png", base + "2.png", base + "3.png"};
            assertEquals(Arrays.asList(expected), Arrays.asList(shownPhotos(grid(activity, tab))));
            // The grid has two columns.
            assertEquals(2, ((GridLayoutManager) grid(activity, tab).getLayoutManager()).getSpanCount());
            assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.mainActivity_bannerAd).getVisibility());
        }

        // Leaving the screen ends the threads of the tabs' and the grids' request queues.
        controller.pause().stop().destroy();
        // Waits until every queue the screen created has been stopped.
        waitFor(() -> volleyThreads() == threadsBefore);
    }

    @Test
    public void tapOnACellOpensItsPhotoInFlowerView() throws Exception {
        final mypagermain activity = startWithPhotos();
        final RecyclerView grid = grid(activity, 0);
        waitFor(() -> shownPhotos(grid) != null);
        String[] photos = shownPhotos(grid);
        // With two columns, children 0 and 1 fill the first row and child 2 starts the second. The
        // second cell's x with the third cell's y is therefore the empty fourth slot.
        View second = grid.getChildAt(1);
        View third = grid.getChildAt(2);

        // The fourth slot of the grid is empty: a tap there opens nothing.
        tap(grid, second.getX() + second.getWidth() / 2, third.getY() + third.getHeight() / 2);
        // Null means no activity was started. The call also takes the record, so the next check
        // starts clean.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The centre of the second cell should give adapter position 1.
        tap(grid, second.getX() + second.getWidth() / 2, second.getY() + second.getHeight() / 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowerView.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(Arrays.asList(photos), Arrays.asList(intent.getStringArrayExtra("string-array")));
        // InterstitialAd.show opens a Dialog, so a showing latest dialog means the ad was shown on
        // the tap.
        assertTrue("interstitial shown", ShadowDialog.getLatestDialog().isShowing());

        // Counted after the grid's queue is running, so that only FlowerView's queue is checked.
        final int threadsBefore = volleyThreads();
        // The intent is passed in so that getIntent() in onCreate sees both extras.
        ActivityController<FlowerView> viewerController = Robolectric.buildActivity(FlowerView.class, intent).setup();
        FlowerView viewer = viewerController.get();
        final ViewPager pager = viewer.findViewById(R.id.flower_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The page whose left edge equals the pager's scroll offset is the one on screen.
                // For item 1 it must carry photos[1] and have its image.
                if (page.getLeft() == pager.getScrollX()) {
                    return photos[1].equals(page.getTag()) && ((ImageView) page).getDrawable() != null;
                }
            }
            return false;
        });
        viewerController.pause().stop().destroy();
        waitFor(() -> volleyThreads() == threadsBefore);
    }

    @Test
    public void badAnswersGiveAToastAndNoGrid() throws Exception {
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Each answer triggers a different failure. nature gets an object where an array is
            // expected, galaxy gets an array whose second element lacks "photo", and the other
            // five tabs get 404.
            String body = path.endsWith("/nature.php") ? "{\"photo\": \"x\"}"
                    : path.endsWith("/galaxy.php") ? "[{\"photo\": \"x\"}, {\"name\": \"y\"}]" : "Not found";
            // The length counts chars, which equals the byte count because the bodies are ASCII.
            exchange.sendResponseHeaders(body.equals("Not found") ? 404 : 200, body.length());
            OutputStream out = exchange.getResponseBody();
            out.write(body.getBytes("UTF-8"));
            out.close();
        });
        service.start();
        final mypagermain activity = start(service);
        // One toast is expected per tab, so seven in total.
        waitFor(() -> ShadowToast.shownToastCount() == TABS.length);
        assertTrue(ShadowToast.showedToast("Value {\"photo\":\"x\"} of type org.json.JSONObject cannot be converted to JSONArray"));
        assertTrue(ShadowToast.showedToast("No value for photo"));
        // This is the text for the 404 answers. Five tabs get it, but the check only needs it
        // once.
        assertTrue(ShadowToast.showedToast("com.android.volley.ClientError"));
        for (int tab = 0; tab < TABS.length; tab++) {
            // A failed tab never gets an adapter.
            assertNull(grid(activity, tab).getAdapter());
        }
    }

    @Test
    public void anAnswerAfterTheScreenIsGoneIsDropped() throws Exception {
        // left holds back every answer until the screen is destroyed, and answered counts the
        // seven replies sent.
        final CountDownLatch left = new CountDownLatch(1);
        final CountDownLatch answered = new CountDownLatch(TABS.length);
        HttpServer service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The length 2 matches the body "[]".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("[]".getBytes("UTF-8"));
            exchange.close();
            answered.countDown();
        });
        service.start();
        start(service);
        // The screen is destroyed while all seven requests are still waiting on left.
        controller.pause().stop().destroy();
        left.countDown();
        waitFor(() -> answered.getCount() == 0);
        // Volley hands each answer to the main thread a moment after reading it.
        final long handedOn = System.currentTimeMillis() + 200;
        // Polling for 200 ms while advancing the main looper gives any such hand-off time to run.
        waitFor(() -> System.currentTimeMillis() > handedOn);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void swipeLayoutShowsItsLayout() {
        // setup() runs the whole start-up, so the layout has been inflated by the time of the
        // check.
        Swipe_layout activity = Robolectric.buildActivity(Swipe_layout.class).setup().get();
        assertNotNull(activity.findViewById(R.id.swipe_image));
    }
}
