/*
 * Obtains a long ID from NoUtil's DocID sequence through getMaxID.
 */
package com.fenvoza.contentcore.util;

import com.fenvoza.platform.util.NoUtil;

public class ContentMaxNo {
    
    public static long getMaxID() {
        return NoUtil.getMaxID("DocID");
    }
    
}
