/*
 * Turns JSON reply text from the server into model objects and Android Bundles that callers read
 * by string key. Every public parser starts the same way, by reading status and desc out of the
 * responseHeader object. It then walks its own arrays and builds one model per array element. The
 * two private helpers fill ADModel and DivChartDetail items, using empty-string, "false", 0 or -1
 * defaults for absent keys. JSON and number-conversion failures are not caught here and reach the
 * caller as exceptions. Only the binding parser leaves state behind, by handing a filled UserModel
 * to the shared UserProfile instance.
 */
package com.ixbenia.miguring.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixbenia.miguring.model.ADModel;
import com.ixbenia.miguring.model.DivChartDetail;
import com.ixbenia.miguring.model.MoreInfoActivityAreaModel;
import com.ixbenia.miguring.model.MoreInfoActivityModel;
import com.ixbenia.miguring.model.RedPointModel;
import com.ixbenia.miguring.model.ResponseHeaderModel;
import com.ixbenia.miguring.model.ShowChartDetailModel;
import com.ixbenia.miguring.model.TagAreaModel;
import com.ixbenia.miguring.model.TagModel;
import com.ixbenia.miguring.model.UserModel;
import com.ixbenia.miguring.model.UserProfile;
import com.ixbenia.miguring.util.MiguRingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields, so calls share nothing through the instance and can be made in any
 * order on any number of replies.
 */
public class LMNetworkJsonAnalyse {

    /**
     * 解析返回头json结果
     * 
     * @param responseHeaderJSON
     * @return
     */
    public ResponseHeaderModel analyseResponseHeader(JSONObject responseHeaderJSON) throws JSONException, IOException {
        // Builds a header model from the responseHeader object inside already-parsed JSON, and
        // analysePicActivity reuses it. The input must hold responseHeader as an object, because
        // optJSONObject yields null otherwise and the following calls need a non-null object.
        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();

        JSONObject responseHeaderJsonObject = responseHeaderJSON.optJSONObject("responseHeader");
        // optString returns "" for an absent status or desc key, so the model is given text rather
        // than null from here.
        responseHeaderModel.setStatus(responseHeaderJsonObject
                .optString("status"));
        responseHeaderModel.setDesc(responseHeaderJsonObject
                .optString("desc"));

        return responseHeaderModel;
    }

    /**
     * 解析升级返回结果
     * 
     * @param result
     * @return
     */
    public Bundle analysequeryUpgradeJson(String result) throws Exception {

        // The caller gets back just two string entries, "status" and "desc", copied from the
        // header. Nothing from the body of the reply is read.
        Bundle responseBundle = new Bundle();

        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();

        // The JSONObject constructor throws JSONException when result is not JSON object text, and
        // that exception passes out through the throws clause.
        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject.optJSONObject("responseHeader");
        String status = responseHeaderJsonObject.optString("status");
        responseHeaderModel.setStatus(status);
        String desc = responseHeaderJsonObject.optString("desc");
        responseHeaderModel.setDesc(desc);

        responseBundle.putString("status", status);
        responseBundle.putString("desc", desc);

        return responseBundle;
    }

    /**
     * 解析参赛后返回结果
     * 
     * @param result
     * @return
     */
    public Bundle analysequeryJoinDiyJson(String result) throws Exception {

        // Works the same way as analysequeryUpgradeJson. The returned Bundle holds only the
        // header's "status" and "desc" strings.
        Bundle responseBundle = new Bundle();

        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();

        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject.optJSONObject("responseHeader");
        String status = responseHeaderJsonObject.optString("status");
        responseHeaderModel.setStatus(status);
        String desc = responseHeaderJsonObject.optString("desc");
        responseHeaderModel.setDesc(desc);

        responseBundle.putString("status", status);
        responseBundle.putString("desc", desc);

        return responseBundle;
    }

