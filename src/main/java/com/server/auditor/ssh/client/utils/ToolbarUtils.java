/*
 * On Lollipop and later, gives an action bar view and a toolbar layout the height from the theme's
 * actionBarSize and the title text appearance from its actionBarStyle. When no view is passed, it
 * looks up the platform view with id "action_bar". The height goes onto the view, its layout
 * params and the given layout, and through reflection onto the private mHeight and
 * mActionBarHeight fields of the view's parent and grandparent. Reflection failures are swallowed,
 * so the later steps still run.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.lang.reflect.Field;

public class ToolbarUtils {

    public static void fixActionBar(Activity activity, View actionBarView, View toolbarLayout) {
        // Below Lollipop nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applies the theme's action bar height and title style to the toolbar at runtime.
            if(actionBarView == null) {
                // getIdentifier gives 0 when no such resource exists, and the lookup is then
                // skipped.
                int identifier = activity.getResources().getIdentifier("action_bar", "id", "android");
                // The platform action bar view is kept as a plain View here.
                if (identifier != 0) actionBarView = activity.findViewById(identifier);
            }

            if (actionBarView != null) {
                //Bir style resource'u kullanmanın bir yolu.
                Context context = actionBarView.getContext();
                int attrs[] = {
                        android.R.attr.actionBarStyle,
                        android.R.attr.actionBarSize
                };

                // Attributes resolve against the view's own theme; indices 0 and 1 follow the
                // order of attrs, and each falls back to 0 when it is unset.
                TypedArray array = context.obtainStyledAttributes(attrs);

                int actionBarStyle = array.getResourceId(0, 0);//actionBarStyle
                int height = array.getDimensionPixelSize(1, 0);//actionBarSize
                // The TypedArray must not be read after recycle, so both values are copied out
                // first.
                array.recycle();

                try {
                    View parent = (View) actionBarView.getParent();
                    // getDeclaredField searches only the parent's exact class, not its
                    // superclasses; if the field is missing, the exception also skips the
                    // grandparent step.
                    Field field = parent.getClass().getDeclaredField("mHeight");
                    field.setAccessible(true);
                    field.setInt(parent, height);

                    View superParent = (View)parent.getParent();
                    Field actionBarHeightField = superParent.getClass().getDeclaredField("mActionBarHeight");
                    actionBarHeightField.setAccessible(true);
                    actionBarHeightField.setInt(superParent, height);

                } catch (Exception ex) { }

                // This runs whether or not the reflection succeeded.
                actionBarView.getLayoutParams().height = height;
                actionBarView.setMinimumHeight(height);

                int attrs1[] = {
                        android.R.attr.titleTextStyle
                };
                // Reads titleTextStyle from inside the actionBarStyle resource found above, with 0
                // when it is absent.
                TypedArray array1 = context.obtainStyledAttributes(actionBarStyle, attrs1);
                int titleTextStyle = array1.getResourceId(0, 0);
                array1.recycle();
                // The view must be either the platform Toolbar or the support Toolbar; anything
                // else makes the cast throw ClassCastException.
                if (actionBarView instanceof android.widget.Toolbar) {
                    ((android.widget.Toolbar) actionBarView).setTitleTextAppearance(context, titleTextStyle);
                } else {
                    ((Toolbar) actionBarView).setTitleTextAppearance(context, titleTextStyle);
                }

                // toolbarLayout must be non-null whenever an action bar view was found.
                toolbarLayout.getLayoutParams().height = height;
            }
        }
    }

}
