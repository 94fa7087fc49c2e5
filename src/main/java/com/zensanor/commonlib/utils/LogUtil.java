/*
 * Sets up logging once at startup. initLog passes two objects to O0000o00.O000000o, one wrapping
 * an O0000o built from a call chain and one wrapping an O00000Oo. Both override isLoggable to
 * return the same flag. That flag comes from getLogAble: it is true when CommonUtil.DEBUG is set,
 * and otherwise it is read from a debugConfig properties file on external storage.
 */
package com.zensanor.commonlib.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.O00000Oo.O000000o.O000000o;
import com.O00000Oo.O000000o.O00000Oo;
import com.O00000Oo.O000000o.O00000o0;
import com.O00000Oo.O000000o.O0000o;
import com.O00000Oo.O000000o.O0000o00;
import com.zensanor.commonlib.CommonUtil;

import java.io.File;
import java.util.Properties;

public class LogUtil {

    /**
     * init log
     */
    public static void initLog() {
        // The flag is read once here and captured by both overrides, so it ignores priority and
        // tag, and these objects never see a later change to the config file.
        final boolean isLoggable = getLogAble();

        O0000o printerConfig = O0000o.O000000o()
                .O000000o(false)
                .O000000o(0)
                .O00000Oo(7)
                .O000000o("planetLight")
                .O000000o();
        O0000o00.O000000o(new O000000o(printerConfig) {
                    @Override
                    public boolean isLoggable(int priority, @Nullable String tag) {
                        return isLoggable;
                    }
                }
        );
        O00000Oo consolePrintTree = O00000Oo.O000000o().O000000o("planetLight").O000000o();
        O0000o00.O000000o(new O00000o0(consolePrintTree) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return isLoggable;
            }
        });

    }

    /**
     * check if allow print log
     */
    private static boolean getLogAble() {
        boolean ret = CommonUtil.DEBUG;
        if (!ret) {
            // The file is consulted only when DEBUG is false. Logging stays off if the file or the
            // logConfig key is missing, or if the value is anything but exactly true.
            String sdPath = PlantStorageUtil.getExternalStoragePath();
            String path = sdPath + "/zolijqwnqkjdal/test/debugConfig";
            File debugConfigFile = new File(path);
            if (debugConfigFile != null && debugConfigFile.exists()) {
                Properties properties = FileUtil.getProperties(debugConfigFile);
                if (properties != null && properties.containsKey("logConfig")) {
                    ret = TextUtils.equals("true", properties.getProperty("logConfig"));
                }
            }
        }

        return ret;
    }
}
