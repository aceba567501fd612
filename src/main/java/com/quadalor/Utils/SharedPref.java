/*
 * Keeps a few app settings in one private preferences file: a shake switch, a first-run flag, a
 * set of device addresses for auto linking, a group flag and a flash flag. Each setting has a save
 * or set method and a get method. All of them open the file named by CONTROL_RECORD, so the key
 * strings must stay distinct. Saves write with commit, which runs synchronously on the calling
 * thread. With a null context a save does nothing and a get returns false, or null for the address
 * set.
 */
package com.quadalor.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreference
 *
 */
public class SharedPref {

    /**
     * Keys inside the preferences file; changing one of these strings leaves values saved under
     * the old string unread.
     */
    private static final String SHAKE_SWITCH = "shake_switch";
    private static final String IsAlreadyRunFlag = "IsAlreadyRunFlag";

    /**
     * Name of the single preferences file that every accessor here reads and writes; it is a file
     * name, not a key.
     */
    private static final String CONTROL_RECORD = "control_record";

    private static final String AUTO_LINK_ADDS = "auto_link_adds";

    private static final String IS_GROUP = "is_group";

    private static final String FLASH_ENABLE = "flash_enable";

    /**
     * commit writes to disk before returning; its boolean result is ignored here, so callers learn
     * nothing about whether the write succeeded.
     */
    public static void saveShakeSwitch(Context context, boolean value) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(SHAKE_SWITCH, value);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns false both when nothing has been saved and when the context is null, so an unset
     * switch reads the same as one switched off.
     */
    public static boolean getShakeSwitch(Context context) {
        boolean shakeSwitch = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                shakeSwitch = sharedPreferences.getBoolean(SHAKE_SWITCH, false);
            }
        }

        return shakeSwitch;
    }

    /**
     * Stored in the same file as the other flags, so it is kept until the app data is cleared or
     * it is saved again.
     */
    public static void saveIsAlreadyRunFlag(Context context, boolean flag) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(IsAlreadyRunFlag, flag);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Reads false on a fresh install until saveIsAlreadyRunFlag(context, true) has been committed.
     */
    public static boolean getIsAlreadyRunFlag(Context context) {
        boolean flag = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                flag = sharedPreferences.getBoolean(IsAlreadyRunFlag, false);
            }
        }

        return flag;
    }

    /**
     * 保存已连接过的设备地址
     */
    public static void saveAutoLinkDeviceAdds(Context context, Set<String> autoLinkDeviceAdds) {
        // The given set replaces any stored set instead of merging with it; to add one address,
        // read the set with getAutoLinkDeviceAdds, add the address and save the whole set back.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putStringSet(AUTO_LINK_ADDS, autoLinkDeviceAdds);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns null only for a null context; when nothing is stored the supplied new HashSet comes
     * back, so a first call after install gives an empty set of size 0.
     */
    public static HashSet<String> getAutoLinkDeviceAdds(Context context) {
        HashSet<String> autoLinkAdds = null;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                autoLinkAdds = (HashSet<String>) sharedPreferences.getStringSet(AUTO_LINK_ADDS, new HashSet<String>());
            }
        }

        return autoLinkAdds;
    }

    /**
     * Saved with the same null checks and synchronous commit as the other flags.
     */
    public static void saveIsGroup(Context context, boolean isGroup) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(IS_GROUP, isGroup);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Defaults to false when no group value has been saved.
     */
    public static boolean getIsGroup(Context context) {
        boolean isGroup = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                isGroup = sharedPreferences.getBoolean(IS_GROUP, false);
            }
        }

        return isGroup;
    }

    /**
     * Named set rather than save, but it stores the flag the same way as the other save methods.
     */
    public static void setFlashEnable(Context context, boolean isEnable) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (editor != null) {
                    editor.putBoolean(FLASH_ENABLE, isEnable);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Unlike the other flags this one defaults to true when nothing is stored, so flash counts as
     * enabled until setFlashEnable(context, false) is committed; a null context still yields
     * false.
     */
    public static boolean getFlashEnable(Context context) {
        boolean isEnable = false;
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(CONTROL_RECORD, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                isEnable = sharedPreferences.getBoolean(FLASH_ENABLE, true);
            }
        }

        return isEnable;
    }
}
