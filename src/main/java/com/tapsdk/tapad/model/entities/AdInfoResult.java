/*
 * The ads of one response, parsed from its ad_info_list array.
 */
package com.tapsdk.tapad.model.entities;

import java.util.List;

public class AdInfoResult {
    public List<AdInfo> adInfoList;
}
