// Stand-in for the sign-in SDK's NPAccount (the sign-in service is not rebuilt here):
// only the members MainActivity calls, each logging its call and arguments under the tag "NPAccount".
package kr.co.nexon.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;

public class NPAccount {
    private static NPAccount m_instance;

    public static synchronized NPAccount getInstance(Context context) {
        if (m_instance == null)
            m_instance = new NPAccount();
        return m_instance;
    }

    private void log(String call) {
        Log.i("NPAccount", call);
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log("onActivityCreated " + activity + " " + savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + activity + " " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + activity + " " + requestCode + " " + resultCode + " " + data);
    }
}
