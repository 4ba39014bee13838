/*
 * Implements the chat binding by mapping the layout's views into a fixed slot array once and
 * passing those slots to the parent constructor in the parent's field order. A long of dirty
 * flags, read and written under synchronized(this), tracks pending work. invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * non-zero. executeBindings writes nothing to any view, and the view model is only stored.
 */
package com.sydalix.qoocam.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.viewmodel.p2p.P2PViewModel;

public class FragmentWebrtcChatBindingImpl extends FragmentWebrtcChatBinding {

    /**
     * Null because the layout has no included layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the bindings array. Index 0 is left for the root and
        // indexes 1 through 8 hold the named views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mP2pRemoteView, 1);
        sViewsWithIds.put(R.id.mP2pWaitConnectTv, 2);
        sViewsWithIds.put(R.id.mP2pMuteIv, 3);
        sViewsWithIds.put(R.id.mP2pTimeLl, 4);
        sViewsWithIds.put(R.id.mP2pTimeCt, 5);
        sViewsWithIds.put(R.id.mP2pCancleLl, 6);
        sViewsWithIds.put(R.id.mP2pCancleIv, 7);
        sViewsWithIds.put(R.id.mP2pCancleTv, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentWebrtcChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 9 slots: the root at index 0 plus the eight ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentWebrtcChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order because the parent takes its views
        // alphabetically. For example, the first argument, mP2pCancleIv, comes from slot 7. The 0
        // passed as local field count means no observable is watched, which matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (com.sydalix.webrtc.view.DrawFrameLayout) bindings[1]
            , (android.widget.Chronometer) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty right after construction so a first pass through executeBindings
        // is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings report true until executeBindings
                // resets it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted and routed to setViewModel; any other id returns false,
        // telling the caller the layout has no such variable.
        if (1 == variableId) {
            setViewModel((P2PViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable P2PViewModel ViewModel) {
        // Only stores the reference; no dirty bit is set and no rebind is requested, so views are
        // not refreshed by this call.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole pass. The field below starts with every bit set, but
            // invalidateAll overwrites it with 0x2 during construction.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
