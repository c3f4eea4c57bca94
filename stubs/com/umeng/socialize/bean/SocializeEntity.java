/*
 * Stand-in for Umeng's share SDK entity, com.umeng.socialize.bean.SocializeEntity
 * (not served by any registry): the share service's handle, handed to post listeners.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
