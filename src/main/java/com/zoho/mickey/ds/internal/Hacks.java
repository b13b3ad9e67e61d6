package com.zoho.mickey.ds.internal;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.mickey.api.DataTypeUtil;

import lombok.Getter;
import lombok.experimental.UtilityClass;

/**
 * Detects which optional dependencies are available on the class path.
 */
@UtilityClass
public class Hacks {

    private static boolean relationalAPIInPath = true;

    static {
        try {
            Class.forName("com.adventnet.db.api.RelationalAPI");
        } catch (Throwable ignore) {
            relationalAPIInPath = false;
        }
    }

    public static boolean relationalAPIInPath() {
        return relationalAPIInPath;
    }

    /**
     * Decides whether plain execution should be used as fallback for executing the
     * statement. This will check the presence of {@link RelationalAPI} based on
     * {@link #relationalAPIInPath}. If present and instantiated, returns false.
     *
     * @return true for fallback, false if no need of a fallback
     */
    public static boolean plainExecutionFallBack() {
        if (!relationalAPIInPath) {
            return true;
        }
        return RelationalAPI.getInstance() == null;
    }

    @Getter
    private static boolean isEDTSupported = true;

    static {
        if (relationalAPIInPath) {
            try {
                Class<?> truncateClass = DataTypeUtil.class;
                truncateClass.getMethod("isEDT", String.class);
            } catch (Throwable ignore) {
                isEDTSupported = false;
            }
        } else {
            isEDTSupported = false;
        }
    }

    @Getter
    private static boolean isProtobufPresent = true;

    static {
        try {
            Class.forName("com.google.protobuf.Timestamp");
        } catch (Throwable ignore) {
            isProtobufPresent = false;
        }
    }

}