    /**
     * Parses the picture-wall reply into five ADModel lists, each filled from the JSON array of
     * the same name through analyADModelItem. Each list is put in the Bundle even when its array
     * is absent, so readers find an empty list rather than a missing key. The numeric adsVersion
     * and the currentIssueId string are added only when present and non-empty.
     */
    public Bundle analysequeryPicWallJson(String result) throws JSONException, IOException {
        Bundle responseBundle = new Bundle();
        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();
        List<ADModel> rollingPicList = new ArrayList<ADModel>();// 滚动图片模型
        List<ADModel> newSongList = new ArrayList<ADModel>();// 最新单曲推荐
        List<ADModel> hotRecommendList = new ArrayList<ADModel>();// 热门单曲推荐
        List<ADModel> uniqueMusicBoxList = new ArrayList<ADModel>();// 专享乐盒
        List<ADModel> editorMotivedList = new ArrayList<ADModel>();// 编辑力荐

        // Both stay null unless their keys exist. They are written to the Bundle only after
        // passing the isEmpty checks further down.
        String adsVersionStr = null;// 版本号
        String adsProvinceCodeStr = null;

        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject.optJSONObject("responseHeader");
        responseHeaderModel.setStatus(responseHeaderJsonObject.optString("status"));
        responseHeaderModel.setDesc(responseHeaderJsonObject.optString("desc"));
        // has() guards the read. When the key is present, optString turns its value into text, so
        // a JSON number such as 7 becomes "7" before being parsed back to int.
        if (jsonObject.has("adsVersion")) {
            adsVersionStr = jsonObject.optString("adsVersion");
        }
        if (jsonObject.has("currentIssueId")) {
            adsProvinceCodeStr = jsonObject.optString("currentIssueId");
        }
        // Each array element must be a JSON object for the cast to succeed. analyADModelItem fills
        // the new ADModel in place and returns that same instance.
        if (jsonObject.has("rollingPicList")) {
            JSONArray rollingPicListJsonArray = jsonObject.optJSONArray("rollingPicList");
            for (int i = 0; i < rollingPicListJsonArray.length(); i++) {
                JSONObject item = (JSONObject) rollingPicListJsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                rollingPicList.add(adModel);
            }
        }
        if (jsonObject.has("newSongList")) {
            JSONArray newSongListJsonArray = jsonObject.optJSONArray("newSongList");
            for (int i = 0; i < newSongListJsonArray.length(); i++) {
                JSONObject item = (JSONObject) newSongListJsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                newSongList.add(adModel);
            }
        }
        if (jsonObject.has("hotRecommendList")) {
            JSONArray hotRecommendListJsonArray = jsonObject.optJSONArray("hotRecommendList");
            for (int i = 0; i < hotRecommendListJsonArray.length(); i++) {
                JSONObject item = (JSONObject) hotRecommendListJsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                hotRecommendList.add(adModel);
            }
        }
        if (jsonObject.has("uniqueMusicBoxList")) {
            JSONArray uniqueMusicBoxListJsonArray = jsonObject.optJSONArray("uniqueMusicBoxList");
            for (int i = 0; i < uniqueMusicBoxListJsonArray.length(); i++) {
                JSONObject item = (JSONObject) uniqueMusicBoxListJsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                uniqueMusicBoxList.add(adModel);
            }
        }
        if (jsonObject.has("editorMotivedList")) {
            JSONArray editorMotivedListJsonArray = jsonObject.optJSONArray("editorMotivedList");
            for (int i = 0; i < editorMotivedListJsonArray.length(); i++) {
                JSONObject item = (JSONObject) editorMotivedListJsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                editorMotivedList.add(adModel);
            }
        }

        // Integer.parseInt throws NumberFormatException for non-numeric text such as "v2", and
        // being unchecked it goes straight to the caller. For example, "12" is stored as int 12
        // under "adsVersion".
        if (!MiguRingUtils.isEmpty(adsVersionStr)) {
            int adsVersion = Integer.parseInt(adsVersionStr);
            responseBundle.putInt("adsVersion", adsVersion);
        }
        if (!MiguRingUtils.isEmpty(adsProvinceCodeStr)) {
            responseBundle.putString("currentIssueId", adsProvinceCodeStr);
        }
        // The header model goes in as a Parcelable under "responseHeader", next to the five lists.
        if (null != responseHeaderModel) {
            responseBundle.putParcelable("responseHeader", responseHeaderModel);
        }
        if (null != rollingPicList) {
            // These casts hold because each list was created as an ArrayList above, and
            // putParcelableArrayList requires that concrete type.
            responseBundle.putParcelableArrayList("rollingPicList", (ArrayList<ADModel>) rollingPicList);
        }
        if (null != newSongList) {
            responseBundle.putParcelableArrayList("newSongList", (ArrayList<ADModel>) newSongList);
        }
        if (null != hotRecommendList) {
            responseBundle.putParcelableArrayList("hotRecommendList", (ArrayList<ADModel>) hotRecommendList);
        }
        if (null != uniqueMusicBoxList) {
            responseBundle.putParcelableArrayList("uniqueMusicBoxList", (ArrayList<ADModel>) uniqueMusicBoxList);
        }
        if (null != editorMotivedList) {
            responseBundle.putParcelableArrayList("editorMotivedList", (ArrayList<ADModel>) editorMotivedList);
        }

        return responseBundle;
    }

    /**
     * 解析排行榜json
     * 
     * @return
     */
    public Bundle analyseChartsData(String chartsJsonData) throws JSONException,
            IOException {
        // Builds one ADModel per entry of theChartsList. Chart name, image, description and type
        // are copied only when present, and each chart also gets a nested list of
        // ShowChartDetailModel rows taken from chartsDetailList.
        Bundle resultBundle = new Bundle();

        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();
        List<ADModel> chartList = new ArrayList<ADModel>();

        JSONObject jsonObject = new JSONObject(chartsJsonData);
        JSONObject responseHeaderJsonObject = jsonObject
                .optJSONObject("responseHeader");
        responseHeaderModel.setStatus(responseHeaderJsonObject
                .optString("status"));
        responseHeaderModel.setDesc(responseHeaderJsonObject
                .optString("desc"));

        // 解析排行榜列表
        if (jsonObject.has("theChartsList")) {
            JSONArray chartJsonArray = jsonObject
                    .optJSONArray("theChartsList");

            for (int i = 0; i < chartJsonArray.length(); i++) {
                // A fresh list for each chart keeps the rows of different charts apart. A chart
                // without chartsDetailList still has this empty list set on it.
                List<ShowChartDetailModel> chartDetailList = new ArrayList<ShowChartDetailModel>();
                JSONObject chartItem = (JSONObject) chartJsonArray.opt(i);
                ADModel adm = new ADModel();

                if (chartItem.has("chartName")) {
                    adm.setChartName(chartItem
                            .optString("chartName"));
                }
                if (chartItem.has("imgUrl")) {
                    adm.setImgUrl(chartItem.optString("imgUrl"));
                }
                // getString would throw for a missing key, but has() has just confirmed the key
                // exists, so here it behaves like the optString calls around it.
                if (chartItem.has("chartDesc")) {
                    adm.setChartDesc(chartItem
                            .getString("chartDesc"));
                }
                if (chartItem.has("type")) {
                    adm.setType(chartItem
                            .optString("type"));
                }
                // 排行榜单曲列表
                if (chartItem.has("chartsDetailList")) {
                    JSONArray tagListJsonArray = chartItem
                            .optJSONArray("chartsDetailList");

                    for (int j = 0; j < tagListJsonArray.length(); j++) {
                        JSONObject item = (JSONObject) tagListJsonArray
                                .opt(j);
                        ShowChartDetailModel model = new ShowChartDetailModel();
                        // Only the tone name, listen count and votes are copied, each kept as
                        // text. Absent keys leave the model's own defaults.
                        if (item.has("toneName")) {
                            model.setToneName(item
                                    .optString("toneName"));
                        }
                        if (item.has("listenNum")) {
                            model.setListenNum(item
                                    .optString("listenNum"));
                        }
                        if (item.has("votes")) {
                            model.setVotes(item
                                    .optString("votes"));
                        }
                        chartDetailList.add(model);
                    }
                }
                adm.setChartsDetailList(chartDetailList);

                chartList.add(adm);
            }
        }

        if (responseHeaderModel != null) {
            resultBundle
                    .putParcelable("responseHeader", responseHeaderModel);
        }

        // The caller finds the charts under "theChartsList" in reply order, and the list is empty
        // when the reply had no such array.
        if (chartList != null) {
            resultBundle.putParcelableArrayList(
                    "theChartsList",
                    (ArrayList<ADModel>) chartList);
        }

        return resultBundle;
    }

