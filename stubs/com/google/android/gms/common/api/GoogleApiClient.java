// Stand-in for Play services' API client: it reports itself connected once built.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** isConnected */
    public boolean n() {
        return true;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** addApi */
        public Builder a(Object api, Object options) {
            return this;
        }

        public Builder addApi(Object api, Object options) {
            return a(api, options);
        }

        /** enableAutoManage */
        public Builder e(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return e(activity, listener);
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient();
        }
    }
}
