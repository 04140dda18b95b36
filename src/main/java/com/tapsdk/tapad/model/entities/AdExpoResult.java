/*
 * Exposure status of each queried track id, read from expo_info_list.
 */
package com.tapsdk.tapad.model.entities;

import java.util.List;

public class AdExpoResult {
    public List<AdExpoInfo> expoInfoList;
}