    /**
     * 解析分类json
     * 
     * @return
     */
    public Bundle analyseClassifyData(String classifyData) throws JSONException,
            IOException {
        // Reads tagAreaList into TagAreaModel objects, each holding its nested TagModel list. The
        // JSON key imgUrl is stored through setImg.
        Bundle resultBundle = new Bundle();
        ResponseHeaderModel hdModel = new ResponseHeaderModel();

        List<TagAreaModel> resultList = new ArrayList<TagAreaModel>();

        JSONObject resultJson = new JSONObject(classifyData);
        JSONObject responseHeaderJsonObject = resultJson
                .optJSONObject("responseHeader");
        hdModel.setStatus(responseHeaderJsonObject
                .optString("status"));
        hdModel.setDesc(responseHeaderJsonObject
                .optString("desc"));
        if (resultJson.has("tagAreaList")) {
            // Unlike the optJSONArray calls elsewhere, getJSONArray throws JSONException when
            // tagAreaList is present but is not an array.
            JSONArray tagAreaListJsonArray = resultJson
                    .getJSONArray("tagAreaList");

            for (int i = 0; i < tagAreaListJsonArray.length(); i++) {
                JSONObject itemAreaObject = (JSONObject) tagAreaListJsonArray
                        .opt(i);

                // Area fields are copied only when present, so TagAreaModel keeps its own defaults
                // for any absent ones.
                TagAreaModel tamodel = new TagAreaModel();

                if (itemAreaObject.has("imgUrl")) {
                    tamodel.setImg(itemAreaObject.optString("imgUrl"));
                }
                if (itemAreaObject.has("name")) {
                    tamodel.setName(itemAreaObject.optString("name"));
                }
                if (itemAreaObject.has("type")) {
                    tamodel.setType(itemAreaObject.optString("type"));
                }
                // setTagList runs only inside this branch, so an area without tagList keeps
                // whatever list TagAreaModel starts with. The chart parser, by contrast, always
                // sets a list.
                if (itemAreaObject.has("tagList")) {
                    JSONArray tagListJsonArray = itemAreaObject
                            .optJSONArray("tagList");

                    List<TagModel> taglist = new ArrayList<TagModel>();
                    for (int j = 0; j < tagListJsonArray.length(); j++) {
                        JSONObject item = (JSONObject) tagListJsonArray
                                .opt(j);
                        TagModel model = new TagModel();
                        // Each of the four tag fields is copied only when its key is present, and
                        // all are handed to TagModel as strings.
                        if (item.has("tagId")) {
                            model.setTagId(item.optString("tagId"));
                        }
                        if (item.has("tagName")) {
                            model.setTagName(item
                                    .optString("tagName"));
                        }
                        if (item.has("tagType")) {
                            model.setTagType(item
                                    .optString("tagType"));
                        }
                        if (item.has("tagImgUrl")) {
                            model.setTagImgUrl(item.optString("tagImgUrl"));
                        }
                        taglist.add(model);
                    }
                    tamodel.setTagList(taglist);
                }
                resultList.add(tamodel);
            }

        }

        if (hdModel != null) {
            resultBundle.putParcelable("responseHeader", hdModel);
        }
        if (resultList != null) {
            // One TagAreaModel per area, in reply order, stored under "tagAreaList" and empty when
            // the key is absent.
            resultBundle.putParcelableArrayList("tagAreaList",
                    (ArrayList<TagAreaModel>) resultList);
        }

        return resultBundle;
    }

