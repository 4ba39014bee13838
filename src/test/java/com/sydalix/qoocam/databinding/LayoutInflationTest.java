/*
 * Runs three Robolectric checks, each in a FragmentActivity themed with AppTheme. The first lists
 * the class files of its own package on the classpath and calls each ViewBinding's static inflate
 * by reflection. It gathers every failure with its cause chain, so one assertion reports them all.
 * The second sends one tap to a dialog's text view and counts its clicks. The third fills the
 * shared FileManager selection before building a Video2DSeekBar, then reads private fields to
 * check where the time pointer lands.
 */
package com.sydalix.qoocam.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.view.customview.Video2DSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every layout inflates through its binding class, in an activity of the program's kind
 * (FragmentActivity) with the app theme. The binding classes are read from the compiled package.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyBindingInflates() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() runs onCreate, so views made later resolve its
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();

        String pkg = getClass().getPackage().getName();
        Set<String> files = new TreeSet<>();
        // Each classpath root holding this package's directory adds its file names; the TreeSet
        // sorts them and drops names seen twice. new File(URI) needs a directory on disk, not a
        // jar entry.
        for (URL dir : Collections.list(getClass().getClassLoader().getResources(pkg.replace('.', '/')))) {
            files.addAll(Arrays.asList(new File(dir.toURI()).list()));
        }
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        for (String file : files) {
            // Nested and anonymous classes carry a '$' in their file name and are skipped.
            if (!file.endsWith(".class") || file.contains("$")) {
                continue;
            }
            // Drops the six characters of ".class", e.g. "DialogPlatformShareBinding.class"
            // becomes "DialogPlatformShareBinding".
            Class<?> type = Class.forName(pkg + "." + file.substring(0, file.length() - 6));
            if (!ViewBinding.class.isAssignableFrom(type)) {
                continue;
            }
            // A new parent per binding keeps views that a merge root adds from piling up across
            // bindings.
            ViewGroup parent = new FrameLayout(activity);
            try {
                Object binding;
                try {
                    // With false the parent only supplies layout params; the root is not attached
                    // to it.
                    Method inflate = type.getDeclaredMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
                    // A null receiver calls the static method; anything the inflation throws
                    // arrives wrapped in InvocationTargetException.
                    binding = inflate.invoke(null, inflater, parent, false);
                } catch (NoSuchMethodException e) {
                    // <merge> roots: inflate(inflater, parent) adds the views to the parent.
                    Method inflate = type.getDeclaredMethod("inflate", LayoutInflater.class, ViewGroup.class);
                    binding = inflate.invoke(null, inflater, parent);
                }
                inflated++;
                if (((ViewBinding) binding).getRoot() == null) {
                    failed.add(type.getSimpleName() + ": no root");
                }
            } catch (NoSuchMethodException e) {
                // An ...Impl class of a data binding: its abstract parent's inflate builds it.
            } catch (InvocationTargetException e) {
                // Walks the cause chain into one line, e.g. "InflateException <-
                // ClassNotFoundException", so the root cause is shown.
                Throwable cause = e.getCause();
                String why = cause.toString();
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                    why += " <- " + cause;
                }
                failed.add(type.getSimpleName() + ": " + why);
            }
        }
        System.out.println("Inflated " + inflated + " bindings; failed " + failed.size());
        // Fails when the scan finds too few bindings, so an empty directory cannot pass with
        // nothing checked.
        assertTrue("no binding classes found", inflated + failed.size() > 100);
        // All failures are joined into one message, so a single run names every broken layout.
        assertTrue(failed.size() + " bindings fail:\n" + String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void underlineTextViewClicksOncePerTap() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        DialogPlatformShareBinding binding = DialogPlatformShareBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(binding.getRoot());
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, because the lambda can only capture an effectively final variable.
        int[] clicks = {0};
        binding.tvScreenShot.setOnClickListener(v -> clicks[0]++);

        long now = SystemClock.uptimeMillis();
        // Both events hit point (1,1), 50 ms apart, and go straight to onTouchEvent, with no
        // dispatch through the parent.
        binding.tvScreenShot.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        binding.tvScreenShot.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The view posts its click on ACTION_UP, so the main looper must run before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }

    /** After clip 0's add icon is clicked, clip 0's playback puts the pointer on the clip again. */
    @Test
    public void video2DSeekBarPlaybackLeavesAddIcon() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        // Two media are selected before loadData and the list is cleared after it. The click and
        // progress below therefore run with the selection empty.
        FileManager.getInstance().selectMoreVideoMedia(new Media());
        FileManager.getInstance().selectMoreVideoMedia(new Media());
        Video2DSeekBar bar = new Video2DSeekBar(controller.setup().get());
        bar.loadData();
        FileManager.getInstance().clearMoreVideoMediaList();
        // Reads the private list of add icons and clicks the first clip's icon.
        ReflectionHelpers.<List<ImageView>>getField(bar, "mListAddIcon").get(0).performClick();
        bar.setPlayerProgress(0, 0f);
        // Two reflective reads reach the pointer's private bounds rectangle.
        Rect pointer = ReflectionHelpers.getField(ReflectionHelpers.getField(bar, "mTimePointer"), "mRectBounds");
        assertEquals(0, pointer.left);
    }
}
