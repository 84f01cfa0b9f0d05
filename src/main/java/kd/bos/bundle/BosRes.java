/*
 * Formats the default description with MessageFormat, ignoring the project and resource
 * identifiers.
 */
package kd.bos.bundle;

import java.text.MessageFormat;

/** 平台多语言资源的替身, 只取默认语言描述 */
public class BosRes {
    public static String get(String project, String resourceId, String description, Object... args) {
        return MessageFormat.format(description, args);
    }
}