    /**
     * 解析图片活动json
     * 
     * @return
     */
    public Bundle analysePicActivity(String jsonStr) throws JSONException,
            IOException {
        // Unlike the other parsers, this one hands header reading to analyseResponseHeader and
        // passes it the already-parsed object.
        Bundle resultBundle = new Bundle();
        JSONObject jsobj = new JSONObject(jsonStr);
        ResponseHeaderModel hdModel = this.analyseResponseHeader(jsobj);
        // Both activityAreaList and each area's activityList must be arrays. optJSONArray returns
        // null otherwise, and the loops call length() on the result.
        JSONArray activityAreaListjsonArray = jsobj
                .optJSONArray("activityAreaList");

        List<MoreInfoActivityAreaModel> mainderlist = new ArrayList<MoreInfoActivityAreaModel>();

        // 无论是不是多个区域先默认循环
        for (int i = 0; i < activityAreaListjsonArray.length(); i++) {
            JSONObject jsitem = (JSONObject) activityAreaListjsonArray.opt(i);
            MoreInfoActivityAreaModel tempareamodel = new MoreInfoActivityAreaModel();
            // These reads use optString without has() checks, so an absent name or desc becomes an
            // empty string.
            tempareamodel.setName(jsitem.optString("name"));
            tempareamodel.setDesc(jsitem.optString("desc"));

            JSONArray activityList = jsitem.optJSONArray("activityList");

            List<MoreInfoActivityModel> acl = new ArrayList<MoreInfoActivityModel>();
            for (int j = 0; j < activityList.length(); j++) {
                // optJSONObject returns null for a non-object element. Every activity field is
                // read with optString, so it defaults to "" when missing.
                JSONObject jsitem1 = activityList.optJSONObject(j);
                MoreInfoActivityModel tempactimodel = new MoreInfoActivityModel();
                tempactimodel.setId(jsitem1.optString("id"));
                tempactimodel.setName(jsitem1.optString("name"));
                tempactimodel.setType(jsitem1.optString("type"));
                tempactimodel.setImgUrl(jsitem1.optString("imgUrl"));
                tempactimodel.setActivityUrl(jsitem1
                        .optString("activityUrl"));
                tempactimodel.setDesc(jsitem1.optString("desc"));
                acl.add(tempactimodel);
            }
            // The whole activity list is set on the area after the loop, in the order the reply
            // gives it.
            tempareamodel.setActivitys(acl);

            mainderlist.add(tempareamodel);
        }

        if (hdModel != null) {
            resultBundle.putParcelable("responseHeader", hdModel);
        }
        if (mainderlist != null) {
            resultBundle.putParcelableArrayList("activityAreaList",
                    (ArrayList<MoreInfoActivityAreaModel>) mainderlist);
        }
        // The unparsed reply text is also returned under "queryPicActivity", next to the parsed
        // models.
        resultBundle.putString("queryPicActivity", jsonStr);

        return resultBundle;
    }

    /**
     * Parses the DIY main page. The rollingPicList and competitiveRingList arrays become ADModel
     * lists, and recommendRingList becomes DivChartDetail items. The version and issue id go under
     * "diy_"-prefixed keys, which differ from the "adsVersion" and "currentIssueId" keys that
     * analysequeryPicWallJson writes.
     */
    public Bundle analyDIYMainJson(String result) throws JSONException, IOException {
        Bundle responseBundle = new Bundle();
        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();
        List<ADModel> rollingPicList = new ArrayList<ADModel>();// 滚动图片模型
        List<DivChartDetail> recommendRingList = new ArrayList<DivChartDetail>();// 推荐彩铃
        List<ADModel> DIYRingSelectedList = new ArrayList<ADModel>();// DIY曲库强选

        String adsVersionStr;
        String adsProvinceCodeStr;

        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject
                .optJSONObject("responseHeader");
        responseHeaderModel.setStatus(responseHeaderJsonObject
                .optString("status"));
        // These are read with optString and no has() check, so an absent key gives "" instead of
        // null. The isEmpty checks before putInt and putString then decide whether a key is
        // written.
        adsVersionStr = jsonObject.optString("adsVersion");
        adsProvinceCodeStr = jsonObject
                .optString("currentIssueId");
        responseHeaderModel.setDesc(responseHeaderJsonObject
                .optString("desc"));

        if (jsonObject.has("rollingPicList")) {
            // getJSONArray throws JSONException if the key holds a non-array value, whereas the
            // picture-wall parser's optJSONArray would return null.
            JSONArray adjsonArray = jsonObject.getJSONArray("rollingPicList");
            for (int i = 0; i < adjsonArray.length(); i++) {
                JSONObject item = (JSONObject) adjsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                rollingPicList.add(adModel);
            }
        }
        if (jsonObject.has("recommendRingList")) {
            JSONArray recommendjsonArray = jsonObject.getJSONArray("recommendRingList");
            for (int i = 0; i < recommendjsonArray.length(); i++) {
                JSONObject item = (JSONObject) recommendjsonArray.opt(i);
                DivChartDetail adModel = new DivChartDetail();
                adModel = analyDivChartDetail(item, adModel);
                recommendRingList.add(adModel);
            }
        }
        // The JSON key competitiveRingList fills DIYRingSelectedList, and the Bundle stores that
        // list back under the JSON key name.
        if (jsonObject.has("competitiveRingList")) {
            JSONArray competitiveRingjsonArray = jsonObject
                    .getJSONArray("competitiveRingList");
            for (int i = 0; i < competitiveRingjsonArray.length(); i++) {
                JSONObject item = (JSONObject) competitiveRingjsonArray.opt(i);
                ADModel adModel = new ADModel();
                adModel = analyADModelItem(item, adModel);
                DIYRingSelectedList.add(adModel);
            }
        }

        if (null != responseHeaderModel) {
            responseBundle.putParcelable("responseHeader", responseHeaderModel);
        }
        // For example, adsVersion "5" becomes int 5 under "diy_adsVersion". Non-numeric text
        // throws NumberFormatException.
        if (!MiguRingUtils.isEmpty(adsVersionStr)) {
            int adsVersion = Integer.parseInt(adsVersionStr);
            responseBundle.putInt("diy_adsVersion", adsVersion);
        }
        if (!MiguRingUtils.isEmpty(adsProvinceCodeStr)) {
            responseBundle.putString("diy_currentIssueId", adsProvinceCodeStr);
        }
        if (null != rollingPicList) {
            responseBundle.putParcelableArrayList("rollingPicList",
                    (ArrayList<ADModel>) rollingPicList);
        }
        if (null != recommendRingList) {
            responseBundle.putParcelableArrayList("recommendRingList",
                    (ArrayList<DivChartDetail>) recommendRingList);
        }
        if (null != DIYRingSelectedList) {
            responseBundle.putParcelableArrayList("competitiveRingList",
                    (ArrayList<ADModel>) DIYRingSelectedList);
        }

        return responseBundle;
    }

