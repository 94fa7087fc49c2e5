/*
 * Fills AboutActivity's annotated view fields from the inflated layout; ButterKnife finds this
 * class by its name when bind is called on the activity. Each lookup is required, so a missing id
 * or a view of the wrong type throws during binding, with the quoted field name in the message.
 * unbind clears the stored target first and then nulls every bound field. After that, a second
 * unbind throws IllegalStateException.
 */
package com.veltetor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.view.TitleBarLayout;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null means the bindings are already cleared.
     */
    private AboutActivity target;

    @UiThread
    public AboutActivity_ViewBinding(AboutActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType also casts to the given class, so a view of another type fails
        // here rather than at first use.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", ViewGroup.class);
        target.mVersionView = Utils.findRequiredView(source, R.id.layout_version, "field 'mVersionView'");
        target.mWebsiteView = Utils.findRequiredView(source, R.id.layout_url2345, "field 'mWebsiteView'");
        target.mLineShort2 = Utils.findRequiredView(source, R.id.line_short_2, "field 'mLineShort2'");
        target.mLineShort1 = Utils.findRequiredView(source, R.id.line_short_1, "field 'mLineShort1'");
        target.mQQView = Utils.findRequiredView(source, R.id.layout_QQ, "field 'mQQView'");
        target.mPolicyView = Utils.findRequiredView(source, R.id.layout_privacy_policy, "field 'mPolicyView'");
        target.mLicenceView = Utils.findRequiredView(source, R.id.layout_licence, "field 'mLicenceView'");
        target.mAboutBox = Utils.findRequiredViewAsType(source, R.id.about_box, "field 'mAboutBox'", ViewGroup.class);
        target.mVersionName = Utils.findRequiredViewAsType(source, R.id.version_name, "field 'mVersionName'", TextView.class);
        target.mWebsiteText = Utils.findRequiredViewAsType(source, R.id.website_text, "field 'mWebsiteText'", TextView.class);
        target.mPolicyText = Utils.findRequiredViewAsType(source, R.id.privacy_policy_text, "field 'mPolicyText'", TextView.class);
        target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
        target.mShadowTop = Utils.findRequiredView(source, R.id.shadow_top, "field 'mShadowTop'");
        target.mBrowserAuthorityLogo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'mBrowserAuthorityLogo'", ImageView.class);
        // line_short_1 and line_short_2 are looked up again, so the list and the two single fields
        // refer to the same views.
        target.mDividers = Utils.listOf(
                Utils.findRequiredView(source, R.id.line_short_1, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.line_short_2, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.line_short_3, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.line_short_4, "field 'mDividers'"));
        // The arrows are listed in the order of ids 1, 2, 4 and 5.
        target.mGoArrows = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.go_arrow_1, "field 'mGoArrows'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.go_arrow_2, "field 'mGoArrows'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.go_arrow_4, "field 'mGoArrows'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.go_arrow_5, "field 'mGoArrows'", ImageView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutActivity target = this.target;
        // Checked before clearing, so a repeated unbind fails at once instead of writing fields on
        // a stale activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the views of its layout.
        target.mRootView = null;
        target.mVersionView = null;
        target.mWebsiteView = null;
        target.mLineShort2 = null;
        target.mLineShort1 = null;
        target.mQQView = null;
        target.mPolicyView = null;
        target.mLicenceView = null;
        target.mAboutBox = null;
        target.mVersionName = null;
        target.mWebsiteText = null;
        target.mPolicyText = null;
        target.mTitleBarLayout = null;
        target.mShadowTop = null;
        target.mBrowserAuthorityLogo = null;
        target.mDividers = null;
        target.mGoArrows = null;
    }
}
