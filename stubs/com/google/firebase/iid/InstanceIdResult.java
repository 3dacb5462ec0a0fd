// Stand-in for Firebase IID's InstanceIdResult.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
