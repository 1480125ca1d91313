package com.garreza.peach.view;

import com.garreza.peach.entity.Kv;
import com.garreza.peach.entity.ResponseData;
import com.garreza.peach.entity.SearchResult;
import com.garreza.peach.entity.SearchResultEntity;
import com.garreza.peach.presenter.MainDataPresenter;
import com.garreza.peach.utils.ToastUtil;
import com.blankj.utilcode.util.ObjectUtils;
import com.tsy.sdk.myokhttp.response.GsonResponseHandler;

/**
 * Load-more handler. It appends to activity.results instead of replacing them, and finishes the
 * load-more state on every path.
 */
class VodSearchActivity$9 extends GsonResponseHandler<ResponseData<SearchResult>> {
    final VodSearchActivity activity;

    VodSearchActivity$9(VodSearchActivity activity) {
        this.activity = activity;
    }

    public void onSuccess(int statusCode, ResponseData<SearchResult> response) {
        this.handleMoreResults(statusCode, response);
    }

    public void onFailure(int statusCode, String error_msg) {
        ToastUtil.showToast("加载更多失败：" + error_msg);
        activity.hrvContent.finishLoadMore();
    }

    public void handleMoreResults(int statusCode, ResponseData<SearchResult> responseData) {
        // Load-more stays enabled unless a successful response comes back empty. An error code or
        // a failed request leaves setHasMoreData as it was.
        boolean moreData = true;
        if (responseData.getCode() == 0) {
            if (ObjectUtils.isNotEmpty(responseData.getData()) && ObjectUtils.isNotEmpty(responseData.getData().getList())) {
                int start = activity.results.size();
                for (SearchResultEntity entity : responseData.getData().getList()) {
                    Kv tKv = Kv.fromJson(entity.toJson());
                    if (MainDataPresenter.getInstance().isFilterTips()) {
                        if (tKv.getStr("title").contains("温馨提示")) {
                            continue;
                        } else activity.results.add(tKv);
                    } else activity.results.add(tKv);
                }

                activity.hrvContent.requestFocus();
                activity.contentAdapter.notifyItemRangeInserted(start, activity.results.size() - start);
            } else {
                ToastUtil.showToast("没有更多数据了");
                moreData = false;
            }

            activity.hrvContent.setHasMoreData(moreData);
        } else {
            ToastUtil.showToast("加载更多失败：" + responseData.getMessage());
        }

        // Runs on the error-code path too, so the list can request another page.
        activity.hrvContent.finishLoadMore();
    }
}
