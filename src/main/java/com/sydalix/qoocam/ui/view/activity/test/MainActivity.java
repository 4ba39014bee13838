/*
 * Offers a list of developer tests; tapping a row runs the test whose id equals the row position.
 * Many tests act on filePath, a fixed default that is replaced by any file picked through the
 * SELECT_FILE row. That pick goes through the system chooser, comes back in onActivityResult and
 * is turned into a filesystem path by getPath. The remaining rows open other test or editing
 * activities or call ModuleTest routines directly on the UI thread. onDestroy reports how many
 * seconds passed since onCreate.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalix.common.AppConstant;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.NetworkUtil;
import com.sydalix.common.util.PermissionUtil;
import com.sydalix.meidacore.audio.AudioRecorder;
import com.sydalix.meidacore.ffmpeg.KeyFrameExtractor;
import com.sydalix.meidacore.parser.filename.FileNameParser;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.template.TemplateManager;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.model.test.ModuleTest;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.ui.view.activity.edit.LoadTemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.OriginPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    public static final int REQUEST_CODE_LOC = 0;
    private final String TAG = "MainActivity";
    /**
     * One recorder lives for the whole activity so the audio row can toggle the same instance
     * between recording and stopped.
     */
    AudioRecorder audioRecorder = new AudioRecorder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Storage permission is requested only when the check fails.
        if (!PermissionUtil.checkStoragePermissions(this)) {
            KdPermissionUtil.Companion.getPermission().requestPermission(this, KdPermissionUtil.Companion.getPERMISSIONS_STORAGE(), null);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mListView = findViewById(R.id.test_listview);
        tv = findViewById(R.id.sample_text);
        initListValue();
        displayItems(mListContent);
        // Start time for the stay duration that onDestroy reports.
        mLastTime = System.currentTimeMillis();
    }

    private void initListValue() {
        // Rows follow the enum's declaration order, so a row's position equals its ordinal; the
        // click handler compares that position with id, so ids must stay 0, 1, 2 and so on in
        // declaration order.
        for (TestItem item : TestItem.values()) {
            mListContent.add(item.shortDescription);
        }
    }

    ListView mListView;
    List<String> mListContent = new ArrayList<>();

    private void displayItems(List<String> items) {
        ArrayAdapter<String> mEngineListAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
        mListView.setAdapter(mEngineListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LogU.d( "onItemClick " + i +" id " +l);

                // Default input for the file-based tests, replaced by mSelectFilePath once a
                // picked file has resolved to a path.
                String filePath = "/storage/emulated/0/Kandao/QooCam/Download/QS447135603/Q360_20200130_211223_000000.MOV";

                if (mSelectFilePath != null) {
                    filePath = mSelectFilePath;
                }

                if (i == TestItem.SELECT_FILE.id) {

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    try {
                        startActivityForResult(
                                Intent.createChooser(intent, "Select a File to Upload"),
                                REQUEST_CODE_PICK);
                    } catch (ActivityNotFoundException ex) {
                        // Reached when no app on the device can handle the chooser intent.
                        Toast.makeText(MainActivity.this, "Please install a File Manager.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (i == TestItem.TEST_KEYFRAME.id) {
                    KeyFrameExtractor extractor = new KeyFrameExtractor();
                    extractor.init(filePath);
                    // The frame is only fetched; it is recycled right after the extractor is
                    // released because nothing displays it.
                    Bitmap bitmap = extractor.getFrameAt(10);
                    extractor.release();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                } else if (i == TestItem.GET_LENS_PARAM.id) {
                      new ModuleTest().translateLogo();

                } else if (i == TestItem.PANORAMA.id) {
                    // Parses a fixed file name, not filePath.
                    FileNameParser.parser("Q360_20181017_113119_00000T.MOV");
                } else if (i == TestItem.NATIVE_DECODER.id) {
                    Intent intent = new Intent(MainActivity.this, TestPlayerActivity.class);
                    // The chosen path is passed under the "video_path" extra.
                    intent.putExtra("video_path", filePath);
                    startActivity(intent);
                } else if (i == TestItem.TEST_PLAYER.id) {
                    startActivity(new Intent(MainActivity.this, OriginPlayerActivity.class));
                } else if(i == TestItem.COMBINE_VIDEO.id){
                    new ModuleTest().testMediaTranscoder(MainActivity.this);
                } else if (i == TestItem.STITCH_TEST.id) {
                    Intent intent = new Intent(MainActivity.this, TestStitchRenderActivity.class);
                    intent.putExtra("video_path", filePath);
                    startActivity(intent);
                } else if(i == TestItem.GL_TEST.id){
                    Intent intent = new Intent(MainActivity.this, GLTestActivity.class);
                    startActivity(intent);
                }else if(i == TestItem.UI_TEST.id){
                    Intent intent = new Intent(MainActivity.this, Edit360VideoActivity.class);
                    startActivity(intent);
                }else if(i == TestItem.TEMPLATE_TEST.id){
                    Intent intent = new Intent(MainActivity.this, LoadTemplateActivity.class);
                    // The file is turned into a Media, and it and the template stored under key 0
                    // are placed in the TemplateSampleManager singleton before
                    // LoadTemplateActivity starts.
                    Media media = FileManager.getInstance().fileToMedia(new File(filePath));
                    TemplateSampleManager.getInstance().setCurSelectMedia(media);
                    VideoTemplate videoTemplate =  TemplateManager.getInstance().getTemplateMap().get(0);
                    TemplateSampleManager.getInstance().setCurSelectVideoTemplate(videoTemplate);
                    startActivity(intent);
                }else if(i == TestItem.INJECT_METADATA.id){
                    // Both files sit in the private cache directory; the source must already exist
                    // there.
                    final String srcFilePath = AppConstant.ROOT_DIR_QOOCAM_CACHE_PRIVATE + "/Q360_20180821_105357_1551341765779_60Mbps.mp4";
                    final String dstFilePath = AppConstant.ROOT_DIR_QOOCAM_CACHE_PRIVATE + "/post.mp4";

                    MetadataUtil.writeVideo(srcFilePath, dstFilePath, false, 0);
                }else if(i == TestItem.TEMPLATE_FILE_EDIT.id){
                    String filePath2 = AppConstant.ROOT_DIR_QOOCAM_TEST_PRIVATE + "/mask.png" ;
                    ModuleTest moduleTest = new ModuleTest();
                    moduleTest.okGoUploadFile(filePath2);
                }else if(i == TestItem.AUDIO_RECORD_TEST.id ){
                    // Each tap flips the recorder: stop if it is working, otherwise start.
                    if (audioRecorder != null ) {
                        if (audioRecorder.isWorking()) {
                            audioRecorder.stopAudio();
                        }else {
                            audioRecorder.startAudio();
                        }
                    }
                }else if(i == TestItem.MP4_EXTRACTOR_TEST.id){
                    new ModuleTest().testMp4Extractor(filePath);
                }else if(i == TestItem.SOUNDTOUCH_TEST.id){
                    new ModuleTest().testSoundTouch(filePath);
                }else if(i == TestItem.KDBOX_TEST.id){
                    new ModuleTest().testKdBox();
                }else if(i == TestItem.KDREADVAR_TEST.id){
                    new ModuleTest().testReadKdVar();
                }else if(i == TestItem.READ_EXIF_TEST.id){

                    // Without a network connection the handler returns here.
                    if(!NetworkUtil.isNetworkAvailable(MainActivity.this.getApplicationContext())){
                        return;
                    }
                }
            }
        });
    }

    private TextView tv;

    /**
     * Each entry's id is its list position and its description is the row text.
     */
    enum TestItem {
        SELECT_FILE(0, "select a file"),
        TEST_KEYFRAME(1, "test key frame"),
        TEST_PLAYER(2, "player test"),
        GET_LENS_PARAM(3, "get lens param"),
        PANORAMA(4, "Media list test"),
        GVR(5, "GVR test"),
        NATIVE_DECODER(6, "native decoder test"),
        COMBINE_VIDEO(7, "combine videos"),
        STITCH_TEST(8, "test StitchRender"),
        GL_TEST(9,"gl test"),
        UI_TEST(10," test some UI widget"),
        TEMPLATE_TEST(11," test template edit"),
        INJECT_METADATA(12," inject metadata test"),
        TEMPLATE_FILE_EDIT(13," template file edit"),
        AUDIO_RECORD_TEST(14,"audio record test"),
        MP4_EXTRACTOR_TEST(15,"Mp4Extractor test"),
        SOUNDTOUCH_TEST(16,"soudtouch test"),
        KDBOX_TEST(17,"kd box test"),
        KDREADVAR_TEST(18,"read kdVar box test"),
        READ_EXIF_TEST(19, "read exif data test");

        private int id;
        private String shortDescription;

        TestItem(int id, String description) {
            this.id = id;
            this.shortDescription = description;
        }
    }

    /**
     * Matched in onActivityResult to tell the file chooser's answer apart from other results.
     */
    private static final int REQUEST_CODE_PICK = 1;

    /**
     * Null until a file is picked, and null again if getPath cannot resolve a later pick.
     */
    private String mSelectFilePath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other request codes or a cancelled pick leave mSelectFilePath unchanged.
        if (requestCode == REQUEST_CODE_PICK) {
            if (resultCode == RESULT_OK) {

                // Get the Uri of the selected file
                Uri uri = data.getData();
                String path = getPath(this, uri);
                LogU.d(" result file path " +path);
                mSelectFilePath = path;
            }
        }
    }

    /**
     * Resolves a content URI through its "_data" column and a file URI through its path; every
     * other scheme yields null.
     */
    public static String getPath(Context context, Uri uri) {
        // MediaStore (and general)
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            final String column = "_data";
            final String[] projection = {
                    column
            };

            // try-with-resources closes the cursor; any exception during the query or read yields
            // null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                        null)) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                // Only the first row is read; an empty cursor falls through to return null.
                if (cursor.moveToFirst()) {

                    return cursor.getString(column_index);
                }
            } catch (Exception E) {
                return null;
            }
            return null;

        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogU.d(  "onResume");
    }

    public enum FUNCTION {
        OPTFLOW,
        EDIT_IMAGE,
        EDIT_3DIMAGE,
        PARAM_FROM_BINARY,
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private long mLastTime = 0;

    @Override
    protected void onDestroy() {
        // Elapsed milliseconds are divided by 1000 with integer division, so 95,400 ms is reported
        // as 95 seconds.
        FillingPointUtil.addStayPoint( "template_detail_apply" , (int) ((System.currentTimeMillis() - mLastTime) / 1000)  );
        super.onDestroy();
    }

}
