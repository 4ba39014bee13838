/*
 * Shows the lens parameters of the media file whose path arrives in the "mediaPath" intent extra.
 * onCreate first shows the bare path, then lets LensUtil fill mParamList based on the file's type,
 * and updateViews replaces the text with the outcome.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.LensUtil;
import com.sydalix.qoocam.model.media.manage.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class LensParamTestActivity extends Activity {

  private TextView tv;
  private String mMediaPath;

  private static final String TAG = "LensParamTestActivity";

  private boolean mIfGetParamSucceed;
  private List<String> mParamList = new ArrayList<>();


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lens_param);

    mMediaPath = getIntent().getStringExtra("mediaPath");

    initViews();

    mIfGetParamSucceed = LensUtil.getLensParams(FileUtils.getFileType(mMediaPath), mMediaPath, mParamList);
    Log.d(TAG, "dsj result = " + mIfGetParamSucceed + " mParamList.size = " + mParamList);

    updateViews();
  }

  private void initViews() {
    tv = findViewById(R.id.sample_text);
    tv.setText(mMediaPath);
  }

  private void updateViews() {
    String resultStr = mMediaPath;
    // On failure the note about default parameters is added, but the loop below still lists
    // whatever entries LensUtil put in the list.
    if (!mIfGetParamSucceed) {
      resultStr += "\nGet LensParams Error. Using Default Params.";
    }

    for (int i = 0; i < mParamList.size(); i++) {
      // Each entry gets its own line, so two entries give "param0: ..." followed by "param1: ...".
      resultStr += "\nparam" + i + ": " + mParamList.get(i);
    }

    final String finalResultStr = resultStr;
    // updateViews is called from onCreate on the UI thread, so runOnUiThread runs the update at
    // once.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        tv.setText(finalResultStr);
      }
    });
  }
}
