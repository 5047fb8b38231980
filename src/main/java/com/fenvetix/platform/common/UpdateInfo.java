/*
 * Process-wide update state: the message, the keys of bundles still downloading, and a downloading
 * flag, shared through one lazily created instance.
 */
package com.fenvetix.platform.common;

import java.util.ArrayList;

public class UpdateInfo {
public String updateMsg;
public ArrayList pendingFiles = new ArrayList();
public boolean downloading;
private static UpdateInfo instance = null;

public static UpdateInfo getInstance() {
    if (null == instance) {
        instance = new UpdateInfo();
    }
    return instance;
}
}
