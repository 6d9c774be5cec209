/*
 * A screenless trampoline that initialises CoreUtil, starts UiService and finishes at once. With a
 * data URI, a fresh empty intent starts the service. Without one, the incoming intent is
 * redirected to UiService with its action and extras intact.
 */
package com.transsion.tudcui.ext;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.transsion.core.CoreUtil;

public class UiActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CoreUtil.init(this);
        //获取Intent
        Intent intent = getIntent();
        //不为空，进行下一步跳转
        if(intent != null){
            Uri downUri = intent.getData();
            if(downUri != null){
                String host = downUri.getHost();
                String slotId = downUri.getQueryParameter("slotid");
                String adType = downUri.getQueryParameter("adtype");
                Intent serviceIntent = new Intent(UiActivity.this, UiService.class);
                startService(serviceIntent);
            } else {
                // setClass replaces only the target component, so everything else in the launching
                // intent reaches the service.
                intent.setClass(this, UiService.class);
                startService(intent);
            }
        }
        //结束当前activity
        finish();
    }
}
