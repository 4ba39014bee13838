/*
 * Shows a list of three fixed template names in a separate undimmed Dialog that this class builds
 * and owns, and show and dismiss forward to that inner dialog. Tapping a row looks up a
 * VideoTemplate by the row's position in TemplateManager's map. It hands the name, the template
 * and this outer dialog to the registered listener.
 */
package com.sydalix.qoocam.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.TemplateManager;
import com.sydalix.qoocam.module.file.VideoTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectDialog extends Dialog{

	private Context mContext = null;
    private Dialog mDialog = null;
    
    private List<String> mTemplateNames = new ArrayList<String>();
    private ListView mListTemplate = null;
    
    private ITemplateSelectListener mITemplateSelectListener = null;
    
    public interface ITemplateSelectListener{
    	void onTemplateSelect(String templateName, VideoTemplate template, Dialog dialog);
    }
    public TemplateSelectDialog(@NonNull Context context) {
		super(context);
		mContext = context;
		// create builds the inner dialog and appends the three names, so it runs once here;
		// another call would add the names again.
		create();
	}

	@Override
	public void create() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialog = new Dialog(mContext, R.style.DialogNoDim);
        View content = inflater.inflate(R.layout.dialog_template_select, null);
        mListTemplate = (ListView)content.findViewById(R.id.list_template);
        mDialog.setContentView(content);
        
        mTemplateNames.add(" Dolly zoom ");
        mTemplateNames.add(" inception ");
        mTemplateNames.add(" move camera ");
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mTemplateNames);
        mListTemplate.setAdapter(adapter);
        mListTemplate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                    long id) {
                VideoTemplate videoTemplate = null;
                // The row position is the map key, so row i pairs with the entry stored under i.
                videoTemplate = (VideoTemplate) TemplateManager.getInstance().getTemplateMap().get(position);
                // Without a listener a tap does nothing and the dialog stays open.
                if (mITemplateSelectListener != null) {
                	// Passing the outer dialog lets the listener call dismiss on it, which closes
                	// the inner one.
                	mITemplateSelectListener.onTemplateSelect(mTemplateNames.get(position), videoTemplate, TemplateSelectDialog.this);
                }
            }
        });
	}

	@Override
	public void show() {
		mDialog.show();
	}

	@Override
	public void dismiss() {
		mDialog.dismiss();
	}

	public void setTemplateSelectListener(ITemplateSelectListener listener){
		mITemplateSelectListener = listener;
	}
}
