/*
 * Stand-in for the GroMore SDK (not the real SDK): the reward passed to onRewardVerify (no members
 * are read).
 */
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
