// Stand-in for the WeChat SDK (billing is not reachable here): a sent request comes back at once to the
// app's <package>.wxapi.WXPayEntryActivity, answered "cancelled by the user, not paid" unless a test sets
// another answer.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ERR_STR = "_wxapi_baseresp_errstr";

    private static volatile int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** For tests only: the errCode the next requests are answered with (BaseResp.ErrCode.ERR_OK: paid). */
    public static void setAnswerForTest(int errCode) {
        answer = errCode;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true in this stub, whereas the WeChat SDK's registerApp can return false,
                // for example when WeChat is not installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                int code = answer;
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(TYPE, req.getType())
                        .putExtra(ERR_CODE, code)
                        .putExtra(ERR_STR, code == BaseResp.ErrCode.ERR_OK ? "" : "用户取消");
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(TYPE)) return false;
                final int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
