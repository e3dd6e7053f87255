/*
 * Sends a tap on a picture-wall item to the matching screen. Click reads the item's type string
 * and, for each type it knows, builds a Bundle of extras from the ADModel, opens a screen through
 * ActivityManager.gotoActivity and, in most branches, writes an action log entry. Some branches
 * pick the destination from further fields: the tone type, the activity id, or the VIP state of
 * the signed-in user. A type that matches no branch does nothing.
 */
package com.ixbenia.miguring.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixbenia.miguring.R;
import com.ixbenia.miguring.activity.PicWallMainActivity;
import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.ColorRingModel;
import com.ixbenia.miguring.model.UserProfile;

public class ModelUtils {
    /**
     * 图贴
     * 分类点击跳转方法
     *
     * @param model        图贴分类跳转model
     */
    public static void Click(ADModel model, String firstMenuName, Context mContext) {
        // model must not be null. A null type matches no branch, because each test calls equals on
        // the literal, not on type.
        String type = model.getType();
        AspLog.i("type==>", type);
        // The four list-style types share one destination. The type itself goes into the extras
        // along with the chart name, alias and content type.
        if ("charts".equals(type) || "networkToneCharts".equals(type) || "topic".equals(type) || "topicActivity".equals(type)) {
            //	charts:本地榜单
            //	networkToneCharts:网络榜单
            //	topic:话题
            //	topicActivity:话题活动
            Bundle bundle = new Bundle();
            bundle.putString("firstMenuName", firstMenuName);
            bundle.putString("chartName", model.getChartName());
            bundle.putString("aliasName", model.getAliasName());
            bundle.putString("type", type);
            bundle.putString("chartContentType", model.getChartContentType());
            ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_TOPIC_MUSIC_LIST, bundle, 0, null);
            MiguRingUtils.writeActionLog(mContext,
                    R.string.mobstat_select_onechart, model.getChartName());
        } else if ("tone".equals(type) || "networkTone".equals(type)) {
            //tone:彩铃
            //networkTone:网络彩铃
            ColorRingModel crbtModel = new ColorRingModel();
            // The tone fields are copied one by one into a ColorRingModel, which is passed as a
            // Parcelable under intentKeyCrbtModel.
            crbtModel.setCrbtId(model.getCrbtId());
            crbtModel.setAlertToneId(model.getAlertToneId());
            crbtModel.setToneName(model.getToneName());
            crbtModel.setSingerName(model.getSingerName());
            crbtModel.setToneType(model.getToneType());
            crbtModel.setListenUrl(model.getListenUrl());
            crbtModel.setNetworkToneDownloadUrl(model.getNetworkToneDownloadUrl());
            crbtModel.setNetworkToneId(model.getNetworkToneId());
            crbtModel.setFileSize(model.getFileSize());
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("intentKeyCrbtModel", crbtModel);
            // The source is recorded as PicWallMainActivity.class.toString(), which begins with
            // "class ", not as the bare class name.
            bundle2.putString("intentKeyFrom", PicWallMainActivity.class.toString());
            bundle2.putString("firstMenuName", firstMenuName);
            bundle2.putString("secondMenuName", null);
            // Screen 16 is the default, and a tone whose toneType is exactly RINGBOX opens screen
            // 10 instead, so this one branch serves both kinds of tone.
            int activityId = 16;
            if ("RINGBOX".equals(model.getToneType())) {
                activityId = 10;
            }
            ActivityManager.gotoActivity(mContext, activityId, bundle2, 0, null);
            MiguRingUtils.writeActionLog(mContext,
                    R.string.mobstat_view_detail, R.string.mobstat_picwall);
        } else if ("windVane".equals(type)) {
            //windVane:风向标
            Bundle bundle3 = new Bundle();
            //榜单名
            bundle3.putString("chartName", model.getChartName());
            bundle3.putString("firstMenuName", firstMenuName);
            bundle3.putString("type", type);
            bundle3.putString("chartContentType", model.getChartContentType());
            // Unlike the other list branches, this one writes no action log entry.
            ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_WIND_VANE, bundle3, 0, null);
        } else if ("activity".equals(type)) {
            //		activity:活动
            String activityId = model.getActivityId();
            // The fixed ids 661, 662 and 663 each open their own screen. Any other id, including
            // null, falls through to the web page branch.
            if ("661".equals(activityId)) {
                //彩铃包月
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_KEY_introduce_type", 3);
                bundle.putBoolean("BUNDLE_KEY_introduce_for_vip", false);
                ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_SCENE_CRBT_INTRODUCE_ACTICITY, bundle, 0, null);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_crbtMonth, R.string.tab_name_top_list);
            } else if ("662".equals(activityId)) {
                //DIY包月
                Bundle diyMonthConfermIntent = new Bundle();
                diyMonthConfermIntent.putString("firstMenuName", firstMenuName);
                ActivityManager.gotoActivity(mContext, 87, diyMonthConfermIntent, 0, null);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_diyMonth, R.string.tab_name_top_list);
            } else if ("663".equals(activityId)) {
                //VIP会员
                //跳转到VIP会员中心
                ActivityManager.gotoActivity(mContext, 53, null, 0, null);
                MiguRingUtils.writeActionLog(mContext, R.string.mobstat_viewVip,R.string.tab_name_top_list);
            } else {
                //其他类型，调用WEBH5活动页面，并且将toolBar显示在上方，然后将tag返回消息中的aliasName显示在toolBar；
                String activityUrl = model.getActivityUrl();
                // With an empty activityUrl nothing opens and nothing is logged.
                if (!TextUtils.isEmpty(activityUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("activityUrl", activityUrl);// tag中的activityurl
                    bundle.putInt("activity_title_type", 1);
                    // The title is the alias, or the chart name when the alias is empty.
                    bundle.putString("activity_title_text",
                            MiguRingUtils.isEmpty(model.getAliasName()) ? model
                                    .getChartName() : model.getAliasName());
                    ActivityManager.gotoActivity(mContext,
                            52, bundle, 0, null);
                }
            }
            //		sceneCharts:适用于底专题图贴
        } else if ("sceneCharts".equals(type)){
            // Needs a non-empty validId and a musicVipType of exactly VIP. Otherwise the user is
            // sent to introduction screen 55 with introduce type 1, and the log entry below is
            // written in both cases.
            if (!MiguRingUtils.isEmpty(UserProfile.getInstance().getUserModel().getValidId()) &&
                    "VIP".equals(UserProfile.getInstance().getUserModel().getMusicVipType())) {
                Bundle args = new Bundle();
                args.putString("type", type);
                args.putString("chartContentType", model.getChartContentType());
                ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_SCENE_SET, args, 0, null);
            } else {
                Bundle args = new Bundle();
                args.putInt("BUNDLE_KEY_introduce_type", 1);
                ActivityManager.gotoActivity(mContext,
                        55, args, 0, null);
            }
            MiguRingUtils.writeActionLog(mContext, R.string.mobstat_sceneCRBT, R.string.mobstat_picwall);
        } else if ("diyActivity".equals(type)) {
            //		diy:D.I.Y活动页面
            Bundle bundle = new Bundle();
            // Carries the same extras as the list branch but without chartContentType, and goes to
            // the DIY music list screen.
            bundle.putString("firstMenuName", firstMenuName);
            bundle.putString("chartName", model.getChartName());
            bundle.putString("aliasName", model.getAliasName());
            bundle.putString("type", type);
            ActivityManager.gotoActivity(mContext, ActivityManager.ACTIVITY_DIY_MUSIC_LIST, bundle, 0, null);
            MiguRingUtils.writeActionLog(mContext,
                    R.string.mobstat_select_onechart, model.getChartName());
        }
    }
}
