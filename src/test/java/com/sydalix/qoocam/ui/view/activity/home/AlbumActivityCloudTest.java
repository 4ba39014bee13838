package com.sydalix.qoocam.ui.view.activity.home;

import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.EMAIL;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.PASSWORD;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.await;
import static com.sydalix.qoocam.ui.view.activity.home.AccountActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.resp.DefaultResp;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.view.activity.player.OriginPlayerActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import standin.cloud.CloudStandIn;

/** The cloud album of a signed-in user (issue 16): list, delete, share code. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityCloudTest {

    private CloudStandIn mCloud;

    @Before
    public void setUp() {
        mCloud = AccountActivityTest.startCloud();
        AccountActivityTest.register(EMAIL, PASSWORD);
        // The program's own records of two uploads, as its upload saves them once Qiniu has the
        // files (Qiniu is not reachable here).
        AccountApi api = new AccountApi();
        Map<String, String> policy = new HashMap<>();
        policy.put("policy", AccountApi.ApiConstants.CLOUD_ALBUM_QINIU);
        @SuppressWarnings("unchecked")
        Map<String, String> bucket = (Map<String, String>) call(api.loadUptoken(policy)).getResult();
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
        grid.performItemClick(null, 3, 0); // the older photo, under the second date header
        album.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.style_button_ok).performClick();
        // The album is read again from the server.
        List<Media> shown = FileManager.getInstance().getListCloudPhoto();
        await(() -> shown.size() == 1);
        assertEquals("h2", shown.get(0).getId());
        assertEquals(1, files(grid));
    }

    @Test
    public void sharesWithCode() {
        Activity album = openCloudAlbum();
        GridView grid = album.findViewById(R.id.grid_album);
        grid.performItemClick(null, 1, 0); // opens the newer photo
        Intent play = shadowOf(album).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(OriginPlayerActivity.class, play).setup().get();
        idle();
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
    }

    private static Activity openCloudAlbum() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("AlbumType", 4);
        Activity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        await(() -> files(album.findViewById(R.id.grid_album)) == 2);
        return album;
    }

    /** The files the grid shows, without its date headers. */
    private static int files(GridView grid) {
        return grid.getAdapter() == null ? -1
                : ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void save(AccountApi api, Map<String, String> bucket, String name, String id) {
        Map<String, Object> info = new HashMap<>();
        info.put("domain", bucket.get("domain"));
        info.put("key", bucket.get("path") + name);
        info.put("source_id", id);
        info.put("size", 2048);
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
        request.subscribe(reply::set);
        await(() -> reply.get() != null);
        return reply.get();
    }
}
