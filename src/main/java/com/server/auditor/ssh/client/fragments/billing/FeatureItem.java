/*
 * Holds the integer resource values for one billing feature row: an icon, a title, a subtitle and
 * a detail text, plus an optional screenshot. FeaturesAdapter reads them to fill its group and
 * child rows.
 */
package com.server.auditor.ssh.client.fragments.billing;

public class FeatureItem {

    private int mIconRes;
    private int mTitleRes;
    private int mSubTitleRes;
    private int mDetailDescription;
    /**
     * -1 means "no screenshot". The adapter checks for this value: it then hides the child icon
     * and attaches no click handler.
     */
    private int mResourceScreenshot = -1;

    public FeatureItem(int iconRes, int titleRes, int subTitleRes, int detailDescription) {
        mIconRes = iconRes;
        mTitleRes = titleRes;
        mSubTitleRes = subTitleRes;
        mDetailDescription = detailDescription;
    }

    public FeatureItem(int iconRes, int titleRes,
                       int subTitleRes, int detailDescription,
                       int resourceScreenshot) {
        this(iconRes,titleRes,subTitleRes,detailDescription);
        mResourceScreenshot = resourceScreenshot;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getTitleRes() {
        return mTitleRes;
    }

    public int getSubTitleRes() {
        return mSubTitleRes;
    }

    public int getDetailDescription() {
        return mDetailDescription;
    }

    public int getResourceScreenshot() {
        return mResourceScreenshot;
    }
}
