/*
 * Stand-in for Umeng's update SDK answer, com.umeng.update.UpdateResponse
 * (not served by any registry). Without an update server there is never one to fill.
 */
package com.umeng.update;

public class UpdateResponse {
}
