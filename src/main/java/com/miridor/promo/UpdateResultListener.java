/*
 * Reports the result of checkUpdateWithListener. Status 0 shows the library's update dialog,
 * statuses 1 to 3 show short toasts, and any other status does nothing. The context given at
 * construction is used for both the dialog and the toasts.
 */
package com.miridor.promo;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateResultListener implements UmengUpdateListener{
	
	private final Context context;
	UpdateResultListener(Context context){
		this.context = context;
	}
	@Override
	public void onUpdateReturned(int updateStatus,
			UpdateResponse updateInfo) {
		switch (updateStatus) {
			case 0: // has update
				UmengUpdateAgent.showUpdateDialog(context, updateInfo);
				break;
			case 1: // has no update
				Toast.makeText(context, "当前版本已经是最新版了", Toast.LENGTH_SHORT).show();
				break;
			case 2: // none wifi
				Toast.makeText(context, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
				break;
			case 3: // time out
				Toast.makeText(context, "连接超时，请检查网络状态", Toast.LENGTH_SHORT).show();
				break;
		}
		
	}

}
