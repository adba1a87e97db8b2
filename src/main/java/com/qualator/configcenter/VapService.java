/*
 * VapService declares the getConfig RPC in the "appconf" scope. VapCore.createService turns it
 * into a callable service whose callback delivers the server's key-value map. GetConfigRequest
 * carries the fields sent with that call.
 */
package com.qualator.configcenter;

import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.ResponseCallback;
import com.jalnelix.vap.android.RpcMethod;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * get key-values from server
 */
interface VapService {
    @RpcMethod(scope = "appconf", name = "getConfig", version = "1.1")
    void getConfig(GetConfigRequest request, ResponseCallback<Map> callback);

    /**
     * ConfigManager sets only client_key_cache_version, proxy_timestamp and the "apiv" entry added
     * through put. So key and ext stay null on its requests.
     */
    class GetConfigRequest extends BaseRequest implements Serializable {
        String client_key_cache_version;
        long proxy_timestamp;
        String[] key;
        JSONObject ext;

        public long getProxy_timestamp() {
            return proxy_timestamp;
        }

        public void setProxy_timestamp(long proxy_timestamp) {
            this.proxy_timestamp = proxy_timestamp;
        }

        public String getClient_key_cache_version() {
            return client_key_cache_version;
        }

        public void setClient_key_cache_version(String client_key_cache_version) {
            this.client_key_cache_version = client_key_cache_version;
        }

        public String[] getKey() {
            return key;
        }

        public void setKey(String[] key) {
            this.key = key;
        }

        public JSONObject getExt() {
            return ext;
        }

        public void setExt(JSONObject ext) {
            this.ext = ext;
        }
    }
}
