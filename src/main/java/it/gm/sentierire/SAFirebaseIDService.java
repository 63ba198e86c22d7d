/*
 * Supplies the base Firebase token service with this app's settings: the server URL and project ID
 * are returned from two fields, and the default topic is fixed.
 */
package it.gm.sentierire;

import it.gm.firebase.CSTFirebaseIDService;

public class SAFirebaseIDService extends CSTFirebaseIDService {

    String serverUrl = "";
    String projectId = "";

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String getProjectId() {
        return projectId;
    }

    @Override
    public String getDefaultTopic() {
        return "sentieriapp";
    }
}
