/*
 * Lets a user build a video template by hand and write it to disk. On create it copies the
 * currently selected template (file, time points, resolution ratio) into mVideoTemplate and starts
 * one default step. The step list mSteps is shared by StepAdapter, its ViewHolder listeners and
 * the actions dialog, which add and remove steps, add and remove actions, set descriptions and
 * toggle the drag flag of each time point. Save writes name, author, duration, type and steps into
 * the copy and stores it as a .template file named after the template under FileUtils.ROOT_DIR.
 * The test button reads that file back, makes it the selected template and opens material
 * selection, while onResume pulls the selected template's filter into the copy.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.transform.timepoint.Description;
import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.template.TemplateAdjustment;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.template.VideoTemplate;
import com.sydalix.qoocam.ui.view.activity.home.SelectMaterialActivity;
import com.sydalix.qoocam.ui.view.activity.test.ColorHueActivity;
import com.sydalix.qoocam.ui.view.dialog.ListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditTemplateFileActivity extends Activity {

    private ImageButton mBtnBack = null;

    private EditText mEditName = null;

    private EditText mEditAuthor = null;

    private EditText mEditDuration = null;

    private Button mBtnAddStep = null;

    private Button mBtnSave = null;

    private Button mBtnSetColorFilter = null;

    private ListView mListSteps = null;

    private TextView mTextNotice = null;

    private Spinner mSpinnerTemplateType = null;

    private Button mBtnTestTemplate = null;

    private StepAdapter mStepAdapter = null;

    /**
     * Steps shared by the adapter, the row listeners and the actions dialog; after a size change
     * StepAdapter.updateData must be called, because the adapter caches the count.
     */
    private List<TemplateAdjustment> mSteps = new ArrayList<>();

    private VideoTemplate mVideoTemplate = null;

    /**
     * 所有可供选择的动作
     **/
    private String[] ACTIONS = {"trim", "fov", "rotation", "drag", "roll", "play", "track",
            "surround"};

    /**
     * Step that the shared actions dialog adds to; it is set before every show because the
     * dialog's callback is created only once.
     */
    private int mCurrentStepIndex;

    /**
     * Typed array of description string resources; index 0 is the default for new steps, and the
     * description spinner's position indexes into it.
     */
    private TypedArray mDescriptionArray;

    /**
     * Maps the type spinner's position to the saved type value, e.g. position 1 gives 3; the
     * spinner must not have more than three entries.
     */
    private int[] TEMPLATE_TYPE_ARRAY = {1, 3, 4};

    private final long DURATION_US = 10 * 1000 * 1000;

    private final String TEMPLATE_OUT_DIR = FileUtils.ROOT_DIR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template_file);
        // initView must run first, because initData reads the duration field and refreshes the
        // step adapter.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mEditName = (EditText) findViewById(R.id.edit_name);
        mEditAuthor = (EditText) findViewById(R.id.edit_author);
        mEditDuration = (EditText) findViewById(R.id.edit_duration);
        mBtnTestTemplate = (Button) findViewById(R.id.btn_test_template);
        mBtnSave = (Button) findViewById(R.id.btn_save_template);
        mBtnAddStep = (Button) findViewById(R.id.btn_add_step);
        mListSteps = (ListView) findViewById(R.id.list_actions);
        mStepAdapter = new StepAdapter();
        mListSteps.setAdapter(mStepAdapter);
        mTextNotice = (TextView) findViewById(R.id.text_notice);
        mSpinnerTemplateType = (Spinner) findViewById(R.id.spinner_type);
        mBtnSetColorFilter = (Button) findViewById(R.id.btn_set_color);
    }

    private void initData() {
        VideoTemplate template = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        if (template != null) {
            // A new template is created from the selected one's file and points, and the
            // resolution ratio is copied separately; drag toggles later act on the TimePoint
            // objects returned by getPoints.
            mVideoTemplate = VideoTemplate.createTemplate(template.getFile(), template.getPoints
                    ());
            mVideoTemplate.setResolutionRatio(template.getResolutionRatio());
        } else {
            // mVideoTemplate stays null in this case, so Save reports failure and no drag points
            // are shown.
            mTextNotice.setText("no template!");
        }

        mDescriptionArray = getResources().obtainTypedArray(R.array
                .array_edit_template_description);
        //增加默认的一个步骤
        TemplateAdjustment item = new TemplateAdjustment("step1");
        // The duration field is parsed as an int, so empty or non-numeric text throws
        // NumberFormatException here and in every other place that parses it.
        int durationS = Integer.parseInt(mEditDuration.getText().toString());
        Description description = Description.createDescriptionByRes(this, mDescriptionArray
                .getResourceId(0, 0), durationS);
        item.setDescription(description);
        mSteps.add(item);
        mStepAdapter.updateData();
    }


    private void setListener() {
        mBtnSave.setOnClickListener((v) -> {
            if (mVideoTemplate != null) {
                int durationS = Integer.parseInt(mEditDuration.getText().toString());
                // Seconds are turned into the template's microsecond duration, e.g. 15 becomes
                // 15,000,000.
                mVideoTemplate.setDurationus(durationS * 1000 * 1000);
                mVideoTemplate.setAuthor(mEditAuthor.getText().toString());
                mVideoTemplate.setName(mEditName.getText().toString());
                mVideoTemplate.setAdjustments(mSteps);
                mVideoTemplate.setType(TEMPLATE_TYPE_ARRAY[mSpinnerTemplateType
                        .getSelectedItemPosition()]);
                // The path is built from the name field as typed, so two templates with the same
                // name overwrite the same file.
                String filePath = String.format("%s/%s.template", TEMPLATE_OUT_DIR, mVideoTemplate
                        .getName());
                VideoTemplate.saveFile(mVideoTemplate, filePath);
                mTextNotice.setText("success: " + filePath);

            } else {
                mTextNotice.setText(R.string.share_fail);
            }
            mTextNotice.setSelected(true);
        });

        mBtnAddStep.setOnClickListener((v) -> {
            // The name uses the size before the add, so with one step in the list the new one is
            // also named step1; the displayed label comes from the row position instead.
            TemplateAdjustment item = new TemplateAdjustment(String.format(Locale.getDefault(),
                    "step%d", mSteps.size()));
            mSteps.add(item);
            int durationS = Integer.parseInt(mEditDuration.getText().toString());
            // New steps get the default description from index 0, scaled by the current duration.
            Description description = Description.createDescriptionByRes(this, mDescriptionArray
                    .getResourceId(0, 0), durationS);
            item.setDescription(description);
            mStepAdapter.updateData();
        });

        mBtnBack.setOnClickListener((v) -> {
            finish();
        });

        mBtnSetColorFilter.setOnClickListener((v) -> {
            startActivity(new Intent(this, ColorHueActivity.class));
        });

        mBtnTestTemplate.setOnClickListener((v) -> {
            // Test reads the file named after the current name field, so it only finds a template
            // that was saved under that name.
            VideoTemplate template = VideoTemplate.parseFrom(String.format("%s/%s.template",
                    TEMPLATE_OUT_DIR, mEditName.getText().toString()));
            TemplateSampleManager.getInstance().setCurSelectVideoTemplate(template);
            startActivity(new Intent(this, SelectMaterialActivity.class));
            finish();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, copying the filter of
        // whatever template is selected at that moment.
        VideoTemplate template = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        if (mVideoTemplate != null && template != null) {
            mVideoTemplate.setFilter(template.getFilter());
        }
    }

    private ListDialog mAddActionDialog = null;

    private void showAddActionsDialog(int position) {
        LogU.d(" showAddActionsDialog mPosition " + position);
        mCurrentStepIndex = position;
        if (mAddActionDialog == null) {
            // The dialog is built lazily and kept for the life of the activity.
            mAddActionDialog = new ListDialog(EditTemplateFileActivity.this, ACTIONS);
            mAddActionDialog.setDefaultPosition(0);
            mAddActionDialog.setItemCallBack((pos) -> {
                LogU.d(" showAddActionsDialog  OnclickItem mPosition " + mCurrentStepIndex);
                // The callback reads mCurrentStepIndex, not the position captured on creation, so
                // it applies to the step that opened the dialog last; an action already on that
                // step is not added again, and the dialog stays open if the index is out of range.
                if (mCurrentStepIndex < mSteps.size()) {
                    List<String> items = mSteps.get(mCurrentStepIndex).getActions();
                    if (!items.contains(ACTIONS[pos])) {
                        items.add(ACTIONS[pos]);
                        mStepAdapter.notifyDataSetChanged();
                    }
                    mAddActionDialog.dismiss();
                }
            });
        }
        mAddActionDialog.show();
    }


    /**
     * Adapter over mSteps whose count changes only through updateData; notifyDataSetChanged alone
     * keeps the old count, which is enough only when actions change.
     */
    class StepAdapter extends BaseAdapter {

        int count = 1; // 默认数量1

        public void updateData() {
            count = mSteps.size();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // No item objects or ids are exposed; the rows read mSteps directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(EditTemplateFileActivity.this);
            // A fresh holder is made on each call but replaced by the tagged one when a row is
            // recycled.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_edit_template_step_item, parent,
                        false);
                holder.mTextStep = (TextView) convertView.findViewById(R.id.text_step);
                holder.mBtnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
                holder.mGridActions = (GridView) convertView.findViewById(R.id.grid_actions);
                holder.mSpinnerDescription = (Spinner) convertView.findViewById(R.id
                        .spinner_description);
                holder.mBtnAddAction = (Button) convertView.findViewById(R.id.btn_add_action);
                holder.mPoints = (LinearLayout) convertView.findViewById(R.id.layout_points);

                // The grid gets a copy of the step's actions, so the grid adapter's list and the
                // step's list are separate; both must be changed when an action is removed.
                List<String> items = new ArrayList<>();
                items.addAll(mSteps.get(position).getActions());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditTemplateFileActivity
                        .this, R.layout.text_white_bg, R.id.text1, items);
                holder.mGridActions.setAdapter(adapter);
                holder.setListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is updated on every bind, so listeners attached once on a recycled row
            // act on the step now shown.
            holder.setPosition(position);

            // The grid adapter is rebuilt on every bind so it shows the current actions of this
            // position's step.
            List<String> items = new ArrayList<>();
            items.addAll(mSteps.get(position).getActions());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditTemplateFileActivity.this,
                    R.layout.text_white_bg, R.id.text1, items);
            holder.mGridActions.setAdapter(adapter);
            holder.mTextStep.setText(String.format(Locale.getDefault(), "step %d:", position + 1));

            // Drag point chips are shown only for steps with the drag action and a loaded
            // template; they are rebuilt only when the chip count differs from the point count.
            if (items.contains("drag") && mVideoTemplate != null) {
                LogU.d(" actions contains drag point size " + mVideoTemplate.getPoints().size());
                holder.mPoints.setVisibility(View.VISIBLE);
                if (holder.mPoints.getChildCount() != mVideoTemplate.getPoints().size()) {
                    holder.mPoints.removeAllViews();
                    for (int j = 0; j < mVideoTemplate.getPoints().size(); j++) {
                        TextView view = (TextView) inflater.inflate(R.layout.text_white_bg, holder
                                .mPoints, false);
                        view.setText(String.valueOf(j));
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                                .getLayoutParams();
                        layoutParams.width = Util.dp2px(70);
                        int margin = Util.dp2px(8);
                        layoutParams.setMargins(margin, margin, margin, margin);
                        layoutParams.gravity = Gravity.CENTER;
                        TimePoint point = mVideoTemplate.getPoints().get(j);
                        // The tag holds the TimePoint itself, so a toggle changes the point inside
                        // mVideoTemplate that is later saved.
                        view.setTag(point);
                        // White marks a point that is not draggable and light green marks one that
                        // is.
                        if (!point.drag) {
                            view.setBackgroundColor(getColor(R.color.white));
                        } else {
                            view.setBackgroundColor(getColor(R.color.xeme_green_light));
                        }
                        // 点击切换该时间点是否可拖动
                        view.setOnClickListener((v) -> {
                            TimePoint tappedPoint = (TimePoint) v.getTag();
                            if (tappedPoint.drag) {
                                v.setBackgroundColor(getColor(R.color.white));
                                tappedPoint.drag = false;
                            } else {
                                v.setBackgroundColor(getColor(R.color.xeme_green_light));
                                tappedPoint.drag = true;
                            }
                        });
                        holder.mPoints.addView(view, layoutParams);
                    }
                }

            } else {
                LogU.d(" actions not contains drag ");
                holder.mPoints.setVisibility(View.GONE);
                holder.mPoints.removeAllViews();
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views; the listeners are attached once and read mPosition each time they
     * fire.
     */
    private class ViewHolder {

        TextView mTextStep;

        ImageButton mBtnDelete;

        GridView mGridActions;

        Spinner mSpinnerDescription;

        Button mBtnAddAction;

        LinearLayout mPoints;

        int mPosition = -1;

        public void setPosition(int position) {
            mPosition = position;
        }

        public void setListener() {
            if (mBtnDelete != null) {
                mBtnDelete.setOnClickListener((v) -> {
                    LogU.d(" step delete mPosition " + mPosition);
                    // Delete calls updateData so that the cached count shrinks along with mSteps.
                    if (mPosition < mSteps.size()) {
                        mSteps.remove(mPosition);
                        mStepAdapter.updateData();
                    }
                });
            }

            if (mBtnAddAction != null) {
                mBtnAddAction.setOnClickListener((v) -> {
                    LogU.d(" step add action mPosition " + mPosition);
                    showAddActionsDialog(mPosition);
                });
            }

            mSpinnerDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long
                        arg3) {
                    // The selected spinner position maps to a description resource; only the
                    // trim-video description is built with the duration field's value.
                    TemplateAdjustment item = mSteps.get(mPosition);
                    int resourceId = mDescriptionArray.getResourceId(position, 0);
                    Description description;
                    if (resourceId == R.string.msg_trim_video) {
                        int durationms = Integer.parseInt(mEditDuration.getText().toString());
                        description = Description.createDescriptionByRes(EditTemplateFileActivity
                                .this, resourceId, durationms);
                    } else {
                        description = Description.createDescriptionByRes
                                (EditTemplateFileActivity.this, resourceId);
                    }
                    item.setDescription(description);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            mGridActions.setOnItemLongClickListener((adapterView, view, i, l) -> {
                LogU.d(" long click remove action mPosition " + mPosition);
                // The action is removed from the grid adapter and from the step's own list, then
                // the row is rebound, so removing drag also hides the points panel.
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) mGridActions.getAdapter();
                String item = adapter.getItem(i);
                adapter.remove(item);
                mSteps.get(mPosition).getActions().remove(item);
                mStepAdapter.notifyDataSetChanged();
                return false;
            });
        }
    }
}
