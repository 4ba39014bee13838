/*
 * Lists media files from the download directory. When one is tapped, a decoder reads the file's
 * width and height before a follow-up activity opens with that size. onCreate reads which function
 * was requested, falling back to OPTFLOW, then starts LoadPlaylistTask, which scans the directory
 * on a background thread. onPostExecute hands the paths to displayItems, which fills the list and
 * wires the item click and the thumbnail-toggle click. The chosen function decides both which
 * files are listed and which activity is launched, and the thumbnail flag travels with the size
 * extras.
 */
package com.sydalix.qoocam.view.activity.test;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sydalix.apollo.decoder.DataDecoder;
import com.sydalix.apollo.decoder.ImageDataDecoder;
import com.sydalix.apollo.decoder.VideoDataDecoder;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.view.activity.edit.Edit3DImageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestMediaListActivity extends Activity {

    private ListView mListView;
    private List<String> mItems;

    /**
     * Replaced on each tap; the launch callback reads width and height from this field rather than
     * from a local variable.
     */
    private DataDecoder mDataDecoder = null;

    private static final String TAG = "TestMediaList";
    /**
     * Starts false, so thumbnails are off until the button is pressed once; forwarded as the
     * enableThumb extra.
     */
    private boolean ifEnableThumb = false;
    private Button ifEnableThumbButton;

    /**
     * Selects both the file filter in LoadPlaylistTask and the target activity on tap.
     */
    private MainActivity.FUNCTION mFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_home);

        setTitle("test media browser");

        // get the function from the intent
        mFunction = (MainActivity.FUNCTION) getIntent().getSerializableExtra("function");
        // A missing extra yields null, so the screen defaults to OPTFLOW, which lists the wider
        // set of files and launches LensParamTestActivity through the default branch.
        if(mFunction == null){
            mFunction = MainActivity.FUNCTION.OPTFLOW;
        }
        Log.d(TAG, "dsj mFunction = " + mFunction);

        mListView = (ListView) findViewById(R.id.test_listview);
        // File scanning runs off the UI thread; the list is filled only when the task posts its
        // result.
        new LoadPlaylistTask().execute();

    }
    /**
     * Runs on the UI thread from onPostExecute. The full path list is kept in mItems so a tapped
     * position maps back to its path; the adapter gets its own list with the same order, so
     * indexes match.
     */
    private void displayItems(List<String> resultMedias){

        mItems = resultMedias;
        List<String> items = new ArrayList<>();
        for (String name: mItems){
            items.add(name);
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items);
        mListView.setAdapter(arrayAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final String item = mItems.get(position);

                // The decoder type is chosen by suffix alone: a path ending in jpg or JPG gets the
                // image decoder, and anything else, such as a .MOV file, gets the video decoder.
                if (item.endsWith("jpg") || item.endsWith("JPG"))
                    mDataDecoder = new ImageDataDecoder(TestMediaListActivity.this, item);
                else
                    mDataDecoder = new VideoDataDecoder(TestMediaListActivity.this, item);

                // The next activity is started only from this callback, once the decoder has been
                // asked for its dimensions, so the size extras come from the decoder.
                mDataDecoder.setMediaFormatInfoGetListener(new DataDecoder.IonMediaFormatInfoGetListener() {
                    @Override
                    public void onMediaFormatInfoGet() {
                        Intent intent = null;
                        // PARAM_FROM_BINARY and the default both go to LensParamTestActivity; only
                        // EDIT_3DIMAGE opens the 3D image editor.
                        switch (mFunction){
                            case PARAM_FROM_BINARY:
                                intent = new Intent(TestMediaListActivity.this, LensParamTestActivity.class);
                                break;
                            case EDIT_3DIMAGE:
                                intent = new Intent(TestMediaListActivity.this, Edit3DImageActivity.class);
                                break;
                            default:
                                intent = new Intent(TestMediaListActivity.this, LensParamTestActivity.class);
                                break;
                        }

                        intent.putExtra("mediaPath", item);
                        intent.putExtra("mediaWidth",mDataDecoder.getWidth());
                        intent.putExtra("mediaHeight", mDataDecoder.getHeight());
                        intent.putExtra("enableThumb",ifEnableThumb);
                        startActivity(intent);
                    }
                });
                // The listener is set before extraction starts, so the callback is in place when
                // the size is reported.
                mDataDecoder.extractMediaWidthHeight();
            }
        });

        ifEnableThumbButton = (Button)this.findViewById(R.id.enableThumbNailButton);
        ifEnableThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the flag and the label shows the new state; the first click
                // sets it true and reads "with thumb".
                ifEnableThumb = !ifEnableThumb;
                final String temp;
                if (ifEnableThumb)
                    temp = "with thumb";
                else
                    temp = "no thumb";
                TestMediaListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ifEnableThumbButton.setText(temp);
                    }
                });
            }
        });

    }
    /**
     * Returns the filtered absolute paths, or null when scanning throws, which onPostExecute turns
     * into a toast.
     */
    private class LoadPlaylistTask extends AsyncTask<Void, Void, List<String>> {
        // Error while loading the files?
        private Exception mException = null;

        public LoadPlaylistTask() {
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                List<String> resultMedias = new ArrayList<String>();

                // For EDIT_3DIMAGE, only jpg or JPG files whose names start with KD3D are listed.
                if(mFunction == MainActivity.FUNCTION.EDIT_3DIMAGE){
                    File[] listFile = new File(FileUtils.DOWNLOAD_DIR).listFiles();
                    // listFiles gives null when the directory is missing or unreadable; that case
                    // returns an empty list rather than triggering the error toast.
                    if(listFile != null) {
                        Log.d(TAG, "dsj file list size = " + listFile.length);
                        for (File file : listFile) {
                            if ((file.getName().endsWith("jpg") || file.getName().endsWith("JPG"))
                                    && file.getName().startsWith("KD3D")) {
                                resultMedias.add(file.getAbsolutePath());
                            }
                        }
                    }
                }else {
                    File[] listFile = new File(FileUtils.DOWNLOAD_DIR).listFiles();
                    if(listFile != null) {
                        Log.d(TAG, "dsj file list size = " + listFile.length);
                        for (File file : listFile) {
                            // Other functions accept jpg or mov in all-lower or all-upper case
                            // with a KD3D, KDVR or Q360 prefix; KDVR_1.MOV passes, while
                            // Q360_1.Jpg fails because of its mixed-case suffix.
                            if ((file.getName().endsWith("jpg") || file.getName().endsWith("JPG")
                                    || file.getName().endsWith("mov") || file.getName().endsWith("MOV"))
                                    && (file.getName().startsWith("KD3D")
                                    || file.getName().startsWith("KDVR")
                                    || file.getName().startsWith("Q360"))) {
                                resultMedias.add(file.getAbsolutePath());
                            }
                        }
                    }
                }
                return resultMedias;
            } catch (Exception e) {
                mException = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> resultMedias) {
            // A cancelled task leaves the list untouched.
            if (isCancelled()) {
                return;
            }

            if (resultMedias == null) {
                Toast.makeText(TestMediaListActivity.this, "Cannot load files", Toast.LENGTH_SHORT).show();
                return;
            }

            displayItems(resultMedias);
        }
    }

    private class MediaItem{
        public int type = 0;
        public String path = null;
        public MediaItem(int type, String path){
            this.type = type;
            this.path = path;
        }
    }
}