    /**
     * Fills the supplied DivChartDetail in place and returns it. Every field is set on each call:
     * present keys through getString, and absent keys to "" for text, to the string "false" for
     * the three open flags and orderAccess, and to 0 for fileSize. A missing key therefore never
     * leaves a field unset.
     */
    private DivChartDetail analyDivChartDetail(JSONObject item,
            DivChartDetail adModel) throws JSONException {
        if (item.has("crbtId")) {
            adModel.setCrbtId(item.getString("crbtId"));
        } else {
            adModel.setCrbtId("");
        }

        if (item.has("toneName")) {
            adModel.setToneName(item.getString("toneName"));
        } else {
            adModel.setToneName("");
        }

        if (item.has("toneType")) {
            adModel.setToneType(item.getString("toneType"));
        } else {
            adModel.setToneType("");
        }

        if (item.has("toneName")) {
            adModel.setToneName(item.getString("toneName"));
        } else {
            adModel.setToneName("");
        }
        if (item.has("loginName")) {
            adModel.setLoginName(item.getString("loginName"));
        } else {
            adModel.setLoginName("");
        }
        if (item.has("userId")) {
            adModel.setUserId(item.getString("userId"));
        } else {
            adModel.setUserId("");
        }
        if (item.has("validId")) {
            adModel.setValidId(item.getString("validId"));
        } else {
            adModel.setValidId("");
        }
        // The flag fields are stored as strings, so the default for an absent key is the text
        // "false", not a boolean.
        if (item.has("openCRBTVip")) {
            adModel.setOpenCRBTVip(item
                    .getString("openCRBTVip"));
        } else {
            adModel.setOpenCRBTVip("false");

        }
        if (item.has("openCRBTMonthly")) {
            adModel.setOpenCRBTMonthly(item
                    .getString("openCRBTMonthly"));
        } else {
            adModel.setOpenCRBTMonthly("false");
        }
        if (item.has("openDIYMonthly")) {
            adModel.setOpenDIYMonthly(item
                    .getString("openDIYMonthly"));
        } else {
            adModel.setOpenDIYMonthly("false");
        }
        if (item.has("userImgUrl")) {
            adModel.setUserImgUrl(item.getString("userImgUrl"));
        } else {
            adModel.setUserImgUrl("");
        }

        if (item.has("listenUrl")) {
            adModel.setListenUrl(item.getString("listenUrl"));
        } else {
            adModel.setListenUrl("");
        }

        if (item.has("alertToneDownloadUrl")) {
            adModel.setAlertToneDownloadUrl(item
                    .getString("alertToneDownloadUrl"));
        } else {
            adModel.setAlertToneDownloadUrl("");
        }
        if (item.has("listenNum")) {
            adModel.setListenNum(item.getString("listenNum"));
        } else {
            adModel.setListenNum("");
        }
        if (item.has("orderAccess")) {
            adModel.setOrderAccess(item
                    .getString("orderAccess"));
        } else {
            adModel.setOrderAccess("false");
        }

        // fileSize arrives as text and is converted to long. "20480" gives 20480, text that
        // isEmpty reports as empty gives 0, and text such as "20KB" throws NumberFormatException.
        if (item.has("fileSize")) {
            String fileSizeStr = item.getString("fileSize");
            long fileSize = 0;
            if(!MiguRingUtils.isEmpty(fileSizeStr)) {
                fileSize = Long.parseLong(fileSizeStr);
            }
            adModel.setFileSize(fileSize);
        } else {
            adModel.setFileSize(0);
        }

        return adModel;
    }

