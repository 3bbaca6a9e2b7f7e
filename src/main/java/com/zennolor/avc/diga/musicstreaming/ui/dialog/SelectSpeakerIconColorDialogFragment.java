/*
 * Lets the user pick one of ten speaker icon colours, laid out as a ring around a centre image,
 * for the player whose ID comes in the arguments. onCreateDialog finds the current colour by
 * matching the player's icon drawable against resMap, then waits for the first global layout to
 * draw the selection and compute a screen-coordinate touch rectangle for each colour sample.
 * onTouch on the main frame hit-tests those rectangles and calls selectSpeaker, which moves the
 * highlight circle and turns the pointer line round the ring the short way. OK or the centre image
 * saves the chosen index through AllPlayMcuDeviceManager and notifies the target fragment; cancel
 * only dismisses.
 */
package com.zennolor.avc.diga.musicstreaming.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.avc.diga.musicstreaming.R;
import com.zennolor.avc.diga.musicstreaming.device.AllPlayMcuDeviceManager;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

public class SelectSpeakerIconColorDialogFragment extends DialogFragment
        implements View.OnClickListener, View.OnTouchListener {

    private static final String KEY_PLAYER_ID = "PlayerID";

    private String mPlayerID;

    private View mRootView;

    private ImageView mCenterSpeakerBackgroundImageView;

    private RelativeLayout mSelectColorRelativeLayout;
    private ImageView mBlueCircle, mBlueLineImageView;
    /**
     * Position of each sample around the ring, in steps of 36 degrees, so ten steps make a full
     * turn; selectSpeaker multiplies it by 36 to get the pointer angle. For example, spk4 at 8
     * points at 288 degrees. This order differs from the index order of mSpeakerIDList.
     */
    private final Map<Integer, Integer> colorOrderMap = new HashMap<Integer,Integer> () {
        {
            put(R.id.spk1,	4);
            put(R.id.spk2,	2);
            put(R.id.spk3,	0);
            put(R.id.spk4,	8);
            put(R.id.spk5,	6);
            put(R.id.spk6,	5);
            put(R.id.spk7,	3);
            put(R.id.spk8,	1);
            put(R.id.spk9,	9);
            put(R.id.spk10,	7);
        }
    };

    /**
     * Ring position of the current colour, used as the start angle of the next rotation; it begins
     * at 0, so the first selectSpeaker call turns from 0 degrees.
     */
    private int mSelectedColorOrder = 0;
    /**
     * View id of the selected sample; spk1 stays selected when the player's icon matches no
     * drawable in resMap.
     */
    private int mSelectedColorResourceID = R.id.spk1;

    /**
     * Touch rectangles indexed like mSpeakerIDList, filled only by the first global layout pass.
     */
    private Rect[] mColorSampleRect;

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public static SelectSpeakerIconColorDialogFragment newInstance(
            Fragment fragment, String playerID) {
        SelectSpeakerIconColorDialogFragment f = new SelectSpeakerIconColorDialogFragment();
        f.setCancelable(true);
        Bundle args = new Bundle();
        args.putString(KEY_PLAYER_ID, playerID);
        f.setArguments(args);
        f.setTargetFragment(fragment, 0);
        return f;
    }

    /*
     * (非 Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        Bundle bundle = this.getArguments();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_select_speaker_icon_color, null);
        mRootView = view;

        String title = getString(R.string.edit_speaker_icon_color);
        ((TextView) view.findViewById(R.id.title)).setText(title);

        mPlayerID = bundle.getString(KEY_PLAYER_ID);
        mCenterSpeakerBackgroundImageView = (ImageView) view
                .findViewById(R.id.CenterSpeakerCircleImageView);
        // The centre background shows the player's current icon until selectSpeaker replaces it
        // with the selected colour's drawable.
        mCenterSpeakerBackgroundImageView.setImageResource(AllPlayMcuDeviceManager.getInstance()
                .getAllplayIconId(mPlayerID));

        // Tapping the centre image confirms the choice exactly like OK.
        mCenterSpeakerBackgroundImageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okClickEditSpeakerIconColorDialog();
                        dismiss();
                    }
                });

        view.findViewById(R.id.cancelText).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        view.findViewById(R.id.okText).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okClickEditSpeakerIconColorDialog();
                        dismiss();
                    }
                });

        AllPlayMcuDeviceManager.Model model = AllPlayMcuDeviceManager.getInstance().getModel(mPlayerID);
        ImageView topImage = (ImageView) view.findViewById(R.id.CenterSpeakerImageView);
        topImage.setImageResource(model.getSpeakerIcon());

        view.findViewById(R.id.mainFrame).setOnTouchListener(this);

        mSelectColorRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.selectColorRelativeLayout);

        // The highlight circle is created in code and is re-attached beside whichever sample is
        // selected.
        mBlueCircle = new ImageView(getActivity());
        mBlueCircle
                .setImageResource(R.drawable.pms_m024_01_001_001_blue_circle_h);
        mBlueLineImageView = (ImageView) view.findViewById(R.id.lineImageView);

        int allplayIconId = AllPlayMcuDeviceManager.getInstance().getAllplayIconId(mPlayerID);
        // Reverse lookup: the key whose drawable equals the player's current icon becomes the
        // initial selection.
        for (Integer key : resMap.keySet()) {
            if (allplayIconId == resMap.get(key)) {
                mSelectedColorResourceID = key;
                break;
            }
        }

        // View sizes and screen positions are valid only after layout, so the initial highlight
        // and the touch rectangles are set here; the listener then removes itself so this runs
        // once.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectSpeaker(mSelectedColorResourceID, 0);
                int[] location = new int[2];
                mColorSampleRect = new Rect[mSpeakerIDList.length];
                for (int i = 0; i < mSpeakerIDList.length; i++) {
                    ImageView v = (ImageView) mRootView.findViewById(mSpeakerIDList[i]);
                    v.getLocationOnScreen(location);
                    // Each rectangle starts half a view width left of the sample and half a height
                    // above it, and spans twice its size, so it reaches half a size past every
                    // edge. Example: a 40-pixel-wide view at x=100 gives left 80 and right 160.
                    int sampleLeft = location[0] - (int) (0.5 * v.getWidth());
                    int sampleTop = location[1] - (int) (0.5 * v.getHeight());
                    int sampleRight = sampleLeft + 2 * v.getWidth();
                    int sampleBottom = sampleTop + 2 * v.getHeight();

                    Rect rect = new Rect(sampleLeft, sampleTop, sampleRight, sampleBottom);
                    mColorSampleRect[i] = rect;
                }

                // The removal method received its current name in API 16, so older devices call
                // the deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserverICE_CREAM_SANDWICH_MR1AndBefore();
                } else {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                }
            }
        };

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        builder.setView(view);

        return builder.create();
    }

    /**
     * API レベル 16 未満で使える旧 API で GlobalLayoutListener を解除します。
     */
    @SuppressWarnings("deprecation")
    private void getViewTreeObserverICE_CREAM_SANDWICH_MR1AndBefore() {
        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
    }


    /**
     * Returns before saving anything when the target fragment does not implement the listener.
     */
    private void okClickEditSpeakerIconColorDialog() {
        OnSelectSpeakerIconColorDialogListener l;
        try {
            l = (OnSelectSpeakerIconColorDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            return;
        }

        // The stored value is the sample's index in mSpeakerIDList (spk1 is 0, spk10 is 9), not
        // its ring position from colorOrderMap.
        int order = 0;
        for (int i = 0; i < mSpeakerIDList.length; i++) {
            if (mSpeakerIDList[i] == mSelectedColorResourceID) {
                order = i;
                break;
            }
        }
        if (order == mSpeakerIDList.length) {
            order = 0;
        }
        // The new icon is stored before the target's callback is made.
        AllPlayMcuDeviceManager.getInstance().replaceAllplayIconId(mPlayerID, order);
        l.onOKClickEditSpeakerIconColorDialog();
    }

    public static interface OnSelectSpeakerIconColorDialogListener
            extends EventListener {
        public void onOKClickEditSpeakerIconColorDialog();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sample views in index order; this index is what okClickEditSpeakerIconColorDialog saves and
     * what mColorSampleRect follows.
     */
    private static final int[] mSpeakerIDList = {
            R.id.spk1, R.id.spk2, R.id.spk3, R.id.spk4, R.id.spk5,
            R.id.spk6, R.id.spk7, R.id.spk8, R.id.spk9, R.id.spk10 };

    /**
     * Drawable shown in the centre for each sample, also searched in reverse to find the starting
     * selection.
     */
    private static final Map<Integer,Integer> resMap = new HashMap<Integer,Integer>() {
        {
            put(R.id.spk1, R.drawable.pms_m001_14_001_001_spk1_h);
            put(R.id.spk2, R.drawable.pms_m001_14_001_002_spk2_h);
            put(R.id.spk3, R.drawable.pms_m001_14_001_003_spk3_h);
            put(R.id.spk4, R.drawable.pms_m001_14_001_004_spk4_h);
            put(R.id.spk5, R.drawable.pms_m001_14_001_005_spk5_h);
            put(R.id.spk6, R.drawable.pms_m001_14_001_006_spk6_h);
            put(R.id.spk7, R.drawable.pms_m001_14_001_007_spk7_h);
            put(R.id.spk8, R.drawable.pms_m001_14_001_008_spk8_h);
            put(R.id.spk9, R.drawable.pms_m001_14_001_009_spk9_h);
            put(R.id.spk10, R.drawable.pms_m001_14_001_010_spk10_h);
        }
    };

    /**
     * Moves the highlight to the sample, swaps the centre image and rotates the pointer line from
     * the old ring position to the new one. A duration of 0 jumps straight to the angle, and any
     * other value is replaced by 3 ms per degree turned.
     */
    private void selectSpeaker(int resourceId, int duration) {
        mCenterSpeakerBackgroundImageView.setImageResource(resMap.get(resourceId));

        int minus8dp = getResources().getDimensionPixelSize(R.dimen.marginminus8dp);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to the sample's top-left edges, with the marginminus8dp offset on top and left,
        // places the circle relative to that sample.
        rlp.addRule(RelativeLayout.ALIGN_TOP, resourceId);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, resourceId);
        rlp.setMargins(minus8dp, minus8dp, 0, 0);
        // The circle is removed first because a view that already has a parent cannot be added
        // again.
        mSelectColorRelativeLayout.removeView(mBlueCircle);
        mSelectColorRelativeLayout.addView(mBlueCircle, rlp);

        int toDegree = colorOrderMap.get(resourceId) * 36;
        int fromDegree = mSelectedColorOrder * 36;
        mSelectedColorOrder = colorOrderMap.get(resourceId);

        // Keeps the turn at 180 degrees or less by adding a full turn to the smaller angle.
        // Example: going from spk8 (order 1, 36 degrees) to spk4 (order 8, 288 degrees) gives a
        // gap of 252, so the start angle becomes 396 and the line turns back 108 degrees, taking
        // 324 ms when animated.
        if (toDegree - fromDegree > 180) {
            fromDegree = fromDegree + 360;
        }
        if (fromDegree - toDegree > 180) {
            toDegree = toDegree + 360;
        }

        if (duration != 0) {
            duration = Math.abs(fromDegree - toDegree) * 3;
        }

        // The pivot is the centre of the line image, and fillAfter keeps the final angle after the
        // animation ends, so the shown angle matches mSelectedColorOrder for the next turn.
        RotateAnimation anim = new RotateAnimation(
                fromDegree, toDegree,
                mBlueLineImageView.getWidth() / 2,
                mBlueLineImageView.getHeight() / 2);
        anim.setDuration(duration);
        anim.setFillAfter(true);

        mBlueLineImageView.startAnimation(anim);
    }

    @Override
    public boolean onTouch(View view, MotionEvent e) {
        final int x = (int) e.getRawX();
        final int y = (int) e.getRawY();

        // Rectangles are tested in list order and the first hit wins where they overlap; a touch
        // on the already selected sample changes nothing.
        for (int i=0; i < mColorSampleRect.length; i++) {
            if (mColorSampleRect[i].contains(x, y)) {
                if (mSelectedColorResourceID != mSpeakerIDList[i]) {
                    mSelectedColorResourceID = mSpeakerIDList[i];
                    selectSpeaker(mSelectedColorResourceID, 500);
                }
                break;
            }
        }

        // Returning true for every event, including the down event, keeps move events arriving, so
        // dragging across the ring changes the selection as the finger passes each sample.
        return true;
    }
}
