/*
 * Extends Edit360VideoCallBack with template point handling on the seek bar and edit step updates,
 * so an implementer must also provide every abstract method of the 360 editor contract.
 */
package com.sydalix.qoocam.ui.presenter.callback;

import com.sydalix.meidacore.transform.timepoint.TimePoint;
import com.sydalix.qoocam.model.template.TemplateAdjustment;

public interface LoadTemplateCallBack extends Edit360VideoCallBack {
    void loadTemplatePoint();

    void addPointForSeekBar(TimePoint point);

    void removeTemplatePointView();

    void updateEditTemplateStepsUI(int mode, TemplateAdjustment templateAdjustment);


}