    /**
     * Fills the supplied ADModel from one JSON element and returns the same instance. Each present
     * key is copied with getString. Absent keys get "", except chartDetailVersion, which gets -1,
     * and color, which gets 0.
     */
    private ADModel analyADModelItem(JSONObject item, ADModel adModel)
            throws JSONException {
        // A null item skips every setter, and the model comes back exactly as the caller created
        // it.
        if (null != item) {
            if (item.has("type")) {
                adModel.setType(item.getString("type"));
            } else {
                adModel.setType("");
            }
            if (item.has("listenUrl")) {
                adModel.setListenUrl(item.getString("listenUrl"));
            } else {
                adModel.setListenUrl("");
            }

            if (item.has("imgUrl")) {
                adModel.setImgUrl(item.getString("imgUrl"));
            } else {
                adModel.setImgUrl("");
            }

            if (item.has("toneName")) {
                adModel.setToneName(item.getString("toneName"));
            } else {
                adModel.setToneName("");
            }

            if (item.has("singerName")) {
                adModel.setSingerName(item.getString("singerName"));
            } else {
                adModel.setSingerName("");
            }

            if (item.has("crbtId")) {
                adModel.setCrbtId(item.getString("crbtId"));
            } else {
                adModel.setCrbtId("");
            }

            if (item.has("toneType")) {
                adModel.setToneType(item.getString("toneType"));
            } else {
                adModel.setToneType("");
            }
            if (item.has("chartName")) {
                adModel.setChartName(item.getString("chartName"));
            } else {
                adModel.setChartName("");
            }
            if (item.has("activityId")) {
                adModel.setActivityId(item.getString("activityId"));
            } else {
                adModel.setActivityId("");
            }
            if (item.has("activityType")) {
                adModel.setActivityType(item.getString("activityType"));
            } else {
                adModel.setActivityType("");
            }
            if (item.has("activityUrl")) {
                adModel.setActivityUrl(item.getString("activityUrl"));
            } else {
                adModel.setActivityUrl("");
            }
            //排行榜详情的版本号
            if (item.has("chartDetailVersion")) {
                // An empty string, as TextUtils.isEmpty tests it, and an absent key both map to
                // -1. "3" becomes 3 through Integer.valueOf, and non-numeric text throws
                // NumberFormatException.
                String chartDetailVersion = item.getString("chartDetailVersion");
                if (TextUtils.isEmpty(chartDetailVersion)) {
                    adModel.setChartDetailVersion(-1);
                }else{
                    adModel.setChartDetailVersion(Integer.valueOf(chartDetailVersion));
                }
            } else {
                adModel.setChartDetailVersion(-1);
            }
            if (item.has("networkToneDownloadUrl")) {
                adModel.setNetworkToneDownloadUrl(item.getString("networkToneDownloadUrl"));
            } else {
                adModel.setNetworkToneDownloadUrl("");
            }
            if (item.has("networkToneId")) {
                adModel.setNetworkToneId(item.getString("networkToneId"));
            } else {
                adModel.setNetworkToneId("");
            }
            if (item.has("networkTonePrice")) {
                adModel.setNetworkTonePrice(item.getString("networkTonePrice"));
            } else {
                adModel.setNetworkTonePrice("");
            }
            if (item.has("alertToneId")) {
                adModel.setAlertToneId(item.getString("alertToneId"));
            } else {
                adModel.setAlertToneId("");
            }
                
            // The color text is converted by MiguRingUtils.stringParseToColor only when it is
            // non-empty. An absent or empty value leaves the int 0.
            if (item.has("color")) {
                String colorStr = item.getString("color");
                int color = 0;
                boolean flag = MiguRingUtils.isEmpty(colorStr);
                if (!flag) {
                    color = MiguRingUtils.stringParseToColor(colorStr);
                }
                adModel.setColor(color);
            } else {
                adModel.setColor(0);
            }
            if(item.has("colorPosition")) {
                adModel.setColorPosition(item.getString("colorPosition"));
            } else {
                adModel.setColorPosition("");
            }
            if(item.has("aliasName")) {
                adModel.setAliasName(item.getString("aliasName"));
            } else {
                adModel.setAliasName("");
            }
            if(item.has("chartDesc")) {
                adModel.setChartDesc(item.getString("chartDesc"));
            } else {
                adModel.setChartDesc("");
            }
            if(item.has("chartContentType")) {
                adModel.setChartContentType(item.getString("chartContentType"));
            } else {
                adModel.setChartContentType("");
            }
        }
        return adModel;
    }

