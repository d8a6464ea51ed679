/*
 * Shows one drawable screenshot in a borderless, full-screen dialog that closes on any tap on its
 * root view. The image resource comes from the constructor. The inner layout is sized from
 * dimension resources, clamped to the visible window, each time the dialog starts and whenever the
 * configuration changes.
 */
package com.server.auditor.ssh.client.fragments.billing;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.server.auditor.ssh.client.R;

public class ScreenshotFragment extends DialogFragment {

    /**
     * A gap in density-independent units. It is turned into pixels by multiplying by the display
     * density when the height has to shrink.
     */
    private static final int PADDING = 10;
    private ImageView mImageViewScreenshot;
    private int mResourceScreenshot;
    private RelativeLayout mScreenshotLayout;

    public ScreenshotFragment() {
    }

    public ScreenshotFragment(int resourceScreenshot) {
        mResourceScreenshot = resourceScreenshot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing runs in onStart, after onCreateView has set mScreenshotLayout, so its layout
        // params already exist.
        initDialogWindowSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window flags and the no-title feature are set before any content is added, because
        // requestFeature fails once content exists.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.screenshot_fragment, container);
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        mScreenshotLayout = (RelativeLayout) view.findViewById(R.id.layout_screenshot);
        mImageViewScreenshot = (ImageView) view.findViewById(R.id.image_screenshot);
        mImageViewScreenshot.setImageResource(mResourceScreenshot);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initDialogWindowSize();
    }

    private void initDialogWindowSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Rect rectangle = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Width uses the frame's right edge, while height is bottom minus top, so an area above
        // the visible frame is left out of the height.
        int screenWidth = rectangle.right;
        int screenHeight = rectangle.bottom - rectangle.top;
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float screenDensity = displayMetrics.density;
        int neededDialogWidth = (int) getResources().getDimension(R.dimen.screenshot_fragment_width);
        int neededDialogHeight = (int) getResources().getDimension(R.dimen.screenshot_fragment_height);

        // Width is capped at the visible width. When the height does not fit, it is reduced
        // further by PADDING; for example, a visible height of 1200 px at density 2 gives 1200 -
        // 10*2 = 1180 px.
        if (neededDialogWidth >= screenWidth) {
            neededDialogWidth = screenWidth;
        }

        if (neededDialogHeight >= screenHeight) {
            neededDialogHeight = (int) (screenHeight - PADDING * screenDensity);
        }

        // The cast requires the screenshot layout to have a RelativeLayout parent in
        // screenshot_fragment.
        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) mScreenshotLayout.getLayoutParams();
        layoutParams.height = neededDialogHeight;
        layoutParams.width = neededDialogWidth;
        mScreenshotLayout.setLayoutParams(layoutParams);
    }
}
