// Stand-in for the Tencent Weibo SDK's art loader.
// Its pictures are not here, so each is a plain white fill.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {

	public static Drawable getdrawble(String name, Context context) {
		return new ColorDrawable(Color.WHITE);
	}
}
