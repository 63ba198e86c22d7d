/*
 * Adapts the base Firebase messaging service to this app: SplashActivity is the main class, the
 * ticker is the app name, the icon and the default topic are fixed.
 */
package it.gm.sentierire;

import android.text.TextUtils;

import it.gm.firebase.CSTFirebaseMessagingService;
import it.gm.hotmap.HMPJniInterface;

import java.util.Map;

public class SAFirebaseMessagingService extends CSTFirebaseMessagingService {

    @Override
    public Class<?> getMainClass() { return SplashActivity.class; }

    @Override
    public String getTicker() {
        return getString(R.string.app_name);
    }

    protected String area;
    protected String tema;

    /**
     * Each key is read with Map.get, so a message without area or tema leaves that field null.
     */
    @Override
    public void loadCustomParam(Map<String, String> data) {
        area = data.get("area");
        tema = data.get("tema");
    }

    /**
     * A message is accepted when the inherited filtro is null or empty, or when
     * HMPJniInterface.ExistAlmenoUnPackInLista returns true for it.
     */
    @Override
    public boolean isValidNotification() {
        // Verifico filtro
        return TextUtils.isEmpty(filtro) || HMPJniInterface.ExistAlmenoUnPackInLista(filtro);
    }

    @Override
    public String getDefaultTopic() {
        return "sentieriapp";
    }

    @Override
    public int getIcon(){
        return R.drawable.ic_notification_bn;
    }

}
