/*
 * Offers a fixed list of three video template names and reports the picked one to a listener. The
 * class extends Dialog but builds and drives a separate inner Dialog, mDialog, which holds the
 * list. show and dismiss are redirected to that inner dialog, and the outer dialog's own content
 * is not set here. A selection looks up the template from TemplateManager by the clicked list
 * position. It then passes the name, the template and this wrapper to the listener, which decides
 * whether to dismiss.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.template.TemplateManager;
import com.sydalix.qoocam.model.template.VideoTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectDialog extends Dialog {
    private Context mContext = null;
    private Dialog mDialog = null;
    private List<String> mTemplateNames = new ArrayList<String>();
    private ListView mListTemplate = null;

    private ITemplateSelectListener mITemplateSelectListener = null;

    public TemplateSelectDialog(Context context) {
        super(context);
        mContext = context;
        create();
    }

    /**
     * Called by the constructor. Each call creates the inner dialog and appends the three names to
     * mTemplateNames.
     */
    public void create() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialog = new Dialog(mContext, R.style.DialogNoDim);

        View dialogView = inflater.inflate(R.layout.dialog_template_select, null);
        mListTemplate = dialogView.findViewById(R.id.list_template);
        mDialog.setContentView(dialogView);
        mTemplateNames.add(" Dolly zoom ");
        mTemplateNames.add(" inception ");
        mTemplateNames.add(" move camera ");

        // The adapter reads mTemplateNames directly, so list row i shows the name at index i. That
        // same position i is the key passed to getTemplateMap().get.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_list_item_1, mTemplateNames);
        mListTemplate.setAdapter(adapter);

        mListTemplate
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int pos, long id) {
                        // For example, tapping the second row gives pos 1, so the template stored
                        // under key 1 is passed along with the name " inception ".
                        VideoTemplate clickTemplate = TemplateManager
                                .getInstance().getTemplateMap().get(pos);
                        if (mITemplateSelectListener != null) {
                            mITemplateSelectListener.onTemplateSelect(
                                    mTemplateNames.get(pos), clickTemplate,
                                    TemplateSelectDialog.this);
                        }
                    }

                });
    }

    /**
     * Routes to the inner dialog. The dialog handed to the listener is this wrapper, whose dismiss
     * also closes the inner one.
     */
    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public interface ITemplateSelectListener {
        public void onTemplateSelect(String templateName,
                                     VideoTemplate template, Dialog dialog);
    }

    public void setTemplateSelectListener(
            ITemplateSelectListener templateSelectListener) {
        mITemplateSelectListener = templateSelectListener;
    }
}
