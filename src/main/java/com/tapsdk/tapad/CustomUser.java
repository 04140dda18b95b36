package com.tapsdk.tapad;

/**
 * User data the app may hand to the SDK. -1 marks a field as unset.
 */
public class CustomUser {
    public int realAge = -1;
    public int realSex = -1;
    public int avatarSex = -1;
    public int avatarLevel = -1;
    public int newUserStatus = -1;
    public int payedUserStatus = -1;
    public int beginMissionFinished = -1;
    public int avatarPayedToolCnt = -1;
}