    /**
     * 解析红点json
     * 
     * @param result
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public Bundle analyRedPointJson(String result) throws JSONException,
            IOException {
        // Reads checkContentUpdates into one RedPointModel and returns it under "redpoint", with
        // the header under "responseHeader".
        Bundle responseBundle = new Bundle();
        ResponseHeaderModel responseHeaderModel = new ResponseHeaderModel();
        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject
                .optJSONObject("responseHeader");
        responseHeaderModel.setStatus(responseHeaderJsonObject
                .optString("status"));
        responseHeaderModel.setDesc(responseHeaderJsonObject
                .optString("desc"));

        // checkContentUpdates must be an object, because has() is called on the optJSONObject
        // result with no null check.
        JSONObject redJsonObject = jsonObject
                .optJSONObject("checkContentUpdates");
        RedPointModel rp = new RedPointModel();
        // Each of the eight fields falls back to the string "0" when missing. Values are kept as
        // text, and no numeric parsing happens here.
        if (redJsonObject.has("picWallVersion")) {
            rp.setPicWallVersion(redJsonObject
                    .getString("picWallVersion"));
        } else {
            rp.setPicWallVersion("0");
        }
        if (redJsonObject.has("picWallIssueId")) {
            rp.setPicWallIssueId(redJsonObject
                    .getString("picWallIssueId"));
        } else {
            rp.setPicWallIssueId("0");
        }
        if (redJsonObject.has("diyWallVersion")) {
            rp.setDiyWallVersion(redJsonObject
                    .getString("diyWallVersion"));
        } else {
            rp.setDiyWallVersion("0");
        }
        if (redJsonObject.has("diyWallIssueId")) {
            rp.setDiyWallIssueId(redJsonObject
                    .getString("diyWallIssueId"));
        } else {
            rp.setDiyWallIssueId("0");
        }
        if (redJsonObject.has("discoveryNewTime")) {
            rp.setDiscoveryNewTime(redJsonObject
                    .getString("discoveryNewTime"));
        } else {
            rp.setDiscoveryNewTime("0");
        }
        if (redJsonObject.has("picWallUpdated")) {
            rp.setPicWallUpdated(redJsonObject
                    .getString("picWallUpdated"));
        } else {
            rp.setPicWallUpdated("0");
        }
        if (redJsonObject.has("diyWallUpdated")) {
            rp.setDiyWallUpdated(redJsonObject
                    .getString("diyWallUpdated"));
        } else {
            rp.setDiyWallUpdated("0");
        }
        if (redJsonObject.has("discoveryUpdated")) {
            rp.setDiscoveryUpdated(redJsonObject
                    .getString("discoveryUpdated"));
        } else {
            rp.setDiscoveryUpdated("0");
        }
        if (null != responseHeaderModel) {
            responseBundle.putParcelable("responseHeader", responseHeaderModel);
        }
        if (null != rp) {
            responseBundle.putParcelable("redpoint", rp);
        }
        return responseBundle;
    }

    /**
     * 解析绑定手机号的json
     * 
     * @param result
     * @return
     * @throws JSONException
     * @throws IOException
     */
    public Bundle analyBindPhoneJson(String result) throws JSONException,
            IOException {
        // The returned Bundle holds only "status" and "desc". Parsed user data goes to UserProfile
        // instead.
        Bundle responseBundle = new Bundle();

        JSONObject jsonObject = new JSONObject(result);
        JSONObject responseHeaderJsonObject = jsonObject.optJSONObject("responseHeader");
        String status = responseHeaderJsonObject.optString("status");
        String desc = responseHeaderJsonObject.optString("desc");
        responseBundle.putString("status", status);
        responseBundle.putString("desc", desc);
        // User data is read only for the one status value compared here, and bindingUserInfo must
        // then be an object. Any other status returns just the two header strings and leaves
        // UserProfile untouched.
        if (status != null && status.equals("2055201")) {
            JSONObject locateJsonObject = jsonObject.optJSONObject("bindingUserInfo");

            // Text fields are read with optString, so absent keys become "". Several JSON names
            // differ from the variables that hold them: openVipEnable, queryInviteRecordUrl,
            // imgUrl, idType, identityID, loginType and bindingPhoneNumber.
            String validId = locateJsonObject.optString("validId");
            String sponsor = locateJsonObject.optString("sponsor");
            String phoneNumber = locateJsonObject.optString("phoneNumber");
            String province = locateJsonObject.optString("province");
            String city = locateJsonObject.optString("city");
            String openCRBT = locateJsonObject.optString("openCRBT");
            String level = locateJsonObject.optString("level");
            String vipEnable = locateJsonObject.optString("openVipEnable");
            String loopTypeStr = locateJsonObject.optString("loopType");
            String inviteRecordUrl = locateJsonObject.optString("queryInviteRecordUrl");
            String nickName = locateJsonObject.optString("nickName");
            String avatarImgUrl = locateJsonObject.optString("imgUrl");
            String countOfUpload = locateJsonObject.optString("countOfUpload");
            String crbtNumber = locateJsonObject.optString("crbtNumber");
            String itemIdA = locateJsonObject.optString("itemIdA");
            String itemIdB = locateJsonObject.optString("itemIdB");
            String itemIdC = locateJsonObject.optString("itemIdC");
            String itemIdD = locateJsonObject.optString("itemIdD");

            String IDType = locateJsonObject.optString("idType");
            String itemMethod = locateJsonObject.optString("itemMethod");
            // Numbers fall back to defaults when their text is empty: loopType 0, both max file
            // sizes 0, uploadDIYMusicMaxNum -1 and crbtMonthlyFee 0. Non-numeric text throws
            // NumberFormatException before anything reaches UserProfile.
            int loopType = 0;
            if (!MiguRingUtils.isEmpty(loopTypeStr)) {
                loopType = Integer.parseInt(loopTypeStr);
            }
            String mp3MaxFileSizeStr = locateJsonObject.optString("mp3MaxFileSize");
            long mp3MaxFileSize = 0;
            if (!MiguRingUtils.isEmpty(mp3MaxFileSizeStr)) {
                mp3MaxFileSize = Long.parseLong(mp3MaxFileSizeStr);
            }
            String wavMaxFileSizeStr = locateJsonObject.optString("wavMaxFileSize");
            long wavMaxFileSize = 0;
            if (!MiguRingUtils.isEmpty(wavMaxFileSizeStr)) {
                wavMaxFileSize = Long.parseLong(wavMaxFileSizeStr);
            }
            String uploadDIYMusicMaxNumStr = locateJsonObject.optString("uploadDIYMusicMaxNum");
            int uploadDIYMusicMaxNum = -1;
            if (!MiguRingUtils.isEmpty(uploadDIYMusicMaxNumStr)) {
                uploadDIYMusicMaxNum = Integer.parseInt(uploadDIYMusicMaxNumStr);
            }
            String canUseDIYMusicStr = locateJsonObject.optString("canUseDIYMusic");
            // canUseDIYMusic is the only flag that defaults to true when absent, and the others
            // default to false. Boolean.parseBoolean gives true only for "true" in any letter
            // case, so "1" or "yes" become false.
            boolean canUseDIYMusic = true;
            if (!MiguRingUtils.isEmpty(canUseDIYMusicStr)) {
                canUseDIYMusic = Boolean.parseBoolean(canUseDIYMusicStr);
            }
            String canUseCRBTMonthlyStr = locateJsonObject.optString("canUseCRBTMonthly");
            boolean canUseCRBTMonthly = false;
            if (!MiguRingUtils.isEmpty(canUseCRBTMonthlyStr)) {
                canUseCRBTMonthly = Boolean.parseBoolean(canUseCRBTMonthlyStr);
            }
            String openCRBTMonthlyStr = locateJsonObject.optString("openCRBTMonthly");
            boolean openCRBTMonthly = false;
            if (!MiguRingUtils.isEmpty(openCRBTMonthlyStr)) {
                openCRBTMonthly = Boolean.parseBoolean(openCRBTMonthlyStr);
            }
            String CRBTMonthlyFeeStr = locateJsonObject.optString("crbtMonthlyFee");
            int CRBTMonthlyFee = 0;
            if (!MiguRingUtils.isEmpty(CRBTMonthlyFeeStr)) {
                CRBTMonthlyFee = Integer.parseInt(CRBTMonthlyFeeStr);
            }
            // crbtMonthlyLevelDiscounts is passed through as raw text, without parsing.
            String CRBTMonthlyLevelDiscounts = locateJsonObject.optString("crbtMonthlyLevelDiscounts");
            String openDIYMonthlyStr = locateJsonObject.optString("openDIYMonthly");
            boolean openDIYMonthly = false;
            if (!MiguRingUtils.isEmpty(openDIYMonthlyStr)) {
                openDIYMonthly = Boolean.parseBoolean(openDIYMonthlyStr);
            }
            String centerCrbtGatewayStr = locateJsonObject.optString("centerCrbtGateway");
            boolean centerCrbtGateway = false;
            if (!MiguRingUtils.isEmpty(centerCrbtGatewayStr)) {
                centerCrbtGateway = Boolean.parseBoolean(centerCrbtGatewayStr);
            }

            String isMiguPassportStr = locateJsonObject.optString("isMiguPassport");
            boolean isMiguPassport = false;
            if (!MiguRingUtils.isEmpty(isMiguPassportStr)) {
                isMiguPassport = Boolean.parseBoolean(isMiguPassportStr);
            }
            String passId = locateJsonObject.optString("passId");
            String identityId = locateJsonObject.optString("identityID");
            String loginidtype = locateJsonObject.optString("loginType");
            String bindPhoneNumber = locateJsonObject.optString("bindingPhoneNumber");

            // The JSON sponsor value is stored as the service name, and level is stored as the
            // music VIP type.
            UserModel um = new UserModel();
            um.setPhoneNumber(phoneNumber);
            um.setServiceName(sponsor);
            um.setProvince(province);
            um.setCity(city);
            um.setValidId(validId);
            // openCRBT becomes true only when its text parses as true. An absent key gives "",
            // which becomes false.
            if (null != openCRBT && Boolean.parseBoolean(openCRBT)) {
                um.setOpenCrbt(true);
            } else {
                um.setOpenCrbt(false);
            }
            if (null != vipEnable) {
                um.setVipEnable(Boolean.parseBoolean(vipEnable));
            }
            um.setMusicVipType(level);
            um.setInviteRecordUrl(inviteRecordUrl);
            um.setLoopType(loopType);
            um.setMp3MaxFileSize(mp3MaxFileSize);
            um.setWavMaxFileSize(wavMaxFileSize);
            um.setUploadDIYMuisMaxNum(uploadDIYMusicMaxNum);
            um.setCanUseDIYMusic(canUseDIYMusic);
            um.setCanUseCRBTMonthly(canUseCRBTMonthly);
            um.setOpenCRBTMonthly(openCRBTMonthly);
            um.setCRBTMonthlyFee(CRBTMonthlyFee);
            um.setCRBTMonthlyLevelDiscounts(CRBTMonthlyLevelDiscounts);
            um.setNickName(nickName);
            um.setAvatarImgUrl(avatarImgUrl);
            // Empty counts become 0. For example, countOfUpload "3" gives 3, while non-numeric
            // text throws NumberFormatException.
            um.setCountOfUpload(MiguRingUtils.isEmpty(countOfUpload) ? 0 : Integer.parseInt(countOfUpload));
            um.setCountOfCrbt(MiguRingUtils.isEmpty(crbtNumber) ? 0 : Integer.parseInt(crbtNumber));
            um.setOpenDIYMonthly(openDIYMonthly);
            um.setCenterCrbtGateway(centerCrbtGateway);
            um.setMiguPassport(isMiguPassport);
            um.setPassId(passId);
            um.setIdentityId(identityId);
            um.setItemIdA(itemIdA);
            um.setItemIdB(itemIdB);
            um.setItemIdC(itemIdC);
            um.setItemIdD(itemIdD);

            um.setIDType(IDType);
            um.setItemMethod(itemMethod);
            um.setLoginType(loginidtype);
            um.setBindingPhoneNumber(bindPhoneNumber);

            //用户状态存储用户Profile类
            UserProfile userProfile = UserProfile.getInstance();
            // The model is stored in the object returned by UserProfile.getInstance(). Other code
            // sees the parsed account through that shared object, not through the returned Bundle.
            userProfile.setUserModel(um);
        }

        return responseBundle;
    }
}
