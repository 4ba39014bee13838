/*
 * Drives AlbumActivity's cloud album against a CloudStandIn server holding two photos uploaded in
 * setUp, then checks listing, deletion, refresh, date-group selection, the share card and
 * download. Every test opens the album through openCloudAlbum, which waits until the grid holds
 * exactly the two uploaded files, so later steps can rely on that starting state. Requests made
 * outside the UI go through call, which subscribes to an AccountApi Observable and polls until a
 * reply is set. save pairs a byte upload into mCloud with a saveResourceInfo record, so each
 * listed item has content to download. tearDown stops the server that setUp started.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.EMAIL;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.PASSWORD;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.await;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.view.activity.player.OriginPlayerActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import io.reactivex.Observable;
import standin.cloud.CloudStandIn;

/** The cloud album of a signed-in user: list, delete, share card, download. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityCloudTest {

    /**
     * Both uploads carry these same bytes, and the downloaded copy is compared against them.
     */
    private static final Path PHOTO = Paths.get("src/test/resources/media/sample.jpg");
    /**
     * Created fresh for each test in setUp and stopped in tearDown; save writes object bytes into
     * it.
     */
    private CloudStandIn mCloud;

    @Before
    public void setUp() throws IOException {
        // The server must be running before register and every request below reach it.
        mCloud = AccountActivityTest.startCloud();
        AccountActivityTest.register(EMAIL, PASSWORD);
        // Two uploads from another phone: Qiniu's part (its hosts are not reachable here) puts the
        // bytes into the stand-in, and the program's own calls save the records.
        AccountApi api = new AccountApi();
        Map<String, String> policy = new HashMap<>();
        policy.put("policy", AccountApi.ApiConstants.CLOUD_ALBUM_QINIU);
        @SuppressWarnings("unchecked")
        Map<String, String> bucket = (Map<String, String>) call(api.loadUptoken(policy)).getResult();
        // The ids h1 and h2 given here are the ids the album later reports for these two photos.
        save(api, bucket, "0001_20240102_030405_00_0.jpg", "h1");
        save(api, bucket, "0002_20240103_030405_00_0.jpg", "h2");
    }

    @After
    public void tearDown() {
        AccountActivityTest.stopCloud(mCloud);
    }

    @Test
    public void listsAndDeletes() {
        Activity album = openCloudAlbum();
        GridView grid = album.findViewById(R.id.grid_album);
        TextView capacity = album.findViewById(R.id.tv_cloud_capa);
        await(() -> capacity.getText().toString().contains("1.07 GB")); // 1 GiB less the two files

        album.findViewById(R.id.btn_menu).performClick(); // select mode
        // Positions passed to performItemClick include the date header slots, which is why the
        // older photo sits at 3 rather than 2.
        grid.performItemClick(null, 3, 0); // the older photo, under the second date header
        album.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        // The album is read again from the server.
        List<Media> shown = FileManager.getInstance().getListCloudPhoto();
        await(() -> shown.size() == 1);
        assertEquals("h2", shown.get(0).getId());
        // files counts only the wrapped adapter's items, so 1 means one photo is left, whatever
        // headers remain.
        assertEquals(1, files(grid));
    }

    @Test
    public void refreshShowsAnAlbumEmptiedElsewhere() {
        Activity album = openCloudAlbum();
        Map<String, String[]> ids = new HashMap<>();
        ids.put("ids", new String[]{"h1", "h2"}); // another phone deletes both photos
        // The delete goes straight to the server, so the open album still shows both files until
        // it refreshes.
        assertEquals(200, call(new AccountApi().deleteCloudAlbum(ids)).getCode());
        SwipeRefreshLayout refresh = album.findViewById(R.id.swipe_fresh);
        // The listener is read from the layout's private mListener field and called directly,
        // which is where a pull-down gesture ends.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Waiting for exactly 0 matters: files returns -1 while the grid has no adapter, so an
        // unloaded grid never passes as empty.
        await(() -> files(album.findViewById(R.id.grid_album)) == 0);
    }

    @Test
    public void dateStaysSelectedWhenAPhotoIsUnselectedAndSelectedAgain() {
        Activity album = openCloudAlbum();
        StickyGridHeadersGridView grid = album.findViewById(R.id.grid_album);
        album.findViewById(R.id.btn_menu).performClick(); // select mode
        // Position 0's header holds the group button that selects every photo under that date.
        grid.performHeaderClick(header(grid), 0); // selects the newer photo's date
        grid.performItemClick(null, 1, 0); // unselects the newer photo
        grid.performItemClick(null, 1, 0); // and selects it again
        // The header is built again from the adapter here, so its button text reflects the current
        // selection rather than a view bound before the clicks.
        TextView select = header(grid).findViewById(R.id.btn_group_select);
        // Cancel on the group button means the whole date counts as selected again once the photo
        // rejoins the selection.
        assertEquals(album.getString(R.string.cancel), select.getText().toString());
    }

    @Test
    public void sharesWithCode() {
        Activity album = openCloudAlbum();
        GridView grid = album.findViewById(R.id.grid_album);
        // Outside select mode a tap opens the photo, starting OriginPlayerActivity with the intent
        // read next.
        grid.performItemClick(null, 1, 0); // opens the newer photo
        Intent play = shadowOf(album).getNextStartedActivity();
        OriginPlayerActivity player = Robolectric.buildActivity(OriginPlayerActivity.class, play).setup().get();
        // GLSurfaceView has no render thread under Robolectric: the test is the display.
        GLSurfaceView view = player.findViewById(R.id.playView);
        // The renderer is taken from the view's private field so the test can call its surface and
        // draw callbacks itself.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        idle();
        // getTouchables returns only visible touchable views, so the loop taps the share button
        // that is on screen and stops at the first match.
        for (View share : player.getWindow().getDecorView().getTouchables()) {
            if (share.getId() == R.id.btn_share) {
                share.performClick();
                break;
            }
        }
        Dialog validity = ShadowDialog.getLatestDialog();
        ((RadioGroup) validity.findViewById(R.id.radio_group)).check(2); // one day
        ((Switch) validity.findViewById(R.id.sw_create_pass_word)).setChecked(true);
        validity.findViewById(R.id.bt_ok).performClick();
        await(() -> SettingSharedPreferences.getInt("share_time") == 1);
        assertTrue(SettingSharedPreferences.getBoolean("share_password", false));

        // The card is drawn from the photo's frame, with the strip of its PIN below.
        await(() -> {
            // Each poll draws one frame, because the card is made from a drawn frame; polling
            // stops once the fragment tagged share card is attached.
            renderer.onDrawFrame(null);
            return player.getSupportFragmentManager().findFragmentByTag("share card") != null;
        });
        // The card is read back from the file at SCREENSHOT_CACHE_DIR, where it is saved.
        Bitmap card = BitmapFactory.decodeFile(Constants.SCREENSHOT_CACHE_DIR);
        assertEquals(640, card.getWidth());
        assertEquals(320 + 640, card.getHeight());
    }

    @Test
    public void downloadsIntoPhoneAlbum() throws IOException {
        // The room the phone reports (Robolectric's StatFs knows none by itself).
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1024, 1024, 1024);
        Activity album = openCloudAlbum();
        album.findViewById(R.id.btn_menu).performClick(); // select mode
        ((GridView) album.findViewById(R.id.grid_album)).performItemClick(null, 1, 0); // the newer photo
        album.findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick(); // to the phone album
        // As with the cloud list, this list is fetched once and must be refilled in place for the
        // wait to see the download.
        List<Media> phoneAlbum = FileManager.getInstance().getListLocalPhoto();
        Predicate<Media> downloaded = photo -> "0002_20240103_030405_00_0.jpg".equals(photo.getName());
        await(() -> phoneAlbum.stream().anyMatch(downloaded));
        Media photo = phoneAlbum.stream().filter(downloaded).findFirst().get();
        // Byte equality with the sample shows that the saved file is the object save put into
        // mCloud.
        assertArrayEquals(Files.readAllBytes(PHOTO), Files.readAllBytes(Paths.get(photo.getUri())));
    }

    @Test
    public void listsTheOthersBesideANameWithoutDigits() throws IOException {
        AccountApi api = new AccountApi();
        Map<String, String> policy = new HashMap<>();
        policy.put("policy", AccountApi.ApiConstants.CLOUD_ALBUM_QINIU);
        @SuppressWarnings("unchecked")
        Map<String, String> bucket = (Map<String, String>) call(api.loadUptoken(policy)).getResult();
        // A third record is added beside the two from setUp.
        save(api, bucket, "panorama.jpg", "h3"); // a name with no time in it
        // openCloudAlbum waits for exactly two files, so this passes only if the album lists the
        // two dated photos, leaves the third out, and still fills the grid.
        openCloudAlbum(); // still lists the two others
    }

    private static Activity openCloudAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("AlbumType", 4);
        Activity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        // Returns only once the grid shows both setUp uploads; the -1 that files returns before an
        // adapter is set keeps the wait going.
        await(() -> files(album.findViewById(R.id.grid_album)) == 2);
        return album;
    }

    /** The first date header, as the grid draws it. */
    private static View header(StickyGridHeadersGridView grid) {
        // The sticky grid wraps the album's adapter, so it is unwrapped first; getHeaderView with
        // a null view inflates a fresh header.
        return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter()
                .getHeaderView(0, null, grid);
    }

    /** The files the grid shows, without its date headers. */
    private static int files(GridView grid) {
        return grid.getAdapter() == null ? -1
                : ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * An uploaded file takes two steps: its bytes go into mCloud under the bucket path plus the
     * name, then saveResourceInfo records the same key so listing and download find those bytes.
     */
    private void save(AccountApi api, Map<String, String> bucket, String name, String id) throws IOException {
        mCloud.put(bucket.get("path") + name, Files.readAllBytes(PHOTO));
        Map<String, Object> info = new HashMap<>();
        info.put("domain", bucket.get("domain"));
        info.put("key", bucket.get("path") + name);
        // source_id is the id the album later reports for the photo, as listsAndDeletes checks
        // with h2.
        info.put("source_id", id);
        info.put("size", Files.size(PHOTO));
        info.put("fduration", 0f);
        info.put("type", "image/jpeg");
        info.put("anti_shaken", 0);
        info.put("corrected", 0);
        info.put("is_share", 0);
        info.put("fname", name);
        info.put("mode", 2);
        assertEquals(200, call(api.saveResourceInfo(info)).getCode());
    }

    private static <T extends DefaultResp<?>> T call(Observable<T> request) {
        AtomicReference<T> reply = new AtomicReference<>();
        // The reply is kept in an AtomicReference and polled through await until it is set, and
        // only then returned.
        request.subscribe(reply::set);
        await(() -> reply.get() != null);
        return reply.get();
    }
}
