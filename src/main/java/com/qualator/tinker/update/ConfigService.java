/*
 * Declares a remote configuration call and its request payload: a caller fills a GetConfigRequest
 * and passes it with a callback to getConfig, which reports the result as an untyped Map.
 */
package com.qualator.tinker.update;

import com.jalnelix.vap.android.ApiDescriptor;
import com.jalnelix.vap.android.BaseRequest;
import com.jalnelix.vap.android.ResultCallback;

import java.io.Serializable;
import java.util.Map;

public interface ConfigService {
    /**
     * The annotation tags the call with a scope, API name and version; nothing is returned, so
     * results arrive only through the callback.
     */
    @ApiDescriptor(scope = "appconf", api = "getConfig", version = "1.1")
    void getConfig(GetConfigRequest getConfigRequest, ResultCallback<Map> resultCallback);

    class GetConfigRequest extends BaseRequest implements Serializable {
        String client_key_cache_version;
        /**
         * The setter stores the caller's array reference and the getter hands back that same
         * array.
         */
        String[] key;
        long proxy_timestamp;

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
    }
}
