/*
 * Server-mapped batch purchase tier that formats its discount rate as text on first use.
 */
package com.lanrera.zxbook.base.config;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.ArchItem;

import java.text.DecimalFormat;

@ServiceBean
public class BatchDiscount implements ArchItem {
    public int chapterSize;
    public int discountRate;

    private String mStrDiscount;

    public String getStrDiscount(){
        // The text is cached on the first call, so later changes to discountRate are not
        // reflected: 85 becomes 8.5 and gives "8.5", while 80 gives "8".
        if(mStrDiscount == null){
            mStrDiscount = String.valueOf(new DecimalFormat("#.#").format((float)discountRate/10));
        }
        return mStrDiscount;
    }
    
}
