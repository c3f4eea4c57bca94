/*
 * Turns share post callbacks into short toasts on the ShareManager's activity: one when posting
 * starts, a success toast for code 200, and a failure toast showing the code otherwise.
 */
package com.miridor.share;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareListener implements SocializeListeners.SnsPostListener {

    final ShareManager shareManager;

    ShareListener(ShareManager shareManager) {
        this.shareManager = shareManager;
    }

    @Override
    public void onStart() {
        Toast.makeText(this.shareManager.activity, "开始分享.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
        //eCode处理错误码
        if (eCode != 200) {
            String message = "";
            // Code -101 adds a "not authorized" note; other failure codes show the code alone.
            if (eCode == -101) {
                message="没有授权";
            }

            Toast.makeText(this.shareManager.activity, "分享失败[" + eCode + "] " + message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.shareManager.activity, "分享成功.", Toast.LENGTH_SHORT).show();
        }
    }

}
