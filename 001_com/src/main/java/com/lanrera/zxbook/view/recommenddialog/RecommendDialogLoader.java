/*
 * Picks at most one recommend window to show by asking the server for candidate lists and checking
 * them against the locally stored display history. fetchDialog tries the "system" group first and
 * falls back to "yunying" only when system yields nothing. In each group it takes the first window
 * whose type is known and whose group and per-window counters are under their limits. The chosen
 * window comes back as a FetchedDialog remembering its group. markShown must be called when it is
 * actually displayed, so the counters used by the next fetch are updated.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;

class RecommendDialogLoader {
    private RecommendDialogHistoryStorage storage = RecommendDialogHistoryStorage.getInstance();

    void markShown(FetchedDialog fetched) {
        // Records under the group name that was requested and the window's unique key, feeding the
        // counts read by isWithinLimit.
        storage.record(fetched.group, fetched.dialog.uniqueKey);
    }

    @WorkerThread
    FetchedDialog fetchDialog() {
        RecommendDialogApi api = ApiClient.getInstance().getService(RecommendDialogApi.class);
        FetchedDialog fetched = null;
        String group = "system";
        RecommendDialogListBean.DialogBean dialog = findDialogInGroup(api, group);
        if (dialog == null) {
            group = "yunying";
            dialog = findDialogInGroup(api, group);
        }
        if (dialog != null) {
            fetched = new FetchedDialog(group, dialog);
        }
        if (fetched == null) {
            Logger2.debug("RecommendDialogLoader", "fetchDialog found nothing to show");
        }
        return fetched;
    }

    private RecommendDialogListBean.DialogBean findDialogInGroup(RecommendDialogApi api, String group) {
        return filterDialog(requestGroup(api, group));
    }

    private RecommendDialogListBean requestGroup(RecommendDialogApi api, String group) {
        HttpResultBean<RecommendDialogListBean> result = api.geRecommendList(group);
        // A null or unsuccessful response gives null, which filterDialog treats as a group with
        // nothing to show.
        if (result != null && result.isSuccess()) {
            return result.getValue();
        }
        Logger2.error("RecommendDialogLoader", "Load dialog by group failed: group=" + group);
        return null;
    }

    private RecommendDialogListBean.DialogBean filterDialog(RecommendDialogListBean dialogList) {
        if (dialogList != null) {
            // Windows are checked in server order and the first one that passes wins, so order
            // acts as priority; unknown types are logged and skipped.
            for (RecommendDialogListBean.DialogBean dialog : dialogList.windows) {
                if (DialogType.fromId(dialog.windowType) != null) {
                    if (isWithinLimit(dialogList.key, dialogList.perDayLimit, dialog)) {
                        Logger2.info("RecommendDialogLoader",
                                "Filtrate dialog success:group=" + dialogList.key + ",key=" + dialog.uniqueKey);
                        return dialog;
                    }
                } else {
                    Logger2.error("RecommendDialogLoader", "Unknown dialog type:" + dialog.windowType);
                }
            }
        }
        return null;
    }

    private boolean isWithinLimit(String group, int perDayGroupLimit, RecommendDialogListBean.DialogBean dialog) {
        // The group's daily cap is checked first. For example, with a group limit of 3 and 2 shown
        // today, a window with perDayLimit 1 and 1 shown today is still rejected, while one with
        // limit 5 and 4 shown in total passes.
        int groupDaily = storage.getGroupCount(group);
        boolean matchLimit = groupDaily < perDayGroupLimit;
        if (matchLimit) {
            int daily = storage.getDailyCount(dialog.uniqueKey);
            int total = storage.getTotalCount(dialog.uniqueKey);
            matchLimit = daily < dialog.perDayLimit && total < dialog.limit;
            if (!matchLimit) {
                Logger2.info("RecommendDialogLoader",
                        "Dialog type reach limit: group=" + group + ",key=" + dialog.uniqueKey + ",daily=" + daily + ",total=" + total);
            }
        } else {
            Logger2.info("RecommendDialogLoader",
                    "Dialog group reach daily limit: group=" + group + ",daily=" + groupDaily);
        }
        return matchLimit;
    }

    public static final class FetchedDialog {
        private final String group;
        private final RecommendDialogListBean.DialogBean dialog;

        FetchedDialog(String group, RecommendDialogListBean.DialogBean dialog) {
            this.group = group;
            this.dialog = dialog;
        }

        /**
         * Wraps the list entry into the same bean shape that the window-info API returns, with
         * hasWindow set to true.
         */
        public RecommendDialogBean toBean() {
            return convertToOldBean();
        }

        boolean matchesKey(String key) {
            // TextUtils.equals treats two nulls as equal and never throws on null.
            return TextUtils.equals(key, dialog.uniqueKey);
        }

        private RecommendDialogBean convertToOldBean() {
            RecommendDialogBean bean = new RecommendDialogBean();
            bean.hasWindow = true;
            bean.windowContent = dialog.toOldBean();
            return bean;
        }
    }
}
