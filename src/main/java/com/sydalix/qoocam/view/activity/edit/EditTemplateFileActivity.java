/*
 * Builds a video template from the one currently selected in TemplateSampleManager and saves it as
 * a ".template" file. initData copies the selected template's file, time points and resolution
 * ratio into mVideoTemplate and seeds one step. Each step in mSteps has a description and a list
 * of action strings. The add-step button, the row delete and long-click handlers, the description
 * spinner and the add-action dialog all change mSteps, and StepAdapter draws one row per step from
 * it. Save collects the name, author, duration in seconds, type and steps and writes the file. The
 * test button reloads that file by name and opens material selection.
 */
package com.sydalix.qoocam.view.activity.edit;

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

import com.sydalix.apollo.sdk.transform.timepoint.Description;
import com.sydalix.apollo.sdk.transform.timepoint.TimePoint;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.file.TemplateAdjustment;
import com.sydalix.qoocam.module.file.VideoTemplate;
import com.sydalix.qoocam.module.http.TemplateSampleManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.home.SelectMaterialActivity;
import com.sydalix.qoocam.view.activity.test.ColorHueActivity;
import com.sydalix.qoocam.view.dialog.ListDialog;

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
    private List<TemplateAdjustment> mSteps = new ArrayList<>();
    /**
     * Editable copy of the selected template; stays null when none is selected, so save only shows
     * the failure text and rows never show drag point buttons.
     */
    private VideoTemplate mVideoTemplate = null;
    /**
     * Resource ids of the description strings; index 0 is the default for new steps, and spinner
     * positions index into it directly.
     */
    private TypedArray mDescriptionArray;
    /**
     * Choices offered by the add-action dialog; the clicked index selects the string stored in a
     * step's action list, and "drag" is the one that reveals the point row.
     */
    private String[] ACTIONS = {
            "trim", "fov", "rotation", "drag", "roll", "play", "track", "surround"
    };

    /**
     * Maps the type spinner position to the saved type code: position 0 gives 1, 1 gives 3, 2
     * gives 4, so the spinner must offer no more than three entries.
     */
    private int[] TEMPLATE_TYPE_ARRAY = {
            1, 3, 4
    };

    private final long DURATION_US = 10000000L;
    /**
     * Shared by save and test so both build the same path from the name field.
     */
    private final String TEMPLATE_OUT_DIR = FileUtils.ROOT_DIR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template_file);

        // initView must run first because initData reads the duration field and calls the adapter
        // it creates.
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
            // createTemplate receives the selected template's file and points, and the ratio is
            // copied separately.
            mVideoTemplate = VideoTemplate.createTemplate(template.getFile(), template.getPoints());
            mVideoTemplate.setResolutionRatio(template.getResolutionRatio());
        } else {
            mTextNotice.setText("no template!");
        }

        mDescriptionArray = getResources().obtainTypedArray(R.array.array_edit_template_description);
        TemplateAdjustment adjustment = new TemplateAdjustment("step1");
        // The duration field is parsed as an integer number of seconds; text that is not a whole
        // number makes parseInt throw.
        int duration = Integer.parseInt(mEditDuration.getText().toString());
        // Seeds the list with one step holding the default description (index 0), built with the
        // current duration, so the list is never empty at start.
        adjustment.setDescription(Description.createDescriptionByRes(this,mDescriptionArray.getResourceId(0,0), duration));
        mSteps.add(adjustment);
        // updateData must follow every add or remove so the adapter's cached count matches mSteps.
        mStepAdapter.updateData();
    }

    private void setListener() {

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoTemplate != null) {
                    int duration = Integer.parseInt(mEditDuration.getText().toString());
                    // Seconds to microseconds in int arithmetic before widening, e.g. 10 becomes
                    // 10,000,000; it stays exact only up to 2147 seconds.
                    mVideoTemplate.setDurationus(duration * 1000000);
                    mVideoTemplate.setAuthor(mEditAuthor.getText().toString());
                    mVideoTemplate.setName(mEditName.getText().toString());
                    // The step list is handed over as is, so its actions and descriptions are
                    // exactly what the rows edited.
                    mVideoTemplate.setAdjustments(mSteps);
                    mVideoTemplate.setType(TEMPLATE_TYPE_ARRAY[mSpinnerTemplateType.getSelectedItemPosition()]);
                    // For name "demo" the file is TEMPLATE_OUT_DIR/demo.template; an unchanged
                    // name writes to the same path as before.
                    String savePath = String.format("%s/%s.template", TEMPLATE_OUT_DIR, mVideoTemplate.getName());
                    VideoTemplate.saveFile(mVideoTemplate, savePath);
                    mTextNotice.setText("success: " + savePath);
                } else {
                    mTextNotice.setText(R.string.share_fail);
                }
                mTextNotice.setSelected(true);
            }
        });

        mBtnAddStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name uses the count before adding, so with one step present the new one is
                // called "step1".
                TemplateAdjustment adjustment = new TemplateAdjustment(String.format(Locale.getDefault(), "step%d", mSteps.size()));
                mSteps.add(adjustment);
                int duration = Integer.parseInt(mEditDuration.getText().toString());
                adjustment.setDescription(Description.createDescriptionByRes(EditTemplateFileActivity.this,mDescriptionArray.getResourceId(0,0), duration));
                mStepAdapter.updateData();
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSetColorFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditTemplateFileActivity.this, ColorHueActivity.class));
            }
        });

        mBtnTestTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads back whatever file matches the current name field, so the template must
                // have been saved under that name first.
                VideoTemplate template = VideoTemplate.parseFrom(String.format("%s/%s.template", TEMPLATE_OUT_DIR, mEditName.getText().toString()));
                TemplateSampleManager.getInstance().setCurSelectVideoTemplate(template);
                startActivity(new Intent(EditTemplateFileActivity.this, SelectMaterialActivity.class));
                // Closes the editor so the material screen takes its place in the stack.
                finish();
            }
        });
    }

    /**
     * Runs again after returning from the color screen and copies the filter from the shared
     * current template into the editing copy, but only when both templates exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VideoTemplate template = TemplateSampleManager.getInstance().getCurSelectVideoTemplate();
        if (mVideoTemplate != null && template != null) {
            mVideoTemplate.setFilter(template.getFilter());
        }
    }

    /**
     * Holds one row's views. Its listeners are installed once and read mPosition, which getView
     * updates on every bind, so a recycled row acts on the step it now shows.
     */
    private class ViewHolder {
        int mPosition = -1;
        TextView mTextStep;
        ImageButton mBtnDelete;
        GridView mGridActions;
        Spinner mSpinnerDescription;
        Button mBtnAddAction;
        LinearLayout mPoints;

        public void setPosition(int position) {
            mPosition = position;
        }

        public void setListener() {
            if (mBtnDelete != null) {
                mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogU.d(" step delete mPosition " + mPosition);
                        // Skips the removal if the index is past the end of the list.
                        if (mPosition < mSteps.size()) {
                            mSteps.remove(mPosition);
                            mStepAdapter.updateData();
                        }
                    }
                });
            }

            if (mBtnAddAction != null) {
                mBtnAddAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogU.d(" step add action mPosition " + mPosition);
                        showAddActionsDialog(mPosition);
                    }
                });
            }

            mSpinnerDescription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Looks up the step for the row's current position and replaces its
                    // description with the resource at the chosen spinner index.
                    TemplateAdjustment adjustment = mSteps.get(mPosition);
                    int resourceId = mDescriptionArray.getResourceId(position,0);
                    Description description;
                    // Only the trim description receives the duration from the field; all others
                    // are created from the resource alone.
                    if (resourceId == R.string.msg_trim_video) {
                        int duration = Integer.parseInt(mEditDuration.getText().toString());
                        description = Description.createDescriptionByRes(EditTemplateFileActivity.this, resourceId, duration);
                    } else {
                        description = Description.createDescriptionByRes(EditTemplateFileActivity.this, resourceId);
                    }
                    adjustment.setDescription(description);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            mGridActions.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    LogU.d(" long click remove action mPosition " + mPosition);
                    // The grid adapter wraps a copy of the step's actions, so the action is
                    // removed both there and, by value, from the step's own list.
                    ArrayAdapter<String> adapter = (ArrayAdapter<String>) mGridActions.getAdapter();
                    String action = adapter.getItem(position);
                    adapter.remove(action);
                    mSteps.get(mPosition).getActions().remove(action);
                    // The row count is unchanged, so a plain refresh is enough; the rebind
                    // rebuilds the grid and hides the point row if "drag" was removed.
                    mStepAdapter.notifyDataSetChanged();
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Rows hold no item objects: getItem and getItemId return placeholders, and each row reads
     * mSteps by position.
     */
    class StepAdapter extends BaseAdapter {

        /**
         * Cached row count that starts at 1 to match the seeded step and changes only through
         * updateData.
         */
        int count = 1;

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
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(EditTemplateFileActivity.this);
            // A fresh holder is made on every call but is replaced by the tagged one when a view
            // is recycled.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_edit_template_step_item, parent, false);
                holder.mTextStep = (TextView) convertView.findViewById(R.id.text_step);
                holder.mBtnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
                holder.mGridActions = (GridView) convertView.findViewById(R.id.grid_actions);
                holder.mSpinnerDescription = (Spinner) convertView.findViewById(R.id.spinner_description);
                holder.mBtnAddAction = (Button) convertView.findViewById(R.id.btn_add_action);
                holder.mPoints = (LinearLayout) convertView.findViewById(R.id.layout_points);

                // Gives the grid a first adapter when the row is inflated; it is replaced further
                // down on every bind.
                List<String> actions = new ArrayList<>();
                actions.addAll(mSteps.get(position).getActions());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditTemplateFileActivity.this, R.layout.text_white_bg, R.id.text1, actions);
                holder.mGridActions.setAdapter(adapter);
                holder.setListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setPosition(position);

            // Copies the step's actions, so the grid and the model list can be changed apart.
            List<String> actions = new ArrayList<>();
            actions.addAll(mSteps.get(position).getActions());


            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditTemplateFileActivity.this, R.layout.text_white_bg, R.id.text1, actions);
            holder.mGridActions.setAdapter(adapter);
            holder.mTextStep.setText(String.format(Locale.getDefault(), "step %d:", position + 1));

            if (actions.contains("drag") && mVideoTemplate != null) {
                // Point buttons need a template; with none selected the row shows no drag points.
                LogU.d(" actions contains drag point size " + mVideoTemplate.getPoints().size());
                holder.mPoints.setVisibility(View.VISIBLE);
                // Point buttons are rebuilt only when the child count differs from the template's
                // point count. A row that already has them keeps its buttons, and their colors
                // come from each TimePoint's drag flag, which the buttons themselves toggle. For
                // three points the row gets buttons "0", "1" and "2".
                if (holder.mPoints.getChildCount() != mVideoTemplate.getPoints().size()) {
                    holder.mPoints.removeAllViews();
                    for (int i = 0; i < mVideoTemplate.getPoints().size(); i++) {
                        TextView text = (TextView) inflater.inflate(R.layout.text_white_bg, holder.mPoints, false);
                        text.setText(String.valueOf(i));
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
                        // Each button is 70dp wide with 8dp margins on all sides, centered in the
                        // row.
                        params.width = Util.dip2px(70);
                        int margins = Util.dip2px(8);
                        params.setMargins(margins, margins, margins, margins);
                        params.gravity = Gravity.CENTER;
                        TimePoint timePoint = mVideoTemplate.getPoints().get(i);
                        // The tag links the button to its TimePoint, so a click changes the drag
                        // flag on the point object held by mVideoTemplate.
                        text.setTag(timePoint);
                        // White marks a point without drag and light green one with drag; the
                        // click handler swaps both color and flag together.
                        if (!timePoint.drag) {
                            text.setBackgroundColor(getColor(R.color.white));
                        } else {
                            text.setBackgroundColor(getColor(R.color.xeme_green_light));
                        }

                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TimePoint point = (TimePoint) view.getTag();

                                if (point.drag) {
                                    view.setBackgroundColor(getColor(R.color.white));
                                    point.drag = false;
                                } else {
                                    view.setBackgroundColor(getColor(R.color.xeme_green_light));
                                    point.drag = true;
                                }
                            }
                        });
                        holder.mPoints.addView(text, params);
                    }
                }
            } else {
                LogU.d(" actions not contains drag ");
                holder.mPoints.setVisibility(View.GONE);
                // Clearing the children means the buttons are rebuilt if "drag" is added again
                // later.
                holder.mPoints.removeAllViews();
            }

            return convertView;
        }
    }

    private ListDialog mAddActionDialog = null;
    /**
     * Step index read by the dialog callback; it is a field because the dialog and its callback
     * are created once and reused for every row.
     */
    private int mCurrentStepIndex;
    private void showAddActionsDialog(int position) {
        LogU.d(" showAddActionsDialog mPosition " + position);
        // Set before showing so the reused callback targets the row that opened the dialog.
        mCurrentStepIndex = position;
        if (mAddActionDialog == null) {
            mAddActionDialog = new ListDialog(EditTemplateFileActivity.this, ACTIONS);
            mAddActionDialog.setDefaultPosition(0);
            mAddActionDialog.setItemCallBack(new ListDialog.OnclickItemCallBack() {
                @Override
                public void OnclickItem(int itemPosition) {
                    LogU.d(" showAddActionsDialog  OnclickItem mPosition " + mCurrentStepIndex);
                    // Nothing is added when the step was deleted in the meantime, and the dialog
                    // stays open in that case.
                    if (mCurrentStepIndex < mSteps.size()) {
                        List<String> actions = mSteps.get(mCurrentStepIndex).getActions();
                        // An action already in the step is not added twice; only a new action
                        // triggers the row refresh.
                        if (!actions.contains(ACTIONS[itemPosition])) {
                            actions.add(ACTIONS[itemPosition]);
                            mStepAdapter.notifyDataSetChanged();
                        }
                        mAddActionDialog.dismiss();
                    }
                }
            });
        }
        mAddActionDialog.show();
    }
}
