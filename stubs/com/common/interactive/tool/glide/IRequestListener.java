// Stand-in for the plugin SDK's image request listener (com.common.interactive.tool.glide), derived from
// the calls that the first commit's GlideDelegatorImp makes on it. Returning true tells the loader that
// the listener has handled the result, so the loader does not show it itself.
package com.common.interactive.tool.glide;

import android.graphics.drawable.Drawable;

public interface IRequestListener {

    boolean onLoadFailed(Exception e, Object model, boolean isFirstResource);

    boolean onResourceReady(Drawable resource, Object model, boolean isFirstResource);
}
