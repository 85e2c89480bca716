/*
 * Declares a hook that builds an Operation from varargs, and a verify check that fails when
 * LibraryManager reports no version name.
 */
package com.bralavo.pro;

import android.text.TextUtils;
import android.util.Log;

public abstract class Guard {
    protected static final String errorMessage = PackedStringCodec.decode(new long[]{-7101917294874399098L, 9218411317251320024L, 2804060501181463803L, 3928227912960601406L, 7612936482287410015L, 2063488039971016710L, 2320229452252453483L, -1225255635240142670L, 3125221729748302173L, 1604629976958891781L, 4928033777632513665L, 7971720750062009568L, 5577994987469993471L, 893753560217847252L, -723773031516572690L});

    public abstract Operation create(Object... args);

    public void verify() {
        // isEmpty treats null and the empty string alike; the message is logged before the throw,
        // so it appears even if a caller catches the exception.
        if (TextUtils.isEmpty(LibraryManager.getVersionName())) {
            Log.e("WidgetKit", errorMessage);
            throw new IllegalStateException(errorMessage);
        }
    }
}
